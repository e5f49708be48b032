package com.brilavik.sdk.thermalprinter;

import android.content.Context;
import android.os.Build;

import com.brilavik.sdk.thermalprinter.port.BluetoothManager;
import com.brilavik.sdk.thermalprinter.port.ManagerBase;
import com.brilavik.sdk.thermalprinter.port.TcpManager;
import com.brilavik.sdk.thermalprinter.printer.DPU_S245;
import com.brilavik.sdk.thermalprinter.printer.DPU_S445;
import com.brilavik.sdk.thermalprinter.printer.PrinterBase;
import com.brilavik.sdk.thermalprinter.printer.RP_D10;
import com.brilavik.sdk.thermalprinter.printer.RP_E10;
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

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is the control class of the printer.<br>
 */
public class PrinterManager {

    /**
     * Default printer model.
     */
    public static final int PRINTER_MODEL_DEFAULT = 284;

    /**
     * Indicates DPU-S245 printer model.
     */
    public static final int PRINTER_MODEL_DPU_S245 = 284;

    /**
     * Indicates DPU-S445 printer model.
     */
    public static final int PRINTER_MODEL_DPU_S445 = 281;

    /**
     * Indicates RP-E10 printer model.
     */
    public static final int PRINTER_MODEL_RP_E10 = 291;

    /**
     * Indicates RP-D10 printer model.
     */
    public static final int PRINTER_MODEL_RP_D10 = 295;

    /**
     * Indicates Bluetooth connection. This constant can be used for acquire the
     * connection type of the printer.
     */
    public static final int PRINTER_TYPE_BLUETOOTH = 0;

    /**
     * Indicates USB connection. This constant can be used for acquire the
     * connection type of the printer.
     */
    public static final int PRINTER_TYPE_USB = 1;

    /**
     * Indicates LAN connection. This constant can be used for acquire the
     * connection type of the printer.
     */
    public static final int PRINTER_TYPE_TCP = 2;

    /**
     * <p>
     * This constant is used to specify the default code page to
     * {@link #setCodePage(int)} method.
     * </p>
     */
    public static final int CODE_PAGE_1252 = 16;

    /**
     * <p>
     * This constant is used to specify the Cyrillic code page to
     * {@link #setCodePage(int)} method.
     * </p>
     */
    public static final int CODE_PAGE_1251 = 46;

    /**
     * <p>
     * This constant is used to specify the Central European code page to
     * {@link #setCodePage(int)} method.
     * </p>
     */
    public static final int CODE_PAGE_1250 = 45;

    /**
     * <p>
     * This constant is used to specify the Greek code page to
     * {@link #setCodePage(int)} method.
     * </p>
     */
    public static final int CODE_PAGE_1253 = 47;

    /**
     * <p>
     * This constant is used to specify the Turkish code page to
     * {@link #setCodePage(int)} method.
     * </p>
     */
    public static final int CODE_PAGE_1254 = 48;

    /**
     * <p>
     * This constant is used to specify the Arabic code page to
     * {@link #setCodePage(int)} method.
     * </p>
     */
    public static final int CODE_PAGE_864 = 37;

    /**
     * <p>
     * This constant is used to specify the Japanese code page (default) to
     * {@link #setCodePage(int)} method.
     * </p>
     */
    public static final int CODE_PAGE_KATAKANA = 1;

    /**
     * Default code page when the default locale is not Japan.
     */
    private static final int CODE_PAGE_OTHER_DEFAULT = 16;

    /**
     * Default code page when the default locale is Japan.
     */
    private static final int CODE_PAGE_JAPAN_DEFAULT = 1;

    /**
     * This constant is used to specified USA to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_USA = 0;

    /**
     * This constant is used to specified France to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_FRANCE = 1;

    /**
     * This constant is used to specified Germany to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_GERMANY = 2;

    /**
     * This constant is used to specified England to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_ENGLAND = 3;

    /**
     * This constant is used to specified Denmark1 to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_DENMARK_1 = 4;

    /**
     * This constant is used to specified Sweden to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_SWEDEN = 5;

    /**
     * This constant is used to specified Italy to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_ITALY = 6;

    /**
     * This constant is used to specified Spain to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_SPAIN = 7;

    /**
     * This constant is used to specified Japan to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_JAPAN = 8;

    /**
     * This constant is used to specified Norway to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_NORWAY = 9;

    /**
     * This constant is used to specified Denmark2 to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_DENMARK_2 = 10;

    /**
     * This constant is used to specified Spain2 to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_SPAIN_2 = 11;

    /**
     * This constant is used to specified Latin America to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_LATIN_AMERICA = 12;

    /**
     * This constant is used to specified Arabia to
     * {@link #setInternationalCharacter(int)} method.
     */
    public static final int COUNTRY_ARABIA = 17;

    /**
     * Default international character set when the default locale is Japan.
     */
    private static final int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT = COUNTRY_JAPAN;

    /**
     * Default international character set when the default locale is not
     * Japan.
     */
    private static final int INTERNATIONAL_CHARACTER_OTHER_DEFAULT = COUNTRY_USA;

    private static final int SEND_TIMEOUT_DEFAULT = 10000;

    private static final int SEND_TIMEOUT_MIN = 100;

    private static final int SEND_TIMEOUT_MAX = 90000;

    private static final int RECEIVE_TIMEOUT_DEFAULT = 10000;

    private static final int RECEIVE_TIMEOUT_MIN = 100;

    private static final int RECEIVE_TIMEOUT_MAX = 90000;

    private static final int SOCKET_KEEPING_TIME_DEFAULT = 300000;

    private static final int SOCKET_KEEPING_TIME_MIN = 60000;

    private static final int SOCKET_KEEPING_TIME_MAX = 300000;

    private static final int USB_SUPPORT_VERSION = 12;

    private int mInternationalCharacter;

    private int mCodePage;

    private int mLastMobileInternationalCharacter;

    private int mLastMobileCodePage;

    private int mPrinterModel;

    private int mPortType;

    private int mSendTimeout = SEND_TIMEOUT_DEFAULT;

    private int mReceiveTimeout = RECEIVE_TIMEOUT_DEFAULT;

    private int mSocketKeepingTime = SOCKET_KEEPING_TIME_DEFAULT;

    private PrinterBase mPrinter = null;

    private ManagerBase mPortManager = null;

    public static final int BARCODE_HEIGHT_DEFAULT = 162;

    /**
     * Indicates that the number of PDF417 columns is set as automatic.
     */
    public static final int PDF417_COLUMN_AUTO = 0;

    /**
     * Indicates that the number of PDF417 rows is set as automatic.
     */
    public static final int PDF417_ROW_AUTO = 0;

    /**
     * PDF417 module height default value.
     */
    public static final int PDF417_MODULE_HEIGHT_DEFAULT = 10;

    public static final String BLUETOOTH_ADDRES_REGEX = "^([0-9A-Fa-f]{2}[:]){5}[0-9A-Fa-f]{2}$";

    /**
     * Indicates the response from printer was not yet acquired.
     */
    public static final int PRINTER_RESPONSE_REQUEST = 0;

    /**
     * Indicates that the response from the printer was acquired by using the
     * printer response (user area).
     */
    public static final int PRINTER_RESPONSE_USER_AREA = 1;

    /**
     * Indicates that the response from the printer was acquired by using the
     * printer response (arrangement of user area).
     */
    public static final int PRINTER_RESPONSE_ARRANGE_USER_AREA = 2;

    /**
     * Indicates that the response from the printer was acquired by using the
     * printer response (confirmation of NV graphics).
     */
    public static final int PRINTER_RESPONSE_NV_GRAPHICS = 3;

    /**
     * Indicates that the response from the printer was acquired by using the
     * printer response (confirmation of key code).
     */
    public static final int PRINTER_RESPONSE_KEY_CODE = 4;

    /**
     * Indicates that the response from the printer was acquired by using the
     * printer response (confirmation of battery status).
     */
    public static final int PRINTER_RESPONSE_BATTERY_STATUS = 5;

    /**
     * Indicates that the response from the printer was acquired by using the
     * printer response (confirmation of external RAM).
     */
    public static final int PRINTER_RESPONSE_EXTERNAL_RAM = 6;

    /**
     * Constructor.
     */
    public PrinterManager() {
        // The locale must equal Locale.JAPAN exactly, meaning language "ja" and country "JP".
        // Locales such as "ja" with no country fall through to the USA / 1252 defaults.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            mInternationalCharacter = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT;
            mCodePage = CODE_PAGE_JAPAN_DEFAULT;
        } else {
            mInternationalCharacter = INTERNATIONAL_CHARACTER_OTHER_DEFAULT;
            mCodePage = CODE_PAGE_OTHER_DEFAULT;
        }
        // The "last mobile" values start out equal to the active ones. They diverge only after a
        // setter picks a value outside their accepted groups.
        mLastMobileInternationalCharacter = mInternationalCharacter;
        mLastMobileCodePage = mCodePage;
        mPrinterModel = PRINTER_MODEL_DEFAULT;
        mPortType = PRINTER_TYPE_BLUETOOTH;
    }

    /**
     * Opens the communication port and makes the printer status available.
     * 
     * @param printerModel
     *            Printer model.
     * @param address
     *            Bluetooth address or network address.
     * @throws PrinterException
     *             If address in NULL or 0.<br>
     *             If the constant which cannot be used is specified for
     *             printerModel.<br>
     *             If the port type cannot be used with printerModel.<br>
     *             If the port was already open.
     */
    public void connect(int printerModel, String address) throws PrinterException {
        if ((address == null) || (address.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:address is null or 0.");
        }

        // If the port is already open, an error occurs.
        if (mPrinter != null) {
            if (mPrinter.isConnect()) {
                throw new PrinterException(-11, "Port already open.");
            }
        }

        // Sets the printer model.
        setPrinterModel(printerModel);

        // Determines the port type from the address format.
        boolean isBluetoothPort = isBluetoothAddress(address);
        // mPortType is set before the model/port compatibility check below. If that check throws,
        // mPortType still holds the new value.
        if (isBluetoothPort) {
            setPortType(PRINTER_TYPE_BLUETOOTH);
        } else {
            setPortType(PRINTER_TYPE_TCP);
        }

        // Creates the object according to the specified printer model.
        switch (printerModel) {
        case PRINTER_MODEL_DPU_S245:
            if (isBluetoothPort) {
                // The DPU models accept only Bluetooth in this overload. A TCP address throws -1
                // and leaves mPrinter unchanged.
                mPrinter = new DPU_S245(mSendTimeout,
                                        mReceiveTimeout,
                                        mSocketKeepingTime,
                                        mInternationalCharacter,
                                        mLastMobileInternationalCharacter,
                                        mCodePage,
                                        mLastMobileCodePage);
            } else {
                throw new PrinterException(-1,
                                           "The port which cannot be used was specified.");
            }
            break;

        case PRINTER_MODEL_DPU_S445:
            if (isBluetoothPort) {
                mPrinter = new DPU_S445(mSendTimeout,
                                        mReceiveTimeout,
                                        mSocketKeepingTime,
                                        mInternationalCharacter,
                                        mLastMobileInternationalCharacter,
                                        mCodePage,
                                        mLastMobileCodePage);
            } else {
                throw new PrinterException(-1,
                                           "The port which cannot be used was specified.");
            }
            break;

        case PRINTER_MODEL_RP_D10:
            // The RP models reject a Bluetooth-format address in this overload. The secure-flag
            // overload does accept them over Bluetooth.
            if (isBluetoothPort) {
                throw new PrinterException(-1,
                                           "The port which cannot be used was specified.");
            } else {
                // Only RP_D10 is given the port type, so mPortType must already be set when this
                // constructor runs.
                mPrinter = new RP_D10(mSendTimeout,
                                      mReceiveTimeout,
                                      mSocketKeepingTime,
                                      mInternationalCharacter,
                                      mCodePage,
                                      mPortType);
            }
            break;

        case PRINTER_MODEL_RP_E10:
            if (isBluetoothPort) {
                throw new PrinterException(-1,
                                           "The port which cannot be used was specified.");
            } else {
                mPrinter = new RP_E10(mSendTimeout,
                                      mReceiveTimeout,
                                      mSocketKeepingTime,
                                      mInternationalCharacter,
                                      mCodePage);
            }
            break;

        default:
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:printerModel=" + printerModel);
        }

        // Opens the port.
        if (isBluetoothPort) {
            // Bluetooth connections made through this overload always pass secure = true.
            mPrinter.connect(printerModel, address, true);
        } else {
            mPrinter.connect(printerModel, address);
        }
    }

    /**
     * Opens the communication port and makes the printer status available.
     * 
     * @param printerModel
     *            Printer model.
     * @param address
     *            Bluetooth address.
     * @param secure
     *            Secure flag passed to the Bluetooth connection.
     * @throws PrinterException
     *             If address in NULL or 0.<br>
     *             If the constant which cannot be used is specified for
     *             printerModel.<br>
     *             If the port was already open.
     */
    public void connect(int printerModel, String address, boolean secure) throws PrinterException {
        if ((address == null) || (address.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:address is null or 0.");
        }

        // If the port is already open, an error occurs.
        if (mPrinter != null) {
            if (mPrinter.isConnect()) {
                throw new PrinterException(-11, "Port already open.");
            }
        }

        // Sets the printer model.
        setPrinterModel(printerModel);

        // Sets the port type to Bluetooth.
        setPortType(PRINTER_TYPE_BLUETOOTH);

        // Creates the object according to the specified printer model.
        switch (printerModel) {
        case PRINTER_MODEL_DPU_S245:
            mPrinter = new DPU_S245(mSendTimeout,
                                    mReceiveTimeout,
                                    mSocketKeepingTime,
                                    mInternationalCharacter,
                                    mLastMobileInternationalCharacter,
                                    mCodePage,
                                    mLastMobileCodePage);
            break;

        case PRINTER_MODEL_DPU_S445:
            mPrinter = new DPU_S445(mSendTimeout,
                                    mReceiveTimeout,
                                    mSocketKeepingTime,
                                    mInternationalCharacter,
                                    mLastMobileInternationalCharacter,
                                    mCodePage,
                                    mLastMobileCodePage);
            break;

        case PRINTER_MODEL_RP_D10:
            mPrinter = new RP_D10(mSendTimeout,
                                  mReceiveTimeout,
                                  mSocketKeepingTime,
                                  mInternationalCharacter,
                                  mCodePage,
                                  mPortType);
            break;

        case PRINTER_MODEL_RP_E10:
            mPrinter = new RP_E10(mSendTimeout, mReceiveTimeout, mSocketKeepingTime, mInternationalCharacter, mCodePage);
            break;

        default:
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:printerModel=" + printerModel);
        }

        // Opens the port.
        mPrinter.connect(printerModel, address, secure);
    }

    /**
     * Opens the communication port and makes the printer status available.
     * 
     * @param printerModel
     *            Printer model.
     * @param context
     *            Context.
     * @throws PrinterException
     *             If context in NULL.<br>
     *             If the constant which cannot be used is specified for
     *             printerModel.<br>
     *             If the Android version does not support USB.<br>
     *             If the port was already open.
     */
    public void connect(int printerModel, Context context) throws PrinterException {
        if (context == null) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:activity is null.");
        }

        // USB needs API level 12 or higher. Older devices fail here before the printer model or
        // port type is touched.
        if (Build.VERSION.SDK_INT < USB_SUPPORT_VERSION) {
            throw new PrinterException(-1, "Failed to get handle.");
        }

        // If the port is already open, an error occurs.
        if (mPrinter != null) {
            if (mPrinter.isConnect()) {
                throw new PrinterException(-11, "Port already open.");
            }
        }

        // Sets the printer model.
        setPrinterModel(printerModel);

        // Sets the port type to USB.
        setPortType(PRINTER_TYPE_USB);

        // Creates the object according to the specified printer model.
        switch (printerModel) {
        case PRINTER_MODEL_DPU_S245:
            mPrinter = new DPU_S245(mSendTimeout,
                                    mReceiveTimeout,
                                    mSocketKeepingTime,
                                    mInternationalCharacter,
                                    mLastMobileInternationalCharacter,
                                    mCodePage,
                                    mLastMobileCodePage);
            break;

        case PRINTER_MODEL_DPU_S445:
            mPrinter = new DPU_S445(mSendTimeout,
                                    mReceiveTimeout,
                                    mSocketKeepingTime,
                                    mInternationalCharacter,
                                    mLastMobileInternationalCharacter,
                                    mCodePage,
                                    mLastMobileCodePage);
            break;

        case PRINTER_MODEL_RP_D10:
            mPrinter = new RP_D10(mSendTimeout,
                                  mReceiveTimeout,
                                  mSocketKeepingTime,
                                  mInternationalCharacter,
                                  mCodePage,
                                  mPortType);
            break;

        case PRINTER_MODEL_RP_E10:
            mPrinter = new RP_E10(mSendTimeout, mReceiveTimeout, mSocketKeepingTime, mInternationalCharacter, mCodePage);
            break;

        default:
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:printerModel=" + printerModel);
        }

        // Opens the port.
        mPrinter.connect(printerModel, context);
    }

    /**
     * Closes the communication port for the printer.
     * 
     * @throws PrinterException
     *             If the port was already closed.
     */
    public void disconnect() throws PrinterException {
        // A printer object that exists but is already disconnected still passes this check. Only a
        // null object throws -12.
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        // Closes the port.
        mPrinter.disconnect();

        // Initializes an object.
        mPrinter = null;
    }

    /**
     * Transmits the print data and executes the blast printing.
     * 
     * @param textData
     *            Print data.
     * @throws PrinterException
     *             If textData in NULL or 0.<br>
     *             If the port was closed.
     */
    public void sendText(String textData) throws PrinterException {
        if ((textData == null) || (textData.length() == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        // Transmits the text data.
        mPrinter.sendText(textData);
    }

    /**
     * Transmits the print data and executes the blast printing.
     * 
     * @param textData
     *            Print data.
     * @param bold
     *            Character thickness.
     * @param underline
     *            Under line.
     * @param fontType
     *            Font type.
     * @param scale
     *            Character magnification.
     * @throws PrinterException
     *             If textData in NULL or 0.<br>
     *             If the port was closed.
     */
    public void sendTextEx(String textData,
                           CharacterBold bold,
                           CharacterUnderline underline,
                           CharacterFont fontType,
                           CharacterScale scale) throws PrinterException {
        if ((textData == null) || (textData.length() == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        // Transmits the text data.
        mPrinter.sendTextEx(textData, bold, underline, fontType, scale);
    }

    /**
     * Transmits the print data and executes the blast printing.
     * 
     * @param textData
     *            Print data.
     * @param bold
     *            Character thickness.
     * @param underline
     *            Under line.
     * @param reverse
     *            Reverse character.
     * @param fontType
     *            Font type.
     * @param scale
     *            Character magnification.
     * @param align
     *            Alignment.
     * @throws PrinterException
     *             If textData in NULL or 0.<br>
     *             If the port was closed.
     */
    public void sendTextEx(String textData,
                           CharacterBold bold,
                           CharacterUnderline underline,
                           CharacterReverse reverse,
                           CharacterFont fontType,
                           CharacterScale scale,
                           PrintAlignment align) throws PrinterException {
        if ((textData == null) || (textData.length() == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        // Transmits the text data.
        mPrinter.sendTextEx(textData, bold, underline, reverse, fontType, scale, align);
    }

    /**
     * This method prints one-dimensional barcodes.
     * 
     * @param symbol
     *            Barcode symbology.
     * @param barcodeString
     *            Barcode printing data.
     * @param moduleWidth
     *            Module width.
     * @param barcodeHeight
     *            Barcode height.
     * @param hriPosition
     *            HRI position.
     * @param hriFont
     *            HRI character font.
     * @param align
     *            Alignment.
     * @throws PrinterException
     *             If barcodeString in NULL or 0.<br>
     *             If the port was closed.
     */
    public void printBarcode(BarcodeSymbol symbol,
                             String barcodeString,
                             ModuleSize moduleWidth,
                             int barcodeHeight,
                             HriPosition hriPosition,
                             CharacterFont hriFont,
                             PrintAlignment align) throws PrinterException {
        if ((barcodeString == null) || (barcodeString.length() == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.printBarcode(symbol, barcodeString, moduleWidth, barcodeHeight, hriPosition, hriFont, align);
    }

    /**
     * This method prints one-dimensional barcodes.
     * 
     * @param symbol
     *            Barcode symbology.
     * @param barcodeString
     *            Barcode printing data.
     * @param moduleWidth
     *            Module width.
     * @param barcodeHeight
     *            Barcode height.
     * @param hriPosition
     *            HRI position.
     * @param hriFont
     *            HRI character font.
     * @param align
     *            Alignment.
     * @param nwRatio
     *            Ratio between bar code black part and white part.
     * @throws PrinterException
     *             If barcodeString in NULL or 0.<br>
     *             If the port was closed.
     */
    public void printBarcode(BarcodeSymbol symbol,
                             String barcodeString,
                             ModuleSize moduleWidth,
                             int barcodeHeight,
                             HriPosition hriPosition,
                             CharacterFont hriFont,
                             PrintAlignment align,
                             NwRatio nwRatio) throws PrinterException {
        if ((barcodeString == null) || (barcodeString.length() == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.printBarcode(symbol, barcodeString, moduleWidth, barcodeHeight, hriPosition, hriFont, align, nwRatio);
    }

    /**
     * This method prints one-dimensional barcodes.
     * 
     * @param symbol
     *            Barcode symbology.
     * @param barcodeData
     *            Barcode printing data.
     * @param moduleWidth
     *            Module width.
     * @param barcodeHeight
     *            Barcode height.
     * @param hriPosition
     *            HRI position.
     * @param hriFont
     *            HRI character font.
     * @param align
     *            Alignment.
     * @throws PrinterException
     *             If barcodeData in NULL or 0.<br>
     *             If the port was closed.
     */
    public void printBarcode(BarcodeSymbol symbol,
                             byte[] barcodeData,
                             ModuleSize moduleWidth,
                             int barcodeHeight,
                             HriPosition hriPosition,
                             CharacterFont hriFont,
                             PrintAlignment align) throws PrinterException {
        if ((barcodeData == null) || (barcodeData.length == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.printBarcode(symbol, barcodeData, moduleWidth, barcodeHeight, hriPosition, hriFont, align);

    }

    /**
     * This method prints two-dimensional barcode PDF417.
     * 
     * @param printData
     *            Print data.
     * @param errorCorrection
     *            Rate of error correction.
     * @param row
     *            Number of rows.
     * @param column
     *            Number of columns.
     * @param moduleWidth
     *            Module width.
     * @param moduleHeight
     *            Module height.
     * @param align
     *            Alignment.
     * @throws PrinterException
     *             If printData in NULL or 0.<br>
     *             If the port was closed.
     */
    public void printPDF417(String printData,
                            ErrorCorrection errorCorrection,
                            int row,
                            int column,
                            ModuleSize moduleWidth,
                            int moduleHeight,
                            PrintAlignment align) throws PrinterException {
        // Defaults to the standard PDF417 symbol, and the full overload does the validation.
        printPDF417(printData, errorCorrection, row, column, moduleWidth, moduleHeight, align, Pdf417Symbol.PDF417_STANDARD);
    }

    /**
     * This method prints two-dimensional barcode PDF417.
     * 
     * @param printData
     *            Print data.
     * @param errorCorrection
     *            Rate of error correction.
     * @param row
     *            Number of rows.
     * @param column
     *            Number of columns.
     * @param moduleWidth
     *            Module width.
     * @param moduleHeight
     *            Module height.
     * @param align
     *            Alignment.
     * @param symbol
     *            PDF417 symbol.
     * @throws PrinterException
     *             If printData in NULL or 0.<br>
     *             If the port was closed.
     */
    public void printPDF417(String printData,
                            ErrorCorrection errorCorrection,
                            int row,
                            int column,
                            ModuleSize moduleWidth,
                            int moduleHeight,
                            PrintAlignment align,
                            Pdf417Symbol symbol) throws PrinterException {
        if ((printData == null) || (printData.length() == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.printPDF417(printData, errorCorrection, row, column, moduleWidth, moduleHeight, align, symbol);
    }

    /**
     * This method prints the QR code.
     * 
     * @param qrData
     *            QR printing data.
     * @param correctMode
     *            Error correction capability.
     * @param cellSize
     *            Cell size.
     * @param align
     *            Alignment.
     * @throws PrinterException
     *             If qrData in NULL or 0.<br>
     *             If the port was closed.
     */
    public void printQRcode(String qrData, ErrorCorrection correctMode, ModuleSize cellSize, PrintAlignment align) throws PrinterException {
        if ((qrData == null) || (qrData.length() == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.printQRcode(qrData, correctMode, cellSize, align);
    }

    /**
     * This method prints the QR code.
     * 
     * @param qrData
     *            QR printing data.
     * @param correctMode
     *            Error correction capability.
     * @param cellSize
     *            Cell size.
     * @param align
     *            Alignment.
     * @param model
     *            QR model.
     * @throws PrinterException
     *             If qrData in NULL or 0.<br>
     *             If the port was closed.
     */
    public void printQRcode(String qrData, ErrorCorrection correctMode, ModuleSize cellSize, PrintAlignment align, QrModel model)
            throws PrinterException {
        if ((qrData == null) || (qrData.length() == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.printQRcode(qrData, correctMode, cellSize, align, model);
    }

    /**
     * Cuts the paper.
     * 
     * @param method
     *            Cutting method.
     * @throws PrinterException
     *             If the port was closed.
     */
    public void cutPaper(CuttingMethod method) throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.cutPaper(method);
    }

    /**
     * The cash drawer is opened.
     * 
     * @param drawerNo
     *            Cash drawer number.
     * @param pulseWidth
     *            pulse width.
     * @throws PrinterException
     *             If the port was closed.
     */
    public void openDrawer(DrawerNum drawerNo, PulseWidth pulseWidth) throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.openDrawer(drawerNo, pulseWidth);
    }

    /**
     * The buzzer sound is executed.
     * 
     * @param number
     *            On time.
     * @param times
     *            Off time.
     * @throws PrinterException
     *             If the port was closed.
     */
    public void buzzer(int number, int times) throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.buzzer(number, times);
    }

    /**
     * Prints the data by specifying the send data (binary).
     * 
     * @param binaryData
     *            Binary data.
     * @throws PrinterException
     *             If binaryData in NULL or 0.<br>
     *             If the port was closed.
     */
    public void sendBinary(byte[] binaryData) throws PrinterException {
        if ((binaryData == null) || (binaryData.length == 0)) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.sendBinary(binaryData);
    }

    /**
     * Prints the data file (text file).
     * 
     * @param fileName
     *            Data file name.
     * @throws PrinterException
     *             If fileName in NULL or 0.<br>
     *             If the port was closed.
     */
    public void sendDataFile(String fileName) throws PrinterException {
        if ((fileName == null) || (fileName.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:fileName is null or 0.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.sendDataFile(fileName);
    }

    /**
     * Prints the data file (text file).
     * 
     * @param fileName
     *            Data file name.
     * @param align
     *            Alignment.
     * @throws PrinterException
     *             If fileName in NULL or 0.<br>
     *             If the port was closed.
     */
    public void sendDataFile(String fileName, PrintAlignment align) throws PrinterException {
        if ((fileName == null) || (fileName.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:fileName is null or 0.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.sendDataFile(fileName, align);
    }

    /**
     * Queries the printer status.
     * 
     * @param buffer
     *            Data to received.<br>
     *            buffer[0] : printer status.
     * @throws PrinterException
     *             If buffer in NULL or 0.<br>
     *             If the port was closed.
     */
    public void getStatus(int[] buffer) throws PrinterException {
        if ((buffer == null) || (buffer.length == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:buffer is null or 0.");
        }

        // buffer[0] is cleared before the port check, so a closed port still leaves 0 in the
        // caller's buffer.
        buffer[0] = 0;

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.getStatus(buffer);

    }

    /**
     * Cancels all transmission/reception processing with the printer.
     * 
     * @throws PrinterException
     *             If the port was closed.
     */
    public void abort() throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.abort();
    }

    /**
     * Registers the bitmap in the logo list (on the printer).
     * 
     * @param fileName
     *            Bitmap file name that is used for logo.
     * @param logoId
     *            Logo ID.
     * @throws PrinterException
     *             If fileName in NULL or 0.<br>
     *             If the port was closed.
     */
    public void registerLogo(String fileName, int logoId) throws PrinterException {
        if ((fileName == null) || (fileName.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:fileName is null or 0.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.registerLogo(fileName, logoId);
    }

    /**
     * Registers the bitmap in the logo list (on the printer).
     * 
     * @param fileName
     *            Bitmap file name that is used for logo.
     * @param idString
     *            KeyCode. The first two bytes are used as the key code.
     * @throws PrinterException
     *             If fileName in NULL or 0.<br>
     *             If idString in NULL or 0.<br>
     *             If idString is shorter than two bytes.<br>
     *             If the port was closed.
     */
    public void registerLogo(String fileName, String idString) throws PrinterException {
        if ((fileName == null) || (fileName.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:fileName is null or 0.");
        }

        if ((idString == null) || (idString.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:id is null or 0.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        // getBytes uses the platform default charset, so the number of bytes can exceed the
        // character count. For example, a single non-ASCII character can produce two bytes and
        // pass the length check.
        byte[] bKeyCodes = idString.getBytes();
        if (bKeyCodes.length < 2) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:id =" + idString);
        }

        // Bytes are signed, so values above 0x7F become negative ints here. For example, byte 0xC3
        // becomes -61.
        int kc1 = bKeyCodes[0];
        int kc2 = bKeyCodes[1];
        mPrinter.registerLogo(fileName, kc1, kc2);
    }

    /**
     * The logo is printed.
     * 
     * @param logoId
     *            Logo ID.
     * @throws PrinterException
     *             If the port was closed.
     */
    public void printLogo(int logoId) throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.printLogo(logoId);
    }

    /**
     * The logo is printed.
     * 
     * @param idString
     *            KeyCode.
     * @param align
     *            Alignment.
     * @throws PrinterException
     *             If idString in NULL or 0.<br>
     *             If idString is shorter than two bytes.<br>
     *             If the port was closed.
     */
    public void printLogo(String idString, PrintAlignment align) throws PrinterException {
        if ((idString == null) || (idString.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:id is null or 0.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        byte[] bKeyCodes = idString.getBytes();
        if (bKeyCodes.length < 2) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:id =" + idString);
        }

        // The byte-length check only validates the string. The string itself is passed on, not the
        // two extracted bytes.
        mPrinter.printLogo(idString, align);
    }

    /**
     * Removes the logo that corresponded to the specified ID from the logo
     * list.
     * 
     * @param logoId
     *            Logo ID.
     * @throws PrinterException
     *             If the port was closed.
     */
    public void unregisterLogo(int logoId) throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.unregisterLogo(logoId);
    }

    /**
     * Removes the logo that corresponded to the specified ID from the logo
     * list.
     * 
     * @param idString
     *            KeyCode.
     * @throws PrinterException
     *             If idString in NULL or 0.<br>
     *             If idString is shorter than two bytes.<br>
     *             If the port was closed.
     */
    public void unregisterLogo(String idString) throws PrinterException {
        if ((idString == null) || (idString.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:id is null or 0.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        byte[] bKeyCodes = idString.getBytes();
        if (bKeyCodes.length < 2) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:id =" + idString);
        }

        mPrinter.unregisterLogo(idString);
    }

    /**
     * Registers style sheet.
     * 
     * @param fileName
     *            Save file name.
     * @param styleId
     *            Style sheet ID.
     * @throws PrinterException
     *             If fileName in NULL or 0.<br>
     *             If the port was closed.
     */
    public void registerStyleSheet(String fileName, int styleId) throws PrinterException {
        if ((fileName == null) || (fileName.length() == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:fileName is null or 0.");
        }

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.registerStyleSheet(fileName, styleId);
    }

    /**
     * Removes the style sheets that corresponded to the specified ID from the
     * style list.
     * 
     * @param styleId
     *            Style sheet ID.
     * @throws PrinterException
     *             If the port was closed.
     */
    public void unregisterStyleSheet(int styleId) throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.unregisterStyleSheet(styleId);
    }

    /**
     * Resets the printer.
     * 
     * @throws PrinterException
     *             If the port type is neither USB nor LAN.<br>
     *             If the port was closed.
     */
    public void resetPrinter() throws PrinterException {
        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        // Reset is allowed only over USB or TCP. A Bluetooth port throws -1 even while connected.
        if ((mPortType == PRINTER_TYPE_USB) || (mPortType == PRINTER_TYPE_TCP)) {
            mPrinter.resetPrinter();
        } else {

            throw new PrinterException(-1,
                                       "The port which cannot be used was specified.");
        }

    }

    /**
     * Queries the printer for status and other response.<br>
     * If an error occurs, the first element of an int array buffer is set to 0
     * and an ArrayList buffer is cleared.
     * 
     * @param type
     *            The PRINTER_RESPONSE_XXXX.
     * @param buffer
     *            Received data buffer.
     * @throws PrinterException
     *             If buffer in NULL.<br>
     *             If the port was closed.
     */
    public void getPrinterResponse(int type, Object buffer) throws PrinterException {
        try {
            if (buffer == null) {
                throw new PrinterException(-9999,
                                           "Parameter is invalid.:buffer is null or 0.");
            }

            if (mPrinter == null) {
                throw new PrinterException(-12, "Port closed.");
            }

            mPrinter.getPrinterResponse(type, buffer);
        } catch (PrinterException e) {
            // The buffer is reset on every PrinterException, including the null-buffer and
            // port-closed checks. An int[] gets element 0 set to 0 and an ArrayList is emptied, so
            // callers never read stale data after a failure. Other buffer types pass through
            // untouched.
            if (buffer instanceof int[]) {
                int[] array = (int[]) buffer;
                if (array.length > 0) {
                    array[0] = 0;
                }
            } else if (buffer instanceof ArrayList<?>) {
                ArrayList<?> array = (ArrayList<?>) buffer;
                array.clear();
            }
            // The same exception is rethrown after the buffer is reset, so callers still see the
            // original error code.
            throw e;
        }
    }

    /**
     * Starts printer discovery.
     * 
     * @param listener
     *            The printer listener.
     * @param context
     *            The application's Context.
     * @throws PrinterException
     *             If the context in NULL.
     */
    public void startDiscoveryPrinter(PrinterListener listener, Context context) throws PrinterException {
        if (context == null) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:context is null.");
        }

        // Replaces any earlier port manager, including a TCP discovery that may still be running.
        // cancelDiscoveryPrinter then acts only on this new manager.
        mPortManager = new BluetoothManager(BluetoothManager.SPP);

        mPortManager.startDiscoveryPrinter(listener, context);
    }

    /**
     * Starts printer discovery.
     * 
     * @param listener
     *            The printer listener.
     * @param retryCount
     *            The number of search retries.
     * @param retryInterval
     *            The timeout value.
     * @throws PrinterException
     *             If retry is less than 0.<br>
     *             If timeout is less than 0.
     */
    public void startDiscoveryPrinter(PrinterListener listener, int retryCount, int retryInterval) throws PrinterException {
        if (retryCount < 0) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:retry is invalid.");
        }

        if (retryInterval < 0) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:timeout is invalid.");
        }

        // Replaces the previous discovery manager in the same way as the Bluetooth overload.
        mPortManager = new TcpManager(0);

        mPortManager.startDiscoveryPrinter(listener, retryCount, retryInterval);
    }

    /**
     * Cancels printer discovery.
     */
    public void cancelDiscoveryPrinter() {
        if (mPortManager != null) {
            mPortManager.cancelDiscoveryPrinter();
        }
    }

    /**
     * Gets a list of currently found printers.
     * 
     * @return A list of currently found printers.
     */
    public ArrayList<PrinterInfo> getFoundPrinter() {
        // Throws NullPointerException if no discovery has been started, because mPortManager is
        // set only by startDiscoveryPrinter.
        return mPortManager.getFoundPrinter();
    }

    /**
     * Gets the printer setting and mechanism information.
     * 
     * @param buffer
     *            Received data buffer.
     * @throws PrinterException
     *             If buffer in NULL or 0.<br>
     *             If the port was closed.
     */
    public void getFunctionSetting(byte[] buffer) throws PrinterException {
        if ((buffer == null) || (buffer.length == 0)) {
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:buffer is null or 0.");
        }

        // buffer[0] is cleared before the port check, so the caller never sees stale data when the
        // port is closed.
        buffer[0] = 0;

        if (mPrinter == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        mPrinter.getFunctionSetting(buffer);
    }

    /**
     * Gets the timeout value (millisecond) of data transmission.<br>
     * Initial value: 10000
     * 
     * @return Timeout value.
     */
    public int getSendTimeout() {
        return mSendTimeout;
    }

    /**
     * Sets the timeout value (millisecond) of data transmission.<br>
     * The range of timeout which can be set is shown below.<br>
     * Range: 100 to 90000
     * 
     * @param timeout
     *            Timeout value.
     */
    public void setSendTimeout(int timeout) {
        // Out-of-range values silently revert to the 10000 ms default; they are not clamped. For
        // example, 50 becomes 10000, not 100.
        if ((timeout >= SEND_TIMEOUT_MIN) && (timeout <= SEND_TIMEOUT_MAX)) {
            mSendTimeout = timeout;
        } else {
            mSendTimeout = SEND_TIMEOUT_DEFAULT;
        }

        // The value is pushed to an existing printer object. Without one, it is stored and passed
        // in at the next connect.
        if (mPrinter != null) {
            mPrinter.setSendTimeout(mSendTimeout);
        }

    }

    /**
     * Gets the timeout value (millisecond) of data reception.<br>
     * Initial value: 10000
     * 
     * @return Timeout value.
     */
    public int getReceiveTimeout() {
        return mReceiveTimeout;
    }

    /**
     * Sets the timeout value (millisecond) of data reception.<br>
     * The range of timeout which can be set is shown below.<br>
     * Range: 100 to 90000
     * 
     * @param timeout
     *            Timeout value.
     */
    public void setReceiveTimeout(int timeout) {
        // Out-of-range values revert to the 10000 ms default rather than to the nearest bound.
        if ((timeout >= RECEIVE_TIMEOUT_MIN) && (timeout <= RECEIVE_TIMEOUT_MAX)) {
            mReceiveTimeout = timeout;
        } else {
            mReceiveTimeout = RECEIVE_TIMEOUT_DEFAULT;
        }

        if (mPrinter != null) {
            mPrinter.setReceiveTimeout(mReceiveTimeout);
        }
    }

    /**
     * Gets the holding time (millisecond) of the socket.<br>
     * Initial value: 300000
     * 
     * @return Socket keeping time value.
     */
    public int getSocketKeepingTime() {
        return mSocketKeepingTime;
    }

    /**
     * Sets the holding time (millisecond) of the socket.<br>
     * The range of time which can be set is shown below.<br>
     * Range: 60000 to 300000
     * 
     * @param keepingTime
     *            Socket keeping time value.
     */
    public void setSocketKeepingTime(int keepingTime) {
        // Out-of-range values revert to the 300000 ms default. For example, 30000 becomes 300000,
        // not 60000.
        if ((keepingTime >= SOCKET_KEEPING_TIME_MIN) && (keepingTime <= SOCKET_KEEPING_TIME_MAX)) {
            mSocketKeepingTime = keepingTime;
        } else {
            mSocketKeepingTime = SOCKET_KEEPING_TIME_DEFAULT;
        }

        if (mPrinter != null) {
            mPrinter.setSocketKeepingTime(mSocketKeepingTime);
        }

    }

    /**
     * Gets the code table for an international character set which is currently
     * set in the printer driver.
     * 
     * @return Country code.
     * @see #getCodePage() 
     */
    public int getInternationalCharacter() {
        return mInternationalCharacter;
    }

    /**
     * Sets the code table for an international character set to the printer
     * driver. Unsupported values are ignored.
     * 
     * @param characterSet
     *            Character set.
     * @see #getInternationalCharacter()
     * @see #setCodePage(int) 
     * @see {@link #COUNTRY_USA}<br>
     *      {@link #COUNTRY_FRANCE}<br>
     *      {@link #COUNTRY_GERMANY}<br>
     *      {@link #COUNTRY_ENGLAND}<br>
     *      {@link #COUNTRY_DENMARK_1}<br>
     *      {@link #COUNTRY_SWEDEN}<br>
     *      {@link #COUNTRY_ITALY}<br>
     *      {@link #COUNTRY_SPAIN}<br>
     *      {@link #COUNTRY_JAPAN}<br>
     *      {@link #COUNTRY_NORWAY}<br>
     *      {@link #COUNTRY_DENMARK_2}<br>
     *      {@link #COUNTRY_SPAIN_2}<br>
     *      {@link #COUNTRY_LATIN_AMERICA}<br>
     *      {@link #COUNTRY_ARABIA}
     */
    public void setInternationalCharacter(int characterSet) {
        // Checks the Argument
        switch (characterSet) {
        case COUNTRY_USA:
        case COUNTRY_FRANCE:
        case COUNTRY_GERMANY:
        case COUNTRY_ENGLAND:
        case COUNTRY_DENMARK_1:
        case COUNTRY_SWEDEN:
        case COUNTRY_ITALY:
        case COUNTRY_SPAIN:
        case COUNTRY_JAPAN:
        case COUNTRY_NORWAY:
        case COUNTRY_DENMARK_2:
        case COUNTRY_SPAIN_2:
        case COUNTRY_LATIN_AMERICA:
            // Only the character sets in this group update the "last mobile" value. COUNTRY_ARABIA
            // changes mInternationalCharacter but leaves this value as it was. That earlier value
            // is what the DPU models receive when they are created.
            mLastMobileInternationalCharacter = characterSet;
            break;
        // COUNTRY_ARABIA is accepted but does not overwrite mLastMobileInternationalCharacter.
        case COUNTRY_ARABIA:
            break;
        default:
            // Unsupported values return before any field changes, so the previous setting stays in
            // effect and nothing is sent to the printer.
            return;
        }

        mInternationalCharacter = characterSet;

        // Passes the property to the object.
        if (mPrinter != null) {
            // While a printer object exists, the stored value is whatever the printer returns,
            // which can differ from characterSet. Without a printer object, the requested value is
            // kept and passed in at the next connect.
            mInternationalCharacter = mPrinter.setInternationalCharacter(characterSet);
        }
    }

    /**
     * Gets the currently set code page.<br>
     * codePage means the built-in font code page of the printer.
     * 
     * @return Code page.
     * @see #getInternationalCharacter() 
     */
    public int getCodePage() {
        return mCodePage;
    }

    /**
     * Sets the initial value of the code page of the printer.<br>
     * Unsupported values are ignored.
     * 
     * @param codePage
     *            Code page.
     * @see #getCodePage()
     * @see #setInternationalCharacter(int) 
     * @see {@link #CODE_PAGE_1252}<br>
     *      {@link #CODE_PAGE_1251}<br>
     *      {@link #CODE_PAGE_1250}<br>
     *      {@link #CODE_PAGE_KATAKANA}<br>
     *      {@link #CODE_PAGE_1253}<br>
     *      {@link #CODE_PAGE_1254}<br>
     *      {@link #CODE_PAGE_864}
     */
    public void setCodePage(int codePage) {

        // Checks the Argument
        switch (codePage) {
        case CODE_PAGE_KATAKANA:
        case CODE_PAGE_1252:
            // Only KATAKANA and 1252 update the "last mobile" code page. The other accepted pages
            // change mCodePage alone.
            mLastMobileCodePage = codePage;
            break;
        case CODE_PAGE_864:
        case CODE_PAGE_1250:
        case CODE_PAGE_1251:
        case CODE_PAGE_1253:
        case CODE_PAGE_1254:
            break;
        default:
            // Unsupported code pages return before any field changes, so the current page is kept.
            return;
        }

        mCodePage = codePage;

        // Passes the property to the object.
        if (mPrinter != null) {
            // The printer object's return value replaces the requested page, so getCodePage
            // reports what the printer accepted.
            mCodePage = mPrinter.setCodePage(codePage);
        }
    }

    /**
     * Gets the printer model.
     * 
     * @return Printer model.
     * @see #setPrinterModel(int) 
     */
    public int getPrinterModel() {
        return mPrinterModel;
    }

    /**
     * Inputs the printer model.
     * 
     * @param model
     *            Printer model.
     * @throws PrinterException
     *             If the constant which cannot be used is specified for model.
     * @see #getPrinterModel()
     */
    private void setPrinterModel(int model) throws PrinterException {
        // These are the only accepted models. PRINTER_MODEL_DEFAULT shares its value with
        // DPU_S245, so it is accepted as that model.
        switch (model) {
        case PRINTER_MODEL_DPU_S245:
        case PRINTER_MODEL_DPU_S445:
        case PRINTER_MODEL_RP_D10:
        case PRINTER_MODEL_RP_E10:
            mPrinterModel = model;
            break;

        default:
            throw new PrinterException(-9999,
                                       "Parameter is invalid.:printerModel=" + model);
        }
    }

    /**
     * Gets the currently set port type.
     * 
     * @return The port type of PRINTER_TYPE_XXX.
     * @see #setPortType(int) 
     */
    public int getPortType() {
        return mPortType;
    }

    /**
     * Sets the port type to be used.
     * 
     * @param type
     *            The port type of PRINTER_TYPE_XXX.
     */
    private void setPortType(int type) {
        mPortType = type;
    }

    /**
     * Gets a value indicating whether the printer is connected.
     * 
     * @return If the printer is connected: true; otherwise, false.
     */
    public boolean isConnect() {
        // Returns false after disconnect, because disconnect clears mPrinter.
        if (mPrinter == null) {
            return false;
        } else {
            return mPrinter.isConnect();
        }
    }

    /**
     * Matches only the colon-separated form with exactly six pairs. Upper- and lower-case hex
     * digits are both accepted.
     */
    private boolean isBluetoothAddress(String address) {
        // Checks whether the address has the Bluetooth address format.
        Pattern pattern = Pattern.compile(BLUETOOTH_ADDRES_REGEX);
        Matcher matcher = pattern.matcher(address);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
}
