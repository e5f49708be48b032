package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.util.Date;

/**
 * The RP-D10 / TP Printer Control Class.
 */
public class RP_D10 extends PosPrinter {

    // Printer ID
    /** Printer ID */
    public static final byte PRINTER_ID = 0x1C;
    /** Printer ID used for port type 0 */
    public static final byte PRINTER_ID_BT = 0x1E;

    /** Response API Name (Function setting) */
    public static final int COMMAND_RESPONSE_FUNCTION_SETTING = 2000;

    // Real-time command
    /** Enable selecting real-time command */
    private static final byte ENABLE_SELECT_REAL_TIME_COMMAND = 0x04;    //00000100

    // Command Respond
    /** Functional Setting: Index number of command setting */
    private static final int INDEX_COMMAND_SETTING = 12;

    // Command
    /** Functional Setting: Transmit */
    private static final byte[] RESPONSE_FUNCTION_SETTING = {0x12, 0x6C, 0x00};

    // Command Change Function Setting
    /** Change Functional Setting; byte 3 receives the new setting value */
    private byte[] mChangeFunctionSetting = {0x12, 0x77, 0x0D, 0x00, 0x00};

    /**
     * Class constructor - RP-D10 / TP Printing Control Class.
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
     * @param portType
     *            The port(interface) type of receive data
     */
    public RP_D10(int sendTimeout, int receiveTimeout, int socketKeepingTime, int internationalCharacter,
            int codePage, int portType) {
        super(sendTimeout, receiveTimeout, socketKeepingTime, internationalCharacter, codePage);

        // Port type 0 selects PRINTER_ID_BT; every other value, including unknown ones, falls back
        // to PRINTER_ID.
        switch (portType) {
        case 0:
            mPrinterID = PRINTER_ID_BT;
            break;
        default:
            mPrinterID = PRINTER_ID;
            break;
        }
    }

    /**
     * Sets the real-time command.
     * <p>
     * Enables the real-time command in the functional setting if it is not enabled yet.
     *
     * @throws PrinterException
     *             Communication error
     */
    @Override
    protected void setRealTimeCommand() throws PrinterException {

        // Clears stale bytes on port 1 first so the reply parsed below belongs to this request.
        deleteReceiveData(1);

        mPortManager.send(1, RESPONSE_FUNCTION_SETTING, mSendTimeout);

        // Forty bytes fit the decoded reply: the 80-byte nibble buffer packs two bytes into each
        // result byte.
        byte[] data = new byte[40];

        analyzeReceiveData(data, COMMAND_RESPONSE_FUNCTION_SETTING);

        // Only writes the setting when the real-time bit is clear, so an already enabled printer
        // gets no change command.
        if ((data[INDEX_COMMAND_SETTING] & ENABLE_SELECT_REAL_TIME_COMMAND) != ENABLE_SELECT_REAL_TIME_COMMAND) {

            // Keeps every other bit of the current setting and adds bit 2; for example 0x31
            // becomes 0x35.
            mChangeFunctionSetting[3] = (byte) (data[INDEX_COMMAND_SETTING] | ENABLE_SELECT_REAL_TIME_COMMAND);

            mPortManager.send(1, mChangeFunctionSetting,
                    mSendTimeout);
        }
    }

    /**
     * Analyze the response data received with the timeout time.
     * <p>
     * Receives repeatedly until the response is complete.
     *
     * @param buf
     *            Response data receiving memory storage
     * @param responseId
     *            API name during analysis (may cycle back to caller)
     * @throws PrinterException
     *             Communication error
     */
    protected void analyzeReceiveData(byte[] buf, int responseId) throws PrinterException {

        byte[] response = null;
        int portType;
        boolean result = false;

        switch (responseId) {
            // Function setting
        case RP_D10.COMMAND_RESPONSE_FUNCTION_SETTING:
            // A fresh buffer and zero offset are needed per request, since checkPrinterResponse
            // keeps appending across receive calls.
            mReceiveData = new byte[80];
            mReceiveOffset = 0;
            portType = 1;
            break;

        default:
            portType = 0;
            break;
        }

        // The deadline is fixed once, so the wait passed to each receive shrinks as time passes.
        long time = new Date().getTime() + mReceiveTimeout;
        // The loop leaves only when a complete response is parsed; any end on timeout must come
        // from receive throwing.
        while (true) {

            long wait = time - new Date().getTime();

            // Receive
            response = mPortManager.receive(portType, (int) wait);
            // Check the response of printer
            result = checkPrinterResponse(buf, response, responseId);

            if (result) { // buf holds the completed data
                break;
            }
        }
    }

    /**
     * Printer Response - Check the received response data.
     *
     * @param buf
     *            Response data receiving memory storage
     * @param response
     *            Response data received
     * @param responseId
     *            API name during analysis (may cycle back to caller)
     * @return Received complete: true ; Receiving: false
     * @throws PrinterException
     *             Communication error
     */
    private boolean checkPrinterResponse(byte[] buf, byte[] response, int responseId) throws PrinterException {
        // An empty or null chunk counts as not yet complete, so the caller keeps receiving.
        if ((response == null) || (response.length == 0)) {
            return false;
        }

        boolean result = false;

        switch (responseId) {
        // Functional Setting
        case RP_D10.COMMAND_RESPONSE_FUNCTION_SETTING:

            for (int i = 0; i < response.length; i++) {
                // 0x0E marks the start of a reply, so any bytes gathered before it are discarded.
                if ((response[i] & 0xFF) == 0x0E) {

                    mReceiveOffset = 0;

                } else if ((response[i] & 0xFF) == 0x00) {

                    // Each result byte is made of two nibbles: low nibble first, then high nibble
                    for (int j = 0, k = 0; j < mReceiveData.length; j += 2, k++) {
                        byte temp1 = (byte) (mReceiveData[j + 1] & 0x0F);
                        byte temp2 = (byte) (mReceiveData[j] & 0x0F);
                        temp1 = (byte) (temp1 << 4);
                        // Example: bytes 0x35 then 0x3A give low nibble 5 and high nibble 0xA, so
                        // buf holds 0xA5.
                        buf[k] = (byte) (temp1 + temp2);
                    }

                    result = true;

                    // Stops at the terminator; later bytes in the same chunk are ignored.
                    break;

                } else if (mReceiveOffset < mReceiveData.length) {
                    mReceiveData[mReceiveOffset] = response[i];
                    mReceiveOffset++;
                }
            }

            break;

        default:
            break;
        }

        return result;
    }

}
