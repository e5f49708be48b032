/*
 * Builds Star printer command bytes and sends them over TCP through the StarIO port API.
 * searchPrinters finds printers on the TCP interface and wraps each found port in a
 * StarReceiptPrinter, whose PortInfo later supplies the port name for every send. print and
 * openCashDrawer each put a byte payload together in memory and hand it to sendCommand.
 * sendCommand opens the port, checks printer status before and after the write, and releases any
 * port it opened. Printer conditions reach callers as the typed exceptions thrown from
 * sendCommand.
 */
package com.garbevia.bestring.printutils.star;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.ReceiptPrinter;
import com.garbevia.bestring.printutils.exceptions.PrinterCoverOpenException;
import com.garbevia.bestring.printutils.exceptions.PrinterOfflineException;
import com.garbevia.bestring.printutils.exceptions.PrinterOutOfPaperException;
import com.garbevia.bestring.printutils.exceptions.RasterIOException;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.keyczar.exceptions.KeyczarException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StarPrinterUtils {

    private static final String TAG = StarPrinterUtils.class.getName();

    /**
     * The same prefix is used for discovery and as the port settings string on every send, so
     * discovery and printing both go through the TCP interface.
     */
    private static final String PORT_SETTINGS = "TCP:";

    /**
     * Command byte sequences are fixed when the class loads. print appends CUT_PAPER after the
     * image, and openCashDrawer sends CASH_DRAWER_PULSE followed by CASH_DRAWER.
     */
    private static final byte[] CUT_PAPER;
    private static final byte[] CASH_DRAWER;
    private static final byte[] CASH_DRAWER_PULSE;

    static {
        CUT_PAPER = new byte[] {
        };

        CASH_DRAWER = new byte[] {
            0x07,
        };

        CASH_DRAWER_PULSE = new byte[] {
        };
    }

    /**
     * The search is deferred until subscription, so each subscriber triggers a new search. It
     * emits exactly one list and then completes, or it reports a StarIOPortException through
     * onError.
     */
    public static Observable<List<ReceiptPrinter>> searchPrinters() {

        return Observable.create(new Observable.OnSubscribe<List<ReceiptPrinter>>() {
            @Override
            public void call(Subscriber<? super List<ReceiptPrinter>> subscriber) {
                try {
                    List<ReceiptPrinter> printerList = new ArrayList<>();
                    // searchPrinter blocks while it searches, which is why the work is moved off
                    // the calling thread below.
                    ArrayList<PortInfo> portInfoList = StarIOPort.searchPrinter(PORT_SETTINGS);
                    for (PortInfo portInfo : portInfoList) {
                        StarReceiptPrinter printer = new StarReceiptPrinter();
                        printer.setModel(PrinterModel.STAR);
                        printer.setPortInfo(portInfo);
                        printerList.add(printer);
                    }
                    // The list is still emitted, empty, when no printer answers.
                    subscriber.onNext(printerList);
                    subscriber.onCompleted();
                } catch (StarIOPortException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
        .doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Converts the bitmap to Star raster bytes, appends the cut command, and sends the result to
     * the printer's port in one checked block. The call blocks the thread until the printer
     * reports status or a timeout is reached.
     */
    public static void print(Context context,
                                                    StarReceiptPrinter receiptPrinter,
                                                    Bitmap bitmap) throws IOException,
                                                                          KeyczarException,
                                                                          PrinterOutOfPaperException,
                                                                          PrinterCoverOpenException,
                                                                          PrinterOfflineException,
                                                                          StarIOPortException,
                                                                          RasterIOException {
        StarPrinterRasterBitmap starPrinterRasterBitmap = new StarPrinterRasterBitmap(bitmap, false, 576);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The raster bytes go first so that the cut command follows the whole image.
        outputStream.write(starPrinterRasterBitmap.getImageRasterDataForPrinting(true));
        outputStream.write(CUT_PAPER);
        try {
            sendCommand(context, receiptPrinter.getPortInfo().getPortName(), PORT_SETTINGS, outputStream.toByteArray());
        }  finally  {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Unable to close output stream", e);
            }
        }
    }

    /**
     * Sends the drawer bytes through the same checked send path as print. No image or cut command
     * is included.
     */
    public static void openCashDrawer(Context context, StarReceiptPrinter receiptPrinter) throws
                                                                                          IOException,
                                                                                          KeyczarException,
                                                                                          PrinterOutOfPaperException,
                                                                                          PrinterCoverOpenException,
                                                                                          PrinterOfflineException,
                                                                                          StarIOPortException,
                                                                                          RasterIOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The pulse bytes are written before the drawer bytes, and both go out in a single write.
        outputStream.write(CASH_DRAWER_PULSE);
        outputStream.write(CASH_DRAWER);
        try {
            sendCommand(context, receiptPrinter.getPortInfo().getPortName(), PORT_SETTINGS, outputStream.toByteArray());
        } finally {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Unable to close output stream", e);
            }
        }
    }

    /**
     * Writes the whole payload inside a checked block and turns the reported status into
     * exceptions. It is the only place a port is opened or released.
     */
    private static void sendCommand(
            Context context,
            String portName,
            String portSettings,
            byte[] byteList) throws
                                     PrinterOutOfPaperException,
                                     PrinterCoverOpenException,
                                     PrinterOfflineException,
                                     StarIOPortException {
        StarIOPort port = null;
        try {
            // Waits up to 10000 ms to open the port.
            port = StarIOPort.getPort(portName, portSettings, 10000, context);
            try {
                // Pauses 100 ms before the status check. If the sleep is interrupted, it is logged
                // and the send continues.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.wtf(TAG, "Sleep failed", e);
            }
            StarPrinterStatus status = port.beginCheckedBlock();
            // An offline printer is rejected before any bytes are written, and the finally block
            // still releases the port.
            if (status.offline) {
                throw new PrinterOfflineException("Printer is offline");
            }

            port.writePort(byteList, 0, byteList.length);
            // The timeout must be set before endCheckedBlock, because that call waits up to 30000
            // ms for the printer to finish.
            port.setEndCheckedBlockTimeoutMillis(30000);

            status = port.endCheckedBlock();
            // When several conditions hold, only one is reported, in this order: cover open, then
            // paper empty, then offline.
            if (status.coverOpen) {
                throw new PrinterCoverOpenException("Printer cover is open");
            } else if (status.receiptPaperEmpty) {
                throw new PrinterOutOfPaperException("Receipt paper is empty");
            } else if (status.offline) {
                throw new PrinterOfflineException("Printer is offline");
            }
        } finally {
            // port stays null only when getPort threw. A release failure is logged rather than
            // thrown, so it cannot replace the exception already in flight.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    Log.e(TAG, "Unable to release printer's port", e);
                }
            }
        }
    }
}
