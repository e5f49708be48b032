/*
 * Records whether the last power broadcast was a connect, shows that value in a toast, and
 * schedules a single FCSDeviceManager refresh two seconds after the last intent in a burst.
 */
package com.garbevia.bestring.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garbevia.tools.devices.FCSDeviceManager;

public class PowerBroadcastReceiver extends BroadcastReceiver {
    public static Boolean powerConnected;
    private static final long DEBOUNCE_MS = 2000;
    private static final Handler debounceHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, such as a disconnect, sets this to false.
        powerConnected = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());

        Toast.makeText(context, "Power connected: " + powerConnected, Toast.LENGTH_SHORT).show();

        // Coalesce a burst of power intents into a single device refresh.
        debounceHandler.removeCallbacksAndMessages(null);
        // The handler is static and runs on the main looper, so the removal above also cancels a
        // refresh queued by an earlier receiver instance. For example, intents at 0 ms and 500 ms
        // give one refresh at 2500 ms.
        debounceHandler.postDelayed(
                () -> FCSDeviceManager.refresh("PowerBroadcastReceiver_onReceive"), DEBOUNCE_MS);
    }
}
