/*
 * Keeps one process-wide Volley RequestQueue and the application context in static fields. init
 * fills both, and every other method only reads them, so init has to run first: before it,
 * getContext returns null and both add methods fail on the null queue. Each add method gives the
 * request its retry policy and then queues it.
 */
package com.garbevia.bestring.webservices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garbevia.bestring.BestRingApp;

/**
 * The app's single Volley request queue, created by BestRingApp.onCreate, and the application
 * context for code that has none of its own.
 */
public class VolleyHelper {
    /** Socket timeout of each attempt; blocking callers also wait this long for a future. */
    public static final int TIMEOUT_MS = 30000;

    /** Retries after the first attempt for requests queued through addRequest. */
    private static final int MAX_RETRIES = 2;

    private static Context context;
    private static RequestQueue requestQueue;

    public static void init(BestRingApp app) {
        context = app;
        // Volley.newRequestQueue starts the queue as well as creating it, so requests added
        // afterwards go out without a separate start call.
        requestQueue = Volley.newRequestQueue(app);
    }

    public static Context getContext() {
        return context;
    }

    public static void addRequest(Request<?> request) {
        // With MAX_RETRIES at 2, a request that keeps timing out is sent at most three times
        // before Volley reports the error.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /** Sent once: no retry after a timeout or error, so a payment or order upload is never repeated. */
    public static void addSingleTryRequest(Request<?> request) {
        // Zero retries means exactly one attempt: the first timeout or error goes straight to the
        // request's error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
