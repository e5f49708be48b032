/*
 * Keeps the local set of open tabs for the current menu and location group in step with the
 * server. onCreate takes the menu from the ShoppingCart singleton and the location group from
 * preferences, and each start command calls downloadTabs. downloadTabs asks for tabs changed since
 * a timestamp stored per location group and menu. Tabs whose status is regular price or discounted
 * are saved and all others are deleted, with a broadcast when anything changed. After a response
 * or an error the service stops, and onDestroy schedules it to run again 30 seconds later as long
 * as a menu was present at creation.
 */
package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CloudTabListContent;
import com.garbevia.bestring.webservices.responses.CloudTabListResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;

import java.util.ArrayList;
import java.util.Locale;

public class CloudTabService extends Service {
    private static final String TAG = CloudTabService.class.getName();

    /**
     * Captured at creation; it is used in the request path, stamped on saved tabs and included in
     * the timestamp preference key.
     */
    private long menuId;
    /**
     * Blocks a second request while one is in flight; both callbacks clear it.
     */
    private boolean isRunning;
    private boolean keepStarting;

    private long locationGroupId;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "ON CREATE");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.cancel(getPendingIntent());
        }

        // Without a menu there is nothing to sync, so the service stops and keepStarting stays
        // false, which means no reschedule.
        if (ShoppingCart.getInstance().getMenu() == null) {
            keepStarting = false;
            stopSelf();
        } else {
            ShoppingCart shoppingCart = ShoppingCart.getInstance();
            menuId = shoppingCart.getMenu().getId();
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // Defaults to 0 when no location group is stored; here it is only stamped on tabs and
            // used in the preference key.
            locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
            keepStarting = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "ON START COMMAND");

        if (keepStarting) {
            downloadTabs();
        }

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // While keepStarting is set, the service is scheduled to run again after 30 seconds.
        Log.i(TAG, "ON DESTROY, keepStarting is " + keepStarting);
        if (keepStarting) {
            long alarmToFire = System.currentTimeMillis() + 30000;
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC, alarmToFire, getPendingIntent());
            }
        }

        super.onDestroy();
    }

    private PendingIntent getPendingIntent() {
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 and the same explicit intent give the same PendingIntent for the cancel
        // in onCreate and the alarm in onDestroy.
        return PendingIntent.getService(this, 0, new Intent(this, CloudTabService.class), flag);
    }

    private void downloadTabs() {
        final CloudTabService THIS = this;

        if (!isRunning) {
            if (NetworkUtils.hasNetworkConnection(this)) {
                isRunning = true;
                SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                // Example: group 7 and menu 12 read key "..._7_12"; when nothing is stored yet,
                // "0" is sent as lastUpdated.
                String date = sharedPref.getString(String.format(Locale.getDefault(), "com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_%d_%d", locationGroupId, menuId), "0");

                // The location group in the path is read again from preferences, not from the
                // field set in onCreate.
                String path = String.format(Locale.US, "/api/v2/tabs/menus/%d/locationGroups/%d?lastUpdated=%s&tabletId=%d", menuId,
                        sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0), date,
                        sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
                VolleyManager.executeNewGsonRequest(Request.Method.GET, path,
                        CloudTabListResponse.class,
                        (CloudTabListResponse response) -> {
                            if (response.code == FCSResponse.Code.OK) {
                                ArrayList<SummarizedCloudTab> tabsToSave = new ArrayList<>();
                                ArrayList<SummarizedCloudTab> tabsToDelete = new ArrayList<>();

                                for (SummarizedCloudTab cloudTab : ((CloudTabListContent) response.content).getTabList()) {
                                    // Only these two statuses count as live tabs; any other status
                                    // means the tab is removed locally.
                                    if (cloudTab.getStatus() == TabStatus.REGULAR_PRICE || cloudTab.getStatus() == TabStatus.DISCOUNTED) {
                                        // Server items carry no menu or group here, so both are
                                        // set before saving.
                                        cloudTab.setMenuId(menuId);
                                        cloudTab.setLocationGroupId(locationGroupId);

                                        tabsToSave.add(cloudTab);
                                    } else {
                                        tabsToDelete.add(cloudTab);
                                    }
                                }

                                boolean isThereUpdate = false;

                                if (tabsToSave.size() > 0) {
                                    CloudTabDao cloudTabDao = new CloudTabDao(THIS);
                                    cloudTabDao.saveList(tabsToSave);

                                    isThereUpdate = true;
                                }

                                if (tabsToDelete.size() > 0) {
                                    CloudTabDao cloudTabDao = new CloudTabDao(THIS);
                                    cloudTabDao.deleteList(tabsToDelete);

                                    isThereUpdate = true;
                                }

                                // Listeners are told to refresh only when rows were actually saved
                                // or deleted.
                                if (isThereUpdate) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.garbevia.bestring.broadcast.CLOUD_TABS_COUNT");
                                    sendBroadcast(intent);
                                }

                                SharedPreferences.Editor editor = sharedPref.edit();
                                // The server's timestamp is stored after the database changes,
                                // under the same key that was read, so the next request covers
                                // only later changes.
                                editor.putString(String.format(Locale.getDefault(), "com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_%d_%d", locationGroupId, menuId), ((CloudTabListContent) response.content).getLastUpdated());
                                editor.apply();

                                stopSelf();
                            } else {
                                // On a non-OK code the stored timestamp stays, so the next run
                                // asks for the same changes again.
                                Log.e(TAG, "Server message: " + response.message);
                                stopSelf();
                            }

                            isRunning = false;
                        }, (VolleyError error) -> {
                    // A network or parsing error is handled like a server error: no data or
                    // timestamp changes.
                    Log.e(TAG, error.toString());

                    stopSelf();
                    isRunning = false;
                });
            } else {
                stopSelf();
            }
        }
    }
}
