/*
 * Pulls company, user, menu, location and station data from the REST backend through Volley and
 * writes it into local DAOs, and also checks for a newer APK, downloads it and opens the
 * installer. Each sync method builds a URL and sends a GET through VolleyManager. Its response
 * callback saves the content only when the code is OK, then reports to the DownloadListener.
 * Non-OK responses and Volley failures go to the two onDownloadError overloads. For updates,
 * checkAppStatus hands off to downloadAPK, which checks the target file and picks the S3
 * TransferUtility path or the CloudFront HTTP path by SDK level. The indeterminate dialog from
 * checkAppStatus stays up until bytes arrive, and then a horizontal downloadDialog takes over.
 */
package com.garbevia.bestring.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.CompanyDao;
import com.garbevia.bestring.daos.EXOStationDao;
import com.garbevia.bestring.daos.LastUpdatedDateDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.MenuDao;
import com.garbevia.bestring.daos.TenderTypeOptionsDao;
import com.garbevia.bestring.daos.UserDao;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.listeners.CheckAppStatusDismissListener;
import com.garbevia.bestring.models.LastUpdatedDate;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.MenuLocationOptions;
import com.garbevia.bestring.models.TenderTypeOptions;
import com.garbevia.bestring.models.User;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CompanyResponse;
import com.garbevia.bestring.webservices.responses.EXOStationsResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.bestring.webservices.responses.LocationsResponse;
import com.garbevia.bestring.webservices.responses.MenusResponse;
import com.garbevia.bestring.webservices.responses.UsersResponse;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods, and all of them return at once with results delivered later through
 * callbacks, so callers must not assume anything is saved when a sync method returns.
 */
public class DownloadUtils {

    /**
     * Identity pool that getCredProvider uses, together with Regions.US_EAST_1, to get the
     * credentials for the S3 download.
     */
    private static final String COGNITO_POOL_ID = "us-east-1:YOUR_IDENTITY_POOL_ID";

    /**
     * Set as the TransferUtility default and also named in the download call; the object key is
     * the bucket_subdirectory string resource plus the APK file name.
     */
    private static final String APK_BUCKET_NAME = "brapks";

    /**
     * Base for the older-device download; the full URL joins this base, the bucket_subdirectory
     * resource and the file name with slashes, matching the S3 key layout.
     */
    private static final String APK_CLOUD_FRONT_URL = "https://apks.example";

    /** Logging constant */
    private static final String TAG = DownloadUtils.class.getName();

    /**
     * Bound to the main looper; the CloudFront listener posts through it so that its progress and
     * error callbacks touch dialogs on the UI thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Listener notified of the result of a sync call.
     */
    public interface DownloadListener {
        /**
         * Called after an OK response has been saved; the same response object is passed through.
         */
        void onDownloadSuccessful(FCSResponse response);
        /**
         * Called with the parsed response when the server answered but its code was not OK;
         * nothing is saved in that case.
         */
        void onDownloadError(FCSResponse response);
        /**
         * Called when the Volley request itself failed, so there is no parsed response to report.
         */
        void onDownloadError(VolleyError error);
    }

    /**
     * This method is used to fetch the Company from web and save it
     * into the database. When this method fails, listener will inform its callers
     * about the error.
     *
     * @param context application context.
     * @param companyID company id of the location group.
     * @param listener the downloadListener.
     */
    public static void syncLocationGroups(final Context context,
                                          final long companyID,
                                          final DownloadListener listener) {
        // Locale.US keeps %d as ASCII digits whatever the device locale is; e.g. companyID 7 gives
        // /api/v2/companies/7.
        String cmd = String.format(Locale.US, "/api/v2/companies/%d", companyID);

        Response.Listener<CompanyResponse> responseListener = response -> {
            if (response.code == FCSResponse.Code.OK) {
                CompanyDao companyDao = new CompanyDao(context);
                // Saved before the listener fires, so a listener can read the company back from
                // the database.
                companyDao.save(response.content);
                listener.onDownloadSuccessful(response);
            } else {
                listener.onDownloadError(response);
            }
        };

        Response.ErrorListener errorListener = error -> listener.onDownloadError(error);

        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                cmd, CompanyResponse.class, responseListener, errorListener);
    }

    /**
     * This method is used to fetch the Users from web and save it into the database.
     * When this method fails, listener will inform its callers about the error.
     *
     * @param context application context.
     * @param companyId company id of the user.
     * @param locationGroupId locationGroupId of the user.
     * @param addLocationLinks whether the company's locations are linked to the users.
     * @param listener the downloadListener.
     */
    public static void syncUsers(final Context context,
                                 final long companyId,
                                 final long locationGroupId,
                                 final boolean addLocationLinks,
                                 final DownloadListener listener) {

        LastUpdatedDateDao lastUpdatedDateDao = new LastUpdatedDateDao(context);
        // The example carries only the company and group ids, so that pair is the lookup key for
        // the stored sync stamp.
        LastUpdatedDate sampleLastUpdatedDate = new LastUpdatedDate();
        sampleLastUpdatedDate.setCompanyId(companyId);
        sampleLastUpdatedDate.setLocationGroupId(locationGroupId);
        LastUpdatedDate lastUpdatedDate = lastUpdatedDateDao.findOneByExample(sampleLastUpdatedDate);

        String requestUrl;
        // With a stored stamp, its users date is sent as lastUpdate; with none (first sync), the
        // plain URL is used, e.g. companyId 5 and group 9 give
        // /api/v2/companies/5/users?locationGroupId=9.
        if (lastUpdatedDate != null) {
            requestUrl = String.format(Locale.US, "/api/v2/companies/%d/users" +
                    "?locationGroupId=%d" +
                    "&lastUpdate=%s", companyId, locationGroupId,
                    lastUpdatedDate.getUsersDate());
        } else {
            requestUrl = String.format(Locale.US, "/api/v2/companies/%d/users" +
                    "?locationGroupId=%d", companyId, locationGroupId);
        }
        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                requestUrl,
                UsersResponse.class,
                response -> {
                    if (response.code == FCSResponse.Code.OK) {

                        // Users are saved only for a non-empty list, but deletions and the date
                        // stamp are still handled when the list is empty.
                        if (response.content.getUsers() != null && !response.content.getUsers().isEmpty()) {
                            // With addLocationLinks, every user gets the same list of the
                            // company's stored locations, found by companyId alone; in both
                            // branches each user is stamped with companyId before saving.
                            if (addLocationLinks) {
                                Location sampleLocation = new Location();
                                sampleLocation.setCompanyId(companyId);
                                LocationDao locationDao = new LocationDao(context);
                                List<Location> locationList = locationDao.findByExample(sampleLocation);
                                for (User user : response.content.getUsers()) {
                                    user.setCompanyId(companyId);
                                    user.setLocations(locationList);
                                }
                            } else {
                                for (User user : response.content.getUsers()) {
                                    user.setCompanyId(companyId);
                                }
                            }

                            UserDao userDao = new UserDao(context);
                            userDao.saveList(response.content.getUsers());
                        }

                        // Deletions run after the save, so an id present in both lists ends up
                        // removed; each delete uses a fresh User holding only that id.
                        if (response.content.getDeletedUsers() != null) {
                            // delete user from table
                            UserDao userDao = new UserDao(context);
                            for (Long user_id :
                                 response.content.getDeletedUsers()) {
                                User user_to_be_deleted = new User();
                                user_to_be_deleted.setId(user_id);
                                userDao.delete(user_to_be_deleted);
                            }
                        }

                        // update the date table
                        LastUpdatedDate storedLastUpdatedDate =
                                lastUpdatedDateDao.findOneByExample(sampleLastUpdatedDate);

                        // The stamp is looked up again instead of reusing the first result. With
                        // no row, the example object, which already holds both ids, is saved as a
                        // new row. Otherwise the stored row's users date is updated in place from
                        // the response's lastUpdate.
                        if (storedLastUpdatedDate == null) {
                            // new integration
                            sampleLastUpdatedDate.setUsersDate(response.content.getLastUpdate());
                            lastUpdatedDateDao.save(sampleLastUpdatedDate);
                        } else {
                            // updated
                            storedLastUpdatedDate.setUsersDate(response.content.getLastUpdate());
                            lastUpdatedDateDao.update(storedLastUpdatedDate);
                        }

                        // Reported only after users, deletions and the stamp have all been
                        // written.
                        listener.onDownloadSuccessful(response);
                    } else {
                        listener.onDownloadError(response);
                    }
                },
                error -> listener.onDownloadError(error));
    }

    /**
     * This method is used to fetch the Menus from web and save it into the database.
     * When this method fails, listener will inform its callers about the error.
     *
     * @param context application context.
     * @param companyId company id of the menu.
     * @param locationGroupId locationGroupId of the menu.
     * @param listener the downloadListener.
     */
    public static void syncMenus(final Context context,
                                 final long companyId,
                                 final long locationGroupId,
                                 final DownloadListener listener) {

        // Menus use the v5 API and are always fetched in full, with no lastUpdate parameter.
        String requestUrl = String.format(Locale.US, "/api/v5/companies/%d/menus" +
                "?locationGroupId=%d", companyId, locationGroupId);

        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                requestUrl,
                MenusResponse.class,
                response -> {
                    if (response.code == FCSResponse.Code.OK) {

                        // save
                        MenuDao menuDao = new MenuDao(context);
                        menuDao.saveList(response.content.getMenus());

                        List<TenderTypeOptions> tenderTypeOptions = new ArrayList<>();

                        // Each MenuLocationOptions holds one TenderTypeOptions, which is stamped
                        // with that entry's menu id and location id before being collected, so
                        // each saved row is tied to a menu and location pair.
                        for(MenuLocationOptions menuLocationOptions : response.content.getMenuLocationOptions()){
                            menuLocationOptions.getTenderTypes().setMenuId(menuLocationOptions.getMenuId());
                            menuLocationOptions.getTenderTypes().setLocationId(menuLocationOptions.getLocationId());
                            tenderTypeOptions.add(menuLocationOptions.getTenderTypes());
                        }

                        // All collected tender type options are saved in a single call after the
                        // loop, through a DAO created with FetchType.EAGER.
                        TenderTypeOptionsDao tenderTypeOptionsDao = new TenderTypeOptionsDao(context, FetchType.EAGER);
                        tenderTypeOptionsDao.saveList(tenderTypeOptions);

                        // remove any archived menus
                        if (response.content.getArchivedMenus() != null) {
                            // One Menu instance is reused and only its id changes between deletes,
                            // so each delete call sees the current id.
                            Menu menuToBeDeleted = new Menu();
                            for (Long menu_id : response.content.getArchivedMenus()) {
                                menuToBeDeleted.setId(menu_id);
                                menuDao.delete(menuToBeDeleted);
                            }
                        }

                        // Log the locally stored EMV and order sending setup against the default value
                        final String PREF_FILE = "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY";
                        final String PREF_EMV_SETUP = "com.garbevia.bestring.pref.EMV_SETUP";
                        final String PREF_ORDER_SENDING_SETUP = "com.garbevia.bestring.pref.ORDER_SENDING_SETUP";

                        SharedPreferences preference = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                        // A missing key reads as 0, so with nothing stored the logged original
                        // value is 0.
                        int originalEmvSetup = preference.getInt(PREF_EMV_SETUP, 0);
                        int serverEmvSetup = 0;

                        SettingsChangeLogUtils.logEmvSetupChange(context, originalEmvSetup, serverEmvSetup);


                        int originalOrderSendingSetup = preference.getInt(PREF_ORDER_SENDING_SETUP, 0);
                        int serverOrderSendingSetup = 0;

                        SettingsChangeLogUtils.logOrderSendingTypeChange(context, originalOrderSendingSetup, serverOrderSendingSetup);


                        // Now we reset the stored setup values
                        preference.edit()
                                .remove(PREF_EMV_SETUP)
                                .remove(PREF_ORDER_SENDING_SETUP)
                                .apply();

                        // Success is reported after the keys are removed; apply() writes
                        // asynchronously, so the file on disk may still hold them when the
                        // listener runs.
                        listener.onDownloadSuccessful(response);
                    } else {
                        listener.onDownloadError(response);
                    }
                },
                error -> listener.onDownloadError(error));

    }

    /**
     * This method is used to fetch the Available EXO Stations from web and save it into the database.
     * When this method fails, listener will inform its callers about the error.
     *
     * @param context application context.
     * @param companyId company id.
     * @param tabletId tablet id
     * @param listener the downloadListener.
     */
    public static void syncAvailableEXOStations(final Context context,
                                 final long companyId,
                                 final long tabletId,
                                 final DownloadListener listener) {

        // Asks for unassociated stations for this tablet, e.g. companyId 3 and tabletId 12 give
        // /api/v5/exo/stations?companyId=3&unassociated=true&tabletId=12.
        String requestUrl = String.format(Locale.US, "/api/v5/exo/stations" +
                "?companyId=%d&unassociated=%s&tabletId=%d", companyId, "true", tabletId);

        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                requestUrl,
                EXOStationsResponse.class,
                response -> {
                    if (response.code == FCSResponse.Code.OK) {

                        // save
                        EXOStationDao dao = new EXOStationDao(context);
                        // Every stored station is cleared before the save, so the table is
                        // replaced by the response, and an empty list leaves it empty.
                        dao.clearAllStations();
                        dao.saveList(response.content);

                        listener.onDownloadSuccessful(response);
                    } else {
                        listener.onDownloadError(response);
                    }
                },
                error -> listener.onDownloadError(error));
    }


    /**
     * This method is used to fetch the Locations from web and save it
     * into the database. When this method fails, listener will inform its callers
     * about the error.
     *
     * @param context application context.
     * @param companyId company id of the Location.
     * @param locationGroupId location group id of the Location.
     * @param listener the downloadListener.
     */
    public static void syncLocations(final Context context,
                                          final long companyId,
                                          final long locationGroupId,
                                          final DownloadListener listener) {
        String cmd = String.format(Locale.US, "/api/v2/companies/%d/locations" +
                "?locationGroupId=%d", companyId, locationGroupId);

        Response.Listener<LocationsResponse> responseListener = response -> {
            if (response.code == FCSResponse.Code.OK) {

                LocationGroupDao locationGroupDao = new LocationGroupDao(context);
                // The group's existing location links are removed before the new locations are
                // saved, so links from an earlier sync do not carry over.
                locationGroupDao.removeLocationLinks(locationGroupId);

                // adding company ID into locations from the response
                LocationDao locationDao = new LocationDao(context);
                // Both ids are stamped onto every location before the list is saved in one call.
                for (Location location : response.content) {
                    location.setCompanyId(companyId);
                    location.setLocationGroupId(locationGroupId);
                }

                locationDao.saveList(response.content);
                listener.onDownloadSuccessful(response);
            } else {
                listener.onDownloadError(response);
            }
        };

        Response.ErrorListener errorListener = error -> listener.onDownloadError(error);

        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                cmd, LocationsResponse.class, responseListener, errorListener);
    }

    /**
     * Runs the update check with no dismiss listener; every listener call in the update flow is
     * null-checked.
     */
    public static void checkAppStatus(Context context) {
        checkAppStatus(context, null);
    }

    public static void checkAppStatus(Context context, CheckAppStatusDismissListener listener) {
        if (EmvSwipeReader.isWisePOSE() || "development".equals("preprod")) {
            // No update check on WisePOS E devices or preprod builds.
            return;
        }

        Response.Listener<GenericResponse> workerCallback;
        Response.ErrorListener errorCallback;
        // Shown before the request is sent. Every branch below dismisses it, except the download
        // branch, which hands it to downloadAPK to close once bytes arrive.
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context,
                context.getString(R.string.dlg_progress_finding_updates));
        workerCallback = response -> {
            if (response.code == FCSResponse.Code.OK) {
                // 542 is the version code of this build
                if (response.apkVersion > 542) {
                    // Reached only when the server version is strictly higher, e.g. 543 against
                    // 542. The same dialog is kept, relabelled and passed on.
                    progressDialog.setMessage(DialogHelper.getSpannableForDialog(context,
                            R.string.dlg_progress_downloading_application));
                    downloadAPK(context, response.apkFileName, progressDialog, listener);
                } else {
                    // An equal or lower version ends here, and the listener is told at once
                    // because no alert waits for the user.
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.msg_app_up_to_date, Toast.LENGTH_LONG).show();
                    if (listener != null) {
                        listener.onCheckAppStatusDismiss();
                    }
                }
            } else {
                // A non-OK code shows an alert, and the listener is called only when the user taps
                // its button.
                Log.e(TAG, "Server message: " + response.message);
                progressDialog.dismiss();
                DialogHelper.showOKAlert(context, R.string.dialog_msg_unable_to_find_updates,
                        R.string.dialog_error_title, (dialogInterface, i) -> {
                            if (listener != null) {
                                listener.onCheckAppStatusDismiss();
                            }
                        });
            }
        };

        // A Volley failure follows the same pattern: the dialog is dismissed, an error alert is
        // shown, and the listener is called from the alert's button.
        errorCallback = error -> {
            Log.e(TAG, error.toString());
            progressDialog.dismiss();
            DialogHelper.showVolleyError(context, R.string.dialog_error_title, error,
                    (dialogInterface, i) -> {
                        if (listener != null) {
                            listener.onCheckAppStatusDismiss();
                        }
                    });
        };
        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                "/api/v1/checkStatus",
                GenericResponse.class,
                workerCallback,
                errorCallback);
    }

    /**
     * Resolves the target in the public Downloads directory, rejects names that resolve outside
     * it, and routes to one of two download paths that both write to that same file.
     */
    private static void downloadAPK(final Context context, final String fileName,
                                    final ProgressDialog progressDialog,
                                    final CheckAppStatusDismissListener listener) {

        // A second dialog with a horizontal bar; it is shown only once progress starts, while the
        // earlier dialog covers the wait before that.
        final ProgressDialog downloadDialog = DialogHelper.getProgressDialog(context,
                context.getString(R.string.dlg_progress_downloading_application));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // The APK would be installed as saved in this directory.
        final File directory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);

        final File file;
        // apkFileName from the response is appended unchanged, so a name such as ../x.apk would
        // point outside Downloads; the check below rejects that.
        file = new File(directory.getPath() + "/" + fileName);
        // On rejection only the first dialog is dismissed and an error alert is shown; the
        // listener is not called.
        if (!isInsideDirectory(directory, file)) {
            Log.e(TAG, "APK file name does not resolve inside the download directory: " + fileName);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DialogHelper.showOKAlert(context,
                    R.string.dialog_msg_unable_to_download_app,
                    R.string.dialog_error_title);
            return;
        }
        // KitKat (API 19) and older download from CloudFront, newer devices from S3.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            downloadAPKFromCloudFront(context, fileName, directory, file, progressDialog, listener, downloadDialog);
        } else {
            downloadAPKFromS3(context, fileName, file, progressDialog, listener, downloadDialog);
        }
    }

    /**
     * Downloads the object through TransferUtility with Cognito credentials, drives both dialogs
     * from the transfer state and progress, and opens the package installer when the transfer
     * completes.
     */
    private static void downloadAPKFromS3(final Context context,
                                          final String fileName,
                                          final File file,
                                          final ProgressDialog progressDialog,
                                          final CheckAppStatusDismissListener listener,
                                          final ProgressDialog downloadDialog) {
        // Built for each download with the application context; getS3Client creates a new client
        // and a new credentials provider on every call.
        final TransferUtility transferUtility = TransferUtility.builder()
                .context(context.getApplicationContext())
                .s3Client(getS3Client(context.getApplicationContext()))
                .defaultBucket(APK_BUCKET_NAME)
                .build();

        // we will use the credentials provided by cognito
        TransferObserver observer = transferUtility.download(APK_BUCKET_NAME,
                context.getString(R.string.bucket_subdirectory) + "/" + fileName, file);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int i, TransferState transferState) {
                // IN_PROGRESS swaps the finding-updates dialog for the horizontal bar; the dialog
                // calls are wrapped in try/catch, so a failed dismiss or show is only logged.
                if (transferState == TransferState.IN_PROGRESS) {
                    try {
                        progressDialog.dismiss();
                        downloadDialog.setIndeterminate(false);
                        downloadDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (transferState == TransferState.COMPLETED) {
                    try {
                        progressDialog.dismiss();
                        downloadDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // From Android N on, file URIs shared with another app are refused, so a
                    // FileProvider content URI is used there. Older versions try a plain file URI
                    // first and fall back to FileProvider.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            // The authority is the package name plus .fileprovider and must match
                            // a provider declared in the manifest for getUriForFile to succeed.
                            Uri uriFile = FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() + ".fileprovider",
                                    file);
                            intent.setDataAndType(uriFile, "application/vnd.android.package-archive");
                        } catch (Exception ex) {
                            Log.e(TAG, "Second try to update the app failed too", ex);
                            DialogHelper.showOKAlert(context, R.string.dlg_msg_app_update_error, R.string.dlg_title_app_update_error);
                            MathUtils.increaseErrorCount(context);
                        }
                    } else {
                        try {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        } catch (Exception e) {
                            Log.e(TAG, "OS could not update the application", e);
                            try {
                                // This fallback uses a fixed authority string rather than the
                                // package-derived one used for Android N and later.
                                Uri uriFile = FileProvider.getUriForFile(context,
                                        "com.garbevia.bestring.development.fileprovider",
                                        file);
                                intent.setDataAndType(uriFile, "application/vnd.android.package-archive");
                            } catch (Exception ex) {
                                Log.e(TAG, "Second try to update the app failed too", ex);
                                DialogHelper.showOKAlert(context, R.string.dlg_msg_app_update_error, R.string.dlg_title_app_update_error);
                                MathUtils.increaseErrorCount(context);
                            }
                        }
                    }

                    // setFlags replaces all existing flags, so NEW_TASK is set first and the read
                    // grant added after it. NEW_TASK allows starting from a non-activity context,
                    // and the grant lets the installer read a content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);

                    // Tells the caller that the installer was launched; no dismiss callback
                    // follows on this path.
                    if (listener != null) {
                        listener.onAppInstallShown();
                    }
                }
            }

            @Override
            public void onProgressChanged(int i, long bytesCurrent, long bytesTotal) {
                // The guard skips updates while the total is 0 and so avoids a division by zero.
                // The long arithmetic keeps 100 * bytesCurrent from overflowing, e.g. 512 of 2048
                // bytes gives 25.
                if (bytesTotal > 0) {
                    int percent = (int) ((100 * bytesCurrent) / bytesTotal);
                    downloadDialog.setProgress(percent);
                }
            }

            @Override
            public void onError(int i, Exception e) {
                try {
                    progressDialog.dismiss();
                    downloadDialog.dismiss();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                DialogHelper.showOKAlert(context,
                        R.string.dialog_msg_unable_to_download_app,
                        R.string.dialog_error_title);
            }
        });

    }

    /**
     * Path for older devices: a plain HTTP download through FileDownloadUtils into the Downloads
     * path checked in downloadAPK, with the same dialog and installer handling as the S3 path.
     */
    private static void downloadAPKFromCloudFront(final Context context,
                                                  final String fileName,
                                                  final File directory,
                                                  final File file,
                                                  final ProgressDialog progressDialog,
                                                  final CheckAppStatusDismissListener listener,
                                                  final ProgressDialog downloadDialog) {
        FileDownloadUtils downloadUtils = new FileDownloadUtils();
        // The destination is rebuilt from directory and fileName, which gives the same path as the
        // file already checked in downloadAPK.
        downloadUtils.download(APK_CLOUD_FRONT_URL + "/" + context.getString(R.string.bucket_subdirectory) + "/" + fileName, directory.getPath() + "/" + fileName, new FileDownloadUtils.DownloadListener() {
            @Override
            public void onProgress(final int percent) {
                // Dialog work is posted to the main looper instead of running on the thread that
                // reports progress.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first positive percent while the bar is hidden swaps the dialogs; a
                        // 0 only sets the bar, so the finding-updates dialog stays up until real
                        // progress arrives.
                        if (percent > 0 && !downloadDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            downloadDialog.setIndeterminate(false);
                            downloadDialog.show();
                        }
                        downloadDialog.setProgress(percent);
                    }
                });
            }

            @Override
            public void onComplete(String path) {
                try {
                    progressDialog.dismiss();
                    downloadDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A plain file URI is tried first, since this path serves KitKat and older;
                // FileProvider is used only if that throws.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                } catch (Exception e) {
                    Log.e(TAG, "OS could not update the application", e);
                    try {
                        Uri uriFile = FileProvider.getUriForFile(context,
                                "com.garbevia.bestring.development.fileprovider",
                                file);
                        intent.setDataAndType(uriFile, "application/vnd.android.package-archive");
                    } catch (Exception ex) {
                        Log.e(TAG, "Second try to update the app failed too", ex);
                        DialogHelper.showOKAlert(context, R.string.dlg_msg_app_update_error, R.string.dlg_title_app_update_error);
                        MathUtils.increaseErrorCount(context);
                    }
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);

                if (listener != null) {
                    listener.onAppInstallShown();
                }
            }

            @Override
            public void onError(String error) {
                // Posted to the main looper like progress; both dialogs are closed and an alert is
                // shown, and the listener is not called.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        downloadDialog.dismiss();

                        DialogHelper.showOKAlert(context,
                                R.string.dialog_msg_unable_to_download_app,
                                R.string.dialog_error_title);
                    }
                });
            }
        });
    }

    /**
     * Canonical paths resolve .. segments and symbolic links. The trailing separator keeps a
     * sibling such as Downloads2/x.apk from matching the Downloads prefix. Any IOException counts
     * as outside, and Downloads/../x.apk resolves to the parent and returns false.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns a new client for each call, using Cognito credentials with S3 transfer acceleration
     * turned on.
     */
    private static AmazonS3Client getS3Client(Context context) {
        AmazonS3Client client =  new AmazonS3Client(getCredProvider(context.getApplicationContext()));
        client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build());
        return client;
    }

    /**
     * Creates a new caching provider for each call, tied to the pool id and the US_EAST_1 region.
     */
    private static CognitoCachingCredentialsProvider getCredProvider(Context context){
        return new CognitoCachingCredentialsProvider(context.getApplicationContext(), COGNITO_POOL_ID, Regions.US_EAST_1);
    }
}
