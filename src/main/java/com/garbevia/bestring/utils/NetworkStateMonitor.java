/*
 * Tracks Wi-Fi availability through a system network callback. Each callback updates the Wi-Fi
 * indicator at once, then hands the new state to a debounce step on its own handler thread. That
 * step logs a connected or disconnected event only once the state has held for the debounce window
 * and differs from the last one logged. start() must run first; until then no callback is
 * registered and no emit can be scheduled.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.garbevia.bestring.enums.NetworkEventAction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches Wi-Fi transitions through a {@link ConnectivityManager.NetworkCallback},
 * updates the Wi-Fi indicator and logs the transitions through
 * {@link NetworkEventLogger}.
 *
 * <p>Wi-Fi edges are debounced (GREEN→RED→GREEN within
 * {@link #WIFI_DEBOUNCE_MS} collapses) and only a change from the last
 * emitted state is logged.
 */
public final class NetworkStateMonitor {

    private static final String TAG = NetworkStateMonitor.class.getSimpleName();

    /** Debounce window for Wi-Fi transitions. */
    private static final long WIFI_DEBOUNCE_MS = 3000;

    /**
     * Set by the first start() to get through and reset on any setup failure, so a later call can
     * retry.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);

    private static ConnectivityManager connectivityManager;
    private static ConnectivityManager.NetworkCallback callback;
    private static Context appCtx;

    private static Handler debounceHandler;
    private static IndicatorStatusTable.IndicatorState lastEmittedWifiState;
    /**
     * Volatile because the callback thread writes it and the debounce thread reads it.
     */
    private static volatile IndicatorStatusTable.IndicatorState pendingWifiState;

    /**
     * Runs only on the debounce thread, the sole reader and writer of lastEmittedWifiState. That
     * field starts null, so the first settled state is always logged.
     */
    private static final Runnable emitPendingWifi = () -> {
        IndicatorStatusTable.IndicatorState s = pendingWifiState;
        if (s != null && s != lastEmittedWifiState && appCtx != null) {
            lastEmittedWifiState = s;
            Map<String, Object> details = new HashMap<>();
            details.put("source", "NetworkCallback (debounced)");
            NetworkEventLogger.log(
                    appCtx,
                    (s == IndicatorStatusTable.IndicatorState.GREEN)
                            ? NetworkEventAction.WIFI_CONNECTED
                            : NetworkEventAction.WIFI_DISCONNECTED,
                    details);
        }
    };

    private NetworkStateMonitor() {}

    public static void start(Context appContext) {
        // compareAndSet lets only one caller through, even when several call at once.
        if (!started.compareAndSet(false, true)) return;
        try {
            // Keeping the application context stops the static field from holding the caller's own
            // context.
            appCtx = appContext.getApplicationContext();

            HandlerThread wifiDebounceThread = new HandlerThread("WifiDebounce");
            wifiDebounceThread.start();
            debounceHandler = new Handler(wifiDebounceThread.getLooper());

            connectivityManager = (ConnectivityManager)
                    appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                started.set(false);
                return;
            }

            NetworkRequest wifiRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

            callback = new WifiCallback();
            connectivityManager.registerNetworkCallback(wifiRequest, callback);

        } catch (Exception e) {
            Log.e(TAG, "Failed to register Wi-Fi NetworkCallback", e);
            started.set(false);
        }
    }

    /**
     * Debounced Wi-Fi emit: schedule the new state and fire a single row only
     * if it survives the debounce window unchanged.
     */
    private static void scheduleWifiEmit(IndicatorStatusTable.IndicatorState target) {
        // Example: GREEN at 0 s, RED at 1 s, GREEN at 2 s. Each call drops the queued run and
        // posts a new one, so one run fires at 5 s, reads GREEN, and logs nothing if GREEN was
        // already the last logged state.
        pendingWifiState = target;
        // Read once into a local; before start() creates the handler, the state is stored but no
        // emit is scheduled.
        Handler h = debounceHandler;
        if (h != null) {
            h.removeCallbacks(emitPendingWifi);
            h.postDelayed(emitPendingWifi, WIFI_DEBOUNCE_MS);
        }
    }

    private static final class WifiCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            // The indicator changes at once; only the log entry waits for the debounce.
            IndicatorStatusTable.update(
                    IndicatorStatusTable.Indicator.WIFI,
                    IndicatorStatusTable.IndicatorState.GREEN,
                    IndicatorStatusTable.IndicatorSource.WIFI_BROADCAST,
                    "Wi-Fi available (system event)",
                    null);
            scheduleWifiEmit(IndicatorStatusTable.IndicatorState.GREEN);
        }

        @Override
        public void onLost(Network network) {
            IndicatorStatusTable.update(
                    IndicatorStatusTable.Indicator.WIFI,
                    IndicatorStatusTable.IndicatorState.RED,
                    IndicatorStatusTable.IndicatorSource.WIFI_BROADCAST,
                    "Wi-Fi lost (system event)",
                    null);
            scheduleWifiEmit(IndicatorStatusTable.IndicatorState.RED);
        }
    }
}
