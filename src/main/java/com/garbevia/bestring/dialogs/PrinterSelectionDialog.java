/*
 * Receives the printer list through newInstance as a Parcelable list in the fragment arguments,
 * which the framework keeps when it recreates the fragment. It builds a one-tap list from each
 * printer's toString. The host activity is taken as the listener in onAttach; tapping an item
 * passes the printer at that position to it and closes the list, and Cancel only closes it.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.garbevia.bestring.R;
import com.garbevia.bestring.printutils.ReceiptPrinter;

import java.util.ArrayList;

/**
 * Lists the receipt printers found by a search; tapping one reports it to the host activity,
 * which stores it as the receipt printer.
 */
public class PrinterSelectionDialog extends DialogFragment {
    private static final String ARG_PRINTERS = "printers";

    /**
     * Set in onAttach, before onCreateDialog runs, so the click lambda can use it.
     */
    private PrinterSelectionDialogListener mListener;

    public static PrinterSelectionDialog newInstance(ArrayList<ReceiptPrinter> printers) {
        PrinterSelectionDialog dialog = new PrinterSelectionDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PRINTERS, printers);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<ReceiptPrinter> printers = getArguments().getParcelableArrayList(ARG_PRINTERS);
        // Each printer shows as its model, name, address and MAC, one per line.
        String[] items = new String[printers.size()];
        for (int i = 0; i < printers.size(); i++) {
            // Item index i matches printers index i, which the click handler relies on to map
            // which back to a printer.
            items[i] = printers.get(i).toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_select_printer)
                .setItems(items, (dialog, which) -> mListener.onPrinterSelectionClick(printers.get(which)))
                .setNegativeButton(R.string.btn_cancel, null);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement PrinterSelectionDialogListener, or this cast throws.
        mListener = (PrinterSelectionDialogListener) activity;
    }

    public interface PrinterSelectionDialogListener {
        void onPrinterSelectionClick(ReceiptPrinter printer);
    }
}
