/*
 * Builds the printer setup screen from saved preferences and keeps those preferences in step with
 * the list the user edits. On start it turns the stored receipt, kitchen and bar printer settings
 * into Printer rows, shows them through SetupPrintersAdapter, and sets the subtitle to the saved
 * location's name. A search runs the Star and Seiko discoveries side by side. Two ready flags let
 * whichever search reports last show the results or error alerts and the selection dialog.
 * Choosing a receipt printer, saving a kitchen or bar printer from the setup dialog, or confirming
 * a removal each writes or clears preference keys and then refreshes the adapter over the same
 * setupPrinters list.
 */
package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.SetupPrintersAdapter;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.dialogs.PrinterSelectionDialog;
import com.garbevia.bestring.dialogs.SetupCUPSPrinterDialog;
import com.garbevia.bestring.enums.PrinterBrand;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.Printer;
import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.ReceiptPrinter;
import com.garbevia.bestring.printutils.seiko.SeikoPrinterUtils;
import com.garbevia.bestring.printutils.seiko.SeikoReceiptPrinter;
import com.garbevia.bestring.printutils.star.StarPrinterUtils;
import com.garbevia.bestring.printutils.star.StarReceiptPrinter;
import com.garbevia.bestring.utils.DialogHelper;
import com.brilavik.sdk.thermalprinter.PrinterEvent;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.PrinterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Allows user to search and select receipt printer. Also allows to setup kitchen and bar printers via ip.
 */
public class PrinterSetupActivity extends BaseActivity implements PrinterSelectionDialog.PrinterSelectionDialogListener,
        PrinterListener, SetupCUPSPrinterDialog.SetupCUPSPrinterDialogListener, SetupPrintersAdapter.RemovePrinterListener {

    private static final String TAG = PrinterSetupActivity.class.getName();

    @BindView(R.id.printers_list)
    ListView printersListView;

    /**
     * Shown when a search starts and dismissed in onSearchPrintersComplete; each new search
     * replaces it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created fresh by each Seiko search; onSeikoSearchFinished reads the found printers back from
     * it, so it must be the instance that ran that discovery.
     */
    private PrinterManager printerManager;

    /**
     * Results of the current search from both brands, replaced by an empty list before each search
     * so earlier results are not mixed in.
     */
    private ArrayList<ReceiptPrinter> availablePrinters;

    /**
     * Set when the matching search has reported, by result or by failure, and cleared when a
     * search starts; the second search to set its flag triggers onSearchPrintersComplete.
     */
    private boolean starSearchReady;
    private boolean seikoSearchReady;

    /**
     * Record which search failed so the completion step can pick the alert to show; the success
     * paths set them back to false.
     */
    private boolean starError;
    private boolean seikoError;

    /**
     * Rows shown on screen; the adapter reads this same list, so positions it reports index into
     * it.
     */
    private ArrayList<Printer> setupPrinters;
    private SetupPrintersAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_printer_setup;
    }

    @Override
    protected void buildScreen() {
        //Bind xml layout
        ButterKnife.bind(this);

        // Rebuilt from preferences each time the screen is built.
        setupPrinters = new ArrayList<>();

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Models are stored as enum ordinals, so the saved int is used as an index into values();
        // a missing key gives 0 and so the first constant, and reordering PrinterModel would
        // change what saved settings mean.
        PrinterModel currentModel = PrinterModel.values()[sharedPref.getInt("com.garbevia.bestring.pref.PRINTER_MODEL", 0)];
        // For Star the address is read from the port key, which holds the port name saved on
        // selection, and is carried in the ipAddress field.
        if (currentModel == PrinterModel.STAR) {
            Printer p = new Printer();
            p.setType(PrinterType.RECEIPT_LOCAL_SETUP);
            p.setBrand(PrinterBrand.STAR);
            p.setModel(currentModel);
            p.setIpAddress(sharedPref.getString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", ""));
            p.setMacAddress(sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""));
            setupPrinters.add(p);
        }
        //Otherwise is a Seiko  printer
        else if (currentModel == PrinterModel.SIIE || currentModel == PrinterModel.SIID) {
            Printer p = new Printer();
            p.setType(PrinterType.RECEIPT_LOCAL_SETUP);
            p.setBrand(PrinterBrand.SEIKO);
            p.setModel(currentModel);
            // Seiko keeps its address under the IP key, not the port key used for Star.
            p.setIpAddress(sharedPref.getString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", ""));
            p.setMacAddress(sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""));
            setupPrinters.add(p);
        }

        PrinterModel kitchenPrinterModel = PrinterModel.values()[sharedPref.getInt("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL", 0)];
        // A kitchen row is built only when a model is saved; any model other than STAR is given
        // the Seiko brand, and the row is marked as using CUPS and carries a name.
        if (kitchenPrinterModel != PrinterModel.NO_PRINTER) {
            Printer p = new Printer();
            p.setType(PrinterType.KITCHEN);
            if (kitchenPrinterModel == PrinterModel.STAR) {
                p.setBrand(PrinterBrand.STAR);
            } else {
                p.setBrand(PrinterBrand.SEIKO);
            }
            p.setModel(kitchenPrinterModel);
            p.setIpAddress(sharedPref.getString("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS", ""));
            p.setName(sharedPref.getString("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME", ""));
            p.setUsingCUPS(true);
            setupPrinters.add(p);
        }

        // The bar row follows the same rules as the kitchen row, read from the bar keys.
        PrinterModel barPrinterModel = PrinterModel.values()[sharedPref.getInt("com.garbevia.bestring.pref.BAR_PRINTER_MODEL", 0)];
        if (barPrinterModel != PrinterModel.NO_PRINTER) {
            Printer p = new Printer();
            p.setType(PrinterType.BAR);
            if (barPrinterModel == PrinterModel.STAR) {
                p.setBrand(PrinterBrand.STAR);
            } else {
                p.setBrand(PrinterBrand.SEIKO);
            }
            p.setModel(barPrinterModel);
            p.setIpAddress(sharedPref.getString("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS", ""));
            p.setName(sharedPref.getString("com.garbevia.bestring.pref.BAR_PRINTER_NAME", ""));
            p.setUsingCUPS(true);
            setupPrinters.add(p);
        }

        // The adapter holds this same list, so later edits only need notifyDataSetChanged; this
        // activity also receives its remove clicks.
        adapter = new SetupPrintersAdapter(this, R.layout.item_setup_printer, setupPrinters, this);
        printersListView.setAdapter(adapter);

        screenTitle.setText(R.string.title_printer_setup);

        // The location is looked up by example with only the id set; if nothing matches, the
        // subtitle is left as it was.
        long currentLocationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
        LocationDao locationDao = new LocationDao(this);
        Location local = new Location();
        local.setId(currentLocationId);
        local = locationDao.findOneByExample(local);
        if (local != null) {
            screenSubtitle.setText(local.getName());
        }
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @OnClick(R.id.btn_search_printers)
    void onSearchPrintersClick() {

        // The dialog stays up until onSearchPrintersComplete dismisses it after both searches have
        // reported.
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dialog_searching_printers));

        // Shared search state is reset before either search starts, since both callbacks read
        // these flags and the results list.
        starError = false;
        starSearchReady = false;

        seikoError = false;
        seikoSearchReady = false;

        availablePrinters = new ArrayList<>();

        //First search for star printers
        searchStarPrinters();

        //Then search for Seiko printers
        searchSeikoPrinters();
    }

    @OnClick(R.id.btn_setup_kitchen_printer)
    void onSetupKitchenPrinterClick() {
        // The existing kitchen row is passed so the dialog can edit it, or null when none is set;
        // the result comes back through onNewPrinter.
        Printer printer = null;
        for (Printer p : setupPrinters) {
            if (p.getType() == PrinterType.KITCHEN) {
                printer = p;
                break;
            }
        }
        SetupCUPSPrinterDialog setupCUPSPrinterDialog = SetupCUPSPrinterDialog.newInstance(printer);
        setupCUPSPrinterDialog.show(getFragmentManager(), "setup_kitchen_printer");
    }

    @OnClick(R.id.btn_setup_bar_printer)
    void onSetupBarPrinterClick() {
        // Same lookup as the kitchen button, for the bar row.
        Printer printer = null;
        for (Printer p : setupPrinters) {
            if (p.getType() == PrinterType.BAR) {
                printer = p;
                break;
            }
        }
        SetupCUPSPrinterDialog setupCUPSPrinterDialog = SetupCUPSPrinterDialog.newInstance(printer);
        setupCUPSPrinterDialog.show(getFragmentManager(), "setup_bar_printer");
    }

    //*********************************************************************************
    // PrinterListener Callbacks -> For Seiko printers
    //*********************************************************************************

    @Override
    public void finishEvent(PrinterEvent printerEvent) {
        // Called on the discovery thread: the results and the dialogs are handled on the main thread.
        runOnUiThread(() -> onSeikoSearchFinished(printerEvent));
    }

    /**
     * Runs on the main thread via finishEvent. Only event types 1 and 2 collect printers; any
     * other type adds none but still counts as the Seiko search finishing, and never as an error.
     */
    private void onSeikoSearchFinished(PrinterEvent printerEvent) {

        int type = printerEvent.getEventType();

        if (type == 2 || type == 1) {

            //Get all printers found by the PrinterManager
            ArrayList<PrinterInfo> printers = printerManager.getFoundPrinter();

            if (printers.size() > 0) {

                for (PrinterInfo printer : printers) {

                    SeikoReceiptPrinter receiptPrinter;

                    PrinterModel model;
                    // Model name RP-D10 maps to SIID; every other found printer is taken as SIIE.
                    if (printer.getPrinterModelName().equals("RP-D10")) {
                        model = PrinterModel.SIID;
                    } else {
                        model = PrinterModel.SIIE;
                    }

                    receiptPrinter = new SeikoReceiptPrinter(model);
                    receiptPrinter.setPrinterInfo(printer);

                    availablePrinters.add(receiptPrinter);
                }
            }
        }

        seikoSearchReady = true;
        seikoError = false;

        // If Star has already reported, this is the second search to finish, so the results are
        // shown now.
        if (starSearchReady) {
            onSearchPrintersComplete();
        }
    }

    //*********************************************************************************
    // SelectionDialog callback -> Upon printer selection
    //*********************************************************************************

    @Override
    public void onPrinterSelectionClick(ReceiptPrinter printer) {
        // Stays null when the chosen printer is neither Star nor Seiko; then the list is only
        // sorted and refreshed.
        Printer setupPrinter = null;
        if (printer.getModel() == PrinterModel.STAR) {

            //Get PrinterInfo from instance
            StarReceiptPrinter starReceiptPrinter = (StarReceiptPrinter) printer;

            //Store printer parameters into settings for use in future
            SharedPreferences sharedPref = getSharedPreferences(
                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // The model is saved as its enum ordinal, which buildScreen reads back as an index.
            sharedPref.edit()
                    .putString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", starReceiptPrinter.getPortInfo().getPortName())
                    .putString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", starReceiptPrinter.getPortInfo().getMacAddress())
                    .putInt("com.garbevia.bestring.pref.PRINTER_MODEL", printer.getModel().ordinal())
                    .putString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", starReceiptPrinter.getPortInfo().getModelName())
                    .apply();

            //Borrar key preferences de seiko.
            sharedPref.edit()
                    .remove("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS")
                    .apply();

            setupPrinter = new Printer();
            setupPrinter.setType(PrinterType.RECEIPT_LOCAL_SETUP);
            setupPrinter.setBrand(PrinterBrand.STAR);
            setupPrinter.setModel(starReceiptPrinter.getModel());
            // The Star port name goes into the ipAddress field, matching how buildScreen rebuilds
            // this row from the port key.
            setupPrinter.setIpAddress(starReceiptPrinter.getPortInfo().getPortName());
            setupPrinter.setMacAddress(starReceiptPrinter.getPortInfo().getMacAddress());

        } else if (printer.getModel() == PrinterModel.SIID
                || printer.getModel() == PrinterModel.SIIE) {

            //Get seiko printer info from instance
            SeikoReceiptPrinter selectedPrinter = (SeikoReceiptPrinter) printer;

            //Store printer parameters into settings for use in future
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            sharedPref.edit()
                    .putString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", selectedPrinter.getPrinterInfo().getIpAddress())
                    .putString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", selectedPrinter.getPrinterInfo().getMacAddress())
                    .putInt("com.garbevia.bestring.pref.PRINTER_MODEL", printer.getModel().ordinal())
                    .putString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", selectedPrinter.getPrinterInfo().getPrinterModelName())
                    .apply();

            //Borrar key preferences de star.
            sharedPref.edit()
                    .remove("com.garbevia.bestring.pref.PRINTER_PORT_MODEL")
                    .apply();

            setupPrinter = new Printer();
            setupPrinter.setType(PrinterType.RECEIPT_LOCAL_SETUP);
            setupPrinter.setBrand(PrinterBrand.SEIKO);
            setupPrinter.setModel(selectedPrinter.getModel());
            setupPrinter.setIpAddress(selectedPrinter.getPrinterInfo().getIpAddress());
            setupPrinter.setMacAddress(selectedPrinter.getPrinterInfo().getMacAddress());
        }

        // After sorting, only the first row is checked: a receipt row there is replaced by the new
        // one, otherwise the new row is inserted at the front; an empty list simply gets it added.
        Collections.sort(setupPrinters);

        if (setupPrinter != null) {
            if (setupPrinters.isEmpty()) {
                setupPrinters.add(setupPrinter);
            } else {
                if (setupPrinters.get(0).getType() == PrinterType.RECEIPT_LOCAL_SETUP) {
                    setupPrinters.remove(0);
                    setupPrinters.add(0, setupPrinter);
                } else {
                    setupPrinters.add(0, setupPrinter);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Triggered by whichever of the two searches reports second, on the main thread.
     */
    public void onSearchPrintersComplete() {

        progressDialog.dismiss();

        //No printers were found
        if (availablePrinters.size() == 0) {

            // With nothing found, the combined error alert appears only when both searches failed;
            // with one or no failure the plain no-printers alert is shown.
            if (seikoError && starError) {
                searchPrintersError(true, true);
            } else {
                DialogHelper.showOKAlert(this,
                        R.string.dialog_search_printers_message,
                        R.string.dialog_search_printers_title);
            }

        }
        else {

            // Some printers were found: an alert for a failed search, if any, is shown first, then
            // the found printers are offered for selection.
            searchPrintersError(seikoError, starError);

            PrinterSelectionDialog printerSelectionDialog = PrinterSelectionDialog.newInstance(availablePrinters);
            printerSelectionDialog.show(getFragmentManager(), "PrinterSelectionDialog");
        }
    }

    @Override
    public void onNewPrinter(Printer printer) {
        //Eliminar la antigua impresora del mismo tipo, si la habia
        for (Printer p : setupPrinters) {
            // The break right after removal stops the for-each before its iterator advances over
            // the changed list, which could throw ConcurrentModificationException.
            if (printer.getType() == p.getType()) {
                setupPrinters.remove(p);
                break;
            }
        }
        // Only kitchen and bar rows are saved to preferences here; a row of any other type is
        // still added to the list.
        if (printer.getType() == PrinterType.KITCHEN) {
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            sharedPref.edit()
                    .putString("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS", printer.getIpAddress())
                    .putString("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME", printer.getName())
                    .putInt("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL", printer.getModel().ordinal())
                    .apply();
        } else if (printer.getType() == PrinterType.BAR) {
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            sharedPref.edit()
                    .putString("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS", printer.getIpAddress())
                    .putString("com.garbevia.bestring.pref.BAR_PRINTER_NAME", printer.getName())
                    .putInt("com.garbevia.bestring.pref.BAR_PRINTER_MODEL", printer.getModel().ordinal())
                    .apply();
        }
        setupPrinters.add(printer);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removal runs only after the user confirms; position indexes setupPrinters, the list the
     * adapter shows.
     */
    @Override
    public void onRemovePrinterClick(final int position) {

        //Eliminar la impresora seleccionada, desde la posicion pedida
        DialogHelper.showAlertDialog(this,
                getString(R.string.dlg_msg_delete_printer),
                R.string.dlg_title_delete_printer,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeSetupPrinter(position);
                    }
                }, R.string.btn_remove,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.btn_cancel);
    }

    //*********************************************************************************
    // Private helper methods
    //*********************************************************************************

    private void searchSeikoPrinters() {
        // A new PrinterManager per search; onSeikoSearchFinished reads the found printers from it.
        printerManager = new PrinterManager();
        try {
            // Results arrive later through finishEvent. A PrinterException thrown here marks the
            // Seiko search as finished and failed at once, and completes the search if Star has
            // already reported.
            SeikoPrinterUtils.getSeikoPrinters(this, printerManager);
        } catch (PrinterException e) {
            Log.e(TAG, "Search Seiko printers failed");
            seikoSearchReady = true;
            seikoError = true;
            if (starSearchReady) {
                onSearchPrintersComplete();
            }
        }
    }

    private void searchStarPrinters() {
        // Star results are observed on the main thread, so both searches update the shared flags
        // and list on that thread.
        StarPrinterUtils.searchPrinters()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ReceiptPrinter>>() {
                    @Override
                    public void call(List<ReceiptPrinter> starPrinters) {
                        // Adds to the same list the Seiko callback fills; completion waits until
                        // the Seiko flag is set.
                        availablePrinters.addAll(starPrinters);
                        starSearchReady = true;
                        starError = false;
                        if (seikoSearchReady) {
                            onSearchPrintersComplete();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure still counts as finished, so the overall search completes even
                        // when Star errors.
                        starSearchReady = true;
                        starError = true;
                        if (seikoSearchReady) {
                            onSearchPrintersComplete();
                        }
                    }
                });
    }

    /**
     * The parameters shadow the fields; callers pass either the fields or true for both. When
     * neither search failed, no alert is shown.
     */
    private void searchPrintersError(boolean seikoError, boolean starError) {

        if (seikoError && starError) {

            DialogHelper.showOKAlert(this,
                    R.string.dialog_search_printers_message_error,
                    R.string.dialog_search_printers_title);


        } else if (seikoError) {

            DialogHelper.showOKAlert(this,
                    R.string.dialog_search_seiko_message_error,
                    R.string.dialog_search_printers_title);

        } else if (starError) {

            DialogHelper.showOKAlert(this,
                    R.string.dialog_search_star_message_error,
                    R.string.dialog_search_printers_title);

        }
    }

    private void removeSetupPrinter(int position) {
        // The keys cleared depend on the row type; the row is dropped from the list whatever its
        // type.
        Printer p = setupPrinters.get(position);
        if (p.getType() == PrinterType.RECEIPT_LOCAL_SETUP) {
            //Eliminar llaves de la impresora de recibo
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            sharedPref.edit()
                    .remove("com.garbevia.bestring.pref.PRINTER_MODEL")
                    .remove("com.garbevia.bestring.pref.PRINTER_PORT_MODEL")
                    .remove("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS")
                    .remove("com.garbevia.bestring.pref.PRINTER_MODEL_NAME")
                    .apply();
        } else if (p.getType() == PrinterType.KITCHEN) {
            //Eliminar llaves de la impresora de cocina
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            sharedPref.edit()
                    .remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS")
                    .remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME")
                    .remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL")
                    .apply();
        } else if (p.getType() == PrinterType.BAR) {
            //Eliminar llaves de la impresora de bar
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            sharedPref.edit()
                    .remove("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS")
                    .remove("com.garbevia.bestring.pref.BAR_PRINTER_NAME")
                    .remove("com.garbevia.bestring.pref.BAR_PRINTER_MODEL")
                    .apply();
        }

        // Removed by object after its keys are cleared, then the view is refreshed.
        setupPrinters.remove(p);
        adapter.notifyDataSetChanged();
    }
}
