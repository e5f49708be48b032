package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.data.TcpRequestPacket;
import com.brilavik.sdk.thermalprinter.port.TcpManager;
import com.brilavik.sdk.thermalprinter.port.UsbManager;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.ErrorCorrection;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.NwRatio;
import com.brilavik.sdk.thermalprinter.printerenum.Pdf417Symbol;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class for controlling printer.<br/>
 * This class is derived from the PrinterBase class.<br/>
 * <br/>
 * In addition to the methods provided by the base class,
 * it provides the functionality to control the POS printer specific printer.
 *
 */

public class PosPrinter extends PrinterBase {

    /**
     * Compared against the printer's reported ID during initializePrinter. A mismatch aborts
     * initialization with -9999.
     */
    protected byte mPrinterID;
    /**
     * Indicates maximum barcode print size for POS printer.
     */
    public static final int BARCODE_SIZE_MAX = 150;

    /*
     * Parameter limit
     */
    private static final int COMMAND_INITIALIZE_PRINTER = 1000;
    private static final int COMMAND_PRINTER_RESET = 1001;
    private static final int REGISTER_STAMP_MIN_NUM = 0x20;
    private static final int REGISTER_STAMP_MAX_NUM = 0x7E;
    private static final int REGISTER_STAMP_MAX_WIDTH = 2400;
    private static final int REGISTER_STAMP_MAX_HEIGHT = 2304;
    private static final int REGISTER_STYLE_SHEET_MAX_NUM = 4;
    private static final int REGISTER_STYLE_SHEET_MIN_NUM = 1;
    private static final int REGISTER_STYLE_SHEET_MAX_STYLE = 64;
    private static final int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;
    private static final int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;
    private static final int PDF417_DATA_SIZE_MAX = 499;

    private static final int PDF417_MODULE_HEIGHT_MAX = 127;

    private static final int PDF417_MODULE_HEIGHT_MIN = 2;

    private static final int BARCODE_SYMBOL_CODE93 = 72;
    private static final int BARCODE_SYMBOL_CODE128 = 73;

    /*
     * Variable
     */
    private static final int PRINTER_ID_SIZE = 1;
    private static final int FUNCTION_SETTING_RESPONSE_SIZE = 40;

    /**
     * This stays 0 until initializePrinter reads the paper-size bits from the settings reply.
     */
    private int mMaxPrintSpan;
    private static final int MAX_PRINT_SPAN_360 = 360;
    private static final int MAX_PRINT_SPAN_432 = 432;
    private static final int MAX_PRINT_SPAN_512 = 512;
    private static final int MAX_PRINT_SPAN_576 = 576;

    /*
     * byte number format information
     */
    private static final int MS_NUM_PAPER_SIZE = 3;
    /**
     * Bits 3 and 4 of settings byte 3 encode the paper width, giving the values 0, 8, 16 or 24.
     */
    private static final byte MS_MUSK_PAPER_SIZE = 0x18;

    /*
     * Command
     */
    private static final byte[] INITIALIZE_PRINTER = {0x1B, 0x40}; /* Initialize printer */
    private static final byte[] SEND_PRINTER_ID = {0x1D, 0x49, 0x01}; /* Transmit Printer ID  */
    private static final byte[] SELECT_IMAGE_LSB_MSB = {0x12, 0x3D}; /* Select image output bit order */
    private static final byte[] IMAGE_MSB = new byte[]{0x01};
    private static final byte[] IMAGE_LSB = new byte[1];
    private static final byte[] AUTO_STATUS_RESPONSE = {0x1D, 0x61}; /* Transmits Status Automatically */
    private static final byte[] AUTO_STATUS_RESPONSE_ON = {(byte) 0xFF};
    private static final byte[] FUNCTION_SET_RESPONCE = {0x12, 0x6C, 0x00};  /* Report printer settings  */
    private static final byte[] SELECT_INTERNATIONAL_CHARACTER = {0x1B, 0x52};  /* Specify international character */
    private static final byte[] SELECT_CHARA_CODE_TABLE = {0x1B, 0x74}; /* Specifies the character code */
    private static final byte[] SELECT_KANJI_CODE_SYSTEM = {0x1C, 0x43}; /* Select kanji code system */
    private static final byte[] KANJI_CODE_SYSTEM_JIS = new byte[1];
    private static final byte[] KANJI_CODE_SYSTEM_SJIS = new byte[]{0x01};
    private static final byte[] CANCEL_KANJI_MODE = {0x1C, 0x2E}; /* Cancel Kanji Mode  */
    private static final byte[] SET_BOLD = {0x1B, 0x45}; /* Sets the bold character */
    private static final byte[] BOLD_DEFAULT = new byte[1];
    private static final byte[] BOLD = new byte[]{0x01};
    private static final byte[] SET_UNDERLINE = {0x1C, 0x2D}; /* Sets the underline */
    private static final byte[] SET_KANJI_UNDERLINE = {0x1B, 0x2D}; /* Sets the kanji underline */
    private static final byte[] SET_REVERSE = {0x1D, 0x42}; /* Sets the white/black reverse */
    private static final byte[] REVERSE_DEFAULT = new byte[1];
    private static final byte[] REVERSE = new byte[]{0x01};
    private static final byte[] SELECT_FONT_SIZE = {0x1B, 0x4D}; /* Selects the font for character printing */
    private static final byte[] SELECT_KANJI_FONT_SIZE = {0x12, 0x2E}; /* Set Kanji Size   */
    private static final byte[] FONT_SIZE_16 = new byte[]{0x01};
    private static final byte[] FONT_SIZE_24 = new byte[1];
    private static final byte[] SELECT_CHARA_SIZE = {0x1D, 0x21}; /*  Selects character size  */
    private static final byte[] SET_POSITION = {0x1B, 0x61}; /*  Sets the print position of one line */
    private static final byte[] FEED_FORWARD_PAPER = {0x1B, 0x4A, 0x00}; /*  Paper feed */
    private static final byte[] PRINT_RASTER_BIT_IMAGE = {0x1D, 0x76, 0x30, 0x00}; /*  Prints raster format bit image */
    private static final byte[] START_TAG_PROCESSING = {0x1D, 0x7B, 0x30}; /*  Start/end of TAG */
    private static final byte[] REGISTER_STAMP = {0x1D, 0x38, 0x4C, 0x00, 0x00, 0x00, 0x00, 0x30, 0x43, 0x30, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x31}; /*  Registers an image in graphics memory for stamp   */
    private static final byte[] PRINT_STAMP = {0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45, 0x00, 0x00, 0x01, 0x01}; /*  Prints stamp image    */
    private static final byte[] UNREGISTER_STAMP = {0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x42, 0x00, 0x00}; /*  Unregisters stamp image   */
    private static final byte[] REGISTER_STYLE_SHEET = {0x1D, 0x7B, 0x31}; /*  Lot settings  */
    private static final byte[] UNREGISTER_STYLE_SHEET = {0x1D, 0x7B, 0x32}; /* Unregister lot */
    private static final byte[] EXECUTION_RESPONSE_REQUEST = {0x12, 0x71}; /* Execution response request */
    private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE = {0x12, 0x2A, 0x32}; /* Enable response of User Area Remaining Capacity */
    private static final byte[] ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE = {0x12, 0x2A, 0x36}; /* Enable arrange user area remaining capacity response */
    private static final byte[] NV_GRAPHICS_MEMORY_REMAINING_CAPACITY = {0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x03}; /* Request NV Graphics Memory Remaining Capacity */
    private static final byte[] NV_GRAPHICS_MEMORY_KEY_CODE = {0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 0x4B, 0x43}; /* Request NV Graphics Memory Key Code */
    private static final byte[] PRINT_BARCODE = {0x1D, 0x6B}; /* Prints the bar code    */
    private static final byte[] BARCODE_HORIZONTAL_SIZE = {0x1D, 0x77}; /* Sets the horizontal size of the bar code */
    private static final byte[] BARCODE_HEIGHT = {0x1D, 0x68}; /* Sets the bar code height */
    private static final byte[] BARCODE_NW_RATIO = {0x12, 0x3A}; /* Specifies ratio of width  */
    private static final byte[] HRI_CHARACTER_SIZE = {0x1D, 0x66}; /* Set Barcode HRI Character  */
    private static final byte[] HRI_PRINT_POSITION = {0x1D, 0x48}; /* Sets print position of the HRI character */
    private static final byte[] PRINT_PDF417 = {0x1D, 0x70, 0x00}; /* Prints PDF417 */
    private static final byte[] PDF_ROW_HEIGHT = {0x1D, 0x6F}; /* Sets the row height */
    private static final byte[] PDF_NARROW_WIDTH = {0x1D, 0x6E}; /* Sets PDF417 module width(narrow width) */
    private static final byte[] PRINT_QRCODE = {0x1D, 0x70, 0x01}; /* Prints QR Code */
    private static final byte[] QRCODE_MODULE_SIZE = {0x12, 0x3B}; /* Sets the size of one module of QR Code */
    private static final byte[] CUT_PAPER = {0x1D, 0x56, 0x00, 0x00}; /* Cuts paper */
    private static final byte[] GENERATE_PULSE = {0x10, 0x14, 0x01}; /* Sends pulse */
    private static final byte[] BUZZER = {0x1B, 0x1E}; /* Sets Buzzer */

    /**
     * A class constructor.<br/>
     * Specify the time in milliseconds.
     *
     * @param sendTimeout         Send Timeout
     * @param receiveTimeout      Receive Timeout
     * @param socketKeepingTime   Socket Keeping Time
     * @param internationalCharacter International Character
     * @param codePage            Character Code
     */

    public PosPrinter(int sendTimeout, int receiveTimeout, int socketKeepingTime, int internationalCharacter, int codePage) {
        super(sendTimeout, receiveTimeout, socketKeepingTime, internationalCharacter, codePage);
    }

    /**
     * Initializes printer.<br/>
     * This method sends the commands for initializing the printer
     * and acquires the printer`s information.<br/>
     *
     * @param printerType  Printer type
     * @param printerModel Printer model
     * @throws PrinterException (ERROR_INVALID_PARAM)
     *                          Printer model does not match.   <br/>
     */
    @Override
    public void initializePrinter(int printerType, int printerModel) throws PrinterException {
        /* Clear receive data */
        deleteReceiveData(1);

        /* Send Initialize Printer Command */
        mPortManager.send(1, INITIALIZE_PRINTER, mSendTimeout);

        /* Check response */
        int[] buf = new int[FUNCTION_SETTING_RESPONSE_SIZE];
        // buf has room for 40 entries, but this check writes only buf[0]. The array is reused
        // below for the settings reply.
        analyzeReceiveData(buf, COMMAND_INITIALIZE_PRINTER);

        /* Get Printer ID */
        mPortManager.send(1, SEND_PRINTER_ID, mSendTimeout);

        /* Compare printer ID */
        int[] printerID = new int[PRINTER_ID_SIZE];
        // The model check runs before any setting is changed. On a mismatch the printer has been
        // initialized but not configured.
        analyzeReceiveData(printerID, 9);
        // mPrinterID is a byte and printerID[0] is a sign-extended byte value, so IDs of 0x80 or
        // more still compare equal.
        if (mPrinterID != printerID[0]) {
            throw new PrinterException(-9999, "Parameter is invalid.:Printer model does not match.");
        }

        /* Get the function setting configuration */
        mPortManager.send(1, FUNCTION_SET_RESPONCE, mSendTimeout);

        /* Check response */
        analyzeReceiveData(buf, 8);

        /* Set Maximum Printing Span */
        analyzePrintSpan((byte) (buf[3] & MS_MUSK_PAPER_SIZE));

        /* Select image output order */
        mPortManager.send(1, SELECT_IMAGE_LSB_MSB, mSendTimeout);
        // The opcode and its parameter are sent as two separate writes, which together form one
        // command.
        mPortManager.send(1, IMAGE_MSB, mSendTimeout);

        /* Set Status Auto Response */
        mPortManager.send(1, AUTO_STATUS_RESPONSE, mSendTimeout);
        // Same two-part send, here with the 0xFF parameter.
        mPortManager.send(1, AUTO_STATUS_RESPONSE_ON, mSendTimeout);

        /* Change international character */
        mPortManager.send(1, getCommandInternationalCharacter(), mSendTimeout);

        /* Change character code */
        mPortManager.send(1, getCommandCharacterCode(), mSendTimeout);

        /* Set kanji code system */
        mPortManager.send(1, getCommandKanjiCodeSystem(), mSendTimeout);

        /* Cancel kanji mode */
        mPortManager.send(1, CANCEL_KANJI_MODE, mSendTimeout);

        /* Set realtime command fuction */
        setRealTimeCommand();
    }

    /**
     * Generation process of text data
     *
     * @param text text
     * @return Text data
     * @throws PrinterException (ERROR_ENCODING)
     *                          Failed to encode.   <br/>
     */
    @Override
    public byte[] getTextBinaryData(String text) throws PrinterException {
        byte[] textData = null;
        CharsetEncoder charsetEncoder = null;
        ByteBuffer bytebuf = null;
        CharBuffer charbuf = null;
        // Only the code pages listed in convertCharsetName can be encoded. Any other value gives
        // an empty name and error -111 before any encoding is attempted.
        String charsetName = convertCharsetName(mCodePage);

        if ("".equals(charsetName)) {
            throw new PrinterException(-111, "Failed to encode text data.");
        }

        try {
            Charset charset;
            charset = Charset.forName(charsetName);
            // A fresh encoder from newEncoder() reports unmappable characters as
            // CharacterCodingException instead of substituting them, so text outside the code page
            // fails with -111 rather than printing replacement bytes.
            charsetEncoder = charset.newEncoder();

            charbuf = CharBuffer.wrap(text);
            bytebuf = charsetEncoder.encode(charbuf);

            // The encoded bytes run from position 0 to limit(), so exactly limit() bytes are
            // copied out.
            textData = new byte[bytebuf.limit()];
            bytebuf.get(textData);
        } catch (CharacterCodingException e) {
            throw new PrinterException(-111, "Failed to encode text data.");
        } catch (BufferUnderflowException e) {
            throw new PrinterException(-111, "Failed to encode text data.");
        }

        return textData;
    }

    /**
     * Gets the command bytes corresponding to the specified printer command.<br/>
     *
     * @param commandId Command ID
     * @param param1    Parameter 1
     * @param param2    Parameter 2
     * @param param3    Parameter 3
     * @param param4    Parameter 4
     * @return byte[]    Printer command
     */
    @Override
    public byte[] getPrinterCommand(int commandId, int param1, int param2, int param3, int param4) {

        byte[] bytePrintData = null;

        switch (commandId) {

            /* gets string of control code to automatically send a printer status when the status is changed */
            case 1:
                /* get port type */
                if (!(mPortManager instanceof TcpManager)) {
                    // TCP ports get a request packet. All other ports get the raw auto-status
                    // command.
                    bytePrintData = getCommandAutoStatusResponse();
                } else {
                    bytePrintData = getCommandTcpStatusResponse();
                }
                break;

            /* Gets the International Characters command */
            case 100:
                bytePrintData = getCommandInternationalCharacter();
                break;
            /* Gets the CharacterCode command */
            case 101:
                bytePrintData = getCommandCharacterCode();
                break;
            /* Gets the KanjiCodeSystem command */
            case 102:
                bytePrintData = getCommandKanjiCodeSystem(param1);
                break;
            /* Gets raster image printing commands */
            case 200:
                bytePrintData = getCommandPrintRasterBitImage(param1, param2);
                break;
            /* Gets the Tag Processing command */
            case 300:
                bytePrintData = getCommandTagProcessing();
                break;
            /* Gets the Set Image Output MSB command */
            case 400:
                bytePrintData = getCommandSelectImageMsb();
                break;
            /* Gets the Barcode command */
            case 500:
                bytePrintData = getCommandPrintBarcode(param1, param2);
                break;
            /* Gets the Barcode size in the horizontal direction */
            case 501:
                bytePrintData = getCommandBarcodeHorizontalSize(param1);
                break;
            /* Gets the barcode height */
            case 502:
                bytePrintData = getCommandBarcodeHeight(param1);
                break;
            /* Gets the barcode print position Set */
            case 503:
                bytePrintData = getCommandBarcodePosition(param1);
                break;
            /* Gets the Command to specify the barcode width ratio */
            case 504:
                bytePrintData = getCommandBarcodeNwRatio(param1);
                break;
            /* Gets the barcode HRI character Set */
            case 505:
                bytePrintData = getCommandHriCharacterSize(param1);
                break;
            /* Gets the barcode HRI print position Set */
            case 506:
                bytePrintData = getCommandHriPrintPosition(param1);
                break;
            /* Gets the PDF417 Bar code printing Set */
            case 600:
                bytePrintData = getCommandPrintPdf417(param1, param2, param3, param4);
                break;
            /* Gets the PDF417 row height Set */
            case 601:
                bytePrintData = getCommandPdfRowHeight(param1);
                break;
            /* Gets the PDF417 Module Width (Narrow Width) Set */
            case 602:
                bytePrintData = getCommandPdfNarrowWidth(param1);
                break;
            /* Gets the 2D Code Print QR Code Set */
            case 700:
                bytePrintData = getCommandPrintQrcode(param1, param2, param3);
                break;
            /* Gets the QR Code module size Set */
            case 701:
                bytePrintData = getCommandQrcodeModuleSize(param1);
                break;
            /* Gets the Paper Cut methods Set */
            case 800:
                bytePrintData = getCommandCutPaper(param1);
                break;
            /* Gets the Generate pulses methods Set */
            case 801:
                bytePrintData = getCommandGeneratePulse(param1, param2);
                break;
            /* Gets the Buzzer methods Set */
            case 802:
                bytePrintData = getCommandBuzzer(param1, param2);
                break;
            /* Gets the Stamp Register command */
            case 10:
                bytePrintData = getCommandRegisterStamp(param1, param2, param3, param4);
                break;
            /* Gets the Print Stamp command */
            case 12:
                bytePrintData = getCommandPrintStamp(param1, param2);
                break;
            /* Gets the delete a stamp command */
            case 11:
                bytePrintData = getCommandUnregisterStamp(param1, param2);
                break;
            /* Gets the Register StyleSheet methods command */
            case 20:
                bytePrintData = getCommandRegisterStyleSheet(param1, param2);
                break;
            /* Gets the delete a StyleSheet command */
            case 21:
                bytePrintData = getCommandUnregisterStyleSheet(param1);
                break;
            /* Gets the set execution report methods command */
            case 2:
                bytePrintData = getCommandExecutionResponseRequest(param1);
                break;
            /* Gets the user area remaining capacity command */
            case 3:
                bytePrintData = getCommandUserAreaRemainingCapacityResponse();
                break;
            /* Gets the arrange user area remaining capacity command */
            case 4:
                bytePrintData = getCommandArrangeUserAreaRemainingCapacityResponse();
                break;
            /* Gets the NV graphics memory remaining capacity command */
            case 5:
                bytePrintData = getCommandNvGraphicsMemoryRemainingCapacity();
                break;
            /* Gets the NV graphics memory key code command */
            case 6:
                bytePrintData = getCommandNvGraphicsMemoryKeyCode();
                break;
            /* Gets the send printer id command */
            case 9:
                bytePrintData = getCommandSendPrinterID();
                break;
            /* Gets the tcp/ip printer reset request data */
            case COMMAND_PRINTER_RESET:
                bytePrintData = getCommandTcpResetRequest();
                break;
            default:
                // Unknown command IDs give an empty array instead of an error.
                bytePrintData = new byte[]{};
                break;
        }
        return bytePrintData;
    }

    /**
     * generates a command to enable automatic status transmission.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandAutoStatusResponse() {

        int length = 0;
        byte[] command;
        length += AUTO_STATUS_RESPONSE.length;
        length += AUTO_STATUS_RESPONSE_ON.length;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(AUTO_STATUS_RESPONSE, 0, command, offset, AUTO_STATUS_RESPONSE.length);
        offset += AUTO_STATUS_RESPONSE.length;
        System.arraycopy(AUTO_STATUS_RESPONSE_ON, 0, command, offset, AUTO_STATUS_RESPONSE_ON.length);
        return command;
    }

    /**
     * generates a TCP request packet for the automatic status.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandTcpStatusResponse() {

        TcpRequestPacket tcpRequestPacket = new TcpRequestPacket((byte) 0);
        return tcpRequestPacket.getPacketData();
    }

    /**
     * generates a command to International characters.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandInternationalCharacter() {

        int length = 0;
        byte[] command;
        length += SELECT_INTERNATIONAL_CHARACTER.length;  /* International character command */
        length += 1;  /* International character value */
        command = new byte[length];

        int offset = 0;
        System.arraycopy(SELECT_INTERNATIONAL_CHARACTER, 0, command, offset, SELECT_INTERNATIONAL_CHARACTER.length);
        offset += SELECT_INTERNATIONAL_CHARACTER.length;
        command[offset] = (byte) (mInternationalCharacter & 0xFF);

        return command;
    }

    /**
     * Creates a command to specify character code.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandCharacterCode() {

        int length = 0;
        byte[] command;
        length += SELECT_CHARA_CODE_TABLE.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(SELECT_CHARA_CODE_TABLE, 0, command, offset, SELECT_CHARA_CODE_TABLE.length);
        offset += SELECT_CHARA_CODE_TABLE.length;
        command[offset] = (byte) (mCodePage & 0xFF);
        return command;
    }

    /**
     * Creates a command to specify kanji-code.<br/>
     * This method calls the following methods.<br/>
     * <ul>
     * <li> getCommandKanjiCodeSystem(int type)
     * </ul>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandKanjiCodeSystem() {

        // Type 0 means the kanji system follows the current code page.
        return getCommandKanjiCodeSystem(0);

    }

    /**
     * Creates a command to specify kanji-code.<br/>
     * Visible only by the library.
     *
     * @param type Command type (1: JIS)
     * @return Command
     */
    private byte[] getCommandKanjiCodeSystem(int type) {

        int length = 0;
        byte[] command;
        length += SELECT_KANJI_CODE_SYSTEM.length;
        /* Kanji code system value */
        length += KANJI_CODE_SYSTEM_SJIS.length;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(SELECT_KANJI_CODE_SYSTEM, 0, command, offset, SELECT_KANJI_CODE_SYSTEM.length);
        offset += SELECT_KANJI_CODE_SYSTEM.length;
        /* Processing of each character code */
        if (type == 1) {
            System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, command, offset, KANJI_CODE_SYSTEM_JIS.length);
        } else {
            switch (mCodePage) {
                case 1:
                    System.arraycopy(KANJI_CODE_SYSTEM_SJIS, 0, command, offset, KANJI_CODE_SYSTEM_SJIS.length);
                    break;
                default:
                    /* Non SJIS text is JIS */
                    System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, command, offset, KANJI_CODE_SYSTEM_JIS.length);
                    break;
            }
        }
        return command;
    }

    /**
     * Generates a command for printing a bar code.<br/>
     * Visible only by the library.
     *
     * @param type Barcode type
     * @param len  Barcode size
     * @return Command for printing a bar code
     */
    private byte[] getCommandPrintBarcode(int type, int len) {

        int length = 0;
        byte[] barCommand;

        switch (type) {
            case BARCODE_SYMBOL_CODE93:
            case BARCODE_SYMBOL_CODE128:
                // CODE93 and CODE128 take an explicit length byte after the type. Every other
                // symbol is sent as the type byte alone, and len is ignored.
                length += PRINT_BARCODE.length + 2;
                break;
            default:
                length += PRINT_BARCODE.length + 1;
                break;
        }
        barCommand = new byte[length];
        int offset = 0;

        System.arraycopy(PRINT_BARCODE, 0, barCommand, offset, PRINT_BARCODE.length);
        offset += PRINT_BARCODE.length;

        barCommand[offset++] = (byte) (type & 0x7F);
        switch (type) {
            case BARCODE_SYMBOL_CODE93:
            case BARCODE_SYMBOL_CODE128:
                // Length is sent as a single byte, so 150 (BARCODE_SIZE_MAX) is sent unchanged but
                // 256 would go out as 0.
                barCommand[offset++] = (byte) (len & 0xFF);
                break;
            default:
                break;
        }
        return barCommand;
    }

    /**
     * Creates a command to specify the horizontal size of the bar code.<br/>
     * Visible only by the library.
     *
     * @param size Module width
     * @return Command
     */
    private byte[] getCommandBarcodeHorizontalSize(int size) {

        int length = 0;
        byte[] command;
        length += BARCODE_HORIZONTAL_SIZE.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, command, offset, BARCODE_HORIZONTAL_SIZE.length);
        offset += BARCODE_HORIZONTAL_SIZE.length;
        command[offset] = (byte) (size & 0x7F);

        return command;
    }

    /**
     * Creates a command for specifying the barcode height.<br/>
     * Visible only by the library.
     *
     * @param height Height (dot)
     * @return Command
     */
    private byte[] getCommandBarcodeHeight(int height) {

        int length = 0;
        byte[] command;
        length += BARCODE_HEIGHT.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(BARCODE_HEIGHT, 0, command, offset, BARCODE_HEIGHT.length);
        offset += BARCODE_HEIGHT.length;
        command[offset] = (byte) (height & 0xFF);

        return command;
    }

    /**
     * Sets the barcode print position.<br/>
     * Visible only by the library.
     *
     * @param position Position
     * @return Command
     */
    private byte[] getCommandBarcodePosition(int position) {

        int length = 0;
        byte[] command;
        length += SET_POSITION.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(SET_POSITION, 0, command, offset, SET_POSITION.length);
        offset += SET_POSITION.length;
        command[offset] = (byte) (position & 0xFF);

        return command;
    }

    /**
     * Creates a command to specify ratio of the barcode width.<br/>
     * Visible only by the library.
     *
     * @param nwRatio ratio of the barcode width
     * @return Command
     */
    private byte[] getCommandBarcodeNwRatio(int nwRatio) {

        int length = 0;
        byte[] command;
        length += BARCODE_NW_RATIO.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(BARCODE_NW_RATIO, 0, command, offset, BARCODE_NW_RATIO.length);
        offset += BARCODE_NW_RATIO.length;
        // The ratio value is offset by 11 before sending, so a getValue() of 11 is sent as 0.
        // Values below 11 wrap inside the 7-bit mask, so 10 is sent as 0x7F.
        command[offset] = (byte) ((nwRatio - 11) & 0x7F);

        return command;
    }

    /**
     * Creates a command to specify the barcode HRI size.<br/>
     * Visible only by the library.
     *
     * @param size Size
     * @return Command
     */
    private byte[] getCommandHriCharacterSize(int size) {

        int length = 0;
        byte[] command;
        length += HRI_CHARACTER_SIZE.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(HRI_CHARACTER_SIZE, 0, command, offset, HRI_CHARACTER_SIZE.length);
        offset += HRI_CHARACTER_SIZE.length;
        command[offset] = (byte) (size & 0x7F);

        return command;
    }

    /**
     * Creates a command to set print position of the barcode HRI.<br/>
     * Visible only by the library.
     *
     * @param position Position
     * @return Command
     */
    private byte[] getCommandHriPrintPosition(int position) {

        int length = 0;
        byte[] command;
        length += HRI_PRINT_POSITION.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(HRI_PRINT_POSITION, 0, command, offset, HRI_PRINT_POSITION.length);
        offset += HRI_PRINT_POSITION.length;
        command[offset] = (byte) (position & 0x7F);

        return command;
    }

    /**
     * Creates a command to print a PDF417 barcode.<br/>
     * Visible only by the library.
     *
     * @param mode    Symbol
     * @param err     Error correction
     * @param row     Row
     * @param column  Column
     * @return Command
     * @see Pdf417Symbol
     * @see ErrorCorrection
     */
    private byte[] getCommandPrintPdf417(int mode, int err, int row, int column) {

        int length = 0;
        byte[] command;
        length += PRINT_PDF417.length;
        length += 4;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(PRINT_PDF417, 0, command, offset, PRINT_PDF417.length);
        offset += PRINT_PDF417.length;
        command[offset++] = (byte) (mode & 0x7F);
        command[offset++] = (byte) (err & 0x7F);
        command[offset++] = (byte) (row & 0x7F);
        command[offset++] = (byte) (column & 0x7F);

        return command;
    }

    /**
     * Creates a command to set PDF417 row height.<br/>
     * Visible only by the library.
     *
     * @param height height
     * @return Command
     */
    private byte[] getCommandPdfRowHeight(int height) {

        int length = 0;
        byte[] command;
        length += PDF_ROW_HEIGHT.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(PDF_ROW_HEIGHT, 0, command, offset, PDF_ROW_HEIGHT.length);
        offset += PDF_ROW_HEIGHT.length;
        command[offset] = (byte) (height & 0x7F);

        return command;
    }

    /**
     * Creates a command to set PDF417 module width of narrow module.<br/>
     * Visible only by the library.
     *
     * @param width Width
     * @return Command
     */
    private byte[] getCommandPdfNarrowWidth(int width) {

        int length = 0;
        byte[] command;
        length += PDF_NARROW_WIDTH.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(PDF_NARROW_WIDTH, 0, command, offset, PDF_NARROW_WIDTH.length);
        offset += PDF_NARROW_WIDTH.length;
        command[offset] = (byte) (width & 0x7F);

        return command;
    }

    /**
     * Creates a command to print a QR Code.<br/>
     * Visible only by the library.
     *
     * @param model   Model
     * @param err     Error correction
     * @param version Version
     * @return Command
     * @see ErrorCorrection
     */
    private byte[] getCommandPrintQrcode(int model, int err, int version) {

        int length = 0;
        byte[] command;
        length += PRINT_QRCODE.length;
        length += 4;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(PRINT_QRCODE, 0, command, offset, PRINT_QRCODE.length);
        offset += PRINT_QRCODE.length;
        command[offset++] = (byte) (model & 0x7F);
        command[offset++] = (byte) (err & 0x7F);
        // The version argument is never read. The third byte is always 0 and the fourth is always
        // the letter 'M'.
        command[offset++] = 0x00; /* the version parameter is not used */
        command[offset++] = (byte) 'M';

        return command;
    }

    /**
     * Creates a command to set QR Code module size.<br/>
     * Visible only by the library.
     *
     * @param size Size
     * @return Command
     */
    private byte[] getCommandQrcodeModuleSize(int size) {

        int length = 0;
        byte[] command;
        length += QRCODE_MODULE_SIZE.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(QRCODE_MODULE_SIZE, 0, command, offset, QRCODE_MODULE_SIZE.length);
        offset += QRCODE_MODULE_SIZE.length;
        command[offset] = (byte) (size & 0x7F);

        return command;
    }

    /**
     * Creates a command to cut paper.<br/>
     * Visible only by the library.
     *
     * @param type Command type
     * @return Command
     */
    private byte[] getCommandCutPaper(int type) {

        int length = 0;
        byte[] command;
        length += CUT_PAPER.length;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(CUT_PAPER, 0, command, offset, CUT_PAPER.length);
        // Only byte 2 of the four-byte template is replaced; byte 3 stays 0. The mask allows cut
        // types up to 0x7F.
        command[2] = (byte) (type & 0x7F);

        return command;
    }

    /**
     * Creates a command to generate pulse.<br/>
     * Visible only by the library.
     *
     * @param num Generate num
     * @param time Time
     * @return Command
     */
    private byte[] getCommandGeneratePulse(int num, int time) {

        int length = 0;
        byte[] command;
        length += GENERATE_PULSE.length;
        length += 2;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(GENERATE_PULSE, 0, command, offset, GENERATE_PULSE.length);
        offset += GENERATE_PULSE.length;
        // The printer count is zero-based: num 1 is sent as 0. num 0 becomes -1, which the 7-bit
        // mask sends as 0x7F.
        command[offset++] = (byte) ((num - 1) & 0x7F);
        command[offset++] = (byte) (time & 0x7F);

        return command;
    }

    /**
     * Creates a command to sets buzzer.<br/>
     * Visible only by the library.
     *
     * @param onTime On time
     * @param offTime Off time
     * @return Command
     */
    private byte[] getCommandBuzzer(int onTime, int offTime) {

        int length = 0;
        byte[] command;
        length += BUZZER.length;
        length += 2;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(BUZZER, 0, command, offset, BUZZER.length);
        offset += BUZZER.length;
        // Times are halved, rounding up: 5 becomes 3, 4 becomes 2, and 0 stays 0. The result is
        // kept to the low 8 bits, so 600 gives 300, which is sent as 44.
        command[offset++] = (byte) (((onTime + 1) / 2) & 0xFF);
        command[offset++] = (byte) (((offTime + 1) / 2) & 0xFF);

        return command;
    }

    /**
     * Creates a command to print an image in the raster format.<br/>
     * Visible only by the library.
     *
     * @param width  Width
     * @param height Height
     * @return Command
     */
    private byte[] getCommandPrintRasterBitImage(int width, int height) {

        int length = 0;
        byte[] command;
        length += PRINT_RASTER_BIT_IMAGE.length;
        length += 4;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(PRINT_RASTER_BIT_IMAGE, 0, command, offset, PRINT_RASTER_BIT_IMAGE.length);
        offset += PRINT_RASTER_BIT_IMAGE.length;

        /* width */
        int x = width / 8;
        if ((width % 8) != 0) {
            x += 1;
        }
        int xl = x % 256;
        int xh = x / 256;

        command[offset++] = (byte) (xl & 0xFF);
        command[offset++] = (byte) (xh & 0xFF);

        /* height */
        int yl = height % 256;
        int yh = height / 256;

        command[offset++] = (byte) (yl & 0xFF);
        command[offset++] = (byte) (yh & 0xFF);

        return command;
    }

    /**
     * Creates a command to start/end processing of Tag.
     *
     * @return Command
     */
    private byte[] getCommandTagProcessing() {

        // Returns the shared constant array itself, so callers must not modify it; the same
        // applies to the other getters that return a command constant.
        return START_TAG_PROCESSING;
    }

    /**
     * Creates a command to register an image in graphics memory for stamp.<br/>
     * Visible only by the library.
     *
     * @param num1   Number 1
     * @param num2   Number 2
     * @param width  Width
     * @param height Height
     * @return Command
     */
    private byte[] getCommandRegisterStamp(int num1, int num2, int width, int height) {

        int length = 0;
        byte[] command;
        length += REGISTER_STAMP.length;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(REGISTER_STAMP, 0, command, offset, REGISTER_STAMP.length);

        /* Length */
        int x = width / 8;
        if ((width % 8) != 0) {
            x += 1;
        }
        // Block length counts the eleven fixed bytes after the length field plus the bit data, one
        // bit per dot and each row padded to whole bytes. For width 100 and height 50: x = 13 and
        // length_1 = 11 + 650 = 661, which gives p1 = 149, p2 = 2, p3 = 0, p4 = 0.
        int length_1 = 11 + (x * height);
        int p1 = length_1 % 256;
        int p2 = length_1 / 256;
        int p3 = length_1 / (256 * 256);
        int p4 = length_1 / (256 * 256 * 256);

        // The little-endian length overwrites template bytes 3 to 6, which are zero in
        // REGISTER_STAMP. The masks keep only the low byte of each quotient, so p2 = 2 for 661 but
        // p2 = 4 for 1100.
        offset = 3;
        command[offset++] = (byte) (p1 & 0xFF);
        command[offset++] = (byte) (p2 & 0xFF);
        command[offset++] = (byte) (p3 & 0xFF);
        command[offset++] = (byte) (p4 & 0xFF);

        /* Form ID */
        offset = 10;
        command[offset++] = (byte) (num1 & 0xFF);
        command[offset++] = (byte) (num2 & 0xFF);

        /* Image size */
        int xl = x * 8 % 256;
        int xh = x * 8 / 256;
        int yl = height % 256;
        int yh = height / 256;

        // Image size goes into bytes 13 to 16. Byte 17 is left as the template's last byte.
        offset = 13;
        command[offset++] = (byte) (xl & 0xFF);
        command[offset++] = (byte) (xh & 0xFF);
        command[offset++] = (byte) (yl & 0xFF);
        command[offset++] = (byte) (yh & 0xFF);

        return command;
    }

    /**
     * Creates a command to print a stamp.<br/>
     * Visible only by the library.
     *
     * @param num1 Number 1
     * @param num2 Number 2
     * @return Command
     */
    private byte[] getCommandPrintStamp(int num1, int num2) {

        int length = 0;
        byte[] command;
        length += PRINT_STAMP.length;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(PRINT_STAMP, 0, command, offset, PRINT_STAMP.length);

        /* Form ID */
        offset = 7;
        command[offset++] = (byte) (num1 & 0xFF);
        command[offset++] = (byte) (num2 & 0xFF);

        return command;
    }

    /**
     * Creates a command to delete a stamp image.<br/>
     * Visible only by the library.
     *
     * @param num1 Number 1
     * @param num2 Number 2
     * @return Command
     */
    private byte[] getCommandUnregisterStamp(int num1, int num2) {

        int length = 0;
        byte[] command;
        length += UNREGISTER_STAMP.length;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(UNREGISTER_STAMP, 0, command, offset, UNREGISTER_STAMP.length);

        /* Form ID */
        offset = 7;
        command[offset++] = (byte) (num1 & 0xFF);
        command[offset++] = (byte) (num2 & 0xFF);

        return command;

    }

    /**
     * Creates a command to register Style Sheet.<br/>
     * Visible only by the library.
     *
     * @param num   Number
     * @param styleNum Style number
     * @return Command
     */
    private byte[] getCommandRegisterStyleSheet(int num, int styleNum) {

        int length = 0;
        byte[] command;
        length += REGISTER_STYLE_SHEET.length;
        length += 2;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(REGISTER_STYLE_SHEET, 0, command, offset, REGISTER_STYLE_SHEET.length);
        offset += REGISTER_STYLE_SHEET.length;

        // The number and style count are each sent as a single byte; countStyleNum caps the count
        // at 64.
        command[offset++] = (byte) (num & 0xFF);
        command[offset++] = (byte) (styleNum & 0xFF);

        return command;
    }

    /**
     * Creates a command to delete Style Sheet.<br/>
     * Visible only by the library.
     *
     * @param num Number
     * @return Command
     */
    private byte[] getCommandUnregisterStyleSheet(int num) {

        int length = 0;
        byte[] command;
        length += UNREGISTER_STYLE_SHEET.length;
        // Room is made for two parameter bytes, but only the number is written, so the last byte
        // is always 0.
        length += 2;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(UNREGISTER_STYLE_SHEET, 0, command, offset, UNREGISTER_STYLE_SHEET.length);
        offset += UNREGISTER_STYLE_SHEET.length;

        command[offset++] = (byte) (num & 0xFF);

        return command;
    }

    /**
     * Creates a command to set execution results response flag.<br/>
     * Visible only by the library.
     *
     * @param code Execution code
     * @return Command
     */
    private byte[] getCommandExecutionResponseRequest(int code) {

        int length = 0;
        byte[] command;
        length += EXECUTION_RESPONSE_REQUEST.length;
        length += 1;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(EXECUTION_RESPONSE_REQUEST, 0, command, offset, EXECUTION_RESPONSE_REQUEST.length);
        offset += EXECUTION_RESPONSE_REQUEST.length;
        command[offset] = (byte) (code & 0xFF);

        return command;
    }

    /**
     * Creates a command to acquire user area remaining capacity.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandUserAreaRemainingCapacityResponse() {

        return USER_AREA_REMAINING_CAPACITY_RESPONSE;

    }

    /**
     * Creates a command to acquire arrange user area remaining capacity response.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandArrangeUserAreaRemainingCapacityResponse() {

        return ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE;

    }

    /**
     * Creates a command to acquire NV Graphics Memory Remaining Capacity.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandNvGraphicsMemoryRemainingCapacity() {

        return NV_GRAPHICS_MEMORY_REMAINING_CAPACITY;
    }

    /**
     * Creates a command to acquire NV Graphics Memory Key Code.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandNvGraphicsMemoryKeyCode() {

        return NV_GRAPHICS_MEMORY_KEY_CODE;

    }

    /**
     * Creates a command to set the Set Image Output Order to MSB.<br/>
     * Visible only by the library.
     *
     * @return Command
     * @see #getCommandSelectImageLsbMsb(Boolean)
     */
    private byte[] getCommandSelectImageMsb() {
        return getCommandSelectImageLsbMsb(true);
    }

    /**
     * Creates a command to set the Set image output order.<br/>
     * Visible only by the library.
     *
     * @param msb If True, sets MSB first, otherwise LSB first
     * @return Command
     */
    private byte[] getCommandSelectImageLsbMsb(Boolean msb) {

        int length = 0;
        byte[] command;
        length += SELECT_IMAGE_LSB_MSB.length;
        length += IMAGE_MSB.length;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(SELECT_IMAGE_LSB_MSB, 0, command, offset, SELECT_IMAGE_LSB_MSB.length);
        offset += SELECT_IMAGE_LSB_MSB.length;

        // IMAGE_MSB and IMAGE_LSB are both one byte long, so the size computed from IMAGE_MSB fits
        // either choice. A null msb throws NullPointerException on unboxing.
        System.arraycopy((msb) ? IMAGE_MSB : IMAGE_LSB, 0, command, offset, (msb) ? IMAGE_MSB.length : IMAGE_LSB.length);

        return command;
    }

    /**
     * Creates a command to acquire printer ID.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandSendPrinterID() {
        return SEND_PRINTER_ID;
    }

    /**
     * Creates a tcp/ip printer reset request.<br/>
     * Visible only by the library.
     *
     * @return Command
     */
    private byte[] getCommandTcpResetRequest() {
        byte[] command;

        // The reset request is a TcpRequestPacket with code 64; the status request uses code 0.
        TcpRequestPacket tcpRequestPacket = new TcpRequestPacket((byte) 64);
        command = tcpRequestPacket.getPacketData();

        return command;
    }

    /**
     * Gets command for text modification.<br/>
     *
     * @param bold       Defines text bold
     * @param underline  Defines text underline
     * @param reverse    Defines text reverse
     * @param font       Defines text font
     * @param scale      Scaling factor
     * @param alignment  Print alignment
     * @return Command
     *
     */
    @Override
    public byte[] getPrinterCommandTextDecoration(CharacterBold bold, CharacterUnderline underline, CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment alignment) throws PrinterException {
        int length = 0;
        byte[] command;

        length += SELECT_FONT_SIZE.length;
        length += SELECT_KANJI_FONT_SIZE.length;
        length += SET_BOLD.length;
        length += SET_UNDERLINE.length;
        length += SET_KANJI_UNDERLINE.length;
        length += SET_REVERSE.length;
        length += SELECT_CHARA_SIZE.length;
        length += SET_POSITION.length;
        length += FEED_FORWARD_PAPER.length;
        // The eight parameter bytes are font, kanji font, bold, underline, kanji underline,
        // reverse, scale and alignment. The size assumes every switch below writes exactly one
        // byte. A value that falls to a default branch shifts the following bytes and leaves zeros
        // at the end of the array.
        length += 8;
        command = new byte[length];

        int offset = 0;
        /* Get paper feed command string */
        System.arraycopy(FEED_FORWARD_PAPER, 0, command, offset, FEED_FORWARD_PAPER.length);
        offset += FEED_FORWARD_PAPER.length;

        /* Obtains alphanumeric character size designating character string */
        System.arraycopy(SELECT_FONT_SIZE, 0, command, offset, SELECT_FONT_SIZE.length);
        offset += SELECT_FONT_SIZE.length;
        switch (font) {
            // Both font sizes share the same selector values: FONT_A sends FONT_SIZE_24 and FONT_B
            // sends FONT_SIZE_16, for alphanumeric and kanji alike.
            case FONT_A:
                command[offset++] = FONT_SIZE_24[0];
                break;
            case FONT_B:
                command[offset++] = FONT_SIZE_16[0];
                break;
            default:
                break;
        }

        /* Obtains Kanji size designating character string */
        System.arraycopy(SELECT_KANJI_FONT_SIZE, 0, command, offset, SELECT_KANJI_FONT_SIZE.length);
        offset += SELECT_KANJI_FONT_SIZE.length;
        switch (font) {
            case FONT_A:
                command[offset++] = FONT_SIZE_24[0];
                break;
            case FONT_B:
                command[offset++] = FONT_SIZE_16[0];
                break;
            default:
                break;
        }

        /* Gets bold character designating character string */
        System.arraycopy(SET_BOLD, 0, command, offset, SET_BOLD.length);
        offset += SET_BOLD.length;
        switch (bold) {
            case BOLD:
                command[offset++] = BOLD[0];
                break;
            case BOLD_CANCEL:
                command[offset++] = BOLD_DEFAULT[0];
                break;
            default:
                break;
        }

        /* Gets underline character designating character string */
        System.arraycopy(SET_UNDERLINE, 0, command, offset, SET_UNDERLINE.length);
        offset += SET_UNDERLINE.length;
        // The same underline value is sent to both the alphanumeric and kanji underline commands.
        command[offset++] = (byte) (underline.getValue() & 0x7F);

        System.arraycopy(SET_KANJI_UNDERLINE, 0, command, offset, SET_KANJI_UNDERLINE.length);
        offset += SET_KANJI_UNDERLINE.length;
        command[offset++] = (byte) (underline.getValue() & 0x7F);

        /* Gets white/black reverse designating character string */
        System.arraycopy(SET_REVERSE, 0, command, offset, SET_REVERSE.length);
        offset += SET_REVERSE.length;
        switch (reverse) {
            case REVERSE_CANCEL:
                command[offset++] = REVERSE_DEFAULT[0];
                break;
            case REVERSE:
                command[offset++] = REVERSE[0];
                break;
            default:
                break;
        }

        /* Obtains character size designating string */
        System.arraycopy(SELECT_CHARA_SIZE, 0, command, offset, SELECT_CHARA_SIZE.length);
        offset += SELECT_CHARA_SIZE.length;
        command[offset++] = (byte) (scale.getValue() & 0x7F);

        // Only the three alignments emit a position command. Any other value leaves the final
        // three bytes zero.
        switch (alignment) {
            case ALIGNMENT_LEFT:
            case ALIGNMENT_CENTER:
            case ALIGNMENT_RIGHT:
                /* Obtain print position designating string */
                System.arraycopy(SET_POSITION, 0, command, offset, SET_POSITION.length);
                offset += SET_POSITION.length;
                command[offset++] = (byte) ((alignment.getValue()) & 0x7F);
                break;
            default:
                break;
        }

        return command;
    }

    /**
     * Visible only by the library.
     *
     * @param moduleWidth          The value used for printing the bar code
     * @return Command
     * @see ModuleSize
     */
    @Override
    protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleWidth) throws PrinterException {
        // With no ratio given, the default is NWRATIO_1TO2_5, the same ratio printBarcode passes.
        return getPrinterCommandBarcodeModuleSize(moduleWidth, NwRatio.NWRATIO_1TO2_5);
    }

    /**
     * Visible only by the library.
     *
     * @param moduleWidth          The value used for printing the bar code
     * @param nwRatio ratio of the barcode width
     * @return Command
     * @see ModuleSize
     * @see NwRatio
     */
    @Override
    protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleWidth, NwRatio nwRatio) throws PrinterException {
        int length = 0;
        byte[] command;

        length += BARCODE_HORIZONTAL_SIZE.length;
        length += BARCODE_NW_RATIO.length;
        length += 2;
        command = new byte[length];

        int offset = 0;
        System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, command, offset, BARCODE_HORIZONTAL_SIZE.length);
        offset += BARCODE_HORIZONTAL_SIZE.length;
        command[offset++] = (byte) (moduleWidth.getValue() & 0x7F);

        System.arraycopy(BARCODE_NW_RATIO, 0, command, offset, BARCODE_NW_RATIO.length);
        offset += BARCODE_NW_RATIO.length;
        // Same minus-11 offset as getCommandBarcodeNwRatio. The two methods must stay in step.
        command[offset++] = (byte) ((nwRatio.getValue() - 11) & 0x7F);

        return command;
    }

	/**
	 * Sets real time command function.<br/>
	 * Visible only by the library.<br/>
	 * <br/>
	 * No command provided for POS printer.<br/>
	 */
    protected void setRealTimeCommand() throws PrinterException {

    }

    /**
     * Get function setting values
     * Visible only by the library.
     *
     * @param buf      Buffer for setting data
     * @param response Function setting values
     * @throws PrinterException (ERROR_INVALID_PARAM)
     *                          Parameter is invalid.   <br/>
     */
    @Override
    protected void setFunctionSettingValue(byte[] buf, int[] response) throws PrinterException {

        /* check parameter */
        if (buf == null || buf.length < FUNCTION_SETTING_RESPONSE_SIZE) {
            // The response must also hold at least 40 entries, or the copy throws
            // ArrayIndexOutOfBoundsException. Each value is kept to its low 8 bits.
            throw new PrinterException(-9999, "Parameter is invalid.:buffer size is less than 40.");
        }

        for (int i = 0; i < FUNCTION_SETTING_RESPONSE_SIZE; i++) {
            buf[i] = (byte) (response[i] & 0xFF);
        }
    }

    /**
     * Analyzes the response code
     * Visible only by the library.
     *
     * @param buf          Response data
     * @param responseType Response type
     */
    @Override
    protected void analyzeReceiveData(int[] buf, int responseType) throws PrinterException {
        boolean result = false;
        int apiId = 0;

        /* Sets the ApiId */
        switch (responseType) {
            /* Command no response */
            case 100:
            case 101:
            case 102:
            case 200:
            case 300:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 600:
            case 601:
            case 602:
            case 700:
            case 701:
            case 800:
            case 801:
            case 802:
            // All listed types and unknown ones use apiId 0 and keep the previous receive buffer.
            default:
                break;

            /* gets response to automatic data transmission */
            case 1:
                // Buffer sizes match the completion counts checked later: 8 nibbles for serial
                // status frames, 21 bytes for TCP status packets.
                if (!(mPortManager instanceof TcpManager)) {
                    mReceiveData = new byte[8];
                } else {
                    mReceiveData = new byte[21];
                }
                apiId = 6;
                mReceiveOffset = 0;
                break;

            /* get function setting value */
            case 8:
                // 82 slots hold the 80 data nibbles that complete the settings reply.
                mReceiveData = new byte[82];
                apiId = 1;
                mReceiveOffset = 0;
                break;

            /* get printer id */
            case 9:
                // Four slots for the printer ID, which completes at two nibbles.
                mReceiveData = new byte[4];
                apiId = 1;
                mReceiveOffset = 0;
                break;

            /* response of printer initialization */
            case COMMAND_INITIALIZE_PRINTER:
                // mReceiveData and mReceiveOffset are not reset here, because the initialization
                // check reads only the incoming bytes.
                apiId = 1;
                break;

            /* execution results response */
            case 2:
                // The execution response reads the incoming bytes directly, so no receive buffer
                // is reset.
                apiId = 13;
                break;

            /* get remaining capacity information */
            case 3:
            case 4:
            case 5:
                mReceiveData = new byte[8];
                mReceiveOffset = 0;
                apiId = 13;
                break;

            // Only TCP needs a packet buffer. The USB check looks at incoming bytes directly, and
            // other ports reuse whatever mReceiveData is already allocated.
            case COMMAND_PRINTER_RESET:
                if (mPortManager instanceof TcpManager) {
                    mReceiveData = new byte[21];
                }
                mReceiveOffset = 0;
                apiId = 12;
                break;

        }

        /* Sets the current time */
        Date date = new Date();
        long sendTime = date.getTime();

        /* Loop until receiving data valid */
        long receiveTime;
        // The deadline is fixed once at entry; each pass asks receive() only for the time left,
        // for example a 3000 ms timeout with 1200 ms gone leaves 1800. The loop itself ends only
        // on a valid response or an exception.
        do {
            date = new Date();
            receiveTime = date.getTime();

            /* Get response data from response receive buffer */
            byte[] response = mPortManager.receive(apiId, (int) ((sendTime + mReceiveTimeout) - receiveTime));

            /* Check the valid response */
            result = checkPrinterResponse(buf, response, responseType);
        } while (!result);

    }

    /**
     * Analyzes the response code
     * Visible only by the library.
     *
     * @param buf          Response data
     * @param responseType Response type
     */
    @Override
    protected void analyzeReceiveData(ArrayList<String> buf, int responseType) throws PrinterException {
        boolean result = false;
        int apiId = 0;

        /* Sets the ApiId */
        switch (responseType) {
            /* Response request of DB image list */
            case 6:
                // 128 slots bound the status byte plus the key pairs of one image list.
                mReceiveData = new byte[128];
                mReceiveOffset = 0;
                apiId = 13;
                break;

            default:
                break;
        }

        /* Sets the current time */
        Date date = new Date();
        long sendTime = date.getTime();

        /* Loop until receiving data valid */
        long receiveTime;
        // Same fixed-deadline loop as the int[] variant, for list responses.
        do {
            date = new Date();
            receiveTime = date.getTime();

            /* Get response data from response receive buffer */
            byte[] response = mPortManager.receive(apiId, (int) ((sendTime + mReceiveTimeout) - receiveTime));

            /* Check the valid response */
            result = checkPrinterResponse(buf, response, responseType);
        } while (!result);
    }

    /**
     * check the response result.
     *
     * @param buf          Response data
     * @param response     Response
     * @param responseType Response type
     * @return If the result of check is valid, returns True.
     * If invalid, returns False
     */
    private boolean checkPrinterResponse(int[] buf, byte[] response, int responseType) throws PrinterException {
        boolean result = false;

        /* check null , size of response */
        if (response == null || response.length == 0) {
            return false;
        }
        switch (responseType) {
            /* Response of automatic data transmission */
            case 1:
                /* based on the connection type */
                if (!(mPortManager instanceof TcpManager)) {
                    // Serial status frames carry one nibble per byte. 0xCn starts a frame, 0xDn
                    // continues it, 0x1n bytes are skipped without breaking the frame, and any
                    // other byte discards what was collected. mReceiveOffset lives in a field, so
                    // a frame split across two receive() chunks still completes.
                    for (int i = 0; i < response.length; i++) {
                        /* start data */
                        if ((response[i] & 0xF0) == 0xC0) {
                            mReceiveOffset = 0;
                            mReceiveData[mReceiveOffset++] = (byte) (response[i] & 0x0F);
                        }
                        /* following data */
                        else if (mReceiveOffset > 0 && (response[i] & 0xF0) == 0xD0) {
                            mReceiveData[mReceiveOffset++] = (byte) (response[i] & 0x0F);
                            // After eight nibbles the value is rebuilt most significant pair
                            // first; nibbles [7] and [6] form the top byte. For example, nibbles
                            // 1,2,0,0,0,0,0,0 (index 0 to 7) give the bytes 00 00 00 21, which
                            // readInt turns into 0x21. Each stored nibble is 0 to 15, so the shift
                            // and add cannot carry into the next byte.
                            if (mReceiveOffset == 8) {
                                /* Get 4-byte data as integer format */
                                byte[] status = {
                                        (byte) ((mReceiveData[7] << 4) + mReceiveData[6]),
                                        (byte) ((mReceiveData[5] << 4) + mReceiveData[4]),
                                        (byte) ((mReceiveData[3] << 4) + mReceiveData[2]),
                                        (byte) ((mReceiveData[1] << 4) + mReceiveData[0]),
                                };
                                DataInputStream dataInputStream = null;
                                try {
                                    dataInputStream = new DataInputStream(new ByteArrayInputStream(status));
                                    buf[0] = dataInputStream.readInt();
                                } catch (IOException e) {
                                    buf[0] = 0;
                                } finally {
                                    if (dataInputStream != null) {
                                        try {
                                            dataInputStream.close();
                                        } catch (IOException e) {
                                            /* ignore */
                                        }
                                    }
                                }
                                result = true;
                                // Stops at the first complete frame; any bytes after it in this
                                // chunk are not examined.
                                break;
                            }
                        } else if ((response[i] & 0xF0) != 0x10) {
                            mReceiveOffset = 0;
                        }
                    }
                } else {
                    // TCP status packets are raw bytes starting with 0x53. Every byte after the
                    // start, including one seen before any 0x53, is stored at mReceiveOffset, so
                    // the 21-byte buffer allocated for response type 1 bounds the packet.
                    for (int i = 0; i < response.length; i++) {
                        /* start data */
                        if (response[i] == 0x53) {
                            mReceiveOffset = 0;
                            mReceiveData[mReceiveOffset++] = response[i];
                        }
                        /* real data */
                        else {
                            mReceiveData[mReceiveOffset++] = response[i];

                            /* data for determining change */
                            if (mReceiveOffset == 6) {
                                if (response[i] == (byte) 0xC0) {
                                    buf[0] = 0;
                                    result = true;
                                    break;
                                }
                            }
                            /* full data */
                            else if (mReceiveOffset == 21) {

                                /* Get 4-byte data as integer format */
                                byte[] status = {
                                        (byte) (((mReceiveData[20] & 0x0F) << 4) + (mReceiveData[19] & 0x0F)),
                                        (byte) (((mReceiveData[18] & 0x0F) << 4) + (mReceiveData[17] & 0x0F)),
                                        (byte) (((mReceiveData[16] & 0x0F) << 4) + (mReceiveData[15] & 0x0F)),
                                        (byte) (((mReceiveData[14] & 0x0F) << 4) + (mReceiveData[13] & 0x0F)),
                                };
                                DataInputStream dataInputStream = null;
                                try {
                                    dataInputStream = new DataInputStream(new ByteArrayInputStream(status));
                                    buf[0] = dataInputStream.readInt();
                                } catch (IOException e) {
                                    buf[0] = 0;
                                } finally {
                                    if (dataInputStream != null) {
                                        try {
                                            dataInputStream.close();
                                        } catch (IOException e) {
                                            /* ignore */
                                        }
                                    }
                                }
                                result = true;
                                break;
                            }
                        }
                    }
                }
                break;

            /* Execution results response */
            case 2:
                /* check the function code */
                for (int i = 0; i < response.length; i++) {
                    // The caller must preload buf[0]; only a byte from 0x80 to 0x8F whose low
                    // nibble equals buf[0]'s low nibble is accepted. For buf[0] = 3, a response
                    // byte of 0x83 is accepted and stored as 0x83, replacing the request code.
                    int res = response[i] & 0xFF;
                    if (res >= 0x80 && res <= 0x8F && (buf[0] & 0x0F) == (response[i] & 0x0F)) {
                        buf[0] = res;
                        result = true;
                    }
                }
                break;

            /* Remaining capacity information */
            case 3:
            case 4:
            case 5:
                // Capacity replies are framed as 0x0E header, data nibbles in 0xEn or 0xFn bytes,
                // and a terminating 0x00. 0x1n bytes are skipped, and any other byte restarts
                // collection.
                for (int i = 0; i < response.length; i++) {
                    /* header */
                    if ((response[i] & 0xFF) == 0x0E) {
                        mReceiveOffset = 0;
                    }
                    /* end */
                    else if ((response[i] & 0xFF) == 0x00) {
                        /* If all the data is received */
                        if (mReceiveOffset == 8) {
                            /* Get 4-byte data as integer format */
                            byte[] status = {
                                    (byte) ((mReceiveData[7] << 4) + mReceiveData[6]),
                                    (byte) ((mReceiveData[5] << 4) + mReceiveData[4]),
                                    (byte) ((mReceiveData[3] << 4) + mReceiveData[2]),
                                    (byte) ((mReceiveData[1] << 4) + mReceiveData[0]),
                            };
                            DataInputStream dataInputStream = null;
                            try {
                                dataInputStream = new DataInputStream(new ByteArrayInputStream(status));
                                buf[0] = dataInputStream.readInt();
                            } catch (IOException e) {
                                buf[0] = 0;
                            } finally {
                                if (dataInputStream != null) {
                                    try {
                                        dataInputStream.close();
                                    } catch (IOException e) {
                                        /* ignore */
                                    }
                                }
                            }
                            result = true;
                            break;
                        }
                    }
                    /* data nibble */
                    else if ((response[i] & 0xF0) == 0xF0 || (response[i] & 0xF0) == 0xE0) {
                        mReceiveData[mReceiveOffset++] = (byte) (response[i] & 0x0F);
                    } else if ((response[i] & 0xF0) != 0x10) {
                        mReceiveOffset = 0;
                    }
                }
                break;

            /* Function setting value */
            case 8:
                // Function settings use the same 0x0E / nibble / 0x00 framing but need exactly 80
                // nibbles, which give 40 bytes.
                for (int i = 0; i < response.length; i++) {
                    if ((response[i] & 0xFF) == 0x0E) {
                        mReceiveOffset = 0;
                    } else if ((response[i] & 0xFF) == 0x00) {
                        if (mReceiveOffset == 80) {
                            for (int j = 0; j < FUNCTION_SETTING_RESPONSE_SIZE; j++) {
                                // Bytes are rebuilt low nibble first: nibbles [2j] = 0x8 and
                                // [2j+1] = 0x1 give 0x18. The cast to byte means values from 0x80
                                // upward are stored in buf as negative ints.
                                buf[j] = (byte) ((mReceiveData[j * 2 + 1] << 4) + mReceiveData[j * 2]);
                            }
                            result = true;
                            break;
                        }
                    }
                    /* data nibble */
                    else if ((response[i] & 0xF0) == 0xF0 || (response[i] & 0xF0) == 0xE0) {
                        mReceiveData[mReceiveOffset++] = (byte) (response[i] & 0x0F);
                    } else if ((response[i] & 0xF0) != 0x10) {
                        mReceiveOffset = 0;
                    }
                }
                break;

            /* Printer ID */
            case 9:
                for (int i = 0; i < response.length; i++) {
                    if ((response[i] & 0xFF) == 0x0E) {
                        mReceiveOffset = 0;
                    } else if ((response[i] & 0xFF) == 0x00) {
                        // The printer ID reply is two nibbles, giving one byte. As with the
                        // settings reply, an ID of 0x80 or more comes back negative. That matches
                        // mPrinterID, because a byte field is sign-extended in the same way when
                        // compared.
                        if (mReceiveOffset == 2) {
                            for (int j = 0; j < PRINTER_ID_SIZE; j++) {
                                buf[j] = (byte) ((mReceiveData[j * 2 + 1] << 4) + mReceiveData[j * 2]);
                            }
                            result = true;
                            break;
                        }
                    }
                    /* data nibble */
                    else if ((response[i] & 0xF0) == 0xF0 || (response[i] & 0xF0) == 0xE0) {
                        mReceiveData[mReceiveOffset++] = (byte) (response[i] & 0x0F);
                    } else if ((response[i] & 0xF0) != 0x10) {
                        mReceiveOffset = 0;
                    }
                }
                break;

            /* response of printer initialization */
            case COMMAND_INITIALIZE_PRINTER:
                for (int i = 0; i < response.length; i++) {
                    // Initialization is confirmed by a 0xB2 byte anywhere in the chunk; all other
                    // bytes are ignored. Only buf[0] is written.
                    if ((response[i] & 0xFF) == 0xB2) {
                        buf[0] = response[i];
                        result = true;
                    }
                }
                break;

            /* printer reset */
            case COMMAND_PRINTER_RESET:

                // Over USB a reset is confirmed by a 0xB1 byte anywhere in the chunk. Any other
                // port type goes through the same 0x53-started packet parsing as the TCP status
                // reply.
                if (mPortManager instanceof UsbManager) {
                    for (int i = 0; i < response.length; i++) {
                        if ((response[i] & 0xFF) == 0xB1) {
                            buf[0] = response[i];
                            result = true;
                        }
                    }

                } else {
                    for (int i = 0; i < response.length; i++) {
                        /* start data */
                        if (response[i] == 0x53) {
                            mReceiveOffset = 0;
                            mReceiveData[mReceiveOffset++] = response[i];
                        }
                        /* real data */
                        else {
                            mReceiveData[mReceiveOffset++] = response[i];

                            /* data for determining change */
                            if (mReceiveOffset == 6) {
                                if (response[i] == (byte) 0xC0) {
                                    buf[0] = 0;
                                    result = true;
                                    break;
                                }
                            }
                            /* full data */
                            else if (mReceiveOffset == 21) {

                                /* Get 4-byte data as integer format */
                                byte[] status = {
                                        (byte) (((mReceiveData[20] & 0x0F) << 4) + (mReceiveData[19] & 0x0F)),
                                        (byte) (((mReceiveData[18] & 0x0F) << 4) + (mReceiveData[17] & 0x0F)),
                                        (byte) (((mReceiveData[16] & 0x0F) << 4) + (mReceiveData[15] & 0x0F)),
                                        (byte) (((mReceiveData[14] & 0x0F) << 4) + (mReceiveData[13] & 0x0F)),
                                };
                                DataInputStream dataInputStream = null;
                                try {
                                    dataInputStream = new DataInputStream(new ByteArrayInputStream(status));
                                    buf[0] = dataInputStream.readInt();
                                } catch (IOException e) {
                                    buf[0] = 0;
                                } finally {
                                    if (dataInputStream != null) {
                                        try {
                                            dataInputStream.close();
                                        } catch (IOException e) {
                                            /* ignore */
                                        }
                                    }
                                }
                                result = true;
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * check the response result.
     *
     * @param buf          Response data
     * @param response     Response
     * @param responseType Response type
     * @return If the result of check is valid, returns True.
     * If invalid, returns False
     */
    private boolean checkPrinterResponse(ArrayList<String> buf, byte[] response, int responseType) throws PrinterException {
        boolean result = false;

        /* check null, 0 */
        if ((response != null) && (response.length != 0)) {

            switch (responseType) {
                /* DB image list */
                case 6:
                    // The image list is framed by 0x02 start and 0x00 end. Bytes 0x20 to 0x7F are
                    // stored, 0x1n bytes are skipped, and anything else restarts collection.
                    for (int i = 0; i < response.length; i++) {
                        /* begin a list of images */
                        if ((response[i] & 0xFF) == 0x02) {
                            mReceiveOffset = 0;
                        }
                        /* end of the list */
                        else if ((response[i] & 0xFF) == 0x00) {
                            // Index 0 holds the status byte, and each key code is the pair at
                            // (1,2), (3,4), and so on; the last stored byte is never part of a
                            // pair. With mReceiveOffset = 6 the pairs are taken at j = 1 and 3,
                            // and index 5 is left out. The String is decoded with the platform
                            // default charset.
                            for (int j = 1; j < (mReceiveOffset - 1); j += 2) {
                                /* get the key code */
                                String imageString = new String(mReceiveData, j, 2);
                                /* add to the list */
                                buf.add(imageString);
                            }

                            /* sending ACK */
                            byte[] ack = new byte[]{0x06};
                            // ACK is sent for every terminated list, whatever its status. If the
                            // status is not 0x40, collected keys stay in buf and waiting
                            // continues, so a later list adds to the same buf.
                            mPortManager.send(13, ack, 0, 1, mSendTimeout);

                            /* If transmission check status is OK, flag is establish. */
                            if (mReceiveData[0] == 0x40) {
                                result = true;
                            }
                            break;
                        } else if (response[i] >= 0x20 && response[i] <= 0x7F) {
                            mReceiveData[mReceiveOffset++] = (byte) response[i];
                        } else if ((response[i] & 0xF0) != 0x10) {
                            mReceiveOffset = 0;
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        return result;
    }

    /**
     * obtains the character set name corresponding to the character code.<br/>
     * Visible only by the library.
     *
     * @param codePage Character code
     * @return Character set name
     */
    private String convertCharsetName(int codePage) {
        String charsetName = "";
        switch (codePage) {
            case 16:
                charsetName = "Cp1252";
                break;
            case 37:
                charsetName = "Cp864";
                break;
            case 45:
                charsetName = "Cp1250";
                break;
            case 46:
                charsetName = "Cp1251";
                break;
            case 47:
                charsetName = "Cp1253";
                break;
            case 48:
                charsetName = "Cp1254";
                break;
            case 1:
                charsetName = "SJIS";
                break;
            default:
                break;
        }
        return charsetName;
    }

    /**
     * If the size of the specified file is under limit, check returns True.
     * Visible only by the library.
     *
     * @param command Command
     * @param width  Width
     * @param height Height
     * @return If the file size is under the limit, returns True.
     * If the file size is over the limit, returns False.
     */
    @Override
    protected boolean checkImageFileSize(int command, int width, int height) {
        boolean check = false;
        switch (command) {
            case 10:
                // Both dimensions must be within the hard limit, and the width must fit the
                // print span. With a 576-dot span, 500 x 600 passes and 600 x 500 fails.
                // Before initializePrinter has run, mMaxPrintSpan is 0, so only zero-sized images
                // pass.
                if ((width <= REGISTER_STAMP_MAX_WIDTH && height <= REGISTER_STAMP_MAX_HEIGHT)
                        && (width <= mMaxPrintSpan)) {
                    check = true;
                }
                break;
            case 200:
                if ((width <= PRINT_RASTER_BIT_IMAGE_MAX_WIDTH && height <= PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT)
                        && (width <= mMaxPrintSpan)) {
                    check = true;
                }
                break;
            // Unknown command IDs are always rejected.
            default:
                break;
        }
        return check;
    }

    /**
     * Extended style print text data. Not supported by this printer.
     *
     * @param text  Print text data.
     * @param bold  CharacterBold,
     * @param underline  CharacterUnderline,
     * @param font  CharacterFont,
     * @param scale  CharacterScale
     * @throws PrinterException always
     *
     */
    @Override
    public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterFont font, CharacterScale scale) throws PrinterException {
        // Always fails with -1; extended text is not supported here.
        throw new PrinterException(-1, "Failed to get handle.");
    }

    /**
     * Prints a barcode.<br/>
     *
     * @param barcodeSymbol Barcode Symbol
     * @param text          Text data to print barcode
     * @param moduleWidth   Module Width
     * @param moduleHeight  Module Height
     * @param hriPosition   HRI Position
     * @param hriFont       HRI Font
     * @param alignment     Print Alignment
     * @throws PrinterException (ERROR_PRINT_NOT_OPEN)
     *                                   Port closed.   <br/>
     */
    @Override
    public void printBarcode(BarcodeSymbol barcodeSymbol, String text, ModuleSize moduleWidth, int moduleHeight, HriPosition hriPosition, CharacterFont hriFont, PrintAlignment alignment) throws PrinterException {

        /* Check connection */
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        // This overload always uses the 1:2.5 ratio, so callers cannot choose another.
        NwRatio nwRatio = NwRatio.NWRATIO_1TO2_5;
        checkParamPrintBarcode(barcodeSymbol, text, moduleWidth, moduleHeight, nwRatio);
        printBarcodeProcess(barcodeSymbol, text, moduleWidth, moduleHeight, hriPosition, hriFont, alignment, nwRatio);
    }

    /**
     * check print barcode parameter
     *
     * @param barcodeSymbol Barcode Symbol
     * @param text          Text data to print barcode
     * @param moduleWidth   Module Width
     * @param moduleHeight  Module Height
     * @param nwRatio       NW ratio
     * @throws PrinterException (ERROR_INVALID_PARAM)
     *                          Parameter is invalid.   <br/>
     *                          (ERROR_LONG_DATA)
     *                          Data is too long.   <br/>
     *
     */
    @Override
    protected void checkParamPrintBarcode(BarcodeSymbol barcodeSymbol, String text, ModuleSize moduleWidth, int moduleHeight, NwRatio nwRatio) throws PrinterException {
        // A null text throws NullPointerException before any check. The 150 limit counts chars,
        // not encoded bytes.
        int length = text.length();

        if (BARCODE_SIZE_MAX < length) {
            throw new PrinterException(-102, "Barcode data size is over 150 bytes.");
        }

        switch (moduleWidth) {
            /* Module width 2 to 6*/
            case BARCODE_MODULE_WIDTH_2:
            case BARCODE_MODULE_WIDTH_3:
            case BARCODE_MODULE_WIDTH_4:
            case BARCODE_MODULE_WIDTH_5:
            case BARCODE_MODULE_WIDTH_6:
                /* Barcode height is 1 to 255 */
                if (moduleHeight < 1 || 255 < moduleHeight) {
                    throw new PrinterException(-9999, "Parameter is invalid.:height is invalid.");
                }
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.:moduleWidth is invalid.");
        }

        switch (nwRatio) {
            /* nwRatio check */
            case NWRATIO_1TO2:
            case NWRATIO_1TO2_5:
            case NWRATIO_1TO3:
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.:nwRatio is invalid.");
        }

        switch (barcodeSymbol) {
            case BARCODE_SYMBOL_UPC_A:
            case BARCODE_SYMBOL_UPC_E: {
                /* data length check */
                if (length != 11 && length != 12) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
                }

                /* data check */

                Pattern pattern = Pattern.compile("^[0-9]+$");
                Matcher matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }
                break;
            }
            case BARCODE_SYMBOL_EAN13:
            case BARCODE_SYMBOL_JAN13: {
                /* data length check */
                if (length != 12 && length != 13) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
                }

                /* data check */

                Pattern pattern = Pattern.compile("^[0-9]+$");
                Matcher matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }
                break;
            }
            case BARCODE_SYMBOL_EAN8:
            case BARCODE_SYMBOL_JAN8: {
                /* data length check */
                if (length != 7 && length != 8) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
                }

                /* data check */

                Pattern pattern = Pattern.compile("^[0-9]+$");
                Matcher matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }
                break;
            }
            case BARCODE_SYMBOL_CODE39: {
                /* data check */

                Pattern pattern = Pattern.compile("^[ \\$%\\+\\-\\./0-9A-Z]+$");
                Matcher matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }
                break;
            }
            case BARCODE_SYMBOL_ITF: {
                /* data length check */
                if ((length % 2) != 0) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
                }

                /* data check */

                Pattern pattern = Pattern.compile("^[0-9]+$");
                Matcher matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }
                break;
            }
            case BARCODE_SYMBOL_CODABAR: {
                /* data check */

                Pattern pattern = Pattern.compile("^[A-D][0-9\\+\\./:\\$\\-]+[A-D]$");
                Matcher matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }
                break;
            }
            case BARCODE_SYMBOL_EAN13_ADDON:
            case BARCODE_SYMBOL_JAN13_ADDON: {
                /* data length check */
                if (length != 14 && length != 15 && length != 17 && length != 18) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
                }
                /* data check */

                Pattern pattern = Pattern.compile("^[0-9]+$");
                Matcher matcher = pattern.matcher(text);
                if (!matcher.matches()) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }
                break;
            }
            default:
                throw new PrinterException(-9999, "Parameter is invalid.:barcode Symbol is invalid.");
        }

    }

    /**
     * check print barcode process parameter
     *
     * @param barcodeSymbol Barcode Symbol
     * @param data          Data to print barcode
     * @param moduleWidth   Module Width
     * @param height        Barcode Height
     * @throws PrinterException (ERROR_INVALID_PARAM)
     *                          Parameter is invalid.   <br/>
     *                          (ERROR_LONG_DATA)
     *                          Data is too long.   <br/>
     *
     */
    @Override
    protected void checkParamPrintBarcode(BarcodeSymbol barcodeSymbol, byte[] data, ModuleSize moduleWidth, int height) throws PrinterException {

        // A null data array throws NullPointerException here.
        if (BARCODE_SIZE_MAX < data.length) {
            throw new PrinterException(-102, "Barcode data size is over 150 bytes.");
        }

        switch (moduleWidth) {
            /* Module width 2 to 6*/
            case BARCODE_MODULE_WIDTH_2:
            case BARCODE_MODULE_WIDTH_3:
            case BARCODE_MODULE_WIDTH_4:
            case BARCODE_MODULE_WIDTH_5:
            case BARCODE_MODULE_WIDTH_6:
                /* Barcode height is 1 to 255 */
                if (height < 1 || 255 < height) {
                    throw new PrinterException(-9999, "Parameter is invalid.:height is invalid.");
                }
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.:moduleWidth is invalid.");
        }

        switch (barcodeSymbol) {
            case BARCODE_SYMBOL_CODE93: {
                int dataInt;
                // An empty array gives lastDataIndex -1, so reading the last byte throws
                // ArrayIndexOutOfBoundsException.
                int lastDataIndex = data.length - 1;

                /* data check */
                for (int i = 0; i < lastDataIndex; i++) {
                    dataInt = (data[i] & 0xFF);
                    if (0 > dataInt || 46 < dataInt) {
                        throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
                    }
                }

                /* last data check */
                dataInt = (data[lastDataIndex] & 0xFF);
                // The last CODE93 byte must be 47 or more, which keeps it outside the range
                // allowed for data bytes.
                if (47 > dataInt) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }
                break;
            }
            case BARCODE_SYMBOL_CODE128: {
                // The first CODE128 byte must be 103 to 105. An empty array throws
                // ArrayIndexOutOfBoundsException here.
                int dataInt = (data[0] & 0xFF);

                /* start data check */
                if (103 > dataInt || dataInt > 105) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }
                int lastDataIndex = data.length - 1;
                /* data check */
                for (int i = 1; i < lastDataIndex; i++) {
                    int dataInt1 = (data[i] & 0xFF);
                    if (0 > dataInt1 || 102 < dataInt1) {
                        throw new PrinterException(-9999, "Parameter is invalid.:data length is invalid.");
                    }
                }
                /* last data check */
                dataInt = (data[lastDataIndex] & 0xFF);
                // The last CODE128 byte must be 103 or more.
                if (103 > dataInt) {
                    throw new PrinterException(-9999, "Parameter is invalid.:data is invalid.");
                }

                break;
            }
            default:
                throw new PrinterException(-9999, "Parameter is invalid.:barcode Symbol is invalid.");
        }
    }

    /**
     * check print PDF417 process parameters
     *
     * @param length        Data length
     * @param errorCorrect  Error Correct
     * @param row           PDF417 row
     * @param column        PDF417 column
     * @param moduleWidth   Module Width
     * @param moduleHeight  Module Height
     * @param pdf417Symbol  PDF417 Symbol
     * @throws PrinterException (ERROR_INVALID_PARAM)
     *                          Parameter is invalid.   <br/>
     *                          (ERROR_LONG_DATA)
     *                          Data is too long.   <br/>
     *
     */
    @Override
    protected void checkParamPrintPDF417(int length, ErrorCorrection errorCorrect, int row, int column, ModuleSize moduleWidth, int moduleHeight, Pdf417Symbol pdf417Symbol)
            throws PrinterException {
        if (PDF417_DATA_SIZE_MAX < length) {
            throw new PrinterException(-102, "PDF417 data size is over 499 bytes.");
        }

        switch (pdf417Symbol) {
            /* pdf417 mode */
            case PDF417_STANDARD:
            case PDF417_COMPACT:
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.:mode is invalid.");
        }

        switch (errorCorrect) {
            /* error correct check */
            case PDF417_ERROR_CORRECTION_0:
            case PDF417_ERROR_CORRECTION_1:
            case PDF417_ERROR_CORRECTION_2:
            case PDF417_ERROR_CORRECTION_3:
            case PDF417_ERROR_CORRECTION_4:
            case PDF417_ERROR_CORRECTION_5:
            case PDF417_ERROR_CORRECTION_6:
            case PDF417_ERROR_CORRECTION_7:
            case PDF417_ERROR_CORRECTION_8:
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.:errorCorrect is invalid.");
        }

        /* row check */
        if (0 != row && (3 > row || 90 < row)) {
            throw new PrinterException(-9999, "Parameter is invalid.:row is invalid.");
        }
        /* column check */
        if (0 != column && (1 > column || 30 < column)) {
            throw new PrinterException(-9999, "Parameter is invalid.:column is invalid.");
        }

        switch (moduleWidth) {
            /* Module width 2 to 4 */
            case PDF417_MODULE_WIDTH_2:
            case PDF417_MODULE_WIDTH_3:
            case PDF417_MODULE_WIDTH_4:
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.:moduleWidth is invalid.");
        }
        // Module height must be 2 to 127, which fits the 7-bit mask used by
        // getCommandPdfRowHeight.
        if (PDF417_MODULE_HEIGHT_MIN > moduleHeight || PDF417_MODULE_HEIGHT_MAX < moduleHeight) {
            throw new PrinterException(-9999, "Parameter is invalid.:moduleHeight is invalid.");
        }
    }

    /**
     * Registers a logo to a printer. Not supported by this printer.
     *
     * @param fileName File path.
     * @param id       Logo ID.
     * @throws PrinterException always
     */
    @Override
    public void registerLogo(String fileName, int id) throws PrinterException {
        // Logo registration always fails with -1.
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Prints a registered logo. Not supported by this printer.
     *
     * @param id Logo ID.
     * @throws PrinterException always
     */
    @Override
    public void printLogo(int id) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }


    /**
     * Deletes a registered logo. Not supported by this printer.
     *
     * @param id Logo ID.
     * @throws PrinterException always
     */
    @Override
    public void unregisterLogo(int id) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Check correct range of LogoId.
     *
     * @param logoId1 Logo ID
     * @param logoId2 Logo key code
     * @return Correct or uncorrect
     */
    @Override
    protected boolean checkLogoId(int logoId1, int logoId2) {
        // Both key codes must lie in 0x20 to 0x7E, the printable ASCII range, so they can be read
        // back as text by the image list parser.
        return (!(logoId1 < REGISTER_STAMP_MIN_NUM || logoId1 > REGISTER_STAMP_MAX_NUM) &&
                !(logoId2 < REGISTER_STAMP_MIN_NUM || logoId2 > REGISTER_STAMP_MAX_NUM));
    }

    /**
     * Checks correct range of StyleSheet number.
     *
     * @param num StyleSheet number
     * @return If correct range, returns true. Else  returns false.
     */
    @Override
    protected boolean checkStyleSheetNum(int num) {
        return !(num < REGISTER_STYLE_SHEET_MIN_NUM || num > REGISTER_STYLE_SHEET_MAX_NUM);
    }

    /**
     * Counts style number of the file.
     *
     * @param file File
     * @return style number
     * @throws PrinterException (ERROR_STYLE_OUT_OF_RANGE)
     *                          The number of styles is over 64.   <br/>
     *
     */
    @Override
    protected int countStyleNum(File file) throws PrinterException {
        int styleNum = FileUtil.countStyleNum(file);

        /* check style count */
        if (REGISTER_STYLE_SHEET_MAX_STYLE < styleNum) {
            throw new PrinterException(-502, "The number of styles is over 64.");
        }

        /* Avoiding negative numbers in the style */
        if (0 > styleNum) {
            styleNum = 0;
        }

        return styleNum;
    }

    /**
     * Resets printer.<br/>
     *
     * @throws PrinterException (ERROR_PRINT_NOT_OPEN)
     *                          Port closed.   <br/>
     */
    @Override
    public void resetPrinter() throws PrinterException {
        /* Check connection */
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        try {
            // Every path runs postprocessor in the finally block, including failures in send or
            // wait.
            preprocessor(12);

            /* Clear receive data */
            deleteReceiveData(12);
            // USB resets through the port's own reset call. Every other port sends the reset
            // request packet built by getCommandTcpResetRequest.
            if (mPortManager instanceof UsbManager) {
                /* send printer reset command */
                mPortManager.reset(mSendTimeout);

            } else {
                /* send reset request */
                byte[] resetCommand = getPrinterCommand(COMMAND_PRINTER_RESET);
                mPortManager.send(12, resetCommand, mSendTimeout);
            }

            // The flags are set before the wait, so they stay set even if the reset confirmation
            // times out.
            mChangeCodePage = true;
            mChangeInternationalCharacter = true;
            mChangeSelectImageLsbMsb = true;

            int[] buf = new int[1];
            /* wait for completion of printer reset */
            analyzeReceiveData(buf, COMMAND_PRINTER_RESET);

            /* closing the port */
            mPortManager.closeConnection();
        } finally {
            postprocessor(12, false);
        }
    }

    /**
     * Analyses print span.<br/>
     * Visible only by the library.<br/>
     *
     * @param span Print span
     */
    public void analyzePrintSpan(int span) {
        // The mapping is not in size order: 8 means 512 dots and 16 means 432. Unknown values fall
        // back to the widest span, 576.
        switch (span) {
            case 0:
                mMaxPrintSpan = MAX_PRINT_SPAN_360;
                break;
            case 8:
                mMaxPrintSpan = MAX_PRINT_SPAN_512;
                break;
            case 16:
                mMaxPrintSpan = MAX_PRINT_SPAN_432;
                break;
            case 24:
            default:
                mMaxPrintSpan = MAX_PRINT_SPAN_576;
                break;
        }
    }
}
