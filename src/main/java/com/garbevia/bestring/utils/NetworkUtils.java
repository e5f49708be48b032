/*
 * Gathers network facts about this device and talks to the backend about this tablet. Static
 * helpers read connectivity, the MAC address, the BSSID and the Wi-Fi channel from Android system
 * services. refreshNetworkSSIDs fetches the server's SSID list and hands it to saveSSIDs.
 * saveSSIDs removes matching configured networks, then adds or suggests them again and reconnects,
 * reporting each outcome through the listener. generateTabletStatusReport combines shared
 * preferences, database counts, card reader state and Wi-Fi readings into one report object. The
 * other methods send PATCH and PUT requests through VolleyManager and build the tablet lookup
 * path.
 */
package com.garbevia.bestring.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.BestRingApp;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.NetworkEventAction;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.listeners.RefreshNetworkSSIDsListener;
import com.garbevia.bestring.listeners.StationUpdatedListener;
import com.garbevia.bestring.models.EXOStation;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.SavedNetwork;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.EXOStationResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.SavedNetworksResponse;
import com.garbevia.bestring.webservices.responses.TabletResponse;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Every member is static, and the only fields are constants; each call reads the shared preference
 * file and system services again.
 */
public class NetworkUtils {
    /**
     * Pattern for the report timestamp, with millisecond precision; generateTabletStatusReport
     * applies it in UTC.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String TAG = NetworkUtils.class.getName();

    /**
     * Checks if the device is connected to the network
     * @param context the context to be used
     * @return true if connected, and false otherwise
     */
    @SuppressLint("MissingPermission")
    public static boolean hasNetworkConnection(@NonNull Context context) {
        // getActiveNetworkInfo describes the default network and needs the network state
        // permission, which is why the missing-permission lint warning is suppressed above.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        //should check null because in airplane mode it will be null
        return (netInfo != null && netInfo.isAvailable() && netInfo.isConnected());
    }

    /**
     * Gets the MAC address
     * @param context Context to get the information from
     * @return the MAC address
     */
    public static String getMacAddress(@NonNull Context context) {
        // Stays null if neither source yields an address, and is returned that way.
        String macAddress = null;

        // Below Android M the WifiManager connection info is tried first; from M on, the method
        // goes straight to the interface-based lookup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            try {
                // Each link is checked, so a missing manager, connection info or address falls
                // through to the fallback below instead of throwing.
                if (wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getMacAddress() != null) {
                    macAddress = wifiManager.getConnectionInfo().getMacAddress().toUpperCase();
                }

                if (macAddress == null) {
                    macAddress = NetworkUtils.getMacAddressFromNetWorkInterface(context);
                }

            } catch (SecurityException e) {
                // A SecurityException while reading the Wi-Fi info raises the stored error count
                // and yields null rather than a partial result.
                MathUtils.increaseErrorCount(context);
                return null;
            }
        } else {
            macAddress = NetworkUtils.getMacAddressFromNetWorkInterface(context);
        }
        return macAddress;
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection exactly as WifiInfo reports it, or null
     * when no WifiManager or connection info is available.
     */
    public static String getWifiBSSID(@NonNull Context context) {
        final WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            final WifiInfo connectionInfo = wm.getConnectionInfo();
            if (connectionInfo != null) {
                return connectionInfo.getBSSID();
            }
        }
        return null;
    }

    /**
     * get wlan mac address directly from network interface
     *
     * @return mac address
     */
    private static String getMacAddressFromNetWorkInterface(@NonNull Context context) {
        // Without fine location permission, this fixed text is returned in place of an address, so
        // callers such as the status report receive it as the MAC value.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            return "Permission not granted";
        }
        String macAddress = null;
        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macAddress = wifiInf.getMacAddress();
        }

        // The interface scan runs only when the Wi-Fi info gave null or the fixed value compared
        // here.
        if (macAddress == null || macAddress.equals("02:00:00:00:00:00")) {
            try {

                // Looks for the interface named wlan0, ignoring case; the first one with a
                // hardware address decides the result.
                List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
                for(NetworkInterface networkInterface : networkInterfaceList) {
                    if(networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes != null) {
                            StringBuilder address = new StringBuilder();
                            for (byte b : macBytes) {
                                // Each byte becomes two uppercase hex digits plus a colon, e.g.
                                // bytes 0x0A and 0xFF give "0A:FF:" before the trailing colon is
                                // trimmed.
                                address.append(String.format("%02X:", b));
                            }
                            // Drops the trailing colon; the length check covers an empty byte
                            // array.
                            if (address.length() > 0) {
                                address.deleteCharAt(address.length() - 1);
                            }
                            return address.toString();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the scan is printed, and the method falls back to the Wi-Fi
                // value, which may still be null or the fixed value.
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * Fetches the SSID list for the stored tablet id and, on success, installs it via saveSSIDs;
     * each outcome is reported through the listener.
     */
    public static void refreshNetworkSSIDs(@NonNull final Context context, @NonNull final RefreshNetworkSSIDsListener listener) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Falls back to 0 when no tablet id has been saved, and the request is still sent with
        // tabletId=0.
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        String apiPath = String.format(Locale.US, "/api/v1/network/ssids?tabletId=%s", tabletId);
        Log.v(TAG, "$$$$$$$$Before making the request");
        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                apiPath,
                SavedNetworksResponse.class,
                response -> {
                    // A non-OK code is reported with the server message; an empty or missing list
                    // counts as an error, so it never clears the configured networks.
                    if (response.code == FCSResponse.Code.OK) {
                        Log.v(TAG, "$$$$$$$$Response is OK");

                        if ((response.content == null) || (response.content.size() <= 0)) {
                            Log.v(TAG, "$$$$$$$$List came back empty");
                            listener.onRefreshNetworkSSIDsError(context.getString(R.string.error_ssid_list_is_empty));
                        } else {
                            Log.v(TAG, "$$$$$$$$Before calling the save networks method");
                            NetworkUtils.saveSSIDs(context, response.content, listener);
                        }

                    } else {
                        Log.e(TAG, "$$$$$$$$Response is not OK:" + response.message);
                        listener.onRefreshNetworkSSIDsError(context.getString(R.string.dlg_msg_server_error, response.message));
                    }
                },
                error -> {
                    Log.e(TAG, "$$$$$$$$Error getting the list of saved SSIDs", error);
                    // Transport failures pass the Volley error object itself to the listener's
                    // error overload.
                    listener.onRefreshNetworkSSIDsError(error);
                });
    }

    /**
     * Logs the attempt as an analytics event, then PATCHes the tablet with the token. Null values
     * appear as empty strings in the event, and the request is skipped entirely for a null or zero
     * id.
     */
    public static void updateTablet(Long tabletId, String firebaseToken) {

        Map<String, Object> eventBundle = new HashMap<>();
        eventBundle.put("tabletId", tabletId != null? tabletId: "");
        eventBundle.put("firebaseToken", firebaseToken != null? firebaseToken : "");
        FirebaseLogUtils.getInstance().logEvent("updateTablet", eventBundle);

        if (tabletId != null && tabletId != 0) {
            String url = String.format(Locale.US, "/api/v2/tablets/%d", tabletId);
            Map<String, String> requestParams = new HashMap<>();
            // A null token goes into the request map as null, unlike the event bundle above.
            requestParams.put("firebaseToken", firebaseToken);

            VolleyManager.executeNewGsonRequest(Request.Method.PATCH, url, TabletResponse.class, requestParams,
                    response -> {
                        // Only success is logged here; non-OK codes are ignored, and failures are
                        // logged as an updateTablet_fail event carrying the error message.
                        if (response.code == FCSResponse.Code.OK) {
                            Log.v(TAG, "$$$$$$$$uploadFirebaseToken OK");
                        }
                    },
                    error -> {
                        Map<String, Object> eventBundle1 = new HashMap<>();
                        eventBundle1.put("error", error.getMessage());
                        FirebaseLogUtils.getInstance().logEvent("updateTablet_fail", eventBundle1);
                        Log.e(TAG, "$$$$$$$$uploadFirebaseToken failed", error);
                    });
        }
    }

    public static void associateStationAndTablet(final Context context, final EXOStation exoStation, Boolean force, StationUpdatedListener stationUpdatedListener) {
        // force is unboxed here, so a null Boolean throws. The company id comes from the station
        // itself.
        String apiPath = String.format(Locale.US, "/api/v5/companies/%d/stations?force=%s", exoStation.getCompanyId(), force ? "true" : "false");

        VolleyManager.executeNewGsonRequest(Request.Method.PUT, apiPath, EXOStationResponse.class, exoStation,
                response -> {
                    if (response.code == FCSResponse.Code.OK) {
                        Log.v(TAG, "$$$$$$$$associateStationAndTablet OK");
                        stationUpdatedListener.onStationUpdated();
                    } else if ((!force) && (response.code == FCSResponse.Code.ERROR) && (response.message.contains("The given station has already been associated with one station"))) {
                        //ask whether the station should be bound to this tablet instead
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                        builder.setTitle("Warning");
                        builder.setMessage("The station you entered is already bound to another tablet, do you want to bind it to the current tablet?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry sends force=true, so it cannot reach the prompt branch
                                // again, and the user is asked at most once per chain.
                                associateStationAndTablet(context, exoStation, true, stationUpdatedListener);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The dialog is built on the passed context, so that context must be able
                        // to show a dialog, such as an activity.
                        builder.show();
                    }
                },
                error -> {
                    Log.e(TAG, "$$$$$$$$associateStationAndTablet failed", error);
                });
    }

    /**
     * Applies the server list to the device's Wi-Fi setup. It first removes configured networks
     * that appear in the list, except the connected one. It then submits the list as suggestions
     * or adds it as configurations, enables and reconnects, and finally calls the success
     * listener.
     */
    private static void saveSSIDs(@NonNull Context context, @NonNull List<SavedNetwork> sslList, @NonNull RefreshNetworkSSIDsListener listener) {
        listener.onRefreshNetworkSSIDsProgress(context.getString(R.string.dlg_msg_saving_ssids_list));
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            String currentNetworkSSID = info.getSSID();
            // Strips the quotes that Android puts around an SSID, e.g. "Shop" in quotes becomes
            // Shop, so it compares with the plain names from the server.
            currentNetworkSSID = currentNetworkSSID.substring(1, currentNetworkSSID.length() - 1);
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            // One SavedNetwork is reused as a probe for every configured network; sslList.contains
            // compares with SavedNetwork's equals while only the SSID is set on the probe.
            SavedNetwork currentSavedNetwork = new SavedNetwork();

            if (null != networks) {
                for (WifiConfiguration wifiConf : networks) {
                    try {
                        Log.v(TAG, "$$$$$$$$ WifiConfiguration SSID: " + wifiConf.SSID);
                        currentSavedNetwork.setSsid(wifiConf.SSID);
                        currentSavedNetwork.setSsid(wifiConf.SSID.substring(1, wifiConf.SSID.length() - 1));
                        // The currently connected network is never removed, so the device keeps
                        // its link while the list is applied.
                        if (!currentNetworkSSID.equals(currentSavedNetwork.getSsid())) {
                            if (sslList.contains(currentSavedNetwork)) {
                                wifiManager.removeNetwork(wifiConf.networkId);
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one entry is logged and counted, and the loop moves on to
                        // the rest.
                        Log.e(TAG, "Unable to remove SSID", e);
                        MathUtils.increaseErrorCount(context);
                    }

                }
            }

            Log.v(TAG, "$$$$$$$$ Before the loop to save networks");
            // From API 29 on, when the app flag requests it, networks are given as WPA2
            // suggestions; otherwise they are added as configurations.
            if (Build.VERSION.SDK_INT >= 29 && BestRingApp.isSuggestionWifiRequested) {
                List<WifiNetworkSuggestion> suggestionsList = new ArrayList<>();
                for (SavedNetwork savedNetwork : sslList) {
                    try {
                        final WifiNetworkSuggestion suggestion =
                                new WifiNetworkSuggestion.Builder()
                                        .setSsid(savedNetwork.getSsid())
                                        .setWpa2Passphrase(savedNetwork.getPassword())
                                        .build();
                        // Entries whose builder throws are left out, and the rest are still
                        // submitted in one addNetworkSuggestions call.
                        suggestionsList.add(suggestion);
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to save SSID", e);
                    }
                }

                // A non-success status is only logged; the method still ends with the success
                // callback.
                final int status = wifiManager.addNetworkSuggestions(suggestionsList);
                if (status != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                    Log.e(TAG, "Unable to save suggestion network ssid, status is " + status);
                }
            } else {

                //add the networks
                for (SavedNetwork savedNetwork : sslList) {
                    // Skips the network already connected and entries flagged deleted; the SSID
                    // and key are wrapped in quotes, as WifiConfiguration expects for text values.
                    if (!currentNetworkSSID.equals(savedNetwork.getSsid())) {
                        if (!savedNetwork.isDeleted()) {
                            WifiConfiguration conf = new WifiConfiguration();
                            conf.SSID = "\"" + savedNetwork.getSsid() + "\"";
                            conf.preSharedKey = "\"" + savedNetwork.getPassword() + "\"";
                            try {
                                // addNetwork returns the new network id, or -1 on failure; the id
                                // is stored on the entry for the enable step below.
                                int res = wifiManager.addNetwork(conf);
                                System.out.println(res);
                                savedNetwork.setNetworkId(res);
                            } catch (Exception e) {
                                Log.e(TAG, "Unable to save network ssid " + savedNetwork.getSsid(), e);
                                MathUtils.increaseErrorCount(context);
                            }
                        }
                    }
                }
            }
            Log.v(TAG, "$$$$$$$$ After the loop to save networks");

            // Above API 23 the device disconnects, enables the added networks and then reconnects;
            // on 23 and below this whole step is skipped.
            if (Build.VERSION.SDK_INT > 23) {
                wifiManager.disconnect();
                Log.v(TAG, "$$$$$$$$ After disconnect");
                //enable the networks
                for (SavedNetwork savedNetwork : sslList) {
                    try {
                        // Only ids of zero or more are enabled, so the -1 from a failed addNetwork
                        // is skipped.
                        if (savedNetwork.getNetworkId() > -1) {
                            wifiManager.enableNetwork(savedNetwork.getNetworkId(), true);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "$$$$$Unable to save network ssid " + savedNetwork.getSsid(), e);
                        MathUtils.increaseErrorCount(context);
                    }
                }
                Log.v(TAG, "$$$$$$$$ Before reconnect");
                wifiManager.reconnect();
                Log.v(TAG, "$$$$$$$$ After reconnect");
            }
            Log.v(TAG, "$$$$$$$$ Before calling listener success");
            // Reached whenever a WifiManager exists, even if some removals, adds or suggestions
            // failed.
            listener.onRefreshNetworkSSIDsSuccess();

        } else {
            Log.e(TAG, "Can't get wifi manager");
            // Without a WifiManager nothing is changed, and only this error reaches the listener.
            listener.onRefreshNetworkSSIDsError(context.getString(R.string.dlg_msg_wifi_manager_unavailable));
        }

    }

    public static TabletStatusReport generateTabletStatusReport(@NonNull Context context, LogType eventType) {
        // Leaves network event logging on for a failed Wi-Fi read.
        return generateTabletStatusReport(context, eventType, false);

    }

    /**
     * Fills a report from several sources: stored preferences, the batched order and cashless tag
     * tables, and battery, GPS and power state from BaseActivity. It also uses card reader state,
     * the current menu and live Wi-Fi readings. suppressNetworkEventLogging only controls whether
     * a Wi-Fi read failure is also sent to NetworkEventLogger.
     */
    public static TabletStatusReport generateTabletStatusReport(@NonNull Context context, LogType eventType, boolean suppressNetworkEventLogging) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        TabletStatusReport tabletStatusReport = new TabletStatusReport();

        // The app version is a fixed string set here rather than read from the package.
        tabletStatusReport.setAppVersion("6.1.60-542");
        BatchedOrderDao batchedOrderDao = new BatchedOrderDao(context);
        tabletStatusReport.setBatchQuantity((int) batchedOrderDao.getBatchedOrdersCount());
        tabletStatusReport.setBatteryLevel(BaseActivity.getBatteryLevel());

        // The formatter and the calendar both use UTC, so a local 14:00 in a UTC+2 zone is written
        // with hour 12.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        simpleDateFormat.setTimeZone(timeZone);
        Calendar currentDateLocalTimeZone = Calendar.getInstance(timeZone);
        tabletStatusReport.setEventTabletTimestamp(simpleDateFormat.format(currentDateLocalTimeZone.getTime()));
        tabletStatusReport.setEventType(eventType);
        tabletStatusReport.setGpsLongitude(BaseActivity.getLongitude());
        tabletStatusReport.setGpsLatitude(BaseActivity.getLatitude());
        tabletStatusReport.setTabletId(sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        tabletStatusReport.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        tabletStatusReport.setErrorCount(sharedPref.getInt("com.garbevia.bestring.pref.ERROR_COUNT", 0));
        tabletStatusReport.setWalkerTamperStatus(EmvSwipeReader.getTamperStatus());
        // C2X is checked before 3X, so a device reporting both is labelled C2X; a device reporting
        // neither gives UNKNOWN.
        String walkerReaderType = "UNKNOWN";
        if (EmvSwipeReader.isC2XDevice()) {
            walkerReaderType = "C2X";
        } else if (EmvSwipeReader.is3XDevice()) {
            walkerReaderType = "3X";
        }
        tabletStatusReport.setWalkerReaderType(walkerReaderType);
        tabletStatusReport.setWalkerIsWisePOSE(EmvSwipeReader.isWisePOSE());
        tabletStatusReport.setWalkerSdkVersion(BBDeviceController.getApiVersion());
        tabletStatusReport.setWalkerConnectionMode(EmvSwipeReader.getConnectionMode());
        tabletStatusReport.setWalkerValidKey(EmvSwipeReader.isValidKey());
        tabletStatusReport.setPowerConnected(BaseActivity.getPowerConnected());

        //when location id is available, then menu id and order sending type is available too
        Menu currentMenu = ShoppingCart.getInstance().getMenu();
        // Location, group, menu and order sending type are set only when a menu is loaded;
        // otherwise all four are null.
        if (currentMenu != null) {
            tabletStatusReport.setLocationId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0));
            tabletStatusReport.setLocationGroupId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
            tabletStatusReport.setMenuId(currentMenu.getId());
            OrderSendingType orderSendingType = currentMenu.getOrderSendingType();
            tabletStatusReport.setOrderSendingType(orderSendingType != null ? orderSendingType.toString() : null);

        } else {
            tabletStatusReport.setLocationId(null);
            tabletStatusReport.setLocationGroupId(null);
            tabletStatusReport.setMenuId(null);
            tabletStatusReport.setOrderSendingType(null);
        }

        //if there is a location group associated with this tablet, then get the uid count from the database
        Long locationGroupId = tabletStatusReport.getLocationGroupId();
        // The tag count is set only for a positive group id, so a stored 0 or a missing menu
        // leaves it unset.
        if (locationGroupId != null && locationGroupId > 0) {
            CashlessTagDao cashlessTagDao = new CashlessTagDao(context);
            tabletStatusReport.setUidCount(cashlessTagDao.getCashlessTagCountByLocationGroupId(locationGroupId));
        }
        // Stored positions index into the string arrays; the default 0 picks the first option, and
        // position 2 would pick the third.
        int emvPosition = sharedPref.getInt("com.garbevia.bestring.pref.EMV_SETUP", 0);
        String[] emvSetupOptions = context.getResources().getStringArray(R.array.emv_setup_options);
        tabletStatusReport.setEmvStatus(emvSetupOptions[emvPosition]);

        int orderSendingSetup = sharedPref.getInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", 0);
        String[] orderSendingoptions = context.getResources().getStringArray(R.array.order_sending_type_options);
        tabletStatusReport.setTabletOrderSendingType(orderSendingoptions[orderSendingSetup]);

        // Any failure reading Wi-Fi, such as a null WifiManager, abandons the remaining Wi-Fi
        // fields and raises the error count. Unless suppressed, it also logs a WIFI_READ_FAILURE
        // event with the exception class and message.
        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            String ipAddress = Formatter.formatIpAddress(wifiMan.getConnectionInfo().getIpAddress());
            tabletStatusReport.setWifiIP(ipAddress);
            tabletStatusReport.setWifiRSSI(wifiInf.getRssi());
            String wifiSSID = wifiInf.getSSID();
            // Removes the surrounding quotes, as in saveSSIDs.
            tabletStatusReport.setWifiSSID(wifiSSID.substring(1, wifiSSID.length() - 1));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The frequency is in MHz and is turned into a channel number by
                // getChannelFromFrequency.
                tabletStatusReport.setWifiChannel(getChannelFromFrequency(wifiInf.getFrequency()));
            }

        } catch(Exception e) {
            Log.e(TAG, "Could not add SSID to log", e);
            MathUtils.increaseErrorCount(context);
            if (!suppressNetworkEventLogging) {
                Map<String, Object> logBundle = new HashMap<>();
                logBundle.put("exceptionClass", e.getClass().getName());
                logBundle.put("exceptionMessage", e.getMessage());
                NetworkEventLogger.log(context, NetworkEventAction.WIFI_READ_FAILURE, logBundle);
            }
        }

        //use these values when the API is at version 31 or above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and above, the SSID and channel are overwritten with the values
            // BaseActivity holds, whatever the Wi-Fi read produced.
            tabletStatusReport.setWifiSSID(BaseActivity.getWifiSSID());
            tabletStatusReport.setWifiChannel(BaseActivity.getWifiChannel());
        }
        // MAC and BSSID are read after the try above, so a failed Wi-Fi read does not stop them.
        tabletStatusReport.setMacAddress(getMacAddress(context));
        tabletStatusReport.setWifiBSSID(NetworkUtils.getWifiBSSID(context));

        return tabletStatusReport;
    }

    /**
     * Maps a MHz frequency to a channel by 5 MHz steps; e.g. 2437 gives (25)/5+1 = 6, and 5180
     * gives 10/5+34 = 36. Anything outside both ranges gives -1.
     */
    public static int getChannelFromFrequency(int frequency) {
        if (frequency >= 2412 && frequency <= 2484) {
            return (frequency - 2412) / 5 + 1;
        } else if (frequency >= 5170 && frequency <= 5825) {
            return (frequency - 5170) / 5 + 34;
        } else {
            return -1;
        }
    }

    /**
     * Builds the tablet lookup path with all three values URL-encoded; androidId is read only from
     * API 30 (R) on and stays empty below that.
     */
    public static String getGetTabletApiPath(Context context, String macAddress, String assetId) {
        String androidId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return String.format("/api/v1/tablets?macAddress=%s&assetId=%s&androidId=%s", Uri.encode(macAddress), Uri.encode(assetId), Uri.encode(androidId));
    }
}
