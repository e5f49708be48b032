package com.garbevia.bestring.webservices;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.webservices.responses.OpenOrderFinalizeResponse;
import com.garbevia.bestring.webservices.responses.ProcessPaymentResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Typed, synchronous (future-based) wrappers around the order-management server
 * order endpoints. Each call issues a single-try request via VolleyHelper and
 * blocks on a {@link com.android.volley.toolbox.RequestFuture} until the backend answers.
 *
 * Endpoints (all against R.string.server_order_handler_url, with header
 * R.string.order_server_authentication):
 * <ul>
 *   <li>PUT .../api/v2/orders/{orderId}/open?charge={tabletPaymentId}</li>
 *   <li>PUT .../api/v2/orders/{orderId}/payments/{tabletPaymentId}/void</li>
 *   <li>PUT .../api/v2/orders/{orderId}/touch</li>
 *   <li>GET .../api/v2/orders/{orderId}/payments</li>
 *   <li>PUT .../api/v2/orders/{orderId}/finalize</li>
 * </ul>
 */
public final class OpenOrderClient {

    /**
     * Static helpers only; no instances.
     */
    private OpenOrderClient() {}

    private static final String BASE = "/api/v2/orders/";

    /** Timestamp of the most recent answered call (any endpoint). */
    private static volatile long lastAnsweredAt;

    public static long getLastAnsweredAt() {
        return lastAnsweredAt;
    }

    /** Path builder for finalize. */
    public static String finalizePath(String orderId) {
        return BASE + orderId + "/finalize";
    }

    /**
     * Sends the order to the open endpoint with the given payment id as charge.
     * Blocks; call off the UI thread.
     */
    public static ProcessPaymentResponse open(Order order, String tabletPaymentId)
            throws InterruptedException, ExecutionException, TimeoutException {
        // tabletPaymentId goes into the query string without URL encoding, so it must already be
        // URL-safe.
        String path = BASE + order.getOrderId() + "/open?charge=" + tabletPaymentId;
        return send(Request.Method.PUT, path, new Gson().toJson(order, Order.class), ProcessPaymentResponse.class);
    }

    /** Voids a payment on an order. */
    public static ProcessPaymentResponse voidPayment(String orderId, String tabletPaymentId)
            throws InterruptedException, ExecutionException, TimeoutException {
        String path = BASE + orderId + "/payments/" + tabletPaymentId + "/void";
        return send(Request.Method.PUT, path, null, ProcessPaymentResponse.class);
    }

    /** Touches an open order. */
    public static ProcessPaymentResponse touch(String orderId)
            throws InterruptedException, ExecutionException, TimeoutException {
        return send(Request.Method.PUT, BASE + orderId + "/touch", null, ProcessPaymentResponse.class);
    }

    /** Fetches the order's payments. */
    public static OpenOrderFinalizeResponse payments(String orderId)
            throws InterruptedException, ExecutionException, TimeoutException {
        return send(Request.Method.GET, BASE + orderId + "/payments", null, OpenOrderFinalizeResponse.class);
    }

    /**
     * Finalizes the order on the order-management server, sending the order as JSON.
     * Blocks; call off the UI thread.
     */
    public static OpenOrderFinalizeResponse finalizeOrder(Order order)
            throws InterruptedException, ExecutionException, TimeoutException {
        return send(Request.Method.PUT, finalizePath(order.getOrderId()),
                new Gson().toJson(order, Order.class), OpenOrderFinalizeResponse.class);
    }

    /**
     * Issues one request with the Authorization header and blocks for the result.
     * A null {@code body} sends the request without a body.
     */
    private static <T> T send(int method, String path, String body, Class<T> responseType)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The future serves as both success and error listener. A server or parse error therefore
        // surfaces from future.get as ExecutionException.
        RequestFuture<T> future = RequestFuture.newFuture();
        final String url = VolleyHelper.getContext()
                .getString(R.string.server_order_handler_url) + path;

        // The error listener is the bare future, not wrapErrorListener, so failures here never
        // produce VOLLEY_FAILURE events or diagnosis probes.
        GsonRequest<T> request = new GsonRequest<T>(method, url, responseType, body, future, future, new Gson()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", VolleyHelper.getContext()
                        .getString(R.string.order_server_authentication));
                return headers;
            }
        };
        // Single-try means no automatic retry. A PUT that times out may still have reached the
        // server.
        VolleyHelper.addSingleTryRequest(request);

        // Throws TimeoutException after VolleyHelper.TIMEOUT_MS. The request is not cancelled here
        // and may still complete later.
        T response = future.get(VolleyHelper.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        lastAnsweredAt = System.currentTimeMillis();
        return response;
    }
}
