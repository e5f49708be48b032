/*
 * Thrown by SeikoPrinterUtils when the SDK reports a receive timeout; as a direct Throwable
 * subclass it is checked and escapes catch (Exception e).
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterTimeoutException extends Throwable {
    public PrinterTimeoutException() {
        super();
    }

    public PrinterTimeoutException(String detailMessage) {
        super(detailMessage);
    }

    public PrinterTimeoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PrinterTimeoutException(Throwable throwable) {
        super(throwable);
    }
}
