/*
 * Static helpers that drive a thermal printer through the SDK's PrinterManager. A caller connects
 * (or, if a link already exists, resends the initialize bytes), prints a bitmap as raster blocks
 * followed by a partial cut, and may open the cash drawer, clear graphics memory or start
 * discovery. PrinterException messages from connecting and printing are mapped to this package's
 * own exception types by exact text.
 */
package com.garbevia.bestring.printutils.seiko;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.exceptions.PrinterInitFailedException;
import com.garbevia.bestring.printutils.exceptions.PrinterOfflineException;
import com.garbevia.bestring.printutils.exceptions.PrinterTimeoutException;
import com.garbevia.bestring.printutils.exceptions.RasterIOException;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.PrinterManager;
import com.brilavik.sdk.thermalprinter.printerenum.CuttingMethod;
import com.brilavik.sdk.thermalprinter.printerenum.DrawerNum;
import com.brilavik.sdk.thermalprinter.printerenum.PulseWidth;

import java.io.IOException;
import java.util.ArrayList;

import org.keyczar.exceptions.KeyczarException;

public class SeikoPrinterUtils {

    private static final int PRINTER_DISCOVERY_TIMEOUT = 200;
    private static final int PRINTER_DISCOVERY_RETRY = 0;

    private static final String TAG = SeikoPrinterUtils.class.getName();

    private static final byte[] NV_DATA_BATCH_DELETION = {0x1d, 0x28, 0x4c, 0x05, 0x00, 0x30, 0x65, 0x43, 0x4c, 0x52};
    private static final byte[] USER_AREA_DEFRAGMENT = {0x12, 0x2a, 0x31, 0x00};
    private static final byte[] USER_AREA_INITIALIZATION = {0x12, 0x52, 0x01};
    private static final byte[] PRINTER_INITIALIZE = {0x1b, 0x40};

    /**
     * Only SIIE uses the first connect code; every other model, NO_PRINTER included, uses the
     * second. An existing connection is reused without reconnecting. A null model or printer info
     * throws NullPointerException.
     */
    public static void connectPrinter(PrinterManager mPrinterManager, SeikoReceiptPrinter receiptPrinter)
            throws PrinterException, PrinterTimeoutException, PrinterOfflineException, PrinterInitFailedException {
        try {
            if (!mPrinterManager.isConnect()) {
                if (receiptPrinter.getModel().equals(PrinterModel.SIIE)) {
                    mPrinterManager.connect(291, receiptPrinter.getPrinterInfo().getIpAddress());
                } else {
                    mPrinterManager.connect(295, receiptPrinter.getPrinterInfo().getIpAddress());
                }
            } else {
                initializePrinter(mPrinterManager);
            }
        } catch (PrinterException e) {
            throwCorrectException(e);
        }
    }

    public static void disconnectPrinter(PrinterManager mPrinterManager) throws PrinterException {
        mPrinterManager.disconnect();
    }

    /**
     * Scales to at most 576 pixels wide, then sends the cached blocks in order; a failure on any
     * block stops the rest and skips the cut.
     */
    public static void print(PrinterManager mPrinterManager, Bitmap bitmap)
            throws PrinterException, IOException, KeyczarException, PrinterTimeoutException,
            RasterIOException, PrinterOfflineException, PrinterInitFailedException {
        try {
            SeikoPrinterRasterBitmap seikoPrinterRasterBitmap = new SeikoPrinterRasterBitmap(bitmap, 576);
            ArrayList<byte[]> bitmapBytes = seikoPrinterRasterBitmap.getImageRasterDataForPrinting();
            for (byte[] line : bitmapBytes){
                mPrinterManager.sendBinary(line);
            }
            mPrinterManager.cutPaper(CuttingMethod.CUT_PARTIAL);
        } catch (PrinterException e) {
            throwCorrectException(e);
        }
    }

    /**
     * Always throws: a null or unmatched message rethrows the original, while the three known
     * messages are wrapped with the original kept as cause. Matching is exact and case-sensitive,
     * so other wording falls to the default branch.
     */
    private static void throwCorrectException(PrinterException printerException) throws PrinterException,
            PrinterTimeoutException, PrinterOfflineException, PrinterInitFailedException {
        // Guards the switch, which would throw NullPointerException on a null string.
        if (printerException.getMessage() == null) throw printerException;
        switch (printerException.getMessage()) {
            case "Receive timeout.":
                throw new PrinterTimeoutException(printerException);
            case "Failed to connect.":
                throw new PrinterOfflineException(printerException);
            case "Failed to initialize.":
                throw new PrinterInitFailedException(printerException);
            default:
                throw printerException;
        }
    }

    /**
     * Failures are logged and swallowed, so connectPrinter still returns normally if this send
     * fails.
     */
    private static void initializePrinter(PrinterManager mPrinterManager) {
        try {
            mPrinterManager.sendBinary(PRINTER_INITIALIZE);
        } catch (PrinterException e) {
            Log.e(TAG, "Unable to initialize Seiko printer");
        }
    }

    public static void openCashDrawer(PrinterManager mPrinterManager) throws PrinterException {
        mPrinterManager.openDrawer(DrawerNum.DRAWER_1, PulseWidth.ON_OFF_TIME_400);
    }

    /**
     * Sent in this order; if one send throws, the later ones are not sent.
     */
    public static void clearAndDefragmentGraphicsMemory(PrinterManager printerManager) throws PrinterException {
        printerManager.sendBinary(NV_DATA_BATCH_DELETION);
        printerManager.sendBinary(USER_AREA_DEFRAGMENT);
        printerManager.sendBinary(USER_AREA_INITIALIZATION);
    }

    /**
     * The context must implement PrinterListener or the cast throws ClassCastException; discovered
     * printers are reported through that listener.
     */
    public static void getSeikoPrinters(Context context, PrinterManager printerManager) throws PrinterException {
        printerManager.startDiscoveryPrinter((PrinterListener) context, PRINTER_DISCOVERY_RETRY, PRINTER_DISCOVERY_TIMEOUT);
    }
}
