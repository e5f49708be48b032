/*
 * Shows a non-cancelable dialog with the device's current date and time and two ways out: open the
 * system date settings, or move on to EnterTokenForAssetIdResetDialog. onCreateDialog inflates the
 * layout and binds the view and click handlers through ButterKnife, so dateTimeView can only be
 * used after that bind. Both handlers start the next step first and then dismiss this dialog.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WrongTokenDialog extends DialogFragment {
    @BindView(R.id.date_time)
    TextView dateTimeView;

    public static WrongTokenDialog newInstance() {
        WrongTokenDialog f = new WrongTokenDialog();
        // Back presses and outside taps cannot close the dialog, so the two buttons are the only
        // exits.
        f.setCancelable(false);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_wrong_token, null);
        ButterKnife.bind(this, dialogContent);

        // The pattern gives month/day/four-digit year, then the hour on a 24-hour clock and the
        // minutes, in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        long timestamp = Calendar.getInstance().getTimeInMillis();
        dateTimeView.setText(sdf.format(timestamp));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_invalid_token)
                .setView(dialogContent);

        return builder.create();
    }

    @OnClick(R.id.btn_update_date_time)
    void onUpdateDateAndTimeClick() {
        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        EnterTokenForAssetIdResetDialog enterTokenForAssetIdResetDialog = EnterTokenForAssetIdResetDialog.newInstance();
        // The next dialog is shown through this fragment's manager before dismiss, while the
        // fragment is still attached.
        enterTokenForAssetIdResetDialog.show(getFragmentManager(), "EnterTokenForAssetIdResetDialog");
        dismiss();
    }
}
