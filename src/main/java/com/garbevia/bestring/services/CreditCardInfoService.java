/*
 * Downloads stored credit card records for the configured location group in pages of 5000 and
 * saves them locally, tracking a server last-update marker so later runs fetch only changes.
 * onCreate loads the location group, the saved page number and the stored marker, and each start
 * command calls downloadNext. For each page, the first-six and last-four fields of every card are
 * decrypted with a Keyczar Crypter built from the app resources and the location group is attached
 * before the list is saved. A full page makes downloadNext call itself for the next one; a shorter
 * page stores the new marker and resets the page. The static savingToDB flag, announced by
 * broadcast when it changes, shows other code when the database is being written, and onDestroy
 * reschedules the service two minutes out while a location group exists.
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
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.daos.LastUpdatedDateDao;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.LastUpdatedDate;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CreditCardInfoContent;
import com.garbevia.bestring.webservices.responses.CreditCardInfoResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CreditCardInfoService extends Service {
    private static final String TAG = CreditCardInfoService.class.getName();

    /**
     * Static so isSavingToDB can be checked without a service reference; true from a successful
     * response until that run ends.
     */
    private static boolean savingToDB;

    public static boolean isSavingToDB() {
        return savingToDB;
    }

    /**
     * Page size sent to the server; exactly this many cards in a response means another page may
     * follow.
     */
    private static final int OFFSET = 5000;

    /**
     * When no stored row matches this company and location group, onCreate uses the example with
     * an empty date, so the first request carries no lastUpdate and returns all cards.
     */
    private LastUpdatedDate lastUpdated;
    /**
     * Restored from the "CC_PAGE" preference so an interrupted download resumes from the last page
     * recorded.
     */
    private int page;

    private boolean isRunning;
    private boolean keepStarting;

    private long locationGroupId;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "ON CREATE");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Removes any pending restart alarm while the service runs; onDestroy sets a new one.
        alarmManager.cancel(getPendingIntent());

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        Log.i(TAG, "LOCATION GROUP ID: " + locationGroupId);

        // Zero is the default when no location group is stored; the service then stops and will
        // not be rescheduled.
        if (locationGroupId == 0) {
            keepStarting = false;
            stopSelf();
        } else {
            keepStarting = true;

            LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(this);

            LastUpdatedDate example = new LastUpdatedDate();
            example.setCompanyId(sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0));
            example.setLocationGroupId(locationGroupId);

            // The example doubles as the lookup key when the new marker is written at the end of
            // the run.
            lastUpdated = lastUpdatedDateDao.findOneByExample(example);
            page = sharedPref.getInt("com.garbevia.bestring.pref.CC_PAGE", 0);

            if (lastUpdated == null) {
                lastUpdated = example;
                example.setCreditCardListDate("");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "ON START COMMAND");

        if (keepStarting) {
            downloadNext();
        }

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "ON BIND");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "ON DESTROY");

        if (keepStarting) {
            // 120000 ms is two minutes until the alarm starts the service again.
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
        // Request code 0 with the same explicit intent yields the PendingIntent that onCreate
        // cancels and onDestroy sets.
        return PendingIntent.getService(this, 0, new Intent(this, CreditCardInfoService.class), flag);
    }

    private void downloadNext() {
        final CreditCardInfoService THIS = this;

        // Returns immediately while a request is in flight, so extra start commands are ignored
        // until the callback clears the flag or the service stops.
        if (!isRunning) {
            if (NetworkUtils.hasNetworkConnection(this)) {
                isRunning = true;
                String date;
                // Only a non-empty stored date adds the lastUpdate parameter with its trailing
                // "&".
                if (lastUpdated.getCreditCardListDate() != null && !lastUpdated.getCreditCardListDate().isEmpty())
                    date = "lastUpdate=" + lastUpdated.getCreditCardListDate() + "&";
                else
                    date = "";
                // Example: group 7 on page 0 with no stored date gives
                // "/api/v2/locationGroups/7/creditCard?page=0&offset=5000"; unlike the other
                // downloads, no tablet id is sent.
                String path = String.format(Locale.US, "/api/v2/locationGroups/%d/creditCard?%spage=%d&offset=%d", locationGroupId, date, page, OFFSET);
                VolleyManager.executeNewGsonRequest(Request.Method.GET, path,
                        CreditCardInfoResponse.class,
                        (CreditCardInfoResponse response) -> {
                            if (response.code == FCSResponse.Code.OK) {
                                // Raised on every OK response, even one with no cards, and lowered
                                // again on each exit path below.
                                savingToDB = true;
                                sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                try {
                                    // The key set is read from the app resources under "keys"; if
                                    // loading or decrypting fails, nothing is saved and the run stops.
                                    Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));

                                    // Fields are replaced in place; a failure on any card leaves
                                    // the whole page unsaved.
                                    for (CreditCard creditCard : ((CreditCardInfoContent) response.content).getCreditCards()) {
                                        creditCard.setFirstSix(crypter.decrypt(creditCard.getFirstSix()));
                                        creditCard.setLastFour(crypter.decrypt(creditCard.getLastFour()));
                                        // Stamped here so the saved rows are tied to the group
                                        // this request was made for.
                                        creditCard.setLocationGroupId(locationGroupId);
                                    }
                                } catch (KeyczarException e) {
                                    Log.d(TAG, "Couldn't load Keyczar keys", e);

                                    FirebaseCrashlytics.getInstance().recordException(e);

                                    savingToDB = false;
                                    sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                    stopSelf();
                                    return;
                                }

                                CreditCardDao creditCardDao = new CreditCardDao(THIS);
                                // Saved before the page check, so each full page is in the
                                // database before the next one is requested.
                                creditCardDao.saveList(((CreditCardInfoContent) response.content).getCreditCards());

                                // A full page means there may be more cards on the next page
                                if (((CreditCardInfoContent) response.content).getCreditCards().size() == OFFSET) {
                                    SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // The page just saved is recorded before the increment, so a
                                    // restart after an interruption fetches that page again.
                                    editor.putInt("com.garbevia.bestring.pref.CC_PAGE", page);
                                    editor.apply();

                                    page++;

                                    // Cleared first because downloadNext returns immediately while
                                    // isRunning is set.
                                    isRunning = false;
                                    downloadNext();
                                } else {
                                    LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(THIS);

                                    // A row created from the example is inserted; one already in
                                    // the database is updated with the new marker.
                                    LastUpdatedDate dbDate = lastUpdatedDateDao.findOneByExample(lastUpdated);

                                    if (dbDate == null) {
                                        lastUpdated.setCreditCardListDate(((CreditCardInfoContent) response.content).getLastUpdate());
                                        lastUpdatedDateDao.save(lastUpdated);
                                    } else {
                                        dbDate.setCreditCardListDate(((CreditCardInfoContent) response.content).getLastUpdate());
                                        lastUpdatedDateDao.update(dbDate);
                                    }

                                    SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // Back to 0 so the next scheduled run starts at the first
                                    // page, filtered by the new marker.
                                    editor.putInt("com.garbevia.bestring.pref.CC_PAGE", 0);
                                    editor.apply();

                                    savingToDB = false;
                                    sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                    stopSelf();
                                }
                            } else {
                                // On a non-OK code the marker and saved page stay unchanged, so
                                // the next alarm repeats the request.
                                Log.e(TAG, "Server message: " + response.message);

                                savingToDB = false;
                                sendBroadcast(new Intent("com.garbevia.bestring.broadcast.BD_USAGE_CHANGE"));

                                stopSelf();
                            }
                        },
                        (VolleyError error) -> {
                            // A network or parsing error ends the run like a server error, without
                            // touching the marker or the page.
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
