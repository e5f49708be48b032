/*
 * Sends queued orders to the order server one at a time, taking whichever row dao.peek returns.
 * Open orders flagged for finalizing go through sendFinalize as a PUT, and the rest are POSTed to
 * /api/v2/orders. On success the row is deleted and the matching historical order is marked SENT.
 * An unanswered or non-OK request rotates the order to the end of the queue, and the rotation
 * stops when the first failed order comes round again. An HTTP 400 or a refused finalize marks the
 * order as an error. mRunning keeps one request in flight, and orders left at destroy schedule a
 * restart alarm.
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
import com.android.volley.VolleyError;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.enums.OrderErrorType;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.utils.OrderErrorHandler;
import com.garbevia.bestring.utils.PendingFinalize;
import com.garbevia.bestring.webservices.OpenOrderClient;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.bestring.webservices.responses.OpenOrderFinalizeResponse;
import com.garbevia.bestring.webservices.responses.ProcessPaymentResponseContent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BatchedOrderUploadService extends Service {
    private final static String TAG = BatchedOrderUploadService.class.getName();

    private BatchedOrderDao dao;
    /**
     * The order whose request is in flight; the response callbacks act on it.
     */
    private BatchedOrder currentOrder;
    /**
     * The first order that failed in the current rotation. When it fails again, every queued order
     * has been tried once, so the service stops. It is cleared after each success, rejection or
     * answered finalize.
     */
    private BatchedOrder firstNonProcessedOrder;
    private boolean mRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        dao = new BatchedOrderDao(this);
        mRunning = false;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancels any restart alarm left by onDestroy; getPendingIntent rebuilds the same service
        // intent with request code 0.
        alarmManager.cancel(getPendingIntent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unlike the log service, the first send starts at once; while a send is in flight this
        // call does nothing.
        executeNext();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Orders still queued make the alarm restart the service through onStartCommand five
        // minutes later.
        if (dao.getBatchedOrdersCount() > 0) {
            long alarmTime = System.currentTimeMillis() + (5 * 60_000); // 5 minutes
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, alarmTime, getPendingIntent());
        }

        super.onDestroy();
    }

    private PendingIntent getPendingIntent() {
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE : 0;

        Intent serviceIntent = new Intent(this, BatchedOrderUploadService.class);
        PendingIntent pendingIntent = PendingIntent.getService(
                this,
                0,
                serviceIntent,
                flags
        );

        return pendingIntent;
    }

    private void executeNext() {
        if (mRunning) {
            return;
        }

        // Either no network or an empty queue stops the service before anything is peeked.
        if (NetworkUtils.hasNetworkConnection(this) && dao.getBatchedOrdersCount() > 0) {
            currentOrder = dao.peek();

            if (currentOrder != null) {
                mRunning = true;
                Log.i(TAG, "Sending batched order with id: " + currentOrder.getOrderId());

                // Open orders are finalized instead of submitted.
                if (currentOrder.isFinalizeOpenOrder()) {
                    // mRunning is already set, so the finalize path also blocks other sends until
                    // it resolves.
                    sendFinalize();
                    return;
                }

                VolleyManager.executeOrderServerRequest(Request.Method.POST, "/api/v2/orders", GenericResponse.class, currentOrder.getOrderJson(), response -> {
                    // A non-OK body keeps the order and goes through the rotation in onFailure,
                    // unlike an HTTP 400, which is handled as a rejection.
                    if (response.code == FCSResponse.Code.OK) {
                        onSuccess();
                    } else {
                        // KEEP THE TRANSACTION IN DB
                        Log.e(TAG, "Server message: " + response.message);
                        onFailure();
                    }
                }, error -> {
                    Log.e(TAG, error.toString());
                    // Only status 400 counts as a rejection. Other statuses, or no response at
                    // all, go to onFailure and keep the order queued.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                        onServerRejection(error);
                    } else {
                        onFailure();
                    }
                });
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Finalizes the queued open order. A NOT_FOUND answer means the server voided it; otherwise the order
     * is sent on when every payment in the answer was approved, and marked as an order error when not.
     */
    private void sendFinalize() {
        // With the debug switch on, the order is rotated like an unanswered request, and
        // PendingFinalize is notified of the change.
        if (PendingFinalize.debugFailFinalize(this)) {
            // Debug switch: fail the finalize without sending, as if there were no connectivity.
            onFailure();
            PendingFinalize.changed();
            return;
        }

        VolleyManager.executeOrderServerRequest(Request.Method.PUT,
                OpenOrderClient.finalizePath(currentOrder.getOrderId()),
                OpenOrderFinalizeResponse.class, currentOrder.getOrderJson(), response -> {
                    if (response.code == FCSResponse.Code.NOT_FOUND) {
                        // The server no longer has the open order: clear it as voided.
                        Log.i(TAG, "SPLIT open order " + currentOrder.getOrderId() + " was voided by the server");
                        PendingFinalize.endVoidedByServer(this, currentOrder);
                        // The in-flight state is cleared here directly rather than through
                        // onSuccess, so no historical order is marked SENT.
                        mRunning = false;
                        currentOrder = null;
                        firstNonProcessedOrder = null;
                        executeNext();
                        PendingFinalize.changed();
                        return;
                    }

                    // The server accepted the submission, but a payment may still have been refused.
                    ProcessPaymentResponseContent refused = null;
                    // Stops at the first payment that is not APPROVED; later payments are not
                    // inspected.
                    if (response.content != null) {
                        for (ProcessPaymentResponseContent r : response.content) {
                            if (r.getPaymentResult() != ProcessedPaymentResult.APPROVED) {
                                refused = r;
                                break;
                            }
                        }
                    }

                    // A missing or empty payment list also counts as refused. For example, content
                    // [APPROVED, DECLINED] gives FINALIZE_DECLINED with the declined payment's
                    // message, while null content gives FINALIZE_REFUSED with the response
                    // message.
                    if (response.content == null || response.content.isEmpty() || refused != null) {
                        // Refused: mark the order as an error and move to the next order.
                        OrderErrorType type = refused != null
                                && refused.getPaymentResult() == ProcessedPaymentResult.DECLINED
                                ? OrderErrorType.FINALIZE_DECLINED
                                : OrderErrorType.FINALIZE_REFUSED;
                        String message = refused != null ? refused.getResultMessage() : response.message;
                        Log.i(TAG, "SPLIT open order " + currentOrder.getOrderId() + " refused at finalize: " + message);
                        // When there is no message, the error type's name is used in its place.
                        dao.markAsOrderError(currentOrder, type, message != null ? message : type.name());
                        mRunning = false;
                        firstNonProcessedOrder = null;
                        executeNext();
                    } else {
                        // Finalized: close the order like any other sent order.
                        Log.i(TAG, "SPLIT open order " + currentOrder.getOrderId() + " finalized from the queue");
                        onSuccess();
                    }
                    // PendingFinalize is notified after every answered outcome, once the queue
                    // step above has run.
                    PendingFinalize.changed();
                }, error -> {
                    // No answer: keep the order in the queue.
                    Log.w(TAG, "SPLIT open order " + currentOrder.getOrderId() + ": finalize unanswered: " + error);
                    onFailure();
                    PendingFinalize.changed();
                });
    }

    private void onSuccess() {
        // The queued row is deleted first. If no historical order has the same id, the delete is
        // the only change.
        dao.delete(currentOrder);
        HistoricalOrderDao historicalOrderDao = new HistoricalOrderDao(this);
        HistoricalOrder historicalOrderExample = new HistoricalOrder();
        historicalOrderExample.setOrderId(currentOrder.getOrderId());
        // The probe has only orderId set, so the lookup matches on that id.
        HistoricalOrder historicalHalfOrder = historicalOrderDao.findOneByExample(historicalOrderExample);
        if (historicalHalfOrder != null) {
            historicalHalfOrder.setStatus(OrderStatus.SENT);
            historicalOrderDao.update(historicalHalfOrder);
        }

        mRunning = false;
        currentOrder = null;
        firstNonProcessedOrder = null;
        // Moves straight on to the next queued order.
        executeNext();
    }

    private void onFailure() {
        mRunning = false;
        // With one order or none left there is nothing to rotate past, so the service stops and
        // the destroy alarm retries later. Example with A, B, C: A fails, is remembered and moves
        // to the end; B and C fail and move; A is peeked again, fails, and the matching ids stop
        // the service.
        if (dao.getBatchedOrdersCount() > 1) {
            if (firstNonProcessedOrder == null) {
                firstNonProcessedOrder = currentOrder;
                moveOrderToEndAndContinue();
            } else {
                if (firstNonProcessedOrder.getOrderId().equals(currentOrder.getOrderId())) {
                    // Looks like we already processed the whole list
                    stopSelf();
                } else {
                    moveOrderToEndAndContinue();
                }
            }
        } else {
            stopSelf();
        }
    }

    private void moveOrderToEndAndContinue() {
        try {
            // If the move throws, it is logged and recorded in Crashlytics, and executeNext still
            // runs, so the same order may be peeked again.
            dao.moveOrderToEnd(currentOrder);
        } catch (SQLiteException e) {
            Log.e(TAG, "Move transaction to end failed, could not save it");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        executeNext();
    }

    private void onServerRejection(VolleyError error) {
        // Hands the handler the DAO's error marker, so the rejection is recorded on the queued
        // row.
        OrderErrorHandler.handleServerRejection(this, currentOrder, dao::markAsOrderError, error);
        mRunning = false;
        // Cleared so that the next failure starts a fresh rotation.
        firstNonProcessedOrder = null;
        executeNext();
    }
}
