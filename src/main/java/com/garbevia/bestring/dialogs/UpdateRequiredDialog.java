/*
 * Shows a non-cancelable alert telling the user that an update is required. It is built from the
 * shared alert_dialog layout, with the message and the OK button relabelled. Tapping OK passes the
 * host activity to DownloadUtils.checkAppStatus, and the dialog does not dismiss itself there.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.DownloadUtils;

public class UpdateRequiredDialog extends DialogFragment {

    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.btn_ok)
    Button btnOk;

    public static UpdateRequiredDialog newInstance() {
        UpdateRequiredDialog dialog = new UpdateRequiredDialog();
        // With cancelable turned off, back presses and taps outside the dialog do not close it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog, null);

        // Binding must happen before the setText calls below, which would otherwise act on null
        // fields.
        ButterKnife.bind(this, dialogContent);

        message.setText(R.string.dlg_message_update_required);
        btnOk.setText(R.string.btn_update);
        btnOk.setVisibility(View.VISIBLE);

        builder.setView(dialogContent)
                .setTitle(R.string.dlg_title_update_required);

        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        DownloadUtils.checkAppStatus(getActivity());
    }
}
