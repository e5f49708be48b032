/*
 * Asks the user to choose between to-go and dine-in, passes the choice as a DiningPreference to a
 * listener, and then closes. The listener normally comes from newInstance; when it is absent,
 * onAttach falls back to the host activity if that activity implements the interface. The dialog
 * does not call setCancelable(false), so back or an outside touch can close it without any choice
 * being reported.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.DiningPreference;

public class DiningPreferenceDialog extends DialogFragment {

    private DiningPreferenceDialogListener diningPreferenceDialogListener;

    public static DiningPreferenceDialog newInstance(DiningPreferenceDialogListener diningPreferenceDialogListener) {
        DiningPreferenceDialog diningPreferenceDialog = new DiningPreferenceDialog();

        // Held only as a field, so it is lost if the system recreates the fragment; onAttach then
        // takes it from the host activity.
        diningPreferenceDialog.diningPreferenceDialogListener = diningPreferenceDialogListener;

        return diningPreferenceDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener passed to newInstance takes priority; the activity is used only when no
        // listener was set and the activity implements the interface.
        if (diningPreferenceDialogListener == null && activity instanceof DiningPreferenceDialogListener) {
            diningPreferenceDialogListener = (DiningPreferenceDialogListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_standalone_dining_preference, null);

        // Binding wires only the two button clicks; this class has no view fields to fill.
        ButterKnife.bind(this, v);

        builder.setView(v)
               .setTitle(R.string.dlg_title_change_dining_preference);

        return builder.create();
    }

    //#region ======================== UI Events ===========================================
    @OnClick(R.id.btn_to_go)
    void onToGoClick() {
        // Each button reports its own constant and then dismisses.
        diningPreferenceDialogListener.onDiningPreferenceChanged(DiningPreference.TO_GO);
        dismiss();
    }

    @OnClick(R.id.btn_dine_in)
    void onDineInClick() {
        diningPreferenceDialogListener.onDiningPreferenceChanged(DiningPreference.DINE_IN);
        dismiss();
    }
    //#endregion

    public interface DiningPreferenceDialogListener {
        void onDiningPreferenceChanged(DiningPreference diningPreference);
    }
}
