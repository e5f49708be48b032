/*
 * Shows a non-cancelable dialog that collects a billing address and ZIP code and hands them to the
 * host activity. onAttach takes the host as both the address listener and the cancel listener.
 * onCreateDialog inflates and binds the layout and watches both fields. The shared text watcher
 * enables OK only while the address is non-empty and the ZIP code has more than three characters.
 * OK and Cancel dismiss the dialog before notifying the host.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;

public class EnterBillingAddressDialog extends DialogFragment implements TextWatcher {

    private EnterBillingAddressDialogListener mListener;
    private CancelDialogListener mCancelListener;

    @BindView(R.id.cc_address)
    EditText inputAddress;
    @BindView(R.id.cc_zip_code)
    EditText inputZipCode;
    @BindView(R.id.btn_ok)
    Button btnOK;

    public static EnterBillingAddressDialog newInstance() {
        EnterBillingAddressDialog dlg = new EnterBillingAddressDialog();
        // Back presses and outside taps cannot close it, so the host hears back only through the
        // OK or Cancel callbacks.
        dlg.setCancelable(false);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_enter_billing_address, null);
        // Binding must happen before the watcher calls below, because it fills inputAddress,
        // inputZipCode and btnOK.
        ButterKnife.bind(this, view);
        inputAddress.addTextChangedListener(this);
        inputZipCode.addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setView(view)
                .setTitle(R.string.dlg_title_enter_billing_address);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both listener interfaces, or these casts throw
        // ClassCastException when the dialog attaches.
        mListener = (EnterBillingAddressDialogListener) activity;
        mCancelListener = (CancelDialogListener) activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are re-checked whichever one changed. For example, ZIP "123" keeps OK
        // disabled, while "1234" with any address enables it. The address is not trimmed, so
        // spaces alone count as an address.
        if (inputAddress.getText().toString().isEmpty() || inputZipCode.getText().length() <= 3) {
            btnOK.setEnabled(false);
        } else {
            btnOK.setEnabled(true);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Interface

    public interface EnterBillingAddressDialogListener {
        void onBillingAddressEntered(String address, String ZipCode);
    }

    // ---------------------------------------------------------------------------------------------
    // Click listeners

    @OnClick(R.id.btn_ok)
    public void onOKClick() {
        // The dialog closes first, then the host receives the raw, untrimmed text of both fields.
        dismiss();
        mListener.onBillingAddressEntered(inputAddress.getText().toString(), inputZipCode.getText().toString());
    }
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mCancelListener.onDialogCancel();
    }
}
