package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

/** Simple dialog showing the device ID */
public class DeviceIdInformationDialog extends DialogFragment {
    // Butterknife annotations to bind dialog view fields to this class
    @BindView(R.id.device_id) TextView deviceIdView;
    /**
     * The row is bound here but is not used anywhere in this class.
     */
    @BindView(R.id.device_id_row) TableRow deviceIdRow;

    // make dialog
    public static DeviceIdInformationDialog newInstance() {
        // create dialog
        DeviceIdInformationDialog dialog = new DeviceIdInformationDialog();
        // Unlike the other dialogs, this one can be closed by back press or an outside touch.
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // inflate dialog view from inflater and bind view via Butterknife
        View view = inflater.inflate(R.layout.dialog_device_id_information, null);
        ButterKnife.bind(this, view);

        // populate dialog fields
        String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the setting is absent, so a placeholder is
        // shown instead.
        if(androidId != null) {
            deviceIdView.setText(androidId);
        } else {
            deviceIdView.setText("N/A");
        }

        // build dialog and return it
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    @OnClick(R.id.btn_dismiss)
    void onDismissClick() {
        dismiss();
    }
}
