/*
 * Runs the startup sequence that identifies the device by an asset id and a tablet id before
 * handing off to the login screens. Each resume first handles a USB attach relaunch and the
 * permission requests, then starts validation once. Validation reads an encrypted asset id file on
 * older Android versions, or ids stored in preferences and tied to the current ANDROID_ID on newer
 * ones. When either is missing it waits for a network and asks the server, by MAC address or by
 * asset id. Every successful path refreshes the SSID list, checks the stored minimum version and
 * routes to the next activity from the saved login state.
 */
package com.garbevia.bestring.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garbevia.bestring.BestRingApp;
import com.garbevia.bestring.R;
import com.garbevia.bestring.dialogs.EnterTokenForAssetIdResetDialog;
import com.garbevia.bestring.dialogs.LocateAssetIdDialog;
import com.garbevia.bestring.dialogs.UpdateRequiredDialog;
import com.garbevia.bestring.dialogs.VerifyAssetIdDialog;
import com.garbevia.bestring.listeners.CheckAppStatusDismissListener;
import com.garbevia.bestring.listeners.RefreshNetworkSSIDsListener;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.AssetIdUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.TabletResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Acts as the listener for the manual asset id dialog and for the app status dialog, so those
 * dialogs call back into this activity to resume the flow.
 */
public class AppInitializationActivity extends AppCompatActivity implements VerifyAssetIdDialog.VerifyAssetIdDialogListener, CheckAppStatusDismissListener {
    private static final String TAG = AppInitializationActivity.class.getName();

    /**
     * These views are bound by ButterKnife in onCreate, and every UI step below swaps between
     * showing the progress bar and showing the retry and asset id buttons.
     */
    @BindView(R.id.buttons_holder)
    LinearLayout buttonsLayout;
    @BindView(R.id.progress_text)
    TextView progressTextView;
    @BindView(R.id.btn_input_asset_id)
    Button btnInputAssetId;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Set once a countdown tick or its finish has started a lookup, so the other callback does
     * nothing; reset each time a new countdown starts.
     */
    private boolean stopWaitingForInternet;
    private boolean stopWaitingToOpenCompanyLogin;
    /**
     * Asset id known for this run; null means it must be fetched from the server by MAC address,
     * non-null means only the tablet id still has to be looked up.
     */
    private String assetId;
    /**
     * Once true, later resumes, such as returning from a permission prompt or a dialog, do not
     * restart validation.
     */
    private boolean skipOnResume;
    /**
     * Set by onAppInstallShown so that the next resume, which skips validation, goes straight to
     * the company login routing.
     */
    private boolean openCompanyLogin;
    /**
     * Makes the onResume analytics event fire only once per activity instance.
     */
    private boolean skipFirebaseOnResume = false;
    /**
     * Passed and then incremented on each bulk permission request, so successive requests get
     * codes 0, 1, 2 and so on; onRequestPermissionsResult looks for codes of 5 and above.
     */
    private Integer requestCode = 0;
    /**
     * Set in onRequestPermissionsResult to stop the storage permission prompt from being shown
     * again on every resume.
     */
    private boolean skipRequestPermissions = false;

    // Use the new API to request permission on android 13 +
    private final ActivityResultLauncher<String> requestPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            // The result is only logged; the startup flow continues whether or not notifications
            // are allowed.
            if (isGranted) {
                // Permission granted
                Log.i(TAG,"PUSH Notification permission is granted");
            } else {
                // Permission denied
                Log.i(TAG, "PUSH Notification permission is not granted");
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application-wide flag is set before super.onCreate, so it is already true even when
        // this instance finishes early below.
        BestRingApp.isAppInitialized = true;
        super.onCreate(savedInstanceState);

        // A boolean resource picks the orientation, so a device configuration can lock portrait
        // while others run in landscape.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Intent intent = getIntent();
        String intentAction = intent.getAction();

        // A launcher tap or a USB attach can start a second copy of this activity inside a task
        // that already exists; both cases finish it at once so the user stays on the activity
        // already on top.
        if (!isTaskRoot()) {
            // Android launched another instance of the root activity into an existing task
            //  so just quietly finish and go away, dropping the user back into the activity
            //  at the top of the stack (ie. the last state of this task)
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                // Marks the resume as handled so this short-lived instance never starts asset id
                // validation.
                skipOnResume = true;
                Log.d(TAG, "Main Activity is not the root.  Finishing Main Activity "
                        + "instead of launching.");
                finish();
                return;
            } else if (intentAction != null && intentAction.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                skipOnResume = true;
                Log.d(TAG, "Main Activity is not the root.  Finishing Main Activity "
                        + "instead of launching.");
                finish();
                return;
            }
        }

        // The layout is bound only on the normal path, after the early-finish checks have
        // returned.
        setContentView(R.layout.activity_app_initialization);
        ButterKnife.bind(this);
    }
    /**
     * Requests POST_NOTIFICATIONS on API 33 and above when it is not granted; when the system says
     * a rationale should be shown, it only logs and does not prompt.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    Log.i(TAG, "PUSH Notification permission is not granted");
                } else {
                    // Directly ask for the permission
                    requestPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The intent's action and "source" extra go into the analytics payload, and the USB attach
        // action picks a separate branch.
        Intent intent = getIntent();
        String action = intent.getAction();
        String source = intent.getStringExtra("source");
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("intent_source", source);
        extraData.put("intent_action", action);
        extraData.put("activity", getClass().getSimpleName());

        BestRingApp app = (BestRingApp) getApplicationContext();

        // On a USB attach, duplicate tasks of this package are closed and the user goes back to
        // the last activity instead of restarting initialization.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                String packageName = getPackageName();
                ActivityManager.AppTask recentTask = null;

                // Keeps the task with the highest id and finishes every other task of this
                // package; for ids 12, 15 and 9 in that order, 12 is held first, then finished
                // when 15 arrives, and 9 is finished because it is not above 15.
                for (ActivityManager.AppTask task : tasks) {
                    if (Objects.requireNonNull(task.getTaskInfo().baseIntent.getComponent()).getPackageName().equals(packageName)) {
                        // found a task which matches our package, keep track of the most recent
                        if (recentTask != null && task.getTaskInfo().id <= recentTask.getTaskInfo().id) {
                            task.finishAndRemoveTask();
                        } else {
                            if (recentTask != null) {
                                recentTask.finishAndRemoveTask();
                            }
                            recentTask = task;
                        }
                    }
                }
            }

            // The application tracks the last shown activity; when there is one, it is reopened
            // with CLEAR_TOP and SINGLE_TOP so the existing instance is reused, and this activity
            // ends.
            Activity lastActivity = app.getLastActivity();
            if (lastActivity != null) {
                extraData.put("lastActivity", lastActivity.getClass().getSimpleName());
                Intent lastIntent = new Intent(this, lastActivity.getClass());
                lastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(lastIntent);
                this.finish();
                return;
            }
        }

        if (!skipFirebaseOnResume) {
            skipFirebaseOnResume = true;
            FirebaseLogUtils.getInstance().logEvent(this, "onResume", extraData);
        }

        Log.i(TAG, "onResume");

        // The notification prompt is checked on every resume, even after validation has started.
        askNotificationPermission();

        if (!skipOnResume) {
            boolean askForWiFiPermission = false;
            // Fine location is requested together with the storage permissions when it is missing;
            // the comparison is with Wi-Fi access.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                askForWiFiPermission = true;
            }
            // The storage request is made only while write access is missing and
            // skipRequestPermissions has not been set; after the user answers, the next resume
            // checks everything again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !skipRequestPermissions &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Check permissions");

                boolean askForManageExternalStorage = false;
                // All-files access is requested on API 30 and above only when the app is not
                // already external storage manager, and only together with the location
                // permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    askForManageExternalStorage = true;
                }
                String[] permissions;
                // Three possible sets: everything including MANAGE_EXTERNAL_STORAGE, the same
                // without it when only location is also missing, or just read and write storage.
                if (askForWiFiPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && askForManageExternalStorage) {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_DOCUMENTS, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
                } else if (askForWiFiPermission) {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_DOCUMENTS, Manifest.permission.ACCESS_FINE_LOCATION};
                } else {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }

                // The post-increment hands out a new code per request, for example 0 on the first
                // resume, then 1, then 2.
                ActivityCompat.requestPermissions(this, permissions, requestCode++);
            } else if (askForWiFiPermission) {
                Log.i(TAG, "Check permissions");
                // A location-only request always uses code 1, so it never meets the code check in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                // Everything is granted, so validation starts now, and the flag keeps later
                // resumes from starting it a second time.
                skipOnResume = true;
                buttonsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                stopWaitingForInternet = false;
                startAssetIdValidation();
            }
        } else if (openCompanyLogin) {
            Log.d(TAG, "Skip the onResume and open company login");
            openCompanyLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On API 33 and above, once a request with code 5 or more includes both read and write
        // storage, prompting stops; the sixth bulk request (code 5) is the first one that can trip
        // this.
        if (requestCode >= 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                (new HashSet<>(Arrays.asList(permissions))).containsAll(
                        Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )) {
            skipRequestPermissions = true;
        }
    }

    /**
     * Restarts validation from the beginning, which clears the asset id and rereads the file or
     * preferences.
     */
    @OnClick(R.id.btn_retry)
    void onRetryClick() {
        // Retry the process
        buttonsLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        startAssetIdValidation();
    }

    @OnClick(R.id.btn_input_asset_id)
    void onInputAssetIdClick() {
        // With no asset id yet, the locate dialog is shown; when one exists, the user must confirm
        // and then enter a token in a second dialog before changing it.
        if (assetId == null || assetId.trim().isEmpty()) {
            LocateAssetIdDialog dialog = LocateAssetIdDialog.newInstance();
            dialog.show(getFragmentManager(), "LocateAssetIdDialog");
        } else {
            DialogHelper.showOKCancelAlert(this, R.string.dlg_msg_change_asset_id_confirmation, R.string.dlg_title_asset_id, (dialog, which) -> {
                    EnterTokenForAssetIdResetDialog assetDialog = EnterTokenForAssetIdResetDialog.newInstance();
                    assetDialog.show(getFragmentManager(), "EnterTokenForAssetIdResetDialog");
            });
        }
    }

    @Override
    public void onCheckAppStatusDismiss() {
        openCompanyLogin();
    }

    @Override
    public void onAppInstallShown(){
        this.openCompanyLogin = true;
    }

    @Override
    public void onManualAssetIdVerified(String assetId) {
        try {
            AssetIdUtils.storeAssetId(AppInitializationActivity.this, assetId);
            this.assetId = assetId;
            btnInputAssetId.setText(getString(R.string.btn_change_asset_id, assetId));
            getTabletIdFromAssetId(assetId);
            progressBar.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.INVISIBLE);
        } catch (KeyczarException | IOException exception) {
            Log.e(TAG, "Unable to store asset id", exception);
            progressTextView.setText("Unable to store the asset id, please try again");
            progressBar.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks where the asset id comes from, and with it whether the network is needed at all.
     */
    private void startAssetIdValidation() {
        // Clearing the id makes a fallback network check fetch a fresh id by MAC address instead
        // of reusing a value from an earlier attempt.
        assetId = null;
        btnInputAssetId.setText(R.string.btn_input_asset_id);

        // Below API 30 the encrypted file in the root of external storage is the source; when
        // there is no file, the id comes from the server.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            File directory = Environment.getExternalStorageDirectory();
            File assetIdFile = new File(directory.getPath() + "/" + getString(R.string.asset_id_file));
            if (assetIdFile.exists()) {
                validateAssetIdFile(assetIdFile);
            } else {
                checkForInternetConnection();
            }
        } else {
            // On API 30 and above, ids saved in preferences count only if the ANDROID_ID stored
            // with them matches the device's current value; a mismatch or a missing value sends
            // the flow back to the server.
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            String androidId = sharedPref.getString("com.garbevia.bestring.pref.ANDROID_ID", null);
            if (androidId != null && androidId.equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                long id = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
                String sharedPrefAssetId = sharedPref.getString("com.garbevia.bestring.pref.ASSET_ID", null);
                // Both a positive tablet id and an asset id must be stored to skip the network; a
                // tablet id of 0, the default, forces a lookup.
                if (id > 0 && sharedPrefAssetId != null) {
                    updateSSIDListAndOpenCompanyLogin();
                } else {
                    checkForInternetConnection();
                }
            } else {
                checkForInternetConnection();
            }
        }
    }

    /**
     * With a connection it starts a lookup at once; without one it polls for up to 30 seconds
     * before trying anyway.
     */
    private void checkForInternetConnection() {
        if (NetworkUtils.hasNetworkConnection(this)) {
            String macAddress = "";
            if (assetId == null) {
                // Below API 30 the MAC address identifies the hardware, and without it the user
                // must retry or type the id; from API 30 an empty MAC is sent, and the request
                // still goes out.
                if (Build.VERSION.SDK_INT < 30) {
                    macAddress = NetworkUtils.getMacAddress(AppInitializationActivity.this);
                    if (macAddress != null) {
                        getAssetIdFromServer(macAddress);
                    } else {
                        progressTextView.setText("Unable to retrieve mac address, please verify the WiFi is on and retry. Or enter asset id manually.");
                        progressBar.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    getAssetIdFromServer(macAddress);
                }
            } else {
                // An asset id already known, for example read from the file, needs only the tablet
                // id lookup.
                getTabletIdFromAssetId(assetId);
            }
        } else {
            progressTextView.setText("Waiting for internet connection...");
            stopWaitingForInternet = false;
            // Ticks every second for 30 seconds, updating the countdown text and checking
            // connectivity.
            new CountDownTimer(30000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Log.i(TAG, "onTick");
                    if (!stopWaitingForInternet) {
                        // The long is cast to int before dividing, so 29000 ms left shows as 29
                        // seconds.
                        progressTextView.setText(getString(R.string.dlg_msg_waiting_for_internet, (int) millisUntilFinished / 1000));

                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                            // Network connected and internet reported as available
                            if (isConnected && BaseActivity.isInternetConnected()) {
                                // Set before the request so neither later ticks nor onFinish start
                                // a second lookup.
                                stopWaitingForInternet = true;
                                // Skips the lookup when the activity is already finishing, so no
                                // request is made for a screen that is going away.
                                if (!isFinishing()) {
                                    if (assetId == null) {
                                        String macAddress = "";
                                        if (Build.VERSION.SDK_INT < 30) {
                                            macAddress = NetworkUtils.getMacAddress(AppInitializationActivity.this);
                                            if (macAddress != null) {
                                                getAssetIdFromServer(macAddress);
                                            } else {
                                                progressTextView.setText("Unable to retrieve mac address, please verify the WiFi is on and retry. Or enter asset id manually.");
                                                progressBar.setVisibility(View.GONE);
                                                buttonsLayout.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            getAssetIdFromServer(macAddress);
                                        }
                                    } else {
                                        getTabletIdFromAssetId(assetId);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "onFinish");
                    if (!stopWaitingForInternet) {
                        stopWaitingForInternet = true;
                        if (!isFinishing()) {
                            if (assetId == null) {
                                String macAddress = "";
                                if (Build.VERSION.SDK_INT < 30) {
                                    macAddress = NetworkUtils.getMacAddress(AppInitializationActivity.this);
                                    if (macAddress != null) {
                                        getAssetIdFromServer(macAddress);
                                    } else {
                                        progressTextView.setText("Unable to retrieve mac address, please verify the WiFi is on and retry. Or enter asset id manually.");
                                        progressBar.setVisibility(View.GONE);
                                        buttonsLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    getAssetIdFromServer(macAddress);
                                }
                            } else {
                                getTabletIdFromAssetId(assetId);
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Asks the server for the tablet record that matches the MAC address, with an empty asset id.
     */
    private void getAssetIdFromServer(String macAddress) {
        progressTextView.setText("Validating hardware...");

        String path = NetworkUtils.getGetTabletApiPath(this, macAddress, "");
        VolleyManager.executeNewGsonRequest(Request.Method.GET, path, TabletResponse.class, (response) -> {
            // Success requires an OK code, content, a non-blank asset id and a positive tablet id;
            // anything else shows the server message and the retry buttons.
            if (response.code == FCSResponse.Code.OK && response.content != null && response.content.getAssetId() != null && !response.content.getAssetId().trim().isEmpty() && response.content.getId() > 0) {
                SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                assetId = response.content.getAssetId();
                btnInputAssetId.setText(getString(R.string.btn_change_asset_id, assetId));
                editor.putLong("com.garbevia.bestring.pref.TABLET_ID", response.content.getId());
                editor.putString("com.garbevia.bestring.pref.ASSET_ID", response.content.getAssetId());
                // The ANDROID_ID is saved with the ids only on API 30 and above, where
                // startAssetIdValidation compares it.
                if (Build.VERSION.SDK_INT >= 30) {
                    editor.putString("com.garbevia.bestring.pref.ANDROID_ID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                // apply writes in the background, but the in-memory preferences are updated at
                // once, so later reads in this process see the new ids.
                editor.apply();

                // Continues to the SSID refresh and routing; the analytics event and the token
                // update below are sent after that has been started.
                storeAssetIdAndOpenCompanyLogin(response.content.getAssetId());
                Map<String, Object> extraData = new HashMap<>();
                extraData.put("source", "AppInitializationActivity.getAssetIdFromServer");
                extraData.put("macAddress", macAddress);
                extraData.put("tabletId", response.content.getId());
                FirebaseLogUtils.getInstance().logEvent("firebase_token", extraData);
                updateFirebaseToken(response.content.getId());
            } else {
                progressTextView.setText("Unable to get asset id. Server message: " + response.message);
                progressBar.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
            }
        }, error -> {

            progressTextView.setText("Unable to get asset id, please retry or enter the value manually");
            progressBar.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Below API 30 the id is also written to the encrypted file; from API 30 only the field and
     * the button label change, since the ids are already in preferences.
     */
    public void storeAssetIdAndOpenCompanyLogin(String assetId) {
        try {
            if (Build.VERSION.SDK_INT < 30) {
                AssetIdUtils.storeAssetId(AppInitializationActivity.this, assetId);
            }
            this.assetId = assetId;
            btnInputAssetId.setText(getString(R.string.btn_change_asset_id, assetId));
            // We now have asset id and tablet id stored, done with initialization process
            updateSSIDListAndOpenCompanyLogin();

        } catch (KeyczarException | IOException exception) {
            // A failure to write the file is logged only and the flow does not continue.
            Log.e(TAG, "Error trying to create the file", exception);
        }
    }

    /**
     * Sends the stored Firebase token, which may be null when none was saved, together with the
     * tablet id; any exception is logged so the caller's flow is not interrupted.
     */
    public void updateFirebaseToken(Long tabletId) {
        try {
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            String firebaseToken = sharedPref.getString("com.garbevia.bestring.pref.FIREBASE_TOKEN", null);
            NetworkUtils.updateTablet(tabletId, firebaseToken);
        } catch (Exception e) {
            Log.e(TAG, "updateFirebaseToken error", e);
        }
    }

    // Only used for devices that shouldn't do scoped storage
    private void validateAssetIdFile(File assetIdFile) {
        // Decides whether the file alone is enough or the tablet id must still be fetched.
        try {
            progressTextView.setText("Validating asset id...");
            String assetIdFromFile = readAssetIdFile(assetIdFile);
            Log.i(TAG, "Tablet Asset ID from File: " + assetIdFromFile);

            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            String assetIdPref = sharedPref.getString("com.garbevia.bestring.pref.ASSET_ID", null);
            Log.i(TAG, "Tablet Asset ID from pref: " + assetIdPref);
            long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
            Log.i(TAG, "Tablet ID from pref: " + tabletId);
            // The server is asked again when preferences have no asset id, hold a different one
            // than the file, or lack a positive tablet id; for example a file id that differs from
            // the stored one keeps the file id and looks up its tablet id.
            if (assetIdPref == null || !assetIdPref.equals(assetIdFromFile) || tabletId <= 0) {
                assetId = assetIdFromFile;
                btnInputAssetId.setText(getString(R.string.btn_change_asset_id, assetIdFromFile));
                checkForInternetConnection();
            } else {
                updateSSIDListAndOpenCompanyLogin();
            }
        } catch (IOException ioException) {
            Log.e(TAG, "Could not open asset id file", ioException);
            progressTextView.setText("Unable to read asset id, try again or enter a new asset id manually.");
            progressBar.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
        } catch (KeyczarException keyczarException) {
            Log.e(TAG, "Could not decrypt file", keyczarException);
            progressTextView.setText("Unable to decrypt asset id, try again or enter a new asset id manually.");
            progressBar.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method should only be called when the phone is API Level 29 or below
     */
    private String readAssetIdFile(File assetIdFile) throws IOException, KeyczarException {
        // Only the first line is read and decrypted, with a keyset loaded from the app resources
        // under "keys".
        FileInputStream fileInputStream = new FileInputStream(assetIdFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
        String line = reader.readLine();
        reader.close();
        Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
        return crypter.decrypt(line);
    }

    /**
     * Looks up the tablet record by asset id with an empty MAC address; used after manual entry,
     * after reading the file, or when an asset id is already known.
     */
    private void getTabletIdFromAssetId(String assetId) {
        progressTextView.setText("Downloading hardware information...");

        String path = NetworkUtils.getGetTabletApiPath(this, "", assetId);
        VolleyManager.executeNewGsonRequest(Request.Method.GET, path, TabletResponse.class, (response) -> {
            // Unlike the MAC lookup, only the tablet id is checked; the asset id stored is the one
            // passed in, not the one in the response.
            if (response.code == FCSResponse.Code.OK && response.content != null && response.content.getId() > 0) {
                SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("com.garbevia.bestring.pref.TABLET_ID", response.content.getId());
                editor.putString("com.garbevia.bestring.pref.ASSET_ID", assetId);
                if (Build.VERSION.SDK_INT >= 30) {
                    editor.putString("com.garbevia.bestring.pref.ANDROID_ID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                editor.apply();

                // Routing starts before the analytics event and the token update are sent.
                updateSSIDListAndOpenCompanyLogin();

                Map<String, Object> extraData = new HashMap<>();
                extraData.put("source", "AppInitializationActivity.getTabletIdFromAssetId");
                extraData.put("assetId", assetId);
                extraData.put("tabletId", response.content.getId());
                FirebaseLogUtils.getInstance().logEvent("firebase_token", extraData);
                updateFirebaseToken(response.content.getId());
            } else {
                progressTextView.setText("Unable to retrieve tablet id, server message: " + response.message);
                progressBar.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
            }
        }, error -> {
            progressTextView.setText("Unable to retrieve tablet id, verify Wi-Fi is on and retry or change the asset id");
            progressBar.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
            // The Volley error is logged with an empty message after the retry buttons are shown.
            Log.e(TAG, "", error);
        });
    }

    /**
     * The SSID refresh never blocks startup: success and both error callbacks go on to the version
     * check, and progress messages only update the text.
     */
    private void updateSSIDListAndOpenCompanyLogin() {
        progressTextView.setText("Fetching list of SSIDs");

        NetworkUtils.refreshNetworkSSIDs(this, new RefreshNetworkSSIDsListener() {
            @Override
            public void onRefreshNetworkSSIDsSuccess() {
                progressTextView.setText("Done");
                progressBar.setVisibility(View.GONE);
                verifyAppUpdateAndOpenCompanyLogin();
            }

            @Override
            public void onRefreshNetworkSSIDsProgress(String message) {
                progressTextView.setText(message);
            }

            @Override
            public void onRefreshNetworkSSIDsError(VolleyError error) {
                progressTextView.setText("Done");
                progressBar.setVisibility(View.GONE);
                verifyAppUpdateAndOpenCompanyLogin();
            }

            @Override
            public void onRefreshNetworkSSIDsError(String error) {
                progressTextView.setText("Done");
                progressBar.setVisibility(View.GONE);
                verifyAppUpdateAndOpenCompanyLogin();
            }
        });
    }

    /**
     * The minimum version is read from a separate preference file, with a default of 0, so nothing
     * stored means routing continues.
     */
    private void verifyAppUpdateAndOpenCompanyLogin() {
        int minVersion;
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        minVersion = sharedPref.getInt("com.garbevia.bestring.pref.MIN_APK_VERSION", 0);

        // A stored minimum above 542, such as 543, shows the update dialog instead of routing; 542
        // or less continues.
        if (minVersion > 542) {
            // app should be updated
            UpdateRequiredDialog updateRequiredDialog = UpdateRequiredDialog.newInstance();
            updateRequiredDialog.show(getFragmentManager(), "UpdateRequiredDialog");
        } else {
            openCompanyLogin();
        }
    }

    /**
     * Routes from the saved state: not logged in opens company login; logged in without a chosen
     * location group opens the group list with a refresh; a chosen group with a station id opens
     * the station screen; a chosen group without one opens user login.
     */
    private void openCompanyLogin() {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        boolean isLoggedIn = sharedPref.getBoolean("com.garbevia.bestring.pref.LOGGED_IN", false);
        if (isLoggedIn) {
            boolean locationGroupChosen = sharedPref.getBoolean("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN", false);
            if (locationGroupChosen) {
                String stationPermanentId = sharedPref.getString("com.garbevia.bestring.pref.STATION_PERMANENT_ID", null);
                if (stationPermanentId != null) {
                    // The station screen is started without flags, unlike the other three targets,
                    // and this activity is still finished.
                    Intent stationIntent = new Intent(this, StationReadyActivity.class);
                    startActivity(stationIntent);
                    finish();
                } else {
                    Intent loginIntent = new Intent(this, UserLoginActivity.class);
                    // CLEAR_TASK with CLEAR_TOP starts user login in a new task state, and the
                    // APP_STARTING extra tells it that it was opened during startup.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    loginIntent.putExtra("com.garbevia.bestring.extra.APP_STARTING", true);
                    startActivity(loginIntent);
                    finish();
                }
            } else {
                Intent groupIntent = new Intent(this, LocationGroupListActivity.class);
                groupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                groupIntent.putExtra("com.garbevia.bestring.extra.APP_STARTING", true);
                groupIntent.putExtra("com.garbevia.bestring.extra.RUN_REFRESH", true);
                startActivity(groupIntent);
                finish();
            }
        } else {
            Intent intent = new Intent(this, CompanyLoginActivity.class);
            // Company login is started with NEW_TASK, CLEAR_TOP and SINGLE_TOP, and this activity
            // ends right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
