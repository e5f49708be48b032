/*
 * Wraps an IOException hit while building raster bytes; extends Throwable directly, so it is
 * checked and not caught by catch (Exception e).
 */
package com.garbevia.bestring.printutils.exceptions;

public class RasterIOException extends Throwable {
    public RasterIOException() {
        super();
    }

    public RasterIOException(String detailMessage) {
        super(detailMessage);
    }

    public RasterIOException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RasterIOException(Throwable throwable) {
        super(throwable);
    }
}
