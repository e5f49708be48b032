/*
 * Shows a non-cancelable dialog that compares the typed text with the code given to newInstance,
 * runs the success callback on a match and then closes. As the user types, the OK button turns
 * green or red. A wrong submission shows an error line, and the next keystroke hides it again.
 * Both buttons hide the soft keyboard before closing, and closing goes through safeDismiss so that
 * it does not throw once the fragment state has been saved.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbevia.bestring.R;

public class ClerkLockCodeDialog extends DialogFragment {

    /**
     * Compared with String.equals, so a match is exact and case-sensitive. When this is null, no
     * entry matches and OK only shows the error.
     */
    private String correctCode;
    /**
     * Run on a matching OK click, before the dialog is dismissed. It may be null, in which case
     * the match only closes the dialog.
     */
    private Runnable onSuccess;

    /**
     * Keeps the code and callback in plain fields rather than in an arguments Bundle.
     * setCancelable(false) stops back-press and outside taps from closing the dialog, so only the
     * two buttons close it.
     */
    public static ClerkLockCodeDialog newInstance(String correctCode, Runnable onSuccess) {
        ClerkLockCodeDialog frag = new ClerkLockCodeDialog();
        frag.correctCode = correctCode;
        frag.onSuccess = onSuccess;
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_clerk_lock_code, null);

        EditText clerkLockCodeEntry = (EditText) dialogView.findViewById(R.id.clerk_lock_code_entry);
        TextView errorMessage = (TextView) dialogView.findViewById(R.id.error_message);
        Button cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button ok = (Button) dialogView.findViewById(R.id.btn_ok);

        // Focus starts in the entry field so the user can type at once.
        clerkLockCodeEntry.requestFocus();
        clerkLockCodeEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredCode = s.toString();
                // With code "1234", typing "123" tints OK red and typing "1234" tints it green. A
                // null code always gives red.
                if (correctCode != null && correctCode.equals(enteredCode)) {
                    ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
                } else {
                    ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_red));
                }
                // Clear error message if visible
                if (errorMessage.getVisibility() == View.VISIBLE) {
                    errorMessage.setVisibility(View.GONE);
                }
            }
        });

        ok.setOnClickListener(v -> {
            String enteredCode = clerkLockCodeEntry.getText().toString();
            // Checks the full text again on click instead of relying on the button colour set by
            // the watcher.
            if (correctCode != null && correctCode.equals(enteredCode)) {
                ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
                // Hide the soft keyboard
                hideSoftKeyboard(getActivity(), clerkLockCodeEntry);
                // The callback runs while the dialog is still showing, and dismissal follows it.
                if (onSuccess != null) {
                    onSuccess.run();
                }
                safeDismiss();
            } else {
                // Incorrect code, show error message
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(getString(R.string.clerk_lock_invalid_password));
            }
        });

        // Cancel closes without running onSuccess.
        cancel.setOnClickListener(v -> {
            hideSoftKeyboard(getActivity(), clerkLockCodeEntry);
            safeDismiss();
        });

        builder.setView(dialogView)
                .setTitle(R.string.dlg_title_clerk_lock);
        return builder.create();
    }

    /**
     * Calls dismiss() only when the fragment is added, the activity is not finishing and, on API
     * 26 or later, the FragmentManager has not saved its state. Every other path uses
     * dismissAllowingStateLoss, including an IllegalStateException thrown by dismiss().
     */
    private void safeDismiss() {
        try {
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    boolean canUseDismiss = true;
                    // FragmentManager.isStateSaved exists only from API 26, so older versions try
                    // dismiss() directly and rely on the catch below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canUseDismiss = !fm.isStateSaved();
                    }
                    if (canUseDismiss) {
                        dismiss();
                        return;
                    }
                }
            }
            // If we can't safely dismiss (no FragmentManager/activity or state already saved), avoid hard crash
            dismissAllowingStateLoss();
        } catch (IllegalStateException ignored) {
            // As a final fallback, avoid crashing the process from an invalid dismiss attempt.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Uses the given view's window token to close the keyboard. Does nothing if the input service
     * or the view is null.
     */
    private void hideSoftKeyboard(Context activity, View view) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
