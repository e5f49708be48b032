/*
 * Shows the locations of the location group stored in shared preferences as a sorted list, and
 * opens the menu list for the tapped location after saving its id and name. When exactly one
 * location exists and the caller did not pass the stay-open extra, it saves that location and
 * jumps straight to the menu list. A refresh chain runs on the first resume of a stay-open start
 * and after activity results other than a close request. The chain syncs location groups, then
 * menus, then locations, then users, and each step starts from the previous step's success
 * callback and shares one progress dialog. Back and the logout action both clear the stored user
 * and finish with RESULT_OK.
 */
package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.UserDao;
import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.User;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.webservices.responses.FCSResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = LocationListActivity.class.getName();

    /**
     * Used for the menu-list launch so that onActivityResult can tell that result apart and honour
     * its close flag.
     */
    private static final int REQUEST_CODE_MENU_LIST = 2727;

    @BindView(R.id.list_view)
    ListView locationListView;
    @BindView(R.id.message)
    TextView messageView;

    /**
     * Backing list of the adapter. The refresh clears and refills this same instance, and
     * onItemClick indexes it by list position, so it must stay sorted the same way as the rows on
     * screen.
     */
    private List<Location> locations;
    private ArrayAdapter<Location> locationsAdapter;
    /**
     * Created by downloadLocationGroups and reused by the later steps through setMessage and
     * dismiss, so those steps must only run after the first step has created it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in buildScreen for stay-open starts and consumed once in onResume, so the refresh
     * happens once the screen is up.
     */
    private boolean runRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_view_and_message;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Missing keys read as 0. The company and group ids are used as they are for the query,
        // and a user id of 0 selects the unfiltered query below.
        long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);
        long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        long userId = sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0);

        String eventName = sharedPref.getString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", "");
        messageView.setText(getString(R.string.activity_location_message, eventName));

        LocationDao locationDao = new LocationDao(this);

        // A stored user id limits the list to that user's locations. With no stored user, every
        // location of the company's group is listed.
        if (userId > 0) {
            locations = locationDao.findByCompanyByLocationGroupByUserId(companyId, locationGroupId, userId);
        } else {
            locations = locationDao.findByCompanyByLocationGroup(companyId, locationGroupId);
        }

        boolean stayOpen = getIntent().getBooleanExtra("com.garbevia.bestring.extra.STAY_OPEN", false);
        // Auto-select case. With one location and no STAY_OPEN extra, the location is saved and
        // MenuListActivity is started without a request code, so no result returns here. The early
        // return skips the adapter setup because this activity is finishing.
        if (!stayOpen && locations.size() == 1) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("com.garbevia.bestring.pref.LOCATION_ID", locations.get(0).getId());
            editor.putString("com.garbevia.bestring.pref.LOCATION_NAME", locations.get(0).getName());
            editor.apply();

            Intent intent = new Intent(this, MenuListActivity.class);
            intent.putExtra("com.garbevia.bestring.extra.LOCATION_NAME", locations.get(0).getName());
            startActivity(intent);
            finish();
            return;
        }

        // The refresh is deferred to onResume instead of running from inside screen setup.
        if (stayOpen) runRefresh = true;
        // Sorted by Location's natural ordering before the adapter wraps the list, so adapter
        // positions match indexes in locations.
        Collections.sort(locations);

        locationsAdapter = new ArrayAdapter<>(this, R.layout.item_list_view, locations);
        locationListView.setAdapter(locationsAdapter);
        locationListView.setOnItemClickListener(this);

        screenTitle.setText(R.string.title_locations);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before downloading so that later resumes do not repeat the refresh.
        if (runRefresh) {
            runRefresh = false;
            downloadLocationGroups();
        }
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_locations;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout shares the back behaviour: it clears the stored user and closes this screen.
        if (item.getItemId() == R.id.action_logout) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removing USER_ID and USER_NAME means the next buildScreen reads userId 0 and lists all
     * locations of the group. It also resets the inherited userBlockedWalkerUpdate flag and
     * reports RESULT_OK to the caller.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("com.garbevia.bestring.pref.USER_ID");
        editor.remove("com.garbevia.bestring.pref.USER_NAME");
        editor.apply();

        userBlockedWalkerUpdate = false;

        setResult(RESULT_OK);
        finish();
    }

    /**
     * When the menu list returns RESULT_OK with CLOSE_LOCATION_LIST set, this screen also finishes
     * with RESULT_OK, passing the close up the stack. Every other result, including a cancel or
     * another request code, runs the full refresh chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MENU_LIST && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("com.garbevia.bestring.extra.CLOSE_LOCATION_LIST", false)) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        }

        downloadLocationGroups();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes locations directly because the adapter wraps this same list.
        Location location = locations.get(position);

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("com.garbevia.bestring.pref.LOCATION_ID", location.getId());
        editor.putString("com.garbevia.bestring.pref.LOCATION_NAME", location.getName());
        editor.apply();

        Map<String, Object> extraData = new HashMap<>();
        extraData.put("location_name", location.getName());
        // Records a chooseLocation analytics event that carries the chosen location's name.
        FirebaseLogUtils.getInstance().logEvent(this, "chooseLocation", extraData);

        Intent intent = new Intent(this, MenuListActivity.class);
        intent.putExtra("com.garbevia.bestring.extra.LOCATION_NAME", location.getName());
        // Started for a result so that onActivityResult receives REQUEST_CODE_MENU_LIST when the
        // menu list closes.
        startActivityForResult(intent, REQUEST_CODE_MENU_LIST);
    }

    /**
     * First step of the refresh chain. It shows the progress dialog that later steps relabel, and
     * it syncs the company's location groups.
     */
    private void downloadLocationGroups() {
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_downloading_location_groups));

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);

        DownloadUtils.syncLocationGroups(this, companyId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                LocationGroupDao locationGroupDao = new LocationGroupDao(LocationListActivity.this);
                LocationGroup locationGroupExample = new LocationGroup();
                locationGroupExample.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                // After the sync, the stored group is looked up by id in local data to check
                // whether it is still active.
                LocationGroup locationGroup = locationGroupDao.findOneByExample(locationGroupExample);

                // For an inactive group, the dialog is closed and an error alert is shown.
                // Confirming the alert clears the stored group choice and location id and reopens
                // the group list with STAY_OPEN true, which ends the chain here.
                if (!locationGroup.isActive()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String eventVenueText;
                    // Only EVENT groups are worded "event". Every other type is worded "venue" in
                    // the alert text.
                    if (locationGroup.getType() == LocationGroupType.EVENT) {
                        eventVenueText = "event";
                    } else {
                        eventVenueText = "venue";
                    }

                    DialogHelper.showOKAlert(LocationListActivity.this,
                            getString(R.string.dlg_msg_inactive_location_group, eventVenueText),
                            R.string.dialog_error_title,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPref = getSharedPreferences(
                                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN");
                            editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_ID");
                            editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_NAME");
                            editor.remove("com.garbevia.bestring.pref.LOCATION_ID");
                            editor.apply();

                            Intent intent = new Intent(LocationListActivity.this, LocationGroupListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("com.garbevia.bestring.extra.STAY_OPEN", true);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    // For an active group, the chain continues with the progress dialog still
                    // showing.
                    downloadMenus();
                }
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                // The dismiss is wrapped so that a failure there still lets the error alert below
                // appear.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DialogHelper.showOKAlert(LocationListActivity.this,
                        R.string.dialog_msg_fetch_location_groups_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DialogHelper.showVolleyError(LocationListActivity.this, error);
            }
        });
    }

    /**
     * Second step, reached only from the location-group success callback, so progressDialog is
     * already showing and is relabelled here instead of recreated.
     */
    private void downloadMenus() {
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_menus));

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);
        long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        DownloadUtils.syncMenus(this, companyId, locationGroupId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                // The ids read before this sync are handed on to the locations step.
                downloadLocations(companyId, locationGroupId);
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                try {
                    // As in every error branch of the chain, a failed step closes the dialog and
                    // shows an alert, and no later step runs.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DialogHelper.showOKAlert(LocationListActivity.this,
                        R.string.dialog_msg_menus_fetch_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DialogHelper.showVolleyError(LocationListActivity.this, error);
            }
        });
    }

    /**
     * Third step. It syncs the locations and then reloads the list on screen from local data.
     */
    private void downloadLocations(long companyId, long locationGroupId) {
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_locations));

        DownloadUtils.syncLocations(this, companyId, locationGroupId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                SharedPreferences sharedPref = getSharedPreferences(
                        "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                // The ids are read again from preferences and shadow the parameters. These re-read
                // values are the ones passed on to downloadUsers.
                long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);
                long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
                long userId = sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0);

                String eventName = sharedPref.getString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", "");
                // The group name is refreshed as well, since the synced data may hold a different
                // name for it.
                messageView.setText(getString(R.string.activity_location_message, eventName));

                LocationDao locationDao = new LocationDao(LocationListActivity.this);

                // The shared list is cleared and refilled instead of replaced, so the adapter
                // keeps the same backing list. It is re-sorted before notifyDataSetChanged, which
                // keeps positions valid for onItemClick.
                locations.clear();

                if (userId > 0) {
                    locations.addAll(locationDao.findByCompanyByLocationGroupByUserId(companyId, locationGroupId, userId));
                } else {
                    locations.addAll(locationDao.findByCompanyByLocationGroup(companyId, locationGroupId));
                }

                Collections.sort(locations);
                locationsAdapter.notifyDataSetChanged();

                downloadUsers(companyId, locationGroupId);
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DialogHelper.showOKAlert(LocationListActivity.this,
                        R.string.dialog_msg_locations_fetch_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DialogHelper.showVolleyError(LocationListActivity.this, error);
            }
        });
    }

    /**
     * Last step. It syncs users and then checks that the stored username still exists in the
     * company.
     */
    private void downloadUsers(long companyId, long locationGroupId) {
        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_users));

        DownloadUtils.syncUsers(this, companyId, locationGroupId, false, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                SharedPreferences sharedPref = getSharedPreferences(
                        "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

                UserDao userDao = new UserDao(LocationListActivity.this);
                User userExample = new User();
                // The lookup matches the stored username and the company id. A missing USER_NAME
                // is looked up as an empty string.
                userExample.setUsername(sharedPref.getString("com.garbevia.bestring.pref.USER_NAME", ""));
                userExample.setCompanyId(companyId);
                User user = userDao.findOneByExample(userExample);

                // When no local user matches, an alert is shown, and confirming it opens the login
                // screen with the clear flags and finishes this screen.
                if (user == null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DialogHelper.showOKAlert(LocationListActivity.this,
                            R.string.dlg_msg_inactive_user,
                            R.string.dialog_error_title,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(LocationListActivity.this, UserLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });

                    return;
                }

                // The user exists, so the chain ends here by closing the dialog with the list
                // already refreshed.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                // The server's message is only logged. The user sees a fixed alert text.
                Log.e(TAG, "Server message: " + response.message);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DialogHelper.showOKAlert(LocationListActivity.this,
                        R.string.dialog_msg_users_fetch_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DialogHelper.showVolleyError(LocationListActivity.this, error);
            }
        });
    }
}
