/*
 * Drives a receipt printer through a TCP, Bluetooth or USB port manager, turning each public call
 * into a series of command and data byte arrays sent through mPortManager. The real byte encodings
 * come from protected hooks such as getPrinterCommand, getTextBinaryData, checkImageFileSize and
 * the checkParam methods; in this class these return empty arrays or fixed booleans, or do
 * nothing, so a concrete subclass supplies the printer-specific bytes and limits. Nearly every
 * operation runs in the same order: check isConnect, validate, call preprocessor, send, then call
 * postprocessor from a finally block with a flag that says whether every send succeeded. Shared
 * state ties the calls together. The mChange flags, raised by the setters, by resetPrinter and by
 * reconnects, make the next text or image send re-issue its selections, and mLastImageSize with
 * mSendImageSize let abort pad out an interrupted image transfer.
 */
package com.brilavik.sdk.thermalprinter.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.port.BluetoothManager;
import com.brilavik.sdk.thermalprinter.port.ManagerBase;
import com.brilavik.sdk.thermalprinter.port.TcpManager;
import com.brilavik.sdk.thermalprinter.port.UsbManager;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.CuttingMethod;
import com.brilavik.sdk.thermalprinter.printerenum.DrawerNum;
import com.brilavik.sdk.thermalprinter.printerenum.ErrorCorrection;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.NwRatio;
import com.brilavik.sdk.thermalprinter.printerenum.Pdf417Symbol;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.printerenum.PulseWidth;
import com.brilavik.sdk.thermalprinter.printerenum.QrModel;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

/**
 *   This class processes communication with the printer.
 */
public abstract class PrinterBase {
	//------------------------------------------------------------
	// Public field
	//------------------------------------------------------------

	/**
	 * Character set code 1250
	 */
	public static final String CHARSET_CODE_PAGE_1250 = "Cp1250";
	/**
	 * Character set code 1251
	 */
	public static final String CHARSET_CODE_PAGE_1251 = "Cp1251";
	/**
	 * Character set code 1252
	 */
	public static final String CHARSET_CODE_PAGE_1252 = "Cp1252";
	/**
	 * Character set code 1253
	 */
	public static final String CHARSET_CODE_PAGE_1253 = "Cp1253";
	/**
	 * Character set code 1254
	 */
	public static final String CHARSET_CODE_PAGE_1254 = "Cp1254";
	/**
	 * Character set code 864
	 */
	public static final String CHARSET_CODE_PAGE_864 = "Cp864";
	/**
	 * Character set code Shift-JIS
	 */
	public static final String CHARSET_SHIFT_JIS = "SJIS";

	/**
	 * Maximum text size for sendText method
	 */
	public static final int  MAX_TEXT_SIZE = 16 * 1024;

	/**
	 * Maximum binary size for sendBinary method
	 */
	public static final int  MAX_BINARY_SIZE = 16 * 1024;

	/**
	 * Maximum function setting buffer size for getFunctionSetting method
	 */
	public static final int  MAX_FUNCTION_SETTING_SIZE = 256 - 2;

	/**
	 * Maximum qrcode size for printQRcode method
	 */
	public static final int  MAX_QRCODE_SIZE = 7089;

	//------------------------------------------------------------
	// Internal field
	//------------------------------------------------------------

	public static final int API_ID_CONNECT = 1;
	/**
	 * Operation identifiers passed to preprocessor, postprocessor and every mPortManager call;
	 * values 1 to 22 are distinct. Queries made inside another operation send under
	 * API_ID_GET_PRINTER_RESPONSE, as printLogo(String) and unregisterLogo(String) do, while the
	 * surrounding pre- and postprocessing use the outer operation's id.
	 */
	public static final int API_ID_DISCONNECT = 2;
	public static final int API_ID_SEND_TEXT = 3;
	public static final int API_ID_SEND_BINARY = 4;
	public static final int API_ID_SEND_DATA_FILE = 5;
	public static final int API_ID_GET_STATUS = 6;
	public static final int API_ID_ABORT = 7;
	public static final int API_ID_REGISTER_LOGO = 8;
	public static final int API_ID_UNREGISTER_LOGO = 9;
	public static final int API_ID_REGISTER_STYLE_SHEET = 10;
	public static final int API_ID_UNREGISTER_STYLE_SHEET = 11;
	public static final int API_ID_RESET_PRINTER = 12;
	public static final int API_ID_GET_PRINTER_RESPONSE = 13;
	public static final int API_ID_SEND_TEXT_EX = 14;
	public static final int API_ID_PRINT_BARCODE = 15;
	public static final int API_ID_PRINT_PDF417 = 16;
	public static final int API_ID_PRINT_QRCODE = 17;
	public static final int API_ID_PRINT_LOGO = 18;
	public static final int API_ID_CUT_PAPER = 19;
	public static final int API_ID_OPEN_DRAWER = 20;
	public static final int API_ID_BUZZER = 21;
	public static final int API_ID_GET_FUNCTION_SETTING = 22;

	/**
	 * Area selectors for the user-area registration command. sendLogoFile and unregisterLogo pass
	 * USER_AREA_STAMP as the area and, as the last parameter,
	 * USER_AREA_USER_DEFINED_USER_AREA_DOWNLOADED_CHARACTERS (1) to register or USER_AREA_CLEARS
	 * (0) to clear.
	 */
	private final static int USER_AREA_DOWNLOADED_CHARACTERS = 0;
	private final static int USER_AREA_REGISTERS = 1;
	private final static int USER_AREA_OPTIONAL_FONTS = 2;
	private final static int USER_AREA_STAMP = 3;
	private final static int USER_AREA_ROUTINE_FORMAT = 4;
	private final static int USER_AREA_ROUTINE_PARAMETER = 5;
	private final static int USER_AREA_USER_DEFINED_USER_AREA_DOWNLOADED_CHARACTERS = 1;
	private final static int USER_AREA_CLEARS = 0;

    /**
     * Patterns for barcode content. REGEX_NUMBER accepts one or more ASCII digits only.
     * REGEX_CODE39 accepts space, $ % + - . / digits and uppercase letters. REGEX_CODABAR needs a
     * start and a stop letter A to D around at least one digit or + . / : $ - character, so
     * "A123B" matches and "123" does not.
     */
    protected static final String REGEX_NUMBER = "^[0-9]+$";
    protected static final String REGEX_CODE39 = "^[ \\$%\\+\\-\\./0-9A-Z]+$";
    protected static final String REGEX_CODABAR = "^[A-D][0-9\\+\\./:\\$\\-]+[A-D]$";

    /**
     * Barcode limits for the checkParamPrintBarcode implementations: height 1 to 255 and at most
     * 255 data characters. Each fixed-length symbol family has two or four allowed lengths, for
     * example 7 or 8 for JAN8, 12 or 13 for JAN13 and 11 or 12 for UPC.
     */
    protected static final int BARCODE_HEIGHT_MIN = 1;
    protected static final int BARCODE_HEIGHT_MAX = 255;
    protected static final int BARCODE_MAX_LENGTH = 255;
    protected static final int BARCODE_JAN8_LENGTH_1 = 7;
    protected static final int BARCODE_JAN8_LENGTH_2 = 8;
    protected static final int BARCODE_JAN13_LENGTH_1 = 12;
    protected static final int BARCODE_JAN13_LENGTH_2 = 13;
    /**
     * These add-on lengths also drive printBarcodeProcess. 14 or 15 characters are a 12- or
     * 13-digit code plus a 2-digit add-on, and 17 or 18 characters end in a 5-digit add-on.
     */
    protected static final int BARCODE_JAN13_ADDON_LENGTH_1 = 14;
    protected static final int BARCODE_JAN13_ADDON_LENGTH_2 = 15;
    protected static final int BARCODE_JAN13_ADDON_LENGTH_3 = 17;
    protected static final int BARCODE_JAN13_ADDON_LENGTH_4 = 18;
    protected static final int BARCODE_UPC_LENGTH_1 = 11;
    protected static final int BARCODE_UPC_LENGTH_2 = 12;

    /**
     * Code value ranges for CODE128 and CODE93 data. CODE128 uses data codes 0 to 102 and start
     * codes 103 to 105, and CODE93 uses data codes 0 to 46 with 47 upward beyond them.
     */
    protected static final int CODE128_DATA_CODE_MIN = 0;
    protected static final int CODE128_DATA_CODE_MAX = 102;
    protected static final int CODE128_START_CODE_MIN = 103;
    protected static final int CODE128_START_CODE_MAX = 105;
    protected static final int CODE128_STOP_CODE_MIN = 103;
    protected static final int CODE93_DATA_CODE_MIN = 0;
    protected static final int CODE93_DATA_CODE_MAX = 46;
    protected static final int CODE93_STOP_CODE_MIN = 47;

    /**
     * PDF417 bounds available to checkParamPrintPDF417 implementations: 1 to 30 columns and 3 to
     * 90 rows.
     */
    protected static final int PDF417_COLUMN_MIN = 1;
    protected static final int PDF417_COLUMN_MAX = 30;
    protected static final int PDF417_ROW_MIN = 3;
    protected static final int PDF417_ROW_MAX = 90;

	/**
	 * checkParamBuzzer accepts on and off times from 0 to 510 inclusive, so 511 or -1 raises
	 * -9999.
	 */
	private static final int BUZZER_TIME_MIN = 0;
	private static final int BUZZER_TIME_MAX = 510;

	private static final int MAX_FILE_SIZE = 1024 * 1024;

	/**
	 * Extensions are compared after getFileExtension lowercases them, so these constants must stay
	 * lowercase. bmp, jpg and jpeg go through raster conversion, txt goes through charset
	 * encoding, bin, dat, htm and html are streamed raw, and css is used only for style sheets.
	 */
	private static final String FILE_EXTENSION_TEXT = "txt";
	private static final String FILE_EXTENSION_BINARY1 = "bin";
	private static final String FILE_EXTENSION_BINARY2 = "dat";
	protected static final String FILE_EXTENSION_BITMAP = "bmp";
	protected static final String FILE_EXTENSION_JPEG1 = "jpg";
	protected static final String FILE_EXTENSION_JPEG2 = "jpeg";
	private static final String FILE_EXTENSION_CSS = "css";
	private static final String FILE_EXTENSION_HTML1 = "htm";
	private static final String FILE_EXTENSION_HTML2 = "html";

	/**
	 * Streaming block size of 10240 bytes for binary, HTML and CSS files, and the largest block
	 * abort sends at once. MAX_ABORT_SIZE is the padding abort sends when no interrupted image
	 * size is recorded.
	 */
	private static final int MAX_SEND_BUFFER_SIZE = 10 * 1024;
	private static final int MAX_ABORT_SIZE = 1024 * 1024;

	/**
	 * Query ids passed both to getPrinterCommand to build the request and to analyzeReceiveData to
	 * select how the reply is parsed; each query uses the same id in both calls.
	 */
	public static final int COMMAND_EXECUTION_RESPONSE_REQUEST = 2;
	public static final int COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE = 3;
	public static final int COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE = 4;
	public static final int COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY = 5;
	public static final int COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE = 6;
	public static final int COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE = 7;
	public static final int COMMAND_FUNCTION_SETTING_RESPONSE = 8;

	/**
	 * Command ids for getPrinterCommand, each combined with up to four integer parameters. The 100
	 * range selects character settings, 200 and 400 handle raster images, and 500 to 802 cover
	 * barcodes, two-dimensional codes, cutting, drawer pulses and the buzzer.
	 */
	public static final int COMMAND_PRINTER_STATUS = 1;
	public static final int COMMAND_SELECT_INTERNATIONAL_CHARACTER = 100;
	public static final int COMMAND_SELECT_CHARACTER_CODE_TABLE = 101;
	public static final int COMMAND_SELECT_KANJI_CODE_SYSTEM = 102;
	public static final int COMMAND_CHARACTER_BOLD = 103;
	public static final int COMMAND_CHARACTER_UNDERLINE = 104;
	public static final int COMMAND_CHARACTER_REVERSE = 105;
	public static final int COMMAND_CHARACTER_FONT = 106;
	public static final int COMMAND_CHARACTER_SIZE = 107;
	public static final int COMMAND_PRINT_POSITION = 108;

	public static final int COMMAND_SELECT_IMAGE_MSB = 400;
	public static final int COMMAND_START_TAG_PROCESSING = 300;
	public static final int COMMAND_PRINT_RASTER_BIT_IMAGE = 200;

	public static final int COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS = 201;
	public static final int COMMAND_SEND_PRINTER_ID = 9;
	public static final int COMMAND_REGISTER_LOGO = 10;
	public static final int COMMAND_UNREGISTER_LOGO = 11;
	public static final int COMMAND_PRINT_LOGO = 12;
	public static final int COMMAND_REGISTER_STYLE_SHEET = 20;
	public static final int COMMAND_UNREGISTER_STYLE_SHEET = 21;

	public static final int COMMAND_PRINT_BARCODE = 500;
	public static final int COMMAND_BARCODE_HORIZONTAL_SIZE = 501;
	public static final int COMMAND_BARCODE_HEIGHT = 502;
	public static final int COMMAND_BARCODE_POSITION = 503;
	public static final int COMMAND_BARCODE_NW_RATIO = 504;
	public static final int COMMAND_HRI_CHARACTER_SIZE = 505;
	public static final int COMMAND_HRI_PRINT_POSITION = 506;
	public static final int COMMAND_PRINT_PDF417 = 600;
	public static final int COMMAND_PDF_ROW_HEIGHT = 601;
	public static final int COMMAND_PDF_NARROW_WIDTH = 602;
	public static final int COMMAND_PRINT_QRCODE = 700;
	public static final int COMMAND_QRCODE_MODULE_SIZE = 701;
	public static final int COMMAND_CUT_PAPER = 800;
	public static final int COMMAND_GENERATE_PULSE = 801;
	public static final int COMMAND_BUZZER = 802;

	protected byte[] mReceiveData;

	protected int mReceiveOffset;

	/**
	 * Bookkeeping for abort. mLastImageSize holds the raster length of the image being sent, and
	 * mSendImageSize holds the byte count the port reported when that send failed. Both are 0 when
	 * no image is interrupted, which makes abort fall back to MAX_ABORT_SIZE.
	 */
	private int mLastImageSize;
	private int mSendImageSize;

	/**
	 * Created by the first connect call and then kept. Later connect overloads reuse it whatever
	 * its type, and isConnect treats null as disconnected.
	 */
	protected ManagerBase mPortManager = null;

	/**
	 * mSendTimeout is the budget of a single send and, for streamed files and abort, the total
	 * budget of the whole loop. mSocketKeepingTime is read only when the TcpManager is
	 * constructed.
	 */
	protected int mSendTimeout;
	protected int mReceiveTimeout;
	protected int mSocketKeepingTime;

	/**
	 * Current international character and code page. The matching mChange flag marks that the
	 * selection still has to be sent to the printer.
	 */
	protected int mInternationalCharacter;
	protected int mCodePage;

	/**
	 * Pending-selection flags, raised by the setters, resetPrinter and reconnects in preprocessor.
	 * Each is cleared by the next text send, or image send for mChangeSelectImageLsbMsb, right
	 * after its selection command returns. A failed send leaves the flag set, so the next call
	 * sends the selection again.
	 */
	protected boolean mChangeInternationalCharacter;
	protected boolean mChangeCodePage;

	protected boolean mChangeSelectImageLsbMsb;

	//------------------------------------------------------------
	// Public methods
	//------------------------------------------------------------

	/**
	 * Constructor for PrinterBase
	 * @param sendTimeout Send timeout [millisecond]. Send timeout is used in sendText method etc.
	 * @param receiveTimeout Receive timeout [millisecond].
	 * @param socketKeepingTime Socket keeping time [millisecond].
	 * @param internationalCharacter International character specification (0 to 12, 17)
	 * @param codePage Character Set Code (1, 16, 37, 45, 46, 47, 48)
	 */
	public PrinterBase(int sendTimeout,
			           int receiveTimeout,
			           int socketKeepingTime,
			           int internationalCharacter,
			           int codePage){
		// Only stores settings; no port exists until a connect overload runs. The flags start
		// false, so the first text send issues only the kanji code system selection and not the
		// international character or code page.
		mSendTimeout = sendTimeout;
		mReceiveTimeout = receiveTimeout;
		mSocketKeepingTime = socketKeepingTime;
		mInternationalCharacter = internationalCharacter;
		mCodePage = codePage;
		mLastImageSize = 0;
		mSendImageSize = 0;
		mChangeInternationalCharacter = false;
		mChangeCodePage = false;
		mChangeSelectImageLsbMsb = false;
	}

	/**
	 * Establish connection to printer.
	 * @param printerModel Printer model
	 * @param printer TCP/IP address "192.168.0.1"
	 * @throws PrinterException
	 */
	public void connect(int printerModel, String printer) throws PrinterException{

		// The TCP manager is built with the current socket keeping time only if no manager exists
		// yet. A manager left from an earlier Bluetooth or USB connect is reused instead.
		if(mPortManager == null){
			mPortManager = new TcpManager(mSocketKeepingTime);
		}

		mPortManager.connect(printer);

	    try{
	    	// Port type 2 marks TCP for initializePrinter, 0 marks Bluetooth and 1 marks USB. An
	    	// initialization failure closes the port with close(true), where the other overloads
	    	// use close(false), and is replaced by error -31, so the original exception is not
	    	// passed on.
	    	initializePrinter(2, printerModel);
		}catch(PrinterException e){
			mPortManager.close(true);
            throw new PrinterException(-31, "Failed to initialize.");
		}

	    // Only this TCP overload calls postprocessor after connecting. With checkResponse true, it
	    // asks the printer for an execution response before the port manager's own postprocessing
	    // runs.
	    postprocessor(API_ID_CONNECT, true);

		// Clearing the image bookkeeping makes an abort right after connecting send the full
		// MAX_ABORT_SIZE padding instead of a remainder left over from an earlier connection.
		mLastImageSize = 0;
		mSendImageSize = 0;
	}

	/**
	 * Establish connection to printer.
	 * @param printerModel Printer model
	 * @param printer Bluetooth MAC address
	 * @param secure True: secure connection, False: non-secure connection
	 * @throws PrinterException
	 */
	public void connect(int printerModel, String printer, boolean secure) throws PrinterException{

		// The Bluetooth manager is created with the SPP constant only when no manager exists. The
		// address and the secure flag are handed straight to its connect.
		if(mPortManager == null){
			mPortManager = new BluetoothManager(BluetoothManager.SPP);
		}

		mPortManager.connect(printer, secure);

	    try{
			// Port type 0 identifies Bluetooth. Unlike the TCP overload, no postprocessor call
			// follows, so no execution response is requested after connecting.
			initializePrinter(0, printerModel);
		}catch(PrinterException e){
			mPortManager.close(false);
            throw new PrinterException(-31, "Failed to initialize.");
		}

		mLastImageSize = 0;
		mSendImageSize = 0;
	}

	/**
	 * Establish connection to printer.
	 * @param printerModel Printer model
	 * @param context Application context
	 * @throws PrinterException
	 */
	public void connect(int printerModel, Context context) throws PrinterException{

		if(mPortManager == null){
			// The USB manager receives the context only when it is first created. Its connect
			// takes the printer model instead of an address.
			mPortManager = new UsbManager(context);
		}

		mPortManager.connect(printerModel);

	    try{
			// Port type 1 identifies USB. A failure closes the port and surfaces as -31, as in the
			// other overloads.
			initializePrinter(1, printerModel);
		}catch(PrinterException e){
			mPortManager.close(false);
            throw new PrinterException(-31, "Failed to initialize.");
		}

		mLastImageSize = 0;
		mSendImageSize = 0;
	}

	/**
	 * Hook run right after the port opens; it does nothing in this class. Any PrinterException
	 * from an override makes connect close the port and throw -31.
	 */
	protected void initializePrinter(int portType, int printerModel) throws PrinterException{
	}


	/**
	 * Disconnect connection
	 * @throws PrinterException
	 */
	public void disconnect() throws PrinterException{

		// Throws -12 when not connected, so a second disconnect fails. preprocessor runs before
		// the close, and no postprocessor call follows because the port is closed afterward.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		preprocessor(API_ID_DISCONNECT);

	    mPortManager.close(false);
	}

	/**
	 * Send text via USB, Bluetooth or TCP
	 * @param text Text data
	 * @throws PrinterException
	 */
	public void sendText(String text) throws PrinterException{

		// The text is encoded with getTextBinaryData before the size check, so the 16384-byte
		// limit applies to encoded bytes. An oversized result fails with -102 before anything is
		// sent.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		byte[] textBytes = getTextBinaryData(text);
		if(textBytes.length > MAX_TEXT_SIZE){
			throw new PrinterException(-102, "Data size is over 16KB.");
		}

		// checkResponse stays false if any send throws. postprocessor then skips the
		// execution-response request and runs only the port manager's postprocessing.
		boolean checkResponse = false;
		try{
			preprocessor(API_ID_SEND_TEXT);

			byte[] command;
			// Each selection is sent only while pending, and its flag is cleared only after the
			// send returns. The order is international character, then code page, then the kanji
			// code system, which is sent on every call, and finally the text.
			if(mChangeInternationalCharacter){
				command = getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER);
				mPortManager.send(API_ID_SEND_TEXT, command, mSendTimeout);
				mChangeInternationalCharacter = false;
			}

			if(mChangeCodePage){
				command = getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE);
				mPortManager.send(API_ID_SEND_TEXT, command, mSendTimeout);
				mChangeCodePage = false;
			}

			command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM);
			mPortManager.send(API_ID_SEND_TEXT, command, mSendTimeout);

			mPortManager.send(API_ID_SEND_TEXT, textBytes, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_SEND_TEXT, checkResponse);
		}
	}

	/**
	 * Makes a text data of source encoding charset and send printer.
	 * @param text String for conversion
	 * @return Source encoding charset data
	 * @throws PrinterException
	 */
	protected byte[] getTextBinaryData(String text) throws PrinterException
    {
        return new byte[0];
    }

	/**
	 * Send text using the font attribute (size, bold, underline, font) via USB, Bluetooth or TCP
	 * @param text Text data
	 * @param bold Text bold (normal-bold)
	 * @param underline Text underline (none-1dot-2dot)
	 * @param font Text font (fontA-fontB)
	 * @param scale Text size (x1-x8)
	 * @throws PrinterException
	 */
	public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterFont font, CharacterScale scale) throws PrinterException{

		// underline and scale go through checkParamSendTextEx, which accepts everything in this
		// class. A false result throws -9999 before any encoding.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		if(!checkParamSendTextEx(underline, scale)){
  		    throw new PrinterException(-9999, "Parameter is invalid.");
		}

		byte[] textBytes = getTextBinaryData(text);
		if(textBytes.length > MAX_TEXT_SIZE){
			throw new PrinterException(-102, "Data size is over 16KB.");
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_SEND_TEXT_EX);

			byte[] command;
			if(mChangeInternationalCharacter){
				command = getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER);
				mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);
				mChangeInternationalCharacter = false;
			}

			if(mChangeCodePage){
				command = getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE);
				mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);
				mChangeCodePage = false;
			}

			command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM);
			mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);

			// This overload always sends reverse off and left alignment, together with the
			// caller's bold, underline, font and scale, just before the text.
			command = getPrinterCommandTextDecoration(bold, underline, CharacterReverse.REVERSE_CANCEL, font, scale, PrintAlignment.ALIGNMENT_LEFT);
			mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);

			mPortManager.send(API_ID_SEND_TEXT_EX, textBytes, mSendTimeout);

			// Restoring bold off, no underline, font A, 1x1 scale and left alignment after the
			// text keeps later plain sendText output unstyled.
			command = getPrinterCommandTextDecoration(CharacterBold.BOLD_CANCEL,
					                                  CharacterUnderline.UNDERLINE_CANCEL,
					                                  CharacterReverse.REVERSE_CANCEL,
					                                  CharacterFont.FONT_A,
					                                  CharacterScale.VARTICAL_1_HORIZONTAL_1,
					                                  PrintAlignment.ALIGNMENT_LEFT);
			mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_SEND_TEXT_EX, checkResponse);
		}
	}

	/**
	 * Send text using the font attribute (size, bold, underline, reverse, font) via USB, Bluetooth or TCP
	 * @param text Text data
	 * @param bold Text bold (normal-bold)
	 * @param underline Text underline (none-1dot-2dot)
	 * @param reverse Text reverse (normal- reverse)
	 * @param font Text font (fontA-fontB)
	 * @param scale Text size (x1-x8)
	 * @param alignment Print alignment (left-center-right)
	 * @throws PrinterException
	 */
	public void sendTextEx(String text, CharacterBold bold, CharacterUnderline underline, CharacterReverse reverse, CharacterFont font, CharacterScale scale, PrintAlignment alignment) throws PrinterException{

		// Same order as the five-argument overload, but reverse and alignment come from the caller
		// and there is no checkParamSendTextEx validation.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		byte[] textBytes = getTextBinaryData(text);
		if(textBytes.length > MAX_TEXT_SIZE){
			throw new PrinterException(-102, "Data size is over 16KB.");
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_SEND_TEXT_EX);

			byte[] command;
			if(mChangeInternationalCharacter){
				command = getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER);
				mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);
				mChangeInternationalCharacter = false;
			}

			if(mChangeCodePage){
				command = getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE);
				mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);
				mChangeCodePage = false;
			}

			command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM);
			mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);

			command = getPrinterCommandTextDecoration(bold, underline, reverse, font, scale, alignment);
			mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);

			mPortManager.send(API_ID_SEND_TEXT_EX, textBytes, mSendTimeout);

			command = getPrinterCommandTextDecoration(CharacterBold.BOLD_CANCEL,
	                                                  CharacterUnderline.UNDERLINE_CANCEL,
	                                                  CharacterReverse.REVERSE_CANCEL,
	                                                  CharacterFont.FONT_A,
	                                                  CharacterScale.VARTICAL_1_HORIZONTAL_1,
	                                                  PrintAlignment.ALIGNMENT_LEFT);
			mPortManager.send(API_ID_SEND_TEXT_EX, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_SEND_TEXT_EX, checkResponse);
		}
	}

	/**
	 * Check whether TextEX parameters are right or not.
	 * @param underline Text underline
	 * @param scale Text scale
	 * @return If parameters are right then true is returned, else false is returned.
	 */
	protected boolean checkParamSendTextEx(CharacterUnderline underline, CharacterScale scale){
		// Returns true in this class, so sendTextEx rejects nothing unless an override returns
		// false.
		return true;
	}

	/**
	 * Print barcode with HRI
	 * @param barcodeSymbol Barcode symbol to be printed as barcode symbol
	 * @param data Character data to be printed as bar code
	 * @param moduleWidth Module width/dot to be printed as bar code
	 * @param height Height of bar code
	 * @param hriPosition Printing position of HRI (HRI: Human Recdable Interpretation)
	 * @param hriFont Text font
	 * @param alignment Barcode alignment
	 * @throws PrinterException
	 */
	public void printBarcode(BarcodeSymbol barcodeSymbol, String data, ModuleSize moduleWidth, int height, HriPosition hriPosition, CharacterFont hriFont, PrintAlignment alignment) throws PrinterException{
	}

	/**
	 * Print barcode with HRI
	 * @param barcodeSymbol Barcode symbol to be printed as barcode symbol
	 * @param data Character data to be printed as bar code
	 * @param moduleWidth Module width/dot to be printed as bar code
	 * @param height Height of bar code
	 * @param hriPosition Printing position of HRI (HRI: Human Recdable Interpretation)
	 * @param hriFont Text font
	 * @param alignment Barcode alignment
	 * @param nwRatio N/W ratio
	 * @throws PrinterException
	 */
	public void printBarcode(BarcodeSymbol barcodeSymbol, String data, ModuleSize moduleWidth, int height, HriPosition hriPosition, CharacterFont hriFont, PrintAlignment alignment, NwRatio nwRatio) throws PrinterException{

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		// Only CODE39, ITF and CODABAR are accepted by this overload. checkParamPrintBarcode runs
		// first and throws on bad input; any other symbol throws -9999 without sending anything.
		switch(barcodeSymbol){
		case BARCODE_SYMBOL_CODE39:
		case BARCODE_SYMBOL_ITF:
		case BARCODE_SYMBOL_CODABAR:
			checkParamPrintBarcode(barcodeSymbol, data, moduleWidth, height, nwRatio);
			printBarcodeProcess(barcodeSymbol, data, moduleWidth, height, hriPosition, hriFont, alignment, nwRatio);

			return;

		default:
  		    throw new PrinterException(-9999, "Parameter is invalid.:barcode Symbol is invalid.");
		}
	}

	/**
	 * The data is encoded before preprocessor. The settings are then sent in a fixed order: module
	 * size with N/W ratio, height, HRI font, HRI position and alignment, and only after them the
	 * print command and the data. No connection or parameter check happens here, so callers must
	 * do both first.
	 */
	public void printBarcodeProcess(BarcodeSymbol barcodeSymbol, String data, ModuleSize moduleWidth, int height, HriPosition hriPosition, CharacterFont hriFont, PrintAlignment alignment, NwRatio nwRatio) throws PrinterException{
		boolean checkResponse = false;

		byte[] dataBytes = getTextBinaryData(data);

		try{
			preprocessor(API_ID_PRINT_BARCODE);

			// Module Size
			byte[] command = getPrinterCommandBarcodeModuleSize(moduleWidth, nwRatio);
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// Height
			command = getPrinterCommand(COMMAND_BARCODE_HEIGHT, height);
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// HRI Size
			command = getPrinterCommand(COMMAND_HRI_CHARACTER_SIZE, hriFont.getValue());
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// HRI Position
			command = getPrinterCommand(COMMAND_HRI_PRINT_POSITION, hriPosition.getValue());
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// Alignment
			command = getPrinterCommand(COMMAND_BARCODE_POSITION, alignment.getValue());
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// Print Barcode
			command = getPrinterCommand(COMMAND_PRINT_BARCODE, barcodeSymbol.getValue());
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// For EAN13 and JAN13 add-on symbols, the data is split into the main part and the
			// add-on with a zero byte between them. For example, 15 bytes give addonSize 2 and
			// addonOffset 13, so bytes 0 to 12, a zero, then bytes 13 and 14 are sent; 18 bytes
			// give addonSize 5 and offset 13. Any other length falls back to a 2-byte add-on.
			if(barcodeSymbol == BarcodeSymbol.BARCODE_SYMBOL_EAN13_ADDON || barcodeSymbol == BarcodeSymbol.BARCODE_SYMBOL_JAN13_ADDON){
				int addonSize;
				switch(dataBytes.length){
				case BARCODE_JAN13_ADDON_LENGTH_1:
				case BARCODE_JAN13_ADDON_LENGTH_2:
			    	addonSize = 2;
			    	break;

				case BARCODE_JAN13_ADDON_LENGTH_3:
				case BARCODE_JAN13_ADDON_LENGTH_4:
			    	addonSize = 5;
			    	break;

				default:
					addonSize = 2;
					break;
				}

				int addonOffset = dataBytes.length - addonSize;
				mPortManager.send(API_ID_PRINT_BARCODE, dataBytes, 0, addonOffset, mSendTimeout);
				command = new byte[1];
				command[0] = 0;
				mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);
				mPortManager.send(API_ID_PRINT_BARCODE, dataBytes, addonOffset, addonSize, mSendTimeout);
			}else{
				mPortManager.send(API_ID_PRINT_BARCODE, dataBytes, mSendTimeout);
			}
			// A zero byte ends the barcode data on every route through this method, including
			// after the add-on split.
			command = new byte[1];
			command[0] = 0;
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// Aligenment Reset
			command = getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue());
			// Alignment goes back to left so that later output is not positioned by the barcode's
			// alignment.
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_PRINT_BARCODE, checkResponse);
		}
	}

	/**
	 * Print barcode with HRI using the binary data.
	 * @param barcodeSymbol Barcode symbol to be printed as barcode symbol
	 * @param data Hexadecimal data to be printed as bar code
	 * @param moduleWidth Module width/dot to be printed as bar code
	 * @param height Height of bar code
	 * @param hriPosition Printing position of HRI (HRI: Human Recdable Interpretation)
	 * @param hriLetter Text font
	 * @param alignment Barcode alignment
	 * @throws PrinterException
	 */
	public void printBarcode(BarcodeSymbol barcodeSymbol, byte[] data, ModuleSize moduleWidth, int height, HriPosition hriPosition, CharacterFont hriLetter, PrintAlignment alignment) throws PrinterException{

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		// Byte-array data is checked by the four-argument checkParamPrintBarcode, which does
		// nothing in this class. There is no symbol filter like the one in the string overload.
		checkParamPrintBarcode(barcodeSymbol, data, moduleWidth, height);

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_PRINT_BARCODE);

			// Module Size
			byte[] command = getPrinterCommandBarcodeModuleSize(moduleWidth);
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// Height
			command = getPrinterCommand(COMMAND_BARCODE_HEIGHT, height);
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// HRI Size
			command = getPrinterCommand(COMMAND_HRI_CHARACTER_SIZE, hriLetter.getValue());
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// HRI Position
			command = getPrinterCommand(COMMAND_HRI_PRINT_POSITION, hriPosition.getValue());
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// Alignment
			command = getPrinterCommand(COMMAND_BARCODE_POSITION, alignment.getValue());
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			// Print Hexa Decimal Barcode
			command = getPrinterCommand(COMMAND_PRINT_BARCODE, barcodeSymbol.getValue(), data.length);
			// Here the data length is carried inside the print command and no zero terminator
			// follows, unlike the string route. The module size was also sent without an N/W
			// ratio.
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);
			mPortManager.send(API_ID_PRINT_BARCODE, data, mSendTimeout);

			// Aligenment Reset
			command = getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue());
			mPortManager.send(API_ID_PRINT_BARCODE, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_PRINT_BARCODE, checkResponse);
		}
	}

	/**
	 * Check whether printing Barcode parameters are right or not.
	 * @param barcodeSymbol Barcode symbol to be printed as barcode symbol
	 * @param data Character data to be printed as bar code
	 * @param moduleWidth Module width/dot to be printed as bar code
	 * @param height Height of bar code
	 * @param nwRatio N/W ratio
	 * @throws PrinterException
	 */
	protected void checkParamPrintBarcode(BarcodeSymbol barcodeSymbol, String data, ModuleSize moduleWidth, int height, NwRatio nwRatio) throws PrinterException{
	}

	protected void checkParamPrintBarcode(BarcodeSymbol barcodeSymbol, byte[] data, ModuleSize moduleWidth, int height) throws PrinterException{
	}

	/**
	 * Print two-dimentional code (PDF 417) with HRI
	 * @param data Character data to be printed as PDF 417
	 * @param errorCorrect  Error correction level (0-8)
	 * @param row Rows to be printed
	 * @param column Coloms to be printed
	 * @param moduleWidth Module width
	 * @param moduleHeight Module height
	 * @param alignment Barcode alignment
	 * @param pdf417Symbol PDF417 Symbols
	 * @throws PrinterException
	 */
	public void printPDF417(String data, ErrorCorrection errorCorrect, int row, int column, ModuleSize moduleWidth, int moduleHeight, PrintAlignment alignment, Pdf417Symbol pdf417Symbol) throws PrinterException{

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		// checkParamPrintPDF417 receives the length of the encoded bytes, not the character count.
		byte[] dataBytes = getTextBinaryData(data);

		checkParamPrintPDF417(dataBytes.length, errorCorrect, row, column, moduleWidth, moduleHeight, pdf417Symbol);

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_PRINT_PDF417);

			// Module Row Height
			byte[] command = getPrinterCommand(COMMAND_PDF_ROW_HEIGHT, moduleHeight);
			// Row height, narrow module width and alignment come before the print command. That
			// command carries the symbol type, error level, rows and columns, and is followed by a
			// two-byte length and then the data.
			mPortManager.send(API_ID_PRINT_PDF417, command, mSendTimeout);

			// Module Narrow Width
			command = getPrinterCommand(COMMAND_PDF_NARROW_WIDTH, moduleWidth.getValue());
			mPortManager.send(API_ID_PRINT_PDF417, command, mSendTimeout);

			// Alignment
			command = getPrinterCommand(COMMAND_BARCODE_POSITION, alignment.getValue());
			mPortManager.send(API_ID_PRINT_PDF417, command, mSendTimeout);

			// Print PDF417
			command = getPrinterCommand(COMMAND_PRINT_PDF417, pdf417Symbol.getValue(), errorCorrect.getValue(), row, column);
			mPortManager.send(API_ID_PRINT_PDF417, command, mSendTimeout);

			command = new byte[2];
			// The length is split into a low and a high byte: 300 bytes give nL 44 and nH 1, since
			// 1 x 256 + 44 = 300. nh is masked to one byte, so only lengths under 65536 are
			// represented exactly.
			int nl = dataBytes.length % 256;
			int nh = dataBytes.length / 256;
			command[0] = (byte)(nl & 0xff);		// nL
			command[1] = (byte)(nh & 0xff);		// nH
			mPortManager.send(API_ID_PRINT_PDF417, command, mSendTimeout);

			mPortManager.send(API_ID_PRINT_PDF417, dataBytes, mSendTimeout);

			// Aligenment Reset
			command = getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue());
			mPortManager.send(API_ID_PRINT_PDF417, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_PRINT_PDF417, checkResponse);
		}
	}

	/**
	 * Check whether printing PDF417 parameters are right or not.
	 * @param dataLength Data length
	 * @param errorCorrect Error correction level
	 * @param row Rows to be printed
	 * @param column Coloms to be printed
	 * @param moduleWidth Module width
	 * @param moduleHeight Module height
	 * @param pdf417Symbol PDF417 Symbols
	 * @throws PrinterException
	 */
	protected void checkParamPrintPDF417(int dataLength, ErrorCorrection errorCorrect, int row, int column, ModuleSize moduleWidth, int moduleHeight, Pdf417Symbol pdf417Symbol) throws PrinterException{
	}

	/**
	 * Print two-dimentional code (QRcode)
	 * @param data Character data to be printed as QRcode
	 * @param errorCorrect  Error correction level (L, M, Q, H)
	 * @param moduleSize Module size
	 * @param alignment Barcode alignment
	 * @throws PrinterException
	 */
	public void printQRcode(String data, ErrorCorrection errorCorrect, ModuleSize moduleSize, PrintAlignment alignment) throws PrinterException{
		// Uses model 2 when the caller gives no model.
		printQRcode(data, errorCorrect, moduleSize, alignment, QrModel.QR_MODEL_2);
	}

	/**
	 * Print two-dimentional code (QRcode)
	 * @param data Character data to be printed as QRcode
	 * @param errorCorrect  Error correction level (L, M, Q, H)
	 * @param moduleSize Module size
	 * @param alignment Barcode alignment
	 * @param model Defines model of QR code.
	 * @throws PrinterException
	 */
	public void printQRcode(String data, ErrorCorrection errorCorrect, ModuleSize moduleSize, PrintAlignment alignment, QrModel model) throws PrinterException{

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		// Encoding happens before validation, so the 7089-byte limit in checkParamPrintQRcode
		// applies to encoded bytes.
		byte[] dataBytes = getTextBinaryData(data);

		checkParamPrintQRcode(dataBytes.length, errorCorrect, moduleSize, model);

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_PRINT_QRCODE);

			// QR Code Mosule Size
			byte[] command = getPrinterCommand(COMMAND_QRCODE_MODULE_SIZE, moduleSize.getValue());
			mPortManager.send(API_ID_PRINT_QRCODE, command, mSendTimeout);

			// Alignment
			command = getPrinterCommand(COMMAND_BARCODE_POSITION, alignment.getValue());
			mPortManager.send(API_ID_PRINT_QRCODE, command, mSendTimeout);

			// Print QRcode
			command = getPrinterCommand(COMMAND_PRINT_QRCODE, model.getValue(), errorCorrect.getValue(), moduleSize.getValue());
			// The module size is sent twice: once as its own command and again as the third
			// parameter of the print command.
			mPortManager.send(API_ID_PRINT_QRCODE, command, mSendTimeout);

			command = new byte[2];
			// Same low/high length prefix as PDF417: 7089 bytes give nL 177 and nH 27, since 27 x
			// 256 + 177 = 7089.
			int nl = dataBytes.length % 256;
			int nh = dataBytes.length / 256;
			command[0] = (byte)(nl & 0xff);		// nL
			command[1] = (byte)(nh & 0xff);		// nH
			mPortManager.send(API_ID_PRINT_QRCODE, command, mSendTimeout);

			mPortManager.send(API_ID_PRINT_QRCODE, dataBytes, mSendTimeout);

			// Aligenment Reset
			command = getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue());
			mPortManager.send(API_ID_PRINT_QRCODE, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_PRINT_QRCODE, checkResponse);
		}
	}

	/**
	 * Check whether printing QRCode parameters are right or not.
	 * @param dataLength Data length
	 * @param errorCorrect Error correction level
	 * @param moduleSize Module size
	 * @param model Defines model of QR code.
	 * @throws PrinterException
	 */
	protected void checkParamPrintQRcode(int dataLength, ErrorCorrection errorCorrect, ModuleSize moduleSize, QrModel model) throws PrinterException{

		// Rejects more than 7089 encoded bytes, then requires correction level L, M, Q or H,
		// module size 2 to 11, and model 1 or 2. Any other enum constant throws -9999, and a null
		// enum makes the switch throw NullPointerException instead of a PrinterException.
		if(MAX_QRCODE_SIZE < dataLength){
  		    throw new PrinterException(-102, "QRcode data size is over 7089 bytes.");
		}

		switch(errorCorrect){
		case QR_ERROR_CORRECTION_L:
		case QR_ERROR_CORRECTION_M:
		case QR_ERROR_CORRECTION_Q:
		case QR_ERROR_CORRECTION_H:
			break;

		default:
    		throw new PrinterException(-9999, "Parameter is invalid.:errorCorrect is invalid.");
		}

		switch(moduleSize){
		case QR_MODULE_SIZE_2:
		case QR_MODULE_SIZE_3:
		case QR_MODULE_SIZE_4:
		case QR_MODULE_SIZE_5:
		case QR_MODULE_SIZE_6:
		case QR_MODULE_SIZE_7:
		case QR_MODULE_SIZE_8:
		case QR_MODULE_SIZE_9:
		case QR_MODULE_SIZE_10:
		case QR_MODULE_SIZE_11:
			break;

		default:
    		throw new PrinterException(-9999, "Parameter is invalid.:moduleSize is invalid.");
		}

		switch(model){
		case QR_MODEL_1:
		case QR_MODEL_2:
			break;

		default:
    		throw new PrinterException(-9999, "Parameter is invalid.:model is invalid.");
		}
	}

	/**
	 * Cut paper
	 * @param cuttingMethod Cutting type
	 * @throws PrinterException
	 */
	public void cutPaper(CuttingMethod cuttingMethod) throws PrinterException{

		// Sends a single command whose only parameter is the cutting method's value; no field is
		// changed.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_CUT_PAPER);

			// Cut Paper
			byte[] command = getPrinterCommand(COMMAND_CUT_PAPER, cuttingMethod.getValue());
			mPortManager.send(API_ID_CUT_PAPER, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_CUT_PAPER, checkResponse);
		}
	}

	/**
	 * Open cash drawer.
	 * @param drawerNum Number of target cash drawer
	 * @param onOffTime Open duration time
	 * @throws PrinterException
	 */
	public void openDrawer(DrawerNum drawerNum, PulseWidth onOffTime) throws PrinterException{

		// The pulse command carries the drawer number and the pulse width value. The enums are the
		// only range limit on them.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_OPEN_DRAWER);

			// Open Drawder
			byte[] command = getPrinterCommand(COMMAND_GENERATE_PULSE, drawerNum.getValue(), onOffTime.getValue());
			mPortManager.send(API_ID_OPEN_DRAWER, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_OPEN_DRAWER, checkResponse);
		}
	}

	/**
	 * Generate buzzer.
	 * @param onTime ON time
	 * @param offTime OFF time
	 * @throws PrinterException
	 */
	public void buzzer(int onTime, int offTime) throws PrinterException{

		// Times are validated before preprocessor, so out-of-range input never reaches the port.
		// Both values go straight into the buzzer command.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		checkParamBuzzer(onTime, offTime);

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_BUZZER);

			// Buzzer
			byte[] command = getPrinterCommand(COMMAND_BUZZER, onTime, offTime);
			mPortManager.send(API_ID_BUZZER, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_BUZZER, checkResponse);
		}
	}

	/**
	 * Check whether buzzer parameters are right or not.
	 * @param onTime ON time
	 * @param offTime OFF time
	 * @throws PrinterException
	 */
	protected void checkParamBuzzer(int onTime, int offTime) throws PrinterException{

		// Each time must lie between 0 and 510 inclusive. onTime is checked first, so when both
		// are invalid the message names onTime.
		if(onTime < BUZZER_TIME_MIN || BUZZER_TIME_MAX < onTime){
  		    throw new PrinterException(-9999, "Parameter is invalid.:onTime is invalid.");
		}

		if(offTime < BUZZER_TIME_MIN || BUZZER_TIME_MAX < offTime){
  		    throw new PrinterException(-9999, "Parameter is invalid.:offTime is invalid.");
		}
	}

	/**
	 * Send a binary data through USB, Bluetooth or TCP
	 * @param binary Binary data
	 * @throws PrinterException
	 */
	public void sendBinary(byte[] binary) throws PrinterException{

		// The bytes are sent unchanged, with no character selection commands. The 16384-byte limit
		// is checked before preprocessor, and a null array throws NullPointerException at the
		// length check.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		if(binary.length > MAX_BINARY_SIZE){
    		throw new PrinterException(-102, "Data size is over 16KB.");
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_SEND_BINARY);

			mPortManager.send(API_ID_SEND_BINARY, binary, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_SEND_BINARY, checkResponse);
		}
	}

	/**
	 * Send a binary data file through USB, Bluetooth or TCP
	 * @param fileName Path of sending data file
	 * @throws PrinterException
	 */
	public void sendDataFile(String fileName) throws PrinterException{

		// checkFile throws for a bad name, a missing file or a bad size. Its false return covers
		// unknown extensions, failed content checks, and HTML on an instance that is not a
		// PosPrinter. Dispatch then uses the same lowercased extension, and alignment is null
		// here, so the image and text routes send no alignment commands.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		if(!checkFile(fileName)){
		    throw new PrinterException(-303, "File is invalid.");
		}

		File file = new File(fileName);

		String extension = getFileExtension(file.getName());
		if(FILE_EXTENSION_BITMAP.equals(extension)){
			sendBitmapFile(fileName, null);
		}else if(FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)){
			sendJpegFile(fileName, null);
		}else if(FILE_EXTENSION_TEXT.equals(extension)){
			sendTextFile(file, null);
		}else if(FILE_EXTENSION_BINARY1.equals(extension) || FILE_EXTENSION_BINARY2.equals(extension)){
			sendBinaryFile(file);
		}else if(FILE_EXTENSION_HTML1.equals(extension) || FILE_EXTENSION_HTML2.equals(extension)){
			sendHtmlFile(file);
		}else{
    	    throw new PrinterException(-303, "File is invalid.");
		}
	}

	/**
	 * Send a data file through USB, Bluetooth or TCP
	 * @param fileName Path of sending data file
	 * @param alignment Barcode alignment
	 * @throws PrinterException
	 */
	public void sendDataFile(String fileName, PrintAlignment alignment) throws PrinterException{

		// Same dispatch with an alignment. Binary and HTML files ignore it because those routes
		// send the file bytes unchanged.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		if(!checkFile(fileName)){
		    throw new PrinterException(-303, "File is invalid.");
		}

		File file = new File(fileName);

		String extension = getFileExtension(file.getName());
		if(FILE_EXTENSION_BITMAP.equals(extension)){
			sendBitmapFile(fileName, alignment);
		}else if(FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)){
			sendJpegFile(fileName, alignment);
		}else if(FILE_EXTENSION_TEXT.equals(extension)){
			sendTextFile(file, alignment);
		}else if(FILE_EXTENSION_BINARY1.equals(extension) || FILE_EXTENSION_BINARY2.equals(extension)){
			sendBinaryFile(file);
		}else if(FILE_EXTENSION_HTML1.equals(extension) || FILE_EXTENSION_HTML2.equals(extension)){
			sendHtmlFile(file);
		}else{
    	    throw new PrinterException(-303, "File is invalid.");
		}
	}

	/**
	 * Check that the data file contents and data format is correct or not.
	 * @param fileName File name
	 * @return If the data is valid, true is returned, otherwise false is returned.
	 * @throws PrinterException
	 */
	private boolean checkFile(String fileName) throws PrinterException{

		// Checks run in this order: empty name (-9999), missing file (-301), 0 bytes (-101), over
		// 1048576 bytes (-102), then content by extension. Text and binary files need no content
		// check. HTML passes only through FileUtil.checkHtmlFile on a PosPrinter; otherwise ret
		// stays false.
		boolean ret = false;

		if(fileName == null || fileName.length() == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:fileName is null or 0.");
		}

		File file = new File(fileName);

		boolean isExist = file.exists();
		if(!isExist){
    	    throw new PrinterException(-301, "File does not exist.");
		}

		if(file.length() == 0){
    	    throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
		}

		if(MAX_FILE_SIZE < file.length()){
    	    throw new PrinterException(-102, "File size is over 1MB.");
		}

		String extension = getFileExtension(file.getName());
		if(FILE_EXTENSION_BITMAP.equals(extension)){
			ret = FileUtil.checkBmpFile(file);
		}else if(FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)){
			ret = FileUtil.checkJpegFile(file);
		}else if(FILE_EXTENSION_TEXT.equals(extension)){
			ret = true;
		}else if(FILE_EXTENSION_BINARY1.equals(extension) || FILE_EXTENSION_BINARY2.equals(extension)){
			ret = true;
		}else if(FILE_EXTENSION_HTML1.equals(extension) || FILE_EXTENSION_HTML2.equals(extension)){
			if(this instanceof PosPrinter){
				ret = FileUtil.checkHtmlFile(file);
			}
		}

		return ret;
	}

	protected String getFileExtension(String fileName){

		// Takes the text after the last dot and lowercases it, so "Logo.JPEG" gives "jpeg" and
		// "a.b.txt" gives "txt". A name without a dot returns the whole name in lowercase, which
		// matches no known extension.
		int i = fileName.lastIndexOf(".");
		String extension;
		if (i != -1) {
			extension = fileName.substring(i + 1);
		}else{
			extension = fileName;
		}

		extension = extension.toLowerCase();

		return extension;
	}

	/**
	 * Bitmap and JPEG files share one route, because BitmapFactory decodes both formats.
	 */
	private void sendBitmapFile(String fileName, PrintAlignment alignment) throws PrinterException{
		sendImageFile(fileName, alignment);
	}

	private void sendJpegFile(String fileName, PrintAlignment alignment) throws PrinterException{
		sendImageFile(fileName, alignment);
	}

	/**
	 * All conversion happens before preprocessor: decode, reduce to monochrome, check the size
	 * with checkImageFileSize (false in this class, giving -312), and build the raster bytes. An
	 * OutOfMemoryError during this work becomes -311, so callers see a PrinterException.
	 */
	private void sendImageFile(String fileName, PrintAlignment alignment) throws PrinterException{

		int width, height;
		byte[] rasterBitImage;

		try{
			Bitmap image = BitmapFactory.decodeFile(fileName);
			Bitmap monoChromeImage = FileUtil.getMonoChromeImage(image);
			width = monoChromeImage.getWidth();
			height = monoChromeImage.getHeight();

			// Check image data.
			boolean ret = checkImageFileSize(COMMAND_PRINT_RASTER_BIT_IMAGE, width, height);
			if(!ret){
	    		throw new PrinterException(-312, "Image data is over width and height.");
			}

			rasterBitImage = FileUtil.getRasterBitImage(monoChromeImage);
		}catch(OutOfMemoryError e){
    	    throw new PrinterException(-311, "Out of Memory.");
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_SEND_DATA_FILE);

			// The raster length is recorded before sending so that abort knows how much padding an
			// interrupted transfer needs.
			mLastImageSize = rasterBitImage.length;
			mSendImageSize = 0;

			byte[] command;

			// Alignment
			if(alignment != null) {
				command = getPrinterCommand(COMMAND_BARCODE_POSITION, alignment.getValue());
				mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);
			}

			// The image-order selection is sent only after a reset or reconnect has raised the
			// flag, and the flag is cleared once it is sent.
			if(mChangeSelectImageLsbMsb){
				command = getPrinterCommand(COMMAND_SELECT_IMAGE_MSB);
				mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);
				mChangeSelectImageLsbMsb = false;
			}

			// The raster command carries width and height, and the raster bytes are sent right
			// after it.
			command = getPrinterCommand(COMMAND_PRINT_RASTER_BIT_IMAGE, width, height);
			mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);

			// On failure, the count the port actually sent is stored, so abort pads mLastImageSize
			// minus that count; for example, 48000 - 30000 = 18000 zero bytes.
			try {
				mPortManager.send(API_ID_SEND_DATA_FILE, rasterBitImage, mSendTimeout);
			} catch (PrinterException e) {
				// Report exception if sending data is not completed
				mSendImageSize = mPortManager.getLastSendSize();
				throw e;
			}

			// Success clears the bookkeeping, so a later abort does not pad for an image that has
			// already finished.
			mLastImageSize = 0;
			mSendImageSize = 0;

			// Aligenment Reset
			if(alignment != null) {
				command = getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue());
				mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);
			}

			checkResponse = true;

		}catch(OutOfMemoryError e){
    	    // An OutOfMemoryError while sending is also mapped to -311, and postprocessor still
    	    // runs with checkResponse false.
    	    throw new PrinterException(-311, "Out of Memory.");
		}finally{
			postprocessor(API_ID_SEND_DATA_FILE, checkResponse);
		}
	}

	/**
	 * Check whether image file size is right or not.
	 * @param command Command
	 * @param width  Width
	 * @param height Height
	 * @return If parameters are right then true is returned, else false is returned.
	 */
	protected boolean checkImageFileSize(int command, int width, int height)
    {
        // Returns false in this class, so image printing and logo registration fail with -312
        // unless an override accepts the dimensions for the given command.
        return false;
    }

	/**
	 * The file is decoded as UTF-8 and re-encoded line by line through getTextBinaryData into baos
	 * before any command is sent, keeping each line ending in its chunk. For example, "AB\r\nC"
	 * yields the chunks "AB\r", "\n" and finally "C". No MAX_TEXT_SIZE check applies; only the 1
	 * MB file limit bounds the result.
	 */
	private void sendTextFile(File file, PrintAlignment alignment) throws PrinterException{

		boolean checkResponse = false;

		FileInputStream fis = null;
		InputStreamReader reader = null;
		ByteArrayOutputStream baos = null;
		try{
			preprocessor(API_ID_SEND_DATA_FILE);

			fis = new FileInputStream(file);
			reader = new InputStreamReader(fis, "UTF8");
			baos = new ByteArrayOutputStream();
            StringBuffer strBuf = new StringBuffer();
			// split is true right after a line ending, so the flush after the loop runs only when
			// characters follow the last line ending or the file has no line endings at all.
			boolean split = true;
		    int charCode;

			while((charCode = reader.read()) != -1){

				char ch = (char) charCode;
				strBuf.append(ch);

				if(ch == '\r' || ch == '\n'){
					baos.write(getTextBinaryData(strBuf.toString()));
					strBuf = new StringBuffer();
					split = true;

				}else{
					split = false;
				}
			}

			if(!split){
				baos.write(getTextBinaryData(strBuf.toString()));
			}

			// Alignment, pending selections and the kanji code system come before the text in the
			// same order as in sendText, and the alignment reset follows it.
			byte[] command;
			if(alignment != null) {
				command = getPrinterCommand(COMMAND_BARCODE_POSITION, alignment.getValue());
				mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);
			}

			if(mChangeInternationalCharacter){
				command = getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER);
				mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);
				mChangeInternationalCharacter = false;
			}

			if(mChangeCodePage){
				command = getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE);
				mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);
				mChangeCodePage = false;
			}

			command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM);
			mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);

			mPortManager.send(API_ID_SEND_DATA_FILE, baos.toByteArray(), mSendTimeout);

			if(alignment != null) {
				command = getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue());
				mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);
			}

			checkResponse = true;

		}catch(IOException e){
    	    // Any IOException from opening, reading or encoding is reported as -302, whatever its
    	    // cause. Streams are closed and postprocessor runs in finally.
    	    throw new PrinterException(-302, "The specified file is being used by another process.");
		}finally{
			FileUtil.closeReader(reader);
			FileUtil.closeStream(fis);
            FileUtil.closeStream(baos);
			postprocessor(API_ID_SEND_DATA_FILE, checkResponse);
		}
	}

	/**
	 * Streams the file in 10240-byte blocks with no commands around them. Each block gets
	 * mSendTimeout minus the time elapsed since the loop began, so the whole file shares one
	 * budget: with 10000 ms, a block starting 3500 ms in gets 6500 ms.
	 */
	private void sendBinaryFile(File file) throws PrinterException{

		boolean checkResponse = false;

		FileInputStream fis = null;
		try{
			preprocessor(API_ID_SEND_DATA_FILE);

			fis = new FileInputStream(file);

			byte[] binary = new byte[MAX_SEND_BUFFER_SIZE];
			int readSize;

			long start = new Date().getTime();

			while((readSize = fis.read(binary)) != -1){

				long now = new Date().getTime();
				int time = (int)(now - start);

				mPortManager.send(API_ID_SEND_DATA_FILE, binary, 0, readSize, (mSendTimeout - time));
			}

			checkResponse = true;

		}catch(IOException e){
    	    throw new PrinterException(-302, "The specified file is being used by another process.");
		}finally{
			FileUtil.closeStream(fis);
			postprocessor(API_ID_SEND_DATA_FILE, checkResponse);
		}

	}

	/**
	 * Selects the kanji code system with parameter 1 and starts tag processing, then streams the
	 * raw file in 10240-byte blocks under the same shared budget as sendBinaryFile. No terminator
	 * is sent afterward.
	 */
	private void sendHtmlFile(File file) throws PrinterException{
		boolean checkResponse = false;

		FileInputStream fis = null;
		try{
			preprocessor(API_ID_SEND_DATA_FILE);

			fis = new FileInputStream(file);

			byte[] command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM, 1);
			mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);

			command = getPrinterCommand(COMMAND_START_TAG_PROCESSING);
			mPortManager.send(API_ID_SEND_DATA_FILE, command, mSendTimeout);

			byte[] binary = new byte[MAX_SEND_BUFFER_SIZE];
			int readSize;

			long start = new Date().getTime();

			while((readSize = fis.read(binary)) != -1){

				long now = new Date().getTime();
				int time = (int)(now - start);

				mPortManager.send(API_ID_SEND_DATA_FILE, binary, 0, readSize, (mSendTimeout - time));
			}

			checkResponse = true;

		}catch(IOException e){
    	    throw new PrinterException(-302, "The specified file is being used by another process.");
		}finally{
			FileUtil.closeStream(fis);
			postprocessor(API_ID_SEND_DATA_FILE, checkResponse);
		}
	}

	/**
	 * Get printer status (battery, drawer, paper)
	 * @param status Status
	 * @throws PrinterException
	 */
	public void getStatus(int status[]) throws PrinterException{

		// The array is validated before the connection check, so a null array throws -9999 even
		// when disconnected. A disconnected call writes 0 into status[0] before throwing -12.
		if(status == null || status.length == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
		}

		if(!isConnect()){
			status[0] = 0;
			throw new PrinterException(-12, "Port closed.");
		}

		try{
			preprocessor(API_ID_GET_STATUS);

			byte[] command = getPrinterCommand(COMMAND_PRINTER_STATUS);
			// Unread input is discarded before the request so that analyzeReceiveData parses only
			// this reply. postprocessor gets false, so no further execution-response exchange
			// follows.
			deleteReceiveData(API_ID_GET_STATUS);
			mPortManager.send(API_ID_GET_STATUS, command, mSendTimeout);
			analyzeReceiveData(status, COMMAND_PRINTER_STATUS);
		}finally{
			postprocessor(API_ID_GET_STATUS, false);
		}
	}

	/**
	 * Each shorter overload pads the missing parameters with 0 and ends in the five-argument form,
	 * so getPrinterCommand(X) equals getPrinterCommand(X, 0, 0, 0, 0); overriding the
	 * five-argument form changes them all.
	 */
	protected byte[] getPrinterCommand(int command){
		return getPrinterCommand(command, 0);
    }

	protected byte[] getPrinterCommand(int command, int param1){
		return getPrinterCommand(command, param1, 0);
    }

	protected byte[] getPrinterCommand(int command, int param1, int param2){
		return getPrinterCommand(command, param1, param2, 0);
    }

	protected byte[] getPrinterCommand(int command, int param1, int param2, int param3){
		return getPrinterCommand(command, param1, param2, param3, 0);
    }

	/**
	 * Returns an empty array in this class, so command sends carry no bytes unless this is
	 * overridden.
	 */
	protected byte[] getPrinterCommand(int command, int param1, int param2, int param3, int param4){
        return new byte[0];
    }

	/**
	 * Get printer command of accompanying motion.
	 * @param bold Text bold
	 * @param underline Text underline
	 * @param reverse Text reverse
	 * @param font Font
	 * @param scale Scale
	 * @param alignment Alignment
	 * @return Printer command
	 * @throws PrinterException
	 */
	protected byte[] getPrinterCommandTextDecoration(CharacterBold bold,
		                                                          CharacterUnderline underline,
		                                                          CharacterReverse reverse,
		                                                          CharacterFont font,
		                                                          CharacterScale scale,
		                                                          PrintAlignment alignment) throws PrinterException{
        // Empty in this class. sendTextEx sends whatever an override returns, once before the text
        // and once after it to restore defaults.
        return new byte[0];
    }

	/**
	 * Module-size command without an N/W ratio, used by the byte-array barcode overload;
	 * printBarcodeProcess uses the variant with the ratio.
	 */
	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleWidth) throws PrinterException{
        return new byte[0];
    }

	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleWidth, NwRatio nwRatio) throws PrinterException{
        return new byte[0];
    }

	/**
	 * Reply parsers. In this class they only zero buffer[0] or clear the list, so queries report 0
	 * or no key codes unless overridden. Every caller discards stale input and sends the request
	 * before parsing.
	 */
	protected void analyzeReceiveData(int[] buffer, int responseIdCommand) throws PrinterException{
		buffer[0] = 0;
	}

	protected void analyzeReceiveData(ArrayList<String> buffer, int responseIdCommand) throws PrinterException{
		buffer.clear();
	}

	/**
	 * Discards unread input for apiId through the port manager and ignores any PrinterException,
	 * so a failed discard never stops the request that follows. With no manager, it does nothing.
	 */
	protected void deleteReceiveData(int apiId) throws PrinterException{

		if(mPortManager != null){
			try{
		    	mPortManager.deleteReceiveData(apiId);
			}catch(PrinterException e){
			}
		}
	}

	/**
	 * Stop data transfer. Until print data (image data etc...) stop sending, and data can be sent.
	 * @throws PrinterException
	 */
	public void abort() throws PrinterException{

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		// Pads with zero bytes: the remaining image bytes if a failed send recorded them,
		// otherwise MAX_ABORT_SIZE. For example, mLastImageSize 25000 and mSendImageSize 4000 give
		// 21000 bytes, sent as two 10240-byte blocks and a 520-byte tail; the 1048576 fallback
		// gives 102 blocks and a 4096-byte tail.
		int sendSize = (mLastImageSize - mSendImageSize);
		if(sendSize <= 0) {
			sendSize = MAX_ABORT_SIZE;
		}

		byte[] abort;
		int abortSize;
		// One zero-filled buffer of at most 10240 bytes is reused for every block, and the tail
		// sends only its first part.
		if(sendSize > MAX_SEND_BUFFER_SIZE) {
			abortSize = MAX_SEND_BUFFER_SIZE;
		}else{
			abortSize = sendSize;
		}

		abort = new byte[abortSize];
		for(int i = 0; i < abortSize; i++){
			abort[i] = 0;
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_ABORT);

			// All blocks share mSendTimeout, and each send gets that budget minus the time elapsed
			// since start.
			long start = new Date().getTime();

			int i;
			for(i = 0; i < (sendSize / MAX_SEND_BUFFER_SIZE); i++){

				long now = new Date().getTime();
				int time = (int)(now - start);

				mPortManager.send(API_ID_ABORT, abort, mSendTimeout - time);
			}

			if((sendSize % MAX_SEND_BUFFER_SIZE) > 0){

				long now = new Date().getTime();
				int time = (int)(now - start);

				mPortManager.send(API_ID_ABORT, abort, 0, (sendSize % MAX_SEND_BUFFER_SIZE), mSendTimeout - time);
			}

			checkResponse = true;

		}finally{
			postprocessor(API_ID_ABORT, checkResponse);
		}
	}

	/**
	 * Register logo
	 * @param fileName Logo data path
	 * @param id Key code
	 * @throws PrinterException
	 */
	public void registerLogo(String fileName, int id) throws PrinterException{

		// Validation runs in this order: connection, the id through checkLogoId (false in this
		// class, so -9999), then the file checks. Bitmap and JPEG both go to sendLogoFile, and any
		// other extension throws -303.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean ret = checkLogoId(id);
		if(!ret){
			throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
		}

		if(!checkLogoFile(fileName)){
		    throw new PrinterException(-303, "File is invalid.");
		}

		File file = new File(fileName);

		String extension = getFileExtension(file.getName());
		if(FILE_EXTENSION_BITMAP.equals(extension)){
			sendLogoFile(fileName, id);
		}else if(FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)){
			sendLogoFile(fileName, id);
		}else{
    	    throw new PrinterException(-303, "File is invalid.");
		}
	}

	/**
	 * Register logo
	 * @param fileName Logo data path
	 * @param id1 First byte of Key code
	 * @param id2 Second byte of key code
	 * @throws PrinterException
	 */
	public void registerLogo(String fileName, int id1, int id2) throws PrinterException{

		// The two-byte key variant validates both bytes with checkLogoId(id1, id2) and uses the
		// sendLogoFile overload that checks only user-area capacity.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean ret = checkLogoId(id1, id2);
		if(!ret){
			throw new PrinterException(-9999, "Parameter is invalid.:id1=" + id1 + ", id2=" + id2);
		}

		if(!checkLogoFile(fileName)){
		    throw new PrinterException(-303, "File is invalid.");
		}

		File file = new File(fileName);

		String extension = getFileExtension(file.getName());
		if(FILE_EXTENSION_BITMAP.equals(extension)){
			sendLogoFile(fileName, id1, id2);
		}else if(FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)){
			sendLogoFile(fileName, id1, id2);
		}else{
    	    throw new PrinterException(-303, "File is invalid.");
		}
	}

	/**
	 * Both id checks return false in this class, so every logo call throws -9999 unless an
	 * override accepts the ids.
	 */
	protected boolean checkLogoId(int id){
		return false;
	}

	protected boolean checkLogoId(int id1, int id2){
		return false;
	}

	/**
	 * Same checks and error codes as checkFile, but only bmp, jpg and jpeg files can pass; any
	 * other extension returns false.
	 */
	private boolean checkLogoFile(String fileName) throws PrinterException{

		boolean ret = false;

		if(fileName == null || fileName.length() == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:fileName is null or 0.");
		}

		File file = new File(fileName);

		boolean isExist = file.exists();
		if(!isExist){
    	    throw new PrinterException(-301, "File does not exist.");
		}

		if(file.length() == 0){
    	    throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
		}

		if(MAX_FILE_SIZE < file.length()){
    	    throw new PrinterException(-102, "File size is over 1MB.");
		}

		String extension = getFileExtension(file.getName());
		if(FILE_EXTENSION_BITMAP.equals(extension)){
			ret = FileUtil.checkBmpFile(file);
		}else if(FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)){
			ret = FileUtil.checkJpegFile(file);
		}

		return ret;
	}

	/**
	 * Before preprocessor, it converts the image, checks its size for COMMAND_REGISTER_LOGO, and
	 * queries external RAM capacity and then user-area capacity. Each query runs its own
	 * preprocessor and postprocessor round and must report at least the raster length, otherwise
	 * -402 or -401 is thrown.
	 */
	protected void sendLogoFile(String fileName, int id) throws PrinterException{

		int width, height;
		byte[] rasterBitImage;

		try{
			Bitmap image = BitmapFactory.decodeFile(fileName);
			Bitmap monoChromeImage = FileUtil.getMonoChromeImage(image);
			width = monoChromeImage.getWidth();
			height = monoChromeImage.getHeight();

			// Check image data.
			boolean ret = checkImageFileSize(COMMAND_REGISTER_LOGO, width, height);
			if(!ret){
	    		throw new PrinterException(-312, "Image data is over width and height.");
			}

			int[] bufferCapacity = new int[1];
			rasterBitImage = FileUtil.getRasterBitImage(monoChromeImage);

			// Check printer data capacity.
			getExternalRamRemainingCapacityResponse(bufferCapacity);

			// The capacity is read as an unsigned 32-bit value, so a reply stored as -1 counts as
			// 4294967295 bytes instead of a negative capacity.
			long remaining = bufferCapacity[0] & 0xffffffffL;
			if(remaining < rasterBitImage.length){
				throw new PrinterException(-402, "The remaining capacity of a external RAM is insufficient.");
			}

			// The same one-element array is reused, so the user-area query overwrites the external
			// RAM figure.
			getUserAreaRemainingCapacityResponse(bufferCapacity);

			remaining = bufferCapacity[0] & 0xffffffffL;
			if(remaining < rasterBitImage.length){
				throw new PrinterException(-401, "The remaining capacity of a user area is insufficient.");
			}
		}catch(OutOfMemoryError e){
    	    throw new PrinterException(-311, "Out of Memory.");
		}

		boolean checkResponse = false;
		try{
			// Order on the wire: the pending image-order selection, the register command with id
			// and dimensions, the raster data, the user-area registration of that id as a stamp,
			// and finally the unregister command for the same id.
			preprocessor(API_ID_REGISTER_LOGO);

			mLastImageSize = rasterBitImage.length;
			mSendImageSize = 0;

			byte[] command;

			if(mChangeSelectImageLsbMsb){
				command = getPrinterCommand(COMMAND_SELECT_IMAGE_MSB);
				mPortManager.send(API_ID_REGISTER_LOGO, command, mSendTimeout);
				mChangeSelectImageLsbMsb = false;
			}

			// Send Logo
			command = getPrinterCommand(COMMAND_REGISTER_LOGO, id, width, height);
			mPortManager.send(API_ID_REGISTER_LOGO, command, mSendTimeout);

			try {
				mPortManager.send(API_ID_REGISTER_LOGO, rasterBitImage, mSendTimeout);
			} catch (PrinterException e) {
				// Report exception if sending data is not completed
				mSendImageSize = mPortManager.getLastSendSize();
				throw e;
			}

			// Register Logo in User Area
			command = getPrinterCommand(COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS, USER_AREA_STAMP, id, USER_AREA_USER_DEFINED_USER_AREA_DOWNLOADED_CHARACTERS);

			// As with the raster data, a failed registration send stores the port's last send
			// count before the exception is rethrown.
			try {
				mPortManager.send(API_ID_REGISTER_LOGO, command, mSendTimeout);
			} catch (PrinterException e) {
				// Report exception if sending data is not completed
				mSendImageSize = mPortManager.getLastSendSize();
				throw e;
			}

			// Unregister Logo
			byte[] commandUnregist = getPrinterCommand(COMMAND_UNREGISTER_LOGO, id);
			mPortManager.send(API_ID_REGISTER_LOGO, commandUnregist, mSendTimeout);

			mLastImageSize = 0;
			mSendImageSize = 0;

			checkResponse = true;

		}catch(OutOfMemoryError e){
    	    throw new PrinterException(-311, "Out of Memory.");
		}finally{
			postprocessor(API_ID_REGISTER_LOGO, checkResponse);
		}
	}

	/**
	 * Checks only user-area capacity and queries it before building the raster. It then sends the
	 * pending image-order selection, the register command with both key bytes and the dimensions,
	 * and the raster, with no user-area registration or unregister step.
	 */
	protected void sendLogoFile(String fileName, int id1, int id2) throws PrinterException{

		int width, height;
		byte[] rasterBitImage;

		try{
			Bitmap image = BitmapFactory.decodeFile(fileName);
			Bitmap monoChromeImage = FileUtil.getMonoChromeImage(image);
			width = monoChromeImage.getWidth();
			height = monoChromeImage.getHeight();

			// Check image data.
			boolean ret = checkImageFileSize(COMMAND_REGISTER_LOGO, width, height);
			if(!ret){
	    		throw new PrinterException(-312, "Image data is over width and height.");
			}

			int[] bufferCapacity = new int[1];

			// Check printer data capacity.
			getUserAreaRemainingCapacityResponse(bufferCapacity);

			long remaining = bufferCapacity[0] & 0xffffffffL;

			rasterBitImage = FileUtil.getRasterBitImage(monoChromeImage);

			if(remaining < rasterBitImage.length){
				throw new PrinterException(-401, "The remaining capacity of a user area is insufficient.");
			}
		}catch(OutOfMemoryError e){
    	    throw new PrinterException(-311, "Out of Memory.");
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_REGISTER_LOGO);

			mLastImageSize = rasterBitImage.length;
			mSendImageSize = 0;

			byte[] command;

			if(mChangeSelectImageLsbMsb){
				command = getPrinterCommand(COMMAND_SELECT_IMAGE_MSB);
				mPortManager.send(API_ID_REGISTER_LOGO, command, mSendTimeout);
				mChangeSelectImageLsbMsb = false;
			}

			// Send Logo
			command = getPrinterCommand(COMMAND_REGISTER_LOGO, id1, id2, width, height);
			mPortManager.send(API_ID_REGISTER_LOGO, command, mSendTimeout);

			try {
				mPortManager.send(API_ID_REGISTER_LOGO, rasterBitImage, mSendTimeout);
			} catch (PrinterException e) {
				// Report exception if sending data is not completed
				mSendImageSize = mPortManager.getLastSendSize();
				throw e;
			}

			mLastImageSize = 0;
			mSendImageSize = 0;

			checkResponse = true;

		}catch(OutOfMemoryError e){
    	    throw new PrinterException(-311, "Out of Memory.");
		}finally{
			postprocessor(API_ID_REGISTER_LOGO, checkResponse);
		}
	}

	/**
	 * Print logo
	 * @param id Key code
	 * @throws PrinterException
	 */
	public void printLogo(int id) throws PrinterException{

		// Prints a logo by numeric key. No alignment is sent, and nothing checks that the key is
		// registered.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean ret = checkLogoId(id);
		if(!ret){
			throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_PRINT_LOGO);

			// Print Logo
			byte[] command = getPrinterCommand(COMMAND_PRINT_LOGO, id);
			mPortManager.send(API_ID_PRINT_LOGO, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_PRINT_LOGO, checkResponse);
		}
	}

	/**
	 * Print logo
	 * @param id Key code
	 * @param alignment Barcode alignment
	 * @throws PrinterException
	 */
	public void printLogo(String id, PrintAlignment alignment) throws PrinterException{

		// The key is taken from the first two bytes of id in the platform default charset, so "A1"
		// gives id1 65 and id2 49. A string shorter than two bytes throws
		// ArrayIndexOutOfBoundsException here.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		byte[] b = id.getBytes();
		int id1 = b[0];
		int id2 = b[1];

		boolean ret = checkLogoId(id1, id2);
		if(!ret){
			throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_PRINT_LOGO);

            // The registered key list is fetched under API_ID_GET_PRINTER_RESPONSE within this
            // operation's pre- and postprocessing. The logo is printed only if the list contains
            // id exactly; otherwise -313 is thrown and nothing is printed.
            ArrayList<String> buf = new ArrayList<String>();
			byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);
			deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
			mPortManager.send(API_ID_GET_PRINTER_RESPONSE, command, mSendTimeout);
			analyzeReceiveData(buf, COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);

			if(buf.contains(id)){
				// Alignment
				command = getPrinterCommand(COMMAND_BARCODE_POSITION, alignment.getValue());
				// Alignment is set only when the key exists, and it is reset to left right after
				// the print command.
				mPortManager.send(API_ID_PRINT_LOGO, command, mSendTimeout);

				// Print Logo
				command = getPrinterCommand(COMMAND_PRINT_LOGO, id1, id2);
				mPortManager.send(API_ID_PRINT_LOGO, command, mSendTimeout);

				// Aligenment Reset
				command = getPrinterCommand(COMMAND_BARCODE_POSITION, PrintAlignment.ALIGNMENT_LEFT.getValue());
				mPortManager.send(API_ID_PRINT_LOGO, command, mSendTimeout);
			}else{
	    		throw new PrinterException(-313, "Image of the key code specified is not registered.");
			}

			checkResponse = true;

		}finally{
			postprocessor(API_ID_PRINT_LOGO, checkResponse);
		}
	}

	/**
	 * Delete logo
	 * @param id Key code
	 * @throws PrinterException
	 */
	public void unregisterLogo(int id) throws PrinterException{

		// Clears the numeric key from the stamp user area, with USER_AREA_CLEARS as the last
		// parameter; this reverses the registration step in sendLogoFile.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean ret = checkLogoId(id);
		if(!ret){
			throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_UNREGISTER_LOGO);

			// Delete Logo from User Area
			byte[] command = getPrinterCommand(COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS, USER_AREA_STAMP, id, USER_AREA_CLEARS);
			mPortManager.send(API_ID_UNREGISTER_LOGO, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_UNREGISTER_LOGO, checkResponse);
		}
	}

	/**
	 * Delete logo
	 * @param id Key code
	 * @throws PrinterException
	 */
	public void unregisterLogo(String id) throws PrinterException{

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		// Derives the two-byte key and looks it up in the registered list as printLogo(String)
		// does. Only a listed key is unregistered; otherwise -313 is thrown.
		byte[] b = id.getBytes();
		int id1 = b[0];
		int id2 = b[1];

		boolean ret = checkLogoId(id1, id2);
		if(!ret){
			throw new PrinterException(-9999, "Parameter is invalid.:id1=" + id1 + ", id2=" + id2);
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_UNREGISTER_LOGO);

            ArrayList<String> buf = new ArrayList<String>();
			byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);
			deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
			mPortManager.send(API_ID_GET_PRINTER_RESPONSE, command, mSendTimeout);
			analyzeReceiveData(buf, COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);

			if(buf.contains(id)){

				// Unregister Logo
				command = getPrinterCommand(COMMAND_UNREGISTER_LOGO, id1, id2);
				mPortManager.send(API_ID_UNREGISTER_LOGO, command, mSendTimeout);

			}else{
	    		throw new PrinterException(-313, "Image of the key code specified is not registered.");
			}

			checkResponse = true;

		}finally{
			postprocessor(API_ID_UNREGISTER_LOGO, checkResponse);
		}
	}

	/**
	 * Register style sheet
	 * @param fileName Style sheet file path
	 * @param style Style number
	 * @throws PrinterException
	 */
	public void registerStyleSheet(String fileName, int style) throws PrinterException{

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean ret = checkStyleSheetNum(style);
		if(!ret){
    		throw new PrinterException(-501, "Style sheet number is invalid.");
		}

		if(!checkStyleSheetFile(fileName)){
		    throw new PrinterException(-303, "File is invalid.");
		}

		File file = new File(fileName);
		int styleNum = countStyleNum(file);
		if(styleNum == 0){
		    throw new PrinterException(-303, "File is invalid.");
		}

		sendCssFile(file, style, styleNum);
	}

	protected boolean checkStyleSheetNum(int num){
		return false;
	}

	/**
	 * Same existence and size checks as checkFile. Only a css extension passes, and the content is
	 * not inspected here.
	 */
	private boolean checkStyleSheetFile(String fileName) throws PrinterException{

		boolean ret = false;

		if(fileName == null || fileName.length() == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:fileName is null or 0.");
		}

		File file = new File(fileName);

		boolean isExist = file.exists();
		if(!isExist){
    	    throw new PrinterException(-301, "File does not exist.");
		}

		if(file.length() == 0){
    	    throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
		}

		if(MAX_FILE_SIZE < file.length()){
    	    throw new PrinterException(-102, "File size is over 1MB.");
		}

		String extension = getFileExtension(file.getName());
		if(FILE_EXTENSION_CSS.equals(extension)){
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns 0 in this class, which registerStyleSheet treats as an invalid file.
	 */
	protected int countStyleNum(File file) throws PrinterException{
		return 0;
	}

	/**
	 * Selects the kanji code system with parameter 1, sends the register command with the style
	 * number and style count, streams the file in 10240-byte blocks under one shared budget, and
	 * ends with a single zero byte.
	 */
	private void sendCssFile(File file, int style, int styleNum) throws PrinterException{

		boolean checkResponse = false;
		FileInputStream fis = null;

		try{
			preprocessor(API_ID_REGISTER_STYLE_SHEET);

			fis = new FileInputStream(file);

			byte[] command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM, 1);
			mPortManager.send(API_ID_REGISTER_STYLE_SHEET, command, mSendTimeout);

			// Send Style Sheet
			command = getPrinterCommand(COMMAND_REGISTER_STYLE_SHEET, style, styleNum);
			mPortManager.send(API_ID_REGISTER_STYLE_SHEET, command, mSendTimeout);

			byte[] binary = new byte[MAX_SEND_BUFFER_SIZE];
			int readSize;

			long start = new Date().getTime();

			while((readSize = fis.read(binary)) != -1){

				long now = new Date().getTime();
				int time = (int)(now - start);

				mPortManager.send(API_ID_REGISTER_STYLE_SHEET, binary, 0, readSize, (mSendTimeout - time));
			}

			// Data End
			byte[] commandEnd = new byte[1];
			commandEnd[0] = 0;
			mPortManager.send(API_ID_REGISTER_STYLE_SHEET, commandEnd, mSendTimeout);

			checkResponse = true;

		}catch(IOException e){
    	    throw new PrinterException(-302, "The specified file is being used by another process.");
		}finally{
			FileUtil.closeStream(fis);
			postprocessor(API_ID_REGISTER_STYLE_SHEET, checkResponse);
		}
	}

	/**
	 * Delete style sheet
	 * @param num Style sheet number
	 * @throws PrinterException
	 */
	public void unregisterStyleSheet(int num) throws PrinterException{

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean ret = checkStyleSheetNum(num);
		if(!ret){
    		throw new PrinterException(-501, "Style sheet number is invalid.");
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_UNREGISTER_STYLE_SHEET);

			// Unregister Style Sheet
			byte[] command = getPrinterCommand(COMMAND_UNREGISTER_STYLE_SHEET, num);
			mPortManager.send(API_ID_UNREGISTER_STYLE_SHEET, command, mSendTimeout);

			checkResponse = true;

		}finally{
			postprocessor(API_ID_UNREGISTER_STYLE_SHEET, checkResponse);
		}
	}

	/**
	 * Reset the printer
	 * @throws PrinterException
	 */
	public void resetPrinter() throws PrinterException{

		// The reset goes through mPortManager.reset and not through a command built by
		// getPrinterCommand.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean checkResponse = false;
		try{
			preprocessor(API_ID_RESET_PRINTER);

            mPortManager.reset(mSendTimeout);

            // All three flags are raised only after reset returns, so the next text or image send
            // re-issues the selections. If reset throws, the flags stay as they were.
            mChangeCodePage = true;
            mChangeInternationalCharacter= true;
            mChangeSelectImageLsbMsb = true;

            checkResponse = true;

		}finally{
			postprocessor(API_ID_RESET_PRINTER, checkResponse);
		}
	}

	/**
	 * Get printer response
	 * @param apiId Response type (0 to 6)
	 * @param response Response
	 * @throws PrinterException
	 */
	public void getPrinterResponse(int apiId, Object response) throws PrinterException{

		// Dispatches on apiId: 0 is the execution response and 1 the user-area capacity; 2 to 4
		// are allowed only for a PosPrinter, and 5 and 6 only for other printers. The response
		// object must be an int[], or an ArrayList for 4, otherwise -9999 is thrown; unknown ids
		// also throw -9999.
		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		boolean isPosPrinter = (this instanceof PosPrinter);

		switch(apiId){
		case 0:
			if(!(response instanceof int[])){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
			}
			getExecutionResponseRequest((int[])response);
			break;

		case 1:
			if(!(response instanceof int[])){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
			}
			getUserAreaRemainingCapacityResponse((int[])response);
			break;

		case 2:
			if(!isPosPrinter){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:id=" + apiId);
			}
			if(!(response instanceof int[])){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
			}
			getArrangeUserAreaRemainingCapacityResponse((int[])response);
			break;

		case 3:
			if(!isPosPrinter){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:id=" + apiId);
			}
			if(!(response instanceof int[])){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
			}
			getNvGraphicsMemoryRemainingCapacity((int[])response);
			break;

		case 4:
			if(!isPosPrinter){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:id=" + apiId);
			}
			if(!(response instanceof ArrayList<?>)){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
			}
			getNvGraphicsMemoryKeyCode((ArrayList<String>)response);
			break;

		case 5:
			if(isPosPrinter){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:id=" + apiId);
			}
			if(!(response instanceof int[])){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
			}
			getBatteryStatus((int[])response);
			break;

		case 6:
			if(isPosPrinter){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:id=" + apiId);
			}
			if(!(response instanceof int[])){
    	    	throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
			}
			getExternalRamRemainingCapacityResponse((int[])response);
			break;

		default:
	    	throw new PrinterException(-9999, "Parameter is invalid.:id=" + apiId);
		}
	}

	/**
	 * buffer[0] is both input and output: its value goes into the request as the command
	 * parameter, and analyzeReceiveData writes the reply back into the buffer.
	 */
	private void getExecutionResponseRequest(int[] buffer) throws PrinterException{

		if(buffer == null || buffer.length == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
		}

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		try{
			preprocessor(API_ID_GET_PRINTER_RESPONSE);

			// Get execution response
			byte[] command = getPrinterCommand(COMMAND_EXECUTION_RESPONSE_REQUEST, buffer[0]);
			deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
			mPortManager.send(API_ID_GET_PRINTER_RESPONSE, command, mSendTimeout);
			analyzeReceiveData(buffer, COMMAND_EXECUTION_RESPONSE_REQUEST);

		}finally{
			postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
		}
	}

	/**
	 * The capacity queries share one pattern: validate the buffer, check the connection, discard
	 * stale input, send the request and parse the reply into the buffer. postprocessor gets false,
	 * so no extra execution response follows. sendLogoFile calls this before its own preprocessor.
	 */
	private void getExternalRamRemainingCapacityResponse(int[] buffer) throws PrinterException{

		if(buffer == null || buffer.length == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
		}

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		try{
			preprocessor(API_ID_GET_PRINTER_RESPONSE);

			// Get external RAM remaining capacity response
			byte[] command = getPrinterCommand(COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE);
			deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
			mPortManager.send(API_ID_GET_PRINTER_RESPONSE, command, mSendTimeout);
			analyzeReceiveData(buffer, COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE);

		}finally{
			postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
		}
	}

	/**
	 * Also used by both sendLogoFile overloads, which read buffer[0] as an unsigned byte count.
	 */
	private void getUserAreaRemainingCapacityResponse(int[] buffer) throws PrinterException{

		if(buffer == null || buffer.length == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
		}

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		try{
			preprocessor(API_ID_GET_PRINTER_RESPONSE);

			// Get user area remaining capacity response
			byte[] command = getPrinterCommand(COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE);
			deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
			mPortManager.send(API_ID_GET_PRINTER_RESPONSE, command, mSendTimeout);
			analyzeReceiveData(buffer, COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE);

		}finally{
			postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
		}
	}

	/**
	 * Protected, unlike its sibling queries; it is reached from getPrinterResponse case 2 and
	 * follows the same request-and-parse pattern.
	 */
	protected void getArrangeUserAreaRemainingCapacityResponse(int[] buffer) throws PrinterException{

		if(buffer == null || buffer.length == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
		}

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		try{
			preprocessor(API_ID_GET_PRINTER_RESPONSE);

			// Get arrange user area remaining capacity response
			byte[] command = getPrinterCommand(COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE);
			deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
			mPortManager.send(API_ID_GET_PRINTER_RESPONSE, command, mSendTimeout);
			analyzeReceiveData(buffer, COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE);

		}finally{
			postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
		}
	}

	/**
	 * Reached from getPrinterResponse case 3 on a PosPrinter, with the same request-and-parse
	 * pattern.
	 */
	private void getNvGraphicsMemoryRemainingCapacity(int[] buffer) throws PrinterException{

		if(buffer == null || buffer.length == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
		}

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		try{
			preprocessor(API_ID_GET_PRINTER_RESPONSE);

			// Get NvGraphicsMemory remaining capacity response
			byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY);
			deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
			mPortManager.send(API_ID_GET_PRINTER_RESPONSE, command, mSendTimeout);
			analyzeReceiveData(buffer, COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY);

		}finally{
			postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
		}
	}

	/**
	 * Only null is rejected. Existing list entries are left to analyzeReceiveData, which clears
	 * the list in this class. printLogo(String) and unregisterLogo(String) run the same request
	 * inline.
	 */
	private void getNvGraphicsMemoryKeyCode(ArrayList<String> buffer) throws PrinterException{

		if(buffer == null){
    	    throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
		}

		if(!isConnect()){
		    throw new PrinterException(-12, "Port closed.");
		}

		try{
			preprocessor(API_ID_GET_PRINTER_RESPONSE);

			// Get NvGraphicsMemory key code response
			byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);
			deleteReceiveData(API_ID_GET_PRINTER_RESPONSE);
			mPortManager.send(API_ID_GET_PRINTER_RESPONSE, command, mSendTimeout);
			analyzeReceiveData(buffer, COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);

		}finally{
			postprocessor(API_ID_GET_PRINTER_RESPONSE, false);
		}
	}

	/**
	 * Reuses getStatus and keeps bits 5 and 6 of status[0]: a status of 0x47 masks to 0x40 and
	 * shifts to 2, so results range from 0 to 3. Only buffer[0] is written.
	 */
	private void getBatteryStatus(int[] buffer) throws PrinterException{
		int[] status = new int[1];

		getStatus(status);

		int batteryState = status[0] & 0x60;
		buffer[0] = batteryState >> 5;
	}

	/**
	 * Get function settings
	 * @param buf Function settings
	 * @throws PrinterException
	 */
	public void getFunctionSetting(byte[] buf) throws PrinterException{

		// As in getStatus, the buffer is checked first, and buf[0] is zeroed when disconnected.
		if(buf == null || buf.length == 0){
    	    throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
		}

		if(!isConnect()){
			buf[0] = 0;
		    throw new PrinterException(-12, "Port closed.");
		}

		try{
			preprocessor(API_ID_GET_FUNCTION_SETTING);

			byte[] command = getPrinterCommand(COMMAND_FUNCTION_SETTING_RESPONSE);
			deleteReceiveData(API_ID_GET_FUNCTION_SETTING);
			mPortManager.send(API_ID_GET_FUNCTION_SETTING, command, mSendTimeout);

			// The reply is parsed into a 254-element int array and then copied into buf by
			// setFunctionSettingValue. That method does nothing in this class, so buf stays
			// unchanged unless it is overridden.
			int[] responseSize = new int[MAX_FUNCTION_SETTING_SIZE];
			analyzeReceiveData(responseSize, COMMAND_FUNCTION_SETTING_RESPONSE);
			setFunctionSettingValue(buf, responseSize);

		}finally{
			postprocessor(API_ID_GET_FUNCTION_SETTING, false);
		}
	}

	protected void setFunctionSettingValue(byte[] buf, int[] responseSize) throws PrinterException{
	}

	/**
	 * Set send timeout [millisecond]
	 * @param sendTimeout Send timeout
	 */
	public void setSendTimeout(int sendTimeout){
		mSendTimeout = sendTimeout;
	}

	/**
	 * Set receive timeout [millisecond]
	 * @param receiveTimeout Receive timeout
	 */
	public void setReceiveTimeout(int receiveTimeout){
		mReceiveTimeout = receiveTimeout;
	}

	/**
	 * Set socket keeping time [millisecond]
	 * @param socketKeepingTime Socket keeping time
	 */
	public void setSocketKeepingTime(int socketKeepingTime){
		// Affects only a TcpManager created after this call; an existing manager keeps the value
		// it was built with.
		mSocketKeepingTime = socketKeepingTime;
	}


	/**
	 * Get international character (0 to 12, 17)
	 * @return International character
	 */
	public int getInternationalCharacter(){
		return mInternationalCharacter;
	}

	/**
	 * Select the international character to be printed as a text from the USB, Bluetooth or TCP.
	 * @param code International character (0 to 12, 17)
	 * @return Selected International character
	 */
	public int setInternationalCharacter(int code){

		// Accepts 0 to 12 and 17. Any other code is ignored and the current value is returned, so
		// setInternationalCharacter(15) returns the previous code. A valid code raises the flag
		// even when it equals the current one, which causes one extra selection on the next text
		// send.
		switch(code){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 17:
			mInternationalCharacter = code;
			mChangeInternationalCharacter = true;
			break;

		default:
			break;
		}

		return mInternationalCharacter;
	}

	/**
	 * Specify the character set code used in the message when sent by USB, Bluetooth or TCP.
	 * @param code Character set code (1, 16, 37, 45, 46, 47, 48)
	 * @return Selected character set code
	 */
	public int setCodePage(int code){

		// Accepts only 1, 16, 37, 45, 46, 47 and 48. An unsupported code leaves mCodePage and the
		// flag unchanged, so callers can compare the return value with their request to see
		// whether it was applied.
		switch(code){
		case 1:
		case 16:
		case 37:
		case 45:
		case 46:
		case 47:
		case 48:
			mCodePage = code;
			mChangeCodePage = true;
			break;

		default:
			break;
		}

		return mCodePage;
	}


	/**
	 * Whether Printer is connected through USB, Bluetooth or TCP
	 * @return True: connected, False: disconnected
	 */
	public boolean isConnect(){
		// Connected means a manager exists and reports state 3. Public operations check this
		// before preprocessor, which dereferences mPortManager without a null check.
		if(mPortManager == null){
			return false;
		}
		return (mPortManager.getConnectState() == 3);
	}

	/**
	 * Delegates to the port manager, which returns true when it had to reconnect. All three flags
	 * are then raised, so the next text or image send re-issues its selections on the new
	 * connection.
	 */
	protected void preprocessor(int apiId) throws PrinterException{

		// If port have been disconnected, reconnect it.
		boolean reconnect = mPortManager.preprocessor(apiId);
		if(reconnect){
			mChangeInternationalCharacter = true;
			mChangeCodePage = true;
			mChangeSelectImageLsbMsb = true;
		}

	}

	/**
	 * Runs only over TCP and only after a fully successful operation: stale input is discarded, an
	 * execution-response request with parameter 15 is sent under the same apiId, and the reply is
	 * parsed, so a PrinterException from that exchange reaches the public caller. The port
	 * manager's postprocessor runs in finally whether or not the exchange fails.
	 */
	protected void postprocessor(int apiId, boolean checkResponse) throws PrinterException{

		try{

			if(mPortManager instanceof TcpManager && checkResponse == true){

				deleteReceiveData(apiId);

				int[] status = new int[1];
				status[0] = 15;

				// Request execution response
				byte[] command = getPrinterCommand(COMMAND_EXECUTION_RESPONSE_REQUEST, status[0]);
				mPortManager.send(apiId, command, mSendTimeout);
				analyzeReceiveData(status, COMMAND_EXECUTION_RESPONSE_REQUEST);
			}

		}finally{
			mPortManager.postprocessor(apiId);
		}
	}

}
