// Stands in for the BBPOS card reader device SDK's over-the-air update controller
// (com.bbpos.bbdevice.ota), which no registry serves. There is no update server behind it: the
// target config version is the one the app sets (setTargetVersionWithData), or the reader's own
// when none is set, and no firmware newer than the reader's is known. A config update installs the
// target version on the reader of the given BBDeviceController; results reach the listener
// asynchronously on the main thread.
package com.bbpos.bbdevice.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bbpos.bbdevice.BBDeviceController;

import java.util.Hashtable;
import java.util.List;

/**
 * Keeps one shared instance: later getInstance calls return it with the new listener and ignore
 * the context. The get and start methods read the reader through the controller given to
 * setBBDeviceController, so before that call they report DEVICE_COMM_ERROR.
 * setTargetVersionWithData must come before startRemoteConfigUpdate, which otherwise reports
 * NO_UPDATE_REQUIRED. Each result is posted to the listener, never returned, and the request
 * tables passed to the get and start methods are ignored.
 */
public class BBDeviceOTAController {

    private static final String TAG = BBDeviceOTAController.class.getSimpleName();
    private static final String API_VERSION = "1.0";

    private static BBDeviceOTAController instance;
    private static boolean debugLogEnabled;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BBDeviceOTAControllerListener listener;
    private BBDeviceController deviceController;
    private String targetConfigVersion;

    private BBDeviceOTAController(BBDeviceOTAControllerListener listener) {
        this.listener = listener;
    }

    public static synchronized BBDeviceOTAController getInstance(Context context, BBDeviceOTAControllerListener listener) {
        if (instance == null) {
            instance = new BBDeviceOTAController(listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    public static String getApiVersion() {
        return API_VERSION;
    }

    public void setBBDeviceController(BBDeviceController controller) {
        deviceController = controller;
    }

    public void setOTAServerURL(String url) {
        if (debugLogEnabled) {
            Log.d(TAG, "OTA server URL " + url + " (not contacted)");
        }
    }

    public synchronized void setTargetVersionWithData(Hashtable<String, Object> data) {
        Object version = data.get("terminalSettingVersion");
        targetConfigVersion = version != null ? version.toString() : null;
        handler.post(() -> listener.onReturnSetTargetVersionResult(OTAResult.SUCCESS, "Target config version " + targetConfigVersion));
    }

    public synchronized void getTargetVersionWithData(Hashtable<String, String> data) {
        Hashtable<String, String> info = deviceInfo();
        if (info == null) {
            handler.post(() -> listener.onReturnTargetVersionResult(OTAResult.DEVICE_COMM_ERROR, null));
            return;
        }
        Hashtable<String, String> target = new Hashtable<>();
        target.put("terminalSettingVersion", targetConfigVersion != null ? targetConfigVersion : info.get("terminalSettingVersion"));
        handler.post(() -> listener.onReturnTargetVersionResult(OTAResult.SUCCESS, target));
    }

    public synchronized void startRemoteConfigUpdate(Hashtable<String, Object> data) {
        Hashtable<String, String> info = deviceInfo();
        String version = targetConfigVersion;
        if (info == null) {
            handler.post(() -> listener.onReturnRemoteConfigUpdateResult(OTAResult.DEVICE_COMM_ERROR, "Device not connected"));
        } else if (version == null || version.equals(info.get("terminalSettingVersion"))) {
            handler.post(() -> listener.onReturnRemoteConfigUpdateResult(OTAResult.NO_UPDATE_REQUIRED, "Config " + info.get("terminalSettingVersion") + " is up to date"));
        } else {
            deviceController.writeTerminalSettingVersion(version);
            handler.post(() -> listener.onReturnOTAProgress(100));
            handler.post(() -> listener.onReturnRemoteConfigUpdateResult(OTAResult.SUCCESS, "Config updated to " + version));
        }
    }

    public synchronized void startRemoteFirmwareUpdate(Hashtable<String, Object> data) {
        Hashtable<String, String> info = deviceInfo();
        if (info == null) {
            handler.post(() -> listener.onReturnRemoteFirmwareUpdateResult(OTAResult.DEVICE_COMM_ERROR, "Device not connected"));
        } else {
            handler.post(() -> listener.onReturnRemoteFirmwareUpdateResult(OTAResult.NO_UPDATE_REQUIRED, "Firmware " + info.get("firmwareVersion") + " is the latest"));
        }
    }

    private Hashtable<String, String> deviceInfo() {
        return deviceController != null ? deviceController.readDeviceInfo() : null;
    }

    public enum OTAResult {
        SUCCESS, BATTERY_LOW_ERROR, DEVICE_COMM_ERROR, FAILED, NO_UPDATE_REQUIRED, SERVER_COMM_ERROR, SETUP_ERROR, STOPPED
    }

    public enum TargetVersionType {
        CONFIG
    }

    public interface BBDeviceOTAControllerListener {
        void onReturnRemoteKeyInjectionResult(OTAResult otaResult, String data);
        void onReturnRemoteFirmwareUpdateResult(OTAResult otaResult, String data);
        void onReturnRemoteConfigUpdateResult(OTAResult otaResult, String data);
        void onReturnLocalFirmwareUpdateResult(OTAResult otaResult, String data);
        void onReturnLocalConfigUpdateResult(OTAResult otaResult, String data);
        void onReturnOTAProgress(double percentage);
        void onReturnTargetVersionResult(OTAResult otaResult, Hashtable<String, String> hashtable);
        void onReturnTargetVersionListResult(OTAResult otaResult, List<Hashtable<String, String>> list, String data);
        void onReturnSetTargetVersionResult(OTAResult otaResult, String data);
        void onReturnOTADebugLog(Hashtable<String, Object> hashtable);
    }
}
