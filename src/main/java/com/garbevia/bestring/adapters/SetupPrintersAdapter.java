/*
 * Binds each printer to a row of the caller's layout: the printer type's string resource as its
 * name, details text the printer builds from the context, and a remove button. A tap on remove
 * passes the row's position to the listener, which is left to act on it.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Printer;

import java.util.List;

/**
 * One row per configured printer (receipt, kitchen, bar): its role, its details and a remove
 * button that reports the row's position to the listener.
 */
public class SetupPrintersAdapter extends ArrayAdapter<Printer> {
    /**
     * Row layout given by the caller; it must hold printer_name, printer_details and
     * btn_remove_printer.
     */
    private final int resourceId;
    private final RemovePrinterListener listener;

    public SetupPrintersAdapter(Context context, int resourceId, List<Printer> printers, RemovePrinterListener listener) {
        super(context, resourceId, printers);
        this.resourceId = resourceId;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        Printer printer = getItem(position);
        ((TextView) view.findViewById(R.id.printer_name)).setText(printer.getType().getStringResourceId());
        ((TextView) view.findViewById(R.id.printer_details)).setText(printer.getDisplayDetails(getContext()));
        // Replaced on every bind, so a recycled row reports the position it shows now.
        view.findViewById(R.id.btn_remove_printer).setOnClickListener(v -> listener.onRemovePrinterClick(position));
        return view;
    }

    /**
     * The position passed is the index into this adapter's printer list at the time the row was
     * bound.
     */
    public interface RemovePrinterListener {
        void onRemovePrinterClick(int position);
    }
}
