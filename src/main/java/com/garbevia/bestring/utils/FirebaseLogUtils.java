/*
 * Sends diagnostic event records to a Firebase Realtime Database, gated by remote switches. A
 * lazily created singleton attaches listeners to three database paths when it is built: a global
 * switch, a per-device opt-in flag and a list of extra database URLs used for sharding. Every
 * logEvent overload ends in the Context-taking three-argument version. When either flag is true,
 * that version merges the caller's extra data with stored preferences and device and card-reader
 * state, then writes the result under a key made of the time plus a random suffix. The suffix's
 * last digit chooses which database receives the record, and references are cached per URL.
 * setDeviceId must run before the first getInstance, because the opt-in path is built from
 * deviceId when the instance is constructed.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.BestRingApp;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the remote flags and the shard list as instance state that Firebase callbacks update;
 * callers reach it only through getInstance.
 */
public class FirebaseLogUtils {

   private static final String TAG = MenuActivity.class.getName();

   /**
    * Caches one logs reference per database URL for the whole process, so each FirebaseDatabase
    * reference is created once and then reused.
    */
   private static Map<String, DatabaseReference> logRefs = new HashMap<>();

   /**
    * Read only while the singleton's field initializers run; changing it after the first
    * getInstance does not move the opt-in listener.
    */
   private static String deviceId = "";

   /**
    * Both flags stay false until a listener delivers a value, so events logged before the first
    * callback are dropped.
    */
   private boolean enableFirebaseLog = false;
   private boolean optInFirebaseLog = false;
   private String ip = "";
   /**
    * The sharding listener replaces this list wholesale; its size plus one is the number of
    * databases getLogRef chooses among.
    */
   private ArrayList<String> shardingList = new ArrayList<>();


   private DatabaseReference logSwitchRef = FirebaseDatabase.getInstance().getReference("logs-switch/development");

   /**
    * The path is concatenated with the static deviceId once, when the singleton is constructed.
    */
   private DatabaseReference optInRef = FirebaseDatabase.getInstance().getReference("logs-optin/development/" + deviceId);

   private DatabaseReference shardingListRef = FirebaseDatabase.getInstance().getReference("sharding-list");

   private FirebaseLogUtils() {
      // Listeners are attached only once, because the private constructor runs only from
      // getInstance.
      startListening();
   }

   private void startListening() {
      logSwitchRef.addValueEventListener(new ValueEventListener() {
         @Override
         public void onDataChange(DataSnapshot snapshot) {
            // This method is called once with the initial value and again
            // whenever data at this location is updated.
            if (snapshot.exists() && snapshot.getValue() != null) {
               // The value is cast to Boolean. A missing or null node leaves the previous flag
               // unchanged rather than turning logging off.
               FirebaseLogUtils.this.enableFirebaseLog = (Boolean) snapshot.getValue();
            }
         }

         @Override
         public void onCancelled(DatabaseError error) {
            // Failed to read value
            Log.e(TAG, "logSwitchRef listening error", error.toException());
         }
      });


      optInRef.addValueEventListener(new ValueEventListener() {
         @Override
         public void onDataChange(DataSnapshot snapshot) {
            // This method is called once with the initial value and again
            // whenever data at this location is updated.
            if (snapshot.exists() && snapshot.getValue() != null) {
               // Same rule as the switch: a missing node keeps the last known opt-in value.
               FirebaseLogUtils.this.optInFirebaseLog = (Boolean) snapshot.getValue();
            }
         }

         @Override
         public void onCancelled(DatabaseError error) {
            // Failed to read value
            Log.e(TAG, "optInRef listening error", error.toException());
         }
      });


      shardingListRef.addValueEventListener(new ValueEventListener() {
         @Override
         public void onDataChange(DataSnapshot snapshot) {
            // This method is called once with the initial value and again
            // whenever data at this location is updated.
            if (snapshot.exists() && snapshot.getValue() != null) {
               // A fresh list is filled first and assigned to the field only once it is complete.
               ArrayList<String> remoteDatabaseUrls = new ArrayList<>();

               for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                  String value = childSnapshot.getValue(String.class);
                  // Null children are skipped, and the order of the URLs kept here fixes each
                  // shard's index in getLogRef.
                  if (value != null) {
                     remoteDatabaseUrls.add(value);
                  }
               }

               FirebaseLogUtils.this.shardingList = remoteDatabaseUrls;
            } else {
               // When the node is gone, every record goes to the default database.
               shardingList.clear();
            }
         }

         @Override
         public void onCancelled(DatabaseError error) {
            // Failed to read value
            Log.e(TAG, "shardingListRef listening error", error.toException());
         }
      });
   }

   /**
    * Call this before the first getInstance, since optInRef reads deviceId only at construction.
    */
   public static void setDeviceId(String _deviceId) {
      deviceId = _deviceId;
   }

   private static FirebaseLogUtils instance;
   /**
    * Synchronized lazy creation yields one instance and therefore one set of listeners.
    */
   public static synchronized FirebaseLogUtils getInstance () {
      if (instance == null) {
         instance = new FirebaseLogUtils();
      }
      return instance;
   }

   public void logEvent(String action, Map<String, Object> extraData) {
      // Relies on VolleyHelper already holding a context.
      logEvent(VolleyHelper.getContext(), action, extraData);
   }

   public void logEvent(String action) {
      Map<String, Object> extraData = new HashMap<>();
      logEvent(action, extraData);
   }

   public void logEvent(Context context, String action) {
      logEvent(context, action, new HashMap<String, Object>());
   }

   /**
    * Adds checkout state to extraData, which changes the caller's map, then logs it with the
    * action prefixed by "ShoppingCartActivity_". Amounts are cut to int by intValue, fields of a
    * null order or payment are written as null, and only the first entry of currentPayments is
    * recorded.
    */
   public void logEvent(String action, TenderType currentFlow, Order tempOrder, OrderPayment tempPayment, boolean clearCreditCardViews, ArrayList<OrderPayment> currentPayments, boolean processing, Map<String, Object> extraData) {
      try {
         extraData.put("currentFlow", currentFlow);
         extraData.put("processing", processing);
         extraData.put("clearCreditCardViews", clearCreditCardViews);
         extraData.put("RFIDPeripheral", RFIDPeripheral.isConnected());
         // The cart total including tip and custom fees is logged as an int, so any fractional
         // part is dropped.
         extraData.put("balance", ShoppingCart.getInstance().getGrandTotalWithTipAndCustomFees().intValue());

         extraData.put("tempOrder_grandTotal", tempOrder != null ? tempOrder.getGrandTotal().intValue() : null);
         extraData.put("tempOrder_itemSize", tempOrder != null ? tempOrder.getItems().size() : null);
         extraData.put("tempOrder_itemsCounter", tempOrder != null ? tempOrder.getItemsCounter() : null);
         extraData.put("tempOrder_orderId", tempOrder != null ? tempOrder.getOrderId() : null);
         extraData.put("tempOrder_orderTotal", tempOrder != null ? tempOrder.getOrderTotal().intValue() : null);
         // Payments and custom fees need their own null check, because these lists can be null
         // even when the order is not.
         extraData.put("tempOrder_paymentsSize", tempOrder != null && tempOrder.getPayments() != null ? tempOrder.getPayments().size() : null);
         extraData.put("tempOrder_sendType", tempOrder != null ? tempOrder.getSendType() : null);
         extraData.put("tempOrder_serviceFee", tempOrder != null ? tempOrder.getServiceFee().intValue() : null);
         extraData.put("tempOrder_source", tempOrder != null ? tempOrder.getSource() : null);
         extraData.put("tempOrder_subtotal", tempOrder != null ? tempOrder.getSubtotal().intValue() : null);
         extraData.put("tempOrder_tip", tempOrder != null ? tempOrder.getTip().intValue() : null);
         extraData.put("tempOrder_customFee", tempOrder != null && tempOrder.getCustomFees() != null ? tempOrder.getCustomFees().size(): null);
         extraData.put("tempOrder_customFeeTotal", tempOrder != null ? tempOrder.getCustomFeeTotal().intValue() : null);


         extraData.put("tempPayment_amount", tempPayment != null ? tempPayment.getAmount().intValue() : null);
         extraData.put("tempPayment_amountBeforeTip", tempPayment != null ? tempPayment.getAmountBeforeTip().intValue() : null);
         extraData.put("tempPayment_signature", tempPayment != null ? tempPayment.getSignature() : null);
         extraData.put("tempPayment_tip", tempPayment != null ? tempPayment.getTip().intValue() : null);
         extraData.put("tempPayment_type", tempPayment != null ? tempPayment.getType() : null);
         extraData.put("tempPayment_surchargeAmount", tempPayment != null ? tempPayment.getSurchargeAmount().intValue() : null);

         // A null or empty list adds nothing, so the currentPayments0 keys are then absent rather
         // than null.
         if (currentPayments != null && currentPayments.size() > 0) {
            OrderPayment currentPayment0 = currentPayments.get(0);
            extraData.put("currentPayments0_amount", currentPayment0 != null ? currentPayment0.getAmount().intValue() : null);
            extraData.put("currentPayments0_amountBeforeTip", currentPayment0 != null ? currentPayment0.getAmountBeforeTip().intValue() : null);
            extraData.put("currentPayments0_signature", currentPayment0 != null ? currentPayment0.getSignature(): null);
            extraData.put("currentPayments0_tip", currentPayment0 != null ? currentPayment0.getTip().intValue(): null);
            extraData.put("currentPayments0_type", currentPayment0 != null ? currentPayment0.getType(): null);
            extraData.put("currentPayments0_surchargeAmount", currentPayment0 != null ? currentPayment0.getSurchargeAmount().intValue() : null);
         }

         // the following is just to give information to debug
         List<Map<String, Object>> USBDevices = new ArrayList<>();

         // The USB scan always uses VolleyHelper's context, whatever context the event is later
         // logged with.
         UsbManager mUsbManager = (UsbManager)VolleyHelper.getContext().getSystemService(Context.USB_SERVICE);
         if (mUsbManager != null) {
            HashMap<String, UsbDevice> usbDeviceList = mUsbManager.getDeviceList();

            for (UsbDevice device : usbDeviceList.values()) {
               Map<String, Object> item = new HashMap<String, Object>();
               item.put("vendor_id", device.getVendorId());
               item.put("device_name", device.getDeviceName());
               item.put("device_id", device.getDeviceId());
               item.put("product_id", device.getProductId());
               // getProductName needs API 21, so older devices omit product_name.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  item.put("product_name", device.getProductName());
               }
               // Records, for each attached device, whether the EMV reader and the RFID reader
               // each recognise it.
               item.put("mEmvSwipeReader_isUsbDevice", FCSDeviceManager.getEmvSwipeReader().isUsbDevice(device));
               item.put("mRFIDReader_isUsbDevice", FCSDeviceManager.getRFIDReader().isUsbDevice(device));
               item.put("hasPermission", mUsbManager.hasPermission(device));
               USBDevices.add(item);
            }
            extraData.put("USBDevices", USBDevices);
         }
      } catch (Exception e) {
         // A failure here stops any further keys from being added, but the event is still logged
         // below with the keys set so far.
         e.printStackTrace();
      }
      // Passes the enriched map to the two-argument overload, which supplies VolleyHelper's
      // context.
      logEvent("ShoppingCartActivity_" + action, extraData);
   }

   // replaces the value of a large JSON string field with a placeholder
   private String replaceLargeField(String responseBody, String field) {
      // Matches a quoted field name, optional spaces around the colon and a quoted value without
      // inner quotes, and rewrites every match. For example, "logo" : "abc" becomes
      // "logo":"HIDDEN_IN_LOG".
      return responseBody.replaceAll("\"" + field + "\"\\s*:\\s*\"[^\"]*\"", "\"" + field + "\":\"HIDDEN_IN_LOG\"");
   }

   /**
    * Records one HTTP exchange as an api_call event. A null responseBody skips masking and is
    * logged as null.
    */
   public void logResponse(String url, String requestHeader, String requestBody, int responseStatus, String responseHeader, String responseBody, String error) {
      Map<String, Object> extraData = new HashMap<>();
      extraData.put("url", url);
      extraData.put("request_header", requestHeader);
      extraData.put("request_body", requestBody);
      extraData.put("response_status", responseStatus);
      extraData.put("response_header", responseHeader);
      if (responseBody != null) {
         String[] largeFields = {"logo", "cashlessScreenBrand", "tipScreenBrand", "thankYouScreenBrand"};
         for (String field : largeFields) {
            // contains is a cheap pre-check; if the name appears only outside a quoted string
            // field, replaceAll finds no match and the body stays the same.
            if (responseBody.contains(field)) {
               responseBody = replaceLargeField(responseBody, field);
            }
         }
      }
      extraData.put("response_body", responseBody);
      extraData.put("error", error);
      logEvent(VolleyHelper.getContext(), "api_call", extraData);
   }

   public void logEvent(Context context, String action, Map<String, Object> extraData) {
      // Writes only when the global switch or this device's opt-in is on; otherwise the call does
      // nothing.
      if (enableFirebaseLog || optInFirebaseLog) {
         try {
            // Math.random() * 900 + 100 lies in [100, 1000), so the cast gives a three-digit
            // number from 100 to 999; for example, 0.5 gives 550.
            String logKeySuffix = String.valueOf((int) (Math.random() * 900 + 100));
            DatabaseReference logRef = getLogRef(logKeySuffix);

            // This local ANDROID_ID shadows the static field, so records carry ANDROID_ID rather
            // than the id passed to setDeviceId.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The cast requires the application object to be BestRingApp; if it is not, the
            // exception is caught below and the event is lost.
            BestRingApp app = (BestRingApp) context.getApplicationContext();

            SharedPreferences sharedPref = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            String companyName = sharedPref.getString("com.garbevia.bestring.pref.COMPANY_NAME", null);
            // A missing user id defaults to 0 and is logged as 0.
            long cashlessUserID = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
            String userName = sharedPref.getString("com.garbevia.bestring.pref.USER_NAME", null);
            String assetId = sharedPref.getString("com.garbevia.bestring.pref.ASSET_ID", null);
            String locationName = sharedPref.getString("com.garbevia.bestring.pref.LOCATION_NAME", null);

            List<String> activityNames = app.getActivityNames();

            Map<String, Object> eventData = new HashMap<>();
            eventData.put("time", System.currentTimeMillis());
            // Keeps the text before the first hyphen, so "6.1.60-542" gives "6.1.60".
            eventData.put("version", "6.1.60-542".split("-")[0]);
            eventData.put("build", 542);
            eventData.put("device_id", deviceId);
            if (ip == null) {
               WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
               ip = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            }
            eventData.put("ip", ip == null ? "" : ip);
            eventData.put("env", "development");
            // A caller can set log_level inside extraData; otherwise DEBUG is used.
            eventData.put("log_level", extraData.get("log_level") == null ? "DEBUG" : extraData.get("log_level"));
            eventData.put("company_name", companyName == null ? "" : companyName);
            eventData.put("clerk_name", userName == null ? "" : userName);
            eventData.put("cashless_user_id", cashlessUserID);
            // The most recent activity name is logged as the current page, or an empty string when
            // there is none.
            eventData.put("page", activityNames.isEmpty() ? "" : activityNames.get(activityNames.size() - 1));
            eventData.put("action", action);
            eventData.put("location_name", locationName);
            eventData.put("asset_id", assetId);

            eventData.put("walker_ksn", EmvSwipeReader.getFirstFourKSN() != null ? EmvSwipeReader.getFirstFourKSN() : "");
            eventData.put("walker_connected", EmvSwipeReader.isConnected());
            eventData.put("emvSwipeReader_isOpen", EmvSwipeReader.isOpen());
            eventData.put("emvSwipeReader_isConnected", EmvSwipeReader.isConnected());
            eventData.put("emvSwipeReader_isConnecting", EmvSwipeReader.isConnecting());
            eventData.put("emvSwipeReader_isRebooting", EmvSwipeReader.isRebooting());
            eventData.put("emvSwipeReader_isResetting", EmvSwipeReader.isResetting());
            eventData.put("rfidPeripheral_isConnected", RFIDPeripheral.isConnected());
            eventData.put("rfidTappedCount", EmvSwipeReader.getRfidTappedCount());
            eventData.put("rfidStarted", FCSDeviceManager.getRFIDStarted());
            eventData.put("firmware_version", EmvSwipeReader.getFirmwareVersion());
            eventData.put("terminal_setting_version", EmvSwipeReader.getTerminalSettingVersion());
            eventData.put("reader_connection_mode", EmvSwipeReader.getConnectionMode());
            eventData.put("reader_serial_number", EmvSwipeReader.getSerialNumber());
            // C2X is checked first, so a reader that reports both C2X and 3X is labelled C2X.
            eventData.put("reader_type", EmvSwipeReader.isC2XDevice() ? "C2X": EmvSwipeReader.is3XDevice() ? "3X": "UNKNOWN" );
            eventData.put("reader_is_wisepose", EmvSwipeReader.isWisePOSE() );
            eventData.put("sdk_version", BBDeviceController.getApiVersion() );
            eventData.put("reader_tamper_status", EmvSwipeReader.getTamperStatus() );
            eventData.put("reader_valid_key", EmvSwipeReader.isValidKey() );
            // A null state is logged as the text "null" instead of being left out.
            eventData.put("state_machine_state", EmvSwipeReader.getState() != null ? EmvSwipeReader.getState().toString() : "null" );

            // The caller's map is nested whole under extra_data, not merged into the top level.
            eventData.put("extra_data", extraData);

            // time is a Long held as Object, so + joins text: time 1234 with suffix 550 gives key
            // 1234550. Two records in the same millisecond collide only if their suffixes match.
            DatabaseReference specificRef = logRef.child(eventData.get("time") + logKeySuffix);
            // The write is not awaited and has no completion listener.
            specificRef.setValue(eventData);
         } catch (Exception e) {
            // Any exception while building the record is only logged, so the caller never sees it.
            Log.e(TAG, "logEvent error: ", e);
            e.printStackTrace();
         }
      }
   }

   /**
    * Chooses the database instance for a record from the last digit of its suffix, falling back to
    * the default URL, and returns that database's cached logs reference.
    */
   private DatabaseReference getLogRef(String logKeySuffix) {
      String databaseUrl = "https://logs-db.example/";

      if (logKeySuffix != null && !logKeySuffix.isEmpty()) {
         // Extract the last character of logKeySuffix
         char lastChar = logKeySuffix.charAt(logKeySuffix.length() - 1);

         // Convert the last character to an integer
         int lastInt = Character.getNumericValue(lastChar);

         // Calculate the index of the remote database instance
         int shardingCount = shardingList.size() + 1;

         // With two shard URLs, the count is 3. Suffix 457 gives 7 % 3 = 1, so shardingList.get(0)
         // is used; suffix 453 gives 3 % 3 = 0, which keeps the default URL.
         int instanceIndex = lastInt % shardingCount;

         // Index 0 keeps the default URL; with an empty list the count is 1, so the index is
         // always 0.
         if (instanceIndex > 0 && shardingList.size() >= instanceIndex) {
            databaseUrl = shardingList.get(instanceIndex - 1);
         }
      }

      // Check if the reference already exists for the given database URL
      if (logRefs.containsKey(databaseUrl)) {
         // Reuses the cached reference so repeated writes to the same URL don't ask
         // FirebaseDatabase for a new one.
         return logRefs.get(databaseUrl);
      }

      // getInstance(url) selects the database by URL, and every record goes under its logs node.
      DatabaseReference logRef = FirebaseDatabase.getInstance(databaseUrl).getReference("logs");
      logRefs.put(databaseUrl, logRef);

      return logRef;
   }
}
