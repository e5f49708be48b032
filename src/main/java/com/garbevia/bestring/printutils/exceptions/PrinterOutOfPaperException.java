/*
 * Checked exception for a printer that is out of paper; it extends Throwable directly, so catch
 * (Exception e) blocks let it pass.
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterOutOfPaperException extends Throwable {
    public PrinterOutOfPaperException() {
        super();
    }

    public PrinterOutOfPaperException(String detailMessage) {
        super(detailMessage);
    }

    public PrinterOutOfPaperException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PrinterOutOfPaperException(Throwable throwable) {
        super(throwable);
    }
}
