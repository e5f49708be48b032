/*
 * Sets up the app process at startup: it initializes networking, the device manager and network
 * monitoring, then registers receivers for USB attach and detach, power connect and disconnect,
 * and screen on and off. The receivers call FCSDeviceManager and EmvSwipeReader: a detach
 * disconnects the device, attach and power changes ask for a refresh, and screen events either
 * reset the cart and relaunch a screen or release the EMV reader's USB link. Crash reports are
 * tagged with the Android ID and any stored asset ID, and the Firebase messaging token is fetched,
 * logged and sent on with the tablet ID. Activity lifecycle callbacks keep activityStack in resume
 * order so getLastActivity can find the most recent screen other than the initialization one.
 */
package com.garbevia.bestring;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.activities.AppInitializationActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.services.HeartbeatService;
import com.garbevia.bestring.services.VoidedOrderUploadService;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.utils.NetworkStateMonitor;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class BestRingApp extends MultiDexApplication {

    private static final String TAG = BestRingApp.class.getName();
 
    /**
     * Starts false and is not changed anywhere in this class.
     */
    public static boolean isAppInitialized = false;
    public static boolean isSuggestionWifiRequested = false;
    //resumed activities, at most one per activity class.
    private Stack<Activity> activityStack = new Stack<>();
    /**
     * Menu ID that the screen-on handler reopens; the default 0, or any negative value, means no
     * menu is locked, so waking the screen opens AppInitializationActivity instead.
     */
    private long lockedMenuId = 0;

    private static String ip = null;


    /**
     * Passes the device to FCSDeviceManager.disconnectDevice even when the extra is missing, but
     * tells EmvSwipeReader about the detach only when the detached device is the reader's own USB
     * device.
     */
    private BroadcastReceiver usbDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            Log.d(TAG, "@@@@@@@@@@@@@@@@ usbDetachedReceiver.onReceive: device=" + (device != null ? device.getDeviceName() : "null"));
            FirebaseLogUtils.getInstance().logEvent("usbDetachedReceiver");

            FCSDeviceManager.disconnectDevice(device);

            // Both null checks must pass before isUsbDevice is called, because the extra can be
            // absent and getEmvSwipeReader can return null.
            if (device != null && FCSDeviceManager.getEmvSwipeReader() != null) {
                if (FCSDeviceManager.getEmvSwipeReader().isUsbDevice(device)) {
                    EmvSwipeReader.notifyUsbDetached();
                }
            }
        }
    };

    /**
     * Forces a device refresh on USB attach, unless the EMV reader is rebooting, is inside its
     * reset cooldown, or has just reconnected during a reset.
     */
    private BroadcastReceiver usbAttachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            // The state is read once here, so both guards below test the same snapshot.
            boolean isRebooting = EmvSwipeReader.isRebooting();
            boolean isResetting = EmvSwipeReader.isResetting();
            boolean isConnected = EmvSwipeReader.isConnected();

            Log.d(TAG, "@@@@@@@@@@@@@@@@ usbAttachedReceiver.onReceive: device=" + (device != null ? device.getDeviceName() : "null") + 
                    ", state=" + EmvSwipeReader.getState());

            if (isRebooting || EmvSwipeReader.isResetCooldownActive()) {
                return;
            }

            // Guard against interfering with a recently re-established EMV connection
            if (isResetting && isConnected) {
                return;
            }

            // Passes true where the power receiver passes false; the first argument names the
            // trigger.
            FCSDeviceManager.refresh("usbAttachedReceiver", true);
        }
    };


    /**
     * Both power actions ask for a refresh, and the action string is added to the label so the two
     * triggers can be told apart.
     */
    private BroadcastReceiver powerConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG, "@@@@@@@@@@@@@@@@ powerConnectionReceiver.onReceive: action=" + action);

            FCSDeviceManager.refresh("powerConnectionReceiver_" + action, false);
        }
    };



    /**
     * On screen on, empties the cart and opens either the locked menu or the initialization
     * screen; on screen off, it detaches the EMV listener and, on API 28 and later, stops the
     * controller's USB link. WisePOS E terminals skip both paths, and the outer catch records any
     * exception instead of letting it leave onReceive.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                String action = intent.getAction();
                boolean isWisePOSE = EmvSwipeReader.isWisePOSE();

                Log.d(TAG, "@@@@@@@@@@@@@@@@ screenReceiver.onReceive: action=" + action + ", isWisePOSE=" + isWisePOSE);

                FirebaseCrashlytics.getInstance().log("screenReceiver: " + action);

                //screen receiver code disabled for WisePOSE devices
                if (isWisePOSE) {
                    return;
                }


                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // The cart is cleared before either activity is launched, so the screen that
                    // opens finds it empty.
                    ShoppingCart.getInstance().clear();

                    // Example: after setLockedMenuId(7), MenuActivity opens with MENU_ID 7; with
                    // the default 0, AppInitializationActivity opens instead.
                    if (lockedMenuId > 0) {
                        Intent intent2 = new Intent(context, MenuActivity.class);
                        // NEW_TASK is needed because the launch comes from a receiver rather than
                        // an activity; SINGLE_TOP with CLEAR_TOP reuses an existing instance and
                        // drops the activities above it.
                        intent2.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                        );
                        intent2.putExtra("com.garbevia.bestring.extra.MENU_ID", lockedMenuId);
                        context.startActivity(intent2);
                    } else {
                        Intent intent2 = new Intent(context, AppInitializationActivity.class);
                        intent2.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                        );
                        // Marks this launch as coming from a screen wake.
                        intent2.putExtra("source", "ACTION_SCREEN_ON");
                        context.startActivity(intent2);
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    try {
                        // With no connected reader there is nothing to release.
                        if (!EmvSwipeReader.isConnected()) return;

                        // 1. Immediately clear the UI callback
                        EmvSwipeReader emvSwipeReader = FCSDeviceManager.getEmvSwipeReader();
                        if (emvSwipeReader != null) emvSwipeReader.setEMVListener(null);

                        // 2. Call stopUsb on Android 9 (Pie) and newer
                        if (android.os.Build.VERSION.SDK_INT >= 28) {
                            // A failure here is caught on its own, so it is recorded under its own
                            // message and the outer handler is not reached.
                            try {
                                BBDeviceController bbDeviceController = EmvSwipeReader.getBbDeviceController();
                                if (bbDeviceController != null) {
                                    bbDeviceController.stopUsb();
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Log.e("BestRingApp", "Error stopping USB", e);
                            }
                        }

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("BestRingApp", "Error handling screen off event", e);
                    }
                    return;
                }



            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("BestRingApp", "Error in screen receiver", e);
            }
        }
    };








    /**
     * Order matters: VolleyHelper and FCSDeviceManager are initialized before the receivers are
     * registered, because the receivers call FCSDeviceManager as soon as a broadcast arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "@@@@@@@@@@@@@@@@ BestRingApp.onCreate() called");

        VolleyHelper.init(this);
        FCSDeviceManager.init(getApplicationContext());
        NetworkStateMonitor.start(getApplicationContext());


        registerReceiver(usbDetachedReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        registerReceiver(usbAttachedReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerConnectionReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter2.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter2);
    
        // ANDROID_ID is used as the device identity for both Crashlytics and the Firebase event
        // logs.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        FirebaseCrashlytics.getInstance().log("DeviceID: " + deviceId);
        FirebaseLogUtils.setDeviceId(deviceId);

        // Add custom keys
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(deviceId);
        crashlytics.setCustomKey("device_id", deviceId);
        crashlytics.setCustomKey("env", BuildConfig.FLAVOR);
        crashlytics.setCustomKey("build", BuildConfig.VERSION_CODE);

        SharedPreferences sharedPreferences = this.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        // Null when no asset ID was ever stored; in that case no asset_id key is attached.
        String assetId = sharedPreferences.getString("com.garbevia.bestring.pref.ASSET_ID", null);
        
        if (assetId != null) {
            crashlytics.setCustomKey("asset_id", assetId);
        }

        // Route device and terminal logging through Firebase.
        FirebaseLogUtils firebaseLogUtils = FirebaseLogUtils.getInstance();
        // Method references turn FirebaseLogUtils.logEvent into the logger that the reader and the
        // device manager each accept.
        EmvSwipeReader.setLogger(firebaseLogUtils::logEvent);
        FCSDeviceManager.setLogger(firebaseLogUtils::logEvent);

        // The callback runs once the token request completes. It schedules a log of the outcome
        // after 60 s whether or not the request succeeded; on success it also stores the token and
        // reports it after 10 s, each delay on its own thread.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                Map<String, Object> extraData = new HashMap<>();
                extraData.put("source", "BestRingApp");
                try {
                    // getResult throws when the task failed, so in that case the catch leaves
                    // result out of extraData.
                    extraData.put("result", task.getResult());
                } catch (Exception ex) { ex.printStackTrace(); }
                extraData.put("successful", task.isSuccessful());

                // Log the token result after a delay.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The sleep runs on a new thread, so the callback is not blocked; an
                        // interrupt only cuts the wait short.
                        try { Thread.sleep(60000); } catch(InterruptedException ex) { ex.printStackTrace(); }
                        FirebaseLogUtils.getInstance().logEvent("firebase_token", extraData);
                    }
                }).start();

                // A failed task stops here, so only the delayed log above runs for it.
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                final String token = task.getResult();

                // Log
                Log.i(BestRingApp.class.getName(), "Firebase token: " + token);

                // After a delay, store the token and call updateTablet with the tablet ID and the token.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try { Thread.sleep(10000); } catch(InterruptedException ex) { ex.printStackTrace(); }
                        SharedPreferences sharedPreferences = BestRingApp.this.getSharedPreferences(
                                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("com.garbevia.bestring.pref.FIREBASE_TOKEN", token);
                        editor.apply();
                        // TABLET_ID falls back to 0 when none is stored, and updateTablet then
                        // receives 0 together with the token.
                        NetworkUtils.updateTablet(sharedPreferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), token);
                    }
                }).start();
            }
        });

        // Only resume and destroy are tracked: a resumed activity moves to the top of
        // activityStack, a destroyed one is removed, and pausing or stopping leaves it in place.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                pushActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                popActivity(activity);
            }
        });

    }

    /**
     * Keeps one entry per class by removing any entry of the same class before pushing. Example:
     * with [Menu, Cart] on the stack, resuming a new Menu instance gives [Cart, Menu].
     */
    public void pushActivity(Activity activity){
        Activity existedActivity = null;
        for(Activity stackedActivity : activityStack){
            // Matching is by exact class rather than by instance, so a new instance replaces an
            // older one of the same class.
            if(stackedActivity.getClass().equals(activity.getClass())){
                existedActivity = stackedActivity;
                break;
            }
        }
        if(existedActivity != null){
            activityStack.remove(existedActivity);
        }
        activityStack.push(activity);
    }

    /**
     * remove matches by equals, which is identity for activities, so an older instance already
     * replaced by a newer one of its class is not found and the newer entry stays.
     */
    public void popActivity(Activity activity){
        activityStack.remove(activity);
    }

    /**
     * Returns names from bottom to top, the order in which Stack iterates.
     */
    public List<String> getActivityNames(){
        List<String> activityNames = new ArrayList<>();
        for(Activity activity : activityStack){
            String name = activity.getClass().getName();
            // Keeps the part after the last dot; a name with no dot stays whole because
            // lastIndexOf returns -1.
            name = name.substring(name.lastIndexOf('.') + 1);
            activityNames.add(name);
        }
        return activityNames;
    }

    /**
     * Scans from the top down and skips AppInitializationActivity; returns null when the stack is
     * empty or holds only that activity.
     */
    public Activity getLastActivity(){
        for(int i = activityStack.size() -1; i >= 0; i--){
            Activity activity = activityStack.get(i);
            if(!(activity instanceof AppInitializationActivity)){
                return activity;
            }
        }
        return null;
    }

    /**
     * A positive ID makes screen-on reopen that menu, and 0 clears it.
     */
    public void setLockedMenuId(long menuId) {
        this.lockedMenuId = menuId;
    }

    public long getLockedMenuId() {
        return this.lockedMenuId;
    }




    /**
     * Releases the RFID and EMV readers, then stops the four background services before the
     * superclass call.
     */
    @Override
    public void onTerminate() {

        unregisterReceiver(usbDetachedReceiver);
        unregisterReceiver(powerConnectionReceiver);

        FCSDeviceManager.closeRfidReader();
        FCSDeviceManager.disconnectEMVReader();

        //stops the background services
        Intent serviceIntent = new Intent(this, BatchedOrderUploadService.class);
        stopService(serviceIntent);
        serviceIntent = new Intent(this, VoidedOrderUploadService.class);
        stopService(serviceIntent);
        serviceIntent = new Intent(this, HeartbeatService.class);
        stopService(serviceIntent);
        
        serviceIntent = new Intent(this, BatchedLogUploadService.class);
        stopService(serviceIntent);

        super.onTerminate();
    }
}
