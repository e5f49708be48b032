/*
 * Turns connectivity broadcasts into a Wi-Fi status. On connect it logs a WIFI_CONNECTED event
 * with the current SSID, sets the Wi-Fi indicator green and starts the three services that drain
 * queued orders, voided orders and logs. On disconnect it logs WIFI_DISCONNECTED and sets the
 * indicator red.
 */
package com.garbevia.bestring.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.enums.NetworkEventAction;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.services.VoidedOrderUploadService;
import com.garbevia.bestring.utils.IndicatorStatusTable;
import com.garbevia.bestring.utils.NetworkEventLogger;

import java.util.HashMap;
import java.util.Map;

public class WiFiBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = WiFiBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default is false, so a broadcast without this extra counts as connected. The intent
        // action is only logged and never checked.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Log.d(TAG, "@@@@@@@@@@@@@@@@ WiFiBroadcastReceiver.onReceive: noConnectivity=" + noConnectivity + ", action=" + intent.getAction());



        if(!noConnectivity) {
            Map<String, Object> details = new HashMap<>();
            // The SSID is read when the broadcast arrives, so on a disconnect it is whatever
            // getWifiSSID reports at that moment.
            details.put("ssid", BaseActivity.getWifiSSID());

            NetworkEventLogger.log(context, NetworkEventAction.WIFI_CONNECTED, details);

            // Mark the Wi-Fi indicator green.
            IndicatorStatusTable.update(
                    IndicatorStatusTable.Indicator.WIFI,
                    IndicatorStatusTable.IndicatorState.GREEN,
                    IndicatorStatusTable.IndicatorSource.WIFI_BROADCAST,
                    "Wi-Fi connected",
                    null);

            Intent broadcastIntent;

            // Drain the pending-upload queues only once we actually have connectivity.
            broadcastIntent = new Intent(context, BatchedOrderUploadService.class);
            // Starting a service that is already running delivers another onStartCommand to the
            // same instance, so repeated connects reuse each service instead of creating new ones.
            context.startService(broadcastIntent);

            broadcastIntent = new Intent(context, VoidedOrderUploadService.class);
            context.startService(broadcastIntent);

            broadcastIntent = new Intent(context, BatchedLogUploadService.class);
            context.startService(broadcastIntent);
        } else {
            Map<String, Object> details = new HashMap<>();
            details.put("ssid", BaseActivity.getWifiSSID());

            NetworkEventLogger.log(context, NetworkEventAction.WIFI_DISCONNECTED, details);

            // Mark the Wi-Fi indicator red.
            IndicatorStatusTable.update(
                    IndicatorStatusTable.Indicator.WIFI,
                    IndicatorStatusTable.IndicatorState.RED,
                    IndicatorStatusTable.IndicatorSource.WIFI_BROADCAST,
                    "Wi-Fi disconnected",
                    null);
        }
    }
}
