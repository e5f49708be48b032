package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;

/**
 * The RP-E10 Printer Control Class.
 */
public class RP_E10 extends PosPrinter {

    // Printer ID
    /** Printer ID */
    public static final byte PRINTER_ID = 0x1A;

    // Command
    /** Real-time status response */
    private static final byte[] REAL_TIME_COMMAND = {0x1D, 0x28, 0x44, 0x03, 0x00, 0x14, 0x01, 0x01};

    /**
     * Class constructor - RP-E10 Printing Control Class.
     *
     * @param sendTimeout
     *            Timeout period for sending (msec)
     * @param receiveTimeout
     *            Timeout period for receiving (msec)
     * @param socketKeepingTime
     *            Socket maintenance hold time (msec)
     * @param internationalCharacter
     *            International character type
     * @param codePage
     *            Character code page
     */
    public RP_E10(int sendTimeout, int receiveTimeout, int socketKeepingTime, int internationalCharacter, int codePage) {
        // Timeouts and character settings go to PosPrinter unchanged.
        super(sendTimeout, receiveTimeout, socketKeepingTime, internationalCharacter, codePage);

        // This model uses one printer ID whatever the interface, unlike RP_D10 which picks it by
        // port type.
        mPrinterID = PRINTER_ID;
    }

    /**
     * Sets the real-time command.
     *
     * @throws PrinterException
     *             Communication error
     */
    @Override
    protected void setRealTimeCommand() throws PrinterException {

        // Sends a fixed command on port 1 each time, with no reading back of the printer's current
        // setting.
        mPortManager.send(1, REAL_TIME_COMMAND, mSendTimeout);
    }

}
