/*
 * Edits the tablet's custom identifier stored in the app's private shared preferences.
 * onCreateDialog prefills the input with the saved value. OK writes the trimmed text back together
 * with a daily reset of the USN counter and then calls the host activity's listener, while cancel
 * only hides the keyboard and closes. The host activity must implement
 * CustomTabletIdDialogListener, since onAttach casts it unconditionally.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomTabletIdDialog extends DialogFragment {
    private CustomTabletIdDialogListener mListener;

    //#region Views Declaration
    @BindView(R.id.custom_tablet_id)
    EditText customTabletIdInput;
    //#endregion

    public static CustomTabletIdDialog newInstance() {
        CustomTabletIdDialog customTabletIdDialog = new CustomTabletIdDialog();

        customTabletIdDialog.setCancelable(false);

        return customTabletIdDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_standalone_tablet_custom_id, null);

        ButterKnife.bind(this, v);

        // This uses the same preference file and key as onOKClick, and an absent id yields an
        // empty input.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String customTabletId = sharedPref.getString("com.garbevia.bestring.pref.TABLET_CUSTOM_ID", "");

        customTabletIdInput.setText(customTabletId);
        customTabletIdInput.setSelection(customTabletId.length());

        builder.setView(v)
                .setTitle(R.string.dlg_title_custom_tablet_id);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the activity does not implement the listener.
        mListener = (CustomTabletIdDialogListener) activity;
    }

    //#region ======================== UI Events ===========================================
    @OnClick(R.id.btn_ok)
    void onOKClick() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // update USN
        Calendar calendar = Calendar.getInstance();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        // The stored date uses the same MM/dd/yyyy pattern as today's string, so a plain string
        // comparison detects a new day.
        String currentDate = sharedPref.getString("com.garbevia.bestring.pref.USN__DATE", "");
        String getCurrentDateTime = sdf.format(calendar.getTime());

        // Any mismatch, including no stored date yet, records today and restarts the counter at 1.
        // On the same day the counter is left as it is, and it is never incremented here.
        if (!currentDate.equals(getCurrentDateTime)) {
            // it means a day passed, so we need to reset USN register
            editor.putString("com.garbevia.bestring.pref.USN__DATE", getCurrentDateTime);
            editor.putInt("com.garbevia.bestring.pref.USN_COUNTER", 1);
        }

        // Trimming drops surrounding spaces, so " A1 " is saved as "A1". The date, the counter and
        // the id go out in one apply, which writes to disk asynchronously.
        editor.putString("com.garbevia.bestring.pref.TABLET_CUSTOM_ID", customTabletIdInput.getText().toString().trim());
        editor.apply();

        hideSoftKeyboard(getActivity());

        // The listener is told only after apply has updated the in-memory preferences, so it can
        // already read the new id.
        mListener.onCustomTabletIdEntered();

        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        hideSoftKeyboard(getActivity());

        dismiss();
    }
    //#endregion

    private void hideSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(customTabletIdInput.getWindowToken(), 0);
        }
    }

    public interface CustomTabletIdDialogListener {
        void onCustomTabletIdEntered();
    }
}
