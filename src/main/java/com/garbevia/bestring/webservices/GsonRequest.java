/*
 * Volley request that sends an optional JSON body and turns the response into an instance of a
 * given class with Gson, logging each exchange through FirebaseLogUtils. A received response goes
 * to parseNetworkResponse, which logs and then parses; a failed request reaches deliverError,
 * which logs and then hands the error on to the listener. Both logging paths read the URL, the
 * masked headers from getHeaders and the body from getBody, skip a fixed set of URL patterns, and
 * swallow their own exceptions so that logging never changes what is delivered.
 */
package com.garbevia.bestring.webservices;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.garbevia.bestring.BuildConfig;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends JsonRequest<T> {
    protected final Gson mGson;
    protected final Class<T> mClazz;

    /**
     * Serializes params with the given Gson into the JSON body; null params leave the request with
     * no body. Overloads resolve on static type, so an argument declared as String picks the next
     * constructor instead and is not re-encoded.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Object params,
                           Response.Listener<T> listener, Response.ErrorListener errorListener, Gson gson) {
        super(method, url, (params == null) ? null : gson.toJson(params), listener, errorListener);
        mClazz = clazz;
        mGson = gson;
    }

    /**
     * The body string is sent verbatim; gson here is used only to parse the response.
     */
    public GsonRequest(int method, String url, Class<T> clazz, String body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener,
                       Gson gson) {
        super(method, url, body, listener, errorListener);
        mClazz = clazz;
        mGson = gson;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, with Volley's default
            // when none is given; an unknown charset name throws UnsupportedEncodingException,
            // which becomes a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if(BuildConfig.DEBUG) {
                Log.d("##### JSON #####", json);
            }
            // Logged before parsing, so a body that fails to parse as JSON still reaches the log.
            logRequestAndResponse(response);
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Logging comes first, so the entry is written before the error listener runs.
        logRequestAndErrorResponse(error);
        super.deliverError(error);
    }

    // Request headers as logged, with the credential masked.
    private String headersForLog() throws AuthFailureError {
        // Only the copy is masked, so the map getHeaders returned stays untouched; the key match
        // is case-sensitive, so only the exact spelling "Authorization" is hidden.
        Map<String, String> headers = new HashMap<>(getHeaders());
        if (headers.containsKey("Authorization")) {
            headers.put("Authorization", "***");
        }
        return headers.toString();
    }

    private void logRequestAndErrorResponse(VolleyError error)
    {
        try {
            byte[] body = getBody();
            String requestBody = body != null ? new String(body) : "";
            String responseBody = "";
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                responseBody = new String(error.networkResponse.data);
            }
            String url = getUrl();
            // A URL matching any rule is not logged; for example one containing
            // "/api/v2/locationGroups/", "/creditCard?" and "lastUpdate" is skipped. Here the
            // wristband rule requires "offset", while the success path requires "lastUpdate", so
            // the two lists must be edited separately.
            if (url.contains("/health")
                    || url.contains("/statusReport")
                    || (url.contains("/api/v2/locationGroups/") && url.contains("/creditCard?") && url.contains("lastUpdate"))
                    || (url.contains("/api/v4/locationGroups/") && url.contains("/wristband?") && url.contains("offset"))
                    || (url.contains("/api/v2/tabs/menus/") && url.contains("/locationGroups/") && url.contains("lastUpdated"))) {
                return;
            }
            // Without a network response, as with a timeout or no connection, the status is
            // reported as 0 and the response headers and body as empty strings.
            FirebaseLogUtils.getInstance().logResponse(
                    url,
                    headersForLog(),
                    requestBody,
                    error != null && error.networkResponse != null ? error.networkResponse.statusCode : 0,
                    error != null && error.networkResponse != null && error.networkResponse.headers != null
                            ? error.networkResponse.headers.toString()
                            : "",
                    responseBody,
                    error != null ? error.toString() : null);
        } catch (Exception ex) {
            // Any failure here, including AuthFailureError from getHeaders or getBody, is only
            // printed, so the error still reaches super.deliverError.
            ex.printStackTrace();
        }
    }

    private void logRequestAndResponse(NetworkResponse response)
    {
        try {
            byte[] body = getBody();
            String requestBody = body != null ? new String(body) : "";
            String responseBody = response.data != null ? new String(response.data) : "";
            String url = getUrl();
            if (url.contains("/health")
                    || url.contains("/statusReport")
                    || (url.contains("/api/v2/locationGroups/") && url.contains("/creditCard?") && url.contains("lastUpdate"))
                    || (url.contains("/api/v4/locationGroups/") && url.contains("/wristband?") && url.contains("lastUpdate"))
                    || (url.contains("/api/v2/tabs/menus/") && url.contains("/locationGroups/") && url.contains("lastUpdated"))) {
                return;
            }
            // Success entries carry no error text, hence the final null.
            FirebaseLogUtils.getInstance().logResponse(
                    url,
                    headersForLog(),
                    requestBody,
                    response.statusCode,
                    response.headers != null ? response.headers.toString() : "",
                    responseBody,
                    null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
