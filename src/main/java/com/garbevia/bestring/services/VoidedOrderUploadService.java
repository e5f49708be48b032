/*
 * Uploads voided orders queued in VoidedOrderDao to the order server, one request at a time.
 * executeNext peeks the head of the queue and sends it as a PUT; the reply leads to onSuccess,
 * which deletes the order and marks its historical order as void sent, to onServerRejection for a
 * 400 reply, or to onFailure, which moves the order to the end. Each of these calls executeNext
 * again, so the service drains the queue until it is empty, offline, or every remaining order has
 * failed once in a row. onDestroy schedules a restart in five minutes while batched voids remain.
 */
package com.garbevia.bestring.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.daos.VoidedOrderDao;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.VoidedOrder;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.utils.OrderErrorHandler;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.VoidOrderResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class VoidedOrderUploadService extends Service {

    private final static String TAG = VoidedOrderUploadService.class.getName();

    private VoidedOrderDao dao;
    /**
     * True while a void request is in flight. Every callback clears it before calling executeNext,
     * which otherwise returns at once.
     */
    private boolean mRunning;
    private VoidedOrder currentOrder;
    /**
     * First order that failed since the last success or rejection. When it fails again, every
     * queued order has failed in turn without progress, and the service stops.
     */
    private VoidedOrder firstNonProcessedOrder;

    @Override
    public void onCreate() {
        super.onCreate();

        dao = new VoidedOrderDao(this);
        mRunning = false;

        // Removes any restart alarm set by an earlier instance's onDestroy, since this instance is
        // about to work through the queue itself.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (dao.getBatchedVoidsCount() > 0) {
            // 300000 ms is five minutes; no alarm is set when the queue is empty, so the service
            // stays stopped until started again.
            long time = System.currentTimeMillis() + 300000L;
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, time, getPendingIntent());
        }
        super.onDestroy();
    }

    private PendingIntent getPendingIntent() {
        int flag = 0;

        if (Build.VERSION.SDK_INT >= 23)
            flag = PendingIntent.FLAG_IMMUTABLE;

        return PendingIntent.getService(this, 0, new Intent(this, VoidedOrderUploadService.class), flag);
    }

    private void executeNext() {
        if (mRunning) return;

        // Without a network connection or with no batched voids the service stops, and onDestroy
        // then schedules a retry only if voids remain.
        if (NetworkUtils.hasNetworkConnection(this) && dao.getBatchedVoidsCount() > 0) {
            currentOrder = dao.peek();

            if (currentOrder != null) {
                mRunning = true;
                Log.i(TAG, "Sending voided order with id: " + currentOrder.getOrderId());

                // Create params map
                Gson gson = new Gson();
                Map<String, Object> params = new HashMap<>();
                params.put("orderId", currentOrder.getOrderId());
                params.put("batch", true);
                // The void reason is sent as its enum ordinal, so the value depends on the
                // declaration order of the reason constants.
                params.put("reason", currentOrder.getVoidReason().ordinal());

                // Deserialize order if available and set send type to batched
                Order order = gson.fromJson(currentOrder.getOrderJson(), Order.class);
                // A send type already present in the stored order is kept; only a missing one
                // becomes BATCHED.
                if (order != null && order.getSendType() == null)
                    order.setSendType(Order.SendType.BATCHED);
                params.put("order", order);

                // Send request to void order
                VolleyManager.executeOrderServerRequest(Request.Method.PUT, "/api/v1/orders/void",
                    VoidOrderResponse.class, params,
                    new Response.Listener<VoidOrderResponse>() {
                        @Override
                        public void onResponse(VoidOrderResponse response) {
                            // An OK reply alone is not success: the payment result must be
                            // APPROVED, otherwise the order is handled like a network failure and
                            // retried later.
                            if ((response.code == FCSResponse.Code.OK) && (response.content != null)) {
                                if (response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED)
                                    onSuccess();
                                else {
                                    Log.e(TAG, "Server message: " + response.content.getResultMessage());
                                    onFailure();
                                }
                            } else {
                                Log.e(TAG, "Server message: " + response.message);
                                onFailure();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.toString());
                            // A 400 reply goes to onServerRejection and leaves the retry cycle;
                            // every other error, including one with no response at all, goes to
                            // onFailure.
                            if (error.networkResponse != null && error.networkResponse.statusCode == 400)
                                onServerRejection(error);
                            else
                                onFailure();
                        }
                    }
                );
            } else
                stopSelf();
        } else
            stopSelf();
    }

    private void onSuccess() {
        dao.delete(currentOrder);

        HistoricalOrder historicalOrder = new HistoricalOrder();
        historicalOrder.setOrderId(currentOrder.getOrderId());
        HistoricalOrderDao historicalOrderDao = new HistoricalOrderDao(this);
        // The historical order is looked up by order id only; if none is found the upload still
        // counts as done.
        historicalOrder = historicalOrderDao.findOneByExample(historicalOrder);
        if (historicalOrder != null) {
            historicalOrder.setStatus(OrderStatus.VOID_SENT);
            historicalOrderDao.update(historicalOrder);
        }

        mRunning = false;
        currentOrder = null;
        // The queue has changed, so the failure cycle starts over from the next order that fails.
        firstNonProcessedOrder = null;

        executeNext();
    }

    private void onFailure() {
        mRunning = false;

        // With one order left, moving it would send it again at once, so the service stops
        // instead. Example with A, B, C all failing: A becomes the first failure and moves, giving
        // B, C, A; B and C follow, giving A, B, C; when A fails again its order id matches and the
        // service stops.
        if (dao.getBatchedVoidsCount() > 1) {
            if (firstNonProcessedOrder == null) {
                firstNonProcessedOrder = currentOrder;
                moveOrderToEndAndContinue();
            } else {
                if (firstNonProcessedOrder.getOrderId().equals(currentOrder.getOrderId()))
                    stopSelf();
                else
                    moveOrderToEndAndContinue();
            }
        } else
            stopSelf();
    }

    private void moveOrderToEndAndContinue() {
        // The old row is deleted through a VoidedOrder that carries only its id, and currentOrder
        // is saved again with id 0 as a new entry.
        VoidedOrder idSetter = new VoidedOrder();
        idSetter.setId(currentOrder.getId());

        currentOrder.setId(0L);

        try {
            dao.delete(idSetter);
            dao.save(currentOrder);
        } catch (SQLiteException e) {
            Log.e(TAG, "Move transaction to end failed, could not save it");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        executeNext();
    }

    private void onServerRejection(VolleyError error) {
        // The handler receives dao::markAsOrderError to record the order error, together with the
        // rejected order and the Volley error.
        OrderErrorHandler.handleServerRejection(this, currentOrder, dao::markAsOrderError, error);
        mRunning = false;
        // A rejection counts as progress, so the failure cycle marker is reset as after a success.
        firstNonProcessedOrder = null;
        executeNext();
    }
}
