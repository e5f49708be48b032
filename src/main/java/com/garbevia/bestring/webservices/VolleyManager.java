/*
 * Builds and enqueues Volley requests against three configured base URLs (POS services, order
 * server and cashless server), each family with its own Authorization value read from string
 * resources, plus variants that take a caller-supplied full URL without headers. Every builder
 * wraps the caller's error listener, so a failure against a monitored host is first recorded as a
 * network event, at most once per host per 30 seconds, and then followed by a background DNS and
 * gateway TCP probe whose results are logged as a second event. All builders but one return the
 * queued request; executeUploadOrderRequest blocks on a future and returns the parsed response.
 */
package com.garbevia.bestring.webservices;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.NetworkEventAction;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.utils.NetworkEventLogger;
import com.garbevia.bestring.utils.NetworkMonitoredHosts;
import com.garbevia.bestring.utils.NetworkProbe;
import com.garbevia.bestring.webservices.responses.ProcessPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VolleyManager {
    private static final String TAG = VolleyManager.class.getName();

    /**
     * Window in milliseconds within which a repeat failure for the same host is not recorded
     * again.
     */
    private static final long VOLLEY_FAILURE_RATE_LIMIT_MS = 30_000L;
    /**
     * Time in milliseconds of the last recorded failure, keyed by host name and shared across all
     * requests.
     */
    private static final Map<String, Long> lastVolleyFailureMs = new ConcurrentHashMap<>();
    /**
     * One worker thread, so probe pairs run one after another in submission order and never on the
     * thread that delivered the error.
     */
    private static final ExecutorService diagnosisExecutor = Executors.newSingleThreadExecutor();

    /**
     * Wrap a caller-supplied ErrorListener so we can record VOLLEY_FAILURE for
     * monitored hosts and dispatch a background LAYER_DIAGNOSIS probe pair.
     * Diagnosis runs on a single-worker executor so the synchronous DNS/TCP
     * probes don't run on the calling thread.
     */
    private static Response.ErrorListener wrapErrorListener(
            final String url,
            final Response.ErrorListener original) {
        // Recording is guarded so that a logging failure cannot stop the caller's listener from
        // running; a null original listener is allowed and simply skipped.
        return error -> {
            try {
                recordVolleyFailure(url, error);
            } catch (Exception logErr) {
                Log.e(TAG, "Failed to record Volley failure for " + url, logErr);
            }
            if (original != null) {
                original.onErrorResponse(error);
            }
        };
    }

    private static void recordVolleyFailure(final String url, final VolleyError error) {
        // Failures of log uploads are not recorded themselves.
        if (url != null && url.contains("/api/v2/logs")) return;
        final String host = extractHost(url);
        Context ctx = VolleyHelper.getContext();
        // Without a context or a parsable host there is nothing to match against, so the failure
        // goes unrecorded.
        if (ctx == null || host == null) return;
        // Only hosts in the monitored set are recorded, matched on the exact host string from
        // extractHost.
        if (!NetworkMonitoredHosts.getMonitoredHostnames(ctx).contains(host)) return;
        long now = System.currentTimeMillis();
        Long last = lastVolleyFailureMs.get(host);
        // Example: a failure at t=0 is recorded; another for the same host at t=20,000 is dropped
        // because 20,000 < 30,000; one at t=31,000 is recorded and becomes the new baseline.
        // Dropped failures do not move the stamp, so the window runs from the last recorded
        // failure.
        if (last != null && (now - last) < VOLLEY_FAILURE_RATE_LIMIT_MS) return;
        lastVolleyFailureMs.put(host, now);

        // The failure event is logged on the calling thread before the probe task is queued.
        Map<String, Object> failDetails = new HashMap<>();
        failDetails.put("host", host);
        failDetails.put("url", url);
        failDetails.put("exceptionClass", error.getClass().getName());
        failDetails.put("exceptionMessage", error.getMessage());
        NetworkEventLogger.log(ctx, NetworkEventAction.VOLLEY_FAILURE, failDetails);

        diagnosisExecutor.execute(() -> {
            // The gateway address comes from the Wi-Fi DHCP info; only a missing WifiManager or
            // DhcpInfo leads to the placeholder failed TCP result tagged NoGatewayIp, which is
            // still logged with the rest.
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wm != null ? wm.getDhcpInfo() : null;
            String gatewayIp = dhcp != null ? Formatter.formatIpAddress(dhcp.gateway) : null;
            // The failed host's name lookup and a TCP connect to port 80 on the gateway are probed
            // separately, so the logged pair shows both side by side.
            NetworkProbe.ProbeResult dns = NetworkProbe.dns(host, 2000);
            NetworkProbe.ProbeResult tcp = gatewayIp != null
                    ? NetworkProbe.tcp(gatewayIp, 80, 2000)
                    : new NetworkProbe.ProbeResult(false, 0L, "NoGatewayIp", null);
            Map<String, Object> diagDetails = new HashMap<>();
            diagDetails.put("host", host);
            diagDetails.put("dnsSuccess", dns.success);
            diagDetails.put("dnsLatencyMs", dns.latencyMs);
            diagDetails.put("dnsExceptionClass", dns.exceptionClass);
            diagDetails.put("tcpGateway", gatewayIp);
            diagDetails.put("tcpSuccess", tcp.success);
            diagDetails.put("tcpLatencyMs", tcp.latencyMs);
            diagDetails.put("tcpExceptionClass", tcp.exceptionClass);
            NetworkEventLogger.log(ctx, NetworkEventAction.LAYER_DIAGNOSIS, diagDetails);
        });
    }

    /**
     * Returns the host part alone, without scheme, port or path; a null or malformed URL yields
     * null, which makes recordVolleyFailure skip the failure.
     */
    private static String extractHost(final String url) {
        if (url == null) return null;
        try {
            return new URL(url).getHost();
        } catch (Exception ignored) {
            return null;
        }
    }

    private static final String HEADER_AUTHENTICATION_KEY = "Authorization";

    public static <T> GsonRequest<T> executeNewGsonRequest(int method, String path, final Class<T> clazz,
                                                            Response.Listener<T> successListener,
                                                            Response.ErrorListener errorListener) {
        // The empty string is a non-null object, so the Object overload below serializes it with
        // Gson into a body instead of sending none.
        return executeNewGsonRequest(method, path, clazz, "", successListener, errorListener);
    }

    /**
     * The path is appended to the POS services base URL by plain concatenation, so it must supply
     * any separator the base lacks. getFCSHeaders rebuilds the headers on each getHeaders call,
     * and the request is queued with VolleyHelper.addRequest, not addSingleTryRequest.
     */
    public static <T> GsonRequest<T> executeNewGsonRequest(int method, String path, final Class<T> clazz, Object parameters,
                                                            Response.Listener<T> successListener,
                                                            Response.ErrorListener errorListener) {
        final String serverURL = VolleyHelper.getContext().getString(R.string.server_pos_services_url);
        final String fullUrl = serverURL + path;
        final Object params = parameters;

        GsonRequest<T> request = new GsonRequest<T>(method, fullUrl, clazz, params, successListener,
                wrapErrorListener(fullUrl, errorListener), new Gson()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getFCSHeaders();
            }
        };

        VolleyHelper.addRequest(request);

        return request;
    }

    /**
     * The parameters map is used twice: serialized by Gson as the JSON body, and merged into the
     * headers after Authorization, so a parameter named Authorization replaces the configured
     * credential. It must not be null, since getHeaders calls putAll on it.
     */
    public static <T> GsonRequest<T> executeCompanyLoginRequest(int method, String path, final Class<T> clazz, final Map<String, String> parameters,
                                                                Response.Listener<T> successListener,
                                                                Response.ErrorListener errorListener) {
        final String serverURL = VolleyHelper.getContext().getString(R.string.server_pos_services_url);
        final String fullUrl = serverURL + path;

        GsonRequest<T> request = new GsonRequest<T>(method, fullUrl, clazz, parameters, successListener,
                wrapErrorListener(fullUrl, errorListener), new Gson()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = getFCSHeaders();
                headers.putAll(parameters);
                return headers;
            }
        };

        VolleyHelper.addRequest(request);

        return request;
    }

    /**
     * A new mutable map on each call, so a caller such as the login request can add entries
     * without affecting other requests.
     */
    private static Map<String, String> getFCSHeaders() {
        Map<String, String> headers = new HashMap<>();
        String authentication = VolleyHelper.getContext().getString(R.string.api_authentication);
        headers.put(HEADER_AUTHENTICATION_KEY, authentication);
        return headers;
    }

    /**
     * No body is sent; uses the order-server URL and credential and is queued through
     * addSingleTryRequest.
     */
    public static <T> GsonRequest<T> executeOrderServerRequest(int method, String path, final Class<T> clazz,
                                                               Response.Listener<T> successListener,
                                                               Response.ErrorListener errorListener) {
        String serverURL = VolleyHelper.getContext().getString(R.string.server_order_handler_url);

        final String fullUrl = serverURL + path;

        GsonRequest<T> request = new GsonRequest<T>(method, fullUrl, clazz, null, successListener,
                wrapErrorListener(fullUrl, errorListener), new Gson()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String authentication = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authentication);
                return headers;
            }
        };

        VolleyHelper.addSingleTryRequest(request);

        return request;
    }

    /**
     * The string is sent verbatim and the request is queued with addRequest. A String argument, or
     * a null literal, resolves to this overload rather than the Object one because String is more
     * specific.
     */
    public static <T> GsonRequest<T> executeOrderServerRequest(int method, String path, final Class<T> clazz, String requestBodyString,
                                                               Response.Listener<T> successListener,
                                                               Response.ErrorListener errorListener) {
        String serverURL = VolleyHelper.getContext().getString(R.string.server_order_handler_url);

        final String fullUrl = serverURL + path;

        GsonRequest<T> request = new GsonRequest<T>(method, fullUrl, clazz, requestBodyString, successListener,
                wrapErrorListener(fullUrl, errorListener), new Gson()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String authentication = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authentication);
                return headers;
            }
        };

        VolleyHelper.addRequest(request);

        return request;
    }

    /**
     * The object is serialized with Gson, and null sends no body. A String reaches this overload
     * only when its static type is Object, and is then encoded as a quoted JSON string rather than
     * sent as raw text.
     */
    public static <T> GsonRequest<T> executeOrderServerRequest(int method, String path, final Class<T> clazz, Object parameters,
                                                               Response.Listener<T> successListener,
                                                               Response.ErrorListener errorListener) {
        String serverURL = VolleyHelper.getContext().getString(R.string.server_order_handler_url);

        final String fullUrl = serverURL + path;
        final Object params = parameters;

        GsonRequest<T> request = new GsonRequest<T>(method, fullUrl, clazz, params, successListener,
                wrapErrorListener(fullUrl, errorListener), new Gson()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String authentication = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authentication);
                return headers;
            }
        };

        VolleyHelper.addRequest(request);

        return request;
    }

    /**
     * Same build as the Object overload above, but queued through addSingleTryRequest.
     */
    public static <T> GsonRequest<T> executeSingleTryOrderServerRequest(int method, String path, final Class<T> clazz, Object parameters,
                                                               Response.Listener<T> successListener,
                                                               Response.ErrorListener errorListener) {
        String serverURL = VolleyHelper.getContext().getString(R.string.server_order_handler_url);

        final String fullUrl = serverURL + path;
        final Object params = parameters;

        GsonRequest<T> request = new GsonRequest<T>(method, fullUrl, clazz, params, successListener,
                wrapErrorListener(fullUrl, errorListener), new Gson()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String authentication = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authentication);
                return headers;
            }
        };

        VolleyHelper.addSingleTryRequest(request);

        return request;
    }

    /**
     * Posts the order as JSON and blocks until the future completes. On an error the wrapped
     * listener records the failure and then completes the future, so get throws
     * ExecutionException; after VolleyHelper.TIMEOUT_MS with no answer it throws TimeoutException.
     * Volley delivers results on the main thread by default, so this must be called from another
     * thread.
     */
    public static ProcessPaymentResponse executeUploadOrderRequest(String path, Order order) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<ProcessPaymentResponse> future = RequestFuture.newFuture();
        String serverURL = VolleyHelper.getContext().getString(R.string.server_order_handler_url);
        final String fullUrl = serverURL + path;

        Gson gson = new Gson();
        final Class<ProcessPaymentResponse> clazz = ProcessPaymentResponse.class;
        String requestBodyString = gson.toJson(order, Order.class);

        GsonRequest<ProcessPaymentResponse> request = new GsonRequest<ProcessPaymentResponse>(Request.Method.POST, fullUrl, clazz, requestBodyString, future,
                wrapErrorListener(fullUrl, future), new Gson()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String authentication = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authentication);
                return headers;
            }
        };

        VolleyHelper.addSingleTryRequest(request);

        ProcessPaymentResponse response = future.get(VolleyHelper.TIMEOUT_MS, TimeUnit.MILLISECONDS);

        return response;
    }

    /**
     * Uses the caller's URL unchanged and overrides no headers, so no Authorization header is
     * sent; the null literal resolves to the String constructor, so no body is sent either.
     */
    public static <T> GsonRequest<T> executeSingleTryGsonRequest(int method, String fullPath, final Class<T> clazz,
                                                                          Response.Listener<T> successListener,
                                                                          Response.ErrorListener errorListener) {
        GsonRequest<T> request = new GsonRequest<T>(method, fullPath, clazz, null, successListener,
                wrapErrorListener(fullPath, errorListener), new Gson());

        VolleyHelper.addSingleTryRequest(request);

        return request;
    }

    /**
     * The successful result is the response header map itself; any body is ignored and no
     * Authorization header is added.
     */
    public static JsonRequest<Map<String, String>> executeHeadRequest(String fullPath,
                                                                      Response.Listener<Map<String, String>> successListener,
                                                                      Response.ErrorListener errorListener) {
        JsonRequest<Map<String, String>> request = new JsonRequest<Map<String, String>>(Request.Method.HEAD, fullPath,
                null, successListener, wrapErrorListener(fullPath, errorListener)) {
            @Override
            protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(response.headers,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleyHelper.addSingleTryRequest(request);

        return request;
    }

    /*
     ************************************** CASHLESS BELOW ********************************************
     */

    public static <T> GsonRequest<T> executeCashlessAuthenticationRequest(int method, String path, final Class<T> clazz, final Map<String, String> parameters,
                                                                Response.Listener<T> successListener,
                                                                Response.ErrorListener errorListener){
        // Cashless counterpart of executeCompanyLoginRequest: parameters become both the JSON body
        // and extra headers, override the cashless credential if one shares its key, and must not
        // be null.
        final String serverURL = VolleyHelper.getContext().getString(R.string.server_cashless_url);
        final String fullUrl = serverURL + path;

        GsonRequest<T> request = new GsonRequest<T>(method, fullUrl, clazz, parameters, successListener,
                wrapErrorListener(fullUrl, errorListener), new Gson()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = getFCSCashlessHeaders();
                headers.putAll(parameters);
                return headers;
            }
        };

        VolleyHelper.addRequest(request);

        return request;
    }

    /**
     * Freshly built and mutable on each call, like getFCSHeaders but with the cashless credential.
     */
    private static Map<String, String> getFCSCashlessHeaders() {
        Map<String, String> headers = new HashMap<>();
        String authentication = VolleyHelper.getContext().getString(R.string.api_cashless_authentication);
        headers.put(HEADER_AUTHENTICATION_KEY, authentication);
        return headers;
    }

    public static <T> GsonRequest<T> executeNewCashlessGsonRequest(int method, String path, final Class<T> clazz,
                                                            Response.Listener<T> successListener,
                                                            Response.ErrorListener errorListener) {
        // Delegates with an empty string, which the Object overload serializes as a body, as in
        // executeNewGsonRequest.
        return executeNewCashlessGsonRequest(method, path, clazz, "", successListener, errorListener);
    }

    public static <T> GsonRequest<T> executeNewCashlessGsonRequest(int method, String path, final Class<T> clazz, Object parameters,
                                                            Response.Listener<T> successListener,
                                                            Response.ErrorListener errorListener) {
        // Same build as executeNewGsonRequest, but against the cashless base URL and credential,
        // queued through addRequest.
        final String serverURL = VolleyHelper.getContext().getString(R.string.server_cashless_url);
        final String fullUrl = serverURL + path;
        final Object params = parameters;

        GsonRequest<T> request = new GsonRequest<T>(method, fullUrl, clazz, params, successListener,
                wrapErrorListener(fullUrl, errorListener), new Gson()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getFCSCashlessHeaders();
            }
        };

        VolleyHelper.addRequest(request);

        return request;

    }

    /**
     * Same as the method above, but queued through addSingleTryRequest.
     */
    public static <T> GsonRequest<T> executeSingleTryCashlessGsonRequest(int method, String path, final Class<T> clazz, Object parameters,
                                                                  Response.Listener<T> successListener,
                                                                  Response.ErrorListener errorListener) {
        final String serverURL = VolleyHelper.getContext().getString(R.string.server_cashless_url);
        final String fullUrl = serverURL + path;
        final Object params = parameters;

        GsonRequest<T> request = new GsonRequest<T>(method, fullUrl, clazz, params, successListener,
                wrapErrorListener(fullUrl, errorListener), new Gson()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getFCSCashlessHeaders();
            }
        };

        VolleyHelper.addSingleTryRequest(request);

        return request;
    }

    /**
     * Chosen when no parameters are given: fullPath is the whole URL, not appended to the cashless
     * base, and no Authorization header is sent, so the request matches
     * executeSingleTryGsonRequest exactly.
     */
    public static <T> GsonRequest<T> executeSingleTryCashlessGsonRequest(int method, String fullPath, final Class<T> clazz,
                                                                 Response.Listener<T> successListener,
                                                                 Response.ErrorListener errorListener) {
        GsonRequest<T> request = new GsonRequest<T>(method, fullPath, clazz, null, successListener,
                wrapErrorListener(fullPath, errorListener), new Gson());

        VolleyHelper.addSingleTryRequest(request);

        return request;
    }

    /**
     * Same build as executeHeadRequest: the result is the header map and no Authorization header
     * is added.
     */
    public static JsonRequest<Map<String, String>> executeCashlessHeadRequest(String fullPath,
                                                                       Response.Listener<Map<String, String>> successListener,
                                                                       Response.ErrorListener errorListener) {
        JsonRequest<Map<String, String>> request = new JsonRequest<Map<String, String>>(Request.Method.HEAD, fullPath,
                null, successListener, wrapErrorListener(fullPath, errorListener)) {
            @Override
            protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(response.headers,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleyHelper.addSingleTryRequest(request);

        return request;
    }
}
