/*
 * Edits a patron's personal details in a non-cancelable form and hands the result to the host
 * activity. newInstance stores the Patron in the arguments and onCreate reads it back.
 * onCreateDialog then inflates and binds the form, fills it in, and keeps save enabled only while
 * a first name, a last name and a well-formed email are present. The dialog is its own TextWatcher
 * for those three fields. Save and cancel both dismiss first and then call the activity, which
 * onAttach requires to implement both EditPatronDialogListener and CancelDialogListener.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.Patron;

public class EditPatronDialog extends DialogFragment implements TextWatcher {
    @BindView(R.id.first_name)
    EditText inputFirstName;
    @BindView(R.id.last_name)
    EditText inputLastName;
    @BindView(R.id.email)
    EditText inputEmail;
    @BindView(R.id.phone)
    EditText inputPhone;
    @BindView(R.id.emergency_contact_name)
    EditText inputEmergencyContactName;
    @BindView(R.id.emergency_contact_phone)
    EditText inputEmergencyContactPhone;
    @BindView(R.id.allergies)
    EditText inputAllergies;
    @BindView(R.id.btn_ok)
    Button btnSave;
    /**
     * Read from the arguments in onCreate. It may be null, and then the form starts empty.
     */
    private Patron patron;
    private EditPatronDialogListener mListener;
    private CancelDialogListener mCancelListener;

    public static EditPatronDialog newInstance(Patron patron) {
        EditPatronDialog f = new EditPatronDialog();
        f.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable("patron", patron);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive fragment recreation, so the patron is read back even when the system
        // rebuilds the fragment.
        patron = getArguments().getParcelable("patron");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_patron, null);
        ButterKnife.bind(this, dialogContent);

        // Only non-null patron fields are copied in, and a null value leaves its input empty.
        if (patron != null) {
            if (patron.getFirstName() != null) {
                inputFirstName.setText(patron.getFirstName());
            }
            if (patron.getLastName() != null) {
                inputLastName.setText(patron.getLastName());
            }
            if (patron.getEmail() != null) {
                inputEmail.setText(patron.getEmail());
            }
            if (patron.getPhone() != null) {
                inputPhone.setText(patron.getPhone());
            }
            if (patron.getEmergencyContactName() != null) {
                inputEmergencyContactName.setText(patron.getEmergencyContactName());
            }
            if (patron.getEmergencyContactPhone() != null) {
                inputEmergencyContactPhone.setText(patron.getEmergencyContactPhone());
            }
            if (patron.getAllergies() != null) {
                inputAllergies.setText(patron.getAllergies());
            }
        }

        // The setText calls above ran before any watcher was attached, so this explicit call sets
        // the starting state of the save button. For example, a patron loaded with both names and
        // a valid email starts with save enabled.
        validateFields();

        // Add listeners to validation fields
        inputFirstName.addTextChangedListener(this);
        inputLastName.addTextChangedListener(this);
        inputEmail.addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogContent)
                .setTitle(R.string.dlg_title_edit_patron);

        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            // Keeps the on-screen keyboard closed when the dialog first opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        return dialog;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host activity does not implement both
        // listener interfaces.
        mListener = (EditPatronDialogListener) context;
        mCancelListener = (CancelDialogListener) context;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        String firstName = inputFirstName.getText().toString().trim();
        String lastName = inputLastName.getText().toString().trim();
        // The email is passed exactly as typed, while every other field is trimmed.
        String email = inputEmail.getText().toString();
        String phone = inputPhone.getText().toString().trim();
        String emergencyContactName = inputEmergencyContactName.getText().toString().trim();
        String emergencyContactPhone = inputEmergencyContactPhone.getText().toString().trim();
        String allergies = inputAllergies.getText().toString().trim();

        dismiss();
        mListener.onSavePatronClick(firstName, lastName, email, phone, emergencyContactName, emergencyContactPhone, allergies);
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mCancelListener.onDialogCancel();
    }

    public interface EditPatronDialogListener {
        void onSavePatronClick(String firstName, String lastName, String email, String phone,
                               String emergencyContactName, String emergencyContactPhone, String allergies);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        validateFields();
    }

    /**
     * The phone, emergency contact and allergy fields never affect the result. Example: both names
     * are filled but the email has no at sign, so the EMAIL_ADDRESS pattern fails and save stays
     * disabled. Each edit to the three watched fields runs this again.
     */
    private void validateFields() {
        if ((inputFirstName.getText().length() > 0) && (inputLastName.getText().length() > 0)
                && (inputEmail.getText().length() > 0) && Patterns.EMAIL_ADDRESS.matcher(inputEmail.getText().toString()).matches()) {
            btnSave.setEnabled(true);
        } else {
            btnSave.setEnabled(false);
        }
    }
}
