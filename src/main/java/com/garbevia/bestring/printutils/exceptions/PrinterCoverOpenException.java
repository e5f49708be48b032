/*
 * Checked exception for a printer whose cover is open; it extends Throwable directly, so catch
 * (Exception e) blocks do not catch it.
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterCoverOpenException extends Throwable {
    public PrinterCoverOpenException() {
        super();
    }

    public PrinterCoverOpenException(String detailMessage) {
        super(detailMessage);
    }

    public PrinterCoverOpenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PrinterCoverOpenException(Throwable throwable) {
        super(throwable);
    }
}
