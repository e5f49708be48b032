package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

// Simple Email Dialog gets email address from users
public class EmailDialog extends DialogFragment implements TextWatcher {
    // interface for passing the entered email back to the caller
    public interface EmailDialogListener {
        void onEmailEntered(String email);
    }

    // static method to make this dialog; a caller listener is required
    public static EmailDialog newInstance(EmailDialogListener listener) {
        // create dialog and assign listener
        EmailDialog dialog = new EmailDialog();
        dialog.setListener(listener);
        dialog.setCancelable(false);
        return dialog;
    }

    // set callback listener
    private void setListener(EmailDialogListener listener) {
        mListener = listener;
    }

    // instance of dialog listener
    private EmailDialogListener mListener;

    // Butterknife dialog view binding fields
    @BindView(R.id.email_address_text) EditText inputEmail;
    @BindView(R.id.btn_ok) Button positiveButton;

    @Override
    public void onStart() {
        super.onStart();
        // A recreated dialog has lost its listener; it closes instead of taking an e-mail that goes nowhere.
        if (mListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // inflate dialog view from inflater and bind view
        View view = inflater.inflate(R.layout.dialog_email, null);
        ButterKnife.bind(this, view);
        inputEmail.addTextChangedListener(this);

        // make alert builder and set its view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // set title displayed and view
        builder.setTitle(R.string.dlg_email_title)
                .setView(view);

        // create and return alert dialog
        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // The callback is skipped when no listener is set.
        if(mListener != null) {
            mListener.onEmailEntered(inputEmail.getText().toString());
        }

        // hide keyboard
        final InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so hiding the keyboard is optional.
        if(manager != null) {
            manager.hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // hide keyboard
        final InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(manager != null) {
            manager.hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
        }

        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // OK stays enabled only while the whole text matches Patterns.EMAIL_ADDRESS; an empty
        // field disables it straight away.
        if (s.length() == 0) {
            positiveButton.setEnabled(false);
        } else {
            if (Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                positiveButton.setEnabled(true);
            } else {
                positiveButton.setEnabled(false);
            }
        }
    }
}
