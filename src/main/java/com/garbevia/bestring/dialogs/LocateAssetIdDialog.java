/*
 * Non-cancelable dialog built from the dialog_locate_asset_id layout, with its own Cancel and OK
 * buttons bound through ButterKnife. Cancel only closes it.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

/**
 * First step of entering an asset id by hand: tells where the id is printed on the device; OK goes
 * on to SelectAssetIdPrefixDialog.
 */
public class LocateAssetIdDialog extends DialogFragment {

    public static LocateAssetIdDialog newInstance() {
        LocateAssetIdDialog dialog = new LocateAssetIdDialog();
        // Back presses and outside taps are ignored, so the dialog closes only through Cancel or
        // OK.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_locate_asset_id, null);
        ButterKnife.bind(this, dialogContent);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_asset_id)
                .setView(dialogContent);
        return builder.create();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        SelectAssetIdPrefixDialog dialog = SelectAssetIdPrefixDialog.newInstance();
        // The next dialog is shown before this one is dismissed, on the same fragment manager.
        dialog.show(getFragmentManager(), "SelectAssetIdPrefixDialog");
        dismiss();
    }
}
