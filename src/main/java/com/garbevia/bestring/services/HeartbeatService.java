/*
 * Runs one round of health checks against three servers each time the service is started, stores
 * the results in static status fields on BaseActivity, broadcasts the heartbeat action and stops
 * itself. onStartCommand calls executeChecks, where the running flag keeps rounds from
 * overlapping. The three GET requests run side by side; each callback sets its own done flag, and
 * the callback that finds the other two flags already set closes the round. When all three checks
 * fail, checkInternetConnection decides connectivity before closing. onDestroy sets an alarm that
 * restarts the service a minute later, which makes the rounds repeat.
 */
package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.ServerHealthResponse;

public class HeartbeatService extends Service {

    private static final String TAG = HeartbeatService.class.getName();

    /**
     * True from the start of a round until the callback that closes it; while true, further start
     * commands run no new checks.
     */
    private boolean running;

    /**
     * One flag per server check, reset at the start of each connected round and set by that
     * check's success or error callback, whichever runs.
     */
    private boolean orderHandlerCheckDone;
    private boolean posServicesCheckDone;
    private boolean cashlessCheckDone;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "ON CREATE");

        // Cancel old pending intents, just in case
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Clears a restart alarm left by an earlier instance's onDestroy before this instance
        // begins its own round.
        if (alarmManager != null)
            alarmManager.cancel(getPendingIntent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeChecks();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // 60000 ms, so the next round starts about one minute after this instance stops.
        // AlarmManager.RTC does not wake the device, so while it sleeps the restart waits until it
        // wakes.
        long time = System.currentTimeMillis() + 60000L;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.set(AlarmManager.RTC, time, getPendingIntent());

        super.onDestroy();
    }

    private void executeChecks() {
        // A start command that arrives during a round is ignored rather than queued; the round
        // already in flight will broadcast its results.
        if (running) return;
        running = true;

        Log.i(TAG, "Heart Beat Service started");

        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With no active network the server requests are skipped and every status is cleared
            // at once in the else branch.
            connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }

        if (connected) {
            // Cleared before any request goes out, so a callback from this round never sees a flag
            // left true by the previous round.
            orderHandlerCheckDone = false;
            posServicesCheckDone = false;
            cashlessCheckDone = false;
            String url = getString(R.string.server_order_handler_url) + "/management/health";
            VolleyManager.executeSingleTryGsonRequest(Request.Method.GET, url, ServerHealthResponse.class,
                response -> {
                    // Any server answer shows internet access, so a success also marks the device
                    // connected.
                    BaseActivity.setInternetConnected(true);
                    BaseActivity.setOrderHandlerStatus(response.status);

                    orderHandlerCheckDone = true;
                    if (posServicesCheckDone && cashlessCheckDone) {
                        Intent intent = new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                        sendBroadcast(intent);
                        // stopSelf only asks the system to stop the service; running is cleared
                        // right after so that a start command delivered before onDestroy can begin
                        // a new round.
                        stopSelf();
                        running = false;
                    }
                },
                error -> {
                    // A null status records this server as unreachable; the checks below read
                    // these statuses to tell a general outage from one failing server.
                    BaseActivity.setOrderHandlerStatus(null);

                    orderHandlerCheckDone = true;
                    if (posServicesCheckDone && cashlessCheckDone) {
                        // Reached only when this is the last check to finish. If the other two
                        // servers also hold a null status, for example because all three requests
                        // timed out, the HEAD request decides whether internet itself is
                        // reachable; if at least one server answered, the round closes now.
                        if (BaseActivity.getPosServicesStatus() == null && BaseActivity.getCashlessServerStatus() == null)
                            checkInternetConnection();
                        else {
                            Intent intent = new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                            sendBroadcast(intent);
                            stopSelf();
                            running = false;
                        }
                    }
                }
            );

            url = getString(R.string.server_pos_services_url) + "/management/health";
            VolleyManager.executeSingleTryGsonRequest(Request.Method.GET, url, ServerHealthResponse.class,
                response -> {
                    BaseActivity.setInternetConnected(true);
                    BaseActivity.setPosServicesStatus(response.status);

                    posServicesCheckDone = true;
                    // Same completion rule as the order handler check: whichever of the three
                    // callbacks runs last sends the broadcast and stops the service.
                    if (orderHandlerCheckDone && cashlessCheckDone) {
                        Intent intent = new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                        sendBroadcast(intent);
                        stopSelf();
                        running = false;
                    }
                },
                error -> {
                    BaseActivity.setPosServicesStatus(null);

                    posServicesCheckDone = true;
                    if (orderHandlerCheckDone && cashlessCheckDone) {
                        if (BaseActivity.getOrderHandlerStatus() == null && BaseActivity.getCashlessServerStatus() == null)
                            checkInternetConnection();
                        else {
                            Intent intent = new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                            sendBroadcast(intent);
                            stopSelf();
                            running = false;
                        }
                    }
                }
            );

            url = getString(R.string.server_cashless_url) + "/management/health";
            VolleyManager.executeSingleTryGsonRequest(Request.Method.GET, url, ServerHealthResponse.class,
                response -> {
                    BaseActivity.setInternetConnected(true);
                    BaseActivity.setCashlessServerStatus(response.status);

                    cashlessCheckDone = true;
                    if (posServicesCheckDone && orderHandlerCheckDone) {
                        Intent intent = new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                        sendBroadcast(intent);
                        stopSelf();
                        running = false;
                    }
                },
                error -> {
                    BaseActivity.setCashlessServerStatus(null);

                    cashlessCheckDone = true;
                    if (posServicesCheckDone && orderHandlerCheckDone) {
                        if (BaseActivity.getOrderHandlerStatus() == null && BaseActivity.getPosServicesStatus() == null)
                            checkInternetConnection();
                        else {
                            Intent intent = new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                            sendBroadcast(intent);
                            stopSelf();
                            running = false;
                        }
                    }
                }
            );
        } else {
            // Offline: every status is cleared and the round ends without any request, so
            // broadcast receivers see all servers as unavailable.
            BaseActivity.setInternetConnected(false);
            BaseActivity.setOrderHandlerStatus(null);
            BaseActivity.setPosServicesStatus(null);
            BaseActivity.setCashlessServerStatus(null);

            Intent intent = new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
            sendBroadcast(intent);
            stopSelf();
            running = false;
        }
    }

    private PendingIntent getPendingIntent() {
        int flag = 0;

        // PendingIntent.FLAG_IMMUTABLE exists only from API 23; on older versions no flag is
        // passed.
        if (Build.VERSION.SDK_INT >= 23)
            flag = PendingIntent.FLAG_IMMUTABLE;

        // Request code 0 and the same explicit intent make every call return a matching
        // PendingIntent, which is what lets onCreate cancel the alarm set in onDestroy.
        return PendingIntent.getService(this, 0, new Intent(this, HeartbeatService.class), flag);
    }

    /**
     * Sends a HEAD request to the internet check address (R.string.internet_check_url). Connectivity
     * counts as present only if the response has a "Server" header equal to "cloudflare". Any other
     * header or response means not connected. Both outcomes finish the round.
     */
    private void checkInternetConnection() {
        String url = getString(R.string.internet_check_url);
        VolleyManager.executeHeadRequest(url,
            response -> {
                BaseActivity.setInternetConnected(
                    response != null &&
                        response.get("Server") != null &&
                        response.get("Server").equals("cloudflare")
                );

                Intent intent = new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                sendBroadcast(intent);
                stopSelf();
                running = false;
            },
            error -> {
                BaseActivity.setInternetConnected(false);

                Intent intent = new Intent("com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT");
                sendBroadcast(intent);
                stopSelf();
                running = false;
            }
        );
    }
}
