/*
 * Shows the active location groups of the company stored in shared preferences. When one is
 * picked, it downloads that group's users, then its menus, then its locations, stores the group
 * and opens the clerk login. buildScreen reads the launch extras and the cached groups. onResume
 * then either refreshes the list from the server or, when there is exactly one group and no
 * STAY_OPEN extra, picks it automatically. stayOpen is set before each automatic pick so it
 * happens at most once. Every step shares the progressDialog field, which is set at the start of
 * each chain and dismissed when the chain ends or fails.
 */
package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.tools.devices.FCSDeviceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the active location groups (events and venues) of the logged-in company. Picking one
 * syncs its users, menus and locations, stores it as the chosen group and opens the clerk login.
 */
public class LocationGroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = LocationGroupListActivity.class.getName();

    @BindView(R.id.list_view)
    ListView locationGroupListView;
    @BindView(R.id.message)
    TextView messageView;

    /**
     * The adapter wraps this same list object, so a refresh changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<LocationGroup> locationGroups;
    private ArrayAdapter<LocationGroup> locationGroupsAdapter;
    /**
     * The dialog of the chain in progress. downloadMenus and downloadLocations only change its
     * message, so they rely on onLocationGroupSelected having shown it.
     */
    private ProgressDialog progressDialog;
    /**
     * When true, the list stays on screen even with a single group. It is also set once an
     * automatic pick has started, so the pick is not repeated.
     */
    private boolean stayOpen;
    /**
     * Asks for a server refresh on the next onResume, which consumes the flag.
     */
    private boolean runRefresh;
    /**
     * Comes from the launch extra and is cleared on the first resume.
     */
    private boolean appStarting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_view_and_message;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        // An extra that the launching intent leaves out reads as false.
        stayOpen = getIntent().getBooleanExtra("com.garbevia.bestring.extra.STAY_OPEN", false);
        runRefresh = getIntent().getBooleanExtra("com.garbevia.bestring.extra.RUN_REFRESH", false);
        appStarting = getIntent().getBooleanExtra("com.garbevia.bestring.extra.APP_STARTING", false);

        messageView.setText(R.string.activity_location_group_message);
        screenTitle.setText(R.string.title_location_groups);

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // This is the company id stored at company login. It reads as 0 when the key is absent,
        // and that value is passed on to the DAO unchanged.
        long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);
        locationGroups = new LocationGroupDao(this).findActiveByCompanyId(companyId);
        // Sorted with LocationGroup's natural ordering, which the class must therefore define.
        Collections.sort(locationGroups);

        // A plain text item layout means ArrayAdapter shows each group by its toString.
        locationGroupsAdapter = new ArrayAdapter<>(this, R.layout.item_list_view, locationGroups);
        locationGroupListView.setAdapter(locationGroupsAdapter);
        // Click positions index locationGroups directly because the adapter shows that exact list.
        locationGroupListView.setOnItemClickListener(this);

        // A company saved without its groups (the login answer may leave them out) is synced at
        // once rather than showing an empty list.
        if (locationGroups.isEmpty()) {
            runRefresh = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Company login refreshes the devices while the app is starting; when the start skips it
        // and lands here, this screen does it once instead.
        if (appStarting) {
            appStarting = false;
            FCSDeviceManager.refresh("LocationGroupListActivity_onResume");
        }
        // The sync and the automatic pick run from onResume so their dialogs show on a visible
        // screen; the flag is cleared first so a later resume does not repeat them.
        if (runRefresh) {
            runRefresh = false;
            refreshLocationGroups();
        } else if (!stayOpen && locationGroups.size() == 1) {
            // Set before the pick so a later resume or refresh does not pick the group a second
            // time.
            stayOpen = true;
            onLocationGroupSelected(locationGroups.get(0));
        }
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_locations;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Logout takes the same path as the back key, so both clear the login the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the group list logs the company out, so the start-up sends the tablet back to the
     * company login.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Only the LOGGED_IN key is removed. The company id and the group keys stay in
        // preferences.
        sharedPref.edit().remove("com.garbevia.bestring.pref.LOGGED_IN").apply();

        Intent intent = new Intent(this, CompanyLoginActivity.class);
        // If a company login is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onLocationGroupSelected(locationGroups.get(position));
    }

    /**
     * Downloads the company with its location groups again and refills the list in place.
     */
    private void refreshLocationGroups() {
        // Overwrites progressDialog. Each callback below dismisses it before doing anything else.
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_downloading_location_groups));

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);

        // On success the DAO is read again instead of the response content, so the list shows what
        // the sync stored.
        DownloadUtils.syncLocationGroups(this, companyId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                dismissProgressDialog();
                // The list is cleared and refilled rather than replaced, so the adapter keeps the
                // same backing list.
                locationGroups.clear();
                locationGroups.addAll(new LocationGroupDao(LocationGroupListActivity.this).findActiveByCompanyId(companyId));
                Collections.sort(locationGroups);
                locationGroupsAdapter.notifyDataSetChanged();

                // A refresh that leaves exactly one group picks it automatically, following the
                // same rule as onResume.
                if (!stayOpen && locationGroups.size() == 1) {
                    stayOpen = true;
                    onLocationGroupSelected(locationGroups.get(0));
                }
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                // A server error answer gets its own alert and a Volley transport error gets the
                // generic error dialog. Both close the progress dialog first so it does not stay
                // over the alert.
                Log.e(TAG, "Server message: " + response.message);
                dismissProgressDialog();
                DialogHelper.showOKAlert(LocationGroupListActivity.this,
                        R.string.dialog_msg_fetch_location_groups_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                dismissProgressDialog();
                DialogHelper.showVolleyError(LocationGroupListActivity.this, error);
            }
        });
    }

    /**
     * First step of the group sync: users, then menus, then locations, each from the previous
     * step's success callback, all under one progress dialog.
     */
    private void onLocationGroupSelected(final LocationGroup locationGroup) {
        // This dialog stays open through all three downloads, and the later steps only change its
        // text.
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_downloading_users));

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        final long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);

        // Each step starts only from the previous step's success. A failure stops the chain
        // without storing the group or leaving the screen.
        DownloadUtils.syncUsers(this, companyId, locationGroup.getId(), false, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                downloadMenus(companyId, locationGroup);
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                dismissProgressDialog();
                DialogHelper.showOKAlert(LocationGroupListActivity.this,
                        R.string.dialog_msg_users_fetch_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                dismissProgressDialog();
                DialogHelper.showVolleyError(LocationGroupListActivity.this, error);
            }
        });
    }

    private void downloadMenus(final long companyId, final LocationGroup locationGroup) {
        // This assumes progressDialog is still the dialog shown by onLocationGroupSelected.
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_menus));

        DownloadUtils.syncMenus(this, companyId, locationGroup.getId(), new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                downloadLocations(companyId, locationGroup);
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                dismissProgressDialog();
                DialogHelper.showOKAlert(LocationGroupListActivity.this,
                        R.string.dialog_msg_menus_fetch_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                dismissProgressDialog();
                DialogHelper.showVolleyError(LocationGroupListActivity.this, error);
            }
        });
    }

    private void downloadLocations(final long companyId, final LocationGroup locationGroup) {
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_locations));

        DownloadUtils.syncLocations(this, companyId, locationGroup.getId(), new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                // The dialog is dismissed before openUserLogin calls finish, so no window is left
                // on a finishing activity.
                dismissProgressDialog();
                openUserLogin(locationGroup);
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                dismissProgressDialog();
                DialogHelper.showOKAlert(LocationGroupListActivity.this,
                        R.string.dialog_msg_locations_fetch_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                dismissProgressDialog();
                DialogHelper.showVolleyError(LocationGroupListActivity.this, error);
            }
        });
    }

    /**
     * Stores the synced group as the chosen one. PREVIOUS_LOCATION_GROUP_ID outlives a logout, so
     * the refresh on the company login screen can sync this group again.
     */
    private void openUserLogin(LocationGroup locationGroup) {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // All keys go through one editor and one apply, so they are written together.
        sharedPref.edit()
                .putLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", locationGroup.getId())
                .putString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", locationGroup.getName())
                .putBoolean("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN", true)
                .putLong("com.garbevia.bestring.pref.PREVIOUS_LOCATION_GROUP_ID", locationGroup.getId())
                .putBoolean(Constants.SHARED_PREF_REVERSE_UID_ENABLED, locationGroup.isReverseUIDEnabled())
                .apply();

        Map<String, Object> extraData = new HashMap<>();
        extraData.put("location_group_name", locationGroup.getName());
        // Records the choice as an analytics event, with the group name as extra data.
        FirebaseLogUtils.getInstance().logEvent(this, "chooseLocationGroup", extraData);

        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivity(intent);
        // finish removes this list from the back stack, so pressing back on the clerk login does
        // not return here.
        finish();
    }

    private void dismissProgressDialog() {
        // Any exception from dismiss is printed and ignored. This includes a null dialog or a
        // window already gone when a late callback arrives.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
