/*
 * Runs ML Kit barcode detection restricted to QR codes. detectInImage hands each image to the
 * scanner client. When the result list is not empty, onSuccess draws the first code on the
 * overlay, stops the processor and passes that code's raw value to the listener given to the
 * constructor. An empty result or a failed detection is only logged.
 */
package com.garbevia.bestring.qrcodescanner;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/** Scans for QR codes and reports the first one found. */
public class BarcodeScannerProcessor extends VisionProcessorBase<List<Barcode>> {

    private static final String TAG = "BarcodeProcessor";

    private final BarcodeScanner barcodeScanner;
    private BarcodeScannerListener mListener;

    public BarcodeScannerProcessor(Context context, BarcodeScannerListener barcodeScannerListener) {
        super(context);
        // Only QR codes are scanned.
        BarcodeScannerOptions options =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                        .build();

        barcodeScanner = BarcodeScanning.getClient(options);
        this.mListener = barcodeScannerListener;
    }

    @Override
    public void stop() {
        super.stop();
        // Closes the ML Kit client that the constructor created. The field is final and is never
        // rebuilt, so this processor cannot scan again after stop.
        barcodeScanner.close();
    }

    @Override
    protected Task<List<Barcode>> detectInImage(InputImage image) {
        return barcodeScanner.process(image);
    }

    @Override
    protected void onSuccess(
            List<Barcode> barcodes, GraphicOverlay graphicOverlay) {
        if (barcodes.isEmpty()) {
            Log.v("LogTagForTest", "No barcode has been detected");
        } else {
            // Only the first entry is used; with several QR codes in the image, the others are
            // ignored.
            Barcode barcode = barcodes.get(0);

            graphicOverlay.add(new BarcodeGraphic(graphicOverlay, barcode));

            // Stop scanning once a code is found, then hand its raw value to the listener.
            stop();

            // The listener is called after stop, so it runs with the scanner client already
            // closed.
            mListener.onBarcodeDetected(barcode.getRawValue());
        }
    }

    @Override
    protected void onFailure(Exception e) {
        Log.e(TAG, "Barcode detection failed " + e);
    }

    public interface BarcodeScannerListener {
        void onBarcodeDetected(String barcode);
    }
}
