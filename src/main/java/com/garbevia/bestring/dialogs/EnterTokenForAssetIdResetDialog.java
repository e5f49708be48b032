/*
 * Asks for a six-character token before an asset ID reset and checks it against a locally
 * generated token. The text watcher turns the OK button on only while the input holds exactly six
 * characters. onOKClick computes a token with AssetIdUtils.generateToken and compares its last six
 * characters with the input. On a match it opens LocateAssetIdDialog; on a mismatch or a
 * key/algorithm error it opens WrongTokenDialog, and it dismisses itself in every case.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.AssetIdUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class EnterTokenForAssetIdResetDialog extends DialogFragment {
    @BindView(R.id.enter_token)
    TextView enterTokenView;
    @BindView(R.id.token)
    EditText tokenInput;
    @BindView(R.id.btn_ok)
    Button btnOK;

    public static EnterTokenForAssetIdResetDialog newInstance() {
        EnterTokenForAssetIdResetDialog fragment = new EnterTokenForAssetIdResetDialog();
        // With cancelable off, a back press or an outside touch does not close the dialog, so it
        // closes only through the Cancel or OK handlers.
        fragment.setCancelable(false);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_enter_token_for_asset_id_reset, null);
        // Binding must come before the listener setup below, because tokenInput and btnOK stay
        // null until the binding class fills them.
        ButterKnife.bind(this, v);

        tokenInput.requestFocus();
        tokenInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tokenInput.setError(null);
                // Enabling uses an exact length of six, so "12345" and "1234567" leave OK disabled
                // and "123456" enables it.
                btnOK.setEnabled(s.toString().length() == 6);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_asset_id)
                .setView(v);

        return builder.create();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        try {
            String tokenString = AssetIdUtils.generateToken();
            String last6 = tokenString.substring(tokenString.length() - 6);
            // The comparison ignores case, so an input of "abc123" matches a token ending in
            // "ABC123".
            if (last6.equalsIgnoreCase(tokenInput.getText().toString())) {
                LocateAssetIdDialog dialog = LocateAssetIdDialog.newInstance();
                dialog.show(getFragmentManager(), "LocateAssetIdDialog");
            } else {
                WrongTokenDialog dialog = WrongTokenDialog.newInstance();
                dialog.show(getFragmentManager(), "WrongTokenDialog");
            }
            dismiss();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            WrongTokenDialog dialog = WrongTokenDialog.newInstance();
            dialog.show(getFragmentManager(), "WrongTokenDialog");
            dismiss();
        }
    }
}
