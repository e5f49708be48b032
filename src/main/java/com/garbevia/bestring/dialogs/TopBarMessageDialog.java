/*
 * Inflates a message layout, fills it from the fragment arguments and wraps it in an appcompat
 * AlertDialog with the app dialog theme. It then moves that dialog's window to the top of the
 * screen.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;

/**
 * A short message shown just below the toolbar, without dimming the screen behind it.
 */
public class TopBarMessageDialog extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    @BindView(R.id.message)
    TextView messageView;

    /**
     * The message is kept in the arguments so onCreateDialog can read it again after the fragment
     * is recreated.
     */
    public static TopBarMessageDialog newInstance(String message) {
        TopBarMessageDialog dialog = new TopBarMessageDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_top_bar_message, null);
        ButterKnife.bind(this, dialogContent);
        messageView.setText(getArguments().getString(ARG_MESSAGE));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        builder.setView(dialogContent);
        final AlertDialog dialog = builder.create();

        // place at the top, below the toolbar, without dimming
        Window window = dialog.getWindow();
        // getWindow() can return null, and then the dialog keeps its default placement and
        // dimming.
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP;
            // Clearing FLAG_DIM_BEHIND leaves the screen behind undimmed. With gravity TOP, y is a
            // downward offset from the top edge, here the toolbar height converted to pixels and
            // truncated to int.
            wlp.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            wlp.y = (int) getResources().getDimension(R.dimen.toolbar_height);
            window.setAttributes(wlp);
        }
        return dialog;
    }
}
