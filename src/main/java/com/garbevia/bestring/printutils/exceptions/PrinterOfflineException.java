/*
 * Thrown by SeikoPrinterUtils when the SDK reports a failed connection; extends Throwable
 * directly, so it is checked and escapes catch (Exception e).
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterOfflineException extends Throwable {
    public PrinterOfflineException() {
        super();
    }

    public PrinterOfflineException(String detailMessage) {
        super(detailMessage);
    }

    public PrinterOfflineException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PrinterOfflineException(Throwable throwable) {
        super(throwable);
    }
}
