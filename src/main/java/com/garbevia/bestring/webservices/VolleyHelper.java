package com.garbevia.bestring.webservices;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.Volley;
import com.garbevia.bestring.BestRingApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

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
        requestQueue = Volley.newRequestQueue(app, new OkHttpStack());
    }

    public static Context getContext() {
        return context;
    }

    public static void addRequest(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /** Sent once: no retry after a timeout or error, so a payment or order upload is never repeated. */
    public static void addSingleTryRequest(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Volley's HTTP stack on OkHttp. Volley's default HurlStack sends through HttpURLConnection,
     * and outside Android's own implementation that refuses the PATCH method (P2, the tablet's
     * Firebase token). OkHttp's own retries are off so that Volley's retry policy alone decides.
     */
    private static class OkHttpStack extends BaseHttpStack {
        /** Indexed by Request.Method; as in HurlStack, only POST, PUT and PATCH carry a body. */
        private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
        private final OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            // As in HurlStack, the request's own headers win over the additional (cache) headers.
            Map<String, String> headers = new HashMap<>(additionalHeaders);
            headers.putAll(request.getHeaders());
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            int method = request.getMethod();
            RequestBody body = null;
            if (method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH) {
                byte[] bytes = request.getBody();
                body = bytes == null ? RequestBody.create(null, new byte[0])
                        : RequestBody.create(MediaType.parse(request.getBodyContentType()), bytes);
            }
            builder.method(METHODS[method], body);

            int timeoutMs = request.getTimeoutMs();
            Response response = client.newBuilder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .build().newCall(builder.build()).execute();
            List<Header> responseHeaders = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            int code = response.code();
            if (method == Request.Method.HEAD || (code >= 100 && code < 200) || code == 204 || code == 304) {
                response.close();
                return new HttpResponse(code, responseHeaders);
            }
            return new HttpResponse(code, responseHeaders, (int) response.body().contentLength(), response.body().byteStream());
        }
    }
}
