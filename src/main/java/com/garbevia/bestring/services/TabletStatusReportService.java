/*
 * Sends a periodic tablet status report to the server as a heartbeat and, alongside it, runs a
 * layered local network probe (Wi-Fi, local network, internet, servers) whose results update
 * indicator state and deduplicated network event logs. Each start command may register a Wi-Fi
 * capability callback on API 31+, calls sendReport, and starts the batched log upload service when
 * a connection exists. When the service is destroyed it schedules its own restart through
 * AlarmManager, and onCreate cancels any such pending alarm. Failed heartbeats are saved as
 * batched logs under an exponential backoff. Static maps and counters keep dedup and backoff state
 * across service instances in the same process.
 */
package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;

import com.android.volley.Request;
import com.garbevia.bestring.BuildConfig;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.NetworkEventAction;
import com.garbevia.bestring.enums.ServerStatus;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.utils.IndicatorStatusTable;
import com.garbevia.bestring.utils.NetworkEventLogger;
import com.garbevia.bestring.utils.NetworkMonitoredHosts;
import com.garbevia.bestring.utils.NetworkProbe;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.utils.WifiSnapshot;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.TabletStatusReportResponse;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TabletStatusReportService extends Service {
    private static final String TAG = TabletStatusReportService.class.getName();

    /**
     * Timeout for every DNS and TCP probe in executeProbeSet, so a probe set with several
     * monitored servers can take several multiples of this.
     */
    private static final int PROBE_TIMEOUT_MS = 2000;
    // Upper bound, in cycles, for the emit and failed-heartbeat batching backoff.
    private static final int BACKOFF_CEILING_CYCLES = 30;

    /**
     * Ensures the Wi-Fi network callback is registered at most once per process; it is reset to
     * false if registration throws, so a later start command retries.
     */
    private static final AtomicBoolean ssidCallbackRegistered = new AtomicBoolean(false);
    /**
     * Prevents overlapping probe sets: it is set in runHeartbeatProbeSet and cleared in the probe
     * thread's finally block.
     */
    private static final AtomicBoolean probeSetRunning = new AtomicBoolean(false);

    /**
     * Held statically so the callback registered in onStartCommand stays referenced after this
     * service instance is destroyed.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;
    private static ConnectivityManager connectivityManager;
    /**
     * Per-instance flag that is true while a Volley request is in flight; sendReport does nothing
     * while it is set. A new service instance starts with it false.
     */
    private boolean running;

    // Per-key dedup state: key is the logical event id (probe target or layer name); value is current color/state.
    private static final Map<String, String> lastEmitState = new ConcurrentHashMap<>();
    // Per-key emission backoff (number of cycles to wait before next log).
    private static final Map<String, Integer> emitBackoff = new ConcurrentHashMap<>();
    // Per-key cycle index at which next emission is allowed if currently within backoff.
    private static final Map<String, Integer> emitNextCycle = new ConcurrentHashMap<>();
    /**
     * Incremented once at the start of each executeProbeSet; shouldEmit measures its backoff
     * windows in these cycles.
     */
    private static int networkProbeCycle = 0;

    // Heartbeat upload-failure backoff state — counts failed heartbeats since last success.
    private static int heartbeatFailStreak = 0;
    /**
     * Cycles between batched failures; doubled by shouldBatchFailedHeartbeat up to
     * BACKOFF_CEILING_CYCLES.
     */
    private static int heartbeatBackoff = 0;          // 0 = batch on first failure
    /**
     * Failure-streak count at which the next failed report is batched; starting at 0 means the
     * first failure is always batched.
     */
    private static int heartbeatNextBatchAt = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "ON CREATE");
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            // Uses the same PendingIntent as onDestroy, so this cancels a restart alarm left by an
            // earlier instance and the service is not started a second time when the alarm fires.
            alarmManager.cancel(getPendingIntent());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands and its own
        // alarm.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The location-info callback flag exists only from API 31, so older devices skip SSID
        // tracking here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only the caller that flips the flag from false to true builds and registers the
            // callback.
            if (ssidCallbackRegistered.compareAndSet(false, true)) {
                NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
                connectivityManager = getSystemService(ConnectivityManager.class);
                networkCallback = new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);

                        // With the location-info flag, the transport info is the WifiInfo of the
                        // Wi-Fi network whose capabilities changed.
                        WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();

                        if (wifiInfo != null) {
                            String ssid = wifiInfo.getSSID();
                            // getSSID returns the name wrapped in double quotes, so the first and
                            // last characters are dropped; for example "Cafe" in quotes becomes
                            // Cafe. The length check leaves at least one character, though the
                            // quotes themselves are not checked.
                            if (ssid != null && ssid.length() > 2) BaseActivity.setWifiSSID(ssid.substring(1, ssid.length()-1));

                            // Converts the frequency in MHz to a channel number through
                            // NetworkUtils.
                            final int channel = NetworkUtils.getChannelFromFrequency(wifiInfo.getFrequency());
                            BaseActivity.setWifiChannel(channel);
                        }
                    }
                };
                try {
                    connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the guard so the next onStartCommand tries to register again.
                    ssidCallbackRegistered.set(false);
                }
            }
        }

        sendReport();

        // Batched reports can only be uploaded with connectivity, so the upload service is started
        // only then.
        if (NetworkUtils.hasNetworkConnection(this))
            startService(new Intent(this, BatchedLogUploadService.class));

        // START_STICKY asks the system to recreate the service after it kills it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Restart delay: 10 seconds in debug builds, 60 seconds otherwise. Every path in
        // sendReport ends with stopSelf, so this delay becomes the heartbeat interval.
        long when = System.currentTimeMillis() +
                (BuildConfig.DEBUG ? 1000L * 10 : 1000L * 60);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (alarmManager != null) {
            // RTC does not wake the device; the restart is delivered once the device is next
            // awake.
            alarmManager.set(AlarmManager.RTC, when, getPendingIntent());
        }

        super.onDestroy();
    }

    private PendingIntent getPendingIntent() {
        // Request code 0 and the same explicit intent are used every time, so onCreate's cancel
        // matches the alarm set in onDestroy. FLAG_IMMUTABLE exists from API 23, hence the version
        // check.
        return PendingIntent.getService(this, 0,
                new Intent(this, TabletStatusReportService.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /**
     * Returns true if {@code stateKey} changed since the last log, OR the per-key backoff window has elapsed.
     * Called once per cycle per logical state key.
     */
    private static boolean shouldEmit(String stateKey, String newValue) {
        // The first sighting of a key, or a changed value, always emits and restarts its backoff
        // at one cycle. For example, a change at cycle 5 emits and allows the next repeat at cycle
        // 6.
        String prev = lastEmitState.get(stateKey);
        if (prev == null || !prev.equals(newValue)) {
            lastEmitState.put(stateKey, newValue);
            emitBackoff.put(stateKey, 1);
            emitNextCycle.put(stateKey, networkProbeCycle + 1);
            return true;
        }

        Integer nextCycle = emitNextCycle.get(stateKey);
        // An unchanged value is suppressed while the current cycle is before the allowed cycle.
        if (nextCycle != null && networkProbeCycle < nextCycle) {
            return false;
        }

        // Once the window has elapsed, the window doubles up to 30 cycles. After a change at cycle
        // 5, an unchanged state is logged at cycles 6, 8, 12, 20, 36, 66, and then every 30
        // cycles.
        int current = emitBackoff.getOrDefault(stateKey, 1);
        int expanded = Math.min(current * 2, BACKOFF_CEILING_CYCLES);
        emitBackoff.put(stateKey, expanded);
        emitNextCycle.put(stateKey, networkProbeCycle + expanded);
        return true;
    }

    /**
     * Increments the failure streak and, when the streak reaches the next batch point, doubles the
     * backoff (up to the ceiling). Returns true if this failure should be batched.
     */
    private static boolean shouldBatchFailedHeartbeat() {
        // Every failed heartbeat lengthens the streak, batched or not.
        heartbeatFailStreak++;
        if (heartbeatFailStreak >= heartbeatNextBatchAt) {
            // Starting from zeros, failures 1, 2, 4, 8, 16, 32, 62, 92 and so on are batched: the
            // gap doubles 1, 2, 4, 8, 16, then stays at the 30 ceiling.
            heartbeatBackoff = Math.min(heartbeatBackoff <= 0 ? 1 : heartbeatBackoff * 2, BACKOFF_CEILING_CYCLES);
            heartbeatNextBatchAt = heartbeatFailStreak + heartbeatBackoff;
            return true;
        }
        return false;
    }

    /**
     * Called on an OK server response, so the next failure after a success is batched again right
     * away.
     */
    private static void resetHeartbeatBackoff() {
        heartbeatFailStreak = 0;
        heartbeatBackoff = 0;
        heartbeatNextBatchAt = 0;
    }

    private void sendReport() {
        // Skips the whole cycle, including the probe set, while this instance still has a report
        // in flight.
        if (!running) {
            // Run the local 4-layer probe set in parallel with the server heartbeat send.
            runHeartbeatProbeSet();

            // The report is built on the calling thread while the probe set runs on its own
            // thread.
            final TabletStatusReport tabletStatusReport = NetworkUtils.generateTabletStatusReport(this, LogType.AUTOMATIC_REPORT);
            // The first three monitored servers are mapped by list position to the POS services,
            // order handler and cashless statuses. With fewer servers, the remaining statuses keep
            // whatever the generated report holds.
            List<NetworkMonitoredHosts.HostAndPort> servers = NetworkMonitoredHosts.getMonitoredServers(this);
            // The lookup key is the server's toString, the same key executeProbeSet stores with.
            // Because the new probe set is still running, these statuses come from whatever result
            // was stored last.
            if (servers.size() >= 1) tabletStatusReport.setServerPOSServicesStatus(serverStatusFromProbe(servers.get(0).toString()));
            if (servers.size() >= 2) tabletStatusReport.setServerOrderHandlerStatus(serverStatusFromProbe(servers.get(1).toString()));
            if (servers.size() >= 3) tabletStatusReport.setServerCashlessStatus(serverStatusFromProbe(servers.get(2).toString()));
            Gson gson = new Gson();
            Log.d(TAG, "TabletStatusReport: " + gson.toJson(tabletStatusReport));

            if (NetworkUtils.hasNetworkConnection(this)) {
                // Set before the request starts and cleared in both the response and the error
                // callbacks.
                running = true;
                VolleyManager.executeNewGsonRequest(
                        Request.Method.POST,
                        String.format(Locale.getDefault(), "/api/v2/tablets/%d/statusReport", tabletStatusReport.getTabletId()),
                        TabletStatusReportResponse.class,
                        tabletStatusReport,
                        response -> {
                            Log.d(TAG, "response with APK version " + response.apkVersion +
                                    " and min apk version " + response.minApkVersion);
                            // Carries the server's latest and minimum APK version codes, plus
                            // handheld firmware or config versions when present.
                            Intent appVersionBroadcastIntent = new Intent();
                            appVersionBroadcastIntent.setAction("com.garbevia.bestring.broadcast.APP_VERSION_CODE_RECEIVED");
                            appVersionBroadcastIntent.putExtra("com.garbevia.bestring.extra.APP_VERSION_CODE", response.apkVersion);
                            appVersionBroadcastIntent.putExtra("com.garbevia.bestring.extra.MIN_APP_VERSION_CODE", response.minApkVersion);
                            if(response.content != null) { // Add handheld firmware version if exists.
                                // On WisePOSE hardware only the WisePOSE firmware version is
                                // taken. Otherwise the WalkerC2X firmware version is taken, and
                                // the config version is added only on a C2X device. Null or empty
                                // values add no extra.
                                if(EmvSwipeReader.isWisePOSE()) {
                                    if (response.content != null
                                            && response.content.getWisePOSESettings() != null
                                            && response.content.getWisePOSESettings().getFirmwareVersion() != null
                                            && !response.content.getWisePOSESettings().getFirmwareVersion().isEmpty()) {
                                        String handheldFirmwareVersion = response.content.getWisePOSESettings().getFirmwareVersion();
                                        Log.d(TAG, "response with handheld firmware version " + handheldFirmwareVersion);
                                        appVersionBroadcastIntent.putExtra("com.garbevia.bestring.extra.BBPOS_DEVICE_FIRMWARE_VERSION", handheldFirmwareVersion);
                                    }
                                }else{
                                    if (response.content != null
                                            && response.content.getWalkerC2XSettings() != null
                                            && response.content.getWalkerC2XSettings().getFirmwareVersion() != null
                                            && !response.content.getWalkerC2XSettings().getFirmwareVersion().isEmpty()) {
                                        String handheldFirmwareVersion = response.content.getWalkerC2XSettings().getFirmwareVersion();
                                        Log.d(TAG, "response with walker firmware version " + handheldFirmwareVersion);
                                        appVersionBroadcastIntent.putExtra("com.garbevia.bestring.extra.BBPOS_DEVICE_FIRMWARE_VERSION", handheldFirmwareVersion);
                                    }
                                    if (response.content != null
                                            && response.content.getWalkerC2XConfigVersion() != null
                                            && !response.content.getWalkerC2XConfigVersion().isEmpty()) {
                                        if(EmvSwipeReader.isC2XDevice()) {
                                            String handheldConfigVersion = response.content.getWalkerC2XConfigVersion();
                                            Log.d(TAG, "response with walker config version " + handheldConfigVersion);
                                            appVersionBroadcastIntent.putExtra("com.garbevia.bestring.extra.BBPOS_DEVICE_CONFIG_VERSION", handheldConfigVersion);
                                        }
                                    }
                                }
                            }
                            // Sent for every parsed response, including non-OK codes.
                            VolleyHelper.getContext().sendBroadcast(appVersionBroadcastIntent);
                            if (response.code == FCSResponse.Code.OK) {
                                // Any OK response ends the failure streak.
                                resetHeartbeatBackoff();
                                SharedPreferences sharedPreferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                                // Falls back to 0 when no location id has been saved.
                                long savedLocationId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0 /* Default value */);
                                // The update checkpoint is applied only when the response targets
                                // the menu currently held by ShoppingCart and the saved location.
                                if(response.content != null
                                        && response.content.getMenuLocationSync() != null
                                        && ShoppingCart.getInstance().getMenu() != null
                                        && ShoppingCart.getInstance().getMenu().getId() == response.content.getMenuLocationSync().getMenuId()
                                        && savedLocationId == response.content.getMenuLocationSync().getLocationId()) {
                                    Log.d(TAG, "Getting the update checkpoint as " + response.content.getMenuLocationSync().getUpdateCheckpoint());
                                    ShoppingCart.getInstance().getMenu().setUpdateCheckpoint(response.content.getMenuLocationSync().getUpdateCheckpoint());
                                    // A menu sync is requested only when the new checkpoint is
                                    // newer than the tender types' checkpoint. The force flag
                                    // selects the immediate variant of the broadcast.
                                    if (ShoppingCart.getInstance().getMenu().getUpdateCheckpoint() > ShoppingCart.getInstance().getMenu().getTenderTypes().getUpdateCheckpoint()) {
                                        Intent intent;
                                        if (response.content.getMenuLocationSync().isForceUpdateCheckpoint())
                                            intent = new Intent("com.garbevia.bestring.broadcast.FORCE_MENU_SYNC_IMMEDIATELY");
                                        else
                                            intent = new Intent("com.garbevia.bestring.broadcast.FORCE_MENU_SYNC");
                                        sendBroadcast(intent);
                                    }
                                }else
                                    Log.d(TAG, "No menu location update checkpoint in the response");
                            } else {
                                Log.e(TAG, "Error sending the tablet status report. Message from server: " + response.message);
                                // A non-OK code counts as a failed heartbeat exactly like a
                                // transport error.
                                if (shouldBatchFailedHeartbeat()) batchLog(tabletStatusReport);
                            }

                            // stopSelf leads to onDestroy, which schedules the next run.
                            stopSelf();
                            running = false;
                        },
                        error -> {
                            Log.e(TAG, "Error trying to send the tablet status report", error);
                            // Network or parse failures go through the same batching backoff as
                            // non-OK responses.
                            if (shouldBatchFailedHeartbeat()) batchLog(tabletStatusReport);
                            stopSelf();
                            running = false;
                        });
            } else {
                // Without connectivity no request is made and the report counts as a failed
                // heartbeat; running is never set on this path.
                if (shouldBatchFailedHeartbeat()) batchLog(tabletStatusReport);
                stopSelf();
            }
        }
    }

    private void batchLog(TabletStatusReport report) {
        // The report is stored as its JSON string through BatchedLogDao.
        BatchedLogDao batchedLogDao = new BatchedLogDao(this);
        Gson gson = new Gson();
        BatchedLog log = new BatchedLog(gson.toJson(report));
        batchedLogDao.save(log);
    }

    /**
     * Runs the local 4-layer network probe set on a background HandlerThread so it doesn't
     * block the main thread that handles the server-side heartbeat send.
     */
    private void runHeartbeatProbeSet() {
        // A previous probe set can still be running, for example when several probes hit their
        // timeouts; this cycle then skips probing but still sends the report.
        if (!probeSetRunning.compareAndSet(false, true)) {
            Log.d(TAG, "Heartbeat probe set already running; skipping this cycle");
            return;
        }
        // A fresh thread is created per probe set, and its looper is quit by the posted task
        // itself once the task finishes.
        HandlerThread thread = new HandlerThread("HeartbeatProbeThread");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // The application context is used because stopSelf may destroy this service while the
        // probes are still running.
        Context appContext = getApplicationContext();
        handler.post(() -> {
            try {
                executeProbeSet(appContext);
            } catch (Exception e) {
                // Exceptions are caught so the finally block always clears the running flag and
                // ends the thread.
                Log.e(TAG, "Heartbeat probe set failed", e);
            } finally {
                probeSetRunning.set(false);
                thread.quitSafely();
            }
        });
    }

    private void executeProbeSet(Context ctx) {
        // Incremented before any emit so every shouldEmit call in this run sees the same cycle.
        networkProbeCycle++;

        // 1. Build fresh WifiSnapshot from system API.
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
        DhcpInfo dhcpInfo = (wifiManager != null) ? wifiManager.getDhcpInfo() : null;
        WifiSnapshot snapshot = buildWifiSnapshot(wifiInfo, dhcpInfo);
        // Publishes the fresh snapshot before any layer is evaluated.
        BaseActivity.setWifiSnapshot(snapshot);

        // 2. WIFI layer.
        IndicatorStatusTable.IndicatorState wifiState = computeWifiState(wifiManager, wifiInfo, dhcpInfo);
        String wifiReason = wifiStateReason(wifiState, wifiInfo);
        IndicatorStatusTable.update(IndicatorStatusTable.Indicator.WIFI, wifiState,
                IndicatorStatusTable.IndicatorSource.HEARTBEAT_PROBE, wifiReason, snapshot);
        emitLayerState(ctx, NetworkEventAction.WIFI_LAYER_STATE, wifiState, wifiReason);

        // A RED Wi-Fi layer ends this run. The local, internet and server layers are neither
        // probed nor updated, so their indicators and stored results keep earlier values.
        if (wifiState == IndicatorStatusTable.IndicatorState.RED) {
            return; // Heartbeat send continues in parallel on main thread.
        }

        // 3. LOCAL_NETWORK layer.
        String gatewayIp = (dhcpInfo != null && dhcpInfo.gateway != 0)
                ? Formatter.formatIpAddress(dhcpInfo.gateway) : null;
        // Prefers dns1, falls back to dns2, and is null when both are 0.
        String dnsHost = (dhcpInfo != null)
                ? (dhcpInfo.dns1 != 0 ? Formatter.formatIpAddress(dhcpInfo.dns1)
                        : (dhcpInfo.dns2 != 0 ? Formatter.formatIpAddress(dhcpInfo.dns2) : null))
                : null;
        // A valid lease needs an IP address, a gateway and a positive lease duration.
        boolean dhcpLeaseValid = dhcpInfo != null && dhcpInfo.ipAddress != 0
                && dhcpInfo.gateway != 0 && dhcpInfo.leaseDuration > 0;
        // Without a DNS server a synthetic failure with 0 ms latency is used, which turns the
        // local layer RED.
        NetworkProbe.ProbeResult dnsResult = (dnsHost != null)
                ? NetworkProbe.dns(dnsHost, PROBE_TIMEOUT_MS)
                : new NetworkProbe.ProbeResult(false, 0L, "NoDnsHost", null);
        BaseActivity.setDnsProbeResult(dnsResult);
        // With no DNS host the target is null, so the dedup key becomes "probe:dns:null".
        emitProbe(ctx, "dns", dnsHost, false, dnsResult);

        IndicatorStatusTable.IndicatorState localState = computeLocalNetworkState(dhcpLeaseValid, dnsResult);
        // Example reason: "DHCP true (gw=<gateway>), DNS true (35ms)".
        String localReason = "DHCP " + dhcpLeaseValid + " (gw=" + gatewayIp + "), DNS "
                + dnsResult.success + " (" + dnsResult.latencyMs + "ms)";
        Map<String, Object> localRaw = new HashMap<>();
        localRaw.put("dhcpLeaseValid", dhcpLeaseValid);
        localRaw.put("gatewayIp", gatewayIp);
        localRaw.put("dnsResult", dnsResult);
        IndicatorStatusTable.update(IndicatorStatusTable.Indicator.LOCAL_NETWORK, localState,
                IndicatorStatusTable.IndicatorSource.HEARTBEAT_PROBE, localReason, localRaw);
        emitLayerState(ctx, NetworkEventAction.LOCAL_NETWORK_LAYER_STATE, localState, localReason);

        // 4. INTERNET layer — passes if EITHER anchor succeeds.
        // The anchors ("host:port") are the string array R.array.internet_anchors.
        List<NetworkMonitoredHosts.HostAndPort> internetAnchors = new ArrayList<>();
        // Each entry is split at its last colon, so "host:443" gives host and port 443 and any
        // earlier colons stay in the host.
        for (String hostAndPort : ctx.getResources().getStringArray(R.array.internet_anchors)) {
            int colon = hostAndPort.lastIndexOf(':');
            internetAnchors.add(new NetworkMonitoredHosts.HostAndPort(hostAndPort.substring(0, colon),
                    Integer.parseInt(hostAndPort.substring(colon + 1))));
        }
        NetworkProbe.ProbeResult internetResult = null;
        // Defaults to the first anchor, so the anchors array must hold at least one entry or
        // get(0) throws.
        NetworkMonitoredHosts.HostAndPort chosenAnchor = internetAnchors.get(0);
        // Anchors are tried in order and the loop stops at the first success. For example, with
        // two anchors where the first fails and the second succeeds, the second anchor's result is
        // used. If both fail, the first anchor's failure is kept. Every attempt is logged through
        // emitProbe.
        for (NetworkMonitoredHosts.HostAndPort anchor : internetAnchors) {
            NetworkProbe.ProbeResult r = NetworkProbe.tcp(anchor.host, anchor.port, PROBE_TIMEOUT_MS);
            emitProbe(ctx, "internet", anchor.host, true, r);
            if (r.success) {
                internetResult = r;
                chosenAnchor = anchor;
                break;
            }
            if (internetResult == null) {
                internetResult = r;
                chosenAnchor = anchor;
            }
        }
        String anchor = chosenAnchor.toString();
        BaseActivity.setInternetProbeResult(internetResult, anchor);

        IndicatorStatusTable.IndicatorState internetState = computeInternetState(internetResult);
        // The reason includes the chosen anchor, its success flag and its latency.
        String internetReason = "anchor " + anchor + " " + internetResult.success + " (" + internetResult.latencyMs + "ms)";
        IndicatorStatusTable.update(IndicatorStatusTable.Indicator.INTERNET, internetState,
                IndicatorStatusTable.IndicatorSource.HEARTBEAT_PROBE, internetReason, internetResult);
        emitLayerState(ctx, NetworkEventAction.INTERNET_LAYER_STATE, internetState, internetReason);

        // 5. SERVERS layer — DNS + TCP per server from NetworkMonitoredHosts.
        List<NetworkMonitoredHosts.HostAndPort> monitored = NetworkMonitoredHosts.getMonitoredServers(ctx);
        Map<String, NetworkProbe.ProbeResult> serverDns = new HashMap<>();
        Map<String, NetworkProbe.ProbeResult> serverTcp = new HashMap<>();
        for (NetworkMonitoredHosts.HostAndPort hp : monitored) {
            String key = hp.toString();

            NetworkProbe.ProbeResult hostDns = NetworkProbe.dns(hp.host, PROBE_TIMEOUT_MS);
            serverDns.put(key, hostDns);
            emitProbe(ctx, "server", key, false, hostDns);

            NetworkProbe.ProbeResult hostTcp;
            // TCP is attempted only after the host resolves; otherwise a synthetic "DnsFailed"
            // result with 0 ms latency is recorded so both maps stay filled for every key.
            if (hostDns.success) {
                hostTcp = NetworkProbe.tcp(hp.host, hp.port, PROBE_TIMEOUT_MS);
            } else {
                hostTcp = new NetworkProbe.ProbeResult(false, 0L, "DnsFailed", null);
            }
            serverTcp.put(key, hostTcp);
            // DNS and TCP results for the same server are deduplicated separately, because
            // emitProbe prefixes the key with the protocol.
            emitProbe(ctx, "server", key, true, hostTcp);

            // Stored under the same toString key that serverStatusFromProbe later reads for the
            // report.
            BaseActivity.setLastServerProbeResult(key, hostTcp);
        }
        IndicatorStatusTable.IndicatorState serversState = computeServersState(monitored, serverDns, serverTcp);
        String serversReason = serversReasonText(monitored, serverDns, serverTcp);
        Map<String, Object> serversRaw = new HashMap<>();
        serversRaw.put("dns", serverDns);
        serversRaw.put("tcp", serverTcp);
        IndicatorStatusTable.update(IndicatorStatusTable.Indicator.SERVERS, serversState,
                IndicatorStatusTable.IndicatorSource.HEARTBEAT_PROBE, serversReason, serversRaw);
        emitLayerState(ctx, NetworkEventAction.SERVERS_LAYER_STATE, serversState, serversReason);
    }

    // ---------------- State computation ----------------

    private static WifiSnapshot buildWifiSnapshot(WifiInfo info, DhcpInfo dhcpInfo) {
        if (info == null) {
            // Integer.MIN_VALUE marks a missing RSSI reading when Wi-Fi info is unavailable.
            return new WifiSnapshot(null, null, Integer.MIN_VALUE, null, null, null, null, null, null, null);
        }
        String ssid = info.getSSID();
        // Quotes are stripped only when both are present, so a bare two-quote SSID becomes an
        // empty string.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        Integer channel = null;
        // A failed channel lookup leaves the channel null instead of aborting the snapshot.
        try { channel = NetworkUtils.getChannelFromFrequency(info.getFrequency()); } catch (Exception ignored) {}
        String ip = (dhcpInfo != null) ? Formatter.formatIpAddress(dhcpInfo.ipAddress) : null;
        String gw = (dhcpInfo != null) ? Formatter.formatIpAddress(dhcpInfo.gateway) : null;
        String dns1 = (dhcpInfo != null && dhcpInfo.dns1 != 0) ? Formatter.formatIpAddress(dhcpInfo.dns1) : null;
        String dns2 = (dhcpInfo != null && dhcpInfo.dns2 != 0) ? Formatter.formatIpAddress(dhcpInfo.dns2) : null;
        // A non-positive lease duration is stored as null.
        Long lease = (dhcpInfo != null && dhcpInfo.leaseDuration > 0) ? (long) dhcpInfo.leaseDuration : null;
        return new WifiSnapshot(ssid, info.getBSSID(), info.getRssi(), channel, ip, gw, dns1, dns2, lease, System.currentTimeMillis());
    }

    private static IndicatorStatusTable.IndicatorState computeWifiState(WifiManager wm, WifiInfo info, DhcpInfo dhcpInfo) {
        // Wi-Fi that is disabled, or with no connection info, is RED without further checks.
        if (wm == null || !wm.isWifiEnabled() || info == null) {
            return IndicatorStatusTable.IndicatorState.RED;
        }
        int rssi = info.getRssi();
        boolean hasIp = dhcpInfo != null && dhcpInfo.ipAddress != 0;
        boolean hasGw = dhcpInfo != null && dhcpInfo.gateway != 0;
        // Without an IP address, or below -90 dBm, the layer is RED. GREEN needs a gateway and at
        // least -80 dBm. For example, -85 dBm with IP and gateway is YELLOW, -75 dBm is GREEN, and
        // any RSSI with an IP but no gateway is at best YELLOW.
        if (!hasIp || rssi < -90) return IndicatorStatusTable.IndicatorState.RED;
        if (hasGw && rssi >= -80) return IndicatorStatusTable.IndicatorState.GREEN;
        return IndicatorStatusTable.IndicatorState.YELLOW;
    }

    private static String wifiStateReason(IndicatorStatusTable.IndicatorState state, WifiInfo info) {
        // The reason reports only association and RSSI, whatever the computed state.
        if (info == null) return "Wi-Fi not associated";
        return "RSSI " + info.getRssi() + " dBm";
    }

    private static IndicatorStatusTable.IndicatorState computeLocalNetworkState(boolean dhcpLeaseValid, NetworkProbe.ProbeResult dns) {
        // A missing lease or a failed DNS probe is RED. A DNS success above 1000 ms is YELLOW, so
        // exactly 1000 ms is still GREEN.
        if (!dhcpLeaseValid || !dns.success) return IndicatorStatusTable.IndicatorState.RED;
        if (dns.latencyMs > 1000) return IndicatorStatusTable.IndicatorState.YELLOW;
        return IndicatorStatusTable.IndicatorState.GREEN;
    }

    private static IndicatorStatusTable.IndicatorState computeInternetState(NetworkProbe.ProbeResult internet) {
        // Above 2000 ms is RED even on success, above 500 ms is YELLOW, and 500 ms or less is
        // GREEN. For example, 600 ms is YELLOW and 2500 ms is RED.
        if (!internet.success) return IndicatorStatusTable.IndicatorState.RED;
        if (internet.latencyMs > 2000) return IndicatorStatusTable.IndicatorState.RED;
        if (internet.latencyMs > 500) return IndicatorStatusTable.IndicatorState.YELLOW;
        return IndicatorStatusTable.IndicatorState.GREEN;
    }

    private static IndicatorStatusTable.IndicatorState computeServersState(List<NetworkMonitoredHosts.HostAndPort> monitored,
                                                                            Map<String, NetworkProbe.ProbeResult> dns,
                                                                            Map<String, NetworkProbe.ProbeResult> tcp) {
        // A server counts as failing if either result is missing or unsuccessful. Zero failures is
        // GREEN (including an empty server list), one is YELLOW, and two or more is RED.
        int failing = 0;
        for (NetworkMonitoredHosts.HostAndPort hp : monitored) {
            String key = hp.toString();
            NetworkProbe.ProbeResult d = dns.get(key);
            NetworkProbe.ProbeResult t = tcp.get(key);
            if (d == null || t == null || !d.success || !t.success) failing++;
        }
        if (failing == 0) return IndicatorStatusTable.IndicatorState.GREEN;
        if (failing == 1) return IndicatorStatusTable.IndicatorState.YELLOW;
        return IndicatorStatusTable.IndicatorState.RED;
    }

    private static String serversReasonText(List<NetworkMonitoredHosts.HostAndPort> monitored,
                                             Map<String, NetworkProbe.ProbeResult> dns,
                                             Map<String, NetworkProbe.ProbeResult> tcp) {
        // Builds text such as "a=ok, b=fail" in monitored order; an empty list gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        for (NetworkMonitoredHosts.HostAndPort hp : monitored) {
            String key = hp.toString();
            NetworkProbe.ProbeResult d = dns.get(key);
            NetworkProbe.ProbeResult t = tcp.get(key);
            boolean ok = d != null && d.success && t != null && t.success;
            if (sb.length() > 0) sb.append(", ");
            sb.append(key).append("=").append(ok ? "ok" : "fail");
        }
        return sb.toString();
    }

    // ---------------- Logging ----------------

    private static void emitProbe(Context ctx, String layer, String target, boolean isTcp, NetworkProbe.ProbeResult r) {
        // Dedups on the protocol and target with only OK or FAIL as the value, so latency changes
        // alone never trigger a new log.
        String key = "probe:" + (isTcp ? "tcp:" : "dns:") + target;
        String val = r.success ? "OK" : "FAIL";
        if (!shouldEmit(key, val)) return;

        Map<String, Object> data = new HashMap<>();
        data.put("layer", layer);
        data.put("target", target);
        data.put("latencyMs", r.latencyMs);
        // Exception details are attached only to failures.
        if (!r.success) {
            data.put("exceptionClass", r.exceptionClass);
            data.put("exceptionMessage", r.exceptionMessage);
        }

        NetworkEventAction action;
        if (isTcp) action = r.success ? NetworkEventAction.PROBE_TCP_OK : NetworkEventAction.PROBE_TCP_FAIL;
        else       action = r.success ? NetworkEventAction.PROBE_DNS_OK : NetworkEventAction.PROBE_DNS_FAIL;

        NetworkEventLogger.log(ctx, action, data);
    }

    private static void emitLayerState(Context ctx, NetworkEventAction action, IndicatorStatusTable.IndicatorState state, String reason) {
        // One dedup key per layer action, compared on the color only, so a changed reason such as
        // a new RSSI value is not logged while the color stays the same.
        String key = "layer:" + action.name();
        if (!shouldEmit(key, state.name())) return;
        Map<String, Object> data = new HashMap<>();
        data.put("color", state.name());
        data.put("reason", reason);
        NetworkEventLogger.log(ctx, action, data);
    }

    private static ServerStatus serverStatusFromProbe(String hostKey) {
        // A server that has never been probed has no stored result and is reported DOWN, the same
        // as a failed TCP probe.
        NetworkProbe.ProbeResult r = BaseActivity.getLastServerProbeResult(hostKey);
        return (r != null && r.success) ? ServerStatus.UP : ServerStatus.DOWN;
    }

}
