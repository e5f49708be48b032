package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

// EnterAssetIdDialog displays asset ID input field
public class EnterAssetIdDialog extends DialogFragment implements TextWatcher {
    // bind butterknife to dialog view
    @BindView(R.id.asset_id) CustomEditText assetIdInput;
    @BindView(R.id.asset_id_prefix) TextView assetIdPrefixView;
    @BindView(R.id.btn_ok) Button btnOK;

    // current asset ID; only supports max of 6 digits
    private String current = "000000";

    // asset ID prefix is stored separately
    private static final String ARG_ASSET_ID_PREFIX = "asset_id_prefix";
    private String assetIdPrefix;

    // factory method to create dialog is custom since a string parameter is needed
    public static EnterAssetIdDialog newInstance(String assetIdPrefix) {
        // create dialog
        EnterAssetIdDialog assetIdDlg = new EnterAssetIdDialog();

        // set arguments
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_ID_PREFIX, assetIdPrefix);
        assetIdDlg.setArguments(args);

        // other flags
        assetIdDlg.setCancelable(false);
        return assetIdDlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get arguments when they're made available
        assetIdPrefix = getArguments().getString(ARG_ASSET_ID_PREFIX);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // inflate dialog view from inflater and bind to this fragment's fields
        View view = inflater.inflate(R.layout.dialog_enter_asset_id, null);
        ButterKnife.bind(this, view);

        // update asset ID prefix field
        assetIdPrefixView.setText(assetIdPrefix);

        // set default / current id; put cursor at end
        assetIdInput.setText(current);
        assetIdInput.setSelection(current.length());

        // listen to text changes in ID and also use clicks to auto-cursor to end; auto-set focus
        assetIdInput.addTextChangedListener(this);
        assetIdInput.requestFocus();
        // Tapping the field moves the cursor back to the end, so digits are always typed on the
        // right.
        assetIdInput.setOnClickListener(v -> assetIdInput.setSelection(current.length()));

        // API 23 allows disable of cut/copy/share
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            assetIdInput.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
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

        // create dialog and set its title and view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_asset_id)
               .setView(view);
        return builder.create();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // reformat the input as a zero-padded 6 digit ID
        if(!s.toString().equals(current)){
            // The listener is removed while the text is rewritten so the change does not come back
            // into this method.
            assetIdInput.removeTextChangedListener(this);

            // values over 6 digits restore the previous ID
            int val = Integer.parseInt(s.toString());
            // Typing a seventh digit after "123456" gives 1234567, which is over the limit, so
            // "123456" is put back.
            if(val <= 999999) {
                // A value that fits is shifted left through the padding, for example "0000427"
                // becomes 427 and is shown as "000427".
                current = String.format("%06d", val);
                assetIdInput.setText(current);
                assetIdInput.setSelection(current.length());
            } else {
                assetIdInput.setText(current);
                assetIdInput.setSelection(current.length());
            }
            assetIdInput.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // OK is enabled only for a non-zero ID
        btnOK.setEnabled(s.length() > 0 && Integer.valueOf(s.toString()) > 0);
    }

    @OnClick(R.id.btn_back)
    void onCancelClick() {
        // back returns to the SelectAssetIdPrefixDialog
        SelectAssetIdPrefixDialog prefixDlg = SelectAssetIdPrefixDialog.newInstance();
        prefixDlg.show(getActivity().getFragmentManager(), "SelectAssetIdPrefixDialog");
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // The ID is passed on as the padded six digit text, not as a number.
        VerifyAssetIdDialog verifyDlg = VerifyAssetIdDialog.newInstance(assetIdPrefix, assetIdInput.getText().toString());
        verifyDlg.show(getActivity().getFragmentManager(), "VerifyAssetIdDialog");
        dismiss();
    }
}
