/*
 * Sends a clerk's free-text help request to two places at once: a webhook as a formatted text
 * message, and a backend endpoint as a structured request with device, reader, Wi-Fi, location and
 * tag-count metadata. Tapping submit builds the webhook text from shared preferences and the edit
 * field, then submitBoth disables the button, shows a progress dialog and starts both submissions.
 * Each submission reports through an error callback followed by a completion callback. Two atomic
 * counters are shared by those callbacks, so whichever submission finishes second closes the
 * dialog on the UI thread. On full success the screen closes; otherwise the button is enabled
 * again.
 */
package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.models.EndUserHelpContent;
import com.garbevia.bestring.models.EndUserHelpRequest;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.EndUserHelpResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HelpActivity extends BaseActivity {
    private static final String TAG = HelpActivity.class.getName();

    @BindView(R.id.et_message)
    EditText editText;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * One client instance is shared by every webhook call made from this screen; it is only used
     * on the worker thread started in submitToSlack.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void buildScreen() {
        // Binds editText, btnSubmit and the @OnClick handler; until this runs those fields are
        // null and the submit button does nothing.
        ButterKnife.bind(this);

        screenTitle.setText(R.string.help_screen_title);
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @OnClick(R.id.btn_submit)
    void onSubmitClick() {
        // The message is built on the UI thread before any background work starts, so the edit
        // field is read while it is safe to touch the view.
        var message = build();
        submitBoth(message);
    }

    private String build() {
        var builder = new StringBuilder();
        // Labels are wrapped in asterisks, which Slack formatting shows as bold.
        builder.append("*End User Help*").append('\n');

        // Missing preference keys fall back to empty strings, so each labelled line is still
        // present, just with no value after the colon.
        var sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        var deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        var assetId = sharedPref.getString("com.garbevia.bestring.pref.ASSET_ID", "");
        var locationName = sharedPref.getString("com.garbevia.bestring.pref.LOCATION_NAME", "");
        var companyName = sharedPref.getString("com.garbevia.bestring.pref.COMPANY_NAME", "");
        var userName = sharedPref.getString("com.garbevia.bestring.pref.USER_NAME", "");

        builder.append("*Device ID*: ").append(deviceId).append('\n');
        builder.append("*Asset ID*: ").append(assetId).append('\n');
        builder.append("*Location Name*: ").append(locationName).append('\n');
        builder.append("*Company Name*: ").append(companyName).append('\n');
        builder.append("*Clerk Name*: ").append(userName).append('\n');
        // The clerk's own text comes last and gets no trailing newline.
        builder.append(editText.getText());

        return builder.toString();
    }

    private void submitBoth(String message) {
        // Disabling the button stops a second tap from starting a duplicate pair of submissions;
        // it is enabled again only on failure.
        btnSubmit.setEnabled(false);
        var progressDialog = DialogHelper.showProgressDialog(this, "Submitting");

        // The callbacks can run on different threads (the webhook worker thread and the Volley
        // response path), so atomic increments ensure exactly one caller sees the count reach 2.
        // For example, if the API finishes first the count becomes 1 and nothing happens; the
        // webhook then makes it 2 and triggers completion.
        var completedCount = new java.util.concurrent.atomic.AtomicInteger(0);
        var errorCount = new java.util.concurrent.atomic.AtomicInteger(0);

        // Submit to Slack
        submitToSlack(message, () -> {
            // Both submit methods run onError before onComplete, so errorCount already includes
            // any failure when the second completion reads it.
            if (completedCount.incrementAndGet() == 2) {
                handleBothCompleted(progressDialog, errorCount.get() == 0);
            }
        }, () -> {
            errorCount.incrementAndGet();
        });

        // Submit to Backend API
        submitToApi(() -> {
            if (completedCount.incrementAndGet() == 2) {
                handleBothCompleted(progressDialog, errorCount.get() == 0);
            }
        }, () -> {
            errorCount.incrementAndGet();
        });
    }

    private void handleBothCompleted(ProgressDialog progressDialog, boolean allSuccess) {
        // Completion may arrive on the webhook worker thread, so dialog and toast work is moved to
        // the UI thread. If the activity is already finishing or destroyed, it returns early and
        // shows nothing.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            if (allSuccess) {
                Toast.makeText(this, R.string.help_submit_success, Toast.LENGTH_SHORT).show();
                // On success the screen closes as if the user had pressed back.
                onBackPressed();
            } else {
                Toast.makeText(this, R.string.help_submit_failure, Toast.LENGTH_SHORT).show();
                btnSubmit.setEnabled(true);
            }
        });
    }

    private void submitToSlack(String message, Runnable onComplete, Runnable onError) {
        var mapNew = new HashMap<String, String>();
        mapNew.put("text", message);
        // Gson turns the map into a JSON object with a single "text" field that holds the whole
        // message.
        var body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(mapNew));
        var url = VolleyHelper.getContext().getString(R.string.help_slack_webhook_url);
        var request = new Request.Builder().url(url).post(body).build();

        new Thread(() -> {
            try {
                // Any HTTP response, whatever its status, counts as success here; only an
                // IOException is reported as an error.
                client.newCall(request).execute();
                onComplete.run();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                onError.run();
                // The error is counted before completion is signalled, matching the order
                // submitBoth relies on.
                onComplete.run();
            }
        }).start();
    }

    private void submitToApi(Runnable onComplete, Runnable onError) {
        var sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        var helpRequest = new EndUserHelpRequest();

        var deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        helpRequest.setDeviceId(deviceId);

        var assetId = sharedPref.getString("com.garbevia.bestring.pref.ASSET_ID", "");
        helpRequest.setAssetId(assetId);

        // Stored IDs default to 0, and only positive values are set on the request, so an absent
        // preference leaves that field unset instead of sending 0.
        var locationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
        if (locationId > 0) helpRequest.setLocationId(locationId);

        var companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);
        if (companyId > 0) helpRequest.setCompanyId(companyId);

        var userId = sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0);
        if (userId > 0) helpRequest.setUserId(userId);

        var locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        if (locationGroupId > 0) helpRequest.setLocationGroupId(locationGroupId);

        var menuId = sharedPref.getLong("com.garbevia.bestring.pref.MENU_ID", 0);
        if (menuId > 0) helpRequest.setMenuId(menuId);

        // Version name and build number are fixed literals, not read from the installed package.
        helpRequest.setAppVersion("6.1.60-542");
        helpRequest.setAppBuild(String.valueOf(542));

        // The API gets only the clerk's raw text; the device and user labels travel as separate
        // fields and metadata.
        var userMessage = editText.getText().toString();
        helpRequest.setContent(userMessage);

        var metadata = new HashMap<String, Object>();
        // Any exception from the reader, Wi-Fi, location or database calls is logged and ends
        // metadata collection. Keys already added are kept, and the request is still sent with
        // partial metadata.
        try {
            var walkerKsn = EmvSwipeReader.getFirstFourKSN();
            // Null results are replaced with an empty string or 0, so these keys always carry a
            // value.
            metadata.put("walker_ksn", walkerKsn != null ? walkerKsn : "");
            metadata.put("walker_connected", EmvSwipeReader.isConnected());
            metadata.put("reader_is_open", EmvSwipeReader.isOpen());
            metadata.put("reader_is_connected", EmvSwipeReader.isConnected());
            metadata.put("reader_is_connecting", EmvSwipeReader.isConnecting());
            metadata.put("reader_is_rebooting", EmvSwipeReader.isRebooting());
            metadata.put("reader_is_resetting", EmvSwipeReader.isResetting());
            metadata.put("rfid_is_connected", RFIDPeripheral.isConnected());
            var rfidTappedCount = EmvSwipeReader.getRfidTappedCount();
            metadata.put("rfid_tapped_count", rfidTappedCount != null ? rfidTappedCount : 0);
            metadata.put("rfid_started", FCSDeviceManager.getRFIDStarted());

            var firmwareVersion = EmvSwipeReader.getFirmwareVersion();
            metadata.put("firmware_version", firmwareVersion != null ? firmwareVersion : "");

            var terminalSettingVersion = EmvSwipeReader.getTerminalSettingVersion();
            metadata.put("terminal_setting_version", terminalSettingVersion != null ? terminalSettingVersion : "");

            var connectionMode = EmvSwipeReader.getConnectionMode();
            metadata.put("reader_connection_mode", connectionMode != null ? connectionMode : "");

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // RSSI is the Wi-Fi signal strength in dBm. It is added only when both the
                    // manager and the connection info are available.
                    metadata.put("wifi_rssi", wifiInfo.getRssi());
                }
            }

            var latitude = BaseActivity.getLatitude();
            var longitude = BaseActivity.getLongitude();
            // Unknown coordinates are sent as 0.0, not left out.
            metadata.put("gps_latitude", latitude != null ? latitude : 0.0);
            metadata.put("gps_longitude", longitude != null ? longitude : 0.0);

            // Add UID count from local database for the current location group
            if (locationGroupId > 0) {
                var cashlessTagDao = new CashlessTagDao(this);
                long uidCount = cashlessTagDao.getCashlessTagCountByLocationGroupId(locationGroupId);
                metadata.put("uid_count", uidCount);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to build metadata", e);
        }
        // The metadata map is serialized to a JSON string and stored in a single string field of
        // the request.
        helpRequest.setMetadata(new Gson().toJson(metadata));

        // 1 is Volley's POST method
        VolleyManager.executeNewGsonRequest(1, "/api/v5/endUserHelp", EndUserHelpResponse.class, helpRequest, response -> {
            // An OK code signals completion alone; any other code counts as an error first and
            // then completes, so a reply the backend rejects still releases the dialog.
            if (response.code == FCSResponse.Code.OK) {
                // The saved record's ID is logged when the response has content; otherwise
                // "unknown" is logged.
                Log.d(TAG, "End user help successfully saved to database with ID: " +
                        (response.content != null ? (Object) Long.valueOf(((EndUserHelpContent) response.content).getId()) : "unknown"));
                onComplete.run();
            } else {
                Log.w(TAG, "Failed to save end user help to database: " + response.message);
                onError.run();
                onComplete.run();
            }
        }, error -> {
            // Transport or parsing failures land here. The error is wrapped with context for
            // Crashlytics and then reported in the same error-then-complete order.
            Log.e(TAG, "Error saving end user help to database", error);
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to save end user help", error));
            onError.run();
            onComplete.run();
        });
    }
}
