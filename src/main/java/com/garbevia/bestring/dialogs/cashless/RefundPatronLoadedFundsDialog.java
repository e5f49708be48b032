/*
 * Asks for a refund of a patron's loaded funds on a cashless tag, showing the tag uid, patron
 * email and balance, and pre-filling the amount with the whole balance. The amount field behaves
 * as a cents-style entry: onTextChanged strips the separators, divides the digits by 100 and
 * refuses any value above the balance. afterTextChanged then enables or disables the refund
 * button. The tag travels in the fragment arguments and is read in onCreate before onCreateDialog
 * uses it. The host activity, cast in onAttach, receives the amount and reference strings, or the
 * cancel event.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.widgets.CustomEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RefundPatronLoadedFundsDialog extends DialogFragment implements TextWatcher {
  @BindView(R.id.uid) TextView txtUid;
  @BindView(R.id.email) TextView txtEmail;
  @BindView(R.id.balance) TextView balanceView;
  @BindView(R.id.refund_amount) CustomEditText refundAmountInput;
  @BindView(R.id.reference) EditText referenceInput;
  @BindView(R.id.btn_ok) Button btnRefund;
  private CancelDialogListener mCancelListener;
  private RefundPatronLoadedFundsDialogListener mListener;
  /**
   * Balance read from the tag in onCreateDialog; it is the upper bound for any accepted refund
   * amount.
   */
  private double balance;
  /**
   * Last accepted amount text, in "0.00" form with a dot. onTextChanged compares against it to
   * skip the echo of its own setText, and restores it when input is refused.
   */
  private String current;
  private CashlessTag tag;

  public static RefundPatronLoadedFundsDialog newInstance(CashlessTag tag) {
    RefundPatronLoadedFundsDialog f = new RefundPatronLoadedFundsDialog();
    // Not cancelable, so back press or an outside touch does not dismiss it; only the two buttons
    // close it.
    f.setCancelable(false);
    Bundle args = new Bundle();
    args.putParcelable("cashless_tag", tag);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are kept across recreation, so tag is set again before onCreateDialog runs.
    tag = getArguments().getParcelable("cashless_tag");
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_refund_patron_loaded_funds, null);
    ButterKnife.bind(this, view);
    // Registered before the pre-fill below, so that setText reaches both callbacks. onTextChanged
    // skips it because it equals current, and afterTextChanged validates it; a zero balance leaves
    // the button disabled.
    refundAmountInput.addTextChangedListener(this);

    balance = tag.getClosedLoop().getPatronLoadedFunds().getBalance();
    // Locale.US fixes a dot as the decimal point, which the Double.valueOf in afterTextChanged
    // relies on; for example, a balance of 12.5 becomes "12.50".
    current = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(balance);

    txtUid.setText(tag.getUid());
    txtEmail.setText(tag.getPatron().getEmail());
    balanceView.setText(current);
    refundAmountInput.setText(current);
    refundAmountInput.setSelection(current.length());
    // Any tap puts the cursor back at the end, so edits always act on the last digit.
    refundAmountInput.setOnClickListener(e -> refundAmountInput.setSelection(current.length()));

    // ActionMode.Callback2 exists from API 23 only, hence the version check; older devices keep
    // the default selection menu.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      refundAmountInput.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
          // Returning false stops the selection action mode from starting, so no cut, copy or
          // paste menu appears on the amount field.
          return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
          return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
          return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
      });
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(view).setTitle(R.string.msg_refund_patron_loaded_funds);

    return builder.create();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement both listener interfaces, otherwise these casts throw
    // ClassCastException at attach time.
    mListener = (RefundPatronLoadedFundsDialogListener)activity;
    mCancelListener = (CancelDialogListener) activity;
  }

  @OnClick(R.id.btn_ok)
  void onRefundClick() {
    dismiss();
    // The amount is passed as the displayed "0.00" text, not as a number.
    mListener.onRefund(refundAmountInput.getText().toString(), referenceInput.getText().toString());
  }

  @OnClick(R.id.btn_cancel)
  void onCancelClick() {
    dismiss();
    mCancelListener.onDialogCancel();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (!s.toString().equals(current)) {
      // Detached while the text is rewritten so the setText calls below do not re-enter this
      // method; it is re-added at the end.
      refundAmountInput.removeTextChangedListener(this);
      String cleanString = s.toString();
      if (count != 0) {
        String substr = cleanString.substring(cleanString.length() - 2);
        // When an insertion leaves a dot or comma among the last two chars, a 0 is appended. For
        // example, typing "," after "5.00" gives "5.00,0", digits 5000, so 50.00.
        if (substr.contains(".") || substr.contains(",")) {
          cleanString = cleanString + "0";
        }
      }

      // All separators are stripped and the digits are read as cents, for example "12.345" becomes
      // 12345 / 100 = 123.45. An empty string is read as zero.
      String digits = cleanString.replaceAll("[,.]", "");
      double parsed = (digits.isEmpty() ? 0 : Double.parseDouble(digits))/100.0;
      // Example with balance 50 and current "5.00": typing 9 gives "5.009", digits 5009, so 50.09,
      // which is above the balance and "5.00" is restored. Deleting the last char instead gives
      // "5.0", digits 50, so 0.50, which is accepted.
      if (parsed <= balance) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        current = df.format(parsed);
        refundAmountInput.setText(current);
        refundAmountInput.setSelection(current.length());
      } else {
        refundAmountInput.setText(current);
        refundAmountInput.setSelection(current.length());
      }
      refundAmountInput.addTextChangedListener(this);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (s.length() > 0) {
      double refundAmount = Double.valueOf(s.toString());
      if (refundAmount > balance) {
        btnRefund.setEnabled(false);
        refundAmountInput.setError("Refund greater than balance");
      }

      // A zero amount disables the refund button with an error; any other value enables it and
      // clears the error.
      if (refundAmount == 0) {
        btnRefund.setEnabled(false);
        refundAmountInput.setError("Refund cannot be zero");
      } else {
        btnRefund.setEnabled(true);
        refundAmountInput.setError(null);
      }
    } else {
      btnRefund.setEnabled(false);
      refundAmountInput.setError("Cannot be empty");
    }
  }

  /**
   * Implemented by the host activity; called after the dialog has dismissed.
   */
  public interface RefundPatronLoadedFundsDialogListener {
    void onRefund(String amount, String reference);
  }
}
