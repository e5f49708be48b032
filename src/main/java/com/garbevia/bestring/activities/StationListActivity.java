/*
 * Shows the unassociated stations stored locally at once, then downloads the current list once per
 * activity instance and reloads it from the DAO. The same list object backs the adapter, so every
 * refresh changes it in place and then notifies the adapter. Picking a row stamps the station with
 * this tablet's ids from preferences and hands it to NetworkUtils, with this activity as the
 * listener. onStationUpdated then saves the station, records it in preferences and moves to the
 * ready screen.
 */
package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.EXOStationDao;
import com.garbevia.bestring.listeners.StationUpdatedListener;
import com.garbevia.bestring.models.EXOStation;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.responses.FCSResponse;

import java.util.Collections;
import java.util.List;

/**
 * Lists the company's ordering stations that no tablet uses yet and pairs the picked one with
 * this tablet. The station then sends its carts, for the menu and location this tablet sells
 * from, to the station ready screen.
 */
public class StationListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        StationUpdatedListener {

    private static final String TAG = StationListActivity.class.getName();

    @BindView(R.id.list_view)
    ListView stationsListView;
    @BindView(R.id.message)
    TextView messageView;

    /**
     * Shared with stationsAdapter. It must be cleared and refilled rather than reassigned, or the
     * adapter would keep showing the old list.
     */
    private List<EXOStation> stations;
    private ArrayAdapter<EXOStation> stationsAdapter;
    private ProgressDialog progressDialog;
    private EXOStation selectedStation;
    /**
     * Set to false on the first resume, so returning to this screen does not start a second
     * download.
     */
    private boolean runRefresh = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_view_and_message;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        messageView.setText(R.string.activity_station_list_message);
        screenTitle.setText(R.string.title_stations);

        // The stations of the last download are shown until the new list arrives.
        stations = new EXOStationDao(this).findUnassociatedStations();
        // The order comes from EXOStation's own compareTo. The same sort is repeated after each
        // download so rows keep a stable order.
        Collections.sort(stations);
        stationsAdapter = new ArrayAdapter<>(this, R.layout.item_list_view, stations);
        stationsListView.setAdapter(stationsAdapter);
        stationsListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Downloaded once, after the screen is visible so the progress dialog shows on it.
        if (runRefresh) {
            // Cleared before the call, so a resume that happens during the download does not start
            // another one.
            runRefresh = false;
            downloadStations();
        }
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    private void downloadStations() {
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_downloading_stations));

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // A missing preference reads as 0, and that 0 is sent as the id.
        long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        DownloadUtils.syncAvailableEXOStations(this, companyId, tabletId, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                dismissProgressDialog();
                // The list is refilled from the DAO, not from the response, because DownloadUtils
                // is expected to have stored the download locally.
                stations.clear();
                stations.addAll(new EXOStationDao(StationListActivity.this).findUnassociatedStations());
                Collections.sort(stations);
                stationsAdapter.notifyDataSetChanged();
                // The message is only changed to the empty text. A later non-empty result does not
                // restore the original message.
                if (stations.isEmpty()) {
                    messageView.setText(R.string.activity_station_list_empty);
                }
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                // Whatever the server returned is logged, while the operator sees only the generic
                // fetch error dialog.
                Log.e(TAG, "Server message: " + response.message);
                dismissProgressDialog();
                DialogHelper.showOKAlert(StationListActivity.this,
                        R.string.dlg_msg_stations_fetch_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                dismissProgressDialog();
                DialogHelper.showVolleyError(StationListActivity.this, error);
            }
        });
    }

    /**
     * The station is paired for the tablet's current location group, location, menu and clerk. A
     * station already paired with another tablet is taken over only after the operator agrees
     * (asked by NetworkUtils).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        // The position indexes the same list the adapter shows, so the row clicked and the station
        // picked always match.
        selectedStation = stations.get(position);
        // Each id missing from preferences is set as 0.
        selectedStation.setTabletId(sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        selectedStation.setLocationGroupId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        selectedStation.setLocationId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0));
        selectedStation.setMenuId(sharedPref.getLong("com.garbevia.bestring.pref.MENU_ID", 0));
        selectedStation.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));

        // The station stays in selectedStation so that onStationUpdated can save that same object.
        NetworkUtils.associateStationAndTablet(this, selectedStation, false, this);
    }

    @Override
    public void onStationUpdated() {
        // Saved with this tablet's id, so the station no longer counts as unassociated here.
        new EXOStationDao(this).save(selectedStation);

        // The permanent id stored here is what the ready and cart screens compare pushed carts
        // against.
        getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit()
                .putLong("com.garbevia.bestring.pref.STATION_ID", selectedStation.getId())
                .putString("com.garbevia.bestring.pref.STATION_PERMANENT_ID", selectedStation.getPermanentId())
                .putString("com.garbevia.bestring.pref.STATION_NAME", selectedStation.getName())
                .apply();

        // A ready screen already in the task (change of station) is replaced by a new one.
        Intent intent = new Intent(this, StationReadyActivity.class);
        // With CLEAR_TOP, an existing ready screen and everything above it are finished before the
        // new one is shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes the list from the back stack, so Back on the ready screen does not
        // return to it.
        finish();
    }

    /**
     * Any exception from dismiss is printed and swallowed, so the result handling that follows
     * still runs.
     */
    private void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
