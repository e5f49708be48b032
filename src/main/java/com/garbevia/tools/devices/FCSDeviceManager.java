/*
 * Static hub that owns two card readers, an internal RFID peripheral and an EMV reader, along with
 * the USB manager; init sets all of them up. refresh scans the attached USB devices. It asks for
 * permission for the first matching reader that lacks it and initialises the readers that already
 * have it. When no permission request is pending, it broadcasts BROADCAST_ALL_DEVICES_GOOD. A
 * one-shot receiver answers the permission dialog by running a forced refresh, so a scan moves
 * forward one permission at a time. The start and stop methods switch RFID polling and EMV NFC
 * detection on and off, and the EMV stop waits out any USB connection in progress.
 */
package com.garbevia.tools.devices;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.garbevia.tools.devices.impl.EmvReaderStateMachine;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.garbevia.tools.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class FCSDeviceManager {
    private static final String TAG = FCSDeviceManager.class.getName();
    /**
     * Intent keys and actions for device events; of these, only BROADCAST_ALL_DEVICES_GOOD is sent
     * from this class, by refresh.
     */
    public static final String EXTRA_TAG_UID = "com.garbevia.tools.device.EXTRA_UID";
    public static final String EXTRA_EMV_SWIPE_CREDIT_CARD_DATA = "com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA";
    public static final String EXTRA_EMV_SWIPE_RESULT = "com.garbevia.tools.device.EMV_SWIPE_RESULT";
    public static final String BROADCAST_TAG_READ = "com.garbevia.tools.device.RFID_TAG_READ";
    public static final String BROADCAST_RFID_READER_CHANGED_STATUS = "com.garbevia.tools.device.RFID_READER_CHANGED_STATUS";
    public static final String BROADCAST_EMV_SWIPE_CREDIT_CARD_READ = "com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ";
    public static final String BROADCAST_WALKER_DISCONNECTED = "com.garbevia.tools.device.WALKER_DISCONNECTED";
    public static final String BROADCAST_ALL_DEVICES_GOOD = "com.garbevia.tools.device.ALL_DEVICES_GOOD";
    /**
     * Shared static state set by init; every method that dereferences these without a null check
     * depends on init having run first.
     */
    protected static Context mContext;
    private static UsbManager mUsbManager;
    protected static EmvSwipeReader mEmvSwipeReader;
    protected static RFIDPeripheral mRFIDReader;
    /**
     * Event sink set through setLogger; stopRfidReader, refresh and waitForConnectingThenRun call
     * it without a null check, so it must be set before any of them runs.
     */
    private static EmvSwipeReader.LogConsumer logger;
    /**
     * Only stored and returned here; nothing in this class reads it for its own decisions.
     */
    private static boolean keepACSLightsOn = false;
    /**
     * Set true by startRfidReader and false by stopRfidReader even when neither reader exists;
     * observableStopRfidReader leaves it unchanged.
     */
    private static boolean rfidStarted = false;
    /**
     * Device from the most recent permission request, read by the permission receiver to tell a
     * grant from a refusal; nothing here clears it.
     */
    private static UsbDevice mPendingPermissionDevice;
    /**
     * Action of the PendingIntent handed to requestPermission, and one of the two actions the
     * permission receiver listens for.
     */
    protected static final String ACTION_USB_PERMISSION = "com.garbevia.internalrfid.USB_PERMISSION";
    /**
     * One-shot receiver for the USB permission result. It unregisters itself first, then forces a
     * refresh so the device that was just granted gets checked again. A refusal ends there.
     */
    private static final BroadcastReceiver mPermissionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Logger.debug("ACTION RECEIVED: " + intent.getAction());
            // Unregistering before anything else keeps the receiver one-shot, so each permission
            // request, which registers it anew, is answered once.
            FCSDeviceManager.mContext.unregisterReceiver(this);
            // A refusal is detected only for the USB permission action with a pending device that
            // still lacks permission; the extra "permission" action, or a null pending device,
            // falls through to the forced refresh.
            if (ACTION_USB_PERMISSION.equals(intent.getAction()) && mPendingPermissionDevice != null
                    && !mUsbManager.hasPermission(mPendingPermissionDevice)) {
                Logger.debug("device permission refused: " + mPendingPermissionDevice.getDeviceName());
                return;
            }
            refresh("mPermissionBroadcastReceiver", true);
        }
    };

    /**
     * Must run before the other methods: it stores the context and builds both readers, which
     * refresh, the start methods and closeRfidReader use without null checks.
     */
    public static void init(final Context context) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mRFIDReader = new RFIDPeripheral(mContext, mUsbManager);
        mEmvSwipeReader = new EmvSwipeReader(mContext);
    }

    public static void setLogger(EmvSwipeReader.LogConsumer listener) {
        logger = listener;
    }

    public static EmvSwipeReader getEmvSwipeReader() {
        return mEmvSwipeReader;
    }

    public static RFIDPeripheral getRFIDReader() {
        return mRFIDReader;
    }

    public static boolean isKeepACSLightsOn() {
        return keepACSLightsOn;
    }

    public static void setKeepACSLightsOn(boolean keepACSLightsOn){
        FCSDeviceManager.keepACSLightsOn = keepACSLightsOn;
    }

    /**
     * No-op until init has built the reader; refresh calls it once the RFID device has permission.
     */
    public static void initRfidReader() {
        if (mRFIDReader != null) {
            mRFIDReader.init();
        }
    }

    /**
     * For example, startWalker false on a WisePOS E starts both PICC polling and NFC detection,
     * while startWalker true on other hardware starts only NFC detection on the EMV reader.
     */
    public static void startRfidReader(boolean startWalker) {
        rfidStarted = true;
        if (mRFIDReader != null && !startWalker) {
            mRFIDReader.startAutoPICCPolling();
        }
        if (mEmvSwipeReader != null && (EmvSwipeReader.isWisePOSE() || startWalker)) {
            mEmvSwipeReader.startNFCDetection();
        }
    }

    /**
     * Unlike the start path, PICC polling is stopped whatever stopWalker is, while the EMV stop
     * follows the same WisePOS E or walker rule as startRfidReader.
     */
    public static void stopRfidReader(boolean stopWalker) {
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("mRFIDReader_isnull", mRFIDReader == null);
        extraData.put("mEmvSwipeReader_isnull", mEmvSwipeReader == null);
        extraData.put("isWisePOSE", EmvSwipeReader.isWisePOSE());
        extraData.put("stopWalker", stopWalker);
        logger.logEvent("FCSDeviceManager_stopRfidReader", extraData);
        rfidStarted = false;
        if (mRFIDReader != null) {
            mRFIDReader.stopAutoPICCPolling();
        }
        if (mEmvSwipeReader != null && (EmvSwipeReader.isWisePOSE() || stopWalker)) {
            // The EMV stop is deferred past any USB connection in progress and may then run on a
            // background thread, so it can finish after this method returns.
            waitForConnectingThenRun("stopRfidReader", () -> {
                mEmvSwipeReader.stopNFCDetection();
            });
        }
    }

    /**
     * Observable version of stopRfidReader.
     *
     * This method:
     * 1. Stops NFC detection on the EMV reader
     * 2. Waits for the ReaderStatusListener callback
     * 3. Completes once that callback has fired
     * 4. Fails if the callback does not fire within the timeout
     *
     * @param stopWalker true to stop the EMV reader even when not on WisePOS E hardware
     * @param timeoutSeconds Maximum time to wait for the callback
     * @return Completable that completes when the reader status callback fires
     */
    public static Completable observableStopRfidReader(boolean stopWalker, long timeoutSeconds) {
        // This stop runs at call time, not when the returned Completable is subscribed.
        if (mRFIDReader != null) {
            mRFIDReader.stopAutoPICCPolling();
        }

        if (mEmvSwipeReader != null && (EmvSwipeReader.isWisePOSE() || stopWalker)) {
            // Signals when the reader status callback fires
            Subject<Object, Object> onCompleteSubject = PublishSubject.create();

            // Deferring means the listener is installed and the stop is sent only on subscription,
            // with the listener set first so it is in place before the stop request goes out.
            return Completable.defer(() -> {
                // Completes as soon as the stop request has been handed to the io scheduler; it
                // does not wait for the reader to answer.
                Completable openCompletable = Completable.fromAction(() -> {
                    mEmvSwipeReader
                        .observableStopNFCDetection()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe();
                });

                mEmvSwipeReader.setReaderStatusListener(() -> {
                    onCompleteSubject.onNext(new Object());
                    onCompleteSubject.onCompleted();
                    Log.d("FCSDeviceManager", "ReaderStatusListener callback called");
                });

                // merge completes only when both sources do, so completion hinges on the
                // listener's onCompleted; if that takes longer than timeoutSeconds, the
                // Completable errors instead. The listener is cleared when the subscription is
                // unsubscribed.
                return Completable.merge(openCompletable, onCompleteSubject.toCompletable())
                    .timeout(timeoutSeconds, TimeUnit.SECONDS)
                    .doOnUnsubscribe(() -> {
                        mEmvSwipeReader.clearReaderStatusListener();
                    });
            });
        }

        // Without a WisePOS E or stopWalker there is nothing to wait for, so the result completes
        // at once after PICC polling has been stopped.
        return Completable.complete();
    }


    /**
     * Requires init; mRFIDReader is used without a null check.
     */
    public static void closeRfidReader() {
        mRFIDReader.close();
    }

    /**
     * Enables swipe, chip and contactless, then opens the named reader through the USB manager.
     * The four variants below follow the same order and differ only in the flags: swipe only, chip
     * plus contactless, chip only, and contactless only.
     */
    public static void startEmvReader(String readerName) {
        mEmvSwipeReader.setIsSwipeEnabled(true);
        mEmvSwipeReader.setIsChipEnabled(true);
        mEmvSwipeReader.setIsContactlessEnabled(true);
        mEmvSwipeReader.open(mUsbManager, readerName);
    }

    public static void startEmvSwipeReader(String readerName) {
        mEmvSwipeReader.setIsSwipeEnabled(true);
        mEmvSwipeReader.setIsChipEnabled(false);
        mEmvSwipeReader.setIsContactlessEnabled(false);
        mEmvSwipeReader.open(mUsbManager, readerName);
    }

    public static void startEmvDipTapReader(String readerName) {
        mEmvSwipeReader.setIsSwipeEnabled(false);
        mEmvSwipeReader.setIsChipEnabled(true);
        mEmvSwipeReader.setIsContactlessEnabled(true);
        mEmvSwipeReader.open(mUsbManager, readerName);
    }

    public static void startEmvInsertReader(String readerName) {
        mEmvSwipeReader.setIsSwipeEnabled(false);
        mEmvSwipeReader.setIsChipEnabled(true);
        mEmvSwipeReader.setIsContactlessEnabled(false);
        mEmvSwipeReader.open(mUsbManager, readerName);
    }

    public static void startEmvTapReader(String readerName) {
        mEmvSwipeReader.setIsSwipeEnabled(false);
        mEmvSwipeReader.setIsChipEnabled(false);
        mEmvSwipeReader.setIsContactlessEnabled(true);
        mEmvSwipeReader.open(mUsbManager, readerName);
    }

    /**
     * Disconnects the EMV reader.
     */
    public static void disconnectEMVReader() {
        mEmvSwipeReader.disconnect();
    }

    /**
     * Closes the RFID reader if the given UsbDevice is the RFID reader.
     *
     * @param device the device that was detached.
     */
    public static void disconnectDevice(UsbDevice device) {
        // A detached EMV reader is not handled here; only the RFID reader is closed.
        if (mRFIDReader.isUsbDevice(device)) {
            closeRfidReader();
        }
    }

    /**
     * Refreshes the device connections: initializes any attached supported
     * reader, requesting USB permission where it is missing.
     */
    public static void refresh(String source) {
        // Unforced refresh; the permission receiver passes true instead.
        refresh(source, false);
    }

    public static void refresh(String source, boolean forced) {
        // State is read once here and used for every decision below, even if the state machine
        // changes during the scan; it is null when init has not built the EMV reader.
        EmvReaderStateMachine.State state = mEmvSwipeReader != null ? EmvSwipeReader.getState() : null;
        Log.d(TAG, "@@@@@@@@@@@@@@@@ FCSDeviceManager.refresh: source=" + source + ", force=" + forced + ", state=" + state);

        logRefreshEvent(source, forced);

        // Skip the refresh while a connection is already in progress.
        if (mEmvSwipeReader != null && EmvSwipeReader.isConnecting()) {
            // Nothing is scanned and no ALL_DEVICES_GOOD broadcast is sent in this case; a later
            // refresh has to pick the devices up.
            Log.d(TAG, "@@@@@@@@@@@@@@@@ refresh skipped: already connecting, state=" + state);
            Map<String, Object> skipData = new HashMap<>();
            skipData.put("source", source);
            skipData.put("state", state != null ? state.toString() : "null");
            logger.logEvent("FCSDeviceManager_refresh_skipped_connecting", skipData);
            return;
        }

        // A WisePOS E reader is initialised without waiting for a USB device; if the loop below
        // also matches one, init runs a second time in the same refresh.
        if (EmvSwipeReader.isWisePOSE()) {
            Logger.debug("Found hardware is WisePOS E");
            // Only reset to WAITING_USB_START if currently DISCONNECTED
            if (state == EmvReaderStateMachine.State.DISCONNECTED) {
                Log.d(TAG, "@@@@@@@@@@@@@@@@ WisePOS E detected but state is DISCONNECTED, transitioning to WAITING_USB_START");
                EmvSwipeReader.processStateMachineEvent(EmvReaderStateMachine.Event.REQUEST_USB_START);
            }
            mEmvSwipeReader.init(source, forced);
        }

        // Set when a permission request goes out; it both ends the scan and suppresses the
        // ALL_DEVICES_GOOD broadcast.
        boolean isPermissionStopped = false;
        // Per-device details for the log; a device that triggers a permission request is left out,
        // because the loop breaks before adding it.
        List<Map<String, Object>> USBDevices = new ArrayList<>();
        // Iterate over the attached USB devices, checking if any of them are
        // supported.
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            Logger.debug("connected device: " + device.getDeviceName());
            Map<String, Object> deviceInfo = new HashMap<>();
            deviceInfo.put("vendor_id", device.getVendorId());
            deviceInfo.put("device_name", device.getDeviceName());
            deviceInfo.put("device_id", device.getDeviceId());
            deviceInfo.put("product_id", device.getProductId());
            // Both readers are dereferenced here, so refresh needs init even though the checks
            // above tolerate a null EMV reader.
            deviceInfo.put("mEmvSwipeReader_isUsbDevice", mEmvSwipeReader.isUsbDevice(device));
            deviceInfo.put("mRFIDReader_isUsbDevice", mRFIDReader.isUsbDevice(device));
            if (mEmvSwipeReader.isUsbDevice(device)) {
                Logger.debug("Found the EMV reader device");

                // The first device lacking permission stops the whole scan. The receiver's forced
                // refresh rescans from the start once the user grants it.
                if (!checkDeviceForPermission(device)) {
                    isPermissionStopped = true;
                    break;
                }

                // If we're DISCONNECTED, USB_DETACHING, or ERROR, request a USB start.
                if (state == EmvReaderStateMachine.State.DISCONNECTED
                        || state == EmvReaderStateMachine.State.USB_DETACHING
                        || state == EmvReaderStateMachine.State.ERROR) {
                    Log.d(TAG, "@@@@@@@@@@@@@@@@ Device detected but state is " + state + ", transitioning to WAITING_USB_START");
                    EmvSwipeReader.processStateMachineEvent(EmvReaderStateMachine.Event.REQUEST_USB_START);
                }

                // Runs for every matching EMV device that has permission, whatever the state,
                // including states not listed above.
                mEmvSwipeReader.init(source, forced);
            } else if (mRFIDReader.isUsbDevice(device)) {
                Logger.debug(String.format("vendor: %d product: %d", device.getVendorId(), device.getProductId()));
                // The device is handed to the RFID reader before the permission check, so it is
                // already set when the forced refresh comes back after a grant.
                mRFIDReader.setUsbDevice(device);
                if (!checkDeviceForPermission(device)) {
                    isPermissionStopped = true;
                    break;
                }
                initRfidReader();
            }
            USBDevices.add(deviceInfo);
        }
        logUSBDevices(USBDevices);
        // A refusal never leads here, because the receiver returns without refreshing, so no
        // broadcast follows a denied request.
        if (!isPermissionStopped) {
            Intent intent = new Intent(BROADCAST_ALL_DEVICES_GOOD);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Returns true only when permission is already held. Otherwise it records the device,
     * registers the one-shot receiver and starts the system permission request, then returns false
     * so the caller stops scanning.
     */
    private static boolean checkDeviceForPermission(UsbDevice device) {
        boolean toContinue = false;
        if (!mUsbManager.hasPermission(device)) {
            Logger.debug("requesting permission for device: " + device.getDeviceName());
            mPendingPermissionDevice = device;
            registerBroadcastReceiver();
            // FLAG_IMMUTABLE is used from API 23 (M) on, and older versions pass no flags; the
            // request code 0 is the same on every call.
            int mode = 0;
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                mode = PendingIntent.FLAG_IMMUTABLE;
            }
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), mode));
        } else {
            Logger.debug("device permission already granted: " + device.getDeviceName());
            toContinue = true;
        }
        return toContinue;
    }

    /**
     * Listens for the USB permission action and also for a bare "permission" action; either one
     * reaches the receiver, which then unregisters itself.
     */
    private static void registerBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USB_PERMISSION);
        intentFilter.addAction("permission");
        mContext.registerReceiver(mPermissionBroadcastReceiver, intentFilter);
    }

    public static boolean getRFIDStarted() {
        return rfidStarted;
    }

    /**
     * Runs the action once an in-progress USB connection has finished, waiting
     * on a background thread for at most 10 seconds; runs it immediately when
     * no connection is in progress.
     *
     * @param source Name of the caller, used for logging
     * @param action The action to run after the USB connecting completes
     */
    private static void waitForConnectingThenRun(String source, Runnable action) {
        // The waiting thread polls every 500 ms for up to 10000 ms, about 20 checks, and then runs
        // the action whether or not connecting has ended; still_connecting in the end log shows
        // which.
        if (mEmvSwipeReader != null && EmvSwipeReader.isConnecting()) {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ waitForConnectingThenRun: USB is connecting, waiting before " + source);
            Map<String, Object> connectingData = new HashMap<>();
            connectingData.put("source", source);
            connectingData.put("state", EmvSwipeReader.getState() != null ? EmvSwipeReader.getState().toString() : "null");
            logger.logEvent("FCSDeviceManager_waitForConnecting_start", connectingData);
            new Thread(() -> {
                long startTime = System.currentTimeMillis();
                // An interrupt ends the wait early, but the action still runs, on this background
                // thread rather than the caller's.
                while (EmvSwipeReader.isConnecting() && (System.currentTimeMillis() - startTime < 10000L)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                Map<String, Object> resumeData = new HashMap<>();
                resumeData.put("source", source);
                resumeData.put("waited_ms", System.currentTimeMillis() - startTime);
                resumeData.put("still_connecting", EmvSwipeReader.isConnecting());
                resumeData.put("state", EmvSwipeReader.getState() != null ? EmvSwipeReader.getState().toString() : "null");
                logger.logEvent("FCSDeviceManager_waitForConnecting_end", resumeData);
                action.run();
            }).start();
        } else {
            // With no connection in progress, the action runs synchronously on the caller's
            // thread.
            action.run();
        }
    }

    /**
     * Records the build identity and the WisePOS E check on every refresh, before the connecting
     * skip, so skipped refreshes are logged too.
     */
    private static void logRefreshEvent(String source, boolean forced) {
        Map<String, Object> startData = new HashMap<>();
        startData.put("build_MANUFACTURER", Build.MANUFACTURER);
        startData.put("build_HARDWARE", Build.HARDWARE);
        startData.put("EmvSwipeReader_isWisePOSE", EmvSwipeReader.isWisePOSE());
        startData.put("source", source);
        startData.put("force", forced);
        logger.logEvent("FCSDeviceManager_refresh", startData);
    }

    /**
     * Logs the collected device maps as one event under the key "devices".
     */
    private static void logUSBDevices(List<Map<String, Object>> allDevices) {
        Map<String, Object> devicesData = new HashMap<>();
        devicesData.put("devices", allDevices);

        logger.logEvent("FCSDeviceManager_refresh_usb_devices", devicesData);
    }
}
