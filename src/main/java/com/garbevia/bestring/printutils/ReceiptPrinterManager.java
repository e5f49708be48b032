/*
 * Sends receipts, tab summaries, kitchen and bar tickets and cash-drawer commands to printers
 * whose model, address and name are read from the app's private SharedPreferences. For the main
 * printer, print and openCashDrawer choose a STAR or SIID/SIIE driver from the stored model index.
 * They render bitmaps through ReceiptBitmapUtils, hand them to the matching utility class and
 * report the outcome as one ProcessPrintingJobResult item. For kitchen and bar printing, the code
 * first splits an order's items by PrinterType, then printToCUPS turns each rendered bitmap into
 * raster bytes and posts it as an IPP job over HTTP through getIppHeader, sendRequest and copy.
 * Inside the Observables, failures become result codes rather than stream errors.
 */
package com.garbevia.bestring.printutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.PrintSortedOrderItem;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.SubOrderItem;
import com.garbevia.bestring.printutils.exceptions.PrinterCoverOpenException;
import com.garbevia.bestring.printutils.exceptions.PrinterInitFailedException;
import com.garbevia.bestring.printutils.exceptions.PrinterOutOfPaperException;
import com.garbevia.bestring.printutils.exceptions.PrinterTimeoutException;
import com.garbevia.bestring.printutils.exceptions.RasterIOException;
import com.garbevia.bestring.printutils.seiko.SeikoPrinterRasterBitmap;
import com.garbevia.bestring.printutils.seiko.SeikoPrinterUtils;
import com.garbevia.bestring.printutils.seiko.SeikoReceiptPrinter;
import com.garbevia.bestring.printutils.star.StarPrinterRasterBitmap;
import com.garbevia.bestring.printutils.star.StarPrinterUtils;
import com.garbevia.bestring.printutils.star.StarReceiptPrinter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterManager;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPortException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.keyczar.exceptions.KeyczarException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ReceiptPrinterManager {
    private static final String TAG = ReceiptPrinterManager.class.getName();
    /**
     * Content-Type sent with every IPP request built in sendRequest.
     */
    private static final String IPP_MIME_TYPE = "application/ipp";
    /**
     * Appended after each STAR raster image in printToCUPS, so every STAR kitchen or bar job ends
     * with these command bytes.
     */
    private static final byte[] START_CUT_PAPER = {0x1B, 0x64, 0x02};

    /**
     * Prints the customer, merchant, bar and kitchen copy counts set in receiptOptions; as with
     * the other entry points, nothing happens until the returned Observable is subscribed.
     */
    public static Observable<ProcessPrintingJobResult> printReceipt(final Context context,
                                                                    final Order primaryOrder,
                                                                    final ReceiptOptions receiptOptions) {
        return print(context, primaryOrder, receiptOptions, PrintingJobType.PRINT_RECEIPT);
    }

    /**
     * Prints one tab-summary image and ignores the copy counts in receiptOptions.
     */
    public static Observable<ProcessPrintingJobResult> printTabSummary(final Context context,
                                                                       final Order primaryOrder,
                                                                       final ReceiptOptions receiptOptions) {
        return print(context, primaryOrder, receiptOptions, PrintingJobType.PRINT_TAB);
    }

    /**
     * Prints one tab-items image; print treats every job type other than PRINT_RECEIPT and
     * PRINT_TAB this way.
     */
    public static Observable<ProcessPrintingJobResult> printItems(final Context context,
                                                                  final Order primaryOrder,
                                                                  final ReceiptOptions receiptOptions) {
        return print(context, primaryOrder, receiptOptions, PrintingJobType.PRINT_TAB_ITEMS);
    }

    /**
     * Builds a cold Observable whose printer lookup, rendering and I/O run on AsyncTask's thread
     * pool once subscribed. Every Throwable thrown inside the block is caught and turned into a
     * result code, so each run emits exactly one ProcessPrintingJobResult followed by onCompleted.
     */
    private static Observable<ProcessPrintingJobResult> print(final Context context,
                                                              final Order primaryOrder,
                                                              final ReceiptOptions receiptOptions,
                                                              final PrintingJobType printingJobType) {
        return Observable.<ProcessPrintingJobResult>create(subscriber -> {
            try {
                // Preferences are reread on every subscription, so printer settings changed
                // between calls apply to the next job.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                // The stored int is used as an ordinal into PrinterModel, and a missing key gives
                // index 0. An index outside the enum's range throws inside the try, and the final
                // catch reports it as PRINTER_OFFLINE.
                PrinterModel printerModel = PrinterModel.values()[sharedPreferences.getInt("com.garbevia.bestring.pref.PRINTER_MODEL", 0)];
                // Only STAR, SIID and SIIE have branches; for any other model nothing is sent and
                // the code still falls through to the SUCCESS result.
                if (printerModel == PrinterModel.STAR) {
                    StarReceiptPrinter starReceiptPrinter = new StarReceiptPrinter();
                    // Port name, MAC address and model name come from the same preference keys
                    // that openCashDrawer uses; absent keys become empty strings.
                    starReceiptPrinter.setPortInfo(new PortInfo(
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", ""),
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""),
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", ""),
                            ""
                    ));
                    if (printingJobType.equals(PrintingJobType.PRINT_RECEIPT)) {
                        // Each copy type's bitmap is rendered once and reused for every copy, and
                        // a count of zero or less skips rendering. Example: 2 customer copies and
                        // 1 merchant copy render two bitmaps and make three print calls, customer
                        // copies first.
                        if (receiptOptions.getCustomerCopies() > 0) {
                            Bitmap customerCopyReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.CUSTOMER_COPY);
                            for (int i = 0; i < receiptOptions.getCustomerCopies(); i++) {
                                // If any print call throws, the remaining copies and copy types
                                // are skipped and that exception decides the result.
                                StarPrinterUtils.print(context, starReceiptPrinter, customerCopyReceipt);
                            }
                        }
                        if (receiptOptions.getMerchantCopies() > 0) {
                            Bitmap merchantCopyReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.MERCHANT_COPY);
                            for (int i = 0; i < receiptOptions.getMerchantCopies(); i++) {
                                StarPrinterUtils.print(context, starReceiptPrinter, merchantCopyReceipt);
                            }
                        }
                        if (receiptOptions.getBarPrinterCopies() > 0) {
                            Bitmap barPrinterCopyReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.BAR_PRINTER_COPIES);
                            for (int i = 0; i < receiptOptions.getBarPrinterCopies(); i++) {
                                StarPrinterUtils.print(context, starReceiptPrinter, barPrinterCopyReceipt);
                            }
                        }
                        if (receiptOptions.getKitchenPrinterCopies() > 0) {
                            Bitmap kitchenPrinterCopyReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.KITCHEN_PRINTER_COPIES);
                            for (int i = 0; i < receiptOptions.getKitchenPrinterCopies(); i++) {
                                StarPrinterUtils.print(context, starReceiptPrinter, kitchenPrinterCopyReceipt);
                            }
                        }
                    } else if (printingJobType.equals(PrintingJobType.PRINT_TAB)) {
                        Bitmap tabReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.TAB_SUMMARY);
                        StarPrinterUtils.print(context, starReceiptPrinter, tabReceipt);
                    } else {
                        // PRINT_TAB_ITEMS, the only remaining job type, lands here.
                        Bitmap tabItemsReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.TAB_ITEMS);
                        StarPrinterUtils.print(context, starReceiptPrinter, tabItemsReceipt);
                    }
                } else if (printerModel == PrinterModel.SIID || printerModel == PrinterModel.SIIE) {
                    SeikoReceiptPrinter seikoReceiptPrinter = new SeikoReceiptPrinter(printerModel);
                    // PrinterInfo takes model name, MAC address and IP address; unlike the STAR
                    // branch, this path also reads the IP address key.
                    seikoReceiptPrinter.setPrinterInfo(new PrinterInfo(
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", ""),
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""),
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", "")
                    ));
                    PrinterManager printerManager = new PrinterManager();
                    // Connecting happens before the inner try, so a connect failure goes straight
                    // to the outer catches and no disconnect is attempted.
                    SeikoPrinterUtils.connectPrinter(printerManager, seikoReceiptPrinter);
                    // Holds the print failure so it can be rethrown only after the connection has
                    // been released.
                    Exception lastException = null;
                    try {
                        if (printingJobType.equals(PrintingJobType.PRINT_RECEIPT)) {
                            if (receiptOptions.getCustomerCopies() > 0) {
                                Bitmap customerCopyReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.CUSTOMER_COPY);
                                for (int i = 0; i < receiptOptions.getCustomerCopies(); i++) {
                                    SeikoPrinterUtils.print(printerManager, customerCopyReceipt);
                                }
                            }
                            if (receiptOptions.getMerchantCopies() > 0) {
                                Bitmap merchantCopyReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.MERCHANT_COPY);
                                for (int i = 0; i < receiptOptions.getMerchantCopies(); i++) {
                                    SeikoPrinterUtils.print(printerManager, merchantCopyReceipt);
                                }
                            }
                            if (receiptOptions.getBarPrinterCopies() > 0) {
                                Bitmap barPrinterCopyReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.BAR_PRINTER_COPIES);
                                for (int i = 0; i < receiptOptions.getBarPrinterCopies(); i++) {
                                    SeikoPrinterUtils.print(printerManager, barPrinterCopyReceipt);
                                }
                            }
                            if (receiptOptions.getKitchenPrinterCopies() > 0) {
                                Bitmap kitchenPrinterCopyReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.KITCHEN_PRINTER_COPIES);
                                for (int i = 0; i < receiptOptions.getKitchenPrinterCopies(); i++) {
                                    SeikoPrinterUtils.print(printerManager, kitchenPrinterCopyReceipt);
                                }
                            }
                        } else if (printingJobType.equals(PrintingJobType.PRINT_TAB)) {
                            Bitmap tabReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.TAB_SUMMARY);
                            SeikoPrinterUtils.print(printerManager, tabReceipt);
                        } else {
                            Bitmap tabItemsReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, primaryOrder, ReceiptCopyType.TAB_ITEMS);
                            SeikoPrinterUtils.print(printerManager, tabItemsReceipt);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to print with Seiko", e);
                        lastException = e;
                    } finally {
                        // A disconnect error is only logged, so it never replaces the print error
                        // saved above.
                        try {
                            SeikoPrinterUtils.disconnectPrinter(printerManager);
                        } catch (PrinterException e) {
                            Log.e(TAG, "Unable to disconnect to printer", e);
                        }
                    }
                    // Rethrowing hands the original exception to the outer catches, which map its
                    // type to a PrintingJobResult.
                    if (lastException != null) {
                        throw lastException;
                    }
                }
                // Reached only when no exception escaped the branches above.
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.SUCCESS));
            } catch (StarIOPortException e) {
                Log.e(TAG, "StarIOPortException", e);
                // A busy port is recognised only by message text: the message must start with "TCP
                // Port" and end with "is busy."; any other message, or a null one, maps to
                // IO_ERROR.
                if (e.getMessage() != null && e.getMessage().startsWith("TCP Port") && e.getMessage().endsWith("is busy.")) {
                    subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.PORT_BUSY, e.getMessage()));
                } else {
                    subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage()));
                }
            } catch (KeyczarException e) {
                // Log.wtf flags a decryption failure as a condition that should never happen, then
                // the job reports DECRYPT_ERROR.
                Log.wtf(TAG, "KeyczarException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.DECRYPT_ERROR, e.getMessage()));
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage()));
            } catch (PrinterOutOfPaperException e) {
                Log.e(TAG, "PrinterOutOfPaperException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.OUT_OF_PAPER, e.getMessage()));
            } catch (PrinterCoverOpenException e) {
                Log.e(TAG, "PrinterCoverOpenException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.COVER_OPEN, e.getMessage()));
            } catch (PrinterTimeoutException e) {
                Log.e(TAG, "PrinterTimeoutException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.CONNECTION_TIMEOUT, e.getMessage()));
            } catch (RasterIOException e) {
                Log.e(TAG, "RasterIOException", e);
                // Raster failures are also sent to Crashlytics as non-fatal reports, unlike the
                // other printer errors handled here.
                FirebaseCrashlytics.getInstance().recordException(e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.RASTER_IO_ERROR, e.getMessage()));
            } catch (PrinterInitFailedException e) {
                Log.e(TAG, "PrinterInitFailedException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.INIT_FAILED, e.getMessage()));
            } catch (Throwable e) {
                Log.e(TAG, "PrinterOfflineException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.PRINTER_OFFLINE, e.getMessage()));
            }
            // Called after exactly one onNext, whichever path was taken.
            subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .doOnError(throwable -> {
                    // Logs any error the stream still emits; failures raised inside the create
                    // block are already converted to results above.
                    Log.e(TAG, "An error occurred trying print the receipt", throwable);
                });
    }

    /**
     * Opens the cash drawer through the main printer, using the same model lookup,
     * always-disconnect handling and exception-to-result mapping as print. Models other than STAR,
     * SIID and SIIE send nothing and still report SUCCESS.
     */
    public static Observable<ProcessPrintingJobResult> openCashDrawer(final Context context) {
        return Observable.<ProcessPrintingJobResult>create(subscriber -> {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                PrinterModel printerModel = PrinterModel.values()[sharedPreferences.getInt("com.garbevia.bestring.pref.PRINTER_MODEL", 0)];
                if (printerModel == PrinterModel.STAR) {
                    StarReceiptPrinter starReceiptPrinter = new StarReceiptPrinter();
                    starReceiptPrinter.setPortInfo(new PortInfo(
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", ""),
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""),
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", ""),
                            ""
                    ));
                    StarPrinterUtils.openCashDrawer(context, starReceiptPrinter);
                } else if (printerModel == PrinterModel.SIID || printerModel == PrinterModel.SIIE) {
                    SeikoReceiptPrinter seikoReceiptPrinter = new SeikoReceiptPrinter(printerModel);
                    seikoReceiptPrinter.setPrinterInfo(new PrinterInfo(
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", ""),
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""),
                            sharedPreferences.getString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", "")
                    ));
                    PrinterManager printerManager = new PrinterManager();
                    // As in print, a connect failure skips the disconnect and goes straight to the
                    // outer catches.
                    SeikoPrinterUtils.connectPrinter(printerManager, seikoReceiptPrinter);
                    Exception lastException = null;
                    try {
                        SeikoPrinterUtils.openCashDrawer(printerManager);
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to open drawer", e);
                        lastException = e;
                    } finally {
                        try {
                            SeikoPrinterUtils.disconnectPrinter(printerManager);
                        } catch (PrinterException e) {
                            Log.e(TAG, "Unable to disconnect to printer", e);
                        }
                    }
                    if (lastException != null) {
                        // Rethrown only after disconnecting, so the outer catches can classify it.
                        throw lastException;
                    }
                }
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.SUCCESS));
            } catch (StarIOPortException e) {
                Log.e(TAG, "StarIOPortException", e);
                if (e.getMessage() != null && e.getMessage().startsWith("TCP Port") && e.getMessage().endsWith("is busy.")) {
                    subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.PORT_BUSY, e.getMessage()));
                } else {
                    subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage()));
                }
            } catch (KeyczarException e) {
                Log.wtf(TAG, "KeyczarException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.DECRYPT_ERROR, e.getMessage()));
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage()));
            } catch (PrinterOutOfPaperException e) {
                Log.e(TAG, "PrinterOutOfPaperException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.OUT_OF_PAPER, e.getMessage()));
            } catch (PrinterCoverOpenException e) {
                Log.e(TAG, "PrinterCoverOpenException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.COVER_OPEN, e.getMessage()));
            } catch (PrinterTimeoutException e) {
                Log.e(TAG, "PrinterTimeoutException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.CONNECTION_TIMEOUT, e.getMessage()));
            } catch (RasterIOException e) {
                Log.e(TAG, "RasterIOException", e);
                FirebaseCrashlytics.getInstance().recordException(e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.RASTER_IO_ERROR, e.getMessage()));
            } catch (PrinterInitFailedException e) {
                Log.e(TAG, "PrinterInitFailedException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.INIT_FAILED, e.getMessage()));
            } catch (Throwable e) {
                Log.e(TAG, "PrinterOfflineException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.PRINTER_OFFLINE, e.getMessage()));
            }
            subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .doOnError(throwable -> {
                    Log.e(TAG, "An error occurred trying to open the cash drawer", throwable);
                });
    }

    /**
     * A printer counts as configured when its stored model index is above 0; a missing key reads
     * as 0 and returns false, while a stored 2 returns true.
     */
    public static boolean isPrinterConfigured(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("com.garbevia.bestring.pref.PRINTER_MODEL", 0) > 0;
    }

    /**
     * Same test as isPrinterConfigured against the kitchen model key; printKitchenAndBarItems
     * checks it before its kitchen copies.
     */
    public static boolean isKitchenPrinterConfigured(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL", 0) > 0;
    }

    /**
     * Same test against the bar model key, checked by printKitchenAndBarItems before its bar
     * copies.
     */
    public static boolean isBarPrinterConfigured(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("com.garbevia.bestring.pref.BAR_PRINTER_MODEL", 0) > 0;
    }

    /**
     * Splits the order into kitchen and bar ticket lists eagerly, at call time, then returns an
     * Observable that sends them through printToCUPS when subscribed. No scheduler is applied
     * here, so the network work runs on the subscribing thread.
     */
    public static Observable<ProcessPrintingJobResult> printKitchenAndBarItems(final Context context, final Order order,
                                                                               final int kitchenCopiesToPrint, final int barCopiesToPrint) {
        final List<PrintSortedOrderItem> kitchenItemsToPrint = new ArrayList<>();
        final List<PrintSortedOrderItem> barItemsToPrint = new ArrayList<>();
        // Each list entry stands for one unit of an order item. An item of quantity 3 routed to
        // the kitchen adds three entries tagged with its first three adding timestamps, so there
        // must be at least quantity timestamps or get(i) throws before any Observable exists.
        for (OrderItem orderItem : order.getItems()) {
            // Items whose class is neither REGULAR nor CUSTOM have their sub-items routed one by
            // one; the others are routed by their own printer type only, keeping all their
            // sub-items.
            if (orderItem.getProductClass() != ProductClass.REGULAR && orderItem.getProductClass() != ProductClass.CUSTOM) {
                List<SubOrderItem> kitchenSubItems = new ArrayList<>();
                List<SubOrderItem> barSubItems = new ArrayList<>();
                for (SubOrderItem subItem : orderItem.getSubItems()) {
                    // BAR_AND_KITCHEN sub-items go to both lists, which is why the two checks are
                    // separate ifs rather than else-if.
                    if (subItem.getPrinterType() == PrinterType.KITCHEN || subItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN) {
                        kitchenSubItems.add(subItem);
                    }
                    if (subItem.getPrinterType() == PrinterType.BAR || subItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN) {
                        barSubItems.add(subItem);
                    }
                }

                // The parent item goes to the kitchen if it is itself marked for the kitchen or if
                // any of its sub-items are, so a bar item with one kitchen sub-item still prints a
                // kitchen ticket.
                if (orderItem.getPrinterType() == PrinterType.KITCHEN || orderItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN ||
                        !kitchenSubItems.isEmpty()) {
                    // The filtered sub-item list is set on orderItem.clone(), and all kitchen
                    // entries for this item share that one clone. Example: quantity 2, type BAR,
                    // sub-items A (KITCHEN) and B (BAR) give two kitchen entries whose clone holds
                    // only A and two bar entries whose clone holds only B.
                    OrderItem clonedOrderItem = orderItem.clone();
                    clonedOrderItem.setSubItems(kitchenSubItems);
                    for (int i = 0; i < clonedOrderItem.getQuantity(); i++) {
                        PrintSortedOrderItem orderToKitchenPrinter = new PrintSortedOrderItem();
                        orderToKitchenPrinter.setAddingTimestamp(clonedOrderItem.getAddingTimestamps().get(i));
                        orderToKitchenPrinter.setOrderItem(clonedOrderItem);
                        kitchenItemsToPrint.add(orderToKitchenPrinter);
                    }
                }

                // Mirrors the kitchen case for the bar list, using a separate clone that holds
                // only the bar sub-items.
                if (orderItem.getPrinterType() == PrinterType.BAR || orderItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN ||
                        !barSubItems.isEmpty()) {
                    OrderItem clonedOrderItem = orderItem.clone();
                    clonedOrderItem.setSubItems(barSubItems);
                    for (int i = 0; i < clonedOrderItem.getQuantity(); i++) {
                        PrintSortedOrderItem orderToBarPrinter = new PrintSortedOrderItem();
                        orderToBarPrinter.setAddingTimestamp(clonedOrderItem.getAddingTimestamps().get(i));
                        orderToBarPrinter.setOrderItem(clonedOrderItem);
                        barItemsToPrint.add(orderToBarPrinter);
                    }
                }
            } else {
                // Here the entries share the original order item and its sub-items are not
                // filtered; BAR_AND_KITCHEN items land in both lists.
                if (orderItem.getPrinterType() == PrinterType.KITCHEN || orderItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN) {
                    for (int i = 0; i < orderItem.getQuantity(); i++) {
                        PrintSortedOrderItem orderToKitchenPrinter = new PrintSortedOrderItem();
                        orderToKitchenPrinter.setAddingTimestamp(orderItem.getAddingTimestamps().get(i));
                        orderToKitchenPrinter.setOrderItem(orderItem);
                        kitchenItemsToPrint.add(orderToKitchenPrinter);
                    }
                }
                if (orderItem.getPrinterType() == PrinterType.BAR || orderItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN) {
                    for (int i = 0; i < orderItem.getQuantity(); i++) {
                        PrintSortedOrderItem orderToBarPrinter = new PrintSortedOrderItem();
                        orderToBarPrinter.setAddingTimestamp(orderItem.getAddingTimestamps().get(i));
                        orderToBarPrinter.setOrderItem(orderItem);
                        barItemsToPrint.add(orderToBarPrinter);
                    }
                }
            }
        }

        return Observable.create(subscriber -> {
            // Starts true so a failure raised before or during the kitchen loop is attributed to
            // the kitchen printer; it turns false only after every kitchen copy was sent.
            boolean isErrorForKitchenPrinter = true;
            try {
                Log.i(TAG, "Calling the print bitmap");
                // Kitchen printing is skipped when the copy count is zero, the kitchen printer is
                // not configured, or nothing was routed to it; each copy resends the whole list.
                if (kitchenCopiesToPrint > 0 && isKitchenPrinterConfigured(context) && !kitchenItemsToPrint.isEmpty()) {
                    for (int i = 0; i < kitchenCopiesToPrint; i++) {
                        printToCUPS(context, order, kitchenItemsToPrint, PrinterType.KITCHEN);
                    }
                }
                isErrorForKitchenPrinter = false;
                // Bar printing starts only after the kitchen phase finished, so a kitchen failure
                // also leaves the bar unprinted.
                if (barCopiesToPrint > 0 && isBarPrinterConfigured(context) && !barItemsToPrint.isEmpty()) {
                    for (int i = 0; i < barCopiesToPrint; i++) {
                        printToCUPS(context, order, barItemsToPrint, PrinterType.BAR);
                    }
                }
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.SUCCESS));
            } catch (SocketTimeoutException e) {
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.CUPS_TIMEOUT, e.getMessage(),
                        isErrorForKitchenPrinter, true));
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage(),
                        isErrorForKitchenPrinter, true));
            } catch (Throwable e) {
                Log.e(TAG, "PrinterOfflineException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, e.getMessage(),
                        isErrorForKitchenPrinter, true));
            }
            // Emitted after exactly one result item.
            subscriber.onCompleted();
        });
    }

    /**
     * SneakyThrows lets the method rethrow checked exceptions beyond the declared IOException
     * without listing them in its throws clause.
     */
    @SneakyThrows
    public static void printToCUPS(final Context context, final Order order, final List<PrintSortedOrderItem> itemsToPrint,
                                    final PrinterType printerType) throws IOException {
        // getIppHeader takes its requesting-user-name attribute from this map.
        Map<String, String> extraAttributesMap = new HashMap<>();
        extraAttributesMap.put("requesting-user-name", "anonymous");
        extraAttributesMap.put("job-name", "no-name");
        extraAttributesMap.put("job-attributes", "copies:integer:1");

        URL url;
        PrinterModel printerModel;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Any printer type other than KITCHEN uses the bar settings.
        if (printerType == PrinterType.KITCHEN) {
            String ipAddress = sharedPreferences.getString("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS", "");
            String printerName = sharedPreferences.getString("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME", "");
            url = new URL(String.format("http://%s:631/printers/%s", ipAddress, printerName));
            // This model index selects the raster encoder below; as elsewhere, an out-of-range
            // index throws.
            printerModel = PrinterModel.values()[sharedPreferences.getInt("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL", 0)];
        } else {
            String ipAddress = sharedPreferences.getString("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS", "");
            String printerName = sharedPreferences.getString("com.garbevia.bestring.pref.BAR_PRINTER_NAME", "");
            url = new URL(String.format("http://%s:631/printers/%s", ipAddress, printerName));
            printerModel = PrinterModel.values()[sharedPreferences.getInt("com.garbevia.bestring.pref.BAR_PRINTER_MODEL", 0)];
        }

        // Models other than STAR, SIID and SIIE send nothing and the method returns normally.
        if (printerModel == PrinterModel.STAR) {
            ArrayList<Bitmap> sortedItemBitmaps = ReceiptBitmapUtils.buildSortedItemsBitmaps(context, order,
                    itemsToPrint, printerType, 3600);
            // Each bitmap is sent as its own IPP request, so a list rendering to three bitmaps
            // makes three POSTs; a failure ends the loop and later bitmaps are not sent.
            for (Bitmap bitmap : sortedItemBitmaps) {
                StarPrinterRasterBitmap starPrinterRasterBitmap = new StarPrinterRasterBitmap(bitmap, false, 576);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    // The raster bytes are followed by START_CUT_PAPER in the same request body,
                    // so each bitmap's job ends with that command sequence.
                    byte[] outputRasterData = starPrinterRasterBitmap.getImageRasterDataForPrinting(true);
                    baos.write(outputRasterData);
                    baos.write(START_CUT_PAPER);
                    ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
                    sendRequest(url, getIppHeader(url, extraAttributesMap), is);
                } catch (RasterIOException e) {
                    Log.e(TAG, "Unable to create raster image for Star printer", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Rethrown after logging and reporting, so the caller still sees the failure.
                    throw e;
                } finally {
                    baos.close();
                }
            }
        } else if (printerModel == PrinterModel.SIID || printerModel == PrinterModel.SIIE) {
            ArrayList<Bitmap> sortedItemBitmaps = ReceiptBitmapUtils.buildSortedItemsBitmaps(context, order,
                    itemsToPrint, printerType, 3600);
            for (Bitmap bitmap : sortedItemBitmaps) {
                SeikoPrinterRasterBitmap seikoPrinterRasterData = new SeikoPrinterRasterBitmap(bitmap, 576);
                try {
                    // SeikoPrinterRasterBitmap produces the whole payload itself; no command bytes
                    // are appended on this path.
                    ByteArrayInputStream is = new ByteArrayInputStream(seikoPrinterRasterData.getImageRasterDataForCUPS());
                    sendRequest(url, getIppHeader(url, extraAttributesMap), is);
                } catch (RasterIOException e) {
                    Log.e(TAG, "Unable to create raster image for Seiko", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    throw e;
                }
            }
        }
    }

    /**
     * Posts one IPP request, sending the header bytes first and the document stream straight after
     * them in a single chunked body. ippBuf must already be flipped, since its limit is taken as
     * the header length and get copies from its current position.
     */
    private static void sendRequest(URL url, ByteBuffer ippBuf, InputStream is) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            // Both timeouts are 10 seconds; exceeding either throws SocketTimeoutException, which
            // printKitchenAndBarItems reports as CUPS_TIMEOUT.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // A chunk length of 0 asks HttpURLConnection for its default chunk size, so the body
            // length need not be known in advance.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", IPP_MIME_TYPE);

            byte[] ippData = new byte[ippBuf.limit()];
            ippBuf.get(ippData);

            InputStream pis = new ByteArrayInputStream(ippData);
            if (is != null) {
                // SequenceInputStream reads the header to its end and then the document, so the
                // printer receives one continuous IPP message.
                pis = new SequenceInputStream(pis, is);
            }
            conn.connect();
            // Streams the whole body through copy in pieces of at most 4 KB.
            copy(pis, conn.getOutputStream());

            // The response body is read fully and discarded; HttpURLConnection throws an
            // IOException from getInputStream for HTTP error statuses, so such replies fail the
            // job.
            readInputStream(conn.getInputStream());
            // The status code is not branched on; reaching the log line means the exchange
            // finished without an exception.
            conn.getResponseCode();
            Log.i(TAG, "Success");
        } finally {
            // Runs whether or not the request failed, releasing the connection.
            conn.disconnect();
        }
    }

    private static String stripPortNumber(URL url) {
        return url.getProtocol() + "://" + url.getHost() + url.getPath();
    }

    /**
     * Writes an IPP operation header into a new 8192-byte direct buffer: operation 2, the printer
     * URI and the requesting user name, then the end tag. The IppTag calls are chained because
     * each returns the buffer that the next one writes into.
     */
    private static ByteBuffer getIppHeader(URL url, Map<String, String> extraAttributesMap) throws UnsupportedEncodingException {
        int bufferSize = 8192;
        short operationID = 2;
        ByteBuffer ippBuf = ByteBuffer.allocateDirect(bufferSize);

        ippBuf = IppTag.getOperation(ippBuf, operationID);
        ippBuf = IppTag.getUri(ippBuf, "printer-uri", stripPortNumber(url));
        ippBuf = IppTag.getNameWithoutLanguage(ippBuf, "requesting-user-name", extraAttributesMap.get("requesting-user-name"));
        ippBuf = IppTag.getEnd(ippBuf);
        // flip sets the limit to the number of bytes written and the position to 0, which
        // sendRequest relies on to copy exactly the header.
        if (ippBuf != null) {
            ippBuf.flip();
        }
        return ippBuf;
    }

    /**
     * Copies until read returns -1 and returns the total byte count; neither stream is closed
     * here. Example: a 10000-byte input read in full 4096-byte pieces takes reads of 4096, 4096
     * and 1808 bytes and returns 10000.
     */
    public static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[0x1000]; // 4K
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    /**
     * Collects the whole stream in reads of up to 16 KB; sendRequest calls it only to consume the
     * response.
     */
    private static byte[] readInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[16384];

        int nRead;
        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        buffer.flush();
        return buffer.toByteArray();
    }

    /**
     * Chooses what print renders: all the configured receipt copy types, a single tab summary, or
     * a single tab-items image.
     */
    private enum PrintingJobType {
        PRINT_RECEIPT,
        PRINT_TAB,
        PRINT_TAB_ITEMS
    }
}
