/*
 * Handles Firebase Cloud Messaging: every incoming message is logged as an analytics event, and a
 * notification message's "data" field is parsed as an EXOCart and forwarded to the app as an
 * ordered broadcast. The static previousEXOCart holds the last cart that was forwarded; when a new
 * cart has the same local order id and allows upticks only, it is dropped if any product's
 * quantity fell or any earlier product is missing. onNewToken stores a refreshed token in shared
 * preferences and sends it to the server with the stored tablet id.
 */
package com.garbevia.bestring.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.garbevia.bestring.models.EXOCart;
import com.garbevia.bestring.models.EXOCartItem;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NotificationService extends FirebaseMessagingService {
    private final static String TAG = NotificationService.class.getName();
    /**
     * Static, so it outlives a single service instance for the life of the process; only carts
     * that pass the uptick check replace it, so a dropped cart is never the baseline for the next
     * comparison.
     */
    private static EXOCart previousEXOCart;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "Push Notification Received, From: " + remoteMessage.getFrom());

        Map<String, Object> params = new HashMap<>();
        params.put("data", remoteMessage.getData().get("data"));
        // getNotification is null for data-only messages, which are logged here with an empty
        // title but not forwarded below.
        params.put("title", remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : "");
        params.put("from", remoteMessage.getFrom());
        FirebaseLogUtils.getInstance().logEvent("NotificationService_onMessageReceived", params);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Message Notification Title of Firebase: " + remoteMessage.getNotification().getTitle());
            Log.i(TAG, "Message Notification Data of Firebase: " + remoteMessage.getData().get("data"));

            // Gson returns null for a missing or null "data" value. A notification without data
            // carries no cart and is dropped.
            EXOCart newEXOCart = new Gson().fromJson(remoteMessage.getData().get("data"), EXOCart.class);
            if (newEXOCart == null) {
                return;
            }

            // For the same order with upticks only allowed, drop carts where an item was decreased or removed
            if (previousEXOCart != null &&
                Objects.equals(previousEXOCart.getLocalOrderId(), newEXOCart.getLocalOrderId()) &&
                newEXOCart.isAllowUptickOnly()) {
                // Product id to previous item. Items with a null id are not tracked, and among
                // duplicate ids the later item wins.
                Map<Long, EXOCartItem> previousItemsMap = new HashMap<>();

                for (EXOCartItem item : previousEXOCart.getItems()) {
                    if (item.getProductId() != null)
                        previousItemsMap.put(item.getProductId(), item);
                }

                boolean itemDecreased = false;
                EXOCartItem itemDecreasedRecord = null;
                // Matched products leave the map, so after the loop it holds only earlier products
                // the new cart lacks. Example: previous A×2, B×1 and new A×3 leaves B, so the cart
                // counts as decreased with removedItemsCount 1; new A×1 instead stops at A because
                // 1 < 2.
                for (EXOCartItem item : newEXOCart.getItems()) {
                    if (item.getProductId() != null &&
                        previousItemsMap.containsKey(item.getProductId())) {
                        EXOCartItem prevItem = previousItemsMap.get(item.getProductId());
                        if (prevItem != null && item.getQuantity() < prevItem.getQuantity()) {
                            itemDecreased = true;
                            itemDecreasedRecord = item;
                            break;
                        } else
                            previousItemsMap.remove(item.getProductId());
                    }
                }

                if (!itemDecreased && !previousItemsMap.isEmpty())
                    itemDecreased = true;

                if (itemDecreased) {
                    if (itemDecreasedRecord != null) {
                        params = new HashMap<>();
                        params.put("productId", itemDecreasedRecord.getProductId());
                        // The decreased item is still in the map because the loop breaks before
                        // removing it, so this lookup finds its previous quantity.
                        params.put("previousQuantity", previousItemsMap.get(itemDecreasedRecord.getProductId()).getQuantity());
                        params.put("currentQuantity", itemDecreasedRecord.getQuantity());
                        FirebaseLogUtils.getInstance().logEvent("exoItemDecreased", params);
                    } else {
                        params = new HashMap<>();
                        params.put("removedItemsCount", previousItemsMap.size());
                        FirebaseLogUtils.getInstance().logEvent("exoItemDecreased", params);
                    }

                    Log.i(TAG, "Message Notification exoItem " + (itemDecreasedRecord != null ? "quantity " : "") + "decreased");
                    return;
                }
            }

            // Parsed a second time, so previousEXOCart is a separate object from newEXOCart, which
            // goes into the broadcast extra.
            previousEXOCart = new Gson().fromJson(remoteMessage.getData().get("data"), EXOCart.class);

            Intent outIntent = new Intent();
            outIntent.setAction("com.garbevia.bestring.broadcast.BROADCAST_REMOTE_ORDER");
            outIntent.putExtra("com.garbevia.bestring.extra.EXTRA_NOTIFICATION_DATA", newEXOCart);
            // An ordered broadcast reaches receivers one at a time in priority order, and any of
            // them may abort it.
            VolleyHelper.getContext().sendOrderedBroadcast(outIntent, null);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putString("com.garbevia.bestring.pref.FIREBASE_TOKEN", token);
        // apply writes to disk asynchronously; the in-memory preferences already hold the token
        // for later reads in this process.
        prefEditor.apply();

        Map<String, Object> params = new HashMap<>();
        params.put("source", "onNewToken");
        params.put("token", token);
        FirebaseLogUtils.getInstance().logEvent("firebase_token", params);

        // 0 when no tablet id has been stored yet; that value is passed to updateTablet as is.
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0L);
        NetworkUtils.updateTablet(tabletId, token);
    }
}
