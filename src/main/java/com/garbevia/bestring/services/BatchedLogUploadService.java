/*
 * Uploads queued status logs in batches. Each row holds JSON that is parsed back into a
 * TabletStatusReport, and the reports are POSTed as one list to /api/v2/logs. onStartCommand
 * schedules executeNext after a random delay, and mRunning keeps a single batch in flight. Each
 * success deletes the sent rows and loops until the queue is empty or the network is gone. A
 * refused batch is halved until a row refused on its own is deleted. Rows left when the service is
 * destroyed schedule a restart alarm, which onCreate cancels.
 */
package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.utils.HelpRequestBuilder;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.utils.SlackHelpNotifier;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BatchedLogUploadService extends Service {

    private final static String TAG = BatchedLogUploadService.class.getName();
    /**
     * Rows sent per request. It is also the value batchLimit returns to after a success or a
     * dropped row.
     */
    private static final int DEFAULT_BATCH = 20;
    // Max random pause before each drain pass kicks off.
    private static final long DRAIN_JITTER_MAX_MS = 10_000;

    private BatchedLogDao dao;
    /**
     * True while a request is in flight, so executeNext returns early. Every response path clears
     * it before taking its next step.
     */
    private boolean mRunning;
    /**
     * Rows of the in-flight batch, kept so the response callbacks can delete them; nulled after
     * each handled response.
     */
    private List<BatchedLog> currentLogs;
    private List<TabletStatusReport> currentReports;
    /**
     * Shrinks when the server rejects a batch and resets to DEFAULT_BATCH afterwards.
     */
    private int batchLimit = DEFAULT_BATCH;

    private final Handler startHandler = new Handler(Looper.getMainLooper());
    private final Runnable drainRunnable = this::executeNext;

    @Override
    public void onCreate() {
        super.onCreate();
        dao = new BatchedLogDao(this);
        mRunning = false;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancels the restart alarm that onDestroy may have set. The PendingIntent matches because
        // getPendingIntent builds the same service intent with request code 0.
        alarmManager.cancel(getPendingIntent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start the drain after a small random delay; removeCallbacks dedupes overlapping starts.
        startHandler.removeCallbacks(drainRunnable);
        // Math.random returns a value in [0,1), so the delay runs from 0 to just under 10 000 ms.
        long delay = (long) (Math.random() * DRAIN_JITTER_MAX_MS);
        startHandler.postDelayed(drainRunnable, delay);
        // START_STICKY asks the system to recreate the service if its process is killed while the
        // service is started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // If rows remain, for example after a network error, the alarm restarts this service
        // through onStartCommand five minutes later.
        if (dao.getBatchedLogsCount() > 0) {
            long alarmTime = System.currentTimeMillis() + 5 * 60_000; // 5 minutes
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, alarmTime, getPendingIntent());
        }
        super.onDestroy();
    }

    private PendingIntent getPendingIntent() {
        // FLAG_IMMUTABLE exists from API 23 on; older versions pass no flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE : 0;
        Intent serviceIntent = new Intent(this, BatchedLogUploadService.class);
        return PendingIntent.getService(this, 0, serviceIntent, flags);
    }

    private void executeNext() {
        if (mRunning) {
            return;
        }

        // With no network the service stops at once, and the destroy alarm retries later if any
        // rows remain.
        if (NetworkUtils.hasNetworkConnection(this)) {
            currentLogs = dao.findN(batchLimit);

            if (currentLogs != null && currentLogs.size() > 0) {
                mRunning = true;

                Gson gson = new Gson();
                ArrayList<TabletStatusReport> reports = new ArrayList<>();
                // Each row adds one report, so reports and currentLogs have the same size and
                // order.
                for (BatchedLog log : currentLogs) {
                    reports.add(gson.fromJson(log.getJson(), TabletStatusReport.class));
                }
                currentReports = reports;

                VolleyManager.executeNewGsonRequest(Request.Method.POST, "/api/v2/logs", GenericResponse.class, reports, response -> {
                    // An answer whose code is not OK counts as a rejection of the whole batch. A
                    // Volley error instead goes to onFailure and keeps every row.
                    if (response.code == FCSResponse.Code.OK) {
                        onSuccess();
                    } else {
                        Log.e(TAG, "Server message: " + response.message);
                        onServerRejection();
                    }
                }, error -> {
                    Log.e(TAG, error.toString());
                    onFailure();
                });
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    private void onSuccess() {
        // Forward queued help requests before deleting the uploaded rows.
        deliverHelpRequests(currentReports);
        // Deletes the rows that were sent, so logs queued while the request was in flight stay for
        // the next pass.
        dao.deleteList(currentLogs);
        batchLimit = DEFAULT_BATCH;
        mRunning = false;
        currentLogs = null;
        currentReports = null;
        // Moves straight on to the next batch, with no new random delay.
        executeNext();
    }

    /**
     * Forwards each USER_HELP_REQUEST entry of the just-uploaded batch to Slack.
     */
    private void deliverHelpRequests(List<TabletStatusReport> reports) {
        if (reports == null) return;
        Gson gson = new Gson();
        for (TabletStatusReport r : reports) {
            // Entries of other types are skipped. If parsing or posting one payload throws, the
            // error is only logged, the rest still go out, and the rows are still deleted.
            if (r == null || r.getEventType() != LogType.USER_HELP_REQUEST) continue;
            try {
                HelpRequestBuilder.HelpRequestPayload payload = gson.fromJson(
                    r.getEventTabletMessage(), HelpRequestBuilder.HelpRequestPayload.class);
                SlackHelpNotifier.postAsync(this, payload);
            } catch (Exception e) {
                Log.w(TAG, "Failed to deliver queued help request to Slack", e);
            }
        }
    }

    private void onServerRejection() {
        // Worked example: a refused batch of 20 is retried with 10, then 5, 2 and 1 if each
        // smaller batch is also refused. The row refused on its own is deleted, and the limit
        // returns to 20.
        int attempted = (currentLogs == null) ? 0 : currentLogs.size();
        mRunning = false;
        if (attempted > 1) {
            // The whole batch was refused: halve it on the next pass to isolate the refused row.
            batchLimit = Math.max(1, attempted / 2);
            Log.w(TAG, "Batch of " + attempted + " refused; narrowing to " + batchLimit
                    + " to find the row the server will not accept");
            currentLogs = null;
            currentReports = null;
            executeNext();
            return;
        }
        if (attempted == 1) {
            // Sent alone and still refused: drop this log so the rest of the queue can drain.
            BatchedLog poison = currentLogs.get(0);
            Log.e(TAG, "Dropping a log the server will not accept, so the queue can drain: "
                    + poison.getJson());
            dao.deleteList(currentLogs);
            batchLimit = DEFAULT_BATCH;
            currentLogs = null;
            currentReports = null;
            executeNext();
            return;
        }
        // attempted is 0 only when currentLogs is null; nothing is retried and the service stops.
        stopSelf();
    }

    private void onFailure() {
        // Network errors keep every row, and only the alarm set in onDestroy brings a retry.
        mRunning = false;
        stopSelf();
    }
}
