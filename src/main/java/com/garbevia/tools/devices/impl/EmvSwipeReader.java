/*
 * Drives a card reader through the BBDevice SDK. It opens a USB or serial link, reads cards by
 * swipe, chip or tap, detects NFC tags, and runs remote firmware and config updates with progress
 * and result dialogs. Public requests send a REQUEST_ event to one static EmvReaderStateMachine
 * and then call the SDK controller; the SDK answers through the listener callbacks, which send
 * RECEIVED_ events and pass results on to the registered listeners or to broadcasts. The
 * controller, state machine, cached device info, entry-mode flags and recovery handlers are
 * static, so every instance shares them. Recovery runs on main-looper handlers (start and
 * device-info timeouts, back-off after failed starts, a cooldown after reset, and an auto-recovery
 * from ERROR), which reset the machine and then call FCSDeviceManager.refresh or init. Callers set
 * the entry flags and listeners and call init; open starts a read only once the state is READY.
 */
package com.garbevia.tools.devices.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.BBDeviceController.AccountSelectionResult;
import com.bbpos.bbdevice.BBDeviceController.AmountInputResult;
import com.bbpos.bbdevice.BBDeviceController.AmountInputType;
import com.bbpos.bbdevice.BBDeviceController.BBDeviceControllerListener;
import com.bbpos.bbdevice.BBDeviceController.BatteryStatus;
import com.bbpos.bbdevice.BBDeviceController.CheckCardMode;
import com.bbpos.bbdevice.BBDeviceController.CheckCardResult;
import com.bbpos.bbdevice.BBDeviceController.ContactlessStatus;
import com.bbpos.bbdevice.BBDeviceController.ContactlessStatusTone;
import com.bbpos.bbdevice.BBDeviceController.DeviceResetReason;
import com.bbpos.bbdevice.BBDeviceController.DisplayPromptResult;
import com.bbpos.bbdevice.BBDeviceController.DisplayText;
import com.bbpos.bbdevice.BBDeviceController.FunctionKey;
import com.bbpos.bbdevice.BBDeviceController.ManualPanEntryType;
import com.bbpos.bbdevice.BBDeviceController.NfcDetectCardResult;
import com.bbpos.bbdevice.BBDeviceController.PinEntryResult;
import com.bbpos.bbdevice.BBDeviceController.PinEntrySource;
import com.bbpos.bbdevice.BBDeviceController.PinPadTouchEvent;
import com.bbpos.bbdevice.BBDeviceController.PowerSource;
import com.bbpos.bbdevice.BBDeviceController.PrintResult;
import com.bbpos.bbdevice.BBDeviceController.SessionError;
import com.bbpos.bbdevice.BBDeviceController.TerminalSettingStatus;
import com.bbpos.bbdevice.BBDeviceController.TransactionResult;
import com.bbpos.bbdevice.BBDeviceController.VASResult;
import com.bbpos.bbdevice.CAPK;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.bbpos.bbdevice.ota.BBDeviceOTAController.BBDeviceOTAControllerListener;
import com.bbpos.bbdevice.ota.BBDeviceOTAController.TargetVersionType;
import com.garbevia.bestring.BuildConfig;
import com.garbevia.tools.R;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.FCSPeripheral;
import com.garbevia.tools.listeners.FirmwareOrConfigUpdateListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Completable;

/**
 * Driver for BBPOS EMV readers.
 * <p>
 * Handles credit card reads (chip, mag swipe or contactless) and NFC tag detection.
 */
public class EmvSwipeReader extends FCSPeripheral implements BBDeviceControllerListener, BBDeviceOTAControllerListener {

    public static final String FINISHING_FIRMWARE_OR_CONFIG_UPDATE = "com.garbevia.tools.FINISHING_FIRMWARE_OR_CONFIG_UPDATE";
    private static final String TAG = EmvSwipeReader.class.getName();
    /**
     * Compared in isUsbDevice, together with a second vendor ID for the same product and one more
     * fixed vendor/product pair.
     */
    private static final int VENDOR_ID = 1155;
    private static final int PRODUCT_ID = 22352;
    /**
     * 120000 * 2 = 240000 ms, or four minutes. After a successful firmware OTA result,
     * resetWalkerUpdateTimer waits this long for a reconnect before finishingUpdateCallback
     * reports that the reader could not reconnect.
     */
    private static final int WALKER_UPDATE_FINISHING_COUNTDOWN = 120000 * 2;
    /**
     * onReturnDeviceInfo sets validKey from these two prefixes. The emvKsn may start with either
     * one. The trackKsn must start with the production mask, or with the test mask only in debug
     * builds or the qatest and local flavors.
     */
    private static final String PPS_ENCRYPTION_KEY_MASK = "8033";
    private static final String PPS_TEST_ENCRYPTION_KEY_MASK = "8888"; // testing
    /**
     * These four credentials go into every OTA request, through getInputLoginData and through the
     * config target-version lookup in updateFirmwareOrConfig.
     */
    private static final String FIRMWARE_APP_ID = "YOUR_APP_ID";
    private static final String FIRMWARE_VENDOR_ID = "YOUR_VENDOR_ID";
    private static final String FIRMWARE_APP_SECRET = "YOUR_APP_SECRET";
    private static final String FIRMWARE_VENDOR_SECRET = "YOUR_VENDOR_SECRET";
    /**
     * The server URL is chosen by API level in updateFirmwareOrConfig and remoteConfigUpdate:
     * levels above 19 use OTA_SERVER_URL, and 19 and below use OTA_SERVER_URL_ALTERNATE.
     */
    private static final String OTA_SERVER_URL = "https://api.emms.bbpos.com/";
    private static final String OTA_SERVER_URL_ALTERNATE = "https://tms.bbpos.com:63357/HSMKeyWebService.svc/";
    /**
     * isWisePOSE compares both values with Build.MANUFACTURER and Build.HARDWARE using exact,
     * case-sensitive equals. Both must match before the serial path is used instead of USB.
     */
    private static final String MANUFACTURER = "bbpos";
    private static final String HARDWARE_WISE_POS_E = "qcom";
    // Error recovery constants
    private static final long ERROR_RECOVERY_DELAY_MS = 5000;
    /**
     * USB_DEVICE_NOT_FOUND retries wait ERROR_RECOVERY_DELAY_MS times the attempt (5, 10, 15 s).
     * INVALID_FUNCTION retries wait 3 s times the attempt (3, 6, 9 s). After MAX_USB_RETRIES
     * attempts, the first kind gives up and the second makes one last try after 30 s.
     */
    private static final int MAX_USB_RETRIES = 3;
    /**
     * Grace window armed by notifyUsbDetached. If the machine is still in USB_DETACHING when it
     * ends, recovery state is wiped and the machine is forced to DISCONNECTED.
     */
    private static final long USB_DETACHING_TIMEOUT_MS = 10000;
    /**
     * While resetDevice's cooldown runs, init returns at once for every source. When the cooldown
     * ends, a single reconnect is tried.
     */
    private static final long RESET_COOLDOWN_MS = 15000;
    /**
     * Shared by every instance and created once, lazily, by the first init call. Some methods
     * check it for null because nothing exists before that call; others call it directly and
     * therefore need init to have run first.
     */
    private static BBDeviceController bbDeviceController;
    private static BBDeviceOTAController otaController;
    /**
     * Cached from the last onReturnDeviceInfo. Firmware version, serial number, terminal setting
     * version and KSN prefix are cleared on disconnect, while tamperStatus keeps its last value
     * until new device info arrives.
     */
    private static String firmwareVersion;
    private static String serialNumber;
    private static String terminalSettingVersion;
    private static String firstFourKSN;
    private static String tamperStatus;
    /**
     * Counts CARD_DETECTED results from NFC detection. It is reset by resetDevice and
     * resetRfidTappedCount. Being a boxed Integer, each increment stores a new object rather than
     * changing the old one.
     */
    private static Integer rfidTappedCount = 0;
    /**
     * Static and shared with EmvReaderStateMachine through setLogger. When it is null, logEvent,
     * logEventStatic and the cancelCheckCard log record nothing.
     */
    private static LogConsumer logger;
    /**
     * False until device info has been received and has passed the KSN prefix checks in
     * onReturnDeviceInfo.
     */
    private static boolean validKey;
    private static boolean sendUSBConnectedBroadcast;
    /**
     * Entry modes for the next read. The setters store them, and startDevice copies them into the
     * transaction context and chooses a CheckCardMode from their combination.
     */
    private static AtomicBoolean isSwipeEnabled = new AtomicBoolean(false);
    private static AtomicBoolean isChipEnabled = new AtomicBoolean(false);
    private static AtomicBoolean isContactlessEnabled = new AtomicBoolean(false);
    /**
     * True from a successful firmware OTA result until the reader reconnects, device info arrives,
     * or finishingUpdateCallback fires. While it is set, onBBPOSDeviceConnected shows the success
     * dialog and onSerialDisconnected restarts the serial link.
     */
    private static AtomicBoolean isFinishingUpdate = new AtomicBoolean(false);
    /**
     * Kept between updateFirmwareOrConfig and the OTA callbacks so later steps know whether a
     * config or a firmware run is in progress and which version to retry. Cleared on disconnect
     * and when the result dialog is answered.
     */
    private static String updateType;
    private static String updateVersion;
    /**
     * True only while a swipe-only checkCard read is pending; startDevice sets it to false when it
     * starts an EMV read instead.
     */
    private static final AtomicBoolean isCheckCardMode = new AtomicBoolean(false);
    /**
     * One machine for the whole class. Every request and SDK callback sends events to it, and
     * every is* query reads it.
     */
    private static final EmvReaderStateMachine stateMachine = new EmvReaderStateMachine();
    /**
     * Shared by the USB start timeout, the device info timeout, the detach timeout and the
     * reconnect after a mid-setup disconnect. Each removeCallbacksAndMessages(null) on it cancels
     * all of them, not only the one being rearmed.
     */
    private static final Handler connectionTimeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the 5 s auto-recovery from ERROR posted by onError. resetDevice and
     * clearAllRecoveryState empty it.
     */
    private static final Handler errorAutoRecoveryHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the pending USB retry posted by onError. Removing callbacks before each post keeps at
     * most one retry queued.
     */
    private static final Handler usbRetryHandler = new Handler(Looper.getMainLooper());
    private static final AtomicInteger usbRetryCount = new AtomicInteger(0);
    /**
     * Holds resetDevice's cooldown expiry. clearAllRecoveryState cancels it and also lowers
     * resetCooldownActive, so a successful reconnect ends the cooldown early.
     */
    private static final Handler resetCooldownHandler = new Handler(Looper.getMainLooper());
    private static final AtomicBoolean resetCooldownActive = new AtomicBoolean(false);
    /**
     * Set while the INVALID_FUNCTION retry chain waits. During that time init accepts only the
     * three recovery source strings. The posted retry clears the flag just before it refreshes.
     */
    private static final AtomicBoolean usbRecoveryCooldownActive = new AtomicBoolean(false);
    /**
     * Bound to the Looper of the thread that builds the instance. Runnables posted to it run
     * directly; the callback only swallows plain messages.
     */
    private final Handler finishingUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });
    /**
     * When set, card results, display prompts, errors, amount and confirm requests, and
     * online-process requests go to it. When null, swipe results are broadcast and online
     * processing is answered with a null result.
     */
    private BestRingEMVListener mListener;
    /**
     * Told when a reset has finished: from onReturnDeviceInfo after WAITING_DEVICE_RESET, or at
     * once on WisePOS E, where no reset command is sent.
     */
    EMVResetListener emvResetListener;
    /**
     * Non-null while an update runs. Most OTA callbacks act only when it is set, and its context
     * is reused to show the result dialog.
     */
    private ProgressDialog firmwareOrConfigUpdateProgressDialog;
    private FirmwareOrConfigUpdateListener firmwareOrConfigUpdateListener;
    /**
     * Runs when WALKER_UPDATE_FINISHING_COUNTDOWN passes with no reconnect after a firmware
     * update. It shows the could-not-reconnect result as a warning, with Retry and Cancel.
     */
    private final Runnable finishingUpdateCallback = new Runnable() {
        @Override
        public void run() {

            Map<String, Object> data = new HashMap<>();
            data.put("firmwareOrConfigUpdateProgressDialog_is_null", firmwareOrConfigUpdateProgressDialog == null);
            data.put("isFinishingUpdate", isFinishingUpdate.get());
            logEvent("finishingUpdateCallback", data);

            // A null dialog means the update has already been resolved, so nothing is shown and
            // isFinishingUpdate stays as it is.
            if (firmwareOrConfigUpdateProgressDialog != null) {
                // Lowered first so a reconnect that arrives later does not also show the success
                // dialog.
                isFinishingUpdate.set(false);
                try {
                    firmwareOrConfigUpdateProgressDialog.dismiss();
                    // The context is read from the dialog after dismiss. The reference stays set
                    // until dismissProgressDialog, called inside showFirmwareOrConfigResultDialog,
                    // clears it.
                    showFirmwareOrConfigResultDialog(firmwareOrConfigUpdateProgressDialog.getContext().getString(R.string.contact_bestring_could_not_reconnect), true);
                } catch (Exception e) {
                    Log.d(TAG, "Dialog dismiss error");
                    Map<String, Object> data2 = new HashMap<>();
                    data2.put("func", "finishingUpdateCallback");
                    logEvent("dialog_dismiss_error", data2);
                }
            }
        }

    };
    /**
     * Used for string resources and for sending the card-read and RFID broadcasts.
     */
    private final Context mContext;
    private ReaderStatusListener readerStatusListener;

    /**
     * Instantiates a new Emv swipe reader.
     *
     * @param context the context
     */
    public EmvSwipeReader(Context context) {
        mContext = context;
    }

    /**
     * Same as init(source, false); the force flag is only logged by init.
     */
    public void init(String source) {
        init(source, false);
    }

    /**
     * Begins trying to connect to the EMV reader over USB (or serial on WisePOS E).
     */
    public synchronized void init(String source, boolean force) {
        // Guard: suppress ALL init() during reset cooldown to prevent cascading reconnect loops
        if (resetCooldownActive.get()) {
            // A reset cooldown blocks every source, including recovery retries. resetDevice's
            // expiry handler lowers the flag before it calls init itself.
            Log.d(TAG, "@@@@@@@@@@@@@@@@ init() suppressed during reset cooldown: source=" + source);
            logEvent("EmvSwipeReader_init_suppressed_cooldown");
            return;
        }

        // Guard: suppress system-triggered init() during USB recovery cooldown (escalating 3s/6s/9s window).
        // Allows explicit recovery-path sources to proceed so retries can fire.
        if (usbRecoveryCooldownActive.get()
                && !"retry_after_stopUsb".equals(source)
                && !"final_usb_reconnect".equals(source)
                && !"usb_not_found_retry".equals(source)) {
            // During USB recovery only the retry_after_stopUsb, final_usb_reconnect and
            // usb_not_found_retry sources get past the guard. For example, a source of
            // post_reset_reconnect is suppressed.
            Log.d(TAG, "@@@@@@@@@@@@@@@@ init() suppressed during USB recovery: source=" + source);
            logEvent("EmvSwipeReader_init_suppressed_usb_recovery");
            return;
        }

        // source must not be null: Hashtable.put throws NullPointerException on a null value, and
        // that would happen here before any state change.
        Hashtable<String, Object> logData = new Hashtable<>();
        logData.put("source", source);
        logData.put("force", force);
        logData.put("isConnected", isConnected());
        logData.put("isConnecting", isConnecting());
        logData.put("isRebooting", isRebooting());
        logData.put("isWisePOSE", isWisePOSE());
        logEvent("EmvSwipeReader_init", logData);
        Log.d(TAG, "@@@@@@@@@@@@@@@@ init() called: source=" + source + ", force=" + force + ", current state=" + stateMachine.getState());

        // Ensure controller exists
        if (bbDeviceController == null) {
            // Both controllers are created together on the first call, and this instance is passed
            // as the listener to both getInstance calls. Debug logging is turned on for both.
            bbDeviceController = BBDeviceController.getInstance(mContext, this);
            otaController = BBDeviceOTAController.getInstance(mContext, this);
            BBDeviceController.setDebugLogEnabled(true);
            BBDeviceOTAController.setDebugLogEnabled(true);
        }

        // A start is allowed only from DISCONNECTED, WAITING_USB_START, ERROR or USB_DETACHING. In
        // any other state the call is logged and dropped.
        EmvReaderStateMachine.State currentState = stateMachine.getState();

        if (currentState == EmvReaderStateMachine.State.DISCONNECTED ||
                currentState == EmvReaderStateMachine.State.WAITING_USB_START ||
                currentState == EmvReaderStateMachine.State.ERROR ||
                currentState == EmvReaderStateMachine.State.USB_DETACHING) {

            // Stop RFID reader to avoid conflict
            if (FCSDeviceManager.getRFIDStarted()) {
                try {
                    // A failure to stop the RFID reader is printed and ignored, so the EMV start
                    // still goes ahead.
                    FCSDeviceManager.stopRfidReader(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Dispatch start USB event
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_USB_START);

            // WisePOS E hardware reaches its reader over serial and everything else over USB. Both
            // links answer through onUsbConnected or onSerialConnected, which share
            // onBBPOSDeviceConnected.
            if (isWisePOSE()) {
                bbDeviceController.startSerial();
            } else {
                bbDeviceController.startUsb();
            }

            // Start connection timeout: if no USB callback fires within 15s, force reset
            connectionTimeoutHandler.removeCallbacksAndMessages(null);
            // Rearmed on every start. If the state is still WAITING_USB_START after 15 s, recovery
            // state is wiped, the machine goes to DISCONNECTED and a device refresh is requested.
            connectionTimeoutHandler.postDelayed(() -> {
                EmvReaderStateMachine.State state = stateMachine.getState();
                if (state == EmvReaderStateMachine.State.WAITING_USB_START) {
                    Log.d(TAG, "@@@@@@@@@@@@@@@@ WAITING_USB_START timeout (15s) — no USB callback, forcing DISCONNECTED");
                    logEvent("EmvSwipeReader_waiting_usb_start_timeout");
                    clearAllRecoveryState();
                    stateMachine.resetToDisconnected();
                    FCSDeviceManager.refresh("waiting_usb_start_timeout", true);
                }
            }, 15000);
        } else {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ bbdevice start rejected (state does not allow startUsb), state=" + currentState + ", source=" + source + ", force=" + force);
            Map<String, Object> rejectData = new HashMap<>();
            rejectData.put("state", currentState.toString());
            rejectData.put("source", source);
            rejectData.put("force", force);
            logEvent("EmvSwipeReader_init_rejected_state", rejectData);
        }
    }

    // region Setters

    public static void setLogger(LogConsumer logger) {
        // The same consumer is also installed on the state machine, so both classes log through
        // it.
        EmvSwipeReader.logger = logger;
        EmvReaderStateMachine.setLogger(logger);
    }

    /**
     * Sets listeners for EMV events (including reads from Chip Credit Cards and Mag Stripes).
     *
     * @see #setReaderStatusListener(ReaderStatusListener) for RFID tap events
     */
    public void setEMVListener(BestRingEMVListener listener) {
        mListener = listener;
    }

    /**
     * Sets emv reset listener.
     *
     * @param emvResetListener the emv reset listener
     */
    public void setEmvResetListener(EMVResetListener emvResetListener) {
        this.emvResetListener = emvResetListener;
    }

    // endregion

    // region Getters

    /**
     * Gets underlying bb device controller.
     *
     * @return the bb device controller
     */
    public static BBDeviceController getBbDeviceController() {
        return bbDeviceController;
    }

    /**
     * Is valid key boolean.
     *
     * @return the boolean
     */
    public static boolean isValidKey() {
        return validKey;
    }

    /**
     * Is the device a WisePOS E.
     *
     * @return the boolean
     */
    public static boolean isWisePOSE() {
        return Build.MANUFACTURER.equals(MANUFACTURER) && Build.HARDWARE.equals(HARDWARE_WISE_POS_E);
    }

    // endregion

    /**
     * Sets is swipe enabled.
     *
     * @param isSwipeEnabled the is swipe enabled
     */
    public void setIsSwipeEnabled(boolean isSwipeEnabled) {
        EmvSwipeReader.isSwipeEnabled.set(isSwipeEnabled);
    }

    /**
     * Sets is chip enabled.
     *
     * @param isChipEnabled the is chip enabled
     */
    public void setIsChipEnabled(boolean isChipEnabled) {
        EmvSwipeReader.isChipEnabled.set(isChipEnabled);
    }

    /**
     * Sets is contactless enabled.
     *
     * @param isContactlessEnabled the is contactless enabled
     */
    public void setIsContactlessEnabled(boolean isContactlessEnabled) {
        EmvSwipeReader.isContactlessEnabled.set(isContactlessEnabled);
    }

    /**
     * Is device opened, that is, started trying to connect via USB or Bluetooth.
     *
     * @return the boolean
     */
    public static boolean isOpen() {
        return stateMachine.isOpen();
    }

    /**
     * Check if device is currently trying to connect via USB or Bluetooth.
     *
     * @return the boolean
     */
    public static boolean isConnecting() {
        return stateMachine.isConnecting();
    }

    /**
     * Is reader connected via USB or Bluetooth.
     *
     * @return the boolean
     */
    public static boolean isConnected() {
        return stateMachine.isConnected();
    }

    /**
     * Is reader fully connected - physically connected and interface ready.
     *
     * @return the boolean
     */
    public static boolean isFullyConnected() {
        return stateMachine.isFullyConnected();
    }

    /**
     * What the current state the EMV Reader is in
     *
     * @return the current state
     */
    public static EmvReaderStateMachine.State getState() {
        return stateMachine.getState();
    }

    /**
     * Is reader currently processing a transaction
     *
     * @return the boolean
     */
    public static boolean isTransactionProcessing() {
        return stateMachine.isTransactionProcessing();
    }

    /**
     * Process a state machine event.
     *
     */
    public static void processStateMachineEvent(EmvReaderStateMachine.Event event) {
        // Lets other classes drive the shared machine directly; the event goes through the same
        // processEvent as the internal ones.
        stateMachine.processEvent(event);
    }

    /**
     * Check if USB is detaching (grace window before full disconnect).
     *
     * @return true if in USB_DETACHING state
     */
    public static boolean isUsbDetaching() {
        return stateMachine.isUsbDetaching();
    }

    /**
     * Send RECEIVED_USB_DETACHED event to state machine when the USB device is detached.
     * Starts a 10-second timeout: if onUsbDisconnected() doesn't fire within that window,
     * force the state machine to DISCONNECTED so no other operations are blocked permanently.
     */
    public static void notifyUsbDetached() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ notifyUsbDetached: sending RECEIVED_USB_DETACHED");
        // The timeout below does not clear the shared handler, so it sits alongside any start or
        // device-info timeout already queued. onUsbDisconnected empties the handler and so cancels
        // it.
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_USB_DETACHED);

        // After USB_DETACHING_TIMEOUT_MS (10 s), acts only if the machine is still in
        // USB_DETACHING: recovery state is wiped, the machine is forced to DISCONNECTED, and a
        // refresh is requested.
        connectionTimeoutHandler.postDelayed(() -> {
            if (stateMachine.isUsbDetaching()) {
                Log.d(TAG, "@@@@@@@@@@@@@@@@ USB_DETACHING timeout — onUsbDisconnected never fired, forcing DISCONNECTED");
                // This runs in a static context, so logEventStatic is used instead of logEvent.
                logEventStatic("EmvSwipeReader_usb_detaching_timeout", new HashMap<>());
                clearAllRecoveryState();
                stateMachine.resetToDisconnected();
                FCSDeviceManager.refresh("usb_detaching_timeout", true);
            }
        }, USB_DETACHING_TIMEOUT_MS);
    }

    /**
     * Is currently being reset
     *
     * @return the boolean
     */
    public static boolean isResetting() {
        return stateMachine.isResetting();
    }

    /**
     * Is device rebooting.
     *
     * @return the boolean
     */
    public static boolean isRebooting() {
        return stateMachine.isRebooting();
    }

    public static boolean isCheckCardMode() {
        return isCheckCardMode.get();
    }

    /**
     * Get firmware version.
     *
     * @return the firmware version
     */
    public static String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Get serial number
     *
     * @return the serial number
     */
    public static String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns true if the serial number indicates the device is a Chipper 2X.
     *
     * @return the boolean
     */
    public static boolean isC2XDevice() {
        // Plain substring test on the cached serial number, and is3XDevice works the same way.
        // Both return false before device info arrives or after a disconnect has cleared it.
        return serialNumber != null && serialNumber.contains("CHC2X");
    }

    /**
     * Returns true if the serial number indicates the device is a Chipper 3X device.
     *
     * @return the boolean
     */
    public static boolean is3XDevice() {
        return serialNumber != null && serialNumber.contains("CHB3");
    }

    /**
     * Get Terminal Setting Version (the config version)
     *
     * @return the Terminal Setting Version
     */
    public static String getTerminalSettingVersion() {
        return terminalSettingVersion;
    }

    /**
     * Get the First Four KSN
     *
     * @return the first four ksn
     */
    public static String getFirstFourKSN() {
        return firstFourKSN;
    }

    /**
     * Get the Tamper Status
     *
     * @return the tamper status
     */
    public static String getTamperStatus() {
        return tamperStatus;
    }

    /**
     * Splits the reported tamper word into four fields: bits 24–31 (SRED), 16–23 (SNV code), 12–15
     * (environment code) and 0–11 (case). Long.decode accepts decimal, 0x or # hex, and
     * leading-zero octal. Example: 0x00035001 gives SNV 3, environment 5 and case 1, so the result
     * is Mesh tamper,High voltage,Case open tamper or backup battery issue. Null or unparseable
     * input gives an empty string.
     */
    private String buildDeviceTamperStatus(String tamper) {
        Log.d(TAG, "Original tamper: " + tamper);

        if (tamper == null) {
            return "";
        }

        long l = 0;
        try {
            l = Long.decode(tamper);
        } catch (NumberFormatException e) {
            return "";
        }

        // The SRED field is reported only for the exact value 7; any other value in that byte adds
        // nothing.
        int sredTamper = (int) ((l >> 24) & 0xFF);
        int snvTamper = (int) ((l >> 16 & 0xFF));
        int envTamper = (int) ((l >> 12 & 0xF));
        int caseTamper = (int) (l & 0xFFF);
        List<String> result = new ArrayList<>(16);

        if (sredTamper == 7) {
            result.add("SRED tamper");
        }
        // Codes outside the listed cases, such as SNV 6 or environment 1 to 4, add no text.
        switch (snvTamper) {
            case 0:
                // None
                break;
            case 1:
                result.add("Voltage unstable");
                break;
            case 2:
                result.add("32k clock tamper");
                break;
            case 3:
                result.add("Mesh tamper");
                break;
            case 4:
                result.add("Software tamper");
                break;
            case 5:
                result.add("SSC tamper");
                break;
        }

        switch (envTamper) {
            case 0:
                // None
                break;
            case 5:
                result.add("High voltage");
                break;
            case 6:
                result.add("Low voltage");
                break;
            case 7:
                result.add("High temperature");
                break;
            case 8:
                result.add("Low temperature");
                break;
        }

        if (caseTamper == 0) {
            // None
        } else {
            result.add("Case open tamper or backup battery issue");
        }
        // Joined with commas and no spaces; when no field is set the result is an empty string.
        return String.join(",", result);
    }

    @Override
    public boolean isUsbDevice(UsbDevice usbDevice) {
        // Accepts either of two vendor IDs with PRODUCT_ID, or one further fixed vendor/product
        // pair. A null device returns false.
        return (usbDevice != null && (usbDevice.getVendorId() == VENDOR_ID || usbDevice.getVendorId() == 11369) && usbDevice.getProductId()
                == PRODUCT_ID) || (usbDevice != null && usbDevice.getVendorId() == 5538 && usbDevice.getProductId()
                == 257);
    }

    @Override
    public synchronized void open(UsbManager manager) {
        // Delegates with a fixed source tag, which is used only for logging.
        open(manager, "EmvSwipeReader.open");
    }

    public synchronized void open(UsbManager usbManager, String source) {
        // Only READY starts a read. DISCONNECTED and USB_DETACHING are reported through onError as
        // COMM_LINK_UNINITIALIZED, which also reaches the registered listener and the state
        // machine.
        EmvReaderStateMachine.State currentState = stateMachine.getState();
        Log.d(TAG, "@@@@@@@@@@@@@@@@ open() called: source=" + source + ", currentState=" + currentState);

        if (currentState == EmvReaderStateMachine.State.READY) {
            startDevice(source);
        } else if (currentState == EmvReaderStateMachine.State.DISCONNECTED) {
            onError(BBDeviceController.Error.COMM_LINK_UNINITIALIZED, "USB disconnected");
        } else if (currentState == EmvReaderStateMachine.State.USB_DETACHING) {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ open() rejected: state=USB_DETACHING, source=" + source);
            Map<String, Object> openRejectData = new HashMap<>();
            openRejectData.put("state", currentState.toString());
            openRejectData.put("source", source);
            logEvent("EmvSwipeReader_open_rejected_usb_detaching", openRejectData);
            onError(BBDeviceController.Error.COMM_LINK_UNINITIALIZED, "USB disconnected");
        } else if (stateMachine.isTransactionInProgress() && !stateMachine.isTransactionProcessing()) {
            // A read that is waiting but not yet processing is cancelled.
            // onReturnCancelCheckCardResult then calls startDevice when the state was
            // WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE.
            Log.d(TAG, "@@@@@@@@@@@@@@@@ open() called while transaction in progress, canceling first: " + currentState);
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_CANCEL_CHECK_CARD_FOR_START_DEVICE);
            if (bbDeviceController != null) {
                bbDeviceController.cancelCheckCard();
            }
            Map<String, Object> data = new HashMap<>();
            data.put("state", currentState != null ? currentState.toString() : "null");
            data.put("source", source);
            logEvent("EmvSwipeReader_open_canceling_transaction", data);
        } else {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ open() called but state is not READY: " + currentState);
            Map<String, Object> openInvalidData = new HashMap<>();
            openInvalidData.put("state", currentState != null ? currentState.toString() : "null");
            logEvent("EmvSwipeReader_open_rejected_invalid_state", openInvalidData);
        }
    }

    @Override
    public void close() {
        // Nothing to do for EMV readers
    }

    public void disconnectWhenReboot() {
        disconnect();
    }

    /**
     * Closes communication with EMV reader.
     */
    public synchronized void disconnect() {
        // Skips the stop when not connected or while a detach is in progress, so no stop request
        // is sent in those states.
        if (isConnected() && !stateMachine.isUsbDetaching()) {
            // Stop RFID reader to avoid conflict
            if (FCSDeviceManager.getRFIDStarted()) {
                try {
                    FCSDeviceManager.stopRfidReader(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The event is sent before the SDK call, as in the other request methods, so the
            // machine has already left its old state when the stop is issued.
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_USB_STOP);

            if (isWisePOSE()) {
                bbDeviceController.stopSerial();
            } else {
                bbDeviceController.stopUsb();
            }
        }
    }

    /**
     * Starts one card read from the current flags, and only when the machine can start a
     * transaction. Swipe alone uses checkCard; any other non-empty combination uses startEmv; with
     * all three flags off nothing starts and no event is sent.
     */
    private void startDevice(String source) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ Try to open EMV reader: source=" + source + ", isSwipe=" + isSwipeEnabled.get() + ", isChip=" + isChipEnabled.get() + ", isContactless=" + isContactlessEnabled.get());

        if (!stateMachine.canStartTransaction()) {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ startDevice ignored, state=" + stateMachine.getState());
            return;
        }

        // The context keeps the flags this read started with, even if the setters change them
        // during the read.
        EmvReaderStateMachine.TransactionContext ctx = EmvReaderStateMachine.getContext();
        ctx.isSwipeEnabled = isSwipeEnabled.get();
        ctx.isChipEnabled = isChipEnabled.get();
        ctx.isContactlessEnabled = isContactlessEnabled.get();

        // Swipe-only runs a plain checkCard in SWIPE mode with isCheckCardMode set to true; no EMV
        // flow follows.
        if (isSwipeEnabled.get() && !isChipEnabled.get() && !isContactlessEnabled.get()) {
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("checkCardTimeout", "5");
            params.put("checkCardMode", CheckCardMode.SWIPE);
            isCheckCardMode.set(true);
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_CHECK_CARD);
            bbDeviceController.checkCard(params);
            logEvent("EmvSwipeReader_startDevice1", params);
        } else {
            CheckCardMode cardMode = null;
            // Once swipe-only has been handled: swipe, chip and tap give SWIPE_OR_INSERT_OR_TAP;
            // swipe and chip give SWIPE_OR_INSERT; swipe without chip reaches SWIPE_OR_TAP only
            // when tap is on; chip and tap give INSERT_OR_TAP; chip alone gives INSERT; tap alone
            // gives TAP.
            if (isSwipeEnabled.get() && isChipEnabled.get() && isContactlessEnabled.get()) {
                cardMode = CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
            } else if (isSwipeEnabled.get() && isChipEnabled.get()) {
                cardMode = CheckCardMode.SWIPE_OR_INSERT;
            } else if (isSwipeEnabled.get()) {
                cardMode = CheckCardMode.SWIPE_OR_TAP;
            } else if (isChipEnabled.get() && isContactlessEnabled.get()) {
                cardMode = CheckCardMode.INSERT_OR_TAP;
            } else if (isChipEnabled.get()) {
                cardMode = CheckCardMode.INSERT;
            } else if (isContactlessEnabled.get()) {
                cardMode = CheckCardMode.TAP;
            }
            if (cardMode != null) {
                Log.d(TAG, "@@@@@@@@@@@@@@@@ Card Mode: " + cardMode);

                // Start EMV read
                SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
                Calendar now = Calendar.getInstance();
                // Twelve digits, two-digit year first, formatted in the default time zone and sent
                // as the reader's terminal time.
                String timestamp = formatter.format(now.getTime());

                Hashtable<String, Object> params = new Hashtable<>();
                // Every stage timeout is passed as the same string value, along with the
                // CheckCardMode chosen above.
                params.put("emvOption", BBDeviceController.EmvOption.START);
                params.put("terminalTime", timestamp);
                params.put("checkCardTimeout", "1000");
                params.put("setAmountTimeout", "1000");
                params.put("selectApplicationTimeout", "1000");
                params.put("finalConfirmTimeout", "1000");
                params.put("onlineProcessTimeout", "1000");
                params.put("checkCardMode", cardMode);
                // Cleared here so isCheckCardMode reports false during an EMV read.
                isCheckCardMode.set(false);
                stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_START_EMV);
                bbDeviceController.startEmv(params);
                logEvent("EmvSwipeReader_startDevice2", params);
            }
        }
    }

    /**
     * Starts NFC detection on the EMV reader.
     * If the state of the state machine is currently processing a transaction, this will
     * be ignored.
     */
    public synchronized void startNFCDetection() {
        // Refused while a transaction is processing. With no controller it silently does nothing
        // and sends no event.
        if (stateMachine.isTransactionProcessing()) {
            logEvent("EmvSwipeReader_startNFCDetection_rejected");
            return;
        }
        Hashtable<String, Object> startNfcParam = new Hashtable<>();
        if (bbDeviceController != null) {
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_START_NFC);
            bbDeviceController.startNfcDetection(startNfcParam);
        }
    }

    public synchronized void stopNFCDetection() {
        if (stateMachine.isTransactionProcessing()) {
            logEvent("EmvSwipeReader_stopNFCDetection_rejected");
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("bbDeviceController_isnull", bbDeviceController == null);
        logEvent("EmvSwipeReader_stopNFCDetection", data);

        Hashtable<String, Object> stopNfcParam = new Hashtable<>();
        // Every stop call in the class passes a removal timeout of 0, including
        // observableStopNFCDetection and onBBPOSDeviceConnected.
        stopNfcParam.put("nfcCardRemovalTimeout", 0);
        if (bbDeviceController != null) {
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_STOP_NFC);
            bbDeviceController.stopNfcDetection(stopNfcParam);
        }
    }

    /**
     * Issues the stop on a new thread and completes right after the SDK call returns, without
     * waiting for the reader's reply. Unlike stopNFCDetection, it does not check for a processing
     * transaction. With no controller it tells readerStatusListener directly that the reader is
     * closed, since no SDK callback will do so.
     */
    public Completable observableStopNFCDetection() {
        return Completable.create(emitter -> new Thread(() -> {
            Hashtable<String, Object> stopNfcParam = new Hashtable<>();
            stopNfcParam.put("nfcCardRemovalTimeout", 0);
            if (bbDeviceController != null) {
                stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_STOP_NFC);
                bbDeviceController.stopNfcDetection(stopNfcParam);
            } else if (readerStatusListener != null) {
                readerStatusListener.onRfidReaderClosed();
            }
            emitter.onCompleted();
        }).start());
    }

    /**
     * Reset EMV device.
     */
    public synchronized void resetDevice() {
        // With no controller, nothing happens: no listener call, no cooldown and no rejection log.
        if (bbDeviceController != null) {
            EmvReaderStateMachine.State currentState = stateMachine.getState();
            // A reset is refused unless the state is READY, WAITING_USB_START, DISCONNECTED or
            // ERROR, so a read in progress is never reset from here.
            if (currentState != EmvReaderStateMachine.State.READY &&
                    currentState != EmvReaderStateMachine.State.WAITING_USB_START &&
                    currentState != EmvReaderStateMachine.State.DISCONNECTED &&
                    currentState != EmvReaderStateMachine.State.ERROR) {
                Map<String, Object> resetRejectData = new HashMap<>();
                resetRejectData.put("state", currentState.toString());
                logEvent("EmvSwipeReader_resetDevice_rejected_not_ready", resetRejectData);
                return;
            }

            resetRfidTappedCount();

            // WisePOS E is a serial device — skip reset and report it as done
            if (isWisePOSE()) {
                // No reset command is sent on WisePOS E, so the reset listener is called at once
                // instead of after device info arrives.
                Log.d(TAG, "@@@@@@@@@@@@@@@@ resetDevice skipped on WisePOS E (serial device)");
                logEvent("EmvSwipeReader_resetDevice_skipped_wisePOSE");
                if (emvResetListener != null) {
                    emvResetListener.onDeviceReset();
                }
                return;
            }

            // Start reset cooldown — suppress all init() calls during cooldown
            resetCooldownActive.set(true);

            // Cancel all recovery chains to prevent them from fighting with reset cooldown
            connectionTimeoutHandler.removeCallbacksAndMessages(null);
            // Together with connectionTimeoutHandler, every recovery handler is emptied so no
            // queued retry or timeout calls refresh or init during the cooldown.
            errorAutoRecoveryHandler.removeCallbacksAndMessages(null);
            usbRetryHandler.removeCallbacksAndMessages(null);
            resetCooldownHandler.removeCallbacksAndMessages(null);

            // Post cooldown: after RESET_COOLDOWN_MS, single reconnect attempt
            resetCooldownHandler.postDelayed(() -> {
                // After RESET_COOLDOWN_MS (15 s). The flag must drop before init is called, or
                // init's cooldown guard would return at once. usbRetryCount restarts at 0. It
                // reconnects only if nothing is connecting and the state is not READY. A
                // successful onReturnDeviceInfo cancels this callback through
                // clearAllRecoveryState.
                Log.d(TAG, "@@@@@@@@@@@@@@@@ Reset cooldown expired, attempting single reconnect");
                logEvent("EmvSwipeReader_reset_cooldown_expired");
                resetCooldownActive.set(false);
                usbRetryCount.set(0);
                // Only reconnect if nothing else is handling connection
                if (!stateMachine.isConnecting() && stateMachine.getState() != EmvReaderStateMachine.State.READY) {
                    stateMachine.resetToDisconnected();
                    init("post_reset_reconnect", true);
                }
            }, RESET_COOLDOWN_MS);

            // The reset is requested only after the cooldown is armed, so any init call arriving
            // while the reset runs is suppressed.
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_RESET_DEVICE);
            bbDeviceController.resetDevice();
        }
    }

    public static boolean isResetCooldownActive() {
        return resetCooldownActive.get();
    }

    /**
     * Clear all recovery handler callbacks and reset retry counters.
     * Called when device info is received or a connection timeout forces a reset.
     */
    private static void clearAllRecoveryState() {
        // Called after device info arrives and by the three timeouts before they force
        // DISCONNECTED. It also cancels resetDevice's pending reconnect and lifts both cooldowns,
        // so init is accepted again.
        connectionTimeoutHandler.removeCallbacksAndMessages(null);
        errorAutoRecoveryHandler.removeCallbacksAndMessages(null);
        usbRetryHandler.removeCallbacksAndMessages(null);
        resetCooldownActive.set(false);
        resetCooldownHandler.removeCallbacksAndMessages(null);
        usbRecoveryCooldownActive.set(false);
        usbRetryCount.set(0);
    }

    /**
     * Power down the EMV reader.
     */
    public synchronized void powerDown() {
        // Refused while processing. Otherwise the controller is called without a null check, so
        // init must have run first.
        if (stateMachine.isTransactionProcessing()) {
            logEvent("EmvSwipeReader_powerDown_rejected");
            return;
        }
        stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_POWER_DOWN);
        bbDeviceController.powerDown();
    }

    /**
     * Cancel check card.
     *
     * @param source the source
     */
    public synchronized static void cancelCheckCard(String source) {
        // Static synchronized, so it locks the class object, not the instance lock held by init,
        // open and the other synchronized instance methods.
        Log.d(TAG, "@@@@@@@@@@@@@@@@ cancelCheckCard called from: " + source);
        // Rejected, with a logged reason, in this order: no controller, DISCONNECTED or
        // USB_DETACHING, no transaction in progress, or the machine reporting that it cannot
        // cancel.
        if (bbDeviceController == null ||
                stateMachine.getState() == EmvReaderStateMachine.State.DISCONNECTED ||
                stateMachine.getState() == EmvReaderStateMachine.State.USB_DETACHING) {
            EmvReaderStateMachine.State state = stateMachine.getState();
            String skipReason = (bbDeviceController == null) ? "bbDeviceController_is_null" :
                    (state == EmvReaderStateMachine.State.USB_DETACHING) ? "usb_detaching" : "disconnected";
            Log.d(TAG, "@@@@@@@@@@@@@@@@ cancelCheckCard failed: " + skipReason + ", source=" + source + ", state=" + state);
            Map<String, Object> cancelRejectData = new HashMap<>();
            cancelRejectData.put("source", source != null ? source : "unknown");
            cancelRejectData.put("reason", skipReason);
            cancelRejectData.put("state", state != null ? state.toString() : "null");
            logEventStatic("EmvSwipeReader_cancelCheckCard_rejected", cancelRejectData);
            return;
        }

        if (!stateMachine.isTransactionInProgress()) {
            EmvReaderStateMachine.State state = stateMachine.getState();
            Log.d(TAG, "@@@@@@@@@@@@@@@@ cancelCheckCard failed: transaction not in progress, source=" + source + ", state=" + state);
            Map<String, Object> failedData = new HashMap<>();
            failedData.put("source", source != null ? source : "unknown");
            failedData.put("reason", "transaction_not_in_progress");
            failedData.put("state", state != null ? state.toString() : "null");
            logEventStatic("EmvSwipeReader_cancelCheckCard_rejected", failedData);
            return;
        }

        if (!stateMachine.canCancel()) {
            EmvReaderStateMachine.State state = stateMachine.getState();
            Log.d(TAG, "@@@@@@@@@@@@@@@@ cancelCheckCard failed: cannot cancel, source=" + source + ", state=" + state);
            Map<String, Object> failedData = new HashMap<>();
            failedData.put("source", source != null ? source : "unknown");
            failedData.put("reason", "cannot_cancel");
            failedData.put("state", state != null ? state.toString() : "null");
            logEventStatic("EmvSwipeReader_cancelCheckCard_rejected", failedData);
            return;
        }

        // Cancel set amount if waiting
        if (!stateMachine.isTransactionProcessing()) {
            // When not yet processing, a pending amount request is cancelled before the check
            // card. While processing, only the check-card cancel is sent.
            EmvReaderStateMachine.State currentState = stateMachine.getState();
            if (currentState == EmvReaderStateMachine.State.WAITING_SET_AMOUNT) {
                stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_CANCEL_SET_AMOUNT);
                bbDeviceController.cancelSetAmount();
            }
        }

        stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_CANCEL_CHECK_CARD);
        bbDeviceController.cancelCheckCard();

        // Log to Firebase for diagnostics
        if (logger != null) {
            // Logged directly through logger rather than logEventStatic, so only source and state
            // are sent; any logging exception is caught so the cancel is unaffected.
            try {
                Map<String, Object> logData = new HashMap<>();
                logData.put("source", source != null ? source : "unknown");
                logData.put("state", stateMachine.getState() != null ? stateMachine.getState().toString() : "null");
                logger.logEvent("EmvSwipeReader_cancelCheckCard", logData);
            } catch (Exception e) {
                Log.e(TAG, "Error logging cancelCheckCard to Firebase", e);
            }
        }
    }

    /**
     * Cancel set amount.
     */
    @Deprecated
    public static void cancelSetAmount() {
        // Does nothing
    }

    /**
     * Set amount.
     *
     * @param params the params
     * @return the boolean
     */
    public synchronized static boolean setAmount(Hashtable<String, Object> params) {
        // Returns false without touching the reader unless there is a controller and the state is
        // WAITING_SET_AMOUNT. amount and currencyCode are copied into the context as strings
        // first; for example, an Integer 1250 becomes 1250. The result is whatever the
        // controller's setAmount returns.
        boolean success = false;
        if (bbDeviceController != null && stateMachine.getState() == EmvReaderStateMachine.State.WAITING_SET_AMOUNT) {
            EmvReaderStateMachine.TransactionContext ctx = EmvReaderStateMachine.getContext();
            if (params != null) {
                Object amount = params.get("amount");
                if (amount != null) {
                    ctx.amount = amount.toString();
                }
                Object currencyCode = params.get("currencyCode");
                if (currencyCode != null) {
                    ctx.currencyCode = currencyCode.toString();
                }
            }
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_SET_AMOUNT);
            success = bbDeviceController.setAmount(params);
        }
        return success;
    }

    /**
     * Send final confirm result.
     *
     * @param isTxConfirmed the is tx confirmed
     */
    public synchronized static void sendFinalConfirmResult(boolean isTxConfirmed) {
        // Acts only in WAITING_FINAL_CONFIRM, and passes the confirm flag to the state machine as
        // well as to the reader. Calls in any other state are dropped without logging.
        if (bbDeviceController != null && stateMachine.getState() == EmvReaderStateMachine.State.WAITING_FINAL_CONFIRM) {
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_FINAL_CONFIRM, isTxConfirmed);
            bbDeviceController.sendFinalConfirmResult(isTxConfirmed);
        }
    }

    /**
     * Send online process result.
     *
     * @param data the data
     */
    public synchronized static void sendOnlineProcessResult(String data) {
        // Acts only in WAITING_SEND_ONLINE_PROCESS_RESULT; other calls are dropped without
        // logging.
        if (bbDeviceController != null && stateMachine.getState() == EmvReaderStateMachine.State.WAITING_SEND_ONLINE_PROCESS_RESULT) {
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_ONLINE_PROCESS_RESULT);
            bbDeviceController.sendOnlineProcessResult(data);
        }
    }

    /**
     * Begins config update process on BBPOS device
     *
     * @param activityContext the activity context
     * @param listener        the listener
     * @param targetVersion   the target version
     */
    public void updateConfig(Context activityContext, FirmwareOrConfigUpdateListener listener, String targetVersion) {
        // A null targetVersion takes the lookup path: the server's target version is fetched and
        // compared with the reader's current terminal setting version.
        updateFirmwareOrConfig(activityContext, listener, "config", targetVersion);
    }

    /**
     * Begins firmware update process on BBPOS device
     *
     * @param activityContext the activity context
     * @param listener        the listener
     */
    public void updateFirmware(Context activityContext, FirmwareOrConfigUpdateListener listener) {
        // Firmware updates always send forceUpdate and never a target version.
        updateFirmwareOrConfig(activityContext, listener, "firmware", null);
    }

    /**
     * Forces terminal setting update.
     *
     * @param targetVersion the target version
     */
    public void remoteConfigUpdate(String targetVersion) {
        // Does nothing unless an update dialog is open, which means an update was started through
        // updateFirmwareOrConfig. Only the login data are sent, and the result arrives in
        // onReturnRemoteConfigUpdateResult. Any exception closes the progress dialog and shows the
        // exception text with Retry.
        if (firmwareOrConfigUpdateProgressDialog != null) {
            try {
                otaController.setBBDeviceController(bbDeviceController);
                if (Build.VERSION.SDK_INT > 19) {
                    otaController.setOTAServerURL(OTA_SERVER_URL);
                } else {
                    otaController.setOTAServerURL(OTA_SERVER_URL_ALTERNATE);
                }
                Hashtable<String, Object> remoteConfigUpdateParams = getInputLoginData();
                otaController.startRemoteConfigUpdate(remoteConfigUpdateParams);
            } catch (Exception e) {
                Log.e(TAG, "", e);
                try {
                    firmwareOrConfigUpdateProgressDialog.dismiss();
                    showFirmwareOrConfigResultDialog(firmwareOrConfigUpdateProgressDialog.getContext().getString(R.string.config_update_exception), true);
                } catch (Exception e2) {
                    Log.d(TAG, "Dialog dismiss error");
                    Map<String, Object> data2 = new HashMap<>();
                    data2.put("func", "remoteConfigUpdate");
                    logEvent("dialog_dismiss_error", data2);
                }
            }
        }
    }

    /**
     * Begins process of updating firmware or config on BBPOS device.
     *
     * @param activityContext the activity context
     * @param listener        the listener
     * @param updateType      the update type
     * @param targetVersion   the target version
     */
    public void updateFirmwareOrConfig(Context activityContext, FirmwareOrConfigUpdateListener listener, String updateType, String targetVersion) {

        // Stored statically so the OTA callbacks and the result dialog's Retry button can repeat
        // the same update.
        EmvSwipeReader.updateType = updateType;
        EmvSwipeReader.updateVersion = targetVersion;

        firmwareOrConfigUpdateListener = listener;
        Hashtable<String, Object> params = getInputLoginData();
        // A config update with a version pins both setting versions to it and asks for the config
        // list. Any other call, including a config update without a version, gets forceUpdate
        // instead.
        if (Objects.equals(updateType, "config") && targetVersion != null) {
            params.put("deviceSettingVersion", targetVersion);
            params.put("terminalSettingVersion", targetVersion);
            params.put("listType", TargetVersionType.CONFIG);
        } else {
            params.put("forceUpdate", true);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("updateType", EmvSwipeReader.updateType);
        data.put("input", params);
        data.put("updateVersion", targetVersion);
        logEvent("updateFirmwareOrConfig", data);

        try {
            otaController.setBBDeviceController(bbDeviceController);
            if (Build.VERSION.SDK_INT > 19) {
                otaController.setOTAServerURL(OTA_SERVER_URL);
            } else {
                otaController.setOTAServerURL(OTA_SERVER_URL_ALTERNATE);
            }

            Log.i(TAG, "BBDevice OTA Controller : " + BBDeviceOTAController.getApiVersion() + ", BBDevice Controller : " + BBDeviceController.getApiVersion());

            // The progress dialog is created before the OTA call, so callbacks that check for it
            // find it. Its title depends on the updateType stored above.
            createProgressDialog(activityContext);
            // Three paths. Config with a version calls setTargetVersionWithData, answered in
            // onReturnSetTargetVersionResult. Config without a version calls
            // getTargetVersionWithData, answered in onReturnTargetVersionResult. Firmware calls
            // startRemoteFirmwareUpdate, answered in onReturnRemoteFirmwareUpdateResult.
            if (Objects.equals(updateType, "config")) {
                if (targetVersion != null) {
                    otaController.setTargetVersionWithData(params);
                } else {
                    Hashtable<String, String> versionInputParams = new Hashtable<>();
                    versionInputParams.put("vendorID", FIRMWARE_VENDOR_ID);
                    versionInputParams.put("appID", FIRMWARE_APP_ID);
                    versionInputParams.put("vendorSecret", FIRMWARE_VENDOR_SECRET);
                    versionInputParams.put("appSecret", FIRMWARE_APP_SECRET);
                    otaController.getTargetVersionWithData(versionInputParams);
                }
            } else {
                otaController.startRemoteFirmwareUpdate(params);
            }

        } catch (Exception e) {
            // Any exception during setup is logged with its message and shown as a warning with
            // Retry. If dismissing or showing fails as well, the inner catch only logs it.
            data.put("error", e.getMessage());
            logEvent("updateFirmwareOrConfig_error", data);
            Log.e(TAG, "", e);
            try {
                firmwareOrConfigUpdateProgressDialog.dismiss();
                showFirmwareOrConfigResultDialog(activityContext, activityContext.getString(Objects.equals(updateType, "config") ? R.string.config_update_exception : R.string.firmware_update_exception), true);
            } catch (Exception e2) {
                Log.d(TAG, "Dialog dismiss error");
                Map<String, Object> data2 = new HashMap<>();
                data2.put("func", "updateFirmwareOrConfig");
                logEvent("dialog_dismiss_error", data2);
            }

        }
    }

    /**
     * Shows the update result dialog using the progress dialog's context.
     *
     * @param content     the content
     * @param showWarning the show warning
     */
    private void showFirmwareOrConfigResultDialog(final String content, final boolean showWarning) {
        // Needs the progress dialog for its context. With no dialog open, nothing is shown and the
        // listener is not told.
        if (firmwareOrConfigUpdateProgressDialog != null) {
            Context activityContext = firmwareOrConfigUpdateProgressDialog.getContext();
            showFirmwareOrConfigResultDialog(activityContext, content, showWarning);
        }
    }

    /**
     * Shows the firmware or config update result dialog.
     *
     * @param activityContext the activity context
     * @param content         the content
     * @param showWarning     the show warning
     */
    private void showFirmwareOrConfigResultDialog(Context activityContext, final String content, final boolean showWarning) {

        Map<String, Object> data = new HashMap<>();
        data.put("content", content);
        data.put("showWarning", showWarning);
        data.put("updateType", updateType);
        data.put("updateVersion", updateVersion);
        logEvent("EmvSwipeReader_showFirmwareOrConfigResultDialog", data);

        // Dismissing the progress dialog also clears the field, unless the owner activity is
        // finishing or destroyed; in that case both are left as they are.
        dismissProgressDialog();
        Context context = activityContext;
        // Not cancelable, so the user must press a button, and the button decides which listener
        // method runs.
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(context).setTitle(Objects.equals(updateType, "config") ? R.string.title_config_update_result : R.string.title_firmware_update_result).setMessage(content).setCancelable(false);

        if (showWarning) {
            // With a warning, Retry repeats the update with the same type, version and listener,
            // and Cancel reports onFirmwareOrConfigUpdateCancel and clears the stored update.
            // Without a warning, OK reports success and clears it. The stored update is cleared
            // only when a listener is set.
            confirmationDialogBuilder.setPositiveButton(R.string.btn_retry, (dialog, which) -> updateFirmwareOrConfig(activityContext, firmwareOrConfigUpdateListener, updateType, updateVersion)).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                if (firmwareOrConfigUpdateListener != null) {
                    firmwareOrConfigUpdateListener.onFirmwareOrConfigUpdateCancel();
                    updateType = null;
                    updateVersion = null;
                    firmwareOrConfigUpdateListener = null;
                }
            });
        } else {
            confirmationDialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                if (firmwareOrConfigUpdateListener != null) {
                    firmwareOrConfigUpdateListener.onFirmwareOrConfigUpdateSuccess();
                    updateType = null;
                    updateVersion = null;
                    firmwareOrConfigUpdateListener = null;
                }
            });
        }

        if (showWarning) {
            confirmationDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        confirmationDialogBuilder.create().show();
    }

    /**
     * Sets up progress dialog with progress bar
     *
     * @param activityContext the activity context
     */
    public void createProgressDialog(Context activityContext) {
        // Progress runs from 0 to 100 and is driven by onReturnOTAProgress, which casts the
        // percentage to int; for example, 42.7 shows as 42.
        firmwareOrConfigUpdateProgressDialog = new ProgressDialog(activityContext);
        firmwareOrConfigUpdateProgressDialog.setCancelable(false);
        firmwareOrConfigUpdateProgressDialog.setCanceledOnTouchOutside(false);
        firmwareOrConfigUpdateProgressDialog.setTitle(Objects.equals(updateType, "config") ? R.string.remote_config_update : R.string.remote_firmware_update);
        firmwareOrConfigUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        firmwareOrConfigUpdateProgressDialog.setMax(100);
        firmwareOrConfigUpdateProgressDialog.setIndeterminate(false);
        firmwareOrConfigUpdateProgressDialog.show();

        // Recording the owner lets dismissProgressDialog skip dismissing when that activity is
        // finishing or destroyed.
        if (activityContext instanceof Activity) {
            firmwareOrConfigUpdateProgressDialog.setOwnerActivity((Activity) activityContext);
        }
    }

    /**
     * Dismisses progress dialog set up in createProgressDialog.
     *
     * @see #createProgressDialog(Context)
     */
    public void dismissProgressDialog() {
        if (firmwareOrConfigUpdateProgressDialog == null) {
            return;
        }
        // When the owner activity is finishing or destroyed, the method returns early and the
        // field keeps its value. isDestroyed is checked only on API 17 and later, where it exists.
        Activity ownerActivity = firmwareOrConfigUpdateProgressDialog.getOwnerActivity();
        if (ownerActivity != null) {
            if (ownerActivity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (ownerActivity.isDestroyed()) {
                    return;
                }
            }
        }
        if (firmwareOrConfigUpdateProgressDialog.isShowing()) {
            firmwareOrConfigUpdateProgressDialog.dismiss();
        }
        // Cleared after dismissing, so later OTA callbacks see no running update and take their
        // null branch.
        firmwareOrConfigUpdateProgressDialog = null;
    }

    /**
     * Starts a timer that reports a failed reconnect if the reader doesn't reconnect after a firmware update.
     * It is canceled when the device connects again.
     */
    private void resetWalkerUpdateTimer() {
        // Removing first keeps a single pending callback, and each call restarts the full
        // WALKER_UPDATE_FINISHING_COUNTDOWN.
        finishingUpdateHandler.removeCallbacks(finishingUpdateCallback);
        finishingUpdateHandler.postDelayed(finishingUpdateCallback, WALKER_UPDATE_FINISHING_COUNTDOWN);
    }

    /**
     * Stop walker update timer.
     */
    private void stopWalkerUpdateTimer() {
        // Called when the reader reconnects after a firmware update, so the failure dialog never
        // appears.
        finishingUpdateHandler.removeCallbacks(finishingUpdateCallback);
    }

    /**
     * The USB and serial connect callbacks share one handler.
     */
    @Override
    public void onUsbConnected() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onUsbConnected");
        logEvent("EmvSwipeReader_onUsbConnected");
        onBBPOSDeviceConnected();
    }

    @Override
    public void onSerialConnected() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onSerialConnected");
        logEvent("EmvSwipeReader_onSerialConnected");
        onBBPOSDeviceConnected();
    }

    /**
     * Runs for both USB and serial connections. In order, it stops NFC detection, sends
     * RECEIVED_USB_CONNECTED, schedules a check-card cancel 300 ms later so device info can be
     * fetched, and arms a 15 s device info timeout. It also ends a pending firmware update with
     * the success dialog.
     */
    private synchronized void onBBPOSDeviceConnected() {
        sendUSBConnectedBroadcast = true;
        EmvReaderStateMachine.State prevState = stateMachine.getState();
        Log.d(TAG, "@@@@@@@@@@@@@@@@ onBBPOSDeviceConnected, current state: " + prevState);

        Map<String, Object> data = new HashMap<>();
        data.put("emvResetListener_isnull", emvResetListener == null);
        data.put("isResetting", isResetting());

        logEvent("EmvSwipeReader_onBBPOSDeviceConnected", data);

        // Stop any NFC detection first
        Hashtable<String, Object> stopNfcParam = new Hashtable<>();
        stopNfcParam.put("nfcCardRemovalTimeout", 0);
        stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_STOP_NFC);
        // Sent on every connect, before the connected event, with a removal timeout of 0. The
        // controller must already exist, which init ensures.
        bbDeviceController.stopNfcDetection(stopNfcParam);

        // Dispatch RECEIVED_USB_CONNECTED event
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_USB_CONNECTED);

        // After a short delay, cancel the current check card or request device info
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Runs 300 ms later and acts only if the state is still WAITING_DEVICE_INFO. When the
            // cancel result arrives in WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO,
            // onReturnCancelCheckCardResult requests device info.
            EmvReaderStateMachine.State state = stateMachine.getState();
            if (state == EmvReaderStateMachine.State.WAITING_DEVICE_INFO && bbDeviceController != null) {
                stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_CANCEL_CHECK_CARD);
                bbDeviceController.cancelCheckCard();
            } else if (state == EmvReaderStateMachine.State.WAITING_DEVICE_INFO) {
                // Send get device info
                stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_GET_DEVICE_INFO);
                bbDeviceController.getDeviceInfo();
            }
        }, 300);

        // Start device info timeout: if getDeviceInfo response doesn't arrive within 15s, force reset
        connectionTimeoutHandler.removeCallbacksAndMessages(null);
        // Replaces any pending USB start timeout on the shared handler. A reply in
        // onReturnDeviceInfo clears it through clearAllRecoveryState; otherwise, after 15 s in
        // either device-info waiting state, the machine is forced to DISCONNECTED.
        connectionTimeoutHandler.postDelayed(() -> {
            EmvReaderStateMachine.State state = stateMachine.getState();
            if (state == EmvReaderStateMachine.State.WAITING_DEVICE_INFO ||
                    state == EmvReaderStateMachine.State.WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO) {
                Log.d(TAG, "@@@@@@@@@@@@@@@@ WAITING_DEVICE_INFO timeout (15s) — device info callback never fired");
                logEvent("EmvSwipeReader_waiting_device_info_timeout");
                clearAllRecoveryState();
                stateMachine.resetToDisconnected();
                FCSDeviceManager.refresh("waiting_device_info_timeout", true);
            }
        }, 15000);

        // A reconnect while isFinishingUpdate is set counts as a successful firmware update: the
        // timer is stopped and the success result is shown without a warning.
        if (isFinishingUpdate.get()) {
            stopWalkerUpdateTimer();
            if (firmwareOrConfigUpdateProgressDialog != null) {
                try {
                    firmwareOrConfigUpdateProgressDialog.dismiss();
                    showFirmwareOrConfigResultDialog(mContext.getString(R.string.remote_firmware_update_result) + mContext.getString(R.string.success), false);
                } catch (Exception e) {
                    Log.d(TAG, "Dialog dismiss error");
                    Map<String, Object> data2 = new HashMap<>();
                    data2.put("func", "onBBPOSDeviceConnected");
                    logEvent("dialog_dismiss_error", data2);
                }
            }
        }
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> hashtable) {
        // hashtable must not be null, since toString is called on it here.
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDeviceInfo: \n" + hashtable.toString() + "\n\n");

        // Process received device info
        EmvReaderStateMachine.State prevState = stateMachine.getState();
        // Read before the event is sent, because afterwards the state no longer shows that a reset
        // was pending.
        boolean wasResetting = prevState == EmvReaderStateMachine.State.WAITING_DEVICE_RESET;
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_DEVICE_INFO);

        // Success: clear all recovery callbacks
        clearAllRecoveryState();

        // Notify reset completion after state machine has processed the event
        if (wasResetting && emvResetListener != null) {
            emvResetListener.onDeviceReset();
        }

        // The cached fields are overwritten with whatever the table holds, so a missing key
        // becomes null.
        String emvKsn = hashtable.get("emvKsn");
        String trackKsn = hashtable.get("trackKsn");
        firmwareVersion = hashtable.get("firmwareVersion");
        serialNumber = hashtable.get("serialNumber");
        terminalSettingVersion = hashtable.get("terminalSettingVersion");

        // validKey is true only when emvKsn has at least four characters and starts with either
        // mask, and trackKsn starts with PPS_ENCRYPTION_KEY_MASK, or with the test mask in the
        // allowed builds. For example, an emvKsn with the test mask and a trackKsn with the
        // production mask is valid in every build, while a null trackKsn is never valid.
        if (emvKsn == null || emvKsn.length() < 4) {
            firstFourKSN = null;
            validKey = false;
        } else {
            firstFourKSN = emvKsn.substring(0, 4);

            if (!emvKsn.startsWith(PPS_ENCRYPTION_KEY_MASK) && !emvKsn.startsWith(PPS_TEST_ENCRYPTION_KEY_MASK)) {
                validKey = false;
            } else {
                if (trackKsn == null) {
                    validKey = false;
                } else if (trackKsn.startsWith(PPS_ENCRYPTION_KEY_MASK)) {
                    validKey = true;
                } else if (trackKsn.startsWith(PPS_TEST_ENCRYPTION_KEY_MASK)) {
                    if ("debug".equals(BuildConfig.BUILD_TYPE) || "qatest".equals(BuildConfig.FLAVOR) || "local".equals(BuildConfig.FLAVOR)) {
                        validKey = true;
                    } else {
                        validKey = false;
                    }
                } else {
                    validKey = false;
                }
            }
        }

        // Device info after a firmware update also ends the finishing phase.
        isFinishingUpdate.set(false);

        String deviceTamperStatus = hashtable.get("deviceTamperStatus");
        // A null or unparseable status becomes an empty string, not null.
        tamperStatus = buildDeviceTamperStatus(deviceTamperStatus);

        Map<String, Object> data = new HashMap<>();
        data.put("hashtable", hashtable);
        data.put("tamper", getTamperStatus());
        data.put("validKey", validKey);

        logEvent("EmvSwipeReader_onReturnDeviceInfo", data);
    }

    @Override
    public void onUsbDisconnected() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onUsbDisconnected");
        // Read before RECEIVED_USB_DISCONNECTED is sent, because the reconnect decision below
        // depends on where the link was lost.
        EmvReaderStateMachine.State prevState = stateMachine.getState();
        // Cancels every pending timeout on the shared handler, including notifyUsbDetached's
        // forced reset, since the disconnect it was waiting for has now arrived.
        connectionTimeoutHandler.removeCallbacksAndMessages(null);
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_USB_DISCONNECTED);

        onBBPOSDeviceDisconnected();

        logEvent("EmvSwipeReader_onUsbDisconnected");

        if (mListener != null) {
            mListener.onUsbDisconnected();
        }

        // Handle reconnection
        if (prevState == EmvReaderStateMachine.State.WAITING_USB_START ||
                prevState == EmvReaderStateMachine.State.WAITING_DEVICE_INFO ||
                prevState == EmvReaderStateMachine.State.WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO) {
            // A drop during WAITING_USB_START or either device-info state gets one refresh after 2
            // s, and only if the machine is then DISCONNECTED. A drop from any other state
            // schedules nothing here.
            Log.d(TAG, "@@@@@@@@@@@@@@@@ onUsbDisconnected during connection setup (prevState=" + prevState + "), scheduling reconnect in 2s");
            logEvent("EmvSwipeReader_disconnect_during_setup");
            connectionTimeoutHandler.postDelayed(() -> {
                if (stateMachine.getState() == EmvReaderStateMachine.State.DISCONNECTED) {
                    Log.d(TAG, "@@@@@@@@@@@@@@@@ Reconnect after mid-connection disconnect");
                    logEvent("EmvSwipeReader_reconnect_after_setup_disconnect");
                    FCSDeviceManager.refresh("reconnect_after_setup_disconnect", true);
                }
            }, 2000);
        }
    }

    @Override
    public void onSerialDisconnected() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onSerialDisconnected");
        // Cached info is cleared first. During a firmware finishing phase the serial link is
        // started again at once, using REQUEST_USB_START, the same event as a USB start.
        onBBPOSDeviceDisconnected();
        if (isFinishingUpdate.get()) {
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_USB_START);
            bbDeviceController.startSerial();
        }

        Map<String, Object> data = new HashMap<>();
        logEvent("EmvSwipeReader_onSerialDisconnected", data);
    }

    /**
     * Clears the version, serial number and KSN prefix, plus the pending update type and version.
     * tamperStatus and validKey keep their last values until the next device info.
     */
    private void onBBPOSDeviceDisconnected() {
        firmwareVersion = null;
        serialNumber = null;
        terminalSettingVersion = null;
        firstFourKSN = null;

        updateType = null;
        updateVersion = null;

        logEvent("EmvSwipeReader_onBBPOSDeviceDisconnected");
    }

    @Override
    public void onWaitingForCard(CheckCardMode checkCardMode) {
        // The event is sent before the listener is called, so the listener sees the waiting state.
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onWaitingForCard");
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_WAITING_FOR_CARD);
        if (mListener != null) {
            mListener.onWaitingForCard(checkCardMode);
        }

        Map<String, Object> cardWaitData = new HashMap<>();
        cardWaitData.put("checkCardMode", checkCardMode != null ? checkCardMode.toString() : "");
        logEvent("EmvSwipeReader_onWaitingForCard", cardWaitData);
    }

    @Override
    public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCheckCardResult, state: " + stateMachine.getState() + ", RESULT: " + checkCardResult);
        EmvReaderStateMachine.TransactionContext ctx = EmvReaderStateMachine.getContext();
        // The card type and event are recorded before the listener runs, so the listener can read
        // the updated context and state.
        ctx.cardType = checkCardResult;
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_CHECK_CARD_RESULT, checkCardResult);

        if (mListener != null) {
            mListener.onReturnCheckCardResult(checkCardResult, hashtable);
        } else {
            // Without a listener, a swipe is broadcast with its data and a bad swipe without data,
            // both limited to this app's package. Other results are not broadcast.
            if (checkCardResult == CheckCardResult.MSR) {
                Intent broadCastIntent = new Intent("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ");
                broadCastIntent.setPackage(mContext.getPackageName());
                broadCastIntent.putExtra("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA", hashtable);
                broadCastIntent.putExtra("com.garbevia.tools.device.EMV_SWIPE_RESULT", checkCardResult);
                Log.d(TAG, "@@@@@@@@@@@@@@@@ Sending broadcast with credit card info");
                mContext.sendBroadcast(broadCastIntent);
            } else if (checkCardResult == CheckCardResult.BAD_SWIPE) {
                Intent broadCastIntent = new Intent("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ");
                broadCastIntent.setPackage(mContext.getPackageName());
                broadCastIntent.putExtra("com.garbevia.tools.device.EMV_SWIPE_RESULT", checkCardResult);
                Log.d(TAG, "@@@@@@@@@@@@@@@@ Sending broadcast with BAD SWIPE");
                mContext.sendBroadcast(broadCastIntent);
            }

            // Only when there is no listener: if the machine is back in READY, reading restarts at
            // once so the next card is caught.
            if (stateMachine.getState() == EmvReaderStateMachine.State.READY) {
                startDevice("onReturnCheckCardResult");
            }
        }

        Map<String, Object> checkCardData = new HashMap<>();
        checkCardData.put("checkCardResult", checkCardResult != null ? checkCardResult.toString() : "");
        checkCardData.put("decodeData_isnull", hashtable == null);
        checkCardData.put("mListener_isnull", mListener == null);
        logEvent("EmvSwipeReader_onReturnCheckCardResult", checkCardData);
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCancelCheckCardResult, isSuccess: " + b);

        // Both flags are read before the result event changes the state. They decide the
        // follow-up: request device info again, or restart the read that open cancelled.
        EmvReaderStateMachine.State currentState = stateMachine.getState();
        boolean isRecoveringDeviceInfo = currentState == EmvReaderStateMachine.State.WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO;
        boolean isStartingDevice = currentState == EmvReaderStateMachine.State.WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE;

        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_CANCEL_CHECK_CARD_RESULT, b);

        if (isRecoveringDeviceInfo) {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ Auto-retrying getDeviceInfo after cancelCheckCard recovery");
            // The retry runs whatever the success flag b says.
            stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_GET_DEVICE_INFO);
            if (bbDeviceController != null) {
                bbDeviceController.getDeviceInfo();
            }
        }

        if (isStartingDevice) {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ Auto-starting device after cancelCheckCard for startDevice");
            startDevice("onReturnCancelCheckCardResult_retry_startDevice");
        }
    }

    @Override
    public void onReturnEncryptDataResult(boolean b, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEncryptDataResult");
    }

    @Override
    public void onReturnCAPKList(List<CAPK> list) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCAPKList");
    }

    @Override
    public void onReturnCAPKDetail(CAPK capk) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCAPKDetail");
    }

    @Override
    public void onReturnCAPKLocation(String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnCAPKLocation: " + s);
    }

    @Override
    public void onReturnUpdateCAPKResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateCAPKResult: " + b);
    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEmvReportList");
    }

    @Override
    public void onReturnEmvReport(String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEmvReport");
    }

    @Override
    public void onReturnTransactionResult(TransactionResult result) {
        // Logged together with the state from before the event, then passed to the state machine
        // along with the result.
        EmvReaderStateMachine.State currentState = stateMachine.getState();
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnTransactionResult: " + result + ", current state: " + currentState);

        Map<String, Object> data = new HashMap<>();
        data.put("transResult", result != null ? result.toString() : "");
        data.put("currentState", currentState != null ? currentState.toString() : "null");
        logEvent("EmvSwipeReader_onReturnTransactionResult", data);

        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_TRANSACTION_RESULT, result);
    }

    @Override
    public void onReturnBatchData(String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnBatchData: " + s);
        // Stored in the shared transaction context; nothing else in this class reads it.
        EmvReaderStateMachine.TransactionContext ctx = EmvReaderStateMachine.getContext();
        ctx.batchData = s;
    }

    @Override
    public void onReturnReversalData(String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReversalData");
    }

    @Override
    public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnPowerOnIccResult");
    }

    @Override
    public void onReturnPowerOffIccResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnPowerOffIccResult");
    }

    @Override
    public void onReturnEmvCardDataResult(boolean b, String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEmvCardDataResult");
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateTerminalSettingResult");
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> applicationList) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestSelectApplication: " + (applicationList != null ? applicationList.toString() : "null"));

        // A null or empty list cancels the selection so the reader is not left waiting.
        if (applicationList == null || applicationList.isEmpty()) {
            Log.e(TAG, "onRequestSelectApplication: applications list is null or empty");
            if (bbDeviceController != null) {
                bbDeviceController.cancelSelectApplication();
            }
            return;
        }

        // Try to select the first credit application, or fall back to the first non-debit application
        try {
            // Selection order, case-insensitive: the first name containing credit, otherwise the
            // first not containing debit, otherwise index 0. For example, [Alpha Debit, Alpha
            // Credit] picks 1, [Alpha Debit, Beta] picks 1, and [X Debit, Y Debit] picks 0. Null
            // entries are skipped by the first two passes.
            int selectedIndex = -1;
            String selectedApp = null;

            // First, try to find a credit application
            for (int i = 0; i < applicationList.size(); i++) {
                String app = applicationList.get(i);
                if (app != null && app.toLowerCase().contains("credit")) {
                    selectedIndex = i;
                    selectedApp = app;
                    break;
                }
            }

            // If no credit app found, use the first application that's not debit
            if (selectedIndex == -1) {
                for (int i = 0; i < applicationList.size(); i++) {
                    String app = applicationList.get(i);
                    if (app != null && !app.toLowerCase().contains("debit")) {
                        selectedIndex = i;
                        selectedApp = app;
                        break;
                    }
                }
            }

            // If still nothing found, just use the first one
            if (selectedIndex == -1) {
                // Reached only when every entry is null or contains debit.
                selectedIndex = 0;
                selectedApp = applicationList.get(0);
            }

            Log.d(TAG, "@@@@@@@@@@@@@@@@ onRequestSelectApplication: Selected index " + selectedIndex + ", application: " + selectedApp);

            Map<String, Object> data = new HashMap<>();
            data.put("selected_index", selectedIndex);
            data.put("selected_application", selectedApp);
            data.put("applications", applicationList.toString());
            logEvent("EmvSwipeReader_onRequestSelectApplication_selected", data);

            if (bbDeviceController != null) {
                bbDeviceController.selectApplication(selectedIndex);
            }

        } catch (Exception e) {
            Log.e(TAG, "onRequestSelectApplication error: " + e.getMessage(), e);
            // Cancel selection if anything fails
            if (bbDeviceController != null) {
                // Any failure while choosing cancels the selection rather than leaving the reader
                // waiting.
                bbDeviceController.cancelSelectApplication();
            }
        }
    }

    @Override
    public void onRequestSetAmount() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestSetAmount");
        // Sent before the listener is called; setAmount works only once the machine is in
        // WAITING_SET_AMOUNT.
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_SET_AMOUNT_REQUEST);
        if (mListener != null) {
            mListener.onRequestSetAmount();
        }
        logEvent("EmvSwipeReader_onRequestSetAmount");
    }

    @Override
    public void onRequestOtherAmount(AmountInputType amountInputType) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestOtherAmount: " + amountInputType);
    }

    @Override
    public void onRequestOnlineProcess(String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestOnlineProcess");
        // The TLV string also goes to the state machine. Without a listener, the reader is
        // answered at once with a null result so the flow continues.
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_ONLINE_PROCESS_REQUEST, s);

        if (mListener != null) {
            mListener.onRequestOnlineProcess(s);
        } else {
            if (bbDeviceController != null) {
                stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_ONLINE_PROCESS_RESULT);
                bbDeviceController.sendOnlineProcessResult(null);
            }
        }

        Map<String, Object> data = new HashMap<>();
        // Only the length of the data is logged, not its content.
        data.put("s", s != null ? s.length() : 0);
        data.put("mListener_isnull", mListener == null);
        logEvent("EmvSwipeReader_onRequestOnlineProcess", data);
    }

    @Override
    public void onRequestTerminalTime() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestTerminalTime");
    }

    @Override
    public void onReturnUpdateTerminalSettingsResult(Hashtable<String, TerminalSettingStatus> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateTerminalSettingsResult");
    }

    @Override
    public void onReturnSetPinPadOrientationResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnSetPinPadOrientationResult");
    }

    @Override
    public void onReturnAccessiblePINPadTouchEvent(PinPadTouchEvent pinPadTouchEvent) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnAccessiblePINPadTouchEvent");
    }

    @Override
    public void onReturnUpdateDisplaySettingsProgress(double v) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateDisplaySettingsProgress");
    }

    @Override
    public void onReturnUpdateDisplaySettingsResult(boolean b, String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateDisplaySettingsResult");
    }

    @Override
    public void onRequestDisplayText(DisplayText displayText, String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestDisplayText: " + displayText + " : " + s);
        if (mListener != null) {
            mListener.onRequestDisplayText(displayText, s);
        }

        Map<String, Object> data = new HashMap<>();
        data.put("displayText", displayText != null ? displayText.toString() : "");
        data.put("s", s);
        logEvent("EmvSwipeReader_onRequestDisplayText", data);

        // Also update state machine based on display text
        EmvReaderStateMachine.Event event = EmvReaderStateMachine.displayTextToEvent(displayText);
        // Display texts that map to no event only reach the listener.
        if (event != null) {
            stateMachine.processEvent(event, s);
        }
    }

    @Override
    public void onRequestClearDisplay() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestClearDisplay");
        if (mListener != null) {
            mListener.onRequestClearDisplay();
        }
        logEvent("EmvSwipeReader_onRequestClearDisplay");
    }

    @Override
    public void onRequestFinalConfirm() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestFinalConfirm");
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_FINAL_CONFIRM_REQUEST);
        if (mListener != null) {
            mListener.onRequestFinalConfirm();
        }
        logEvent("EmvSwipeReader_onRequestFinalConfirm");
    }

    @Override
    public void onRequestAmountConfirm(Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestAmountConfirm");
    }

    @Override
    public void onBatteryLow(BatteryStatus batteryStatus) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBatteryLow");
        Map<String, Object> data = new HashMap<>();
        data.put("batteryStatus", batteryStatus);
        logEvent("EMVDialog_onBatteryLow", data);
    }

    @Override
    public void onDeviceHere(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onDeviceHere");
        Map<String, Object> data = new HashMap<>();
        data.put("b", b);
        logEvent("EmvSwipeReader_onDeviceHere", data);
    }

    @Override
    public void onError(BBDeviceController.Error errorState, String errorMessage) {
        // errorState and errorMessage must be non-null, since both are dereferenced below. The
        // listener hears every error, including the ones ignored further down.
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onError: " + errorState.toString() + " : " + errorMessage);

        if (mListener != null) {
            mListener.onError(errorState, errorMessage);
        }

        // Only logged: true for DEVICE_BUSY errors whose message mentions
        // onReturnTransactionResult.
        Boolean requireCancelEmvTransaction = (errorState.toString().equals("DEVICE_BUSY")) && errorMessage.contains("onReturnTransactionResult");
        EmvReaderStateMachine.State prevState = stateMachine.getState();

        // Guard: INVALID_FUNCTION while the SDK is already connected is ignored
        // without dispatching RECEIVED_ERROR.
        if (errorState == BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE &&
                prevState != EmvReaderStateMachine.State.WAITING_USB_START &&
                prevState != EmvReaderStateMachine.State.DISCONNECTED &&
                prevState != EmvReaderStateMachine.State.ERROR) {
            // No retry or recovery handler is started for this case either.
            Log.d(TAG, "@@@@@@@@@@@@@@@@ INVALID_FUNCTION ignored: SDK already connected, prevState=" + prevState);
            Map<String, Object> ignoreData = new HashMap<>();
            ignoreData.put("prevState", prevState.toString());
            ignoreData.put("errorMessage", errorMessage);
            logEvent("EmvSwipeReader_invalid_function_ignored", ignoreData);

            Map<String, Object> data = new HashMap<>();
            data.put("errorState", errorState.toString());
            data.put("errorMessage", errorMessage);
            data.put("ignored", true);
            logEvent("EmvSwipeReader_onError", data);
            return;
        }

        // The branch below depends on the state both before and after the error event.
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_ERROR, errorMessage);
        EmvReaderStateMachine.State newState = stateMachine.getState();

        if (errorState == BBDeviceController.Error.USB_DEVICE_NOT_FOUND &&
                prevState == EmvReaderStateMachine.State.WAITING_USB_START &&
                newState == EmvReaderStateMachine.State.DISCONNECTED) {

            // Example: the first failure waits 5 s, the second 10 s and the third 15 s. The fourth
            // resets the counter to 0 and schedules nothing, so the next failure starts again at 5
            // s. clearAllRecoveryState also resets the counter.
            int attempt = usbRetryCount.incrementAndGet();
            if (attempt <= MAX_USB_RETRIES) {
                long delay = ERROR_RECOVERY_DELAY_MS * attempt;
                Log.d(TAG, "@@@@@@@@@@@@@@@@ USB device not found, retrying " + attempt + "/" + MAX_USB_RETRIES + " in " + delay + "ms");
                logEvent("EmvSwipeReader_usb_not_found_retry");

                usbRetryHandler.removeCallbacksAndMessages(null);
                usbRetryHandler.postDelayed(() -> {
                    // Refreshes only if nothing has reconnected in the meantime; the source string
                    // is one of those init accepts during USB recovery.
                    if (stateMachine.getState() == EmvReaderStateMachine.State.DISCONNECTED) {
                        FCSDeviceManager.refresh("usb_not_found_retry", true);
                    }
                }, delay);
            } else {
                Log.d(TAG, "@@@@@@@@@@@@@@@@ USB device not found, retries exhausted");
                logEvent("EmvSwipeReader_usb_not_found_retries_exhausted");
                usbRetryCount.set(0);
            }
        } else if (errorState == BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE &&
                prevState == EmvReaderStateMachine.State.WAITING_USB_START &&
                newState == EmvReaderStateMachine.State.DISCONNECTED) {

            // Activate USB recovery cooldown to block competing init() calls during recovery window
            usbRecoveryCooldownActive.set(true);

            // startUsb() failed because the SDK thinks USB is connected.
            // Try stopUsb() to clear the stale USB state, then retry startUsb() with increasing delays.
            int attempt = usbRetryCount.incrementAndGet();
            // Attempt n waits 3 s times n. The cooldown flag stays up until the posted retry runs.
            if (attempt <= MAX_USB_RETRIES) {
                long delay = 3000L * attempt; // 3s, 6s, 9s
                Log.d(TAG, "@@@@@@@@@@@@@@@@ startUsb failed (SDK thinks USB connected), calling stopUsb then retry " + attempt + "/" + MAX_USB_RETRIES + " in " + delay + "ms");

                Map<String, Object> retryData = new HashMap<>();
                retryData.put("retry", attempt);
                retryData.put("max_retries", MAX_USB_RETRIES);
                retryData.put("delay_ms", delay);
                logEvent("EmvSwipeReader_stopUsb_before_retry", retryData);

                // Call stopUsb to clear the BBDevice SDK's internal USB state
                try {
                    // If the stop fails, the failure is logged and the retry is still scheduled.
                    if (isWisePOSE()) {
                        bbDeviceController.stopSerial();
                    } else {
                        bbDeviceController.stopUsb();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "stopUsb failed", e);
                }

                usbRetryHandler.removeCallbacksAndMessages(null);
                usbRetryHandler.postDelayed(() -> {
                    // Release USB recovery cooldown before retry
                    usbRecoveryCooldownActive.set(false);
                    // The cooldown flag has already dropped at this point, so it ends even when
                    // the reader reached READY in the meantime and nothing else is done.
                    EmvReaderStateMachine.State currentState = stateMachine.getState();
                    if (currentState != EmvReaderStateMachine.State.READY) {
                        Log.d(TAG, "@@@@@@@@@@@@@@@@ Retrying USB start after stopUsb (attempt " + attempt + ", state=" + currentState + ")");
                        logEvent("EmvSwipeReader_retry_after_stopUsb");
                        // Reset state machine to DISCONNECTED before retry
                        stateMachine.resetToDisconnected();
                        FCSDeviceManager.refresh("retry_after_stopUsb", true);
                    }
                }, delay);
            } else {
                // After the third retry the counter goes back to 0, one more stop is sent, and a
                // last refresh follows 30 s later. A later INVALID_FUNCTION failure starts the 3,
                // 6, 9 s cycle again.
                Log.d(TAG, "@@@@@@@@@@@@@@@@ startUsb retries exhausted, scheduling final attempt in 30s");
                logEvent("EmvSwipeReader_usb_retries_exhausted_final");
                usbRetryCount.set(0);

                // One final stopUsb + retry after a longer delay
                try {
                    if (isWisePOSE()) {
                        bbDeviceController.stopSerial();
                    } else {
                        bbDeviceController.stopUsb();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "stopUsb failed in final fallback", e);
                }

                usbRetryHandler.removeCallbacksAndMessages(null);
                usbRetryHandler.postDelayed(() -> {
                    usbRecoveryCooldownActive.set(false);
                    EmvReaderStateMachine.State currentState = stateMachine.getState();
                    if (currentState != EmvReaderStateMachine.State.READY) {
                        Log.d(TAG, "@@@@@@@@@@@@@@@@ Final USB reconnect attempt after 30s cooldown");
                        logEvent("EmvSwipeReader_final_usb_reconnect");
                        stateMachine.resetToDisconnected();
                        FCSDeviceManager.refresh("final_usb_reconnect", true);
                    }
                }, 30000);
            }
        } else if (newState == EmvReaderStateMachine.State.ERROR && prevState != EmvReaderStateMachine.State.ERROR) {
            // Auto-recover from ERROR state after a delay
            errorAutoRecoveryHandler.removeCallbacksAndMessages(null);
            // Posted only when entering ERROR from another state, so repeated errors while in
            // ERROR do not restart the 5 s wait. It resets to DISCONNECTED and refreshes only if
            // the state is still ERROR.
            errorAutoRecoveryHandler.postDelayed(() -> {
                EmvReaderStateMachine.State state = stateMachine.getState();
                if (state == EmvReaderStateMachine.State.ERROR) {
                    Log.d(TAG, "@@@@@@@@@@@@@@@@ Error auto-recovery: resetting to DISCONNECTED");
                    logEvent("EmvSwipeReader_error_auto_recovery");
                    stateMachine.resetToDisconnected();
                    FCSDeviceManager.refresh("error_auto_recovery", true);
                }
            }, 5000);
        }

        Map<String, Object> data = new HashMap<>();
        data.put("errorState", errorState.toString());
        data.put("errorMessage", errorMessage);
        data.put("requireCancelEmvTransaction", requireCancelEmvTransaction);
        logEvent("EmvSwipeReader_onError", data);
    }

    @Override
    public void onPowerDown() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPowerDown");
        logEvent("EmvSwipeReader_onPowerDown");
    }

    @Override
    public void onReturnNfcDataExchangeResult(boolean flag, Hashtable<String, String> nfcTransferData) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnNfcDataExchangeResult");
        // Any data exchange result, whatever the flag, is reported to the status listener as the
        // end of the NFC session.
        if (readerStatusListener != null) {
            readerStatusListener.onRfidReaderClosed();
        }

        Map<String, Object> data = new HashMap<>();
        data.put("b", flag);
        data.put("hashtable", nfcTransferData);
        logEvent("EmvSwipeReader_onReturnNfcDataExchangeResult", data);
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onWaitingReprintOrPrintNext");
    }

    @Override
    public void onBTReturnScanResults(List<BluetoothDevice> deviceList) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTReturnScanResults");
    }

    @Override
    public void onBTScanTimeout() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTScanTimeout");
    }

    @Override
    public void onBTScanStopped() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTScanStopped");
    }

    @Override
    public void onBTConnected(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTConnected");
    }

    @Override
    public void onBTDisconnected() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTDisconnected");
    }

    @Override
    public void onReturnAmountConfirmResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnAmountConfirmResult");
    }

    @Override
    public void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnPinEntryResult");
    }

    @Override
    public void onReturnPrintResult(PrintResult printResult) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnPrintResult");
    }

    @Override
    public void onReturnAccountSelectionResult(AccountSelectionResult accountSelectionResult, int i) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnAccountSelectionResult");
    }

    @Override
    public void onReturnReadAIDResult(Hashtable<String, Object> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadAIDResult");
    }

    @Override
    public void onReturnEnableAccountSelectionResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEnableAccountSelectionResult");
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEnableInputAmountResult");
    }

    @Override
    public void onReturnEnableBluetoothResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEnableBluetoothResult");
    }

    @Override
    public void onReturnDisableAccountSelectionResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDisableAccountSelectionResult");
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDisableInputAmountResult");
    }

    @Override
    public void onReturnDisableBluetoothResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDisableBluetoothResult");
    }

    @Override
    public void onReturnEmvCardNumber(boolean b, String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnEmvCardNumber");
    }

    @Override
    public void onReturnApduResult(boolean b, Hashtable<String, Object> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnApduResult");
    }

    @Override
    public void onRequestPinEntry(PinEntrySource pinEntrySource) {
        Log.w(TAG, "@@@@@@@@@@@@@@@@ On onRequestPinEntry: " + pinEntrySource + ", calling cancelPinEntry immediately");
        Map<String, Object> data = new HashMap<>();
        data.put("pinEntrySource", pinEntrySource != null ? pinEntrySource.toString() : "");
        data.put("bbDeviceController_isnull", bbDeviceController == null);
        // Every PIN request is cancelled at once, so the reader never waits on PIN input from this
        // class.
        if (bbDeviceController != null) {
            bbDeviceController.cancelPinEntry();
        }
        logEvent("EmvSwipeReader_onRequestPinEntry", data);
    }

    @Override
    public void onRequestDisplayLEDIndicator(ContactlessStatus contactlessStatus) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestDisplayLEDIndicator");
    }

    @Override
    public void onRequestProduceAudioTone(ContactlessStatusTone contactlessStatusTone) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestProduceAudioTone");
    }

    @Override
    public void onRequestPrintData(int i, boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestPrintData");
    }

    @Override
    public void onPrintDataCancelled() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPrintDataCancelled");
    }

    @Override
    public void onPrintDataEnd() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPrintDataEnd");
    }

    @Override
    public void onSessionInitialized() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onSessionInitialized");
    }

    @Override
    public void onSessionError(SessionError sessionError, String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onSessionError");
    }

    @Override
    public void onReturnDebugLog(Hashtable<String, Object> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ onReturnDebugLog(state: " + stateMachine.getState() + "): " + (hashtable != null ? hashtable.toString() : "null"));

        if (hashtable != null) {
            Object messageObj = hashtable.get("message");
            // A debug message mentioning COMM_LINK_UNINITIALIZED while not connected becomes a
            // full onError, with the same listener call, state event and recovery as an SDK error.
            if (messageObj != null && messageObj.toString().contains("COMM_LINK_UNINITIALIZED") && !isConnected()) {
                Log.d(TAG, "COMM_LINK_UNINITIALIZED detected and USB disconnected, calling onError");
                onError(BBDeviceController.Error.COMM_LINK_UNINITIALIZED, "USB disconnected");
            }
        }

        Map<String, Object> data = new HashMap<>();
        data.put("data", hashtable);
        logEvent("EmvSwipeReader_onReturnDebugLog", data);
    }

    @Override
    public void onPowerButtonPressed() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPowerButtonPressed");
    }

    @Override
    public void onPowerConnected(PowerSource powerSource, BatteryStatus batteryStatus) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPowerConnected");
        Map<String, Object> data = new HashMap<>();
        // powerSource and batteryStatus must be non-null, since toString is called on both.
        data.put("powerSource", powerSource.toString());
        data.put("batteryStatus", batteryStatus.toString());
        logEvent("EmvSwipeReader_onPowerConnected", data);
    }

    @Override
    public void onPowerDisconnected(PowerSource powerSource) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onPowerDisconnected");
        Map<String, Object> data = new HashMap<>();
        data.put("powerSource", powerSource.toString());
        logEvent("EmvSwipeReader_onPowerDisconnected", data);
    }

    @Override
    public void onDeviceReset(boolean b, DeviceResetReason deviceResetReason) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onDeviceReset");
        Map<String, Object> data = new HashMap<>();
        data.put("b", b);
        data.put("deviceResetReason", deviceResetReason != null ? deviceResetReason.toString() : "");
        logEvent("EmvSwipeReader_onDeviceReset", data);

        // Dispatch device reset event
        stateMachine.processEvent(EmvReaderStateMachine.Event.RECEIVED_DEVICE_RESET, deviceResetReason);

        // Note: emvResetListener callback will be called in onReturnDeviceInfo after reset completes
    }

    @Override
    public void onDeviceResetAlert(int i) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onDeviceResetAlert");
        Map<String, Object> data = new HashMap<>();
        data.put("i", i);
        logEvent("EmvSwipeReader_onDeviceResetAlert", data);
    }

    @Override
    public void onEnterStandbyMode() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onEnterStandbyMode");
    }

    @Override
    public void onReturnWatchdogTimerReset() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnWatchdogTimerReset");
        logEvent("EmvSwipeReader_onReturnWatchdogTimerReset");
    }

    @Override
    public void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> hashtable) {
        // hashtable and nfcDetectCardResult must be non-null, since both are dereferenced before
        // the switch.
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnNfcDetectCardResult: " + nfcDetectCardResult + ":\n" + hashtable.toString());
        switch (nfcDetectCardResult) {
            case CARD_DETECTED:
                // Each detection increments the tap count and broadcasts the UID read from the
                // nfcCardUID key, cast to String.
                rfidTappedCount++;
                Intent broadCastIntent = new Intent("com.garbevia.tools.device.RFID_TAG_READ");
                broadCastIntent.putExtra("com.garbevia.tools.device.EXTRA_UID", (String) hashtable.get("nfcCardUID"));
                mContext.sendBroadcast(broadCastIntent);
                break;
            case CARD_REMOVED:
                // Card removal ends the session for the status listener; other results are only
                // logged.
                if (readerStatusListener != null) {
                    readerStatusListener.onRfidReaderClosed();
                }
                break;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("nfcDetectCardResult", nfcDetectCardResult.toString());
        data.put("data", hashtable);
        logEvent("EmvSwipeReader_onReturnNfcDetectCardResult", data);
    }

    @Override
    public void onReturnControlLEDResult(boolean b, String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnControlLEDResult");
    }

    @Override
    public void onReturnVasResult(VASResult vasResult, Hashtable<String, Object> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnVasResult");
    }

    @Override
    public void onRequestStartEmv() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestStartEmv");
        logEvent("EmvSwipeReader_onRequestStartEmv");
    }

    @Override
    public void onBarcodeReaderConnected() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBarcodeReaderConnected");
    }

    @Override
    public void onBarcodeReaderDisconnected() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBarcodeReaderDisconnected");
    }

    @Override
    public void onReturnBarcode(String s) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnBarcode");
    }

    @Override
    public void onReturnReadTerminalSettingResult(Hashtable<String, Object> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadTerminalSettingResult");
    }

    @Override
    public void onReturnRemoveCAPKResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnRemoveCAPKResult");
    }

    @Override
    public void onDeviceDisplayingPrompt() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onDeviceDisplayingPrompt");
    }

    @Override
    public void onRequestKeypadResponse() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestKeypadResponse");
    }

    @Override
    public void onReturnDisplayPromptResult(DisplayPromptResult displayPromptResult) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnDisplayPromptResult");
    }

    @Override
    public void onBTRequestPairing() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onBTRequestPairing");
    }

    @Override
    public void onReturnSetPinPadButtonsResult(boolean b) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnSetPinPadButtonsResult: " + b);
    }

    @Override
    public void onReturnFunctionKey(FunctionKey functionKey) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnFunctionKey: " + functionKey);
    }

    @Override
    public void onHardwareFunctionalTestResult(int testId, int resultCode, String jsonResult) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onHardwareFunctionalTestResult: " + jsonResult);
    }

    @Override
    public void onReturnUpdateDisplayStringResult(boolean flag, String result) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateDisplayStringResult");
    }

    @Override
    public void onReturnReadDisplayStringResult(boolean flag, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadDisplayStringResult");
    }

    @Override
    public void onReturnReadDisplaySettingsResult(boolean flag, Hashtable<String, Object> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnReadDisplaySettingsResult");
    }

    @Override
    public void onRequestSelectAccountType() {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestSelectAccountType");
    }

    @Override
    public void onReturnAmount(AmountInputResult amountInputResult, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnAmount: " + amountInputResult + "\n" + hashtable);
    }

    @Override
    public void onReturnUpdateAIDResult(Hashtable<String, Object> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnUpdateAIDResult");
    }

    @Override
    public void onRequestManualPanEntry(ManualPanEntryType manualPanEntryType) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestManualPanEntry: " + manualPanEntryType);
    }

    @Override
    public void onRequestDisplayAsterisk(String s, int i) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestDisplayAsterisk: " + s + "/" + i);
    }

    @Override
    public void onRequestVirtuCryptPEDIResponse(boolean b, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestVirtuCryptPEDIResponse: " + b + "\n" + hashtable);
    }

    @Override
    public void onReturnVirtuCryptPEDICommandResult(boolean b, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnVirtuCryptPEDICommandResult: " + b + "\n" + hashtable);
    }

    @Override
    public void onRequestVirtuCryptPEDKResponse(boolean flag, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onRequestVirtuCryptPEDKResponse: " + flag + "\n" + hashtable);
    }

    @Override
    public void onReturnVirtuCryptPEDKCommandResult(boolean flag, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnVirtuCryptPEDKCommandResult: " + flag + "\n" + hashtable);
    }

    @Override
    public void onReturnRemoteKeyInjectionResult(BBDeviceOTAController.OTAResult otaResult, String data) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnRemoteKeyInjectionResult");
    }

    @Override
    public void onReturnRemoteFirmwareUpdateResult(BBDeviceOTAController.OTAResult otaResult, String data) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnRemoteFirmwareUpdateResult: " + otaResult + ", " + data);
        // Firmware and config results share one handler, and updateType decides which labels and
        // follow-up it uses.
        onReturnRemoteFirmwareOrConfigUpdateResult(otaResult, data);

        Map<String, Object> updateData = new HashMap<>();
        // otaResult must be non-null, since toString is called here and the shared handler
        // switches on it.
        updateData.put("otaResult", otaResult.toString());
        updateData.put("message", data);
        logEvent("EmvSwipeReader_onReturnRemoteFirmwareUpdateResult", updateData);
    }

    @Override
    public void onReturnRemoteConfigUpdateResult(BBDeviceOTAController.OTAResult otaResult, String data) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnRemoteConfigUpdateResult");
        onReturnRemoteFirmwareOrConfigUpdateResult(otaResult, data);

        Map<String, Object> updateData = new HashMap<>();
        updateData.put("otaResult", otaResult.toString());
        updateData.put("message", data);
        updateData.put("otaResult_is_success", otaResult == BBDeviceOTAController.OTAResult.SUCCESS);
        updateData.put("firmwareOrConfigUpdateProgressDialog_is_null", firmwareOrConfigUpdateProgressDialog == null);
        logEvent("EmvSwipeReader_onReturnRemoteConfigUpdateResult", updateData);
    }

    private void onReturnRemoteFirmwareOrConfigUpdateResult(BBDeviceOTAController.OTAResult otaResult, String data) {
        // Builds the failure text from the contact string, the update-type label, one string per
        // result, and the response data. SUCCESS adds nothing. For example, FAILED on a config run
        // gives contact text, the config result label, the failed text and a newline, then the
        // response label and data.
        String resultMessage = "";
        String updateTypeLabel = mContext.getString(Objects.equals(updateType, "config") ? R.string.remote_config_update_result : R.string.remote_firmware_update_result);

        switch (otaResult) {
            case BATTERY_LOW_ERROR:
                resultMessage += mContext.getString(R.string.contact_bestring);
                resultMessage += updateTypeLabel + mContext.getString(R.string.battery_low_error) + "\n";
                break;
            case DEVICE_COMM_ERROR:
                resultMessage += mContext.getString(R.string.contact_bestring);
                resultMessage += updateTypeLabel + mContext.getString(R.string.device_comm_error) + "\n";
                break;
            case FAILED:
                resultMessage += mContext.getString(R.string.contact_bestring);
                resultMessage += updateTypeLabel + mContext.getString(R.string.failed) + "\n";
                break;
            case NO_UPDATE_REQUIRED:
                resultMessage += mContext.getString(R.string.contact_bestring);
                resultMessage += updateTypeLabel + mContext.getString(R.string.no_update_required) + "\n";
                break;
            case SERVER_COMM_ERROR:
                resultMessage += mContext.getString(R.string.contact_bestring);
                resultMessage += updateTypeLabel + mContext.getString(R.string.server_comm_error) + "\n";
                break;
            case SETUP_ERROR:
                resultMessage += mContext.getString(R.string.contact_bestring);
                resultMessage += updateTypeLabel + mContext.getString(R.string.setup_error) + "\n";
                break;
            case STOPPED:
                resultMessage += mContext.getString(R.string.contact_bestring);
                resultMessage += updateTypeLabel + mContext.getString(R.string.stopped) + "\n";
                break;
            case SUCCESS:
                break;
        }

        if (otaResult != BBDeviceOTAController.OTAResult.SUCCESS) {
            resultMessage += mContext.getString(R.string.response_message) + data;
        }

        Log.d(TAG, updateType + " Update Result: " + resultMessage);

        Map<String, Object> resultLogData = new HashMap<>();
        resultLogData.put("otaResult", otaResult.toString());
        resultLogData.put("message", data);
        resultLogData.put("otaResult_is_success", otaResult == BBDeviceOTAController.OTAResult.SUCCESS);
        resultLogData.put("firmwareOrConfigUpdateProgressDialog_is_null", firmwareOrConfigUpdateProgressDialog == null);
        logEvent("EmvSwipeReader_onReturnRemoteFirmwareOrConfigUpdateResult", resultLogData);

        // With no dialog, the update was not started here or has already ended, so only the stored
        // type, version and listener are cleared.
        if (firmwareOrConfigUpdateProgressDialog != null) {
            if (otaResult == BBDeviceOTAController.OTAResult.SUCCESS) {
                // On config success, device-info and check-card-cancel events are sent and the
                // cancel is issued, so the state machine can follow the cancel result with a
                // device info request. The success dialog then appears without a warning.
                if (Objects.equals(updateType, "config")) {
                    EmvReaderStateMachine.State currentState = stateMachine.getState();
                    if (currentState != EmvReaderStateMachine.State.WAITING_DEVICE_INFO) {
                        stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_GET_DEVICE_INFO);
                    }
                    stateMachine.processEvent(EmvReaderStateMachine.Event.REQUEST_CANCEL_CHECK_CARD);
                    if (bbDeviceController != null) {
                        bbDeviceController.cancelCheckCard();
                    }

                    try {
                        firmwareOrConfigUpdateProgressDialog.dismiss();
                        showFirmwareOrConfigResultDialog(mContext.getString(R.string.remote_config_update_result) + mContext.getString(R.string.success), false);
                    } catch (Exception e) {
                        Log.d(TAG, "Dialog dismiss error");
                        Map<String, Object> data2 = new HashMap<>();
                        data2.put("func", "onReturnRemoteFirmwaraeOrConfigUpdateResult");
                        logEvent("dialog_dismiss_error", data2);
                    }
                } else {
                    // Firmware success still waits for the reader to reconnect: the dialog becomes
                    // indeterminate and WALKER_UPDATE_FINISHING_COUNTDOWN starts, and a reconnect
                    // or the timeout then decides the result.
                    isFinishingUpdate.set(true);
                    firmwareOrConfigUpdateProgressDialog.setIndeterminate(true);
                    firmwareOrConfigUpdateProgressDialog.setTitle(mContext.getString(R.string.remote_firmware_update_finishing));
                    resetWalkerUpdateTimer();
                }
            } else {
                // Any result other than success shows the built message with Retry and Cancel.
                showFirmwareOrConfigResultDialog(resultMessage, true);
            }
        } else {
            updateType = null;
            updateVersion = null;
            firmwareOrConfigUpdateListener = null;
        }
    }

    @Override
    public void onReturnLocalFirmwareUpdateResult(BBDeviceOTAController.OTAResult otaResult, String data) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnLocalFirmwareUpdateResult");
    }

    @Override
    public void onReturnLocalConfigUpdateResult(BBDeviceOTAController.OTAResult otaResult, String data) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnLocalConfigUpdateResult");
    }

    @Override
    public void onReturnOTAProgress(double percentage) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnOTAProgress: " + percentage);
        // Ignored when no update dialog is open; the int cast truncates fractions.
        if (firmwareOrConfigUpdateProgressDialog != null) {
            firmwareOrConfigUpdateProgressDialog.setProgress((int) percentage);
        }
    }

    @Override
    public void onReturnTargetVersionResult(BBDeviceOTAController.OTAResult otaResult, Hashtable<String, String> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnTargetVersionResult");
        // Config lookup without a version. If the server reports no version, or the same version
        // the reader already has, a no-update-needed warning with Retry is shown; otherwise the
        // config update starts.
        if (firmwareOrConfigUpdateProgressDialog != null) {
            if (hashtable != null) {
                String configVersion = hashtable.get("terminalSettingVersion");
                if (configVersion == null || Objects.equals(terminalSettingVersion, configVersion)) {
                    try {
                        firmwareOrConfigUpdateProgressDialog.dismiss();
                        showFirmwareOrConfigResultDialog(firmwareOrConfigUpdateProgressDialog.getContext().getString(R.string.config_no_need_to_update), true);
                    } catch (Exception e) {
                        Log.d(TAG, "Dialog dismiss error");
                        Map<String, Object> data = new HashMap<>();
                        data.put("func", "onReturnTargetVersionResult");
                        logEvent("dialog_dismiss_error", data);
                    }
                } else {
                    remoteConfigUpdate(configVersion);
                }
            }
        }

        Map<String, Object> data = new HashMap<>();
        data.put("otaResult", otaResult != null ? otaResult.toString() : "");
        data.put("hashtable", hashtable != null ? hashtable.toString() : "");
        logEvent("EmvSwipeReader_onReturnTargetVersionResult", data);
    }

    @Override
    public void onReturnTargetVersionListResult(BBDeviceOTAController.OTAResult otaResult, List<Hashtable<String, String>> list, String data) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnTargetVersionListResult");

        Map<String, Object> listData = new HashMap<>();
        listData.put("otaResult", otaResult != null ? otaResult.toString() : "");
        listData.put("list", list != null ? list.toString() : "");
        logEvent("EmvSwipeReader_onReturnTargetVersionListResult", listData);
    }

    @Override
    public void onReturnSetTargetVersionResult(BBDeviceOTAController.OTAResult otaResult, String data) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnSetTargetVersionResult");
        if (firmwareOrConfigUpdateProgressDialog != null) {
            // Only SERVER_COMM_ERROR counts as failure; any other result, including null, goes on
            // to the config update. A Resource not found message with a known target version is
            // reworded to name that version.
            if (otaResult != null && otaResult.toString().equals("SERVER_COMM_ERROR")) {
                try {
                    firmwareOrConfigUpdateProgressDialog.dismiss();
                    showFirmwareOrConfigResultDialog(firmwareOrConfigUpdateProgressDialog.getContext().getString(R.string.set_config_exception) + (data.contains("Resource not found") && updateVersion != null ? "Config version " + updateVersion + " not found" : data), true);
                } catch (Exception e) {
                    Log.d(TAG, "Dialog dismiss error");
                    Map<String, Object> dialogData = new HashMap<>();
                    dialogData.put("func", "onReturnSetTargetVersionResult");
                    logEvent("dialog_dismiss_error", dialogData);
                }
            } else {
                remoteConfigUpdate(null);
            }
        }

        Map<String, Object> resultData = new HashMap<>();
        resultData.put("otaResult", otaResult != null ? otaResult.toString() : "");
        resultData.put("s", data);
        logEvent("EmvSwipeReader_onReturnSetTargetVersionResult", resultData);
    }

    @Override
    public void onReturnOTADebugLog(Hashtable<String, Object> hashtable) {
        Log.d(TAG, "@@@@@@@@@@@@@@@@ On onReturnOTADebugLog: " + hashtable);
    }

    /**
     * Sets the listener notified when the RFID/NFC reader is closed.
     *
     * @param readerStatusListener the reader status listener
     * @see #startNFCDetection()
     */
    public void setReaderStatusListener(ReaderStatusListener readerStatusListener) {
        this.readerStatusListener = readerStatusListener;
    }

    public void clearReaderStatusListener() {
        readerStatusListener = null;
    }

    /**
     * Log event.
     *
     * @param eventAction the event action
     */
    private void logEvent(String eventAction) {
        // Starts an empty map so the two-argument form can add the common fields.
        Map<String, Object> data = new HashMap<>();
        logEvent(eventAction, data);
    }

    /**
     * Log event.
     *
     * @param eventAction the event action
     * @param data        the data
     */
    private void logEvent(String eventAction,
                          Map<String, Object> data) {
        // Adds connection, reset, update and entry flags, listener presence and state to the
        // caller's map in place, then hands the map to the logger. Any exception is printed and
        // the event is dropped. With no logger nothing happens.
        if (logger != null) {
            try {
                data.put("isConnected", isConnected());
                data.put("isConnecting", isConnecting());
                data.put("isResetting", isResetting());
                data.put("isFinishingUpdate", isFinishingUpdate.get());
                data.put("isSwipeEnabled", isSwipeEnabled.get());
                data.put("isChipEnabled", isChipEnabled.get());
                data.put("emvResetListener_isnull", emvResetListener == null);
                data.put("mListener_isnull", mListener == null);
                data.put("state", stateMachine.getState() != null ? stateMachine.getState().toString() : "null");

                logger.logEvent(eventAction, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static variants for static methods and handlers. They leave out the listener-presence
     * fields, which need an instance.
     */
    static private void logEventStatic(String eventAction) {
        Map<String, Object> data = new HashMap<>();
        logEventStatic(eventAction, data);
    }

    static private void logEventStatic(String eventAction,
                                       Map<String, Object> data) {
        if (logger != null) {
            try {
                data.put("isConnected", isConnected());
                data.put("isConnecting", isConnecting());
                data.put("isResetting", isResetting());
                data.put("isFinishingUpdate", isFinishingUpdate.get());
                data.put("isSwipeEnabled", isSwipeEnabled.get());
                data.put("isChipEnabled", isChipEnabled.get());
                data.put("state", stateMachine.getState() != null ? stateMachine.getState().toString() : "null");

                logger.logEvent(eventAction, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets rfid tapped count.
     *
     * @return the rfid tapped count
     */
    public static Integer getRfidTappedCount() {
        return rfidTappedCount;
    }

    /**
     * Reset rfid tapped count.
     */
    public static void resetRfidTappedCount() {
        rfidTappedCount = 0;
    }

    /**
     * Get the current connection mode used by the BBDevice SDK.
     *
     * @return connection mode string or "null" if controller not initialized
     */
    public static String getConnectionMode() {
        // Returns the text null rather than a null reference, so callers can concatenate the
        // result. Otherwise it returns the mode name followed by its numeric value in parentheses.
        if (bbDeviceController == null) {
            return "null";
        }
        BBDeviceController.ConnectionMode mode = bbDeviceController.getConnectionMode();
        if (mode == null) {
            return "null";
        }
        return mode + "(" + mode.getValue() + ")";
    }

    /**
     * A new table on every call, so callers can add update keys without affecting one another.
     */
    private Hashtable<String, Object> getInputLoginData() {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("vendorID", FIRMWARE_VENDOR_ID);
        params.put("appID", FIRMWARE_APP_ID);
        params.put("vendorSecret", FIRMWARE_VENDOR_SECRET);
        params.put("appSecret", FIRMWARE_APP_SECRET);
        return params;
    }

    /**
     * Consumer for diagnostic log events.
     *
     */
    public interface LogConsumer {
        /**
         * Log event.
         *
         * @param eventType the event type
         * @param data      the data
         */
        void logEvent(String eventType,
                      Map<String, Object> data);
    }

    /**
     * Receives the card-reading callbacks. While it is set, swipe results are not broadcast, and
     * it is left to answer online-process requests through sendOnlineProcessResult.
     */
    public interface BestRingEMVListener {

        /**
         * On Usb Disconnected.
         */
        void onUsbDisconnected();

        /**
         * Called when the reader is waiting for a card.
         *
         * @param checkCardMode the CheckCardMode . In {@link CheckCardMode#SWIPE} mode, it will only detect swipes.
         */
        void onWaitingForCard(CheckCardMode checkCardMode);

        /**
         * On return check card result.
         *
         * @param checkCardResult the check card result
         * @param hashtable       the credit card value
         */
        void onReturnCheckCardResult(BBDeviceController.CheckCardResult checkCardResult, Hashtable<String, String> hashtable);

        /**
         * On request set amount trigger a transaction.
         */
        void onRequestSetAmount();

        /**
         * On request clear display.
         */
        void onRequestClearDisplay();

        /**
         * On error.
         *
         * @param errorState   the error state
         * @param errorMessage the error message
         */
        void onError(BBDeviceController.Error errorState, String errorMessage);

        /**
         * On request display text.
         *
         * @param displayText the display text
         * @param text        the text
         */
        void onRequestDisplayText(BBDeviceController.DisplayText displayText, String text);

        /**
         * On request final confirm.
         */
        void onRequestFinalConfirm();

        /**
         * On request online process.
         *
         * @param tlv the tlv
         */
        void onRequestOnlineProcess(String tlv);
    }

    /**
     * Called once a reset completes: after device info following WAITING_DEVICE_RESET, or
     * immediately on WisePOS E.
     */
    public interface EMVResetListener {

        /**
         * On device reset.
         */
        void onDeviceReset();
    }

    /**
     * Told when an NFC session ends: on card removal, on a data exchange result, or when a stop is
     * issued with no controller.
     */
    public interface ReaderStatusListener {

        /**
         * On rfid reader closed.
         */
        void onRfidReaderClosed();
    }

}
