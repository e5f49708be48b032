/*
 * Asks for a mandatory order note and an optional email, and hands both to the host activity when
 * OK is pressed. Both fields share this dialog as their TextWatcher. Every change re-validates
 * both fields in afterTextChanged, which shows inline errors and enables OK only when the note is
 * non-blank and the email is empty or matches Patterns.EMAIL_ADDRESS. The host activity must
 * implement OrderNoteAndEmailDialogListener, because onAttach casts it.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.Latin1Filter;
import com.garbevia.bestring.widgets.CustomEditText;

public class OrderNoteAndEmailDialog extends DialogFragment implements TextWatcher {

    public interface OrderNoteAndEmailDialogListener {
        void onOrderNoteAndEmailEntered(String note, String email);
    }

    @BindView(R.id.order_note)
    CustomEditText orderNoteInput;
    @BindView(R.id.email)
    EditText emailInput;
    @BindView(R.id.btn_ok)
    Button btnOK;

    private OrderNoteAndEmailDialogListener mListener;

    public static OrderNoteAndEmailDialog newInstance() {
        OrderNoteAndEmailDialog dialog = new OrderNoteAndEmailDialog();
        // Not cancelable, so the dialog closes only through OK.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_order_name_and_email, null);

        ButterKnife.bind(this, dialogContent);

        // Watchers go on both fields, so an edit to either re-checks both of them.
        orderNoteInput.addTextChangedListener(this);
        orderNoteInput.requestFocus();
        orderNoteInput.addFilter(new Latin1Filter());

        emailInput.addTextChangedListener(this);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogContent);
        return dialogBuilder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement the listener
        // interface.
        mListener = (OrderNoteAndEmailDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Only the note is trimmed; the email is passed as typed, and an empty email is allowed.
        mListener.onOrderNoteAndEmailEntered(orderNoteInput.getText().toString().trim(), emailInput.getText().toString());
        dismiss();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
//nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
//nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean orderNoteOk, emailOk;

        // A note made only of spaces counts as empty.
        if(!orderNoteInput.getText().toString().trim().isEmpty()) {
            orderNoteInput.setError(null);
            orderNoteOk = true;
        }
        else {
            orderNoteInput.setError("Mandatory field");
            orderNoteOk = false;
        }

        // An empty email is accepted, so only a non-empty email must match Patterns.EMAIL_ADDRESS.
        if(emailInput.getText().toString().isEmpty()
                || Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            emailInput.setError(null);
            emailOk = true;
        }
        else {
            emailInput.setError("Invalid format");
            emailOk = false;
        }

        // Both checks run before this point, so each field shows its own error even when the other
        // is also invalid.
        if(orderNoteOk && emailOk)
            btnOK.setEnabled(true);
        else
            btnOK.setEnabled(false);
    }
}
