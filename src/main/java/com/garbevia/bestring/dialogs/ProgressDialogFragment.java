/*
 * Shows an indeterminate progress dialog whose message comes from the fragment arguments. Create
 * it through newInstance, because onCreateDialog reads the message back from those arguments each
 * time the dialog is rebuilt.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A progress spinner with a message that lives in the fragment manager, so it survives the
 * activity being recreated while a long job (such as printing) runs. It cannot be cancelled by
 * the user; the caller dismisses it when the job ends.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // Non-cancelable on the fragment stops the back key from closing it, and the dialog blocks
        // touches outside on its own.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getArguments().getString(ARG_MESSAGE));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
