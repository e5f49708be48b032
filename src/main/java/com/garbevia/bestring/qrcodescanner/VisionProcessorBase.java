/*
 * Base for detectors fed from the camera: a subclass supplies detectInImage and the two result
 * callbacks, and processByteBuffer connects them. The processing flag is set before detection
 * starts and cleared only in the complete listener, so a slow detector makes later frames drop
 * instead of queueing. Both flags are volatile because listeners and stop() write them while the
 * thread calling processByteBuffer reads them.
 */
package com.garbevia.bestring.qrcodescanner;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * Runs a detector on camera frames (NV21) and hands each result to onSuccess or onFailure on the
 * main thread. One frame is detected at a time; frames that arrive meanwhile are dropped. After
 * stop() no frame is detected and no pending result is delivered.
 *
 * @param <T> the detector's result type
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {
    private final Executor executor;
    private volatile boolean isShutdown;
    private volatile boolean processing;

    protected VisionProcessorBase(Context context) {
        // Listeners run on the main executor, so onSuccess and onFailure can touch views directly.
        executor = ContextCompat.getMainExecutor(context);
    }

    @Override
    public void processByteBuffer(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        if (isShutdown || processing) {
            return;
        }
        processing = true;
        // The overlay shows the image upright, so a frame turned by 90 or 270 degrees swaps sides.
        if (frameMetadata.getRotation() % 180 == 0) {
            graphicOverlay.setImageSourceInfo(frameMetadata.getWidth(), frameMetadata.getHeight());
        } else {
            graphicOverlay.setImageSourceInfo(frameMetadata.getHeight(), frameMetadata.getWidth());
        }
        // The detector receives the raw width and height plus the rotation; only the overlay needs
        // the swapped size.
        InputImage image = InputImage.fromByteBuffer(data, frameMetadata.getWidth(), frameMetadata.getHeight(),
                frameMetadata.getRotation(), InputImage.IMAGE_FORMAT_NV21);
        detectInImage(image)
                .addOnSuccessListener(executor, results -> {
                    if (!isShutdown) {
                        // Clearing here means old graphics stay on screen until new results
                        // replace them, and a failure leaves them as they were.
                        graphicOverlay.clear();
                        onSuccess(results, graphicOverlay);
                    }
                })
                .addOnFailureListener(executor, e -> {
                    if (!isShutdown) {
                        onFailure(e);
                    }
                })
                .addOnCompleteListener(executor, task -> processing = false);
    }

    @Override
    public void stop() {
        // Does not cancel a detection already running; the listeners simply ignore its result.
        isShutdown = true;
    }

    protected abstract Task<T> detectInImage(InputImage image);

    protected abstract void onSuccess(T results, GraphicOverlay graphicOverlay);

    protected abstract void onFailure(Exception e);
}
