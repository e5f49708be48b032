/*
 * Starts the app under Robolectric the way a device would. It installs a crash handler, gives the
 * device an Android ID, resets statics left behind by a previous app instance in the same JVM, and
 * attaches the manifest's content providers, and only then runs the app's own onCreate. After that
 * it swaps the app's Volley queue for one built on an OkHttp-based stack, and it makes bindService
 * create services of this package directly. createdBefore is the only state carried between app
 * instances, and it decides which resets run.
 */
package com.garbevia.bestring;

import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.Volley;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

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
 * The app under Robolectric (robolectric.properties names it). Android starts the manifest's
 * content providers before Application.onCreate; Robolectric does not, so this does that part of
 * the host's job (FirebaseInitProvider initialises FirebaseApp there) and then runs the app's own
 * onCreate. It gives the device its Android ID, and the app's requests an HTTP stack that sends PATCH as Android does. Like Android's runtime it also installs the default handler for uncaught exceptions,
 * which reports them (Crashlytics hands every crash on to it).
 */
public class HostedBestRingApp extends BestRingApp {

    /** The last uncaught exception of any thread (Android would have ended the process). */
    public static volatile Throwable fatal;

    /**
     * False only for the first app created in this JVM; every later instance performs the resets
     * and tolerates providers that refuse to start a second time.
     */
    private static boolean createdBefore;

    @Override
    public void onCreate() {
        // Installed first, so even a failure in the provider setup below is printed and recorded
        // in fatal.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
            fatal = e;
        });
        // every device has an Android ID; Robolectric's starts empty
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1b4a603f2a9c7d");
        // a later test of the same class runs in the same JVM: Firebase starts afresh on this app
        if (createdBefore) FirebaseApp.clearInstancesForTest();
        // ... and so does the card reader driver, as in a new process: without this the reader SDK's
        // controller (a static kept from the first app) reports to the first app's reader object
        if (createdBefore) ReflectionHelpers.setStaticField(EmvSwipeReader.class, "bbDeviceController", null);
        // ... and the wristband reader starts closed
        if (createdBefore) ReflectionHelpers.setStaticField(RFIDPeripheral.class, "connected", false);
        // Asks the package manager for the manifest's providers and instantiates each one by class
        // name, as the platform would before onCreate.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    // Needs a public no-argument constructor, as the platform does; a reflection
                    // failure stops the start with an IllegalStateException.
                    ContentProvider instance = (ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance();
                    try {
                        // attachInfo gives the provider this context and its info and calls the
                        // provider's onCreate, which is where such providers do their start-up
                        // work.
                        instance.attachInfo(this, provider);
                    } catch (IllegalStateException e) {
                        if (!createdBefore) throw e; // ML Kit refuses a second initialisation in one JVM
                    }
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // This package was just started, so a NameNotFoundException or a reflective failure
            // means the setup itself is broken; it surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
        // Set before super.onCreate, so a failure inside the app's own start still counts as a
        // prior creation for the next test.
        createdBefore = true;
        // The app's onCreate runs after the providers, so FirebaseApp already exists when the app
        // uses it.
        super.onCreate();
        // the app's request queue, on an HTTP stack that sends what Android's HttpURLConnection sends
        ReflectionHelpers.<RequestQueue>getStaticField(VolleyHelper.class, "requestQueue").stop();
        // From here on, every request the app sends through VolleyHelper goes over OkHttpStack.
        ReflectionHelpers.setStaticField(VolleyHelper.class, "requestQueue", Volley.newRequestQueue(this, new OkHttpStack()));
    }

    /** Binding to a service of this package creates it and hands its binder to the connection. */
    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // an implicit intent for this package binds the service the manifest resolves it to (Firebase Messaging does this)
        ResolveInfo resolved = service.getComponent() == null && getPackageName().equals(service.getPackage())
                ? getPackageManager().resolveService(service, 0) : null;
        // Re-enters with an explicit component, so the branch below handles it; if resolveService
        // finds nothing, the intent goes on to the checks that follow.
        if (resolved != null) return bindService(new Intent(service).setClassName(this, resolved.serviceInfo.name), connection, flags);
        // Intents without a component, or for another package, keep Robolectric's normal
        // behaviour.
        if (service.getComponent() == null || !getPackageName().equals(service.getComponent().getPackageName())) {
            return super.bindService(service, connection, flags);
        }
        Class<? extends Service> cls;
        try {
            cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            // An unknown class name means nothing was bound, which is reported as false.
            return false;
        }
        // Posted to the main looper, so onServiceConnected arrives after bindService returns, as
        // on a device, and only when the test pumps that looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Each bind builds a fresh service through create() and hands over the binder from its
            // onBind; nothing is cached between binds.
            IBinder binder = Robolectric.buildService(cls, service).create().get().onBind(service);
            connection.onServiceConnected(service.getComponent(), binder);
        });
        return true;
    }

    /**
     * Volley's HTTP stack on OkHttp. Volley's default HurlStack sends through HttpURLConnection,
     * which on Android sends PATCH (the tablet's Firebase token) but on the JVM refuses it.
     * OkHttp's retry on connection failure stays on, as in Android's HttpURLConnection (OkHttp inside):
     * a pooled connection that the server closed while idle is retried on a new one instead of failing
     * at once. Read timeouts are not retried; Volley's retry policy decides those.
     */
    private static class OkHttpStack extends BaseHttpStack {
        /** Indexed by Request.Method; as in HurlStack, only POST, PUT and PATCH carry a body. */
        private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
        /**
         * One base client; each call derives a client with its own timeouts from it, and derived
         * clients share this one's connection pool.
         */
        private final OkHttpClient client = new OkHttpClient();

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            // As in HurlStack, the request's own headers win over the additional (cache) headers.
            Map<String, String> headers = new HashMap<>(additionalHeaders);
            headers.putAll(request.getHeaders());
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // builder.header replaces any earlier value of the same name, so each merged
                // header is sent once.
                builder.header(header.getKey(), header.getValue());
            }
            int method = request.getMethod();
            RequestBody body = null;
            if (method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH) {
                byte[] bytes = request.getBody();
                // OkHttp requires a body for POST, PUT and PATCH, so a request with no body sends
                // an empty one instead of null.
                body = bytes == null ? RequestBody.create(null, new byte[0])
                        : RequestBody.create(MediaType.parse(request.getBodyContentType()), bytes);
            }
            // The Volley method constant is the array index, from GET at 0 up to PATCH at 7; the
            // methods without a body pass null.
            builder.method(METHODS[method], body);

            // Volley's per-request timeout serves as both the connect limit and the read limit, so
            // a slow server fails the call after timeoutMs and Volley's retry policy takes over.
            int timeoutMs = request.getTimeoutMs();
            Response response = client.newBuilder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .build().newCall(builder.build()).execute();
            // Every header line is copied one by one, so repeated names stay separate entries.
            List<Header> responseHeaders = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            int code = response.code();
            // These responses carry no body by HTTP rules, so the response is closed here to
            // release its connection and Volley gets the headers only.
            if (method == Request.Method.HEAD || (code >= 100 && code < 200) || code == 204 || code == 304) {
                response.close();
                return new HttpResponse(code, responseHeaders);
            }
            // The body stream stays open for Volley to read; a length that OkHttp does not know
            // arrives as -1.
            return new HttpResponse(code, responseHeaders, (int) response.body().contentLength(), response.body().byteStream());
        }
    }
}
