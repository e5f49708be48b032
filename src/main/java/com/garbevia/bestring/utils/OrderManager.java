/*
 * Takes a finished order to one of three outcomes: sent live to the order server, queued in the
 * local database for background upload, or recorded as voided. processOrder stamps the order and
 * numbers its payments at call time. It then returns an Observable whose body runs on the
 * AsyncTask pool when subscribed, picks a route from the sending type, the tender mix and a
 * network and server-health check, and emits one ProcessOrderResult before completing. The helpers
 * share the two DAOs built in the constructor, strip card data from the same Order object before
 * history is saved, and record each outcome through batchLog.
 */
package com.garbevia.bestring.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.daos.VoidedOrderDao;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.ServerStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.enums.VoidReason;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.ProcessOrderResult;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.models.ValidationResult;
import com.garbevia.bestring.models.VoidedOrder;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.services.VoidedOrderUploadService;
import com.garbevia.bestring.webservices.VolleyHelper;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.ProcessPaymentResponse;
import com.garbevia.bestring.webservices.responses.ServerHealthResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import rx.Observable;
import rx.schedulers.Schedulers;

public class OrderManager {

    private static final String TAG = OrderManager.class.getName();

    /**
     * Built once per manager and reused by batchOrder, queueFinalize and
     * saveRealTimeHistoricalOrder; voidOrder and batchLog open their own DAOs on each call
     * instead.
     */
    private BatchedOrderDao batchedOrderDao;
    private HistoricalOrderDao historicalOrderDao;

    public OrderManager(Context caller) {
        batchedOrderDao = new BatchedOrderDao(caller);
        historicalOrderDao = new HistoricalOrderDao(caller);
    }

    /**
     * The steps before Observable.create run immediately on the calling thread, even if nothing
     * subscribes. Everything inside create runs once per subscription, so subscribing twice would
     * send or batch the same order twice.
     */
    public Observable<ProcessOrderResult> processOrder(final Context caller, final Order order, final OrderSendingType sendingType) {
        // This timestamp is the start point batchLog uses for processing time, and for a tab it
        // also becomes the close time.
        order.setTimestamp(Calendar.getInstance().getTimeInMillis());
        if (order.isTab()) {
            order.getTab().setCloseTimestamp(order.getTimestamp());
        }
        // compareTo is used so that 0.00 and 0 both count as zero, which equals would not do. A
        // fully discounted order gets one NO_PAYMENT_NEEDED payment here. That tender is not in
        // the cash-like list below, so such an order is not batched on tender alone.
        if (order.getGrandTotalBeforeVariableCharges().compareTo(BigDecimal.ZERO) == 0) {
            OrderPayment payment = new OrderPayment();
            payment.setType(TenderType.NO_PAYMENT_NEEDED);
            payment.setSendType(order.getSendType());
            order.getPayments().add(payment);
        }
        // Numbering is one-based and follows list order: order "A7" with two payments gets "A7-1"
        // and "A7-2". A NO_PAYMENT_NEEDED line added above is numbered too.
        int index = 1;
        for (OrderPayment orderPayment : order.getPayments()) {
            orderPayment.setOrderPaymentTabletGeneratedId(order.getOrderId() + "-" + index);
            index++;
        }
        return Observable.<ProcessOrderResult>create(subscriber -> {
            // Validation runs inside the subscription; on failure nothing is stored or sent and
            // only a log row is batched.
            ValidationResult validationResult = OrderValidator.validate(order);
            if (!validationResult.isValid()) {
                batchLog(caller, order, "Order validation failed: " + validationResult.getAllErrorMessages());
                subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_VALIDATION_ERROR,
                        validationResult.getAllErrorMessages()));
            } else if (order.getItems() == null || order.getItems().isEmpty()) {
                batchLog(caller, order, "Order has no items, no attempt to send it.");
                subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_CAN_NOT_PROCESS_EMPTY_ORDER));
            } else {
                // only orders paid entirely with cash-like tenders can be batched
                boolean canBatch = true;
                // For example, CASH plus COUPON_VARIABLE_VALUE stays batchable, while a single
                // card payment sets canBatch to false and ends the loop early. A null payment list
                // leaves canBatch true.
                if (order.getPayments() != null) {
                    for (OrderPayment orderPayment : order.getPayments()) {
                        if (orderPayment.getType() != TenderType.CASH &&
                                orderPayment.getType() != TenderType.FAST_CASH &&
                                orderPayment.getType() != TenderType.COUPON_VARIABLE_VALUE) {
                            canBatch = false;
                            break;
                        }
                    }
                }
                // The && short-circuits, so the health request is skipped without a connection.
                // Otherwise the check blocks for up to ten seconds, and it runs for every valid
                // order, including ones that end up batched.
                boolean hasNetworkConnection = NetworkUtils.hasNetworkConnection(caller) && isOrderServerAvailable(caller);
                // Store-only orders are never batched: without network the caller just gets
                // RESPONSE_NO_INTERNET. With network, history is saved as PROCESSED and the result
                // is passed on whatever its type.
                if (sendingType == OrderSendingType.SERVER_STORE_ONLY) {
                    if (hasNetworkConnection) {
                        final ProcessOrderResult result = sendRealTimeOrder(caller, order, Order.SendType.STORE_ONLY);
                        saveRealTimeHistoricalOrder(caller, order);
                        batchLog(caller, order, "Order successfully sent to store");
                        subscriber.onNext(result);
                    } else {
                        batchLog(caller, order, "Could not send order to store, no internet");
                        subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET));
                    }
                } else if (canBatch || sendingType == OrderSendingType.BATCH) {
                    // Payments are marked BATCHED before batchOrder serializes the order, so the
                    // queued JSON carries that send type.
                    for (OrderPayment orderPayment : order.getPayments()) {
                        orderPayment.setSendType(Order.SendType.BATCHED);
                    }
                    try {
                        batchOrder(caller, order);
                        batchLog(caller, order, "Order batched");
                        //the order was successfully batched
                        subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCHED));
                    } catch (SQLiteException ex) {
                        //an error occurred while trying to batch the order
                        Log.wtf(TAG, "An error occurred trying to batch an order", ex);
                        // Besides the local error counter, the SQLite message goes to Firebase as
                        // a BatchOrderError event; the two later batch paths only raise the
                        // counter.
                        MathUtils.increaseErrorCount(caller);
                        Map<String, Object> extraData = new HashMap<String, Object>();
                        extraData.put("error", ex.getMessage());
                        FirebaseLogUtils.getInstance().logEvent("BatchOrderError", extraData);
                        subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCH_ERROR));
                    }
                } else if (sendingType == OrderSendingType.REAL_TIME) {
                    if (hasNetworkConnection) {
                        final ProcessOrderResult result = sendRealTimeOrder(caller, order, Order.SendType.REAL_TIME);
                        if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {
                            saveRealTimeHistoricalOrder(caller, order);
                            batchLog(caller, order, "Order processed");
                        } else if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_VALIDATION_ERROR) {
                            String errorMessage = result.getMessage();
                            if (errorMessage == null || errorMessage.trim().isEmpty()) {
                                errorMessage = "Server rejected the order";
                            }
                            // The dialog needs an Activity and the UI thread; with any other
                            // Context the rejection is only logged.
                            if (caller instanceof Activity) {
                                final String finalErrorMessage = errorMessage;
                                Activity activity = (Activity) caller;
                                activity.runOnUiThread(() -> DialogHelper.showOKAlert(activity, finalErrorMessage,
                                        "Order Creation Failed", (dialog, which) -> dialog.dismiss()));
                            }
                            batchLog(caller, order, "Order rejected by server: " + errorMessage);
                        } else if (result.getType() == ProcessOrderResultType.RESPONSE_PROCESS_SERVER_ERROR) {
                            voidOrder(caller, order, VoidReason.SERVER_RESPONSE_IS_ERROR);
                            batchLog(caller, order, "Order processing received a server error, the order will be voided");
                        } else if (result.getType() != ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
                            voidOrder(caller, order, VoidReason.COMMUNICATION_FAILED);
                            batchLog(caller, order, "Error processing order:" + result.getType() + ", the order will be voided");
                        }
                        subscriber.onNext(result);
                    } else {
                        batchLog(caller, order, "Order processing error, no internet");
                        subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET));
                    }
                } else if (hasNetworkConnection) {
                    final ProcessOrderResult result = sendRealTimeOrder(caller, order, Order.SendType.REAL_TIME);
                    Log.i(TAG, "Server result: " + result.getType());
                    if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {
                        saveRealTimeHistoricalOrder(caller, order);
                        batchLog(caller, order, "Order processed");
                        subscriber.onNext(result);
                    } else if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
                        batchLog(caller, order, "Order declined");
                        subscriber.onNext(result);
                    } else {
                        //the order wasn't sent correctly, we need to batch it
                        try {
                            batchOrder(caller, order);
                            batchLog(caller, order, "Order batched");
                            //the order was successfully batched
                            subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCHED));
                        } catch (SQLiteException ex) {
                            //an error occurred while trying to batch the order
                            Log.wtf(TAG, "An error occurred trying to batch an order", ex);
                            MathUtils.increaseErrorCount(caller);
                            subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCH_ERROR));
                        }
                    }
                } else {
                    // No usable network: each remaining order is batched whatever its tender.
                    for (OrderPayment orderPayment : order.getPayments()) {
                        orderPayment.setSendType(Order.SendType.BATCHED);
                    }
                    try {
                        batchOrder(caller, order);
                        batchLog(caller, order, "Order batched");
                        //the order was successfully batched
                        subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCHED));
                    } catch (SQLiteException ex) {
                        //an error occurred while trying to batch the order
                        Log.wtf(TAG, "An error occurred trying to batch an order", ex);
                        MathUtils.increaseErrorCount(caller);
                        subscriber.onNext(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_BATCH_ERROR));
                    }
                }
            }
            // Each branch above emits a single result before this point.
            subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .doOnError(throwable -> {
                    voidOrder(caller, order, VoidReason.COMMUNICATION_FAILED);
                    Log.wtf(TAG, "An unexpected error occurred trying to process an order", throwable);
                });
    }

    /**
     * Serializes the order for the upload queue before cleanOrderPayments runs, so the queued JSON
     * keeps the full card data while the history copy does not; swapping those steps would queue
     * stripped payments. A SQLiteException from either save propagates to processOrder. If the
     * first save fails, no history row is written and the service is not started.
     */
    @SuppressWarnings("Duplicates")
    private void batchOrder(final Context caller, Order order) throws SQLiteException {
        // Set before serialization so the queued JSON carries the BATCHED send type.
        order.setSendType(Order.SendType.BATCHED);
        // batch the order
        BatchedOrder batchedOrder = new BatchedOrder();
        batchedOrder.setOrderId(order.getOrderId());
        batchedOrder.setMenuId(order.getMenuId());
        batchedOrder.setLocationId(order.getLocationId());
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        batchedOrder.setOrderJson(gson.toJson(order, Order.class));
        batchedOrderDao.save(batchedOrder);
        // we remove unneeded data for history
        cleanOrderPayments(order);
        HistoricalOrder historicalOrder = new HistoricalOrder(caller, order);
        historicalOrder.setStatus(OrderStatus.BATCHED);
        historicalOrderDao.save(historicalOrder);
        // we start the batch upload service
        caller.startService(new Intent(caller, BatchedOrderUploadService.class));
    }

    /**
     * Same queue-then-history sequence as batchOrder, but the queued row is flagged to finalize an
     * open order and carries expiresAt, and the order's own send type is left unchanged. It runs
     * on the caller's thread and lets SQLiteException through.
     */
    public void queueFinalize(Context caller, Order finalizeOrder, long expiresAt) throws SQLiteException {
        // batch the order
        BatchedOrder batchedOrder = new BatchedOrder();
        batchedOrder.setOrderId(finalizeOrder.getOrderId());
        batchedOrder.setMenuId(finalizeOrder.getMenuId());
        batchedOrder.setLocationId(finalizeOrder.getLocationId());
        batchedOrder.setFinalizeOpenOrder(true);
        batchedOrder.setExpiresAt(expiresAt);
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        batchedOrder.setOrderJson(gson.toJson(finalizeOrder, Order.class));
        batchedOrderDao.save(batchedOrder);
        // we remove unneeded data for history
        cleanOrderPayments(finalizeOrder);
        HistoricalOrder historicalOrder = new HistoricalOrder(caller, finalizeOrder);
        historicalOrder.setStatus(OrderStatus.BATCHED);
        historicalOrderDao.save(historicalOrder);
        // we start the batch upload service
        caller.startService(new Intent(caller, BatchedOrderUploadService.class));
    }

    /**
     * Changes the caller's order: payments are set to null before serialization, so the voided
     * record holds no payment data, and later code that loops over this order's payments would
     * fail. A missing send type defaults to BATCHED. A SQLiteException from save is not caught
     * here.
     */
    private void voidOrder(final Context caller, Order order, VoidReason voidReason) throws SQLiteException {
        VoidedOrder voidedOrder = new VoidedOrder();
        voidedOrder.setOrderId(order.getOrderId());
        voidedOrder.setVoidReason(voidReason);
        voidedOrder.setMenuId(order.getMenuId());
        voidedOrder.setLocationId(order.getLocationId());
        VoidedOrderDao voidedOrderDao = new VoidedOrderDao(caller);
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        order.setPayments(null);
        if (order.getSendType() == null) order.setSendType(Order.SendType.BATCHED);
        voidedOrder.setOrderJson(gson.toJson(order, Order.class));
        voidedOrderDao.save(voidedOrder);
        caller.startService(new Intent(caller, VoidedOrderUploadService.class));
    }

    /**
     * Strips card data from the order in place and saves it as PROCESSED; unlike the batch paths
     * it starts no upload service.
     */
    public void saveRealTimeHistoricalOrder(final Context caller, Order order) {
        // we remove unneeded data for history
        cleanOrderPayments(order);
        HistoricalOrder historicalOrder = new HistoricalOrder(caller, order);
        historicalOrder.setStatus(OrderStatus.PROCESSED);
        historicalOrderDao.save(historicalOrder);
    }

    /**
     * Returns true only when the health endpoint answers within ten seconds with a body whose
     * status parses to UP. A timeout, HTTP error, parse failure or null response all land in the
     * catch and return false after raising the error counter. Blocks the calling thread while
     * waiting.
     */
    private boolean isOrderServerAvailable(final Context caller) {
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        String url = caller.getString(R.string.server_order_handler_url) + "/management/health";
        JsonObjectRequest request = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        VolleyHelper.addSingleTryRequest(request);
        try {
            JSONObject response = requestFuture.get(10, TimeUnit.SECONDS);
            Gson gson = new Gson();
            ServerHealthResponse parsedResponse = null;
            parsedResponse = gson.fromJson(response.toString(), ServerHealthResponse.class);
            Log.i(TAG, response.toString());
            return parsedResponse != null && parsedResponse.status == ServerStatus.UP;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(caller);
            return false;
        }
    }

    /**
     * Stamps the send type on the order and each payment, posts the order and maps the reply to a
     * result type. Every Exception is caught, counted and turned into a result, so callers only
     * inspect the type.
     */
    private ProcessOrderResult sendRealTimeOrder(final Context caller, final Order order, final Order.SendType sendType) {
        order.setSendType(sendType);
        for (OrderPayment orderPayment : order.getPayments()) {
            orderPayment.setSendType(sendType);
        }
        try {
            ProcessPaymentResponse parsedResponse = VolleyManager.executeUploadOrderRequest("/api/v2/orders", order);
            if (parsedResponse.code == FCSResponse.Code.OK) {
                // With code OK and APPROVED, EMV data takes precedence over order ID and
                // reference: a reply carrying both returns only the EMV data. Approved with
                // orderId 0 or an empty reference yields a bare PROCESSED.
                if (parsedResponse.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                    if (parsedResponse.content.getEmvData() != null && !parsedResponse.content.getEmvData().isEmpty()) {
                        return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED,
                                parsedResponse.content.getEmvData());
                    } else if (parsedResponse.content.getOrderId() > 0 && parsedResponse.content.getReference() != null && !parsedResponse.content.getReference().isEmpty()) {
                        return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED,
                                parsedResponse.content.getOrderId(), parsedResponse.content.getReference());
                    } else {
                        return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED);
                    }
                } else if (parsedResponse.content.getPaymentResult() == ProcessedPaymentResult.DECLINED) {
                    return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_DECLINED, parsedResponse.content.getResultMessage());
                } else {
                    return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR, parsedResponse.content.getResultMessage());
                }
            } else {
                // A non-OK code becomes RESPONSE_PROCESS_SERVER_ERROR carrying the response's own
                // message.
                return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_SERVER_ERROR, parsedResponse.message);
            }
        } catch (TimeoutException e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(caller);
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT);
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(caller);
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED);
        } catch (ExecutionException e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(caller);
            // If ErrorParser turns the Volley error into a non-empty message, the order is treated
            // as rejected by the server and surfaces as a validation error with that text. An
            // empty message falls through to connect-failed.
            if (e.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError) e.getCause();
                String errorMessage = ErrorParser.getErrorMessage(volleyError);
                if (!errorMessage.isEmpty()) {
                    return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_VALIDATION_ERROR, errorMessage);
                }
            }
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(caller);
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED);
        }
    }

    /**
     * Changes the payments in place, so it must run after anything that needs the raw card data,
     * such as the upload-queue JSON. Credit-card payments lose number and encrypted expiry.
     * AnywhereCommerce swipe data is replaced by a new object keeping only cardholder name and
     * masked PAN. EMV payments lose the encrypted online message and its KSN. Other tender types
     * are left untouched.
     */
    @SuppressWarnings("Duplicates")
    private void cleanOrderPayments(Order order) {
        // we remove unneeded data for history
        for (OrderPayment orderPayment : order.getPayments()) {
            if (orderPayment instanceof OrderPaymentCreditCard) {
                OrderPaymentCreditCard orderPaymentMagTek = (OrderPaymentCreditCard) orderPayment;
                orderPaymentMagTek.getCreditCardInfo().setEncryptedExpirationYear(null);
                orderPaymentMagTek.getCreditCardInfo().setEncryptedExpirationMonth(null);
                orderPaymentMagTek.getCreditCardInfo().setNumber(null);
            } else if (orderPayment instanceof OrderPaymentAnywhereCommerce) {
                OrderPaymentAnywhereCommerce orderPaymentAWC = (OrderPaymentAnywhereCommerce) orderPayment;
                // A fresh object drops all other swipe fields at once instead of clearing them one
                // by one.
                EmvSwipeData emvSwipeData = new EmvSwipeData();
                emvSwipeData.setCardholderName(orderPaymentAWC.getEmvSwipeData().getCardholderName());
                emvSwipeData.setMaskedPAN(orderPaymentAWC.getEmvSwipeData().getMaskedPAN());
                orderPaymentAWC.setEmvSwipeData(emvSwipeData);
            } else if (orderPayment instanceof OrderPaymentEMV) {
                OrderPaymentEMV orderPaymentEMV = (OrderPaymentEMV) orderPayment;
                orderPaymentEMV.getEmvData().setEncOnlineMessage(null);
                orderPaymentEMV.getEmvData().setOnlineMessageKsn(null);
            }
        }
    }

    /**
     * Failures are caught and logged, so a logging error never changes the order result.
     * Processing time is measured from the timestamp processOrder set: set at 1000 ms and logged
     * at 1450 ms gives 450.
     */
    private void batchLog(final Context caller, final Order order, String description) {
        try {
            long currentTimestamp = Calendar.getInstance().getTimeInMillis();
            TabletStatusReport logData = NetworkUtils.generateTabletStatusReport(caller, LogType.ORDER_PROCESSING);
            logData.setProcessingTime(currentTimestamp - order.getTimestamp());
            logData.setTabletGeneratedId(order.getOrderId());
            logData.setEventTabletMessage(description);
            // A separate try, so a missing Wi-Fi service or SSID still lets the log row be saved
            // without it.
            try {
                final WifiManager wifiManager = (WifiManager) caller.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                // Drops the first and last character, the double quotes getSSID puts around a
                // UTF-8 network name.
                logData.setWifiSSID(ssid.substring(1, ssid.length() - 1));
            } catch (Exception ex) {
                Log.e(TAG, "Could not add SSID to Order Processing Time batched log", ex);
                MathUtils.increaseErrorCount(caller);
            }
            BatchedLog batchedLog = new BatchedLog();
            Gson gson = new Gson();
            batchedLog.setJson(gson.toJson(logData));
            BatchedLogDao dao = new BatchedLogDao(caller);
            dao.save(batchedLog);
            // Each log starts the upload service; starting a service that is already running just
            // delivers another start request to it.
            caller.startService(new Intent(caller, BatchedLogUploadService.class));
        } catch (Exception ex) {
            Log.e(TAG, "Unable to batch the log or start the service for order processing time", ex);
            MathUtils.increaseErrorCount(caller);
        }
    }
}
