/*
 * Runs a cash-tender dialog in which the cashier builds up the cash handed over by tapping
 * denomination buttons, and sees the order total, the amount received and the change due.
 * newInstance stores the payment in the fragment arguments, onCreate reads it back, and
 * onCreateDialog takes the total from it and sets up the receipt choices, the fast-cash button and
 * the coin-rounding limits. Each denomination click changes a per-denomination count and the
 * running amount, then calls refreshAmounts to recompute change and the OK state. OK, cancel and
 * fast cash report back to the host activity, which onAttach must have stored as the listener
 * before any click arrives.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CoinRoundingType;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.listeners.CashCalculatorDialogListener;
import com.garbevia.bestring.models.CashTenderType;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;

/**
 * A {@code DialogFragment} for entering the cash amount received
 * (via repeated clicks on denomination buttons) and showing the change due.
 *
 * <p>This class controls the dialog layout with {@code dialog_cash_calculator_buttons.xml}.
 *
 * @see com.garbevia.bestring.R.layout#dialog_cash_calculator_buttons
 */
public class CashCalculatorButtonsDialog extends DialogFragment {

    /**
     * Bundle key that newInstance writes the payment under and onCreate reads it back from.
     */
    private static final String ARG_PAYMENT = "payment";

    /*
        Money denominations
     */
    private static final BigDecimal DENOMINATION_FIFTY = new BigDecimal("50");
    private static final BigDecimal DENOMINATION_TWENTY = new BigDecimal("20");
    private static final BigDecimal DENOMINATION_TEN = new BigDecimal("10");
    private static final BigDecimal DENOMINATION_FIVE = new BigDecimal("5");
    /**
     * Coin values are built from strings so each BigDecimal holds the exact decimal; new
     * BigDecimal(0.1) from a double would not equal one tenth.
     */
    private static final BigDecimal DENOMINATION_QUARTER = new BigDecimal("0.25");
    private static final BigDecimal DENOMINATION_DIME = new BigDecimal("0.10");
    private static final BigDecimal DENOMINATION_NICKEL = new BigDecimal("0.05");
    private static final BigDecimal DENOMINATION_PENNY = new BigDecimal("0.01");

    /*
        Receipt type selectors
     */
    @BindView(R.id.btn_no_receipt)
    Button btnOptionNoReceipt;

    @BindView(R.id.btn_email)
    Button btnOptionEmail;

    /**
     * Hidden in onCreateDialog unless a printer is configured and the payment's tender type is
     * printable, so it is only selectable when printing can happen.
     */
    @BindView(R.id.btn_print)
    Button btnOptionPrint;

    /*
        Decrease buttons, which also show the count of each denomination
     */
    @BindView(R.id.btn_decrease_100)
    Button btnDecrease100;

    @BindView(R.id.btn_decrease_50)
    Button btnDecrease50;

    @BindView(R.id.btn_decrease_20)
    Button btnDecrease20;

    @BindView(R.id.btn_decrease_10)
    Button btnDecrease10;

    @BindView(R.id.btn_decrease_5)
    Button btnDecrease5;

    @BindView(R.id.btn_decrease_1)
    Button btnDecrease1;

    @BindView(R.id.btn_decrease_quarter)
    Button btnDecreaseQuarter;

    @BindView(R.id.btn_decrease_dime)
    Button btnDecreaseDime;

    @BindView(R.id.btn_decrease_nickel)
    Button btnDecreaseNickel;

    @BindView(R.id.btn_decrease_penny)
    Button btnDecreasePenny;

    /*
        Coin increase buttons (disabled by coin rounding)
     */
    @BindView(R.id.btn_increase_quarter)
    TextView btnIncreaseQuarter;

    @BindView(R.id.btn_increase_dime)
    TextView btnIncreaseDime;

    @BindView(R.id.btn_increase_nickel)
    TextView btnIncreaseNickel;

    @BindView(R.id.btn_increase_penny)
    TextView btnIncreasePenny;

    /**
     * Set INVISIBLE rather than GONE when fast cash is disabled, so it still takes up its layout
     * space.
     */
    @BindView(R.id.btn_fast_cash)
    Button btnFastCash;

    /**
     * Enabled or disabled by refreshAmounts, depending on whether the amount received covers the
     * total.
     */
    @BindView(R.id.btn_ok)
    Button btnOk;

    @BindView(R.id.total)
    TextView totalView;

    @BindView(R.id.amount_received)
    TextView amountReceivedView;

    @BindView(R.id.change_due)
    TextView changeDueView;

    /**
     * Counts of each denomination tapped; amountReceived always equals the sum of each count times
     * its value, because every handler changes both together.
     */
    private int counter100;
    private int counter50;
    private int counter20;
    private int counter10;
    private int counter5;
    private int counter1;
    private int counterQuarter;
    private int counterDime;
    private int counterNickel;
    private int counterPenny;

    /**
     * Never negative: refreshAmounts clamps it to zero while the amount received is below the
     * total.
     */
    private BigDecimal changeDue;
    /**
     * Taken from the payment amount in onCreateDialog; zero before that.
     */
    private BigDecimal mTotal;
    private BigDecimal amountReceived;
    private MenuCurrency mCurrency;

    /**
     * The host activity, cast in onAttach; every button result goes through it.
     */
    private CashCalculatorDialogListener mListener;

    private OrderPayment mPayment;

    {
        // Starts the amounts at zero so the BigDecimal arithmetic in refreshAmounts never meets a
        // null.
        changeDue = BigDecimal.ZERO;
        mTotal = BigDecimal.ZERO;
        amountReceived = BigDecimal.ZERO;
    }

    /**
     * Makes the dialog non-cancelable, so back presses and taps outside it do not close it;
     * closing goes through the cancel and OK handlers and the listener. Keeping the payment in the
     * arguments lets it survive re-creation of the fragment.
     */
    public static CashCalculatorButtonsDialog newInstance(OrderPayment payment) {
        CashCalculatorButtonsDialog dialog = new CashCalculatorButtonsDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_cash_calculator_buttons, null);
        // Must run before any view field is used; it also wires the @OnClick handlers below to the
        // inflated views.
        ButterKnife.bind(this, dialogContent);
        SplitGuestLabel.show(getActivity(), (TextView) dialogContent.findViewById(R.id.split_guest));

        // The cart's currency is used for every formatted amount in this dialog.
        mCurrency = ShoppingCart.getInstance().getShoppingCartCurrency();
        // Chained assignment: mTotal is set to the payment amount and also shown as the total.
        BigDecimal decimal = mTotal = mPayment.getAmount();
        totalView.setText(DisplayPriceFormatter.format(decimal, mCurrency));
        amountReceivedView.setText(DisplayPriceFormatter.format(0.0, mCurrency));
        changeDueView.setText(DisplayPriceFormatter.format(0.0, mCurrency));

        ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions();

        boolean canPrint = false;
        // Printing needs all three: a configured printer, receipt options enabled, and the
        // payment's tender type among the printable tenders.
        if (ReceiptPrinterManager.isPrinterConfigured(getActivity()) &&
                receiptOptions.isEnabled() &&
                receiptOptions.getPrintableTenders().contains(mPayment.getType())) {
            btnOptionPrint.setVisibility(View.VISIBLE);
            canPrint = true;
        } else {
            btnOptionPrint.setVisibility(View.GONE);
        }

        // A PRINT default falls back to no receipt when printing is unavailable, so a hidden
        // button is never preselected. If the default matches none of these cases, no option
        // starts selected and onOkClick reports neither email nor print.
        switch (receiptOptions.getDefaultReceiptType()) {
            case NO_RECEIPT:
                btnOptionNoReceipt.setSelected(true);
                break;
            case PRINT:
                if (canPrint) {
                    btnOptionPrint.setSelected(true);
                } else {
                    btnOptionNoReceipt.setSelected(true);
                }
                break;
            case EMAIL:
                btnOptionEmail.setSelected(true);
                break;
        }

        CashTenderType cashTender = ShoppingCart.getInstance().getMenu().getTenderTypes().getCash();
        if (!cashTender.isFastCashEnabled()) {
            btnFastCash.setVisibility(View.INVISIBLE);
        }

        // The empty branch keeps every coin button at its layout default when rounding is off or
        // set to NONE.
        if (!cashTender.isCoinRoundingEnabled() || cashTender.getCoinRoundingType() == CoinRoundingType.NONE) {
            // Show all buttons - all rounding buttons are enabled by default
        } else { // Custom coin rounding type
            // The cases fall through on purpose, so each rounding level disables its own coin and
            // every smaller one. For example, QUARTER disables dime, nickel and penny, leaving
            // quarters and the note buttons. The bill buttons are never touched.
            switch (cashTender.getCoinRoundingType()) {
                case DOLLAR:
                    btnIncreaseQuarter.setEnabled(false);
                    btnDecreaseQuarter.setEnabled(false);
                case QUARTER:
                    btnIncreaseDime.setEnabled(false);
                    btnDecreaseDime.setEnabled(false);
                case DIME:
                    btnIncreaseNickel.setEnabled(false);
                    btnDecreaseNickel.setEnabled(false);
                    btnIncreasePenny.setEnabled(false);
                    btnDecreasePenny.setEnabled(false);
                    break;
                case NICKEL:
                    btnIncreasePenny.setEnabled(false);
                    btnDecreasePenny.setEnabled(false);
                    break;
            }
        }

        // The builder gets no positive or negative buttons; the layout's own buttons and the
        // handlers below drive every action.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogContent);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // CashCalculatorDialogListener.
        mListener = (CashCalculatorDialogListener) activity;
    }

    /**
     * Each increase handler follows the same order: add the value, count it, refresh the totals,
     * then show the new count on the matching decrease button. For example, with a total of
     * 150.25, two taps give 200 received and 49.75 change, and OK becomes enabled.
     */
    @OnClick(R.id.btn_increase_100)
    void onIncrease100Click() {
        amountReceived = amountReceived.add(Constants.BIG_DECIMAL_HUNDRED);
        ++counter100;
        refreshAmounts();
        btnDecrease100.setText(String.valueOf(counter100));
    }

    /**
     * The count guard keeps both the count and the amount from going below zero; a tap at zero
     * changes nothing.
     */
    @OnClick(R.id.btn_decrease_100)
    void onDecrease100Click() {
        if (counter100 > 0) {
            amountReceived = amountReceived.subtract(Constants.BIG_DECIMAL_HUNDRED);
            --counter100;
            refreshAmounts();
            btnDecrease100.setText(String.valueOf(counter100));
        }
    }

    @OnClick(R.id.btn_increase_50)
    void onIncrease50Click() {
        amountReceived = amountReceived.add(DENOMINATION_FIFTY);
        ++counter50;
        refreshAmounts();
        btnDecrease50.setText(String.valueOf(counter50));
    }

    @OnClick(R.id.btn_decrease_50)
    void onDecrease50Click() {
        if (counter50 > 0) {
            amountReceived = amountReceived.subtract(DENOMINATION_FIFTY);
            --counter50;
            refreshAmounts();
            btnDecrease50.setText(String.valueOf(counter50));
        }
    }

    /**
     * Same pattern as the other increase handlers, for the twenty.
     */
    @OnClick(R.id.btn_increase_20)
    void onIncrease120Click() {
        amountReceived = amountReceived.add(DENOMINATION_TWENTY);
        ++counter20;
        refreshAmounts();
        btnDecrease20.setText(String.valueOf(counter20));
    }

    @OnClick(R.id.btn_decrease_20)
    void onDecrease20Click() {
        if (counter20 > 0) {
            amountReceived = amountReceived.subtract(DENOMINATION_TWENTY);
            --counter20;
            refreshAmounts();
            btnDecrease20.setText(String.valueOf(counter20));
        }
    }

    @OnClick(R.id.btn_increase_10)
    void onIncrease10Click() {
        amountReceived = amountReceived.add(DENOMINATION_TEN);
        ++counter10;
        refreshAmounts();
        btnDecrease10.setText(String.valueOf(counter10));
    }

    @OnClick(R.id.btn_decrease_10)
    void onDecrease10Click() {
        if (counter10 > 0) {
            amountReceived = amountReceived.subtract(DENOMINATION_TEN);
            --counter10;
            refreshAmounts();
            btnDecrease10.setText(String.valueOf(counter10));
        }
    }

    @OnClick(R.id.btn_increase_5)
    void onIncrease5Click() {
        amountReceived = amountReceived.add(DENOMINATION_FIVE);
        ++counter5;
        refreshAmounts();
        btnDecrease5.setText(String.valueOf(counter5));
    }

    @OnClick(R.id.btn_decrease_5)
    void onDecrease5Click() {
        if (counter5 > 0) {
            amountReceived = amountReceived.subtract(DENOMINATION_FIVE);
            --counter5;
            refreshAmounts();
            btnDecrease5.setText(String.valueOf(counter5));
        }
    }

    @OnClick(R.id.btn_increase_1)
    void onIncrease1Click() {
        amountReceived = amountReceived.add(BigDecimal.ONE);
        ++counter1;
        refreshAmounts();
        btnDecrease1.setText(String.valueOf(counter1));
    }

    @OnClick(R.id.btn_decrease_1)
    void onDecrease1Click() {
        if (counter1 > 0) {
            amountReceived = amountReceived.subtract(BigDecimal.ONE);
            --counter1;
            refreshAmounts();
            btnDecrease1.setText(String.valueOf(counter1));
        }
    }

    /**
     * Coin handlers can be disabled by the rounding setup in onCreateDialog, and a disabled view
     * delivers no clicks, so those coins cannot be added.
     */
    @OnClick(R.id.btn_increase_quarter)
    void onIncreaseQuarterClick() {
        amountReceived = amountReceived.add(DENOMINATION_QUARTER);
        ++counterQuarter;
        refreshAmounts();
        btnDecreaseQuarter.setText(String.valueOf(counterQuarter));
    }

    @OnClick(R.id.btn_decrease_quarter)
    void onDecreaseQuarterClick() {
        if (counterQuarter > 0) {
            amountReceived = amountReceived.subtract(DENOMINATION_QUARTER);
            --counterQuarter;
            refreshAmounts();
            btnDecreaseQuarter.setText(String.valueOf(counterQuarter));
        }
    }

    @OnClick(R.id.btn_increase_dime)
    void onIncreaseDimeClick() {
        amountReceived = amountReceived.add(DENOMINATION_DIME);
        ++counterDime;
        refreshAmounts();
        btnDecreaseDime.setText(String.valueOf(counterDime));
    }

    @OnClick(R.id.btn_decrease_dime)
    void onDecreaseDimeClick() {
        if (counterDime > 0) {
            amountReceived = amountReceived.subtract(DENOMINATION_DIME);
            --counterDime;
            refreshAmounts();
            btnDecreaseDime.setText(String.valueOf(counterDime));
        }
    }

    @OnClick(R.id.btn_increase_nickel)
    void onIncreaseNickelClick() {
        amountReceived = amountReceived.add(DENOMINATION_NICKEL);
        ++counterNickel;
        refreshAmounts();
        btnDecreaseNickel.setText(String.valueOf(counterNickel));
    }

    @OnClick(R.id.btn_decrease_nickel)
    void onDecreaseNickelClick() {
        if (counterNickel > 0) {
            amountReceived = amountReceived.subtract(DENOMINATION_NICKEL);
            --counterNickel;
            refreshAmounts();
            btnDecreaseNickel.setText(String.valueOf(counterNickel));
        }
    }

    @OnClick(R.id.btn_increase_penny)
    void onIncreasePennyClick() {
        amountReceived = amountReceived.add(DENOMINATION_PENNY);
        ++counterPenny;
        refreshAmounts();
        btnDecreasePenny.setText(String.valueOf(counterPenny));
    }

    @OnClick(R.id.btn_decrease_penny)
    void onDecreasePennyClick() {
        if (counterPenny > 0) {
            amountReceived = amountReceived.subtract(DENOMINATION_PENNY);
            --counterPenny;
            refreshAmounts();
            btnDecreasePenny.setText(String.valueOf(counterPenny));
        }
    }

    /**
     * The three receipt handlers act as a radio group: after any of them runs, exactly one option
     * is selected.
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

    /**
     * When email is selected, the listener call waits until EmailDialog returns an address;
     * otherwise it goes straight out with whether print is selected. changeDue is read when the
     * callback runs, and getDialog() is passed so the listener can act on this dialog.
     */
    @OnClick(R.id.btn_ok)
    void onOkClick() {
        if (btnOptionEmail.isSelected()) {
            final EmailDialog emailDialog = EmailDialog.newInstance(new EmailDialog.EmailDialogListener() {
                @Override
                public void onEmailEntered(String email) {
                    mListener.onCashCalculatorPositiveClick(getDialog(), changeDue, email);
                }
            });
            emailDialog.show(getFragmentManager(), "EmailDialog");
        } else {
            mListener.onCashCalculatorPositiveClick(getDialog(), changeDue, btnOptionPrint.isSelected());
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Reports only the dialog; the amount received and the counts are not passed on.
        mListener.onCashCalculatorNegativeClick(getDialog());
    }

    /**
     * Follows the same email detour as OK, but passes only the dialog and, when given, the email,
     * with no change amount or print flag.
     */
    @OnClick(R.id.btn_fast_cash)
    void onFastCashClick() {
        if (btnOptionEmail.isSelected()) {
            final EmailDialog emailDialog = EmailDialog.newInstance(new EmailDialog.EmailDialogListener() {
                @Override
                public void onEmailEntered(String email) {
                    mListener.onFastCashClick(getDialog(), email);
                }
            });
            emailDialog.show(getFragmentManager(), "EmailDialog");
        } else {
            mListener.onFastCashClick(getDialog());
        }
    }

    /**
     * Recomputes change as received minus total, clamped at zero, and enables OK once received
     * reaches the total. For example, with a total of 12.40, receiving 10 gives -2.40, shown as 0
     * with OK disabled; receiving 20 gives 7.60 with OK enabled. compareTo is used because
     * BigDecimal.equals also compares scale, so 10 and 10.00 would not be equal.
     */
    private void refreshAmounts() {
        changeDue = amountReceived.subtract(mTotal);

        if (changeDue.compareTo(BigDecimal.ZERO) < 0) {
            changeDue = BigDecimal.ZERO;
        }

        amountReceivedView.setText(DisplayPriceFormatter.format(amountReceived, mCurrency));
        changeDueView.setText(DisplayPriceFormatter.format(changeDue, mCurrency));
        if (amountReceived.compareTo(mTotal) < 0) {
            btnOk.setEnabled(false);
        } else {
            btnOk.setEnabled(true);
        }
    }
}
