/*
 * Reads an existing printer from the arguments, both to prefill the form and to fix which role,
 * kitchen or bar, is being set up. On OK it builds a fresh Printer from the inputs. The role is
 * computed once in onCreateDialog and held in printerType until OK uses it, and the listener comes
 * from the host activity in onAttach. The model radio buttons map to PrinterModel values in both
 * directions, and the brand follows from the model.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.PrinterBrand;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.models.Printer;
import com.garbevia.bestring.printutils.PrinterModel;

/**
 * Sets up the kitchen or bar printer, which is reached through a CUPS print server: the server's
 * IP address, the printer's queue name on it and the printer model. OK hands the new printer to
 * the host activity.
 */
public class SetupCUPSPrinterDialog extends DialogFragment {
    private static final String ARG_PRINTER = "printer";

    @BindView(R.id.print_server_ip)
    EditText printServerIpInput;
    @BindView(R.id.cups_printer_name)
    EditText printerNameInput;
    @BindView(R.id.printer_model_group)
    RadioGroup printerModelGroup;

    /**
     * Set in onCreateDialog and read in onOKClick. It is never taken from the inputs, so OK keeps
     * the role chosen when the dialog opened.
     */
    private PrinterType printerType;

    private SetupCUPSPrinterDialogListener mListener;

    /**
     * The printer is the one already set up for this role, or null when there is none yet.
     */
    public static SetupCUPSPrinterDialog newInstance(Printer printer) {
        SetupCUPSPrinterDialog dialog = new SetupCUPSPrinterDialog();
        // Not cancelable, so the dialog closes only through Cancel or OK.
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRINTER, printer);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Printer printer = getArguments().getParcelable(ARG_PRINTER);
        // With no printer set up yet, only the tag the activity shows this dialog with
        // ("setup_kitchen_printer" or "setup_bar_printer") tells which role is being set up.
        if (printer != null) {
            printerType = printer.getType();
        } else {
            // Any tag other than "setup_bar_printer", including null, falls back to KITCHEN.
            printerType = "setup_bar_printer".equals(getTag()) ? PrinterType.BAR : PrinterType.KITCHEN;
        }

        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_setup_cups_printer, null);
        ButterKnife.bind(this, dialogContent);

        if (printer != null) {
            printServerIpInput.setText(printer.getIpAddress());
            printerNameInput.setText(printer.getName());
        }
        // A new printer starts with the Star option checked, and any stored model other than SIIE
        // or SIID also shows as Star.
        PrinterModel model = printer != null ? printer.getModel() : PrinterModel.STAR;
        if (model == PrinterModel.SIIE) {
            printerModelGroup.check(R.id.radio_model_seiko_rp_e10);
        } else if (model == PrinterModel.SIID) {
            printerModelGroup.check(R.id.radio_model_seiko_rp_d10);
        } else {
            printerModelGroup.check(R.id.radio_model_star);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(printerType == PrinterType.BAR ? R.string.dlg_title_setup_bar_printer
                        : R.string.dlg_title_setup_kitchen_printer)
                .setView(dialogContent);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement SetupCUPSPrinterDialogListener, or this cast throws.
        mListener = (SetupCUPSPrinterDialogListener) activity;
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        PrinterModel model;
        // getCheckedRadioButtonId returns -1 when nothing is checked, and that falls through to
        // STAR, the same as the Star button.
        int checkedId = printerModelGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_model_seiko_rp_e10) {
            model = PrinterModel.SIIE;
        } else if (checkedId == R.id.radio_model_seiko_rp_d10) {
            model = PrinterModel.SIID;
        } else {
            model = PrinterModel.STAR;
        }

        // Example: checking the rp_d10 option gives model SIID and brand SEIKO, while the Star
        // option gives model STAR and brand STAR.
        Printer printer = new Printer();
        printer.setType(printerType);
        printer.setModel(model);
        printer.setBrand(model == PrinterModel.STAR ? PrinterBrand.STAR : PrinterBrand.SEIKO);
        // Both inputs are trimmed but not otherwise checked, so empty text is passed on as an
        // empty address or name.
        printer.setIpAddress(printServerIpInput.getText().toString().trim());
        printer.setName(printerNameInput.getText().toString().trim());
        printer.setUsingCUPS(true);

        // The listener is called before dismiss, while the fragment is still attached to the
        // activity that onAttach stored.
        mListener.onNewPrinter(printer);
        dismiss();
    }

    public interface SetupCUPSPrinterDialogListener {
        void onNewPrinter(Printer printer);
    }
}
