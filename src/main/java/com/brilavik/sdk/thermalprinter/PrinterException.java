package com.brilavik.sdk.thermalprinter;

/**
 * Error raised by the printer SDK. The code is one of the negative SDK error numbers (for example
 * -12 for a closed port); callers match on the message text, so it is kept exactly as given.
 */
public class PrinterException extends Exception {

    private final int mErrorCode;

    public PrinterException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
