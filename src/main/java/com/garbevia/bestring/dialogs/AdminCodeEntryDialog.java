/*
 * Asks for an admin code in a non-cancelable dialog and reports the outcome through two callback
 * interfaces. The expected code, title resource and label arrive as fragment arguments from
 * newInstance, while the listeners live only in fields. As the user types, the OK button is
 * enabled once five characters are entered and turns green or red depending on whether they match
 * the code. OK re-checks the match and either notifies the listener or shows an error. Cancel
 * notifies the cancel listener. Both paths hide the keyboard and close through safeDismiss, which
 * picks dismiss or dismissAllowingStateLoss depending on the fragment's state.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class AdminCodeEntryDialog extends DialogFragment {

    /**
     * Keys for the argument bundle. Values stored under them survive fragment recreation, unlike
     * the listener fields below.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_ADMIN_CODE = "adminCode";
    private static final String ARG_LABEL = "label";

    @BindView(R.id.btn_ok)
    Button okButton;
    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.admin_code_entry)
    EditText adminCodeInput;

    /**
     * mListener is called only after a matching code. mCancelListener is optional and is set with
     * setCancelListener after newInstance.
     */
    private AdminCodeEntryDialogListener mListener;
    private AdminCodeEntryDialogCancelListener mCancelListener;

    public interface AdminCodeEntryDialogListener {
        void onAdminCodeEntered(DialogFragment dialog);
    }

    public interface AdminCodeEntryDialogCancelListener {
        void onAdminCodeCancelled();
    }

    /**
     * title is a string resource id, later passed to setTitle. label is formatted into the message
     * text. setCancelable(false) stops back presses and outside touches from closing the dialog,
     * so only the two layout buttons close it.
     */
    public static AdminCodeEntryDialog newInstance(String adminCode, int title, String label, AdminCodeEntryDialogListener listener){
        AdminCodeEntryDialog adminCodeEntryDialog = new AdminCodeEntryDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ADMIN_CODE, adminCode);
        args.putInt(ARG_TITLE, title);
        args.putString(ARG_LABEL, label);
        adminCodeEntryDialog.setArguments(args);
        adminCodeEntryDialog.setCancelable(false);
        // The listener is held in a field, not in the arguments, so it is lost if the system
        // recreates the fragment; the recreated dialog then closes in onStart.
        adminCodeEntryDialog.setListener(listener);
        return adminCodeEntryDialog;
    }

    private void setListener(AdminCodeEntryDialogListener listener) {
        mListener = listener;
    }

    /**
     * Like mListener, this is a plain field and does not survive recreation.
     */
    public void setCancelListener(AdminCodeEntryDialogCancelListener cancelListener){
        mCancelListener = cancelListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A recreated dialog has lost its listener; it closes instead of taking a code that starts nothing.
        if (mListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // ButterKnife.bind must run before message and adminCodeInput are used. It also wires the
        // @OnClick methods to the layout's buttons.
        View v = inflater.inflate(R.layout.dialog_admin_code_entry, null);
        ButterKnife.bind(this,v);
        message.setText(getString(R.string.dialog_admin_code_entry_message, getArguments().getString(ARG_LABEL)));
        final String adminCode = getArguments().getString(ARG_ADMIN_CODE);
        adminCodeInput.requestFocus();
        adminCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void afterTextChanged(Editable s) {
                // Example: with code "12345", typing "1234" leaves OK disabled. A fifth character
                // enables it, green for "12345" and red for "12346". The five-character test does
                // not depend on the code's length.
                if (adminCodeInput.getText().length() == 5) {
                    okButton.setEnabled(true);
                    if (adminCodeInput.getText().toString().equals(adminCode)) {
                        okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
                    } else {
                        okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red));
                    }
                } else {
                    // Any length other than five resets OK to green and disabled, so a red button
                    // from a wrong five-character entry does not linger after a character is
                    // deleted.
                    okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
                    okButton.setEnabled(false);
                }
            }
        });
        // No builder buttons are added. Closing is left to the layout's OK and Cancel buttons.
        builder.setView(v)
                .setTitle(getArguments().getInt(ARG_TITLE));
        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        final String adminCode = getArguments().getString(ARG_ADMIN_CODE);
        // The comparison is repeated on click because an enabled button only means five characters
        // were typed. A mismatch leaves the dialog open with an error on the field.
        if (adminCodeInput.getText().toString().equals(adminCode)) {
            hideSoftKeyboard(getActivity());
            // The listener runs before the dialog is dismissed, while the fragment is still
            // attached.
            if (mListener != null) {
                mListener.onAdminCodeEntered(AdminCodeEntryDialog.this);
            }
            safeDismiss();
        } else {
            adminCodeInput.setError(getText(R.string.dialog_admin_code_invalid_password));
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        hideSoftKeyboard(getActivity());
        if (mCancelListener != null) {
            mCancelListener.onAdminCodeCancelled();
        }
        safeDismiss();
    }

    /**
     * A detached fragment or a finishing activity goes straight to dismissAllowingStateLoss.
     * Otherwise a normal dismiss is tried when the state is not yet saved. Any
     * IllegalStateException from dismiss falls back to the state-loss variant.
     */
    private void safeDismiss(){
        try {
            if(!isAdded() || getActivity() == null || getActivity().isFinishing()){
                dismissAllowingStateLoss();
                return;
            }
            final FragmentManager fm = getFragmentManager();
            if (fm != null) {
                // FragmentManager.isStateSaved exists only from API 26. Below it, dismiss is tried
                // directly and the catch block covers the case where state was already saved.
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if(!fm.isStateSaved()){
                        dismiss();
                        return;
                    }
                }else{
                    dismiss();
                    return;
                }
            }
            // Reached when there is no FragmentManager or when its state is already saved.
            dismissAllowingStateLoss();
        } catch (IllegalStateException oops) {
            dismissAllowingStateLoss();
        }
    }

    private void hideSoftKeyboard(Context context) {
        InputMethodManager inputMethodManager =
                (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token is taken from adminCodeInput, so the keyboard opened for that field is
        // the one hidden.
        if (inputMethodManager != null) {
            // Hide the soft keyboard.
            inputMethodManager.hideSoftInputFromWindow(adminCodeInput.getWindowToken(), 0);
        }
    }
}
