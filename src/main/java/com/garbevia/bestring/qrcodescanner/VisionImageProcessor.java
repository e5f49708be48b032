package com.garbevia.bestring.qrcodescanner;

import com.google.mlkit.common.MlKitException;

import java.nio.ByteBuffer;

/**
 * An interface to process the images with different vision detectors and custom image models.
 */
public interface VisionImageProcessor {

  /** Processes a ByteBuffer image. */
  void processByteBuffer(
      ByteBuffer data, FrameMetadata frameMetadata,
      GraphicOverlay graphicOverlay) throws
      MlKitException;

  /** Stops the underlying machine learning model and release resources. */
  void stop();
}
