/*
 * Collects an admin code and a discount percentage for one tab, then hands the tab and the
 * percentage to the hosting activity. The tab travels in the fragment arguments from newInstance
 * to onCreate. One text watcher on both fields keeps OK enabled only while the input looks valid.
 * OK then checks the code against the shopping cart menu before calling the listener.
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

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.ShoppingCart;

import java.math.BigDecimal;

public class TabDiscountDialog extends DialogFragment {

    /**
     * Filled in by ButterKnife.bind in onCreateDialog, so these views are null until the dialog
     * has been created.
     */
    @BindView(R.id.admin_code_entry)
    EditText adminCodeInput;

    @BindView(R.id.discount_percentage)
    EditText discountPercentage;

    @BindView(R.id.btn_ok)
    Button positiveButton;

    // Use this instance of the interface to deliver action events
    private TabDiscountDialogListener mListener;

    private DisplayTab displayTab;

    public interface TabDiscountDialogListener {
        void onTabDiscountPositiveClick(DisplayTab displayTab, BigDecimal discountPercentage);
    }

    private static final String ARG_DISPLAY_TAB = "display_tab";

    /**
     * The tab goes into the arguments bundle as a Parcelable so onCreate can read it back after
     * the fragment is recreated. The dialog is made non-cancelable, so it closes only through the
     * OK or Cancel buttons.
     */
    public static TabDiscountDialog newInstance(DisplayTab displayTab) {
        TabDiscountDialog dialog = new TabDiscountDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_DISPLAY_TAB, displayTab);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayTab = getArguments().getParcelable(ARG_DISPLAY_TAB);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tab_discount, null);
        ButterKnife.bind(this, view);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Both fields share this watcher, so an edit to either one re-checks both. The error
            // on the code field is also cleared here, so a rejected code stops showing its error
            // once the user types again.
            @Override
            public void afterTextChanged(Editable s) {
                adminCodeInput.setError(null);
                // For example, code "12345" with "15" enables OK. "1234" with "15" does not, and
                // neither does "12345" with "101".
                if (adminCodeInput.getText().length() == 5 && discountPercentage.getText().length() > 0 && isBelowLimit(discountPercentage.getText().toString())) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }
        };

        adminCodeInput.addTextChangedListener(textWatcher);
        adminCodeInput.requestFocus();

        discountPercentage.addTextChangedListener(textWatcher);

        builder
                .setView(view)
                .setTitle(R.string.dialog_tab_discount_title);


        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TabDiscountDialogListener, or this cast throws
        // ClassCastException.
        mListener = (TabDiscountDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // The length check in the watcher only gates the button. The real check is this comparison
        // with the menu's admin code.
        if (adminCodeInput.getText().toString().equals(ShoppingCart.getInstance().getMenu().getAdminCode())) {
            hideSoftKeyboard();
            dismiss();

            // The text already passed isBelowLimit, so it parses as a number when this runs.
            mListener.onTabDiscountPositiveClick(displayTab, new BigDecimal(discountPercentage.getText().toString()));
        } else {
            adminCodeInput.setError(getString(R.string.dialog_admin_code_invalid_password));
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        hideSoftKeyboard();
        dismiss();
    }

    /**
     * Any value that parses below 101 passes, so 100.5 is accepted and 101 is not. Text that does
     * not parse, such as "." or "abc", returns false instead of throwing.
     */
    private boolean isBelowLimit(String text) {
        try {
            return Double.valueOf(text) < 101;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view in the dialog can supply the window token. The code field is used because
            // it holds the initial focus.
            imm.hideSoftInputFromWindow(adminCodeInput.getWindowToken(), 0);
        }
    }
}
