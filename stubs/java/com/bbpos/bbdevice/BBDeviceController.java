// Stands in for the BBPOS card reader device SDK (com.bbpos.bbdevice), which no registry serves.
// It behaves as ONE reader on USB (or serial) and reads the card that the run gives it through
// system properties, read each time the reader waits for a card or a tag:
//   bbpos.connected   "false" = no reader attached (startUsb reports USB_DEVICE_NOT_FOUND); default true
//   bbpos.card.number PAN, default 4111111111111111
//   bbpos.card.expiry YYMM, default 3012
//   bbpos.card.entry  insert | tap | swipe, default insert. An entry the current card mode does not
//                     accept leaves the reader waiting until its checkCardTimeout. Swipe and tap are
//                     single gestures: once read, the property is cleared (the card then rests
//                     inserted, the default) until the run swipes or taps again.
//   bbpos.card.holder track 1 style "LAST/FIRST", default DOE/JANE
//   bbpos.nfc.uid     hex UID of a tag tapped on the reader's NFC antenna while NFC detection runs;
//                     no default; cleared once read, like a card tap
// The reader is the USB device 1155:22352: when Android broadcasts its detach (the cable pulled), a
// USB connection ends with onUsbDisconnected.
// Callbacks reach the listener asynchronously on the main thread. Approval is never decided here:
// the transaction result follows the authorisation response code (tag 8A, "3030" = approved) of the
// online result the app passes to sendOnlineProcessResult.
// Card data leaves the reader encrypted: AES/CBC/PKCS5Padding, zero IV, key = first 16 bytes of
// SHA-256(TEST_BDK || KSN bytes), KSN = 20 hex digits starting with 8888 (test keys).
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BBDeviceController {

    private static final String TAG = BBDeviceController.class.getSimpleName();
    private static final String API_VERSION = "1.0";
    private static final String FIRMWARE_VERSION = "1.00.00.00";
    private static final String SERIAL_NUMBER = "CHC2X00000001";
    private static final String KSN_PREFIX = "888800000000001";
    private static final String SERVICE_CODE = "201";
    // ANSI X9.24 test base derivation key
    private static final byte[] TEST_BDK = hexToBytes("0123456789ABCDEFFEDCBA9876543210");
    // Proprietary tags of the online process TLV and the names decodeTlv also gives them
    private static final String TAG_ONLINE_MESSAGE_KSN = "C0";
    private static final String TAG_ENC_ONLINE_MESSAGE = "C2";
    private static final String TAG_MASKED_PAN = "C4";

    private static BBDeviceController instance;
    private static boolean debugLogEnabled;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BBDeviceControllerListener listener;
    private ConnectionMode connectionMode;
    private Step step = Step.IDLE;
    // Bumped by every cancel, reset and disconnect: callbacks posted earlier are then dropped
    private volatile int session;
    private int ksnCounter;
    private String terminalSettingVersion = "1.00";
    private CheckCardMode checkCardMode;
    private long checkCardTimeoutMs;
    private String terminalTime;
    private String amount;
    private String currencyCode;
    private Card card;

    private enum Step { IDLE, CHECK_CARD, SET_AMOUNT, WAIT_CARD, FINAL_CONFIRM, ONLINE_PROCESS }

    private BBDeviceController(BBDeviceControllerListener listener) {
        this.listener = listener;
    }

    public static synchronized BBDeviceController getInstance(Context context, BBDeviceControllerListener listener) {
        if (instance == null) {
            instance = new BBDeviceController(listener);
            // The reader is the USB device 1155:22352: its cable pulled, the connection ends as the SDK reports it
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    synchronized (instance) {
                        if (device != null && device.getVendorId() == 1155 && device.getProductId() == 22352
                                && instance.connectionMode == ConnectionMode.USB) {
                            instance.disconnect(false);
                        }
                    }
                }
            }, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    /**
     * The version is always 1.0 in this stub, whereas the SDK reports its own version.
     */
    public static String getApiVersion() {
        return API_VERSION;
    }

    // region Connection

    public synchronized void startUsb() {
        start(ConnectionMode.USB);
    }

    public synchronized void startSerial() {
        start(ConnectionMode.SERIAL);
    }

    private void start(ConnectionMode mode) {
        log("start " + mode);
        if (!Boolean.parseBoolean(System.getProperty("bbpos.connected", "true"))) {
            post(() -> listener.onError(mode == ConnectionMode.USB ? Error.USB_DEVICE_NOT_FOUND : Error.FAIL_TO_START_SERIAL,
                    mode == ConnectionMode.USB ? "USB device not found" : "Fail to start serial"));
        } else if (connectionMode != null) {
            String message = "Already connected by " + connectionMode;
            post(() -> listener.onError(Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, message));
        } else {
            connectionMode = mode;
            post(() -> {
                if (mode == ConnectionMode.USB) {
                    listener.onUsbConnected();
                } else {
                    listener.onSerialConnected();
                }
            });
        }
    }

    public synchronized void stopUsb() {
        stop(ConnectionMode.USB);
    }

    public synchronized void stopSerial() {
        stop(ConnectionMode.SERIAL);
    }

    private void stop(ConnectionMode mode) {
        log("stop " + mode);
        if (connectionMode == mode) {
            disconnect(false);
        }
    }

    private void disconnect(boolean poweredDown) {
        ConnectionMode mode = connectionMode;
        connectionMode = null;
        reset();
        if (poweredDown) {
            post(() -> listener.onPowerDown());
        }
        post(() -> {
            if (mode == ConnectionMode.USB) {
                listener.onUsbDisconnected();
            } else {
                listener.onSerialDisconnected();
            }
        });
    }

    public synchronized ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public synchronized void getDeviceInfo() {
        if (isConnected()) {
            Hashtable<String, String> info = deviceInfo();
            post(() -> listener.onReturnDeviceInfo(info));
        }
    }

    public synchronized void resetDevice() {
        if (isConnected()) {
            reset();
            Hashtable<String, String> info = deviceInfo();
            post(() -> listener.onReturnDeviceInfo(info));
            post(() -> listener.onDeviceReset(true, DeviceResetReason.RESET_COMMAND));
        }
    }

    public synchronized void powerDown() {
        if (isConnected()) {
            disconnect(true);
        }
    }

    /**
     * For the OTA stand-in: the reader's device info, or null when no reader is connected.
     */
    public synchronized Hashtable<String, String> readDeviceInfo() {
        return connectionMode != null ? deviceInfo() : null;
    }

    /**
     * For the OTA stand-in: installs a terminal setting (config) version on the reader.
     */
    public synchronized void writeTerminalSettingVersion(String version) {
        terminalSettingVersion = version;
    }

    /**
     * Firmware version and serial number are fixed here and only six keys are given, whereas the
     * SDK reports what the connected reader returns.
     */
    private Hashtable<String, String> deviceInfo() {
        Hashtable<String, String> info = new Hashtable<>();
        info.put("firmwareVersion", FIRMWARE_VERSION);
        info.put("serialNumber", SERIAL_NUMBER);
        info.put("terminalSettingVersion", terminalSettingVersion);
        info.put("emvKsn", ksn());
        info.put("trackKsn", ksn());
        info.put("deviceTamperStatus", "0x00000000");
        return info;
    }

    // endregion

    // region Transactions

    public synchronized void checkCard(Hashtable<String, Object> params) {
        if (!isConnected()) {
            return;
        }
        // In this stub a card that is inserted or tapped during checkCard waits out
        // checkCardTimeout and ends as NO_CARD, whereas the SDK reports the card it detects.
        begin(params);
        step = Step.CHECK_CARD;
        post(() -> listener.onWaitingForCard(checkCardMode));
        // Only a swipe is read in this mode
        if (card.accepted(checkCardMode) && card.entry.equals("swipe")) {
            swipe();
        } else {
            waitForTimeout();
        }
    }

    public synchronized void startEmv(Hashtable<String, Object> params) {
        if (!isConnected()) {
            return;
        }
        begin(params);
        terminalTime = (String) params.get("terminalTime");
        step = Step.SET_AMOUNT;
        post(() -> listener.onRequestSetAmount());
    }

    public synchronized boolean setAmount(Hashtable<String, Object> params) {
        if (step != Step.SET_AMOUNT) {
            return false;
        }
        try {
            amount = String.format(Locale.US, "%012d", new BigDecimal(String.valueOf(params.get("amount")).replace(",", ""))
                    .movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact());
        } catch (NumberFormatException | ArithmeticException e) {
            return false;
        }
        currencyCode = String.format(Locale.US, "%4s", params.get("currencyCode")).replace(' ', '0');
        step = Step.WAIT_CARD;
        post(() -> listener.onWaitingForCard(checkCardMode));
        post(() -> listener.onRequestDisplayText(DisplayText.PRESENT_CARD, ""));
        if (!card.accepted(checkCardMode)) {
            waitForTimeout();
        } else if (card.entry.equals("swipe")) {
            swipe();
        } else if (!card.readable()) {
            step = Step.IDLE;
            post(() -> listener.onRequestDisplayText(DisplayText.CARD_ERROR, ""));
            post(() -> listener.onReturnTransactionResult(TransactionResult.TERMINATED));
        } else {
            post(() -> listener.onRequestDisplayText(DisplayText.PROCESSING, ""));
            if (card.entry.equals("insert")) {
                // Signature is the cardholder verification: the app confirms it before going online
                step = Step.FINAL_CONFIRM;
                post(() -> listener.onRequestFinalConfirm());
            } else {
                requestOnlineProcess();
            }
        }
        return true;
    }

    public synchronized void sendFinalConfirmResult(boolean isConfirmed) {
        if (step != Step.FINAL_CONFIRM) {
            return;
        }
        if (isConfirmed) {
            requestOnlineProcess();
        } else {
            step = Step.IDLE;
            post(() -> listener.onReturnTransactionResult(TransactionResult.TERMINATED));
        }
    }

    public synchronized void sendOnlineProcessResult(String tlv) {
        if (step != Step.ONLINE_PROCESS) {
            return;
        }
        step = Step.IDLE;
        boolean approved = "3030".equals(decodeTlv(tlv).get("8a"));
        post(() -> listener.onRequestDisplayText(approved ? DisplayText.APPROVED : DisplayText.DECLINED, ""));
        post(() -> listener.onReturnTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED));
    }

    public synchronized void cancelCheckCard() {
        if (isConnected()) {
            reset();
            post(() -> listener.onReturnCancelCheckCardResult(true));
        }
    }

    public synchronized void cancelSetAmount() {
        if (step == Step.SET_AMOUNT) {
            step = Step.IDLE;
        }
    }

    // The card carries one application and signature verification, so the reader never asks the
    // app to select an application or to enter a PIN: these have nothing to act on.
    public void selectApplication(int index) {
    }

    public void cancelSelectApplication() {
    }

    public void cancelPinEntry() {
    }

    public synchronized void startNfcDetection(Hashtable<String, Object> params) {
        if (!isConnected()) {
            return;
        }
        // params is ignored here, so detection only ever answers a UID already set in the property
        // and never ends by itself, whereas the SDK configures detection from these params.
        String uid = System.getProperty("bbpos.nfc.uid");
        if (uid != null && !uid.isEmpty()) {
            System.clearProperty("bbpos.nfc.uid");
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("nfcCardUID", uid.toUpperCase(Locale.US));
            handler.post(() -> listener.onReturnNfcDetectCardResult(NfcDetectCardResult.CARD_DETECTED, data));
        }
    }

    public synchronized void stopNfcDetection(Hashtable<String, Object> params) {
        if (isConnected()) {
            // NFC detection is apart from card transactions: a cancel does not drop this answer
            handler.post(() -> listener.onReturnNfcDetectCardResult(NfcDetectCardResult.CARD_REMOVED, new Hashtable<>()));
        }
    }

    private void begin(Hashtable<String, Object> params) {
        reset();
        card = new Card();
        checkCardMode = (CheckCardMode) params.get("checkCardMode");
        checkCardTimeoutMs = Long.parseLong(String.valueOf(params.get("checkCardTimeout"))) * 1000L;
    }

    private void waitForTimeout() {
        postDelayed(() -> {
            synchronized (this) {
                Step waited = step;
                step = Step.IDLE;
                if (waited == Step.CHECK_CARD) {
                    listener.onReturnCheckCardResult(CheckCardResult.NO_CARD, null);
                } else {
                    listener.onRequestDisplayText(DisplayText.TIMEOUT, "");
                    listener.onReturnTransactionResult(TransactionResult.TERMINATED);
                }
            }
        }, checkCardTimeoutMs);
    }

    private void swipe() {
        step = Step.IDLE;
        card.takeBack();
        if (!card.readable()) {
            post(() -> listener.onReturnCheckCardResult(CheckCardResult.BAD_SWIPE, null));
            return;
        }
        String ksn = nextKsn();
        String expiry = card.expiry;
        Hashtable<String, String> data = new Hashtable<>();
        data.put("maskedPAN", card.maskedPan());
        data.put("expiryDate", expiry);
        data.put("cardholderName", card.holder);
        data.put("serviceCode", SERVICE_CODE);
        data.put("ksn", ksn);
        data.put("encTrack1", encrypt(ksn, ("%B" + card.number + "^" + card.holder + "^" + expiry + SERVICE_CODE + "?")
                .getBytes(StandardCharsets.US_ASCII)));
        data.put("encTrack2", encrypt(ksn, (";" + card.number + "=" + expiry + SERVICE_CODE + "?")
                .getBytes(StandardCharsets.US_ASCII)));
        post(() -> listener.onReturnCheckCardResult(CheckCardResult.MSR, data));
    }

    private void requestOnlineProcess() {
        step = Step.ONLINE_PROCESS;
        card.takeBack();
        boolean contactless = card.entry.equals("tap");
        String aip = contactless ? "1980" : "5C00";
        String time = terminalTime != null ? terminalTime : new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        String message = tlv("5A", padF(card.number))
                + tlv("57", padF(card.number + "D" + card.expiry + SERVICE_CODE + "0000000000"))
                + tlv("5F20", toHex(card.holder.getBytes(StandardCharsets.US_ASCII)))
                + tlv("5F24", card.expiryDate())
                + tlv("82", aip)
                + tlv("9F02", amount)
                + tlv("5F2A", currencyCode)
                + tlv("9A", time.substring(0, 6))
                + tlv("9F21", time.substring(6, 12))
                + tlv("9C", "00")
                + tlv("9F39", contactless ? "07" : "05");
        String ksn = nextKsn();
        String onlineTlv = tlv("5F24", card.expiryDate())
                + tlv("82", aip)
                + tlv(TAG_MASKED_PAN, toHex(card.maskedPan().getBytes(StandardCharsets.US_ASCII)))
                + tlv(TAG_ONLINE_MESSAGE_KSN, ksn)
                + tlv(TAG_ENC_ONLINE_MESSAGE, encrypt(ksn, hexToBytes(message)));
        post(() -> listener.onRequestOnlineProcess(onlineTlv));
    }

    // endregion

    // region TLV

    /**
     * Parses BER-TLV hex. Primitive values are keyed by their tag in lower case (hex values);
     * constructed tags are opened. The reader's own tags are also given by name: onlineMessageKsn
     * and encOnlineMessage (hex) and maskedPAN (text). Parsing stops at the first malformed element.
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> result = new Hashtable<>();
        if (tlv != null) {
            try {
                decode(tlv.toUpperCase(Locale.US), 0, tlv.length(), result);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Malformed TLV: " + tlv);
            }
        }
        return result;
    }

    private static void decode(String hex, int pos, int end, Hashtable<String, String> out) {
        while (pos + 4 <= end) {
            int start = pos;
            int first = Integer.parseInt(hex.substring(pos, pos + 2), 16);
            pos += 2;
            if ((first & 0x1F) == 0x1F) {
                // Subsequent tag bytes follow while bit 8 is set
                int next;
                do {
                    if (pos + 2 > end) {
                        return;
                    }
                    next = Integer.parseInt(hex.substring(pos, pos + 2), 16);
                    pos += 2;
                } while ((next & 0x80) != 0);
            }
            String tag = hex.substring(start, pos);
            if (pos + 2 > end) {
                return;
            }
            int length = Integer.parseInt(hex.substring(pos, pos + 2), 16);
            pos += 2;
            if (length > 0x80) {
                int count = length & 0x7F;
                if (pos + 2 * count > end) {
                    return;
                }
                length = Integer.parseInt(hex.substring(pos, pos + 2 * count), 16);
                pos += 2 * count;
            } else if (length == 0x80) {
                return;
            }
            if (pos + 2 * length > end) {
                return;
            }
            String value = hex.substring(pos, pos + 2 * length);
            if ((first & 0x20) != 0) {
                decode(hex, pos, pos + 2 * length, out);
            } else {
                out.put(tag.toLowerCase(Locale.US), value);
                switch (tag) {
                    case TAG_ONLINE_MESSAGE_KSN:
                        out.put("onlineMessageKsn", value);
                        break;
                    case TAG_ENC_ONLINE_MESSAGE:
                        out.put("encOnlineMessage", value);
                        break;
                    case TAG_MASKED_PAN:
                        out.put("maskedPAN", new String(hexToBytes(value), StandardCharsets.US_ASCII));
                        break;
                }
            }
            pos += 2 * length;
        }
    }

    private static String tlv(String tag, String value) {
        int length = value.length() / 2;
        String lengthHex = length < 0x80 ? String.format("%02X", length)
                : length < 0x100 ? String.format("81%02X", length) : String.format("82%04X", length);
        return tag + lengthHex + value;
    }

    // endregion

    // region Helpers

    private boolean isConnected() {
        if (connectionMode == null) {
            post(() -> listener.onError(Error.COMM_LINK_UNINITIALIZED, "Communication link uninitialized"));
            return false;
        }
        return true;
    }

    private void reset() {
        session++;
        step = Step.IDLE;
    }

    private void post(Runnable callback) {
        postDelayed(callback, 0);
    }

    private void postDelayed(Runnable callback, long delayMs) {
        int postedIn = session;
        handler.postDelayed(() -> {
            if (postedIn == session) {
                callback.run();
            }
        }, delayMs);
    }

    private String ksn() {
        return KSN_PREFIX + String.format("%05X", ksnCounter);
    }

    private String nextKsn() {
        ksnCounter++;
        return ksn();
    }

    private static String encrypt(String ksn, byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(TEST_BDK);
            digest.update(hexToBytes(ksn));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest.digest(), 16), "AES"),
                    new IvParameterSpec(new byte[16]));
            return toHex(cipher.doFinal(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String padF(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static void log(String message) {
        if (debugLogEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * The card the run presents, read from the bbpos.card.* system properties.
     */
    private static final class Card {
        final String number = property("number", "4111111111111111");
        final String expiry = property("expiry", "3012");
        final String entry = property("entry", "insert").toLowerCase(Locale.US);
        final String holder = property("holder", "DOE/JANE");

        private static String property(String name, String defaultValue) {
            String value = System.getProperty("bbpos.card." + name);
            return value == null || value.isEmpty() ? defaultValue : value;
        }

        boolean accepted(CheckCardMode mode) {
            return mode != null && mode.name().contains(entry.toUpperCase(Locale.US));
        }

        /**
         * A swipe or a tap is over once read.
         */
        void takeBack() {
            if (!entry.equals("insert")) {
                System.clearProperty("bbpos.card.entry");
            }
        }

        boolean readable() {
            return number.matches("\\d{12,19}") && expiry.matches("\\d{2}(0[1-9]|1[0-2])");
        }

        String maskedPan() {
            char[] mask = new char[number.length() - 10];
            Arrays.fill(mask, 'X');
            return number.substring(0, 6) + new String(mask) + number.substring(number.length() - 4);
        }

        /**
         * Expiry as the chip gives it: YYMMDD, the last day of the month.
         */
        String expiryDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(2000 + Integer.parseInt(expiry.substring(0, 2)), Integer.parseInt(expiry.substring(2, 4)) - 1, 1);
            return expiry + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }

    // endregion

    // region Types
    // Types the code only names in listener signatures have no constants: this reader never
    // reports them.

    public enum AccountSelectionResult {
    }

    public enum AmountInputResult {
    }

    public enum AmountInputType {
    }

    public enum BatteryStatus {
    }

    public enum CheckCardMode {
        SWIPE, INSERT, TAP, SWIPE_OR_INSERT,
        SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP
    }

    public enum CheckCardResult {
        NO_CARD, MSR, BAD_SWIPE
    }

    public enum ContactlessStatus {
    }

    public enum ContactlessStatusTone {
    }

    public enum CurrencyCharacter {
        DOLLAR, EURO, POUND
    }

    public enum DeviceResetReason {
        RESET_COMMAND
    }

    public enum DisplayPromptResult {
    }

    public enum DisplayText {
        APPLICATION_EXPIRED, APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING,
        CALL_YOUR_BANK, CARD_ERROR, CARD_INSERTED, CARD_REMOVED,
        CTL_APP_NOT_SUPPORTED, CTL_NO_EMV_APPS, CTL_TRANSACTION_LIMIT_EXCEEDED, DECLINED,
        ENTER_AMOUNT, ENTER_PIN, FINAL_CONFIRM, INCORRECT_PIN,
        INSERT_CARD, INSERT_OR_SWIPE_CARD, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, INVALID_INPUT,
        LAST_PIN_TRY, MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, NOT_ICC_CARD,
        NO_EMV_APPS, PIN_OK, PIN_TRY_LIMIT_EXCEEDED, PLEASE_WAIT,
        PRESENT_CARD, PRESENT_CARD_AGAIN, PROCESSING, REFER_TO_YOUR_PAYMENT_DEVICE,
        REMOVE_CARD, SELECT_ACCOUNT, SHOW_THANK_YOU, TIMEOUT,
        TOO_MANY_TAPS, TRANSACTION_TERMINATED, TRY_AGAIN, USE_MAG_STRIPE
    }

    public enum EmvOption {
        START
    }

    public enum Error {
        BLUETOOTH_PERMISSION_DENIED, CASHBACK_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, CMD_NOT_AVAILABLE,
        COMM_ERROR, COMM_LINK_UNINITIALIZED, DEVICE_BUSY, FAIL_TO_START_AUDIO,
        FAIL_TO_START_BT, FAIL_TO_START_SERIAL, FAIL_TO_START_USB, HARDWARE_NOT_SUPPORTED,
        INPUT_INVALID, INPUT_INVALID_FORMAT, INPUT_OUT_OF_RANGE, INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE,
        UNKNOWN, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED,
        VOLUME_WARNING_NOT_ACCEPTED
    }

    public enum FunctionKey {
    }

    public enum ManualPanEntryType {
    }

    public enum NfcDetectCardResult {
        CARD_DETECTED, CARD_REMOVED
    }

    public enum PinEntryResult {
    }

    public enum PinEntrySource {
    }

    public enum PinPadTouchEvent {
    }

    public enum PowerSource {
    }

    public enum PrintResult {
    }

    public enum SessionError {
    }

    public enum TerminalSettingStatus {
    }

    public enum TransactionResult {
        APPROVED, DECLINED, TERMINATED
    }

    public enum TransactionType {
        GOODS
    }

    public enum VASResult {
    }

    public enum ConnectionMode {
        USB("usb"), SERIAL("serial");

        private final String value;

        ConnectionMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public interface BBDeviceControllerListener {
        void onBTConnected(BluetoothDevice bluetoothDevice);
        void onBTDisconnected();
        void onBTRequestPairing();
        void onBTReturnScanResults(List<BluetoothDevice> deviceList);
        void onBTScanStopped();
        void onBTScanTimeout();
        void onBarcodeReaderConnected();
        void onBarcodeReaderDisconnected();
        void onBatteryLow(BatteryStatus batteryStatus);
        void onDeviceDisplayingPrompt();
        void onDeviceHere(boolean b);
        void onDeviceReset(boolean b, DeviceResetReason deviceResetReason);
        void onDeviceResetAlert(int i);
        void onEnterStandbyMode();
        void onError(Error errorState, String errorMessage);
        void onHardwareFunctionalTestResult(int testId, int resultCode, String jsonResult);
        void onPowerButtonPressed();
        void onPowerConnected(PowerSource powerSource, BatteryStatus batteryStatus);
        void onPowerDisconnected(PowerSource powerSource);
        void onPowerDown();
        void onPrintDataCancelled();
        void onPrintDataEnd();
        void onRequestAmountConfirm(Hashtable<String, String> hashtable);
        void onRequestClearDisplay();
        void onRequestDisplayAsterisk(String s, int i);
        void onRequestDisplayLEDIndicator(ContactlessStatus contactlessStatus);
        void onRequestDisplayText(DisplayText displayText, String s);
        void onRequestFinalConfirm();
        void onRequestKeypadResponse();
        void onRequestManualPanEntry(ManualPanEntryType manualPanEntryType);
        void onRequestOnlineProcess(String s);
        void onRequestOtherAmount(AmountInputType amountInputType);
        void onRequestPinEntry(PinEntrySource pinEntrySource);
        void onRequestPrintData(int i, boolean b);
        void onRequestProduceAudioTone(ContactlessStatusTone contactlessStatusTone);
        void onRequestSelectAccountType();
        void onRequestSelectApplication(ArrayList<String> applicationList);
        void onRequestSetAmount();
        void onRequestStartEmv();
        void onRequestTerminalTime();
        void onRequestVirtuCryptPEDIResponse(boolean b, Hashtable<String, String> hashtable);
        void onRequestVirtuCryptPEDKResponse(boolean flag, Hashtable<String, String> hashtable);
        void onReturnAccessiblePINPadTouchEvent(PinPadTouchEvent pinPadTouchEvent);
        void onReturnAccountSelectionResult(AccountSelectionResult accountSelectionResult, int i);
        void onReturnAmount(AmountInputResult amountInputResult, Hashtable<String, String> hashtable);
        void onReturnAmountConfirmResult(boolean b);
        void onReturnApduResult(boolean b, Hashtable<String, Object> hashtable);
        void onReturnBarcode(String s);
        void onReturnBatchData(String s);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnCAPKList(List<CAPK> list);
        void onReturnCAPKLocation(String s);
        void onReturnCancelCheckCardResult(boolean b);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> hashtable);
        void onReturnControlLEDResult(boolean b, String s);
        void onReturnDebugLog(Hashtable<String, Object> hashtable);
        void onReturnDeviceInfo(Hashtable<String, String> hashtable);
        void onReturnDisableAccountSelectionResult(boolean b);
        void onReturnDisableBluetoothResult(boolean b);
        void onReturnDisableInputAmountResult(boolean b);
        void onReturnDisplayPromptResult(DisplayPromptResult displayPromptResult);
        void onReturnEmvCardDataResult(boolean b, String s);
        void onReturnEmvCardNumber(boolean b, String s);
        void onReturnEmvReport(String s);
        void onReturnEmvReportList(Hashtable<String, String> hashtable);
        void onReturnEnableAccountSelectionResult(boolean b);
        void onReturnEnableBluetoothResult(boolean b);
        void onReturnEnableInputAmountResult(boolean b);
        void onReturnEncryptDataResult(boolean b, Hashtable<String, String> hashtable);
        void onReturnFunctionKey(FunctionKey functionKey);
        void onReturnNfcDataExchangeResult(boolean flag, Hashtable<String, String> nfcTransferData);
        void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> hashtable);
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> hashtable);
        void onReturnPowerOffIccResult(boolean b);
        void onReturnPowerOnIccResult(boolean b, String s, String s1, int i);
        void onReturnPrintResult(PrintResult printResult);
        void onReturnReadAIDResult(Hashtable<String, Object> hashtable);
        void onReturnReadDisplaySettingsResult(boolean flag, Hashtable<String, Object> hashtable);
        void onReturnReadDisplayStringResult(boolean flag, Hashtable<String, String> hashtable);
        void onReturnReadTerminalSettingResult(Hashtable<String, Object> hashtable);
        void onReturnRemoveCAPKResult(boolean b);
        void onReturnReversalData(String s);
        void onReturnSetPinPadButtonsResult(boolean b);
        void onReturnSetPinPadOrientationResult(boolean b);
        void onReturnTransactionResult(TransactionResult result);
        void onReturnUpdateAIDResult(Hashtable<String, Object> hashtable);
        void onReturnUpdateCAPKResult(boolean b);
        void onReturnUpdateDisplaySettingsProgress(double v);
        void onReturnUpdateDisplaySettingsResult(boolean b, String s);
        void onReturnUpdateDisplayStringResult(boolean flag, String result);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus);
        void onReturnUpdateTerminalSettingsResult(Hashtable<String, TerminalSettingStatus> hashtable);
        void onReturnVasResult(VASResult vasResult, Hashtable<String, Object> hashtable);
        void onReturnVirtuCryptPEDICommandResult(boolean b, Hashtable<String, String> hashtable);
        void onReturnVirtuCryptPEDKCommandResult(boolean flag, Hashtable<String, String> hashtable);
        void onReturnWatchdogTimerReset();
        void onSerialConnected();
        void onSerialDisconnected();
        void onSessionError(SessionError sessionError, String s);
        void onSessionInitialized();
        void onUsbConnected();
        void onUsbDisconnected();
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onWaitingReprintOrPrintNext();
    }

    // endregion
}
