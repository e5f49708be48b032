/*
 * Dialog fragment that is built through newInstance, which puts the USN into the fragment
 * arguments so it survives recreation. onCreateDialog inflates the layout, binds it with Butter
 * Knife, writes the USN into its text view and wraps it in an AlertDialog. The OK button is the
 * only way to close it.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

/**
 * Tells the kiosk customer that the order was approved and shows the order's USN (the tablet's
 * daily order number) to pick it up with.
 */
public class OrderApprovedDisclaimerDialog extends DialogFragment {
    private static final String ARG_USN = "usn";

    @BindView(R.id.usn)
    TextView usnView;

    /**
     * Use this rather than the constructor, because onCreateDialog reads the USN back from these
     * arguments. setCancelable(false) stops back presses and outside taps from closing the dialog.
     */
    public static OrderApprovedDisclaimerDialog newInstance(String usn) {
        OrderApprovedDisclaimerDialog dialog = new OrderApprovedDisclaimerDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(ARG_USN, usn);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_order_approved_disclaimer, null);
        // Must run before usnView is used; it also connects btn_ok to onOkClick.
        ButterKnife.bind(this, dialogContent);
        usnView.setText(getArguments().getString(ARG_USN));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogContent);
        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOkClick() {
        dismiss();
    }
}
