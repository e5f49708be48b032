/*
 * Asks the user to confirm a manually entered asset id, shown as prefix plus id, in a
 * non-cancelable dialog. The two strings travel in the arguments bundle, are read back in
 * onCreate, and are joined both for display and for the listener. OK reports the joined id to the
 * host activity, which must implement VerifyAssetIdDialogListener. Cancel reopens
 * EnterAssetIdDialog with the prefix so the id can be typed again.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class VerifyAssetIdDialog extends DialogFragment {

    private static final String ARG_ASSET_ID_PREFIX = "asset_id_prefix";
    private static final String ARG_ASSET_ID = "asset_id";

    @BindView(R.id.asset_id)
    TextView assetIdView;

    private String assetIdPrefix;
    private String assetId;

    private VerifyAssetIdDialogListener mListener;

    /**
     * The values go into the arguments bundle rather than fields so they survive the system
     * recreating the fragment.
     */
    public static VerifyAssetIdDialog newInstance(String assetIdPrefix, String assetId) {

        VerifyAssetIdDialog dialog = new VerifyAssetIdDialog();
        dialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(ARG_ASSET_ID_PREFIX, assetIdPrefix);
        args.putString(ARG_ASSET_ID, assetId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assetIdPrefix = getArguments().getString(ARG_ASSET_ID_PREFIX);
        assetId = getArguments().getString(ARG_ASSET_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_verify_asset_id, null);

        ButterKnife.bind(this, dialogContent);

        // If either string is null, Java concatenation shows the text null in its place.
        assetIdView.setText(assetIdPrefix + assetId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.dlg_title_asset_id)
                .setView(dialogContent);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException when the host activity does not implement the
        // listener, so the failure happens at attach rather than when OK is tapped.
        mListener = (VerifyAssetIdDialogListener) activity;
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {

        EnterAssetIdDialog dialog = EnterAssetIdDialog.newInstance(assetIdPrefix);
        dialog.show(getActivity().getFragmentManager(), "EnterAssetIdDialog");
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        mListener.onManualAssetIdVerified(assetIdPrefix + assetId);
        dismiss();
    }

    public interface VerifyAssetIdDialogListener {
        void onManualAssetIdVerified(String assetId);
    }
}
