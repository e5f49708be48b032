/*
 * Shows a non-cancelable dialog where the user edits an order note, prefilled from the note passed
 * to newInstance. OK trims the text and hands it to the host activity's listener, while cancel
 * only closes. Input is limited to 255 characters and passed through Latin1Filter.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.Latin1Filter;
import com.garbevia.bestring.widgets.CustomEditText;

public class OrderNoteDialog extends DialogFragment {
    private static final String ARG_CURRENT_ORDER_NOTE = "current_order_note";

    @BindView(R.id.order_note)
    CustomEditText orderNoteInput;

    private OrderNoteDialogListener mListener;

    public static OrderNoteDialog newInstance(final String currentOrderNote) {
        OrderNoteDialog frag = new OrderNoteDialog();
        Bundle args = new Bundle();

        args.putString(ARG_CURRENT_ORDER_NOTE, currentOrderNote);
        frag.setArguments(args);
        frag.setCancelable(false);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        LayoutInflater activityInflater = getActivity().getLayoutInflater();

        // The content comes from the dialog_order_name layout, which must hold the order_note
        // input and both buttons bound below.
        View dialogContent = activityInflater.inflate(R.layout.dialog_order_name, null);

        ButterKnife.bind(this, dialogContent);

        String currentOrderNote = getArguments().getString(ARG_CURRENT_ORDER_NOTE);

        // A null note leaves the field empty; otherwise the cursor goes to the end of the text.
        if (currentOrderNote != null) {
            orderNoteInput.setText(currentOrderNote);
            orderNoteInput.setSelection(currentOrderNote.length());
        }

        orderNoteInput.requestFocus();

        orderNoteInput.addFilter(new InputFilter.LengthFilter(255));
        orderNoteInput.addFilter(new Latin1Filter());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dlg_title_order_note)
                .setView(dialogContent);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener, or this cast throws ClassCastException on
        // attach.
        mListener = (OrderNoteDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Leading and trailing whitespace is trimmed, so a blank note arrives as an empty string.
        mListener.onOrderNoteEntered(orderNoteInput.getText().toString().trim());
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    public interface OrderNoteDialogListener {
        void onOrderNoteEntered(String orderNote);
    }
}
