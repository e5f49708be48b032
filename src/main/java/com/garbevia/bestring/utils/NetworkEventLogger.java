package com.garbevia.bestring.utils;

import android.content.Context;
import android.util.Log;

import com.garbevia.bestring.BuildConfig;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.NetworkEventAction;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.TabletStatusReport;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Persists a {@code NETWORK_EVENT} {@link TabletStatusReport} into {@code BatchedLogDao}
 * so it is uploaded with the batched logs.
 *
 * <p>Uses {@link NetworkUtils#generateTabletStatusReport(Context, LogType, boolean)}
 * with {@code reportLocalNetworkError=true} to build the report.</p>
 */
public final class NetworkEventLogger {

    private static final String TAG = NetworkEventLogger.class.getSimpleName();

    /** Sampling: only 1 in N successful probes is persisted. */
    private static final int SUCCESS_SAMPLE_DENOMINATOR = 10;

    private NetworkEventLogger() { }

    /**
     * Persist a network event log. {@code details} is merged into the payload map when
     * non-null. Failures are logged but never thrown — diagnostic logging must never
     * affect the caller.
     */
    public static void log(Context context,
                           NetworkEventAction action,
                           Map<String, Object> details) {
        // Sampling is checked before the report is built, so skipped events cost nothing.
        if (!shouldEmit(action)) {
            return;
        }
        try {
            // Build the TabletStatusReport via NetworkUtils. The 3rd boolean =
            // reportLocalNetworkError (populate local-network fields).
            TabletStatusReport report = NetworkUtils.generateTabletStatusReport(context, LogType.NETWORK_EVENT, true);

            Gson gson = new Gson();
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("action", action.name());
            if (details != null) {
                payload.putAll(details);
            }

            // The action name is put first, but a details entry keyed "action" overwrites it.
            report.setEventTabletMessage(gson.toJson(payload));

            BatchedLogDao dao = new BatchedLogDao(context);
            dao.save(new BatchedLog(gson.toJson(report)));
        } catch (Exception e) {
            Log.e(TAG, "Failed to persist NETWORK_EVENT (" + action + ")", e);
        }
    }

    /** Returns {@code true} if this event should be emitted given the build type and sampling. */
    private static boolean shouldEmit(NetworkEventAction action) {
        if (BuildConfig.DEBUG) {
            return true;
        }
        switch (action) {
            // Sampling: only persist a fraction of successful DNS/TCP probes in non-debug builds.
            case PROBE_DNS_OK:
            case PROBE_TCP_OK:
                // Roughly one in ten successful DNS/TCP probes is kept; failures and other actions
                // are always kept.
                return ThreadLocalRandom.current().nextInt(SUCCESS_SAMPLE_DENOMINATOR) == 0;
            default:
                return true;
        }
    }
}
