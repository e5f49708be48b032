/*
 * Collects the cash handed over for one order payment, shows the change due, and reports the
 * result and the chosen receipt option to the host activity. The payment and a partial flag arrive
 * as fragment arguments in onCreate. onCreateDialog then binds the layout, takes the total from
 * the payment and the tip, currency and receipt settings from the shared ShoppingCart, and sets up
 * the receipt buttons. Each edit goes through onTextChanged, which rewrites the field as a
 * two-decimal amount, and then through afterTextChanged, which parses it and calls refreshAmounts
 * to update changeDue and the OK button. OK, fast cash and cancel report through the listener
 * captured in onAttach.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.listeners.CashCalculatorDialogListener;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The dialog registers itself as the amount field's TextWatcher, so the three watcher callbacks
 * below run on every edit of that field.
 */
public class CashCalculatorInputDialog extends DialogFragment implements TextWatcher {
  private CashCalculatorDialogListener mListener;

  /**
   * Never negative, because refreshAmounts clamps it at zero; this is the value OK hands to the
   * listener, and it stays zero until the first edit.
   */
  private BigDecimal changeDue = BigDecimal.ZERO;
  /**
   * Holds the payment amount without the tip; every comparison adds getSaleTip() to it.
   */
  private BigDecimal mTotal = BigDecimal.ZERO;

  private BigDecimal amountReceived = BigDecimal.ZERO;

  private OrderPayment mPayment;

  // the current values
  private String current = "0.00";

  private static final String ARG_PAYMENT = "payment";
  private static final String ARG_PARTIAL = "partial";

  @BindView(R.id.amount_entry) EditText cashAmountInput;
  @BindView(R.id.total) TextView totalView;
  @BindView(R.id.change_due) TextView changeDueView;
  @BindView(R.id.btn_print) Button btnOptionPrint;
  @BindView(R.id.btn_email) Button btnOptionEmail;
  @BindView(R.id.btn_no_receipt) Button btnOptionNoReceipt;
  @BindView(R.id.btn_ok) Button btnOk;
  @BindView(R.id.btn_fast_cash) Button btnFastCash;

  private MenuCurrency mCurrency;

  /**
   * When true, the cart tip is left out of the displayed total, the change and the underpayment
   * check.
   */
  private boolean mPartial;

  /**
   * The dialog is not cancelable, so a back press or an outside tap does not close it; it ends
   * only through OK, fast cash or cancel.
   */
  public static CashCalculatorInputDialog newInstance(OrderPayment payment) {
    CashCalculatorInputDialog fragment = new CashCalculatorInputDialog();
    fragment.setCancelable(false);

    Bundle args = new Bundle();
    args.putParcelable(ARG_PAYMENT, payment);
    fragment.setArguments(args);
    return fragment;
  }

  public static CashCalculatorInputDialog newInstance(OrderPayment payment, boolean partial) {
    CashCalculatorInputDialog fragment = newInstance(payment);
    // getArguments() is non-null here because the one-argument overload has already set the
    // bundle; the flag defaults to false when this overload is not used.
    fragment.getArguments().putBoolean(ARG_PARTIAL, partial);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mPayment = getArguments().getParcelable(ARG_PAYMENT);
    mPartial = getArguments().getBoolean(ARG_PARTIAL, false);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // The view is inflated with a null root because the AlertDialog below provides its container.
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cash_calculator_input, null);
    ButterKnife.bind(this, view);

    TextView splitGuestLabel = view.findViewById(R.id.split_guest);
    SplitGuestLabel.show(getActivity(), splitGuestLabel);

    mCurrency = ShoppingCart.getInstance().getShoppingCartCurrency();

    mTotal = mPayment.getAmount();

    /** Show the total and an initial change due of zero */
    totalView.setText(DisplayPriceFormatter.format(mTotal.add(getSaleTip()), mCurrency));
    changeDueView.setText(DisplayPriceFormatter.format(0.0, mCurrency));

    ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions();
    // Printing is offered only when a printer is configured, receipts are enabled and this
    // payment's tender type is one of the printable tenders; all three must hold.
    boolean isPrintingEnabled = ReceiptPrinterManager.isPrinterConfigured(this.getActivity()) && receiptOptions.isEnabled() && receiptOptions.getPrintableTenders().contains(mPayment.getType());
    if (isPrintingEnabled) {
      btnOptionPrint.setVisibility(View.VISIBLE);
    } else {
      btnOptionPrint.setVisibility(View.GONE);
    }
    switch (receiptOptions.getDefaultReceiptType()) {
      case NO_RECEIPT:
        btnOptionNoReceipt.setSelected(true);
        break;
      case PRINT:
        // A default of PRINT falls back to selecting "no receipt" when printing is unavailable, so
        // a hidden button is never left as the selection.
        if (isPrintingEnabled) btnOptionPrint.setSelected(true);
        else btnOptionNoReceipt.setSelected(true);
        break;
      case EMAIL:
        btnOptionEmail.setSelected(true);
        break;
    }

    if (!ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().isFastCashEnabled()) {
      // INVISIBLE, unlike the GONE used for the print button, keeps the button's space in the
      // layout.
      btnFastCash.setVisibility(View.INVISIBLE);
    }

    /** We have to use a formatting text watcher to let the user see the currency formatted */
    // Supply a default value so it's not blank
    cashAmountInput.setText(current);
    // The default text is set before the watcher is attached, so it does not trigger a refresh,
    // and the OK button keeps its layout state until the first edit.
    cashAmountInput.addTextChangedListener(this);
    cashAmountInput.setSelection(current.length());//set cursor at end
    cashAmountInput.requestFocus();//focus and open keyboard
    // Tapping the field moves the cursor back to the end, so digits are always entered from the
    // right, as the shifting parser in onTextChanged expects.
    cashAmountInput.setOnClickListener(view1 -> {cashAmountInput.setSelection(current.length());});

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(view);

    return builder.create();
  }

  @Override
  public void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);

    // The host activity must implement CashCalculatorDialogListener, or this cast throws
    // ClassCastException.
    mListener = (CashCalculatorDialogListener) activity;

  }

  /**
   * These three handlers each select their own button and clear the other two, so at most one
   * receipt option is selected at a time.
   */
  @OnClick(R.id.btn_no_receipt)
  void onNoReceiptClick() {
    btnOptionNoReceipt.setSelected(true);
    btnOptionEmail.setSelected(false);
    btnOptionPrint.setSelected(false);
  }

  @OnClick(R.id.btn_print)
  void onPrintClick() {
    btnOptionNoReceipt.setSelected(false);
    btnOptionEmail.setSelected(false);
    btnOptionPrint.setSelected(true);
  }

  @OnClick(R.id.btn_email)
  void setEmailClick() {
    btnOptionNoReceipt.setSelected(false);
    btnOptionEmail.setSelected(true);
    btnOptionPrint.setSelected(false);
  }

  @OnClick(R.id.btn_ok)
  void onOkClick() {
    if (btnOptionEmail.isSelected()) {
      // With email selected, the listener is called only after the email dialog returns an
      // address, and it then gets the change and that address in place of the print flag.
      EmailDialog emailDialog = EmailDialog.newInstance(email -> {
        hideSoftKeyboard();
        mListener.onCashCalculatorPositiveClick(getDialog(), changeDue, email);
      });
      emailDialog.show(getFragmentManager(), "EmailDialog");
    } else {
      hideSoftKeyboard();
      // Any non-email path reports whether printing was selected; "no receipt" is reported as
      // false.
      mListener.onCashCalculatorPositiveClick(getDialog(), changeDue, btnOptionPrint.isSelected());
    }
  }

  @OnClick(R.id.btn_cancel)
  void onCancelClick() {
    hideSoftKeyboard();
    mListener.onCashCalculatorNegativeClick(getDialog());
  }

  @OnClick(R.id.btn_fast_cash)
  void onFastCashClick() {
    // Fast cash sends no change amount, only the dialog and, when email is selected, the address.
    if (btnOptionEmail.isSelected()) {
      EmailDialog emailDialog = EmailDialog.newInstance(email -> {
        hideSoftKeyboard();
        mListener.onFastCashClick(getDialog(), email);
      });
      emailDialog.show(getFragmentManager(), "EmailDialog");
    } else {
      hideSoftKeyboard();
      mListener.onFastCashClick(getDialog());
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Skips the text the watcher itself wrote, which already equals current.
    if (!s.toString().equals(current)) {
      // The watcher is detached while setText runs so that rewriting the field does not re-enter
      // this method.
      cashAmountInput.removeTextChangedListener(this);

      String cleanString = s.toString();

      // When characters were added and one of the last two is a "." or ",",
      // manually append a 0.
      if (count != 0 && cleanString.length() >= 2) {
        // Typing "." after "1.25" gives "1.25.", whose last two characters hold a separator, so it
        // becomes "1.25.0", which the steps below read as 12.50.
        String lastTwo = cleanString.substring(cleanString.length() - 2);
        if (lastTwo.contains(".") || lastTwo.contains(",")) {
          cleanString += "0";
        }
      }
      // Stripping both "," and "." lets either separator be typed. Input with no digits at all,
      // such as an empty field, is read as zero.
      String digits = cleanString.replaceAll("[,.]", "");
      double parsed = digits.isEmpty() ? 0 : Double.parseDouble(digits);
      // All digits are taken as cents, so entry shifts from the right: typing 5 after "0.00" gives
      // "0005", or 5, which is 0.05; a backspace from "1.25" gives "1.2", or 12, which is 0.12.
      double formatted = parsed / 100.0;

      // The US symbols make "." the decimal mark whatever the device locale is, which
      // afterTextChanged relies on.
      DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

      current = formatter.format(formatted);
      cashAmountInput.setText(current);
      cashAmountInput.setSelection(current.length());

      cashAmountInput.addTextChangedListener(this);
    }
  }

  /**
   * Runs after onTextChanged has rewritten the field, so the text read here is the formatted
   * amount in current.
   */
  @Override
  public void afterTextChanged(Editable s) {
    // The formatter always uses "." as the decimal mark, so removing "," leaves the decimal
    // point in place.
    amountReceived = new BigDecimal(cashAmountInput.getText().toString().replace(",", ""));

    refreshAmounts();
  }

  private void refreshAmounts() {
    /** Compare amount received to the amount due. */
    BigDecimal bd = amountReceived;

    /** Detect an overpayment */
    bd = bd.subtract(mTotal.add(getSaleTip())); // make calculations with the raw values

    // Example: a total of 10.00 plus a tip of 2.00 against 15.00 received gives 3.00; against
    // 11.00 it gives -1.00, which the next line turns into a change of zero.
    bd = bd.setScale(2, RoundingMode.HALF_UP);
    changeDue = bd; // set our instance of changeDue to the new change
    if(bd.compareTo(BigDecimal.ZERO) < 0) changeDue = BigDecimal.ZERO;

    changeDueView.setText(DisplayPriceFormatter.format(changeDue, mCurrency));

    /** Disallow underpayment */
    if (amountReceived.compareTo(mTotal.add(getSaleTip())) < 0) {
      // A payment that exactly matches the total plus tip enables OK with a change of 0.00; any
      // shortfall disables OK.
      btnOk.setEnabled(false);
    } else {
      btnOk.setEnabled(true);
    }
  }

  private BigDecimal getSaleTip() {
    // A partial payment covers only its own amount, so the tip from the shared cart is left out.
    return mPartial ? BigDecimal.ZERO : ShoppingCart.getInstance().getTip();
  }

  private void hideSoftKeyboard() {
    InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    // getSystemService may return null, and then the keyboard is left as it is.
    if(inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(cashAmountInput.getWindowToken(), 0);
    }
  }
}
