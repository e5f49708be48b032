/*
 * Lets the user build a tip on top of the shopping cart's order total and reports it to the host
 * activity. onCreate reads the tip settings from the fragment arguments into three fixed cash
 * amounts and three percentages. onCreateDialog binds the views, reads currency and order total
 * from the ShoppingCart singleton, labels the buttons and shows or hides each input group as the
 * settings say. The click handlers and afterTextChanged all update the shared gratuity and total
 * fields and then call refreshAmounts. Picking one kind of input disables the others that conflict
 * with it, and OK or Cancel reports to the listener set in onAttach.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TipSettings;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GratuityDialog extends DialogFragment implements TextWatcher {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_TIP_SETTINGS = "tip_settings";

    /**
     * Fallbacks used when the settings give a null array or one whose length is not exactly three.
     */
    private static final int[] DEFAULT_TIP_AMOUNTS = {1, 5, 10};
    private static final int[] DEFAULT_PERCENTAGE_AMOUNTS = {15, 20, 25};

    @BindView(R.id.tip_value) TextView tipView;
    @BindView(R.id.order_total) TextView orderTotalView;
    @BindView(R.id.grand_total) TextView grandTotalView;
    @BindView(R.id.btn_first_amount) Button btnFirstAmount;
    @BindView(R.id.btn_second_amount) Button btnSecondAmount;
    @BindView(R.id.btn_third_amount) Button btnThirdAmount;
    @BindView(R.id.btn_first_percentage) Button btnFirstPercentage;
    @BindView(R.id.btn_second_percentage) Button btnSecondPercentage;
    @BindView(R.id.btn_third_percentage) Button btnThirdPercentage;
    @BindView(R.id.btn_increase_1) Button btnIncrease1;
    @BindView(R.id.btn_decrease_1) Button btnDecrease1;
    @BindView(R.id.label_amount) TextView labelAmount;
    @BindView(R.id.tip_amount) EditText inputTip;
    @BindView(R.id.text_or) TextView orTextView;

    /**
     * Cash amounts added to the tip on each click, built from ints, so they have scale 0.
     */
    private BigDecimal tipAmount1;
    private BigDecimal tipAmount2;
    private BigDecimal tipAmount3;
    /**
     * Whole percents, so 15 means 15% of orderTotal.
     */
    private BigDecimal percentageAmount1;
    private BigDecimal percentageAmount2;
    private BigDecimal percentageAmount3;

    /**
     * gratuity is the running tip and orderTotal is the cart total read once in onCreateDialog.
     * Every handler keeps total equal to orderTotal plus gratuity, either by adding the same step
     * to both or by recomputing total from orderTotal.
     */
    private BigDecimal gratuity;
    private BigDecimal total;
    private BigDecimal orderTotal;

    private GratuityDialogListener mListener;
    private MenuCurrency mCurrency;

    private TipSettings tipSettings;

    /**
     * The dialog must be made here, because onCreate reads its settings from these arguments.
     * Turning off cancelling means Back and outside touches do not close it, so it closes through
     * the OK and Cancel handlers.
     */
    public static GratuityDialog newInstance(final TipSettings tipSettings) {
        final GratuityDialog gratuityDialog = new GratuityDialog();
        gratuityDialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable(ARG_TIP_SETTINGS, tipSettings);
        gratuityDialog.setArguments(args);

        return gratuityDialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These start at zero and reset on every creation. onCreateDialog then overwrites
        // orderTotal and total with the cart value.
        gratuity = BigDecimal.ZERO;
        orderTotal = BigDecimal.ZERO;
        total = BigDecimal.ZERO;

        tipSettings = getArguments().getParcelable(ARG_TIP_SETTINGS);

        int[] customAmounts = tipSettings.getAmountValues();
        if (customAmounts == null || customAmounts.length != 3) {
            customAmounts = DEFAULT_TIP_AMOUNTS;
        }

        tipAmount1 = new BigDecimal(customAmounts[0]);
        tipAmount2 = new BigDecimal(customAmounts[1]);
        tipAmount3 = new BigDecimal(customAmounts[2]);

        int[] customPercentages = tipSettings.getPercentageValues();
        if (customPercentages == null || customPercentages.length != 3) {
            customPercentages = DEFAULT_PERCENTAGE_AMOUNTS;
        }

        percentageAmount1 = new BigDecimal(customPercentages[0]);
        percentageAmount2 = new BigDecimal(customPercentages[1]);
        percentageAmount3 = new BigDecimal(customPercentages[2]);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The parent is null because the AlertDialog supplies the container for this view.
        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_gratuity, null);
        ButterKnife.bind(this, content);

        // Currency and total are read once, so cart changes made while the dialog is open are not
        // shown.
        mCurrency = ShoppingCart.getInstance().getShoppingCartCurrency();

        // Both start equal because the tip is zero at this point.
        total = orderTotal = ShoppingCart.getInstance().getOrderTotal();

        orderTotalView.setText(DisplayPriceFormatter.format(ShoppingCart.getInstance().getOrderTotal(), mCurrency));
        tipView.setText(DisplayPriceFormatter.format(gratuity, mCurrency));
        grandTotalView.setText(DisplayPriceFormatter.format(total, mCurrency));

        // intValue loses nothing here, because these values were built from ints.
        btnFirstPercentage.setText(getString(R.string.percentage_amount, percentageAmount1.intValue()));
        btnSecondPercentage.setText(getString(R.string.percentage_amount, percentageAmount2.intValue()));
        btnThirdPercentage.setText(getString(R.string.percentage_amount, percentageAmount3.intValue()));

        btnFirstAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount1.intValue()));
        btnSecondAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount2.intValue()));
        btnThirdAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount3.intValue()));

        if (tipSettings.isManualEntryButtonsEnabled()) {
            labelAmount.setVisibility(View.VISIBLE);
            inputTip.setVisibility(View.VISIBLE);
            // The fragment listens to the field itself; afterTextChanged turns each edit into the
            // tip.
            inputTip.addTextChangedListener(this);
            // The filter checks the text the field would hold after the change. A lone "."
            // typed into an empty field is dropped, and any change whose result fails the
            // pattern is rejected.
            inputTip.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.toString().equals(".") && dest.length() == 0) {
                                return "";
                            }

                            // Accepts digits, none needed before the dot, with an optional dot and
                            // at most two decimal digits.
                            Pattern pattern = Pattern.compile("[0-9]*((\\.[0-9]{0,2})?)");
                            // The candidate text is the old text with the replaced range swapped
                            // for the new input. With "12.3", typing "4" gives "12.34", which is
                            // accepted, while a further "5" gives "12.345", which fails and is
                            // dropped.
                            String result = dest.subSequence(0, dstart).toString()
                                    + source.subSequence(start, end)
                                    + dest.subSequence(dend, dest.length());
                            Matcher matcher = pattern.matcher(result);
                            if (!matcher.matches()) {
                                return "";
                            }

                            // Returning null keeps the input as typed.
                            return null;
                        }
                    }
            });
        }
        else {
            labelAmount.setVisibility(View.GONE);
            inputTip.setVisibility(View.GONE);
        }

        if (tipSettings.isAmountButtonsEnabled()) {
            btnFirstAmount.setVisibility(View.VISIBLE);
            btnSecondAmount.setVisibility(View.VISIBLE);
            btnThirdAmount.setVisibility(View.VISIBLE);
        }
        else {
            btnFirstAmount.setVisibility(View.GONE);
            btnSecondAmount.setVisibility(View.GONE);
            btnThirdAmount.setVisibility(View.GONE);
        }

        if (tipSettings.isPercentageButtonsEnabled()) {
            btnFirstPercentage.setVisibility(View.VISIBLE);
            btnSecondPercentage.setVisibility(View.VISIBLE);
            btnThirdPercentage.setVisibility(View.VISIBLE);
        }
        else {
            btnFirstPercentage.setVisibility(View.GONE);
            btnSecondPercentage.setVisibility(View.GONE);
            btnThirdPercentage.setVisibility(View.GONE);
        }

        if (tipSettings.isMinusPlusOneButtonsEnabled()) {
            btnDecrease1.setVisibility(View.VISIBLE);
            btnIncrease1.setVisibility(View.VISIBLE);
        }
        else {
            btnDecrease1.setVisibility(View.GONE);
            btnIncrease1.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_gratuity_title)
               .setView(content);

        Dialog dialog = builder.create();

        // The keyboard starts hidden even when the tip field is visible; getWindow can be null,
        // hence the check.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        return dialog;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GratuityDialogListener, or this cast throws
        // ClassCastException.
        mListener = (GratuityDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // The scale of the value passed on depends on how it was built: 0 from cash buttons, 2
        // from percentages, or whatever BigDecimal.valueOf(double) gives for typed text.
        mListener.onGratuityEntered(gratuity);
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        mListener.onGratuityCancelled();
        dismiss();
    }

    @OnClick(R.id.btn_first_amount)
    void onBtnFirstAmountClick() {
        // Cash buttons add up with each click, so tapping a 5 twice adds 10. They never disable
        // any other input, but the next edit of the text field replaces the whole tip with the
        // typed value.
        gratuity = gratuity.add(tipAmount1);
        total = total.add(tipAmount1);

        refreshAmounts();
    }

    @OnClick(R.id.btn_second_amount)
    void onBtnSecondAmountClick() {
        gratuity = gratuity.add(tipAmount2);
        total = total.add(tipAmount2);

        refreshAmounts();
    }

    @OnClick(R.id.btn_third_amount)
    void onBtnThirdAmountClick() {
        gratuity = gratuity.add(tipAmount3);
        total = total.add(tipAmount3);

        refreshAmounts();
    }

    @OnClick(R.id.btn_first_percentage)
    void onBtnFirstPercentageClick() {
        // The percentage is always taken from orderTotal, not from the running total, and rounded
        // half-up to 2 places. For example, 23.45 × 15 = 351.75, and 351.75 / 100 = 3.5175, which
        // becomes 3.52. That amount is added to any cash or ±1 tip already entered, and total is
        // rebuilt from orderTotal.
        BigDecimal tip = orderTotal;
        tip = tip.multiply(percentageAmount1);
        tip = tip.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

        gratuity = gratuity.add(tip);
        total = orderTotal.add(gratuity);

        // All three percentage buttons are locked, so only one percentage can be applied until
        // Clear. The selected state marks which one was applied.
        btnFirstPercentage.setEnabled(false);
        btnFirstPercentage.setSelected(true);

        btnSecondPercentage.setEnabled(false);

        btnThirdPercentage.setEnabled(false);

        inputTip.setEnabled(false);

        refreshAmounts();
    }

    @OnClick(R.id.btn_second_percentage)
    void onBtnSecondPercentageClick() {
        BigDecimal tip = orderTotal;
        tip = tip.multiply(percentageAmount2);
        tip = tip.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

        gratuity = gratuity.add(tip);
        total = orderTotal.add(gratuity);

        btnFirstPercentage.setEnabled(false);

        btnSecondPercentage.setEnabled(false);
        btnSecondPercentage.setSelected(true);

        btnThirdPercentage.setEnabled(false);

        inputTip.setEnabled(false);

        refreshAmounts();
    }

    @OnClick(R.id.btn_third_percentage)
    void onBtnThirdPercentageClick() {
        BigDecimal tip = orderTotal;
        tip = tip.multiply(percentageAmount3);
        tip = tip.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

        gratuity = gratuity.add(tip);
        total = orderTotal.add(gratuity);

        btnFirstPercentage.setEnabled(false);

        btnSecondPercentage.setEnabled(false);

        btnThirdPercentage.setEnabled(false);
        btnThirdPercentage.setSelected(true);

        inputTip.setEnabled(false);

        refreshAmounts();
    }

    @OnClick(R.id.btn_increase_1)
    void onBtnIncrease1Click() {
        // Stepping the tip by one locks the text field, so a typed value cannot overwrite the
        // stepped tip.
        gratuity = gratuity.add(BigDecimal.ONE);
        total = total.add(BigDecimal.ONE);

        inputTip.setEnabled(false);

        refreshAmounts();
    }

    @OnClick(R.id.btn_decrease_1)
    void onBtnDecrease1Click() {
        // The tip never goes below zero: a step is taken only when at least 1 remains.
        if (gratuity.compareTo(BigDecimal.ONE) >= 0) {
            gratuity = gratuity.subtract(BigDecimal.ONE);
            total = total.subtract(BigDecimal.ONE);

            // The text field is unlocked only when the tip lands exactly on zero. A tip of 3.52
            // steps down to 0.52 and then stops, so the field stays locked.
            if (gratuity.compareTo(BigDecimal.ZERO) == 0) {
                inputTip.setEnabled(true);
            }

            refreshAmounts();
        }
    }

    @OnClick(R.id.btn_clear)
    void onBtnClearClick() {
        // Clear undoes every lock that the percentage, ±1 and text paths set. The cash buttons
        // need no reset because nothing disables them.
        gratuity = BigDecimal.ZERO;
        total = orderTotal;

        btnFirstPercentage.setEnabled(true);
        btnFirstPercentage.setSelected(false);

        btnSecondPercentage.setEnabled(true);
        btnSecondPercentage.setSelected(false);

        btnThirdPercentage.setEnabled(true);
        btnThirdPercentage.setSelected(false);

        inputTip.setEnabled(true);

        btnDecrease1.setEnabled(true);
        btnIncrease1.setEnabled(true);

        // Emptying the field fires afterTextChanged, which enables the same buttons and zeroes the
        // tip again before this refresh.
        inputTip.setText("");
        refreshAmounts();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Typed text replaces the tip rather than adding to it. A non-empty field locks the percentage
     * and ±1 buttons, and an empty field unlocks them and sets the tip to zero, dropping any
     * cash-button tip.
     */
    @Override
    public void afterTextChanged(Editable s) {
        double gratuityAmount = 0;
        if (s.length() > 0) {
            // A lone "." can still appear, for example by deleting the "0" from "0.", and it is
            // read as zero. Other text has already passed the filter's pattern, so text such as
            // "1." parses.
            if (s.toString().equals(".")) {
                gratuityAmount = 0;
            }
            else {
                gratuityAmount = Double.valueOf(s.toString());
            }

            btnFirstPercentage.setEnabled(false);
            btnSecondPercentage.setEnabled(false);
            btnThirdPercentage.setEnabled(false);

            btnDecrease1.setEnabled(false);
            btnIncrease1.setEnabled(false);
        }
        else {
            btnFirstPercentage.setEnabled(true);
            btnSecondPercentage.setEnabled(true);
            btnThirdPercentage.setEnabled(true);

            btnDecrease1.setEnabled(true);
            btnIncrease1.setEnabled(true);
        }

        // BigDecimal.valueOf goes through the double's string form, so "12.5" becomes 12.5 and
        // zero becomes 0.0.
        gratuity = BigDecimal.valueOf(gratuityAmount);
        total = orderTotal.add(gratuity);

        refreshAmounts();
    }

    /**
     * Only the tip and grand total labels change after creation; the order total label is set once
     * in onCreateDialog.
     */
    private void refreshAmounts() {
        tipView.setText(DisplayPriceFormatter.format(gratuity, mCurrency));
        grandTotalView.setText(DisplayPriceFormatter.format(total, mCurrency));
    }

    /**
     * The host activity implements this. Exactly one of the two methods is called, by the OK or
     * Cancel handler, just before dismissal.
     */
    public interface GratuityDialogListener {
        void onGratuityEntered(BigDecimal gratuity);

        void onGratuityCancelled();
    }
}
