/*
 * Lets the user choose one of three preset tip percentages, no tip, or a typed custom amount, and
 * writes that choice into the shared ShoppingCart singleton when OK is pressed. The three
 * percentages arrive through the fragment arguments and fall back to 10, 15 and 20. Each option
 * tap sets selectedOption and moves the button highlight. The custom field works as a
 * cash-register style entry through the TextWatcher methods: each keystroke shifts digits into a
 * two-decimal amount capped at MAX_AMOUNT. The field current holds the last accepted custom text
 * and is null while a preset is active, which tells onCustomTipClick to restart the field at 0.00.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TipSettings;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class EditTipDialog extends DialogFragment implements TextWatcher {

    /**
     * The three percentage entries map in order to percentageAmount1, percentageAmount2 and
     * percentageAmount3.
     */
    public enum TipOption {
        NO_TIP,
        TIP_FIRST_PERCENTAGE,
        TIP_SECOND_PERCENTAGE,
        TIP_THIRD_PERCENTAGE,
        CUSTOM
    }

    private static final String ARG_PERCENTAGE_VALUES = "percentage_values";

    /**
     * Used when the arguments hold no array, or one whose length is not exactly 3.
     */
    private static final int[] DEFAULT_PERCENTAGE_AMOUNTS = {10, 15, 20};
    /**
     * Upper bound in currency units, compared after the typed digits are divided by 100.
     */
    private static final int MAX_AMOUNT = 500;

    @BindView(R.id.btn_first_percentage)
    Button btnFirstPercentage;
    @BindView(R.id.btn_second_percentage)
    Button btnSecondPercentage;
    @BindView(R.id.btn_third_percentage)
    Button btnThirdPercentage;
    @BindView(R.id.btn_no_tip)
    Button btnNoTip;
    @BindView(R.id.custom_tip)
    EditText customTipInput;
    @BindView(R.id.btn_ok)
    Button btnOk;

    /**
     * Set by each option handler and read by onOKClick to decide what goes into the cart.
     */
    private TipOption selectedOption;
    private EditTipListener editTipListener;
    private int percentageAmount1, percentageAmount2, percentageAmount3;

    /**
     * Last custom text accepted by onTextChanged, for example "12.50"; null means a preset is
     * active and the watcher is detached.
     */
    private String current;

    /**
     * Not cancelable, so back presses and outside touches do not close it; it closes only through
     * OK or Cancel.
     */
    public static EditTipDialog newInstance(TipSettings tipSettings, EditTipListener editTipListener) {
        EditTipDialog editTipDialog = new EditTipDialog();
        editTipDialog.setCancelable(false);
        // Held only as a field, so it is lost if the system recreates the fragment; onAttach then
        // takes it from the host activity.
        editTipDialog.editTipListener = editTipListener;

        Bundle args = new Bundle();
        // The percentages go into the arguments so they survive fragment recreation.
        args.putIntArray(ARG_PERCENTAGE_VALUES, tipSettings.getPercentageValues());
        editTipDialog.setArguments(args);
        return editTipDialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener passed to newInstance takes priority; the activity is used only when none was
        // set and it implements the interface.
        if (editTipListener == null && activity instanceof EditTipListener) {
            editTipListener = (EditTipListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int[] percentageAmounts = getArguments().getIntArray(ARG_PERCENTAGE_VALUES);

        if(percentageAmounts == null || percentageAmounts.length != 3)
            percentageAmounts = DEFAULT_PERCENTAGE_AMOUNTS;

        percentageAmount1 = percentageAmounts[0];
        percentageAmount2 = percentageAmounts[1];
        percentageAmount3 = percentageAmounts[2];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because the AlertDialog becomes the container through setView.
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_standalone_edit_tip, null);

        // Must run before the button texts are set, since it fills the @BindView fields from
        // dialogContent.
        ButterKnife.bind(this, dialogContent);

        btnFirstPercentage.setText(getString(R.string.percentage_amount, percentageAmount1));
        btnSecondPercentage.setText(getString(R.string.percentage_amount, percentageAmount2));
        btnThirdPercentage.setText(getString(R.string.percentage_amount, percentageAmount3));

        // Gaining focus switches to the custom option and moves the caret to the end, where
        // onTextChanged expects new digits to arrive.
        customTipInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                onCustomTipClick();
                customTipInput.setSelection(customTipInput.getText().length());
                onCustomTipClick();
            }
        });

        // On API 23 and later, returning false from onCreateActionMode stops the cut, copy and
        // paste toolbar from appearing for this field.
        if (Build.VERSION.SDK_INT >= 23) {
            customTipInput.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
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

        dialogBuilder.setView(dialogContent)
                .setTitle(R.string.dlg_title_edit_tip);

        return dialogBuilder.create();
    }

    @OnClick(R.id.btn_first_percentage)
    void onTipPercentage1Click() {
        selectedOption = TipOption.TIP_FIRST_PERCENTAGE;
        hideSoftKeyboard();
        // Clearing current and removing the watcher before setText("") means the empty text is not
        // reformatted, and the next onCustomTipClick restarts the field at 0.00.
        current = null;
        customTipInput.removeTextChangedListener(this);
        customTipInput.setText("");
        btnFirstPercentage.setSelected(true);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setSelected(false);
        btnNoTip.setSelected(false);
        btnOk.setEnabled(true);
    }

    /**
     * Same sequence as onTipPercentage1Click, differing only in the option stored and the button
     * highlighted.
     */
    @OnClick(R.id.btn_second_percentage)
    void onTipPercentage2Click() {
        selectedOption = TipOption.TIP_SECOND_PERCENTAGE;
        hideSoftKeyboard();
        current = null;
        customTipInput.removeTextChangedListener(this);
        customTipInput.setText("");
        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setSelected(true);
        btnThirdPercentage.setSelected(false);
        btnNoTip.setSelected(false);
        btnOk.setEnabled(true);
    }

    @OnClick(R.id.btn_third_percentage)
    void onTipPercentage3Click() {
        selectedOption = TipOption.TIP_THIRD_PERCENTAGE;
        hideSoftKeyboard();
        current = null;
        customTipInput.removeTextChangedListener(this);
        customTipInput.setText("");
        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setSelected(true);
        btnNoTip.setSelected(false);
        btnOk.setEnabled(true);
    }

    /**
     * Same reset as the preset handlers; onOKClick later treats NO_TIP as disabling the fixed tip.
     */
    @OnClick(R.id.btn_no_tip)
    void onNoTipClick() {
        selectedOption = TipOption.NO_TIP;
        hideSoftKeyboard();
        current = null;
        customTipInput.removeTextChangedListener(this);
        customTipInput.setText("");
        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setSelected(false);
        btnNoTip.setSelected(true);
        btnOk.setEnabled(true);
    }

    @OnClick(R.id.custom_tip)
    void onCustomTipClick() {
        selectedOption = TipOption.CUSTOM;

        // Runs only when coming from a preset or on first use, so an amount already typed is kept.
        // The watcher is attached after setText, so "0.00" does not pass through onTextChanged.
        // Because presets remove the watcher and null current, at most one registration exists at
        // a time.
        if (current == null){
            current = "0.00";
            customTipInput.setText("0.00");
            customTipInput.setSelection(current.length());
            customTipInput.addTextChangedListener(this);
        }

        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setSelected(false);
        btnNoTip.setSelected(false);
        btnOk.setEnabled(true);
        customTipInput.setSelection(customTipInput.getText().length());
    }

    /**
     * The binding returns true for this long press, so it counts as handled.
     */
    @OnLongClick(R.id.custom_tip)
    void onCustomTipLongClick() {
//Nothing
    }


    @OnClick(R.id.btn_ok)
    void onOKClick() {

        // Presets enable the fixed tip with their percentage and zero the gratuity. CUSTOM
        // disables the fixed tip, sets the percentage to 0.0 and stores the typed amount as the
        // gratuity. NO_TIP disables the fixed tip and zeroes the gratuity.
        switch (selectedOption) {
            case NO_TIP:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(true);
                ShoppingCart.getInstance().setGratuity(BigDecimal.ZERO);
                break;
            case TIP_FIRST_PERCENTAGE:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(false);
                ShoppingCart.getInstance().setFixedTipPercentage(percentageAmount1);
                ShoppingCart.getInstance().setGratuity(BigDecimal.ZERO);
                break;
            case TIP_SECOND_PERCENTAGE:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(false);
                ShoppingCart.getInstance().setFixedTipPercentage(percentageAmount2);
                ShoppingCart.getInstance().setGratuity(BigDecimal.ZERO);
                break;
            case TIP_THIRD_PERCENTAGE:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(false);
                ShoppingCart.getInstance().setFixedTipPercentage(percentageAmount3);
                ShoppingCart.getInstance().setGratuity(BigDecimal.ZERO);
                break;
            case CUSTOM:
                ShoppingCart.getInstance().setFixedTipDisabledByManager(true);
                ShoppingCart.getInstance().setFixedTipPercentage(0.0);
                // The text comes from DecimalFormat in the default locale, which may use a comma
                // separator, so the comma is turned into a dot before BigDecimal parses it; for
                // example "12,50" becomes 12.50.
                ShoppingCart.getInstance().setGratuity(new BigDecimal(customTipInput.getText().toString().replace(',', '.')));
                break;
        }

        // Called only after the cart has been updated, so the listener reads the new values.
        editTipListener.onTipChanged();
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    private void hideSoftKeyboard() {
        // Uses the custom field's window token, which belongs to the dialog window rather than the
        // activity window.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(customTipInput.getWindowToken(), 0);
        }
    }

    //For custom tip
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
//nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text already equal to the last accepted value needs no work.
        if(!s.toString().equals(current)){
            // Detached while the field is rewritten, so the setText calls below do not re-enter
            // this method.
            customTipInput.removeTextChangedListener(this);

            String cleanString =  s.toString();
            // When characters were inserted and the last two characters contain a separator, a 0
            // is appended so that the separator shifts the amount like a typed zero. For example,
            // "0.05" plus "." becomes "0.05.0", whose digits 0050 give 0.50.
            if (count != 0) {
                String substr = cleanString.substring(cleanString.length() - 2);
                if (substr.contains(".") || substr.contains(","))
                    cleanString = cleanString + "0";
            }
            // Removing the separators and dividing by 100 shifts digits in from the right. For
            // example, "0.00" plus "5" gives digits 0005, so 0.05. Deleting from "0.50" leaves
            // "0.5", giving 05, so 0.05.
            String digits = cleanString.replaceAll("[,.]","");
            double parsed=(digits.isEmpty() ? 0 : Double.parseDouble(digits))/100;
            // For example, "500.00" plus "1" gives 500001 / 100 = 5000.01, which is above the cap,
            // so the field reverts to "500.00".
            if (parsed <= MAX_AMOUNT) {
                // Always two decimals with at least one integer digit, so 0.5 shows as "0.50".
                NumberFormat formatter = new DecimalFormat("0.00");
                String formatted = formatter.format(parsed);

                current = formatted;
                customTipInput.setText(formatted);
                customTipInput.setSelection(formatted.length());
            } else {
                //don't allow more than the max amount
                customTipInput.setText(current);
                customTipInput.setSelection(current.length());
            }

            // Re-attached on both branches, so the next keystroke is handled again.
            customTipInput.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
//nothing
    }

    /**
     * Called once after OK has written the tip into the cart, just before the dialog dismisses.
     */
    public interface EditTipListener {
        void onTipChanged();
    }

}
