/*
 * Builds the byte commands for a mobile thermal printer, sends them through the inherited
 * mPortManager, and parses the printer's replies. initializePrinter resets the printer and reads
 * its function-setting reply. That reply supplies the CPU and ROM ids that isCodePageFontPackage
 * uses to decide which code pages and international characters are accepted. getPrinterCommand
 * maps numeric command codes to small byte arrays built by private helpers, and the checkParam
 * methods reject bad barcode, PDF417 and image parameters before anything is sent. Reply parsing
 * keeps partial data in mReceiveData and mReceiveOffset across reads. Cutting, drawer, buzzer,
 * logo, style-sheet, data-file and sendTextEx calls always throw PrinterException.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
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

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides a set of methods for controlling the mobile printer.
 */
public class MobilePrinter extends PrinterBase {
	// constant
	private static final int ROM_ID_CODE_PAGE_FONTS = 0x08;
	/**
	 * Together with the constant above, this is compared against mRomId in isCodePageFontPackage;
	 * only the code-page-font ROM id enables the extended code pages and international character
	 * 17.
	 */
	private static final int ROM_ID_ORIGINAL_FONTS = 0x00;
	/**
	 * Fallback code page and international character used when the configured value fails
	 * checkCodePage or checkInternationalCharacter; the constructor picks the Japan or other pair
	 * from the JVM default locale.
	 */
	private static final int CODE_PAGE_JAPAN_DEFAULT = 0x01;
	private static final int CODE_PAGE_OTHER_DEFAULT = 0x10;
	private static final int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT = 0x08;
	private static final int INTERNATIONAL_CHARACTER_OTHER_DEFAULT = 0x00;
	/**
	 * Initial value of mCpuId, so isCodePageFontPackage reports false until a real id has been
	 * read from the printer.
	 */
	private static final int CPU_ID_UNSUPPORTED = 0xff;

	/**
	 * Upper bound on PDF417 data bytes and the allowed row-height range, enforced by
	 * checkParamPrintPDF417.
	 */
	private static final int PDF417_DATA_SIZE_MAX = 1023;
	private static final int PDF417_MODULE_HEIGHT_MAX = 85;
	private static final int PDF417_MODULE_HEIGHT_MIN = 2;

	/**
	 * Stamp limits used by checkImageFileSize for code 10: height at most 2047 dots, width at most
	 * 1016 dots, and the size estimate must stay below 65535.
	 */
	private static final int REGISTER_STAMP_MAX_NUM = 127;
	private static final int REGISTER_STAMP_MAX_SIZE = 65535;
	private static final int REGISTER_STAMP_MAX_HEIGHT = (32 * 64) - 1;
	private static final int REGISTER_STAMP_MAX_WIDTH = 127 * 8;

	/**
	 * The function-setting reply decodes to 254 bytes; the CPU id sits at index 253 and the ROM id
	 * at index 248 of the decoded buffer, both inside that size.
	 */
	private static final int DIP_BATCH_RESPONSE_SIZE = 254;
	private static final int DIP_BATCH_RESPONSE_ROM_ID_INDEX = 0xf8;
	private static final int DIP_BATCH_RESPONSE_CPU_ID_INDEX = 0xfd;

	/**
	 * Command fragments are concatenated by the helpers below; arrays holding a single value byte
	 * are appended after a two- or three-byte command prefix.
	 */
	private static final byte[] INITIALIZE_PRINTER = { 0x1b, '@' };
	private static final byte[] SELECT_IMAGE_LSB_MSB = { 0x12, '=' };
	private static final byte[] IMAGE_MSB = { 0x01 };
	private static final byte[] IMAGE_LSB = { 0x00 };
	private static final byte[] AUTO_STATUS_RESPONSE = { 0x12, 'e' };
	private static final byte[] AUTO_STATUS_RESPONSE_ON = { 0x01 };
	private static final byte[] AUTO_STATUS_RESPONSE_OFF = { 0x00 };
	/**
	 * Request for the function-setting reply. It is sent verbatim both during initializePrinter
	 * and through getPrinterCommand code 8.
	 */
	private static final byte[] DIP_BATCH_RESPONSE = { 0x11, '@',
			(byte) 0xaa, (byte) 0x55, 0x00, (byte) 0xff, (byte) 0xaa,
			(byte) 0x55, 0x00, (byte) 0xff, (byte) 0xaa, (byte) 0x55,
			0x00, (byte) 0xff, (byte) 0xaa, (byte) 0x55, 0x00, (byte) 0xff,
			'D', 'A', 'R' };
	private static final byte[] SELECT_INTERNATIONAL_CHARACTER = { 0x1b, 'R' };
	private static final byte[] SELECT_CHARA_CODE_TABLE = { 0x1b, 't' };
	private static final byte[] CHARA_CODE_TABLE_KATAKANA = { 0x01 };
	private static final byte[] CHARA_CODE_TABLE_CODE_PAGE_1252 = { 0x02 };
	private static final byte[] CHARA_CODE_TABLE_IGNORE = { 0x03 };
	private static final byte[] SELECT_KANJI_CODE_SYSTEM = { 0x1c, 'C' };
	private static final byte[] KANJI_CODE_SYSTEM_JIS = { 0x00 };
	private static final byte[] KANJI_CODE_SYSTEM_SJIS = { 0x01 };
	private static final byte[] CANCEL_KANJI_MODE = { 0x1c, '.' };
	private static final byte[] SET_DOUBLE_HEIGHT = { 0x1b, 'w' };
	private static final byte[] DOUBLE_HEIGHT = { 0x01 };
	private static final byte[] DEFAULT_HEIGHT = { 0x00 };
	private static final byte[] KANJI_BATCH_SPECIFICATION = { 0x1c, '!' };
	private static final byte[] KANJI_DOUBLE_HEIGHT = { 0x08 };
	private static final byte[] KANJI_DOUBLE_WIDTH = { 0x04 };
	private static final byte[] BATCH_SPECIFICATION = { 0x1b, '!' };
	private static final byte[] BOLD = { 0x08 };
	private static final byte[] DOUBLE_WIDTH = { 0x20 };
	private static final byte[] UNDERLINE = { (byte) 0x80 };
	private static final byte[] SET_KANJI_UNDERLINE = { 0x1c, '-' };
	private static final byte[] KANJI_UNDERLINE_DEFAULT = { 0x00 };
	private static final byte[] KANJI_UNDERLINE_1 = { 0x01 };
	private static final byte[] KANJI_UNDERLINE_2 = { 0x02 };
	private static final byte[] SELECT_FONT_SIZE = { 0x12, 'F' };
	private static final byte[] FONT_SIZE_16 = { 0x00 };
	private static final byte[] FONT_SIZE_24 = { 0x01 };
	/**
	 * The trailing 0x00 is part of the fixed prefix; getCommandPrintRasterBitImage appends four
	 * size bytes after it.
	 */
	private static final byte[] PRINT_RASTER_BIT_IMAGE = { 0x1d, 'v', '0', 0x00 };
	private static final byte[] REGISTER_STAMP = { 0x12, 'T' };
	private static final byte[] SELECT_STAMP = { 0x12, 'S' };
	private static final byte[] PRINT_STAMP = { 0x12, 'V' };
	private static final byte[] UNREGISTER_STAMP = { 0x12, 'U' };
	private static final byte[] EXECUTION_RESPONSE_REQUEST = { 0x12, 'j' };
	/**
	 * Both capacity requests have no parameters, so their helpers return these arrays directly
	 * rather than copies.
	 */
	private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE = {
			0x12, '*', '2' };
	private static final byte[] EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE = {
			0x12, 'r' };
	private static final byte[] USER_AREA_DATA_RESISTRATION_CLEARS = { 0x12,
			'{' };
	private static final byte[] PRINT_BARCODE = { 0x1d, 'k' };
	private static final byte[] BARCODE_HORIZONTAL_SIZE = { 0x1d, 'w' };
	private static final byte[] BARCODE_HEIGHT = { 0x1d, 'h' };
	private static final byte[] BARCODE_POSITION = { 0x1d, 'P' };
	private static final byte[] HRI_CHARACTER_SIZE = { 0x1d, 'f' };
	private static final byte[] HRI_PRINT_POSITION = { 0x1d, 'H' };
	/**
	 * PDF417 and QR code share the two-byte prefix and differ only in the third byte, 0x00 versus
	 * 0x01.
	 */
	private static final byte[] PRINT_PDF417 = { 0x1d, 'p', 0x00 };
	private static final byte[] PDF_ROW_HEIGHT = { 0x1d, 'o' };
	private static final byte[] PDF_NARROW_WIDTH = { 0x1d, 'n' };
	private static final byte[] PRINT_QRCODE = { 0x1d, 'p', 0x01 };
	private static final byte[] QRCODE_MODULE_SIZE = { 0x12, ';' };

	// member
	private int mDefaultCodePage;
	/**
	 * The mDefault fields hold the fallbacks applied by initializePrinter; they are set once in
	 * the constructor.
	 */
	private int mDefaultInternationalCharacter;
	/**
	 * The CPU id and ROM id are protected so subclasses can read them; initializePrinter
	 * overwrites both from the printer's reply.
	 */
	protected int mCpuId = CPU_ID_UNSUPPORTED;
	/**
	 * Lowest CPU id that counts as supporting code-page fonts; it stays 0 unless a subclass calls
	 * setMinimumCodePageCpuId.
	 */
	private int mMinimumCodePageCpuId;
	protected int mRomId = 0xff;
	/**
	 * The print span and raster limits start at 0, so checkImageFileSize rejects every image until
	 * a subclass sets them through the protected setters.
	 */
	private int mMaxPrintSpan;
	private int mRasterBitImageMaxWidth;
	private int mRasterBitImageMaxHeight;

	/**
	 * Public constructor of MobilePrinter class.
	 * 
	 * @param sendTimeout
	 * @param receiveTimeout
	 * @param socketKeepingTime
	 * @param internationalCharacter
	 * @param codePage
	 */
	public MobilePrinter(int sendTimeout, int receiveTimeout,
			int socketKeepingTime, int internationalCharacter, int codePage) {

		// The requested international character and code page are stored by the base class and are
		// only checked against the printer later, in initializePrinter.
		super(sendTimeout, receiveTimeout, socketKeepingTime,
				internationalCharacter, codePage);

		// Locale.equals needs an exact match, so only a default locale of ja_JP selects the
		// Japanese fallbacks; plain "ja" or any other locale gets 0x00 and code page 16.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT;
			mDefaultCodePage = CODE_PAGE_JAPAN_DEFAULT;
		} else {
			mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_OTHER_DEFAULT;
			mDefaultCodePage = CODE_PAGE_OTHER_DEFAULT;
		}
	}

	/**
	 * Public constructor of MobilePrinter class.
	 * 
	 * @param sendTimeout
	 * @param receiveTimeout
	 * @param socketKeepingTime
	 * @param internationalCharacter
	 * @param defaultInternationalCharacter
	 * @param codePage
	 * @param defaultCodePage
	 */
	public MobilePrinter(int sendTimeout, int receiveTimeout,
			int socketKeepingTime, int internationalCharacter,
			int defaultInternationalCharacter, int codePage,
			int defaultCodePage) {

		// Unlike the other constructor, the fallbacks are taken from the caller and the JVM locale
		// plays no part.
		super(sendTimeout, receiveTimeout, socketKeepingTime,
				internationalCharacter, codePage);

		mDefaultInternationalCharacter = defaultInternationalCharacter;
		mDefaultCodePage = defaultCodePage;
	}

	/**
	 * Initializes the printer and reads its CPU and ROM ids. Also, sets the
	 * character set and print code page to the default value if the specified
	 * one is not supported.
	 * 
	 * @throws PrinterException
	 * 
	 */
	@Override
	public void initializePrinter(int printerType, int printerModel)
			throws PrinterException {
		// The handshake order matters. Stale input is dropped, the printer is reset, automatic
		// status is switched off so status bytes cannot mix into the function-setting reply, the
		// ids are read, status is switched back on, and only then are the character settings
		// checked, because those checks depend on the ids just read.
		boolean reachablity = false;

		// Discards bytes already waiting on the port so the reply parser does not start
		// mid-stream.
		deleteReceiveData(1);

		mPortManager.send(1, INITIALIZE_PRINTER, mSendTimeout);
		mPortManager.send(1, SELECT_IMAGE_LSB_MSB, mSendTimeout);
		mPortManager.send(1, IMAGE_MSB, mSendTimeout);
		mPortManager.send(1, AUTO_STATUS_RESPONSE, mSendTimeout);
		mPortManager.send(1, AUTO_STATUS_RESPONSE_OFF, mSendTimeout);
		mPortManager.send(1, DIP_BATCH_RESPONSE, mSendTimeout);
		// Code 8 makes analyzeReceiveData wait until 508 nibble bytes have arrived and fill buf
		// with 254 decoded values. The values are sign-extended bytes, which is why they are
		// masked with 0xff here.
		int[] buf = new int[DIP_BATCH_RESPONSE_SIZE];
		analyzeReceiveData(buf, 8);
		setCpuId(buf[DIP_BATCH_RESPONSE_CPU_ID_INDEX] & 0xff);
		setRomId(buf[DIP_BATCH_RESPONSE_ROM_ID_INDEX] & 0xff);

		mPortManager.send(1, AUTO_STATUS_RESPONSE, mSendTimeout);
		mPortManager.send(1, AUTO_STATUS_RESPONSE_ON, mSendTimeout);

		// If the requested international character is not allowed on this printer, it is replaced
		// by the fallback before the selection command is built from the field.
		reachablity = checkInternationalCharacter(mInternationalCharacter);
		if (reachablity == false) {
			mInternationalCharacter = mDefaultInternationalCharacter;
		}
		mPortManager.send(1, getCommandInternationalCharacter(), mSendTimeout);

		// The code page is validated the same way. The character-table and kanji-system commands
		// are both built from the final mCodePage, so they must be sent after this replacement.
		reachablity = checkCodePage(mCodePage);
		if (reachablity == false) {
			mCodePage = mDefaultCodePage;
		}
		mPortManager.send(1, getCommandCharacterCode(), mSendTimeout);
		mPortManager.send(1, getCommandKanjiCodeSystem(), mSendTimeout);
		mPortManager.send(1, CANCEL_KANJI_MODE, mSendTimeout);
	}

	@Override
	public byte[] getTextBinaryData(String str) throws PrinterException {
		// The printer's code page selects the Java charset used to encode the text; code pages
		// without a mapping in convertCharsetName fail immediately with error -111.
		String strCharsetName = convertCharsetName(mCodePage);

		if ("".equals(strCharsetName)) {
			throw new PrinterException(-111, "Failed to encode text data.");
		}
		try {
			Charset charset = Charset.forName(strCharsetName);
			// A fresh encoder from newEncoder reports unmappable characters as
			// CharacterCodingException instead of substituting them, so text the code page cannot
			// represent raises error -111 rather than printing replacement bytes.
			CharsetEncoder charEncoder = charset.newEncoder();
			ByteBuffer bytebuf;
			bytebuf = charEncoder.encode(CharBuffer.wrap(str));
			// Only the bytes up to the buffer's limit are copied, so spare capacity from the
			// encoder is not sent.
			byte[] sendData = new byte[bytebuf.limit()];
			bytebuf.get(sendData);
			return sendData;
		} catch (CharacterCodingException e) {
			throw new PrinterException(-111, "Failed to encode text data.");
		} catch (BufferUnderflowException e) {
			throw new PrinterException(-111, "Failed to encode text data.");
		}
	}

	/**
	 * get MobilePrinter Command.
	 * 
	 * @param code
	 *            command code
	 * @param num1
	 *            number1
	 * @param num2
	 *            number2
	 * @param num3
	 *            number3
	 * @param num4
	 *            number4
	 * @return return byte array of command data.
	 */
	@Override
	public byte[] getPrinterCommand(int code, int num1, int num2, int num3,
			int num4) {
		// Dispatches a numeric command code to a builder. num1 to num4 mean different things per
		// code, for example width and height for 200 or stamp id, width and height for 10. An
		// unknown code yields an empty array.
		byte[] command = new byte[0];

		switch (code) {
		case 1:
			command = getCommandAutoStatusResponse();
			break;
		case 100:
			command = getCommandInternationalCharacter();
			break;
		case 101:
			command = getCommandCharacterCode();
			break;
		case 102:
			command = getCommandKanjiCodeSystem();
			break;
		case 400:
			command = getCommandSelectImageMsb();
			break;
		case 200:
			command = getCommandPrintRasterBitImage(num1, num2);
			break;
		case 10:
			command = getCommandRegisterStamp(num1, num2, num3);
			break;
		case 12:
			command = getCommandPrintStamp(num1);
			break;
		case 11:
			command = getCommandUnregisterStamp(num1);
			break;
		case 500:
			command = getCommandPrintBarcode(num1);
			break;
		case 501:
			command = getCommandBarcodeHorizontalSize(num1, num2);
			break;
		case 502:
			command = getCommandBarcodeHeight(num1);
			break;
		case 503:
			command = getCommandBarcodePosition(num1);
			break;
		case 505:
			command = getCommandHriCharacterSize(num1);
			break;
		case 506:
			command = getCommandHriPrintPosition(num1);
			break;
		case 600:
			command = getCommandPrintPdf417(num1, num2, num3, num4);
			break;
		case 601:
			command = getCommandPdfRowHeight(num1);
			break;
		case 602:
			command = getCommandPdfNarrowWidth(num1);
			break;
		case 700:
			command = getCommandPrintQrcode(num1, num2, num3);
			break;
		case 701:
			command = getCommandQrcodeModuleSize(num1);
			break;
		case 2:
			command = getCommandExecutionResponseRequest(num1);
			break;
		case 201:
			command = getCommandUserAreaDataResistrationClears(num1, num2, num3);
			break;
		case 3:
			command = getCommandUserAreaRemainingCapacityResponse();
			break;
		case 7:
			command = getCommandExternalRamRemainingCapacityResponse();
			break;
		case 8:
			command = getCommandFunctionSettingResponse();
			break;
		default:
			command = new byte[0];
			break;
		}

		return command;
	}

	/**
	 * Produces "auto status off" followed by "auto status on" in one six-byte array, matching the
	 * off/on toggle that initializePrinter performs around the function-setting read.
	 */
	private byte[] getCommandAutoStatusResponse() {
		byte[] command = new byte[AUTO_STATUS_RESPONSE.length
				+ AUTO_STATUS_RESPONSE_OFF.length
				+ AUTO_STATUS_RESPONSE.length + AUTO_STATUS_RESPONSE_ON.length];
		int offset = 0;

		System.arraycopy(AUTO_STATUS_RESPONSE, 0, command, offset,
				AUTO_STATUS_RESPONSE.length);
		offset += AUTO_STATUS_RESPONSE.length;
		System.arraycopy(AUTO_STATUS_RESPONSE_OFF, 0, command, offset,
				AUTO_STATUS_RESPONSE_OFF.length);
		offset += AUTO_STATUS_RESPONSE_OFF.length;
		System.arraycopy(AUTO_STATUS_RESPONSE, 0, command, offset,
				AUTO_STATUS_RESPONSE.length);
		offset += AUTO_STATUS_RESPONSE.length;
		System.arraycopy(AUTO_STATUS_RESPONSE_ON, 0, command, offset,
				AUTO_STATUS_RESPONSE_ON.length);

		return command;
	}

	/**
	 * Appends the low byte of the current mInternationalCharacter, so it reflects whatever
	 * setInternationalCharacter or initializePrinter last stored.
	 */
	private byte[] getCommandInternationalCharacter() {
		byte[] command = new byte[SELECT_INTERNATIONAL_CHARACTER.length + 1];
		int offset = 0;

		System.arraycopy(SELECT_INTERNATIONAL_CHARACTER, 0, command, offset,
				SELECT_INTERNATIONAL_CHARACTER.length);
		offset += SELECT_INTERNATIONAL_CHARACTER.length;
		command[offset] = (byte) (mInternationalCharacter & 0xff);

		return command;
	}

	/**
	 * The array always holds one value byte. With the code-page font package the raw code page
	 * number is sent; otherwise code page 1 maps to the katakana table, 16 to the 1252 table, and
	 * anything else to the ignore value.
	 */
	private byte[] getCommandCharacterCode() {
		byte[] command;
		int offset = 0;

		command = new byte[SELECT_CHARA_CODE_TABLE.length
				+ CHARA_CODE_TABLE_KATAKANA.length];

		System.arraycopy(SELECT_CHARA_CODE_TABLE, 0, command, offset,
				SELECT_CHARA_CODE_TABLE.length);
		offset += SELECT_CHARA_CODE_TABLE.length;

		if (isCodePageFontPackage()) {
			command[offset] = (byte) (mCodePage & 0xff);
		} else {
			switch (mCodePage) {
			case 1:
				System.arraycopy(CHARA_CODE_TABLE_KATAKANA, 0, command, offset,
						CHARA_CODE_TABLE_KATAKANA.length);
				break;
			case 16:
				System.arraycopy(CHARA_CODE_TABLE_CODE_PAGE_1252, 0, command,
						offset, CHARA_CODE_TABLE_CODE_PAGE_1252.length);
				break;
			default:
				System.arraycopy(CHARA_CODE_TABLE_IGNORE, 0, command, offset,
						CHARA_CODE_TABLE_IGNORE.length);
				break;
			}
		}

		return command;
	}

	/**
	 * Code page 1 selects the SJIS kanji system; every other code page selects JIS.
	 */
	private byte[] getCommandKanjiCodeSystem() {
		byte[] command = new byte[SELECT_KANJI_CODE_SYSTEM.length
				+ KANJI_CODE_SYSTEM_SJIS.length];
		int offset = 0;

		System.arraycopy(SELECT_KANJI_CODE_SYSTEM, 0, command, offset,
				SELECT_KANJI_CODE_SYSTEM.length);
		offset += SELECT_KANJI_CODE_SYSTEM.length;
		switch (mCodePage) {
		case 1:
			System.arraycopy(KANJI_CODE_SYSTEM_SJIS, 0, command, offset,
					KANJI_CODE_SYSTEM_SJIS.length);
			break;
		default:
			System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, command, offset,
					KANJI_CODE_SYSTEM_JIS.length);
			break;
		}

		return command;
	}

	/**
	 * Code 128 is sent as the value 7. Any other symbol's enum value is masked to seven bits and
	 * sent as is.
	 */
	private byte[] getCommandPrintBarcode(int bcCode) {
		byte[] command = new byte[PRINT_BARCODE.length + 1];
		int offset = 0;

		System.arraycopy(PRINT_BARCODE, 0, command, offset,
				PRINT_BARCODE.length);
		offset += PRINT_BARCODE.length;
		// CODE128 is sent to the printer as 7
		if (bcCode == BarcodeSymbol.BARCODE_SYMBOL_CODE128.getValue()) {
			command[offset] = 0x07;
		} else {
			command[offset] = (byte) (bcCode & 0x7f);
		}

		return command;
	}

	/**
	 * The module width and ratio are sent with offsets removed: for example, module width 3 and
	 * ratio 3 become the bytes 1 and 2.
	 */
	private byte[] getCommandBarcodeHorizontalSize(int moduleWidth, int nwRatio) {
		byte[] command = new byte[BARCODE_HORIZONTAL_SIZE.length + 2];
		int offset = 0;

		System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, command, offset,
				BARCODE_HORIZONTAL_SIZE.length);
		offset += BARCODE_HORIZONTAL_SIZE.length;
		command[offset++] = (byte) ((moduleWidth - 2) & 0x7f);
		command[offset] = (byte) ((nwRatio - 1) & 0x7f);

		return command;
	}

	/**
	 * Height is sent as one byte, so values above 255 wrap; checkParamPrintBarcode limits it to
	 * 1..255 for the barcode path.
	 */
	private byte[] getCommandBarcodeHeight(int height) {
		byte[] command = new byte[BARCODE_HEIGHT.length + 1];
		int offset = 0;

		System.arraycopy(BARCODE_HEIGHT, 0, command, offset,
				BARCODE_HEIGHT.length);
		offset += BARCODE_HEIGHT.length;
		command[offset] = (byte) (height & 0xff);

		return command;
	}

	private byte[] getCommandBarcodePosition(int position) {
		byte[] command = new byte[BARCODE_POSITION.length + 1];
		int offset = 0;

		System.arraycopy(BARCODE_POSITION, 0, command, offset,
				BARCODE_POSITION.length);
		offset += BARCODE_POSITION.length;
		command[offset] = (byte) (position & 0xff);

		return command;
	}

	/**
	 * The HRI size and position values are masked to seven bits before being appended as the
	 * single parameter byte.
	 */
	private byte[] getCommandHriCharacterSize(int size) {
		byte[] command = new byte[HRI_CHARACTER_SIZE.length + 1];
		int offset = 0;

		System.arraycopy(HRI_CHARACTER_SIZE, 0, command, offset,
				HRI_CHARACTER_SIZE.length);
		offset += HRI_CHARACTER_SIZE.length;
		command[offset] = (byte) (size & 0x7f);

		return command;
	}

	private byte[] getCommandHriPrintPosition(int position) {
		byte[] command = new byte[HRI_PRINT_POSITION.length + 1];
		int offset = 0;

		System.arraycopy(HRI_PRINT_POSITION, 0, command, offset,
				HRI_PRINT_POSITION.length);
		offset += HRI_PRINT_POSITION.length;
		command[offset] = (byte) (position & 0x7f);

		return command;
	}

	/**
	 * Appends the mode, error level, row count and column count, each masked to seven bits, after
	 * the three-byte PDF417 prefix.
	 */
	private byte[] getCommandPrintPdf417(int mode, int err, int row,
			int column) {
		byte[] command = new byte[PRINT_PDF417.length + 4];
		int offset = 0;

		System.arraycopy(PRINT_PDF417, 0, command, offset, PRINT_PDF417.length);
		offset += PRINT_PDF417.length;
		command[offset++] = (byte) (mode & 0x7f);
		command[offset++] = (byte) (err & 0x7f);
		command[offset++] = (byte) (row & 0x7f);
		command[offset] = (byte) (column & 0x7f);

		return command;
	}

	private byte[] getCommandPdfRowHeight(int height) {
		byte[] command = new byte[PDF_ROW_HEIGHT.length + 1];
		int offset = 0;

		System.arraycopy(PDF_ROW_HEIGHT, 0, command, offset,
				PDF_ROW_HEIGHT.length);
		offset += PDF_ROW_HEIGHT.length;
		command[offset] = (byte) (height & 0x7f);

		return command;
	}

	private byte[] getCommandPdfNarrowWidth(int width) {
		byte[] command = new byte[PDF_NARROW_WIDTH.length + 1];
		int offset = 0;

		System.arraycopy(PDF_NARROW_WIDTH, 0, command, offset,
				PDF_NARROW_WIDTH.length);
		offset += PDF_NARROW_WIDTH.length;
		command[offset] = (byte) (width & 0x7f);

		return command;
	}

	/**
	 * Appends the model and error level masked to seven bits. The last two bytes are always 0x00
	 * and 'M', whatever version is passed.
	 */
	private byte[] getCommandPrintQrcode(int model, int errorLevel, int version) {
		byte[] command = new byte[PRINT_QRCODE.length + 4];
		int offset = 0;

		System.arraycopy(PRINT_QRCODE, 0, command, offset,
				PRINT_QRCODE.length);
		offset += PRINT_QRCODE.length;
		command[offset++] = (byte) (model & 0x7f);
		command[offset++] = (byte) (errorLevel & 0x7f);
		command[offset++] = 0x00;
		command[offset] = 'M';

		return command;
	}

	private byte[] getCommandQrcodeModuleSize(int size) {
		byte[] command = new byte[QRCODE_MODULE_SIZE.length + 1];
		int offset = 0;

		System.arraycopy(QRCODE_MODULE_SIZE, 0, command, offset,
				QRCODE_MODULE_SIZE.length);
		offset += QRCODE_MODULE_SIZE.length;
		command[offset] = (byte) (size & 0x7f);

		return command;
	}

	/**
	 * Width is given in dots and sent as whole bytes, rounded up, in little-endian order; height
	 * is sent in dots. For example, width 100 and height 300 give 13 bytes (xl 13, xh 0) and yl
	 * 44, yh 1.
	 */
	private byte[] getCommandPrintRasterBitImage(int width, int height) {
		byte[] command = new byte[PRINT_RASTER_BIT_IMAGE.length + 4];
		int offset = 0;
		int tmpWidth = width / 8;
		int xl, xh, yl, yh;

		System.arraycopy(PRINT_RASTER_BIT_IMAGE, 0, command, offset,
				PRINT_RASTER_BIT_IMAGE.length);
		offset += PRINT_RASTER_BIT_IMAGE.length;

		if (width % 8 != 0) {
			++tmpWidth;
		}

		xl = tmpWidth % 256;
		xh = tmpWidth / 256;
		command[offset++] = (byte) (xl & 0xff);
		command[offset++] = (byte) (xh & 0xff);

		yl = height % 256;
		yh = height / 256;
		command[offset++] = (byte) (yl & 0xff);
		command[offset] = (byte) (yh & 0xff);

		return command;
	}

	/**
	 * The stamp id and the rounded-up byte width each take a single byte, while the height is
	 * split little-endian. For example, width 20 and height 600 give width byte 3 and height bytes
	 * 88, 2.
	 */
	private byte[] getCommandRegisterStamp(int stampID, int width, int height) {
		byte[] command = new byte[REGISTER_STAMP.length + 4];
		int offset = 0;
		int yl, yh;
		int tmpWidth = width / 8;

		System.arraycopy(REGISTER_STAMP, 0, command, offset,
				REGISTER_STAMP.length);
		offset += REGISTER_STAMP.length;
		command[offset++] = (byte) (stampID & 0xff);

		if (width % 8 != 0) {
			++tmpWidth;
		}
		command[offset++] = (byte) (tmpWidth & 0xff);

		yl = height % 256;
		yh = height / 256;
		command[offset++] = (byte) (yl & 0xff);
		command[offset] = (byte) (yh & 0xff);

		return command;
	}

	/**
	 * Builds select-stamp (id masked to seven bits, then 0x00) immediately followed by
	 * print-stamp, so a single send both selects and prints the stamp.
	 */
	private byte[] getCommandPrintStamp(int stampID) {
		byte[] command = new byte[SELECT_STAMP.length + 2 + PRINT_STAMP.length];
		int offset = 0;

		System.arraycopy(SELECT_STAMP, 0, command, offset,
				SELECT_STAMP.length);
		offset += SELECT_STAMP.length;
		command[offset++] = (byte) (stampID & 0x7f);
		command[offset++] = 0x00;
		System.arraycopy(PRINT_STAMP, 0, command, offset,
				PRINT_STAMP.length);

		return command;
	}

	private byte[] getCommandUnregisterStamp(int stampID) {
		byte[] command = new byte[UNREGISTER_STAMP.length + 1];
		int offset = 0;

		System.arraycopy(UNREGISTER_STAMP, 0, command, offset,
				UNREGISTER_STAMP.length);
		offset += UNREGISTER_STAMP.length;
		command[offset] = (byte) (stampID & 0xff);

		return command;
	}

	/**
	 * The low byte of requestID is sent. checkPrinterResponse code 2 later matches the reply
	 * against the low nibble of the same id, held in buf[0].
	 */
	private byte[] getCommandExecutionResponseRequest(int requestID) {
		byte[] command = new byte[EXECUTION_RESPONSE_REQUEST.length + 1];
		int offset = 0;

		System.arraycopy(EXECUTION_RESPONSE_REQUEST, 0, command, offset,
				EXECUTION_RESPONSE_REQUEST.length);
		offset += EXECUTION_RESPONSE_REQUEST.length;
		command[offset] = (byte) (requestID & 0xff);

		return command;
	}

	private byte[] getCommandUserAreaRemainingCapacityResponse() {
		byte[] command = USER_AREA_REMAINING_CAPACITY_RESPONSE;

		return command;
	}

	private byte[] getCommandExternalRamRemainingCapacityResponse() {
		byte[] command = EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE;

		return command;
	}

	/**
	 * Each field is masked to its width: area to three bits, id to seven, and the register/clear
	 * flag to one. For example, area 9 is sent as 1.
	 */
	private byte[] getCommandUserAreaDataResistrationClears(int area, int id,
			int resOrClr) {
		byte[] command = new byte[USER_AREA_DATA_RESISTRATION_CLEARS.length + 3];
		int offset = 0;

		System.arraycopy(USER_AREA_DATA_RESISTRATION_CLEARS, 0, command,
				offset, USER_AREA_DATA_RESISTRATION_CLEARS.length);
		offset += USER_AREA_DATA_RESISTRATION_CLEARS.length;
		command[offset++] = (byte) (area & 0x07);
		command[offset++] = (byte) (id & 0x7f);
		command[offset] = (byte) (resOrClr & 0x01);

		return command;
	}

	/**
	 * Code 400 always selects MSB-first image data, the same setting that initializePrinter sends.
	 */
	private byte[] getCommandSelectImageMsb() {
		byte[] command;

		command = getCommandSelectImageLsbMsb(true);

		return command;
	}

	private byte[] getCommandSelectImageLsbMsb(Boolean type) {
		byte[] command = new byte[SELECT_IMAGE_LSB_MSB.length
				+ (type ? IMAGE_MSB.length : IMAGE_LSB.length)];
		int offset = 0;

		System.arraycopy(SELECT_IMAGE_LSB_MSB, 0, command, offset,
				SELECT_IMAGE_LSB_MSB.length);
		offset += SELECT_IMAGE_LSB_MSB.length;
		System.arraycopy((type ? IMAGE_MSB : IMAGE_LSB), 0, command,
				offset, (type ? IMAGE_MSB.length : IMAGE_LSB.length));

		return command;
	}

	/**
	 * Generates and return the printer control command to apply text decoration
	 * to print data.
	 * 
	 * @param modeBold
	 *            Bold setting value
	 * @param modeUnderline
	 *            Underline setting value
	 * @param modeReverse
	 *            Reverse setting value
	 * @param modeFont
	 *            Font type of the print text
	 * @param modeScale
	 *            Character size. Specify during double strike setting
	 * @param position
	 *            Alignment position of the text
	 * @return Printer control command
	 * 
	 * @throws PrinterException
	 */
	@Override
	public byte[] getPrinterCommandTextDecoration(CharacterBold modeBold,
			CharacterUnderline modeUnderline, CharacterReverse modeReverse,
			CharacterFont modeFont, CharacterScale modeScale,
			PrintAlignment position) throws PrinterException {

		// The result is 15 bytes: five two-byte prefixes each followed by one value byte. For
		// example, bold, UNDERLINE_1, VARTICAL_2_HORIZONTAL_2 and FONT_A give the values 0x01,
		// 0x0C, 0xA8, 0x01 and 0x01.
		byte[] command = new byte[SET_DOUBLE_HEIGHT.length
				+ KANJI_BATCH_SPECIFICATION.length
				+ BATCH_SPECIFICATION.length + SET_KANJI_UNDERLINE.length
				+ SELECT_FONT_SIZE.length + 5];

		int offset = 0;

		System.arraycopy(SET_DOUBLE_HEIGHT, 0, command, offset,
				SET_DOUBLE_HEIGHT.length);
		offset += SET_DOUBLE_HEIGHT.length;
		// Any vertical-2 scale turns on double height; any vertical-1 scale sends the default
		// height. Another scale value aborts with -9999 before the later sections are built.
		switch (modeScale) {
		case VARTICAL_2_HORIZONTAL_1:
		case VARTICAL_2_HORIZONTAL_2:
			command[offset++] = DOUBLE_HEIGHT[0];
			break;
		case VARTICAL_1_HORIZONTAL_1:
		case VARTICAL_1_HORIZONTAL_2:
			command[offset++] = DEFAULT_HEIGHT[0];
			break;
		default:
			throw new PrinterException(-9999, "Parameter is invalid.");
		}

		System.arraycopy(KANJI_BATCH_SPECIFICATION, 0, command, offset,
				KANJI_BATCH_SPECIFICATION.length);
		offset += KANJI_BATCH_SPECIFICATION.length;
		// The kanji batch byte combines the double-height flag 0x08 and the double-width flag 0x04
		// according to the scale, so 2x2 gives 0x0C.
		byte value = 0x00;
		switch (modeScale) {
		case VARTICAL_2_HORIZONTAL_2:
			value += KANJI_DOUBLE_HEIGHT[0];
			value += KANJI_DOUBLE_WIDTH[0];
			break;
		case VARTICAL_2_HORIZONTAL_1:
			value += KANJI_DOUBLE_HEIGHT[0];
			break;
		case VARTICAL_1_HORIZONTAL_2:
			value += KANJI_DOUBLE_WIDTH[0];
			break;
		case VARTICAL_1_HORIZONTAL_1:
		default:
			break;
		}
		command[offset++] = value;

		System.arraycopy(BATCH_SPECIFICATION, 0, command, offset,
				BATCH_SPECIFICATION.length);
		offset += BATCH_SPECIFICATION.length;
		// The batch byte sums the bold flag 0x08, the double-width flag 0x20 and the underline
		// flag 0x80. The byte addition wraps, which still yields the intended bit pattern because
		// the flags do not overlap.
		value = 0x00;
		if (modeBold == CharacterBold.BOLD) {
			value += BOLD[0];
		}
		switch (modeScale) {
		case VARTICAL_1_HORIZONTAL_2:
		case VARTICAL_2_HORIZONTAL_2:
			value += DOUBLE_WIDTH[0];
			break;
		case VARTICAL_1_HORIZONTAL_1:
		case VARTICAL_2_HORIZONTAL_1:
			break;
		default:
			throw new PrinterException(-9999, "Parameter is invalid.");
		}
		switch (modeUnderline) {
		case UNDERLINE_CANCEL:
			break;
		case UNDERLINE_1:
		case UNDERLINE_2:
			value += UNDERLINE[0];
			break;
		default:
			throw new PrinterException(-9999, "Parameter is invalid.");
		}
		command[offset++] = value;

		System.arraycopy(SET_KANJI_UNDERLINE, 0, command, offset,
				SET_KANJI_UNDERLINE.length);
		offset += SET_KANJI_UNDERLINE.length;
		// Kanji underline keeps the 1 and 2 distinction, while the batch byte above only records
		// that underline is on.
		switch (modeUnderline) {
		case UNDERLINE_CANCEL:
			command[offset++] = KANJI_UNDERLINE_DEFAULT[0];
			break;
		case UNDERLINE_1:
			command[offset++] = KANJI_UNDERLINE_1[0];
			break;
		case UNDERLINE_2:
			command[offset++] = KANJI_UNDERLINE_2[0];
			break;
		default:
			break;
		}

		System.arraycopy(SELECT_FONT_SIZE, 0, command, offset,
				SELECT_FONT_SIZE.length);
		offset += SELECT_FONT_SIZE.length;
		// FONT_A selects the 24-dot size value and FONT_B the 16-dot size value; other fonts throw
		// -9999.
		switch (modeFont) {
		case FONT_A:
			command[offset++] = FONT_SIZE_24[0];
			break;
		case FONT_B:
			command[offset++] = FONT_SIZE_16[0];
			break;
		default:
			throw new PrinterException(-9999, "Parameter is invalid.");
		}

		return command;
	}

	@Override
	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize bcWidth)
			throws PrinterException {

		// Uses WIDE_WIDTH_3 as the fixed narrow-to-wide ratio, the same value printBarcode passes.
		return getPrinterCommandBarcodeModuleSize(bcWidth,
				NwRatio.WIDE_WIDTH_3);
	}

	@Override
	protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize bcWidth,
			NwRatio bcValue) throws PrinterException {
		byte[] command = new byte[BARCODE_HORIZONTAL_SIZE.length + 2];
		int offset = 0;

		System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, command, offset,
				BARCODE_HORIZONTAL_SIZE.length);
		offset += BARCODE_HORIZONTAL_SIZE.length;
		// Encodes the module width and ratio the same way as getCommandBarcodeHorizontalSize, with
		// the width reduced by 2 and the ratio reduced by 1.
		command[offset++] = (byte) ((bcWidth.getValue() - 2) & 0x7f);
		command[offset] = (byte) ((bcValue.getValue() - 1) & 0x7f);

		return command;
	}

	// private method

	private byte[] getCommandFunctionSettingResponse() {
		// Returns the same request array that initializePrinter sends, used for getPrinterCommand
		// code 8.
		return DIP_BATCH_RESPONSE;
	}

	@Override
	protected void analyzeReceiveData(int[] buf, int code) throws PrinterException {
		int apiId;

		// Maps the reply type to the id passed to mPortManager.receive. For codes 3, 7 and 8 it
		// also resets the accumulation buffer, so bytes left over from an earlier reply are not
		// counted.
		switch (code) {
		case 1:
			apiId = 6;
			break;
		case 2:
			apiId = 13;
			break;
		case 3:
		case 7:
			// six hexadecimal characters
			mReceiveData = new byte[6];
			mReceiveOffset = 0;
			apiId = 13;
			break;
		case 8:
			// every byte of the DIP batch response arrives as two nibbles
			mReceiveData = new byte[DIP_BATCH_RESPONSE_SIZE * 2];
			mReceiveOffset = 0;
			apiId = 1;
			break;
		default:
			apiId = 0;
			break;
		}

		boolean result;
		// Keeps reading until checkPrinterResponse accepts the collected data. This method sets no
		// retry count, so the loop ends only on success or when receive or the check throws.
		do {
			byte[] response = mPortManager.receive(apiId, mReceiveTimeout);
			result = checkPrinterResponse(buf, response, code);
		} while (!result);
	}

	private boolean checkPrinterResponse(int[] buf, byte[] response, int code)
			throws PrinterException {

		boolean result = false;
		int index;

		// An empty read is not an error; it returns false so the caller simply receives again.
		if ((response == null) || (response.length == 0)) {
			return false;
		}
		switch (code) {
		case 1:
			// Accepts any byte with the high bit set as a status byte. When several arrive in one
			// read, the last one wins.
			for (index = 0; index < response.length; index++) {
				if ((response[index] & 0x80) > 0) {
					buf[0] = response[index] & 0xff;
					result = true;
				}
			}
			break;
		case 2:
			// execution response 0x50-0x5f whose low nibble matches the request
			for (index = 0; index < response.length; index++) {
				// For example, with request id 0x03 in buf[0], only a reply byte of 0x53 is
				// accepted, and buf[0] is then overwritten with that byte.
				if ((0x50 <= response[index]) && (response[index] <= 0x5f)
						&& ((buf[0] & 0x0f) == (response[index] & 0x0f))) {
					buf[0] = response[index] & 0xff;
					result = true;
				}
			}
			break;
		case 3:
		case 7:
			String tmp;
			boolean numflg;
			boolean upperflg;
			boolean lowerflg;

			// Collects six consecutive hex digits, possibly spread over several reads, because
			// mReceiveOffset persists. Any non-hex byte restarts the count. For example, "00012C"
			// gives buf[0] = 300.
			for (index = 0; index < response.length; index++) {
				// '0' to '9'
				numflg = (('0' <= response[index]) && (response[index] <= '9')) ? true
						: false;
				// 'A' to 'F'
				upperflg = (('A' <= response[index]) && (response[index] <= 'F')) ? true
						: false;
				// 'a' to 'f'
				lowerflg = (('a' <= response[index]) && (response[index] <= 'f')) ? true
						: false;

				if (!numflg && !upperflg && !lowerflg) {
					mReceiveOffset = 0;
					continue;
				}
				mReceiveData[mReceiveOffset++] = response[index];
				if (mReceiveOffset == 6) {
					tmp = new String(mReceiveData);
					try {
						buf[0] = Integer.parseInt(tmp, 16);
					} catch (NumberFormatException e) {
						buf[0] = 0;
					}
					result = true;
					break;
				}
			}
			break;
		case 8:
			int writecnt = 0;
			for (index = 0; index < response.length; index++) {
				// Only bytes whose high nibble is zero carry data; any other byte restarts the
				// collection from the beginning.
				if ((response[index] & 0xf0) == 0) {
					mReceiveData[mReceiveOffset++] = (byte) (response[index] & 0x0f);
					if (mReceiveOffset == DIP_BATCH_RESPONSE_SIZE * 2) {
						// combine the low and high nibbles into one byte
						writecnt = 0;
						for (int cntidx = 0; cntidx < mReceiveOffset; cntidx += 2) {
							// Each pair holds the low nibble first. For example, 0x03 followed by
							// 0x0A becomes 0xA3, stored as the sign-extended byte value -93, so
							// readers must mask with 0xff.
							buf[writecnt++] = (byte) ((mReceiveData[cntidx + 1] << 4) + mReceiveData[cntidx + 0]);
						}
						result = true;
						break;
					}
				} else {
					mReceiveOffset = 0;
				}
			}
			break;
		default:
			break;
		}

		return result;
	}

	// inner method---------------------------------
	private String convertCharsetName(int codePage) {
		String charset;
		// These names are Java charset aliases for the supported printer code pages. They match
		// the pages accepted by checkCodePage and setCodePage.
		switch (codePage) {
		case 16:
			charset = "Cp1252";
			break;
		case 1:
			charset = "SJIS";
			break;
		case 37:
			charset = "Cp864";
			break;
		case 45:
			charset = "Cp1250";
			break;
		case 46:
			charset = "Cp1251";
			break;
		case 47:
			charset = "Cp1253";
			break;
		case 48:
			charset = "Cp1254";
			break;
		default:
			charset = "";
		}
		return charset;
	}

	@Override
	protected boolean checkImageFileSize(int code, int width, int length) {
		boolean result = false;
		// The stamp size estimate uses width / 8 without rounding up. For example, width 100 and
		// length 200 give 12 * 200 + 11 = 2411, below the 65535 limit.
		int widthByte = width / 8;
		int imageFileSize = 0;
		switch (code) {
		// Code 200 is a raster image: it needs both the subclass-set raster limits and the print
		// span. Because these fields default to 0, every image is refused until they are set.
		case 200:
			if ((width <= mRasterBitImageMaxWidth)
					&& (length <= mRasterBitImageMaxHeight)) {
				// The width has to fit within the print span.
				if (width <= mMaxPrintSpan) {
					result = true;
				}
			}
			break;
		// Code 10 is stamp registration: the fixed stamp limits apply, then the print span, then
		// the data-size estimate.
		case 10:
			if ((width <= REGISTER_STAMP_MAX_WIDTH)
					&& (length <= REGISTER_STAMP_MAX_HEIGHT)) {
				if (width <= mMaxPrintSpan) {
					imageFileSize = ((widthByte * length) + 11);
					if (imageFileSize < REGISTER_STAMP_MAX_SIZE) {
						result = true;
					}
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void sendTextEx(String strToPrint, CharacterBold modeBold,
			CharacterUnderline modeUnderline, CharacterReverse modeReverse,
			CharacterFont modeFont, CharacterScale modeScale,
			PrintAlignment position) throws PrinterException {

		// Extended text output is not offered on this printer; the call always fails with error
		// -1.
		throw new PrinterException(-1, "Failed to get handle.");
	}

	@Override
	protected boolean checkParamSendTextEx(CharacterUnderline modeUnderline,
			CharacterScale modeScale) {
		// Returns false as soon as either value is outside the listed underline options or the
		// four scale combinations; only both being valid gives true.
		boolean result = false;
		switch (modeUnderline) {
		case UNDERLINE_CANCEL:
		case UNDERLINE_1:
		case UNDERLINE_2:
			break;
		default:
			return result;
		}
		switch (modeScale) {
		case VARTICAL_1_HORIZONTAL_1:
		case VARTICAL_1_HORIZONTAL_2:
		case VARTICAL_2_HORIZONTAL_1:
		case VARTICAL_2_HORIZONTAL_2:
			result = true;
			break;
		default:
			return result;
		}
		return result;
	}

	@Override
	public void printBarcode(BarcodeSymbol bcCode, String bcData,
			ModuleSize bcWidth, int bcHeight, HriPosition hriPosition,
			CharacterFont fontType, PrintAlignment alignment)
			throws PrinterException {
		// The connection is checked first so parameter errors are only reported for an open port.
		if (isConnect() == false) {
			throw new PrinterException(-12, "Port closed.");
		}
		// The ratio is fixed here, so only the module width and height chosen by the caller affect
		// the horizontal size.
		NwRatio bcValue = NwRatio.WIDE_WIDTH_3;
		checkParamPrintBarcode(bcCode, bcData, bcWidth, bcHeight, bcValue);
		printBarcodeProcess(bcCode, bcData, bcWidth, bcHeight,
				hriPosition, fontType, alignment, bcValue);
	}

	@Override
	protected void checkParamPrintBarcode(BarcodeSymbol bcCode, String bcData,
			ModuleSize bcWidth, int bcHeight, NwRatio bcValue)
			throws PrinterException {
		int length;

		switch (bcWidth) {
		case BARCODE_MODULE_WIDTH_2:
		case BARCODE_MODULE_WIDTH_3:
		case BARCODE_MODULE_WIDTH_4:
			break;
		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:moduleWidth is invalid.");
		}
		// Height must fit in the single byte used by getCommandBarcodeHeight.
		if ((bcHeight < 1) || (255 < bcHeight)) {
			throw new PrinterException(-9999,
					"Parameter is invalid.:height is invalid.");
		}
		switch (bcValue) {
		case WIDE_WIDTH_1:
		case WIDE_WIDTH_2:
		case WIDE_WIDTH_3:
		case WIDE_WIDTH_4:
			break;

		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:nwRatio is invalid.");
		}

		// The 255 limit is applied to the string's character count, before any symbol-specific
		// check, and raises -102 rather than -9999.
		length = bcData.length();
		if (255 < length) {
			throw new PrinterException(-102,
					"Barcode data size is over 255 bytes.");
		}

		// Check barcode data
		switch (bcCode) {
		// UPC-A and UPC-E need exactly 11 digits, EAN-13/JAN13 exactly 12 and EAN-8/JAN8 exactly
		// 7. The regex also rejects an empty string and any non-digit.
		case BARCODE_SYMBOL_UPC_A:
		case BARCODE_SYMBOL_UPC_E:
			if (length != 11) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data length is invalid.");
			}
			Pattern pattern = Pattern.compile("^[0-9]+$");
			Matcher matcher = pattern.matcher(bcData);
			if (!matcher.matches()) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data is invalid.");
			}
			break;

		case BARCODE_SYMBOL_JAN13:
		case BARCODE_SYMBOL_EAN13:
			if (length != 12) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data length is invalid.");
			}
			pattern = Pattern.compile("^[0-9]+$");
			matcher = pattern.matcher(bcData);
			if (!matcher.matches()) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data is invalid.");
			}
			break;

		case BARCODE_SYMBOL_JAN8:
		case BARCODE_SYMBOL_EAN8:
			if (length != 7) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data length is invalid.");
			}
			pattern = Pattern.compile("^[0-9]+$");
			matcher = pattern.matcher(bcData);
			if (!matcher.matches()) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data is invalid.");
			}

			break;

		case BARCODE_SYMBOL_CODE39:
			// CODE39 data may hold digits, uppercase letters, space and $ % + - . / characters, at
			// least one of them.
			pattern = Pattern.compile("^[ \\$%\\+\\-\\./0-9A-Z]+$");
			matcher = pattern.matcher(bcData);
			if (!matcher.matches()) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data is invalid.");
			}

			break;

		case BARCODE_SYMBOL_ITF:
			// ITF data must be an even number of digits. Because the regex needs at least one
			// digit, an empty string is also rejected.
			if (length % 2 != 0) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data length is invalid.");
			}
			pattern = Pattern.compile("^[0-9]+$");
			matcher = pattern.matcher(bcData);
			if (!matcher.matches()) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data is invalid.");
			}
			break;

		case BARCODE_SYMBOL_CODABAR:
			// Codabar must start and end with A to D and needs at least one digit or symbol
			// between them, so "A1B" passes and "AB" fails.
			pattern = Pattern.compile(
					"^[A-D][0-9\\+\\./:\\$\\-]+[A-D]$");
			matcher = pattern.matcher(bcData);
			if (!matcher.matches()) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data is invalid.");
			}
			break;

		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:barcode Symbol is invalid.");
		}

		return;
	}

	/**
	 * The byte-array overload validates only CODE128 given as raw code values. Any other symbol
	 * fails with -9999.
	 */
	protected void checkParamPrintBarcode(BarcodeSymbol bcCode, byte[] data,
			ModuleSize bcWidth, int bcHeight, NwRatio bcValue)
			throws PrinterException {
		switch (bcWidth) {
		case BARCODE_MODULE_WIDTH_2:
		case BARCODE_MODULE_WIDTH_3:
		case BARCODE_MODULE_WIDTH_4:
			break;
		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:moduleWidth is invalid.");
		}
		if ((bcHeight < 1) || (255 < bcHeight)) {
			throw new PrinterException(-9999,
					"Parameter is invalid.:height is invalid.");
		}
		switch (bcValue) {
		case WIDE_WIDTH_1:
		case WIDE_WIDTH_2:
		case WIDE_WIDTH_3:
		case WIDE_WIDTH_4:
			break;

		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:nwRatio is invalid.");
		}

		int size = data.length;
		if (255 < size) {
			throw new PrinterException(-102,
					"Barcode data size is over 255 bytes.");
		}

		switch(bcCode){
		case BARCODE_SYMBOL_CODE128:
			int i_data = 0;
			int i_index = 0;
			// Check barcode data
			// Check start character (103 to 105)
			i_data = 0xff & data[i_index];
			if (103 > i_data || i_data > 105) {
				throw new PrinterException(-9999,
						"Parameter is invalid.:data is invalid.");
			}
			// Check code set (0 to 102)
			for(i_index = 1; i_index < size-1; i_index++){
				i_data = 0xff & data[i_index];
				if(i_data < 0 || 102 < i_data){
					throw new PrinterException(-9999,
							"Parameter is invalid.:data length is invalid.");
				}
			}
			// Check stop character
			i_data = 0xff & data[size-1];
			if(i_data < 103){
				throw new PrinterException(-9999,
						"Parameter is invalid.:data is invalid.");
			}
			break;
		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:barcode Symbol is invalid.");
		}

		return;
	}

	@Override
	protected void checkParamPrintPDF417(int size, ErrorCorrection errorLevel,
			int row, int col, ModuleSize blockWidth, int rowHeight,
			Pdf417Symbol mode) throws PrinterException {

		// Data size is checked before the enum values, so oversized data reports -102 even when
		// other parameters are also invalid.
		if (PDF417_DATA_SIZE_MAX < size) {
			throw new PrinterException(-102,
					"PDF417 data size is over 1023 bytes.");
		}
		switch (mode) {
		case PDF417_STANDARD:
		case PDF417_COMPACT:
			break;
		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:mode is invalid.");
		}
		switch (errorLevel) {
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
			throw new PrinterException(-9999,
					"Parameter is invalid.:errorCorrect is invalid.");
		}
		// Rows and columns accept 0 as a separate allowed value; otherwise rows must lie in 3..90
		// and columns in 1..30.
		if ((row != 0) && ((row < 3) || (90 < row))) {
			throw new PrinterException(-9999,
					"Parameter is invalid.:row is invalid.");
		}
		if ((col != 0) && ((col < 1) || (30 < col))) {
			throw new PrinterException(-9999,
					"Parameter is invalid.:column is invalid.");
		}
		switch (blockWidth) {
		case PDF417_MODULE_WIDTH_2:
		case PDF417_MODULE_WIDTH_3:
		case PDF417_MODULE_WIDTH_4:
		case PDF417_MODULE_WIDTH_5:
		case PDF417_MODULE_WIDTH_6:
		case PDF417_MODULE_WIDTH_7:
		case PDF417_MODULE_WIDTH_8:
			break;
		default:
			throw new PrinterException(-9999,
					"Parameter is invalid.:moduleWidth is invalid.");
		}
		// Row height must stay within 2..85, the range set by the PDF417 module-height constants.
		if (rowHeight < PDF417_MODULE_HEIGHT_MIN
				|| PDF417_MODULE_HEIGHT_MAX < rowHeight) {
			throw new PrinterException(-9999,
					"Parameter is invalid.:moduleHeight is invalid.");
		}
	}

	@Override
	public void cutPaper(CuttingMethod type) throws PrinterException {
		// Paper cutting, the drawer and the buzzer are rejected on this printer with error -1
		// before any data is sent.
		throw new PrinterException(-1, "Failed to get handle.");
	}

	@Override
	public void openDrawer(DrawerNum drawerNum, PulseWidth onOffTime)
			throws PrinterException {
		throw new PrinterException(-1, "Failed to get handle.");
	}

	@Override
	public void buzzer(int buzzerOn, int buzzerOff) throws PrinterException {
		throw new PrinterException(-1, "Failed to get handle.");
	}

	@Override
	public void sendDataFile(String fileName, PrintAlignment alignment)
			throws PrinterException {

		// The file, logo and style-sheet operations below fail with error -1 and the same message,
		// whatever their arguments.
		throw new PrinterException(-1,
				"The port which cannot be used was specified.");
	}

	@Override
	public void registerLogo(String fileName, int id1, int id2)
			throws PrinterException {

		throw new PrinterException(-1,
				"The port which cannot be used was specified.");
	}

	@Override
	public void printLogo(String id, PrintAlignment alignment)
			throws PrinterException {
		throw new PrinterException(-1,
				"The port which cannot be used was specified.");
	}

	@Override
	public void unregisterLogo(String id) throws PrinterException {
		throw new PrinterException(-1,
				"The port which cannot be used was specified.");
	}

	@Override
	public boolean checkLogoId(int number) {
		// Valid logo ids are 0 to 127 inclusive; negative numbers and 128 or more are refused.
		return ((number >= 0) && (number <= 0x7f));
	}

	@Override
	public void registerStyleSheet(String file, int num)
			throws PrinterException {
		throw new PrinterException(-1,
				"The port which cannot be used was specified.");
	}

	@Override
	public void unregisterStyleSheet(int num) throws PrinterException {
		throw new PrinterException(-1,
				"The port which cannot be used was specified.");
	}

	private boolean checkInternationalCharacter(int countryCode) {
		boolean result = false;
		// Characters 0 to 12 are always allowed, while 17 needs the code-page font package, so the
		// answer depends on the ids read during initializePrinter.
		switch (countryCode) {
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
			result = true;
			break;
		case 17:
			if (isCodePageFontPackage() == true) {
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}

	// javadoc inherited
	@Override
	public int setInternationalCharacter(int countryCode) {
		// Stores the value and sets the change flag only when it is allowed; otherwise the old
		// value is kept. Returning mInternationalCharacter lets the caller see whether the request
		// took effect.
		switch (countryCode) {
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

			mInternationalCharacter = countryCode;
			mChangeInternationalCharacter = true;
			break;
		case 17:
			if (isCodePageFontPackage() == true) {
				mInternationalCharacter = countryCode;
				mChangeInternationalCharacter = true;
			}
			break;
		default:
			break;
		}
		return mInternationalCharacter;
	}

	private boolean checkCodePage(int codePage) {
		boolean result = false;
		// Code pages 1 and 16 are always accepted; 37 and 45 to 48 only with the code-page font
		// package.
		switch (codePage) {

		case 1:
		case 16:
			result = true;
			break;
		case 37:
		case 45:
		case 46:
		case 47:
		case 48:
			if (isCodePageFontPackage() == true) {
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}

	// javadoc inherited
	@Override
	public int setCodePage(int codePage) {
		// Follows the same rules as checkCodePage. A rejected value leaves mCodePage and
		// mChangeCodePage untouched, and the returned value shows the page actually in force.
		switch (codePage) {
		case 1:
		case 16:
			mCodePage = codePage;
			mChangeCodePage = true;
			break;
		case 37:
		case 45:
		case 46:
		case 47:
		case 48:
			if (isCodePageFontPackage() == true) {
				mCodePage = codePage;
				mChangeCodePage = true;
			}
			break;
		default:
			break;
		}
		return mCodePage;
	}

	/**
	 * These protected setters let subclasses supply model limits; checkImageFileSize compares
	 * image width and height against them.
	 */
	protected void setRasterBitImageMaxWidth(int widthByte) {
		mRasterBitImageMaxWidth = widthByte;
	}

	protected void setRasterBitImageMaxHeight(int height) {
		mRasterBitImageMaxHeight = height;
	}

	protected void setMaxPrintSpan(int maxPrintSpan) {
		mMaxPrintSpan = maxPrintSpan;
	}

	/**
	 * Set Cpu Id with given Cpu Id.
	 * 
	 * @param cpuId
	 *            Cpu id.
	 */
	protected void setCpuId(int cpuId) {
		mCpuId = cpuId;
	}

	/**
	 * Sets the threshold that isCodePageFontPackage compares mCpuId against. Until a subclass
	 * calls this, the threshold is 0.
	 */
	protected void setMinimumCodePageCpuId(int CpuId) {
		mMinimumCodePageCpuId = CpuId;
	}

	/**
	 * Set Rom Id with given Rom Id.
	 * 
	 * @param romId
	 *            Rom id.
	 */
	protected void setRomId(int romId) {
		mRomId = romId;
	}

	private boolean isCodePageFontPackage() {
		boolean result = false;
		// True only after a real CPU id at or above the minimum has been read and the ROM id
		// equals the code-page font value. Before initializePrinter runs, mCpuId is 0xff, so the
		// result is false.
		if (((mCpuId != CPU_ID_UNSUPPORTED) && (mCpuId >= mMinimumCodePageCpuId))
				&& (mRomId != ROM_ID_ORIGINAL_FONTS)
				&& (mRomId == ROM_ID_CODE_PAGE_FONTS)) {
			result = true;

		}
		return result;
	}

	@Override
	protected void setFunctionSettingValue(byte[] data, int[] funSet)
			throws PrinterException {
		// The target must hold at least 254 bytes; only the first 254 entries of funSet are
		// copied, each reduced to its low byte.
		if ((data == null) || (data.length < DIP_BATCH_RESPONSE_SIZE)) {
			throw new PrinterException(-9999,
					"Parameter is invalid.:buffer size is less than 254.");
		}
		for (int index = 0; index < DIP_BATCH_RESPONSE_SIZE; index++) {
			data[index] = (byte) (funSet[index] & 0xFF);
		}
	}
}
