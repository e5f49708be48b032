/*
 * Lets the cashier choose how the receipt for a finished payment is delivered: none, printed, or
 * emailed to an address typed into the dialog. The OrderPayment arrives in the arguments bundle
 * and is read in onCreate. onCreateDialog then binds the views, decides whether printing is
 * offered, preselects the menu's default choice, and keeps OK enabled only for a valid address
 * while email is chosen. OK reports the choice to the host activity, captured in onAttach, and
 * Cancel first requires the menu's admin code through AdminCodeEntryDialog.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;

public class ReceiptOptionsDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Implemented by the host activity. OK sends exactly one of the three choice callbacks, and an
     * admin-approved cancel sends onReceiptCancelled.
     */
    public interface ReceiptOptionsDialogListener {
        void onReceiptCancelled();
        void onNoReceiptChosen();
        void onPrintedReceiptChosen();
        void onEmailReceiptChosen(String email);
    }

    private static final String ARG_PAYMENT = "payment";

    private ReceiptOptionsDialogListener mListener;
    private OrderPayment mPayment;

    @BindView(R.id.email_layout)LinearLayout emailLayout;
    @BindView(R.id.email_address_text)TextView emailAddressView;
    @BindView(R.id.email_address_input)EditText emailAddressInput;
    @BindView(R.id.print_options)RadioGroup printOptionsRadioGroup;
    @BindView(R.id.option_no_receipt)RadioButton optionNoReceipt;
    @BindView(R.id.option_print)RadioButton optionPrint;
    @BindView(R.id.option_email)RadioButton optionEmail;
    @BindView(R.id.btn_ok)Button positiveButton;

    //click listeners
    @OnClick (R.id.btn_ok)
    void onOKClick() {
        // Email wins when it is checked. Anything that is neither email nor print, including no
        // radio checked at all, is reported as no receipt. The keyboard is hidden first so it does
        // not stay on screen after the dialog is dismissed.
        if (optionEmail.isChecked()) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(emailAddressInput.getWindowToken(), 0);
            }
            mListener.onEmailReceiptChosen(emailAddressInput.getText().toString());

        } else if (optionPrint.isChecked()){
            mListener.onPrintedReceiptChosen();
        } else {
            mListener.onNoReceiptChosen();
        }

        dismiss();
    }
    @OnClick (R.id.btn_cancel)
    void onCancelClick() {
        // This dialog cannot be cancelled directly, so leaving it goes through admin code entry.
        // Only the onAdminCodeEntered callback dismisses this dialog and reports the cancel to the
        // host.
        AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), new AdminCodeEntryDialog.AdminCodeEntryDialogListener() {
            @Override
            public void onAdminCodeEntered(DialogFragment dialog) {
                dismiss();
                mListener.onReceiptCancelled();
            }
        });

        adminCodeEntryDialog.show(getFragmentManager(), "CancelSignature");
    }

    public static ReceiptOptionsDialog newInstance(OrderPayment payment) {
        ReceiptOptionsDialog dialog = new ReceiptOptionsDialog();
        // Not cancelable, so the back key cannot skip the receipt choice.
        dialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateDialog, so mPayment is already set when the views are
        // filled in.
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_receipt_options, null);
        ButterKnife.bind(this, dialogContent);
        // Prefills the address carried on the payment, if it has one.
        if (mPayment.getEmail() != null) {
            emailAddressInput.setText(mPayment.getEmail());
        }

        printOptionsRadioGroup.setVisibility(View.VISIBLE);
        if (mPayment.getEmail() != null) {
            emailAddressInput.setText(mPayment.getEmail());
        }
        emailAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    positiveButton.setEnabled(false);
                } else if (Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }
        });

        boolean canPrint;
        ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions();
        // Printing is hidden when no printer is configured, when receipts are disabled on the
        // menu, or when the payment's tender type is not printable. A CREDIT_DIP payment also
        // stays printable when card swipe is enabled and CREDIT_SWIPE is listed; for example, a
        // dip payment with swipe on and only CREDIT_SWIPE printable keeps the print option.
        if (!ReceiptPrinterManager.isPrinterConfigured(getActivity())
                || !receiptOptions.isEnabled()
                || (!receiptOptions.getPrintableTenders().contains(mPayment.getType())
                    && !((mPayment.getType() == TenderType.CREDIT_DIP)
                         && (receiptOptions.getPrintableTenders().contains(TenderType.CREDIT_DIP)
                             || (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled()
                                     && receiptOptions.getPrintableTenders().contains(TenderType.CREDIT_SWIPE)))))) {

            canPrint = false;
            optionPrint.setVisibility(View.GONE);

        } else {
            canPrint = true;
            optionPrint.setVisibility(View.VISIBLE);
        }

        // Preselects the menu's default. A PRINT default falls back to no receipt when printing is
        // hidden, so a hidden option is never checked. An EMAIL default also shows the address
        // field here, because the change listener is not attached yet and would not do it.
        switch (receiptOptions.getDefaultReceiptType()) {
            case NO_RECEIPT:
                optionNoReceipt.setChecked(true);
                break;
            case PRINT:
                if (canPrint) {
                    optionPrint.setChecked(true);
                } else {
                    optionNoReceipt.setChecked(true);
                }
                break;
            case EMAIL:
                optionEmail.setChecked(true);
                emailLayout.setVisibility(View.VISIBLE);
                emailAddressInput.setVisibility(View.VISIBLE);
                break;
        }
        // The listener is attached only after the preselection, so setChecked above does not run
        // the branch of onCheckedChanged that forces the keyboard up.
        printOptionsRadioGroup.setOnCheckedChangeListener(this);

        // With an email default and no prefilled address, the watcher never ran, so OK would start
        // enabled. This check disables it until a valid address is entered.
        if (optionEmail.isChecked() && !Patterns.EMAIL_ADDRESS.matcher(emailAddressInput.getText().toString()).matches()) {
            positiveButton.setEnabled(false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        builder.setTitle(R.string.dlg_title_receipt_options)
                .setView(dialogContent);
        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            // Keeps the keyboard closed when the dialog opens; onCheckedChanged opens it
            // explicitly when email is picked.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ReceiptOptionsDialogListener; any other activity makes
        // this cast throw ClassCastException.
        mListener = (ReceiptOptionsDialogListener)activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Picking email shows the field, focuses it, forces the keyboard up and sets OK from the
        // current text. Any other choice hides the field and the keyboard and enables OK, since
        // those options need no input.
        if (checkedId == R.id.option_email) {
            emailLayout.setVisibility(View.VISIBLE);
            emailAddressInput.setVisibility(View.VISIBLE);
            emailAddressInput.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }

            positiveButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(emailAddressInput.getText().toString()).matches());
        } else {
            emailLayout.setVisibility(View.GONE);
            emailAddressInput.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(emailAddressInput.getWindowToken(), 0);
            }
            positiveButton.setEnabled(true);
        }
    }
}
