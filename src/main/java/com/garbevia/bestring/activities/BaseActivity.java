/*
 * Base screen for the app's activities. Each screen shares the toolbar, status icons, "Waiting to
 * finalize" banner, location tracking and device and server status held in static fields. onCreate
 * sets up the window and orientation, then calls the subclass's getLayoutId and buildScreen.
 * onCreateOptionsMenu fills in the status icons. onResume registers broadcast receivers, the
 * pending-finalize and card-reader listeners, the Wi-Fi refresh loop and location updates, and
 * starts background services; onPause removes them again. Static status fields sit behind static
 * accessors, so every activity and caller in the process sees the same values.
 */
package com.garbevia.bestring.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.volley.Request;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.utils.Accelerometer;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.BatchesInfoDialog;
import com.garbevia.bestring.dialogs.DeviceIdInformationDialog;
import com.garbevia.bestring.dialogs.EnterTokenForAssetIdResetDialog;
import com.garbevia.bestring.dialogs.HeartbeatInfoDialog;
import com.garbevia.bestring.dialogs.LoginInformationDialog;
import com.garbevia.bestring.dialogs.RFIDStatusDialog;
import com.garbevia.bestring.dialogs.UpdateRequiredDialog;
import com.garbevia.bestring.dialogs.VerifyAssetIdDialog;
import com.garbevia.bestring.dialogs.WalkerStatusDialog;
import com.garbevia.bestring.enums.ServerStatus;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.services.CashlessTagListService;
import com.garbevia.bestring.services.CreditCardInfoService;
import com.garbevia.bestring.services.HeartbeatService;
import com.garbevia.bestring.services.TabletStatusReportService;
import com.garbevia.bestring.services.VoidedOrderUploadService;
import com.garbevia.bestring.utils.AssetIdUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.utils.IndicatorStatusTable;
import com.garbevia.bestring.utils.NetworkProbe;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.utils.PendingFinalize;
import com.garbevia.bestring.utils.WifiSnapshot;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.TabletResponse;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvReaderStateMachine;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.garbevia.tools.listeners.FirmwareOrConfigUpdateListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.keyczar.exceptions.KeyczarException;

/**
 * Subclasses supply the content layout, the action-bar menu and their own views through the
 * abstract methods. This class handles the asset-id verification, reader firmware/config update
 * and pending-finalize callbacks itself, so every screen reacts to them the same way.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements VerifyAssetIdDialog.VerifyAssetIdDialogListener,
        FirmwareOrConfigUpdateListener,
        PendingFinalize.Listener {

    private static final String TAG = BaseActivity.class.getName();

    /**
     * Battery percentage at or below which the screen may turn off. At 10 onCreate leaves out
     * FLAG_KEEP_SCREEN_ON and the battery receiver clears it; at 11 the flag is kept.
     */
    private static final int MINIMUM_BATTERY_LVL_FOR_WAKE_LOCK = 10;
    /**
     * Server statuses are static, so a value set while one screen is showing is still seen by the
     * next one. Each stays null until its setter is first called.
     */
    private static ServerStatus orderHandlerStatus;
    private static ServerStatus posServicesStatus;
    private static ServerStatus cashlessServerStatus;
    /**
     * Plain flag with no receiver of its own here; it changes only through setInternetConnected.
     */
    private static boolean internetConnected;
    /**
     * Null until a battery broadcast is handled while the battery view exists. After that it is
     * true when the battery reports charging or full, false otherwise.
     */
    private static Boolean powerConnected;
    /**
     * When true, onCreateOptionsMenu and onResume hide the RFID reader status icon.
     */
    private static boolean rfidReaderDisabled;
    // Connectivity-diagnostics state.
    private static WifiSnapshot wifiSnapshot;
    /**
     * Each probe result is null until its setter runs and is replaced as a whole on every set.
     */
    private static NetworkProbe.ProbeResult gatewayProbeResult;
    private static NetworkProbe.ProbeResult dnsProbeResult;
    private static NetworkProbe.ProbeResult internetProbeResult;
    // Host contacted by the last internet probe. Null until the internet probe first runs.
    private static String internetAnchorHost;
    // Last probe result per server host. ConcurrentHashMap so a probe thread may write while the
    // UI thread reads.
    private static final Map<String, NetworkProbe.ProbeResult> serverProbeResults =
            new ConcurrentHashMap<>();
    // Latest level (0-100) from the battery-status broadcast, or null until the first one
    // arrives. Static so it is shared across all activities.
    private static Integer batteryLevel;
    /**
     * Written only by the location callback with the best fix of each result. Both stay null until
     * a fix arrives and keep the last value after updates stop in onPause.
     */
    private static Double longitude;
    private static Double latitude;
    /**
     * Stored and returned only through the static accessors; nothing else in this class reads or
     * writes them.
     */
    private static Integer wifiChannel;
    private static String wifiSSID;

    // Periodically refreshes the Wi-Fi indicator while the activity is resumed.
    private final Handler fanRefreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after every run, so the single post in onResume starts a refresh every 5 s
     * that only the removeCallbacks in onPause stops.
     */
    private final Runnable fanRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateWifiIcon();
            fanRefreshHandler.postDelayed(this, FAN_REFRESH_INTERVAL_MS);
        }
    };

    private static final long FAN_REFRESH_INTERVAL_MS = 5000L;


    // Most of the following components are shared among several activities so that's why
    // they are in this base class and not in the concrete activity
    protected TextView screenTitle;                     // Toolbar. Used by most activities
    protected TextView screenSubtitle;                  // Toolbar. Used in activities such as UserLoginActivity
                                                        // where A bigger toolbar subtitle is displayed
    protected TextView screenCenterTitle;               // Toolbar. Used in activities such as ShoppingCartActivity
                                                        // where the title is displayed in the middle of the Toolbar
    protected String walkerFirmwareVersionToHave;
    /**
     * Menu item and action-view references are null until onCreateOptionsMenu runs. That is why
     * the receivers and updaters below check them before touching them.
     */
    private MenuItem appUpdateMenuItem;
    private MenuItem wifiMenuItem;
    private TextView batchedOrdersTextView;
    private MenuItem assetIdMenu;
    private MenuItem savingToDBMenuItem;
    private ImageView batteryImageView;
    private TextView batteryPercentageTextView;
    /**
     * Sticky battery intent returned by registerReceiver in onResume. onCreateOptionsMenu uses it
     * to draw the battery state before any change broadcast arrives.
     */
    private Intent batteryStatusIntent;
    private BroadcastReceiver batteryStatusReceiver;
    private MenuItem walkerMenuItem;
    /**
     * Created in onResume and removed in onPause (or onDestroy), so each activity attaches at most
     * one listener to the shared reader state machine.
     */
    private EmvReaderStateMachine.StateChangeListener stateMachineListener;
    protected MenuItem rfidReaderMenuItem;
    private BroadcastReceiver rfidReaderReceiver;
    /**
     * Only created on API 30 and above when the layout is not portrait-only. It is null otherwise,
     * which is why register and unregister are guarded.
     */
    private Accelerometer accelerometer;

    // Shared "Waiting to finalize" banner for every screen, anchored in the decor view so it
    // floats over whatever is on screen. Tap = retry now, or void when the finalize was refused.
    private PendingFinalize shownPendingFinalize;

    /**
     * Called with the current pending finalize, or null when there is none. The voided notice is
     * taken before the null check, so its alert appears even when pf is null. A null pf only hides
     * an existing banner and never creates one. Otherwise the banner is built on demand, labelled
     * and coloured by state, and made visible. The blocking retry/void dialog appears only when
     * pf.takeWarning() returns true.
     */
    @Override
    public void onPendingFinalizeChanged(PendingFinalize pf) {
        shownPendingFinalize = pf;
        if (PendingFinalize.takeVoidedNotice() != null) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_pending_finalize_voided_by_server,
                    R.string.dlg_title_waiting_to_finalize);
        }
        if (pf == null) {
            if (pendingFinalizeBanner != null) {
                pendingFinalizeBanner.setVisibility(View.GONE);
            }
            return;
        }
        TextView banner = pendingFinalizeBanner();
        // For a refused finalize with a short amount, the text names that amount. It is formatted
        // in the loaded menu's currency when a menu exists and without a currency otherwise. With
        // no short amount, a generic refused message is shown.
        if (pf.getState() == PendingFinalize.State.REFUSED) {
            banner.setText(pf.getShortAmount() != null
                    ? getString(R.string.banner_finalize_wristband_short,
                        ShoppingCart.getInstance().getMenu() != null
                            ? DisplayPriceFormatter.format(pf.getShortAmount(),
                                ShoppingCart.getInstance().getMenu().getCurrency())
                            : DisplayPriceFormatter.formatNoCurrency(pf.getShortAmount()))
                    : getString(R.string.banner_finalize_refused));
            banner.setBackgroundColor(0xFFD9534F);  // red: needs attention
        } else {
            banner.setText(R.string.banner_waiting_to_finalize);
            banner.setBackgroundColor(0xFFF0AD4E);  // orange
        }
        banner.setVisibility(View.VISIBLE);
        if (pf.takeWarning()) {
            // Non-cancelable: the operator must either retry or void.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dlg_title_waiting_to_finalize)
                    .setMessage(getString(R.string.dlg_msg_waiting_to_finalize_warn, voidTime(pf)))
                    .setCancelable(false)
                    .setNegativeButton(R.string.btn_void, (d, w) -> voidPendingFinalize(pf))
                    .setPositiveButton(R.string.btn_retry, (d, w) -> PendingFinalize.retryNow(this))
                    .show();
        }
    }

    // Anchored in the window decor so it stays above dialogs and fragments.
    private TextView pendingFinalizeBanner;

    /**
     * Creates the banner on first use and adds it to the decor view. Later calls return the same
     * view, so it is added to the window only once per activity instance.
     */
    private TextView pendingFinalizeBanner() {
        if (pendingFinalizeBanner == null) {
            // Sizes below are given in dp and converted with the screen density; for example, 16
            // dp of horizontal padding at density 2.0 becomes 32 px.
            float density = getResources().getDisplayMetrics().density;
            pendingFinalizeBanner = new TextView(this);
            pendingFinalizeBanner.setTextColor(Color.WHITE);
            pendingFinalizeBanner.setTextSize(18);
            pendingFinalizeBanner.setGravity(android.view.Gravity.CENTER);
            pendingFinalizeBanner.setSingleLine(true);
            pendingFinalizeBanner.setEllipsize(TextUtils.TruncateAt.END);
            // Limit the banner to about a third of the screen width.
            pendingFinalizeBanner.setMaxWidth(Math.round(
                    getResources().getDisplayMetrics().widthPixels * 0.34f));
            int padH = Math.round(16 * density);
            int padV = Math.round(8 * density);
            pendingFinalizeBanner.setPadding(padH, padV, padH, padV);
            // The listener does nothing if the pending finalize has been cleared. A refused one
            // goes to the admin-code void flow; any other state asks PendingFinalize to retry
            // immediately.
            pendingFinalizeBanner.setOnClickListener(v -> {
                PendingFinalize current = shownPendingFinalize;
                if (current == null) {
                    return;
                }
                if (current.getState() == PendingFinalize.State.REFUSED) {
                    // Refused: offer void instead of retry.
                    voidPendingFinalize(current);
                } else {
                    PendingFinalize.retryNow(this);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);
            // A small gap below the top edge of the window, e.g. 4 dp becomes 12 px at density
            // 3.0.
            lp.topMargin = Math.round(4 * density);
            ((ViewGroup) getWindow().getDecorView()).addView(pendingFinalizeBanner, lp);
        }
        return pendingFinalizeBanner;
    }

    /**
     * Voiding needs the admin code from the menu held by ShoppingCart. Without a loaded menu, the
     * method only shows the failure alert with the void time and starts nothing.
     */
    private void voidPendingFinalize(PendingFinalize pf) {
        // Voiding requires the admin code of the loaded menu.
        if (ShoppingCart.getInstance().getMenu() == null) {
            DialogHelper.showOKAlert(this,
                    getString(R.string.dlg_msg_pending_finalize_void_failed, voidTime(pf)),
                    R.string.dlg_title_waiting_to_finalize);
            return;
        }
        // The dialog gets the menu's admin code and a callback that runs pf.voidCards. That call's
        // boolean result picks between the success alert and the failure alert, which repeats the
        // void time.
        AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(
                ShoppingCart.getInstance().getMenu().getAdminCode(),
                R.string.dlg_title_admin_code,
                getString(R.string.admin_code),
                dialog1 -> pf.voidCards(this, voided -> {
                    if (voided) {
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_pending_finalize_voided,
                                R.string.dlg_title_waiting_to_finalize);
                    } else {
                        DialogHelper.showOKAlert(this,
                                getString(R.string.dlg_msg_pending_finalize_void_failed, voidTime(pf)),
                                R.string.dlg_title_waiting_to_finalize);
                    }
                }));
        dialog.show(getFragmentManager(), "PendingFinalizeAdminCode");
    }

    /**
     * Turns pf.getExpiresAt(), used as epoch milliseconds, into a time of day in the device's 12-
     * or 24-hour setting for the dialogs and alerts.
     */
    private String voidTime(PendingFinalize pf) {
        return DateFormat.getTimeFormat(this).format(new Date(pf.getExpiresAt()));
    }

    /**
     * Handles the version broadcast. It stores the reported app versions, then either shows the
     * required-update dialog or, when that is not shown, starts at most one card-reader update:
     * firmware or config.
     */
    protected final BroadcastReceiver appUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0 for the integer codes and null for the reader versions, and
            // these defaults flow into the comparisons below.
            int appVersionCodeFromServer = intent.getIntExtra("com.garbevia.bestring.extra.APP_VERSION_CODE", 0);
            int minAppVersionFromServer = intent.getIntExtra("com.garbevia.bestring.extra.MIN_APP_VERSION_CODE", 0);
            String walkerFirmwareVersionFromServer = intent.getStringExtra("com.garbevia.bestring.extra.BBPOS_DEVICE_FIRMWARE_VERSION");
            String walkerConfigVersionFromServer = intent.getStringExtra("com.garbevia.bestring.extra.BBPOS_DEVICE_CONFIG_VERSION");
            // Set on every broadcast, so a broadcast without the firmware extra resets it to null.
            walkerFirmwareVersionToHave = walkerFirmwareVersionFromServer;

            // Saved in the permanent preference file so onCreateOptionsMenu can show the update
            // item on later screens without waiting for another broadcast.
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sharedPref.edit();
            spEditor.putInt("com.garbevia.bestring.pref.VERSION_CODE_AVAILABLE", appVersionCodeFromServer);
            spEditor.putInt("com.garbevia.bestring.pref.MIN_APK_VERSION", minAppVersionFromServer);
            spEditor.apply();

            if (appUpdateMenuItem != null) {
                // For example, a server code of 543 shows the update item, while 542 or a missing
                // extra (0) hides it.
                appUpdateMenuItem.setVisible(appVersionCodeFromServer > 542);
            }

            // The required-update dialog comes first; while it is shown, no reader update starts
            // for this broadcast. Portrait-only layouts set blockAPKUpdate in onCreate and never
            // get this dialog or a reader update from here.
            if (minAppVersionFromServer > 542 && !isFinishing() && !blockAPKUpdate) {
                UpdateRequiredDialog dialog = UpdateRequiredDialog.newInstance();
                dialog.show(getFragmentManager(), "UpdateRequiredDialog");

            } else {
                // Firmware is checked before config. Either update starts only if the user has not
                // cancelled an earlier one, no update is running, the reader is connected and
                // reports its version, and the server sent a different version. For example,
                // server firmware 2.1 against reader 2.0 starts a firmware update and skips the
                // config branch until a later broadcast.
                if (!userBlockedWalkerUpdate && !blockAPKUpdate && !blockFirmwareOrConfigUpdate
                        && EmvSwipeReader.isConnected() && EmvSwipeReader.getFirmwareVersion() != null
                        && walkerFirmwareVersionFromServer != null
                        && !walkerFirmwareVersionFromServer.equals(EmvSwipeReader.getFirmwareVersion())) {
                    // Update Firmware
                    blockFirmwareOrConfigUpdate = true;
                    // The flag is raised before the call so a broadcast arriving during the update
                    // cannot start a second one. It is lowered in onFirmwareOrConfigUpdateSuccess
                    // or onFirmwareOrConfigUpdateCancel.
                    FCSDeviceManager.getEmvSwipeReader().updateFirmware(BaseActivity.this, BaseActivity.this);
                } else if (!userBlockedWalkerUpdate && !blockAPKUpdate && !blockFirmwareOrConfigUpdate
                        && EmvSwipeReader.isConnected() && EmvSwipeReader.getTerminalSettingVersion() != null
                        && walkerConfigVersionFromServer != null
                        && !walkerConfigVersionFromServer.equals(EmvSwipeReader.getTerminalSettingVersion())) {
                    // Update Config
                    blockFirmwareOrConfigUpdate = true;
                    // The config update is told the server's version string, which differs from
                    // the reader's current terminal setting version.
                    FCSDeviceManager.getEmvSwipeReader().updateConfig(BaseActivity.this, BaseActivity.this, walkerConfigVersionFromServer);
                }
            }
        }
    };

    /**
     * Uses the same rule as onResume and onCreateOptionsMenu: a count of 0, which is also the
     * value when the extra is missing, hides the badge; any other count is shown as text.
     */
    private final BroadcastReceiver batchCountListener
            = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (batchedOrdersTextView != null) {
                long batchedOrdersCount = intent.getLongExtra("com.garbevia.bestring.extra.BATCHED_ORDERS_COUNT",
                        0);
                if (batchedOrdersCount == 0) {
                    batchedOrdersTextView.setVisibility(View.INVISIBLE);
                } else {
                    batchedOrdersTextView.setText(String.valueOf(batchedOrdersCount));
                    batchedOrdersTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Every broadcast refreshes the Wi-Fi icon. Only actions other than the heartbeat, such as
     * connectivity changes, also start the heartbeat service. A failure to start it is sent to
     * Crashlytics instead of escaping the receiver.
     */
    private final BroadcastReceiver wiFiStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("WiFiBroadcast", "ACTION: " + intent.getAction());
            String action = intent.getAction();
            updateWifiIcon();
            if (action != null && !action.equals("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT")) {
                // Connectivity changed: make sure the heartbeat service is running.
                try {
                    context.startService(new Intent(context, HeartbeatService.class));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    };

    /**
     * Ignores the intent's contents and re-reads both services' saving flags, so the icon stays
     * visible while either service is still writing.
     */
    private final BroadcastReceiver dbInUseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (savingToDBMenuItem != null) {
                boolean saving = CashlessTagListService.isSavingToDB()
                        || CreditCardInfoService.isSavingToDB();
                savingToDBMenuItem.setVisible(saving);
            }
        }
    };

    /**
     * The static getters and setters below only read and replace the shared fields. Values last as
     * long as the process and are seen by every activity.
     */
    public static ServerStatus getOrderHandlerStatus() {
        return orderHandlerStatus;
    }

    public static void setOrderHandlerStatus(ServerStatus orderHandlerStatus) {
        BaseActivity.orderHandlerStatus = orderHandlerStatus;
    }

    public static ServerStatus getPosServicesStatus() {
        return posServicesStatus;
    }

    public static void setPosServicesStatus(ServerStatus posServicesStatus) {
        BaseActivity.posServicesStatus = posServicesStatus;
    }

    public static ServerStatus getCashlessServerStatus() {
        return cashlessServerStatus;
    }

    public static void setCashlessServerStatus(ServerStatus cashlessServerStatus) {
        BaseActivity.cashlessServerStatus = cashlessServerStatus;
    }

    public static boolean isInternetConnected() {
        return internetConnected;
    }

    public static void setInternetConnected(boolean internetConnected) {
        BaseActivity.internetConnected = internetConnected;
    }

    /**
     * Returns null until the first battery broadcast has been handled, so callers must not unbox
     * it blindly.
     */
    public static Boolean getPowerConnected() {
        return powerConnected;
    }

    public static boolean isRfidReaderDisabled() {
        return rfidReaderDisabled;
    }

    public static void setRfidReaderDisabled(boolean rfidReaderDisabled) {
        BaseActivity.rfidReaderDisabled = rfidReaderDisabled;
    }

    public static WifiSnapshot getWifiSnapshot() {
        return wifiSnapshot;
    }

    public static void setWifiSnapshot(WifiSnapshot wifiSnapshot) {
        BaseActivity.wifiSnapshot = wifiSnapshot;
    }

    public static NetworkProbe.ProbeResult getGatewayProbeResult() {
        return gatewayProbeResult;
    }

    public static void setGatewayProbeResult(NetworkProbe.ProbeResult result) {
        BaseActivity.gatewayProbeResult = result;
    }

    public static NetworkProbe.ProbeResult getDnsProbeResult() {
        return dnsProbeResult;
    }

    public static void setDnsProbeResult(NetworkProbe.ProbeResult result) {
        BaseActivity.dnsProbeResult = result;
    }

    public static NetworkProbe.ProbeResult getInternetProbeResult() {
        return internetProbeResult;
    }

    public static String getInternetAnchorHost() {
        return internetAnchorHost;
    }

    /**
     * Sets the internet probe result and the host it was run against in one call.
     * internetAnchorHost changes only here.
     */
    public static void setInternetProbeResult(NetworkProbe.ProbeResult result, String anchorHost) {
        BaseActivity.internetProbeResult = result;
        BaseActivity.internetAnchorHost = anchorHost;
    }

    /**
     * Returns null for a host that has never been probed.
     */
    public static NetworkProbe.ProbeResult getLastServerProbeResult(String host) {
        return serverProbeResults.get(host);
    }

    public static void setLastServerProbeResult(String host, NetworkProbe.ProbeResult result) {
        serverProbeResults.put(host, result);
    }

    /**
     * Returns a HashMap copy, so callers can iterate or change it while probe threads keep writing
     * to the concurrent map.
     */
    public static Map<String, NetworkProbe.ProbeResult> getServerProbeResults() {
        return new HashMap<>(serverProbeResults);
    }

    /**
     * Null until the battery receiver has seen a broadcast with the battery view present;
     * otherwise a rounded-down percentage.
     */
    public static Integer getBatteryLevel() {
        return batteryLevel;
    }

    public static Double getLongitude() {
        return longitude;
    }

    public static Double getLatitude() {
        return latitude;
    }

    public static String getWifiSSID() {
        return wifiSSID;
    }

    public static void setWifiSSID(String wifiSSID) {
        BaseActivity.wifiSSID = wifiSSID;
    }

    public static Integer getWifiChannel() {
        return wifiChannel;
    }

    public static void setWifiChannel(Integer wifiChannel) {
        BaseActivity.wifiChannel = wifiChannel;
    }

    // Flag that indicates if the user is blocked from updating the walker device(when
    // it is enforced or requested).
    public static boolean userBlockedWalkerUpdate;

    // Set while a walker firmware or config update is in progress
    protected boolean blockFirmwareOrConfigUpdate;
    /**
     * Set in onCreate for portrait-only layouts. While true, the version broadcast neither shows
     * the required-update dialog nor starts a reader update.
     */
    protected boolean blockAPKUpdate;

    /**
     * Created in onCreate. Updates are requested in onResume, when location permission is granted,
     * and removed in onPause.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: every findViewById below, including the toolbar lookup, searches the
        // layout set here.
        setContentView(getLayoutId());

        // Always fullscreen; keep the screen on unless the battery is known to be low.
        int wakeFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // batteryLevel is static, so the reading taken on an earlier screen decides this one.
        // Null, when no reading exists yet, or a level of 11 keeps the screen on; 10 or below does
        // not.
        if (batteryLevel == null || batteryLevel > MINIMUM_BATTERY_LVL_FOR_WAKE_LOCK) {
            wakeFlags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        getWindow().addFlags(wakeFlags);

        // Portrait-only layouts lock the orientation and also block the app-update prompt and
        // reader updates through blockAPKUpdate.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            blockAPKUpdate = true;
        } else if (Build.VERSION.SDK_INT >= 30) {
            // Switch between landscape and reverse landscape from the accelerometer's x axis.
            accelerometer = new Accelerometer(this);
            // The x reading selects the orientation with a dead band: above 0 gives landscape,
            // below -2 gives reverse landscape. A value such as -1 keeps whatever orientation is
            // current.
            accelerometer.setListener((rx, ry, rz) -> {
                if (rx > 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (rx < -2) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            });
        } else {
            // Below API 30, the system sensor picks between the two landscape orientations.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Set the actionbar (custom Toolbar is created in XML)
        Toolbar myToolbar = findViewById(R.id.toolbar);
        // The layout must provide a toolbar with id toolbar. It is used below without a null
        // check, and setting it as the action bar makes the options menu render into it.
        setSupportActionBar(myToolbar);

        // Protected so subclasses can replace the app-logo click behaviour; it is called before
        // buildScreen.
        setOnClickListener(myToolbar);

        // Get the Toolbar components
        screenTitle = myToolbar.findViewById(R.id.toolbar_title);
        screenSubtitle = myToolbar.findViewById(R.id.toolbar_subtitle);
        screenCenterTitle = myToolbar.findViewById(R.id.toolbar_center_title);

        // setDisplayUseLogoEnabled(false) is called twice; together with hiding home, only the
        // custom toolbar views are shown.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);

            // Control what elements to display (logo, home, title, etc)
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }

        // Runs after the toolbar title fields are assigned, so subclasses can use them. The
        // location client and callback are not created yet at this point.
        buildScreen();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Each result is reduced to one fix by getBestLocation; when no usable fix is found, the
        // previous coordinates are kept.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                Location best = getBestLocation(locationResult.getLocations());
                if (best != null) {
                    longitude = best.getLongitude();
                    latitude = best.getLatitude();
                }
            }
        };
    }

    /**
     * The logo opens the login information dialog only on portrait-only layouts and only for the
     * listed activity types. CompanyLoginActivity gets the device id dialog instead. Any other
     * screen gets no logo click handler from here.
     */
    protected void setOnClickListener(Toolbar myToolbar) {
        ImageView appLogo = myToolbar.findViewById(R.id.toolbar_app_icon);

        if (getResources().getBoolean(R.bool.portrait_only) &&
                (this instanceof LocationGroupListActivity ||
                this instanceof UserLoginActivity ||
                this instanceof LocationListActivity   ||
                this instanceof StationListActivity ||
                this instanceof MenuListActivity  ||
                this instanceof MenuActivity  ||
                this instanceof ShoppingCartActivity  ||
                this instanceof TabsHomeActivity  ||
                this instanceof CashlessTagLookupActivity  ||
                this instanceof SettingsActivity  ||
                this instanceof PrinterSetupActivity)) {

            // Display Login Information Dialog.
            appLogo.setOnClickListener(view -> {
                final LoginInformationDialog dialog = LoginInformationDialog.newInstance();
                dialog.show(getFragmentManager(), "LoginInformationDialog");
            });
        }

        if (this instanceof CompanyLoginActivity) {
            appLogo.setOnClickListener(view -> {
                final DeviceIdInformationDialog dialog = DeviceIdInformationDialog.newInstance();
                dialog.show(getFragmentManager(), "DeviceIdInformationDialog");
            });
        }
    }

    /**
     * Layout passed to setContentView. It must contain the toolbar and its title views, because
     * onCreate looks them up without null checks.
     */
    protected abstract int getLayoutId();

    /**
     * Called at the end of onCreate after the toolbar and window are set up; subclasses build
     * their own views here.
     */
    protected abstract void buildScreen();

    /**
     * Every receiver, listener, loop and location request started here is undone in onPause, so
     * the two must stay in step. unregisterReceiver throws for a receiver that was not registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Show the shared "Waiting to finalize" banner on this screen.
        PendingFinalize.setListener(this, this);
        Map<String, Object> params = new HashMap<>();
        params.put("activity", this.getClass().getSimpleName());
        FirebaseLogUtils.getInstance().logEvent(this,
                this.getClass().getSimpleName() + "_onResume", params);

        // The count may have changed while paused, when the broadcast listener was unregistered,
        // so the badge is reloaded from the database before listening again.
        if (batchedOrdersTextView != null) {
            BatchedOrderDao dao = new BatchedOrderDao(this);
            long batchedOrdersCount = dao.getBatchedOrdersCount();
            if (batchedOrdersCount == 0) {
                batchedOrdersTextView.setVisibility(View.INVISIBLE);
            } else {
                batchedOrdersTextView.setText(String.valueOf(batchedOrdersCount));
                batchedOrdersTextView.setVisibility(View.VISIBLE);
            }
        }
        ContextCompat.registerReceiver(this,
                batchCountListener, new IntentFilter(
                        "com.garbevia.bestring.broadcast.BATCHED_COUNT_CHANGED"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // The app update broadcast is not handled on WisePOS E devices.
        if (!EmvSwipeReader.isWisePOSE() && !"development".equals("preprod")) {
            // Must be registered under the same condition that onPause uses to unregister;
            // onCreateOptionsMenu repeats that check too.
            ContextCompat.registerReceiver(this,
                    appUpdateListener, new IntentFilter(
                            "com.garbevia.bestring.broadcast.APP_VERSION_CODE_RECEIVED"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Catches up on saving-state changes missed while paused, then listens for further
        // changes.
        if (savingToDBMenuItem != null) {
            savingToDBMenuItem.setVisible(CreditCardInfoService.isSavingToDB() || CashlessTagListService.isSavingToDB());
        }
        ContextCompat.registerReceiver(this,
                dbInUseReceiver, new IntentFilter(
                        "com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Observe connectivity changes and heartbeats
        IntentFilter filter = new IntentFilter();
        // Connectivity changes and heartbeat broadcasts share one receiver; the receiver itself
        // tells them apart.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
        ContextCompat.registerReceiver(this, wiFiStatusReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Refreshes the icon at once rather than waiting 5 s for the first loop tick.
        updateWifiIcon();

        // Refresh the Wi-Fi indicator periodically; stopped in onPause.
        fanRefreshHandler.removeCallbacks(fanRefreshRunnable);
        // Removing first ensures only one refresh is queued, even if an earlier post is still
        // pending.
        fanRefreshHandler.postDelayed(fanRefreshRunnable, FAN_REFRESH_INTERVAL_MS);

        batteryStatusReceiver = getBatteryStatusReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver also returns the latest battery
        // intent, which is kept for onCreateOptionsMenu.
        batteryStatusIntent = registerReceiver(
                batteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // State machine callbacks are moved onto the UI thread, and the icon update is skipped
        // once the activity is finishing or destroyed. onTransactionComplete deliberately does
        // nothing here.
        stateMachineListener = new EmvReaderStateMachine.StateChangeListener() {
            @Override
            public void onStateChanged(EmvReaderStateMachine.State oldState, EmvReaderStateMachine.State newState, EmvReaderStateMachine.Event event) {
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        updateWalkerStatusIcon();
                    }
                });
            }
            @Override
            public void onTransactionComplete(Object result) {
            }
            @Override
            public void onError(Object error) {
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        updateWalkerStatusIcon();
                    }
                });
            }
        };
        EmvReaderStateMachine.addListener(stateMachineListener);
        // Sets the icon from the reader's current connection so it is right before any state
        // change arrives.
        updateWalkerStatusIcon();

        // Applies the same visibility rule as onCreateOptionsMenu, because rfidReaderDisabled may
        // have changed while paused.
        if (rfidReaderMenuItem != null) {
            if (getResources().getBoolean(R.bool.portrait_only) || isRfidReaderDisabled()){
                rfidReaderMenuItem.setVisible(false);
            } else {
                rfidReaderMenuItem.setVisible(true);
                if (RFIDPeripheral.isConnected()) {
                    rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_connected);
                } else {
                    rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_disconnected);
                }
            }
        }

        rfidReaderReceiver = getRFIDReaderReceiver();
        ContextCompat.registerReceiver(this,
                rfidReaderReceiver, new IntentFilter(
                        "com.garbevia.tools.device.RFID_READER_CHANGED_STATUS"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // All services are started on every resume inside one try block. If one startService call
        // throws, the exception is printed and the services after it in this block are not started
        // on that resume.
        try {
            // Start the batched order background service
            Intent uploadBatchedOrdersIntent = new Intent(this, BatchedOrderUploadService.class);
            startService(uploadBatchedOrdersIntent);

            Intent uploadVoidedOrdersIntent = new Intent(this, VoidedOrderUploadService.class);
            startService(uploadVoidedOrdersIntent);

            Intent heartbeatServiceIntent = new Intent(this, HeartbeatService.class);
            startService(heartbeatServiceIntent);

            Intent tabletStatusReportIntent = new Intent(this, TabletStatusReportService.class);
            startService(tabletStatusReportIntent);

            // Upload batched log lines to the server.
            Intent logUploadIntent = new Intent(this, BatchedLogUploadService.class);
            startService(logUploadIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The accelerometer only exists on API 30 and above when the layout is not portrait-only.
        if (accelerometer != null) {
            accelerometer.register();
        }

        // Does nothing unless fine or coarse location permission is already granted.
        startLocationUpdates();
    }

    /**
     * Icon reflects EmvSwipeReader.isConnected() only; it is called from onResume, the menu setup
     * and state-machine callbacks.
     */
    private void updateWalkerStatusIcon() {
        if (walkerMenuItem != null) {
            if (EmvSwipeReader.isConnected()) {
                walkerMenuItem.setIcon(R.drawable.ic_cc_reader_connected);
            } else {
                walkerMenuItem.setIcon(R.drawable.ic_cc_reader_disconnected);
            }
        }
    }

    /**
     * Undoes onResume in the same conditions. The battery, state machine and RFID references are
     * nulled so a second removal is skipped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Passing null detaches this activity, so banner updates stop while it is not in front.
        PendingFinalize.setListener(this, null);
        unregisterReceiver(batchCountListener);

        // The app update broadcast is not handled on WisePOS E devices.
        if (!EmvSwipeReader.isWisePOSE() && !"development".equals("preprod")) {
            unregisterReceiver(appUpdateListener);
        }
        unregisterReceiver(wiFiStatusReceiver);
        // Stops the 5 s Wi-Fi refresh loop started in onResume.
        fanRefreshHandler.removeCallbacks(fanRefreshRunnable);
        unregisterReceiver(dbInUseReceiver);
        if (batteryStatusReceiver != null) {
            unregisterReceiver(batteryStatusReceiver);
            batteryStatusReceiver = null;
        }
        if (stateMachineListener != null) {
            EmvReaderStateMachine.removeListener(stateMachineListener);
            stateMachineListener = null;
        }
        if (rfidReaderReceiver != null) {
            unregisterReceiver(rfidReaderReceiver);
            rfidReaderReceiver = null;
        }
        if (accelerometer != null) {
            accelerometer.unregister();
        }
        stopLocationUpdates();
    }

    /**
     * Usually a no-op because onPause already removed and nulled the listener; it only acts if the
     * listener is still set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stateMachineListener != null) {
            EmvReaderStateMachine.removeListener(stateMachineListener);
            stateMachineListener = null;
        }
    }

    /**
     * The menu resource must contain the update, Wi-Fi, batched orders, asset id, battery, walker
     * and RFID items. Several of them and their action views are used without null checks. The
     * database-in-use item is optional.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getActionBarMenuId(), menu);
        appUpdateMenuItem = menu.findItem(R.id.action_update_app);
        wifiMenuItem = menu.findItem(R.id.action_wifi);
        updateWifiIcon();
        // The batched-orders badge lives in a custom action view; tapping it opens the batches
        // info dialog.
        View batchedOrdersView = menu.findItem(R.id.action_batched_orders).getActionView();
        batchedOrdersTextView = batchedOrdersView.findViewById(R.id.batched_orders_count);
        // Get Batched Orders from DB
        BatchedOrderDao dao = new BatchedOrderDao(this);
        long batchedOrdersCount = dao.getBatchedOrdersCount();
        if (batchedOrdersCount == 0) {
            batchedOrdersTextView.setVisibility(View.INVISIBLE);
        } else {
            batchedOrdersTextView.setText(String.valueOf(batchedOrdersCount));
            batchedOrdersTextView.setVisibility(View.VISIBLE);
        }

        batchedOrdersView.setOnClickListener(view -> {
            final BatchesInfoDialog dialog = BatchesInfoDialog.newInstance();
            dialog.show(getFragmentManager(), "BatchesInfoDialog");
        });

        // The app update broadcast is not handled on WisePOS E devices.
        if (!EmvSwipeReader.isWisePOSE() && !"development".equals("preprod")) {
            // Show the update button if a newer version was already reported by the server.
            SharedPreferences sharedPref = getSharedPreferences(
                    "com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // Uses the same rule as the version broadcast: a stored code above 542 shows the
            // update item, and the default 0 keeps it hidden.
            int versionCodeFromServer = sharedPref.getInt("com.garbevia.bestring.pref.VERSION_CODE_AVAILABLE", 0);
            appUpdateMenuItem.setVisible(versionCodeFromServer > 542);
        }

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        assetIdMenu = menu.findItem(R.id.action_asset_id);
        // Shows the stored asset id, or "N/A" when none has been saved yet.
        assetIdMenu.setTitle(sharedPref.getString("com.garbevia.bestring.pref.ASSET_ID", "N/A"));

        savingToDBMenuItem = menu.findItem(R.id.action_database_in_use);
        if (savingToDBMenuItem != null) {
            boolean saving = CashlessTagListService.isSavingToDB() || CreditCardInfoService.isSavingToDB();
            savingToDBMenuItem.setVisible(saving);
        }

        // Set the current status of the battery in the action bar. Additionally, Receiver will be
        // registered in onResume() for getting changes in the battery.
        View batteryView = menu.findItem(R.id.action_battery).getActionView();
        batteryPercentageTextView = batteryView.findViewById(R.id.battery_percentage);
        batteryImageView = batteryView.findViewById(R.id.battery);
        // Null if the menu is built before onResume first registers the battery receiver; the
        // battery view then stays blank until the first change broadcast.
        if (batteryStatusIntent != null) {
            int status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            if (charging) {
                batteryImageView.setBackgroundResource(R.drawable.ic_battery_charging);
            } else {
                batteryImageView.setBackgroundResource(R.drawable.ic_battery);
            }

            int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer math rounds down; for example, level 123 on scale 200 gives 12300 / 200 = 61
            // percent.
            int batteryPct = level * 100 / scale;
            batteryPercentageTextView.setText(getString(R.string.percentage_amount, batteryPct));
        }

        walkerMenuItem = menu.findItem(R.id.action_walker_status);
        updateWalkerStatusIcon();

        rfidReaderMenuItem = menu.findItem(R.id.action_rfid_reader_status);
        // Portrait-only layouts and a disabled RFID reader both hide the icon. Otherwise it is
        // shown with the connected or disconnected image.
        if (getResources().getBoolean(R.bool.portrait_only)){
            rfidReaderMenuItem.setVisible(false);
        } else if (rfidReaderDisabled) {
            rfidReaderMenuItem.setVisible(false);
        } else {
            rfidReaderMenuItem.setVisible(true);
            if (RFIDPeripheral.isConnected()) {
                rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_connected);
            } else {
                rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_disconnected);
            }
        }
        return true;
    }

    /**
     * Every selection is logged first. Only the update item returns true directly; the others fall
     * through to the superclass after handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Map<String, Object> params = new HashMap<>();
        params.put("item", item.getTitle());
        FirebaseLogUtils.getInstance().logEvent("onOptionsItemSelected", params);

        if (item.getItemId() == R.id.action_update_app) {
            // From API 23, storage permission is requested at runtime with request code 1.
            // onRequestPermissionsResult then continues the update check once access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The app status is checked in onRequestPermissionsResult once permission is granted
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    DownloadUtils.checkAppStatus(this);
                }
            } else {    // For OS versions below 23 we don't need to request permissions to the user.
                DownloadUtils.checkAppStatus(this);
            }

            return true;
        } else if (item.getItemId() == R.id.action_wifi) {
            final HeartbeatInfoDialog dialog = HeartbeatInfoDialog.newInstance();
            dialog.show(getFragmentManager(), "HeartbeatInfoDialog");
        } else if (item.getItemId() == R.id.action_asset_id) {
            // Ask for confirmation
            DialogHelper.showOKCancelAlert(this,
                    R.string.dlg_msg_change_asset_id_confirmation,
                    R.string.dlg_title_asset_id,
                    (dialog, which) -> {
                        // Ask for the token that allows changing the asset id
                        final EnterTokenForAssetIdResetDialog dialog1 = EnterTokenForAssetIdResetDialog.newInstance();
                        dialog1.show(getFragmentManager(), "EnterTokenForAssetIdResetDialog");
                    });
        } else if (item.getItemId() == R.id.action_walker_status) {
            final WalkerStatusDialog dialog = WalkerStatusDialog.newInstance();
            dialog.show(getFragmentManager(), "WalkerStatusDialog");
        } else if (item.getItemId() == R.id.action_rfid_reader_status) {
            final RFIDStatusDialog dialog = RFIDStatusDialog.newInstance();
            dialog.show(getFragmentManager(), "RFIDStatusDialog");
        } else if (item.getItemId() == R.id.action_back) {
            // The back item delegates to onBackPressed, so subclasses' back handling applies.
            onBackPressed();
        } else if (item.getItemId() == R.id.action_help) {
            Intent i = new Intent(this, HelpActivity.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    // This method is called when we call ActivityCompat.requestPermissions()
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result means the request was cancelled. The code only ever requests READ and
        // WRITE together with request code 1.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // shouldShowRequestPermissionRationale returns false both after a grant and after "Never
        // ask again", so the grantResults check below separates those two cases.
        String permission = permissions[0];
        // If the user denied the permission and selected "Never ask again", the shouldShowRequestPermissionRationale
        // method returns false.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            DialogHelper.showAlertDialog(this,
                    getString(R.string.dlg_msg_storage_permission_needed),
                    R.string.dlg_title_storage_permission_needed,
                    (dialog, id) -> {
                        ActivityCompat.requestPermissions(BaseActivity.this,
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    },
                    R.string.btn_update_permissions, null, 0);
        } else if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            DialogHelper.showAlertDialog(this,
                    getString(R.string.dlg_msg_storage_permission_denied),
                    R.string.dlg_title_storage_permission_denied,
                    (dialog, id) -> {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        i.setData(uri);
                        startActivity(i);
                    }, R.string.btn_open_settings, null, 0);
        } else { // Permission granted. Check for the app update.
            DownloadUtils.checkAppStatus(this);
        }
    }

    /**
     * Once the user has verified a manually entered asset id, the server is asked for the matching
     * tablet id.
     */
    @Override
    public void onManualAssetIdVerified(String newAssetId) {
        getTabletIdFromAssetId(newAssetId);
    }

    /**
     * Colours the Wi-Fi icon by the worst state in IndicatorStatusTable. GREEN shows the plain
     * icon, RED and YELLOW get their tints, and any other state gets the stale grey tint.
     */
    private void updateWifiIcon() {
        if (wifiMenuItem == null) {
            return; // not yet on screen
        }

        IndicatorStatusTable.IndicatorState state = IndicatorStatusTable.worstState();

        if (state == IndicatorStatusTable.IndicatorState.GREEN) {
            // Healthy: untinted icon.
            wifiMenuItem.setIcon(R.drawable.ic_action_wifi_on);
            return;
        }

        // Tint the icon by the worst indicator state.
        int tintColorRes;
        switch (state) {
            case RED:    tintColorRes = R.color.indicator_red;    break;
            case YELLOW: tintColorRes = R.color.indicator_yellow; break;
            default:     tintColorRes = R.color.indicator_stale_grey; break;
        }

        // Wrap + mutate so the tint never bleeds onto the shared drawable state
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_action_wifi_on);
        if (drawable != null) {
            // Without mutate, setting the tint would change the drawable state shared by other
            // users of the same resource.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, tintColorRes));
            wifiMenuItem.setIcon(drawable);
        } else {
            wifiMenuItem.setIcon(R.drawable.ic_action_wifi_on);
        }
    }

    /**
     * Looks up the tablet for an asset id with a GET request. Success needs an OK code, non-null
     * content and an id above 0; for example, an id of 0 counts as a failure and shows the server
     * message. On success the asset id is stored, the preferences and menu title are updated, and
     * the Firebase token is sent. The progress dialog is dismissed on every path.
     */
    private void getTabletIdFromAssetId(String assetId) {
        // Get an instance of an Android dialog and show it
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, "");

        String getTabletByAssetIdEndpoint = NetworkUtils.getGetTabletApiPath(this, "", assetId);
        VolleyManager.executeNewGsonRequest(Request.Method.GET, getTabletByAssetIdEndpoint,
                TabletResponse.class,
                response -> {
                    if (response.code == FCSResponse.Code.OK && response.content != null
                            && response.content.getId() > 0) {

                        try {
                            // Store new Asset ID so it will be used the next time the app is opened
                            AssetIdUtils.storeAssetId(this, assetId);

                            // Written only after storeAssetId succeeds. If that call throws, the
                            // preferences keep the old tablet and asset ids and an error alert is
                            // shown.
                            SharedPreferences sharedPref = getSharedPreferences(
                                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                            SharedPreferences.Editor spEditor = sharedPref.edit();
                            spEditor.putLong("com.garbevia.bestring.pref.TABLET_ID", response.content.getId());
                            spEditor.putString("com.garbevia.bestring.pref.ASSET_ID", assetId);
                            spEditor.apply();

                            // Assumes the options menu has been built, since assetIdMenu is set
                            // only in onCreateOptionsMenu.
                            this.assetIdMenu.setTitle(assetId);

                            Map<String, Object> params = new HashMap<>();
                            params.put("source", "BestActivity.getTabletIdFromAssetId");
                            params.put("assetId", assetId);
                            params.put("tabletId", response.content.getId());
                            FirebaseLogUtils.getInstance().logEvent("firebase_token", params);
                            // Sends the stored Firebase token, which may be null if none was
                            // saved, for the new tablet id.
                            updateFirebaseToken(response.content.getId());

                            progressDialog.dismiss();
                        } catch (KeyczarException | IOException e) {
                            Log.e(TAG, "Unable to store the new asset id", e);
                            progressDialog.dismiss();
                            // display error message (something is wrong with the device)
                            DialogHelper.showOKAlert(this,
                                    R.string.dlg_msg_unable_to_store_asset_id,
                                    R.string.dlg_title_asset_id);
                        }
                    } else {
                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(this,
                                getString(R.string.dlg_msg_asset_id_server_error, response.message),
                                R.string.dlg_title_asset_id);
                    }
                }, error -> {
                    // Network or parse failures from Volley end here: the progress dialog is
                    // closed and the error is shown.
                    Log.e(TAG, "Unable to retrieve the tablet id", error);
                    progressDialog.dismiss();
                    DialogHelper.showVolleyError(this, error);
                });
    }

    /**
     * Public so callers outside this class can resend the token. Exceptions are only logged, so
     * callers never see a failure.
     */
    public void updateFirebaseToken(Long tabletId) {
        try {
            SharedPreferences sharedPref = getSharedPreferences(
                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            String currentToken = sharedPref.getString("com.garbevia.bestring.pref.FIREBASE_TOKEN", null);
            NetworkUtils.updateTablet(tabletId, currentToken);
        } catch (Exception e) {
            Log.e(TAG, "updateFirebaseToken error", e);
        }
    }

    /**
     * The whole update, including powerConnected and batteryLevel, is skipped while the battery
     * view is null, that is before the menu exists.
     */
    private BroadcastReceiver getBatteryStatusReceiver() {
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (batteryImageView != null) {
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL;
                    powerConnected = charging;
                    if (charging) {
                        batteryImageView.setBackgroundResource(R.drawable.ic_battery_charging);
                    } else {
                        batteryImageView.setBackgroundResource(R.drawable.ic_battery);
                    }

                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // For example, level 45 on scale 100 gives 45, which is stored as the shared
                    // battery level and shown as a percentage.
                    int batteryPct = level * 100 / scale;
                    batteryLevel = batteryPct;
                    batteryPercentageTextView.setText(getString(R.string.percentage_amount, batteryPct));

                    // Let the screen turn off when the battery is low.
                    if (batteryPct <= MINIMUM_BATTERY_LVL_FOR_WAKE_LOCK) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        };
    }

    /**
     * Refreshes the RFID icon from RFIDPeripheral.isConnected() on each status broadcast, without
     * reading the intent.
     */
    private BroadcastReceiver getRFIDReaderReceiver() {
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (rfidReaderMenuItem != null) {
                    if (RFIDPeripheral.isConnected()) {
                        rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_connected);
                    } else {
                        rfidReaderMenuItem.setIcon(R.drawable.ic_rfid_reader_disconnected);
                    }
                }
            }
        };
    }

    @Override
    public void onFirmwareOrConfigUpdateSuccess() {
        // Lowering the flag lets a later version broadcast start the next update, for example
        // config after firmware.
        this.blockFirmwareOrConfigUpdate = false;
    }

    @Override
    public void onFirmwareOrConfigUpdateCancel() {
        this.blockFirmwareOrConfigUpdate = false;
        // userBlockedWalkerUpdate is static, so one cancel stops automatic reader updates on every
        // screen for as long as the process runs.
        userBlockedWalkerUpdate = true;
    }

    /** Override in subclasses to return the menu resource for the action bar */
    protected abstract int getActionBarMenuId();

    /**
     * Either fine or coarse permission is enough. Updates are requested every 10 s with high
     * accuracy and a 10 m minimum move, and are delivered on the main looper. Any exception from
     * the request is ignored.
     */
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10_000)
                .setMinUpdateDistanceMeters(10)
                .build();
        try {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, getMainLooper());
        } catch (Exception e) {
            // Location permission not granted or other error
        }
    }

    private void stopLocationUpdates() {
        // Guarded because it may run before onCreate has created the client and callback.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Picks the most accurate location; a newer fix replaces the current one when its accuracy
     * is within 5 m. Locations without accuracy are only kept when they come first.
     */
    private Location getBestLocation(List<Location> locations) {
        if (locations == null || locations.isEmpty()) {
            return null;
        }
        Location best = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = 0;
        for (Location loc : locations) {
            if (loc == null) continue;
            // A fix without accuracy counts as the worst possible, so any later fix with accuracy
            // will beat it.
            float accuracy = loc.hasAccuracy() ? loc.getAccuracy() : Float.MAX_VALUE;
            long time = loc.getTime();
            if (best == null) {
                best = loc;
                bestAccuracy = accuracy;
                bestTime = time;
                continue;
            }
            // For example, with a best fix of 20 m at time 100, a fix of 23 m at time 200 replaces
            // it because it is within 5 m and newer. Best then becomes 23 m, and a later 12 m fix
            // replaces it as more accurate. Fixes without accuracy never replace an existing
            // choice.
            boolean betterAccuracy = loc.hasAccuracy() && accuracy < bestAccuracy;
            boolean sameAccuracyNewer = loc.hasAccuracy()
                    && Math.abs(accuracy - bestAccuracy) <= 5.0f
                    && time > bestTime;

            if (betterAccuracy || sameAccuracyNewer) {
                best = loc;
                bestAccuracy = accuracy;
                bestTime = time;
            }
        }
        return best;
    }
}
