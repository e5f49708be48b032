/*
 * Asks which address an order should be emailed to: the registered one shown in the dialog, or a
 * new one typed by the user. Without a registered address the new-address option is forced and OK
 * stays disabled until the typed text matches the platform email pattern; with one, the registered
 * option starts selected and OK is enabled. Switching the radio group and every edit of the input
 * re-run that check, and OK passes the chosen string to the listener before dismissing. The
 * listener lives in a field only, so a dialog rebuilt by the system has none and OK then just
 * closes.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.Service;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class SendEmailOrderDialog extends DialogFragment {
    private static final String ARG_REGISTERED_EMAIL = "registered_email";
    private SendEmailOrderDialogListener sendEmailOrderDialogListener;
    @BindView(R.id.registered_email_value)
    TextView registeredEmailValue;
    @BindView(R.id.use_registered_email)
    RadioButton useRegisteredEmail;
    @BindView(R.id.use_new_email)
    RadioButton useNewEmail;
    @BindView(R.id.new_email_input)
    EditText newEmailInput;
    @BindView(R.id.order_email_option)
    RadioGroup orderEmailOption;
    @BindView(R.id.btn_ok)
    Button positiveButton;

    /**
     * The email goes into the arguments and survives recreation; a null email selects the
     * no-registered-address path in onCreateDialog.
     */
    public static SendEmailOrderDialog newInstance(String registeredEmail, SendEmailOrderDialogListener sendEmailOrderDialogListener) {
        SendEmailOrderDialog f = new SendEmailOrderDialog();
        f.setSendEmailOrderDialogListener(sendEmailOrderDialogListener);
        Bundle args = new Bundle();
        args.putString(ARG_REGISTERED_EMAIL, registeredEmail);
        f.setArguments(args);
        f.setCancelable(false);

        return f;
    }

    private void setSendEmailOrderDialogListener(SendEmailOrderDialogListener sendEmailOrderDialogListener) {
        this.sendEmailOrderDialogListener = sendEmailOrderDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_send_order_email, null);
        ButterKnife.bind(this, mView);

        String _registeredEmail = getArguments().getString(ARG_REGISTERED_EMAIL);
        if (_registeredEmail == null) {
            registeredEmailValue.setText(getString(R.string.txt_no_email_registered));
            useRegisteredEmail.setEnabled(false);
            // These toggles run before the checked-change listener is attached below, so it does
            // not fire for the initial state and each branch sets the OK button itself.
            useNewEmail.toggle();
            newEmailInput.requestFocus();
            positiveButton.setEnabled(false);
        } else {
            registeredEmailValue.setText(_registeredEmail);
            newEmailInput.setEnabled(false);
            useRegisteredEmail.toggle();
            positiveButton.setEnabled(true);

            hideSoftKeyboard();
        }

        orderEmailOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Choosing the new-address option re-validates whatever is already typed, so an
                // empty field leaves OK disabled.
                if (checkedId == R.id.use_new_email) {
                    newEmailInput.setEnabled(true);
                    showSoftKeyboard();
                    validateEmail(newEmailInput.getText().toString());
                } else {
                    newEmailInput.setEnabled(false);
                    hideSoftKeyboard();
                    // The registered address is not validated; OK is enabled whenever that option
                    // is selected.
                    positiveButton.setEnabled(true);
                }
            }
        });

        newEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs after every edit, so OK turns on and off as the user types.
                validateEmail(s.toString());
            }
        });

        builder.setTitle(R.string.dlg_send_email_order_title).setView(mView);

        AlertDialog alert = builder.create();
        // Keeps the keyboard hidden when the dialog opens on the registered option; the no-address
        // path leaves it alone because the input has focus.
        if (_registeredEmail != null && alert.getWindow() != null)
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return alert;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Apply the dialog text size to the message
        TextView tv = (TextView) getDialog().getWindow().findViewById(android.R.id.message);
        // The text size is applied only when the window has a standard message view.
        if (tv != null)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.dialog_text_size));
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        String selectedEmail;
        // With the registered option checked, the address is read back from the label, which holds
        // the argument value.
        if (useRegisteredEmail.isChecked()) {
            selectedEmail = registeredEmailValue.getText().toString();
        } else {
            selectedEmail = newEmailInput.getText().toString();
        }
        if (sendEmailOrderDialogListener != null)
            sendEmailOrderDialogListener.onSendEmailOrderClick(selectedEmail);
        hideSoftKeyboard();
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        hideSoftKeyboard();
        dismiss();
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Service.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(newEmailInput.getWindowToken(), 0);
    }

    private void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Service.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void validateEmail(String newEmail) {
        if (newEmail.matches(Patterns.EMAIL_ADDRESS.pattern())) positiveButton.setEnabled(true);
        else positiveButton.setEnabled(false);
    }

    /**
     * Supplied through newInstance; called with the chosen address only when a listener was given
     * and the dialog was not rebuilt.
     */
    public interface SendEmailOrderDialogListener {
        void onSendEmailOrderClick(String email);
    }
}
