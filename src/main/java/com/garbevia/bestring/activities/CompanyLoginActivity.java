/*
 * Logs a company into the app: the typed username and password are encrypted with Keyczar keys
 * from the app resources and sent on a company request, and a successful CompanyResponse is saved
 * to the company table and shared preferences before LocationGroupListActivity opens. When the
 * server cannot be reached, the typed credentials are compared with the stored encrypted ones to
 * allow an offline login. The refresh menu item chains location-group, user, menu and location
 * downloads, each step starting the next from its success callback. blockFirmwareOrConfigUpdate is
 * raised while that chain or the app-status check runs, and is lowered by error-dialog buttons, by
 * onCheckAppStatusDismiss, or when no update is due. One lazily created progress dialog is reused
 * by every step, with only its message changing.
 */
package com.garbevia.bestring.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garbevia.bestring.BestRingApp;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.cashless.CashlessLoginActivity;
import com.garbevia.bestring.daos.CompanyDao;
import com.garbevia.bestring.dialogs.UpdateRequiredDialog;
import com.garbevia.bestring.listeners.CheckAppStatusDismissListener;
import com.garbevia.bestring.models.Company;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.utils.SettingsChangeLogUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CompanyResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.widgets.CustomEditText;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Acts as its own text watcher, Volley response and error listener, and app-status dismiss
 * listener, so the request callbacks below run on this activity and read its input fields and
 * encrypted-credential fields directly.
 */
public class CompanyLoginActivity extends BaseActivity implements TextWatcher, Response.Listener<CompanyResponse>,
        Response.ErrorListener, CheckAppStatusDismissListener {
    private static final String TAG = CompanyLoginActivity.class.getName();
    /**
     * Static and public, so its value outlives a single instance; onBackPressed sets it to true
     * and onResumes reads it to decide on a device refresh, and this class never sets it to false.
     */
    public static boolean appStarting = true;
    
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.username)
    CustomEditText inputUsername;
    @BindView(R.id.password)
    CustomEditText inputPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.text_app_version)
    TextView appVersion;
    /**
     * Looked up from inside the bound toolbar in buildScreen rather than bound with an annotation.
     */
    private TextView screenTitle;
    /**
     * Created on first use by showProgressDialog and reused afterwards, so every step of login and
     * refresh updates this one dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the ciphertext from the last login attempt, so onResponse can store the same value
     * after the asynchronous request returns.
     */
    private String encryptedUsername;
    private String encryptedPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_login;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);
        
		// The literal ends in 542, the same build number that the minimum-version checks in
		// onResponse and downloadLocations compare against.
		appVersion.setText(String.format("%s %s", getString(R.string.app_name), "6.1.60-542"));
        
        // Both fields report to afterTextChanged, which keeps the login button disabled until
        // neither is empty.
        inputUsername.addTextChangedListener(this);
        inputUsername.requestFocus();
        inputPassword.addTextChangedListener(this);
        
        // The toolbar must be installed as the action bar before getSupportActionBar can return
        // it; the null check covers themes that provide no action bar.
        setSupportActionBar(toolbar);
        screenTitle = toolbar.findViewById(R.id.toolbar_title);
        screenTitle.setText(R.string.title_company_login);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_company_login;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appStarting) {
            // The refresh runs only while appStarting is true, and the string passed in names this
            // method.
            FCSDeviceManager.refresh("CompanyLoginActivity_onResume");
        }
        // On Android 10 (API level Q) and later, records in BestRingApp that a suggestion was
        // requested and registers a one-element suggestion list with the system WifiManager; this
        // repeats on each resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BestRingApp.isSuggestionWifiRequested = true;
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                List<WifiNetworkSuggestion> suggestionsList = new ArrayList<>();
                final WifiNetworkSuggestion suggestion1 =
                        new WifiNetworkSuggestion.Builder()
                                .setSsid("PermissionPlaceholder")
                                .setWpa2Passphrase("PermissionPlaceholder")
                                .build();

                suggestionsList.add(suggestion1);
                wifiManager.addNetworkSuggestions(suggestionsList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Raising the static flag before leaving makes the next resume of a login screen refresh
        // devices again.
        appStarting = true;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // A stored company id above 0 means a company was saved by an earlier login; 0 is the
            // default when the key is missing.
            long companyId = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE).getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);
            if (companyId > 0) {
                refreshLocationGroupList(companyId);
            } else {
                // With no saved company only the app-status check runs, and updates stay blocked
                // until onCheckAppStatusDismiss clears the flag.
                blockFirmwareOrConfigUpdate = true;
                DownloadUtils.checkAppStatus(CompanyLoginActivity.this, CompanyLoginActivity.this);
            }
            return true;
        } else if (item.getItemId() == R.id.action_open_cashless) {
            Intent intent = new Intent(this, CashlessLoginActivity.class);
            startActivity(intent);
            return true;
        } 
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and the first grant result are examined; an empty array gives
        // null here and moves on to the grant check.
        String permission = permissions.length > 0 ? permissions[0] : null;
        // The dialog's button asks again for both read and write storage with request code 1, so
        // its result comes back to this same method.
        if (permission != null && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // should show rationale dialog asking to provide storage permission
            DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_storage_permission_needed),
                    R.string.dlg_title_storage_permission_needed, (dialog, which) ->
                            ActivityCompat.requestPermissions(CompanyLoginActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1),
                    R.string.btn_update_permissions, null, 0);
            
        } else {
            // An empty grantResults array is treated like a grant and falls through to the status
            // check; only an explicit denial opens the settings prompt.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // should show a dialog asking to remind them to go to the settings page and provide storage access
                DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_storage_permission_denied),
                        R.string.dlg_title_storage_permission_denied, (dialog, which) -> {
                            // Builds an intent to this app's own details page in system settings,
                            // addressed by a package URI made from getPackageName.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }, R.string.btn_open_settings, null, 0);
            } else {
                // Once access is granted, the app-status check runs with updates blocked, the same
                // as the refresh path without a company.
                blockFirmwareOrConfigUpdate = true;
                DownloadUtils.checkAppStatus(CompanyLoginActivity.this, CompanyLoginActivity.this);
            }
        }
    }

    @Override
    public void onCheckAppStatusDismiss() {
        // Each checkAppStatus call in this class follows a point where the flag was set to true,
        // so this is where that block ends.
        blockFirmwareOrConfigUpdate = false;
    }

    /**
     * No action is taken when the install prompt appears, so the block flag keeps its current
     * value.
     */
    @Override
    public void onAppInstallShown() {

    }

    @OnClick(R.id.btn_login)
    protected void onLoginClick() {
        // The dialog opens before encryption so it covers the whole attempt; each branch of
        // onResponse and onErrorResponse dismisses it.
        showProgressDialog(getString(R.string.dlg_progress_login));
        try {
            // Keys are read from the "keys" resource location on every attempt; a KeyczarException
            // ends the attempt with a log entry and the dialog closed, and no request is sent.
            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
            encryptedUsername = crypter.encrypt(inputUsername.getText().toString());
            encryptedPassword = crypter.encrypt(inputPassword.getText().toString());
            // TABLET_ID defaults to 0 when absent, giving a path such as
            // /api/v3/companies?tabletId=0.
            long tabletId = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE).getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
            Map<String, String> params = new HashMap<>();
            // Both entries carry ciphertexts, never the typed text, and the same values are saved
            // to preferences on success.
            params.put("X-Auth-Username", encryptedUsername);
            params.put("X-Auth-Password", encryptedPassword);
            VolleyManager.executeCompanyLoginRequest(Request.Method.GET,
                    String.format("/api/v3/companies?tabletId=%d", tabletId), CompanyResponse.class, params, this, this);
        } catch (KeyczarException e) {
            Log.wtf(TAG, "Couldn't load Keyczar keys", e);
            dismissProgressDialog();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads both fields instead of the edited one, so clearing either field disables the
        // button again.
        btnLogin.setEnabled(inputPassword.getText().length() > 0 && inputUsername.getText().length() > 0);
    }

    @Override
    public void onResponse(CompanyResponse response) {
        // Where isWisePOSE is false, a server minApkVersion above this build's 542 stops the login
        // with the update dialog before the response code is checked; the two string literals
        // differ, so the middle test always passes. Example: minApkVersion 543 blocks, 542
        // continues.
        if (!EmvSwipeReader.isWisePOSE() && !"development".equals("preprod")
                && response.minApkVersion > 542) {
            dismissProgressDialog();
            UpdateRequiredDialog updateRequiredDialog = UpdateRequiredDialog.newInstance();
            updateRequiredDialog.show(getFragmentManager(), "UpdateRequiredDialog");
            return;
        }
        if (response.code == FCSResponse.Code.OK) {
            try {
                // The progress message switches from logging in to saving while the database and
                // preferences are written.
                showProgressDialog(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_saving_info));
                CompanyDao companyDao = new CompanyDao(this);
                List<Company> companies = companyDao.findAll();
                SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // if a different company is currently selected remove the old company and its settings
                if (companies != null && !companies.isEmpty() && companies.get(0).getId() != response.content.getId()) {
                    companyDao.clearTable();
                    // Both setup changes are logged as going from the stored value to 0 before
                    // their keys are removed below.
                    SettingsChangeLogUtils.logEmvSetupChange(this,
                            sharedPref.getInt("com.garbevia.bestring.pref.EMV_SETUP", 0), 0);
                    SettingsChangeLogUtils.logOrderSendingTypeChange(this,
                            sharedPref.getInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", 0),
                            0);
                    // The removals are applied at once; the same editor is reused afterwards for
                    // the new company's values, which need a second apply.
                    editor.remove("com.garbevia.bestring.pref.BAR_PRINTER_MODEL")
                            .remove("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS")
                            .remove("com.garbevia.bestring.pref.BAR_PRINTER_NAME")
                            .remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS")
                            .remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL")
                            .remove("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME")
                            .remove("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS")
                            .remove("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS")
                            .remove("com.garbevia.bestring.pref.PRINTER_MODEL")
                            .remove("com.garbevia.bestring.pref.PRINTER_MODEL_NAME")
                            .remove("com.garbevia.bestring.pref.PRINTER_PORT_MODEL")
                            .remove("com.garbevia.bestring.pref.EMV_SETUP")
                            .remove("com.garbevia.bestring.pref.ORDER_SENDING_SETUP")
                            .remove("com.garbevia.bestring.pref.PREVIOUS_LOCATION_GROUP_ID")
                            .apply();
                }
                // By this point the table has been cleared if the company changed, or still holds
                // the same company.
                companyDao.save(response.content);
                editor.putLong("com.garbevia.bestring.pref.COMPANY_ID", response.content.getId());
                editor.putString("com.garbevia.bestring.pref.COMPANY_NAME", response.content.getName());
                editor.putString("com.garbevia.bestring.pref.TIMESTAMP", response.timestamp);
                // ORDER_COUNTER returns to 1 on each successful online login, and the two
                // encrypted credentials saved here are what onErrorResponse compares against for
                // an offline login.
                editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", 1);
                editor.putString("com.garbevia.bestring.pref.COMPANY_USERNAME", encryptedUsername);
                editor.putString("com.garbevia.bestring.pref.COMPANY_PASSWORD", encryptedPassword);
                editor.putBoolean("com.garbevia.bestring.pref.LOGGED_IN", true);
                editor.apply();
                dismissProgressDialog();

                Map<String, Object> extraData = new HashMap<>();
                extraData.put("company_name", response.content.getName());
                FirebaseLogUtils.getInstance().logEvent(this, "companyLogin", extraData);

                // finish removes the login screen from the back stack, so Back on the next screen
                // does not return here.
                Intent intent = new Intent(CompanyLoginActivity.this, LocationGroupListActivity.class);
                startActivity(intent);
                finish();
            } catch (SQLiteException sqlException) {
                Log.wtf(TAG, "Unable to save company info in the database", sqlException);
                dismissProgressDialog();
                DialogHelper.showOKAlert(this, R.string.dialog_message_login_error, R.string.dialog_error_title);
            }
        } else {
            // A non-OK code logs the server message, but the user sees only the generic
            // login-error text.
            Log.e(TAG, "Server message: " + response.message);
            dismissProgressDialog();
            DialogHelper.showOKAlert(this, R.string.dialog_message_login_error, R.string.dialog_title_login_error);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, error.toString());
        // Only no-connection and timeout errors may lead to an offline login; every other Volley
        // error goes straight to the error dialog.
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
            String savedEncUsername = sharedPref.getString("com.garbevia.bestring.pref.COMPANY_USERNAME", null);
            String savedEncPassword = sharedPref.getString("com.garbevia.bestring.pref.COMPANY_PASSWORD", null);
            // Both stored values are needed, and in this class they are written only by onResponse
            // after a successful online login.
            if (savedEncUsername != null && savedEncPassword != null) {
                try {
                    Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                    String savedUsername = crypter.decrypt(savedEncUsername);
                    String savedPassword = crypter.decrypt(savedEncPassword);
                    dismissProgressDialog();
                    // Decrypted values must match the current field text exactly, case included; a
                    // match sets LOGGED_IN without changing the stored company, timestamp or order
                    // counter.
                    if (savedUsername.equals(inputUsername.getText().toString())
                            && savedPassword.equals(inputPassword.getText().toString())) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("com.garbevia.bestring.pref.LOGGED_IN", true);
                        editor.apply();
                        Intent intent = new Intent(CompanyLoginActivity.this, LocationGroupListActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        DialogHelper.showVolleyError(this, R.string.dialog_title_login_error, error);
                    }
                } catch (KeyczarException ke) {
                    // A key-loading failure here falls back to the original network error dialog
                    // instead of a separate crypto message.
                    Log.wtf(TAG, "Couldn't load Keyczar keys", ke);
                    dismissProgressDialog();
                    DialogHelper.showVolleyError(this, R.string.dialog_title_login_error, error);
                }
            } else {
                dismissProgressDialog();
                DialogHelper.showVolleyError(this, R.string.dialog_title_login_error, error);
            }
        } else {
            dismissProgressDialog();
            DialogHelper.showVolleyError(this, R.string.dialog_title_login_error, error);
        }
    }


    /**
     * Sets the block flag first, so firmware or config updates wait while the downloads run.
     */
    private void refreshLocationGroupList(final long companyId) {
        blockFirmwareOrConfigUpdate = true;
        showProgressDialog(getString(R.string.dlg_progress_downloading_location_groups));
        final SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        DownloadUtils.syncLocationGroups(this, companyId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                // Users, menus and locations are fetched only when a location group was chosen
                // before; a missing or 0 id skips straight to the app-status check, whose dismiss
                // clears the flag.
                long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.PREVIOUS_LOCATION_GROUP_ID", 0);
                if (locationGroupId > 0) {
                    downloadUsers(companyId, locationGroupId);
                } else {
                    dismissProgressDialog();
                    DownloadUtils.checkAppStatus(CompanyLoginActivity.this, CompanyLoginActivity.this);
                }
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                // On both error paths the block is lifted only from the dialog's click listener,
                // not when the dialog first appears.
                dismissProgressDialog();
                DialogHelper.showOKAlert(CompanyLoginActivity.this, R.string.dialog_msg_fetch_location_groups_error,
                        R.string.dialog_title_fetch_location_groups_error, (dialog, which) ->
                                blockFirmwareOrConfigUpdate = false);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                dismissProgressDialog();
                DialogHelper.showVolleyError(CompanyLoginActivity.this, R.string.dialog_error_title, error, (dialog, which) ->
                        blockFirmwareOrConfigUpdate = false);
            }
        });
    }

    /**
     * Second step; it replaces the progress message and, on success, passes the same two ids on to
     * downloadMenus.
     */
    private void downloadUsers(final long companyId, final long locationGroupId) {
        showProgressDialog(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_users));
        DownloadUtils.syncUsers(this, companyId, locationGroupId, false, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                downloadMenus(companyId, locationGroupId);
            }

            @Override
            public void onDownloadError(com.garbevia.bestring.webservices.responses.FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                dismissProgressDialog();
                // A failed server response logs its message and offers the same acknowledgement
                // that clears the block flag.
                DialogHelper.showOKAlert(CompanyLoginActivity.this, R.string.dialog_msg_users_fetch_error, com.garbevia.bestring.R.string.dialog_title_fetch_location_groups_error,
                        (dialog, which) -> blockFirmwareOrConfigUpdate = false);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                dismissProgressDialog();
                DialogHelper.showVolleyError(CompanyLoginActivity.this, R.string.dialog_error_title, error, (dialog, which) ->
                        blockFirmwareOrConfigUpdate = false);
            }
        });
    }

    /**
     * Third step; success passes the same ids on to downloadLocations.
     */
    private void downloadMenus(final long companyId, final long locationGroupId) {
        showProgressDialog(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_menus));
        DownloadUtils.syncMenus(this, companyId, locationGroupId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                downloadLocations(companyId, locationGroupId);
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                dismissProgressDialog();
                DialogHelper.showOKAlert(CompanyLoginActivity.this, R.string.dialog_msg_menus_fetch_error, com.garbevia.bestring.R.string.dialog_title_fetch_location_groups_error,
                        (dialog, which) -> blockFirmwareOrConfigUpdate = false);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                dismissProgressDialog();
                DialogHelper.showVolleyError(CompanyLoginActivity.this, R.string.dialog_error_title, error, (dialog, which) ->
                        blockFirmwareOrConfigUpdate = false);
            }
        });
    }

    /**
     * Final step; only its success updates the timestamp and order counter and decides on any app
     * update.
     */
    private void downloadLocations(final long companyId, final long locationGroupId) {
        showProgressDialog(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_locations));
        DownloadUtils.syncLocations(this, companyId, locationGroupId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                // TIMESTAMP takes the server timestamp from the locations response, and
                // ORDER_COUNTER returns to 1, the same as after a login.
                SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("com.garbevia.bestring.pref.TIMESTAMP", response.timestamp)
                        .putLong("com.garbevia.bestring.pref.ORDER_COUNTER", 1)
                        .apply();
                dismissProgressDialog();

                // A minimum version above 542 forces an update. Otherwise, a newer available
                // version above 542 only triggers the status check. When neither applies, the block
                // flag set at the start of the refresh is cleared.
                if (!EmvSwipeReader.isWisePOSE() && !"development".equals("preprod")) {
                    // On the required-update path no branch clears blockFirmwareOrConfigUpdate, so
                    // it stays set while the update dialog is shown. Example: minApkVersion 543
                    // shows the dialog, while minApkVersion 542 with apkVersion 543 runs the
                    // status check.
                    if (response.minApkVersion > 542) {
                        UpdateRequiredDialog updateRequiredDialog = UpdateRequiredDialog.newInstance();
                        updateRequiredDialog.show(getFragmentManager(), "UpdateRequiredDialog");
                    } else if (response.apkVersion > 542) {
                        DownloadUtils.checkAppStatus(CompanyLoginActivity.this, CompanyLoginActivity.this);
                    } else {
                        blockFirmwareOrConfigUpdate = false;
                    }
                } else {
                    blockFirmwareOrConfigUpdate = false;
                }
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                dismissProgressDialog();
                DialogHelper.showOKAlert(CompanyLoginActivity.this, R.string.dialog_msg_menus_fetch_error, com.garbevia.bestring.R.string.dialog_title_fetch_location_groups_error,
                        (dialog, which) -> blockFirmwareOrConfigUpdate = false);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                dismissProgressDialog();
                DialogHelper.showVolleyError(CompanyLoginActivity.this, R.string.dialog_error_title, error, (dialog, which) ->
                        blockFirmwareOrConfigUpdate = false);
            }
        });
    }

    /**
     * Returns early once the activity is finishing or destroyed, so no dialog is shown on a window
     * that is going away; after the first call only the message of the one dialog changes, so
     * chained steps never stack dialogs.
     */
    private void showProgressDialog(CharSequence msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = DialogHelper.getProgressDialog(this, "");
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Returns when no dialog was ever created; otherwise it dismisses only while the activity is
     * alive and the dialog is showing, and writes the same log line in every other case, including
     * a dialog that is simply not showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        if (!isFinishing() && !isDestroyed() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            Log.i(TAG, "skipping dismiss progress dialog because the activity isFinishing or isDestroyed");
        }
    }
}
