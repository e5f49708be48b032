/*
 * Lets the user change a wristband's status and, if wanted, set a new four-digit PIN, then reports
 * the choice to the host activity. The tag comes in through the fragment arguments, and onCreate
 * copies its status into selectedStatus, which each spinner pick then updates. The change-PIN
 * button toggles pinEntryShown, which shows the two PIN inputs and keeps save disabled until
 * afterTextChanged sees two matching four-character entries. Save reports only when the status
 * changed or PIN entry is open, while cancel reports through CancelDialogListener. Both hide the
 * keyboard and dismiss first.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;

public class EditWristbandDialog extends DialogFragment implements TextWatcher {
    /**
     * Holds the original tag, whose status onSaveClick compares with selectedStatus.
     */
    private CashlessTag cashlessTag;
    /**
     * Starts as the tag's current status and then follows each spinner selection.
     */
    private CashlessTagStatus selectedStatus;
    /**
     * PIN validation in afterTextChanged runs only while this is true, and a true value alone
     * makes onSaveClick report even when the status is unchanged.
     */
    private boolean pinEntryShown;
    @BindView(R.id.uid)
    TextView uidView;
    @BindView(R.id.status)
    Spinner statusSpinner;
    @BindView(R.id.btn_change_pin)
    Button changePinButton;
    @BindView(R.id.pin)
    EditText inputPin;
    @BindView(R.id.confirm_pin)
    EditText inputConfirmPin;
    @BindView(R.id.btn_ok)
    Button saveButton;
    private EditWristbandDialogListener mListener;
    private CancelDialogListener mCancelListener;


    public static EditWristbandDialog newInstance(CashlessTag cashlessTag) {
        EditWristbandDialog f = new EditWristbandDialog();
        f.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable("cashless_tag", cashlessTag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cashlessTag = getArguments().getParcelable("cashless_tag");
        // getStatus must not return null, because onCreateDialog switches on this value.
        selectedStatus = cashlessTag.getStatus();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_wristband, null);
        ButterKnife.bind(this, dialogContent);

        uidView.setText(cashlessTag.getUid());

        inputPin.addTextChangedListener(this);
        inputConfirmPin.addTextChangedListener(this);

        // The order here must match the positions chosen in the switch below and read back in
        // onItemSelected.
        final CashlessTagStatus[] statuses = new CashlessTagStatus[] { CashlessTagStatus.AVAILABLE,
                CashlessTagStatus.IN_USE, CashlessTagStatus.DISABLED, CashlessTagStatus.ACTIVATED};

        ArrayAdapter<CashlessTagStatus> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_dialog_spinner, statuses);
        statusSpinner.setAdapter(arrayAdapter);

        // A status that is none of these four cases makes no setSelection call.
        switch (selectedStatus) {
            case AVAILABLE:
                statusSpinner.setSelection(0);
                break;
            case IN_USE:
                statusSpinner.setSelection(1);
                break;
            case DISABLED:
                statusSpinner.setSelection(2);
                break;
            case ACTIVATED:
                statusSpinner.setSelection(3);
                break;
        }
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the spinner position straight back through the same array, so position 2
                // gives DISABLED.
                selectedStatus = statuses[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogContent)
                .setTitle(R.string.dlg_title_edit_patron);

        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        return dialog;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mListener = (EditWristbandDialogListener) context;
        mCancelListener = (CancelDialogListener) context;
    }

    @OnClick(R.id.btn_change_pin)
    void onChangePinClick() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!pinEntryShown) {
            pinEntryShown = true;
            inputPin.setVisibility(View.VISIBLE);
            inputConfirmPin.setVisibility(View.VISIBLE);
            // Save stays disabled until both PIN fields hold matching four-character values.
            saveButton.setEnabled(false);
            changePinButton.setText(R.string.btn_do_not_change_pin);

            inputPin.requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(inputPin, 0);
            }
        } else {
            pinEntryShown = false;
            inputPin.setVisibility(View.GONE);
            inputConfirmPin.setVisibility(View.GONE);
            // pinEntryShown is already false here, so clearing the text triggers no PIN
            // validation, and save is enabled again just below.
            inputPin.setText("");
            inputConfirmPin.setText("");
            saveButton.setEnabled(true);

            changePinButton.setText(R.string.btn_change_pin);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(inputPin.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (pinEntryShown) {
            // Example: "1234" and "1234" enable save. "1234" and "1243" disable save and flag the
            // confirm field. "123" paired with anything disables save and clears both errors.
            if ((inputPin.getText().length() == 4) && (inputConfirmPin.getText().length() == 4)) {
                if (inputPin.getText().toString().equals(inputConfirmPin.getText().toString())) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                    inputConfirmPin.setError(getActivity().getString(R.string.error_pin_mismatch));
                }
            } else {
                saveButton.setEnabled(false);
                inputPin.setError(null);
                inputConfirmPin.setError(null);
            }
        }
    }

    @OnClick(R.id.btn_ok)
    void onSaveClick() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The PIN field shares the dialog's window, so its token hides the keyboard whichever
            // input had focus.
            inputMethodManager.hideSoftInputFromWindow(inputPin.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        dismiss();

        // With PIN entry hidden and the status unchanged, nothing is reported, and neither
        // listener is called.
        if (cashlessTag.getStatus() != selectedStatus || pinEntryShown) {
            mListener.onSaveWristbandClick(selectedStatus, inputPin.getText().toString());
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputPin.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        dismiss();
        mCancelListener.onDialogCancel();
    }

    public interface EditWristbandDialogListener {
        void onSaveWristbandClick(CashlessTagStatus status, String password);
    }


}
