/*
 * Thrown by SeikoPrinterUtils when the SDK reports it failed to initialize; as a direct Throwable
 * subclass it is checked and escapes catch (Exception e).
 */
package com.garbevia.bestring.printutils.exceptions;

public class PrinterInitFailedException extends Throwable {
    public PrinterInitFailedException() {
        super();
    }

    public PrinterInitFailedException(String detailMessage) {
        super(detailMessage);
    }

    public PrinterInitFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PrinterInitFailedException(Throwable throwable) {
        super(throwable);
    }
}
