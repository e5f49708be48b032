/*
 * Downloads the wristband list for the configured location group from the server, one page at a
 * time, and stores each page in the local database, then records the server's last-update marker
 * so later runs ask only for changes. onCreate loads the location group, the saved page number and
 * the stored last-update record, and onStartCommand hands off to downloadNext. downloadNext calls
 * itself while pages come back full. Every response and error path ends in stopSelf, and onDestroy
 * sets an alarm to restart the service two minutes later whenever a location group was found. The
 * static savingToDB flag, announced by a broadcast each time it changes, tells other code when
 * tags are being written to the database.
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
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.daos.LastUpdatedDateDao;
import com.garbevia.bestring.models.LastUpdatedDate;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CashlessTagListContent;
import com.garbevia.bestring.webservices.responses.CashlessTagListResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;

import java.util.Locale;

/**
 * This service downloads the list of Cashless bracelets and stores them in the database as
 * CashlessTag objects.
 */
public class CashlessTagListService extends Service {
    private static final String TAG = CashlessTagListService.class.getName();

    /**
     * Static, so isSavingToDB can be read without a reference to the service; it goes true before
     * a non-empty page is saved and false when the run finishes or fails.
     */
    private static boolean savingToDB;

    public static boolean isSavingToDB() {
        return savingToDB;
    }

    /**
     * Page size sent to the server; a response holding exactly this many tags means another page
     * may follow.
     */
    private static final int OFFSET = 10000;

    /**
     * Stored marker for this company and location group; when none exists, onCreate uses the
     * lookup example with an empty date, so the first request omits lastUpdate and gets the full
     * list.
     */
    private LastUpdatedDate lastUpdated;
    /**
     * Restored from preferences in onCreate, so a multi-page download that was interrupted resumes
     * from the last page recorded.
     */
    private int page;

    /**
     * Makes downloadNext return at once while a request is in flight, so repeated start commands
     * do not launch parallel downloads.
     */
    private boolean isRunning;
    /**
     * Set only when a location group is configured; it controls both whether a start command
     * downloads and whether onDestroy schedules the next run.
     */
    private boolean keepStarting;

    private long locationGroupId;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "ON CREATE");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Clears any pending restart alarm now that the service is running; onDestroy sets a fresh
        // one.
        alarmManager.cancel(getPendingIntent());

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        Log.i(TAG, "LOCATION GROUP ID: " + locationGroupId);

        // Zero is the default when no location group is stored, so the service stops without
        // downloading and without rescheduling.
        if (locationGroupId == 0) {
            keepStarting = false;
            stopSelf();
        } else {
            keepStarting = true;

            LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(this);

            LastUpdatedDate example = new LastUpdatedDate();
            example.setCompanyId(sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0));
            example.setLocationGroupId(locationGroupId);

            // The example also serves later as the key for finding the row again when the new date
            // is written.
            lastUpdated = lastUpdatedDateDao.findOneByExample(example);
            page = sharedPref.getInt("com.garbevia.bestring.pref.CASHLESS_TAG_LIST_PAGE", 0);

            if (lastUpdated == null) {
                lastUpdated = example;
                example.setCashlessTagListDate("");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "ON START COMMAND");

        if (keepStarting) {
            downloadNext();
        }

        // START_STICKY asks the system to recreate the service if its process is killed while it
        // is started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "ON BIND");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "ON DESTROY, keepStarting is " + keepStarting);

        if (keepStarting) {
            // 120000 ms is two minutes; the alarm fires the same PendingIntent, which starts the
            // service again.
            long alarmToFire = System.currentTimeMillis() + 120000;
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, alarmToFire, getPendingIntent());
        }

        super.onDestroy();
    }

    private PendingIntent getPendingIntent() {
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 and the same explicit intent each time yield the same PendingIntent, so
        // the cancel in onCreate matches the alarm set in onDestroy.
        return PendingIntent.getService(this, 0, new Intent(this, CashlessTagListService.class), flag);
    }

    private void downloadNext() {
        final CashlessTagListService THIS = this;

        if (!isRunning) {
            if (NetworkUtils.hasNetworkConnection(this)) {
                isRunning = true;
                String date;
                // The lastUpdate parameter is added, with its trailing "&", only for a non-empty
                // stored date.
                if (lastUpdated.getCashlessTagListDate() != null && !lastUpdated.getCashlessTagListDate().isEmpty())
                    date = "lastUpdate=" + lastUpdated.getCashlessTagListDate() + "&";
                else
                    date = "";
                SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
                // Example: group 7, no stored date, page 0 and tablet 3 give
                // "/api/v4/locationGroups/7/wristband?page=0&offset=10000&tabletId=3"; Locale.US
                // keeps the numbers in ASCII digits.
                String path = String.format(Locale.US, "/api/v4/locationGroups/%d/wristband?%spage=%d&offset=%d&tabletId=%d", locationGroupId, date, page, OFFSET, tabletId);
                Log.d(TAG, "Downloading wristbands with this path: " + path);
                VolleyManager.executeNewGsonRequest(Request.Method.GET, path,
                        CashlessTagListResponse.class,
                        (CashlessTagListResponse response) -> {
                            if (response.code == FCSResponse.Code.OK) {
                                Log.e(TAG, "Cashless list returns " + ((CashlessTagListContent) response.content).getCashlessTagList().size());

                                // An empty page writes nothing and leaves savingToDB unchanged.
                                if (((CashlessTagListContent) response.content).getCashlessTagList().size() > 0) {
                                    savingToDB = true;
                                    sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                    CashlessTagDao cashlessTagDao = new CashlessTagDao(THIS);
                                    cashlessTagDao.saveList(((CashlessTagListContent) response.content).getCashlessTagList(), locationGroupId);
                                }

                                Log.i(TAG, "Page: " + page + " downloaded " + ((CashlessTagListContent) response.content).getCashlessTagList().size() + " tags");

                                // A full page means there may be more tags on the next page
                                if (((CashlessTagListContent) response.content).getCashlessTagList().size() == OFFSET) {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // The page just saved is recorded, not the next one, so a
                                    // restart after an interruption begins by fetching that page
                                    // again.
                                    editor.putInt("com.garbevia.bestring.pref.CASHLESS_TAG_LIST_PAGE", page);
                                    editor.apply();

                                    page++;

                                    // Cleared first because downloadNext returns immediately while
                                    // isRunning is set.
                                    isRunning = false;
                                    downloadNext();
                                } else {
                                    LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(THIS);

                                    // Looks the marker up again: a row created from the example is
                                    // inserted, and an existing row is updated.
                                    LastUpdatedDate dbDate = lastUpdatedDateDao.findOneByExample(lastUpdated);

                                    if (dbDate == null) {
                                        lastUpdated.setCashlessTagListDate(((CashlessTagListContent) response.content).getLastUpdate());
                                        lastUpdatedDateDao.save(lastUpdated);
                                    } else {
                                        dbDate.setCashlessTagListDate(((CashlessTagListContent) response.content).getLastUpdate());
                                        lastUpdatedDateDao.update(dbDate);
                                    }

                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // Resetting to 0 makes the next scheduled run start from the
                                    // first page, filtered by the new marker.
                                    editor.putInt("com.garbevia.bestring.pref.CASHLESS_TAG_LIST_PAGE", 0);
                                    editor.apply();

                                    savingToDB = false;
                                    sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                    stopSelf();
                                }
                            } else {
                                // On a non-OK code neither the marker nor the saved page changes,
                                // so the next alarm repeats the same request.
                                Log.e(TAG, "Server message: " + response.message);

                                savingToDB = false;
                                sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                stopSelf();
                            }
                        },
                        (VolleyError error) -> {
                            Log.e(TAG, error.toString());

                            savingToDB = false;
                            sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                            stopSelf();
                        });
            } else {
                stopSelf();
            }
        }
    }
}
