/*
 * Charges a card payment against a shared cloud tab from inside the EMV card-reader dialog, then
 * reports the outcome to the reader and to the host activity. doOnlineVerification builds a
 * CloudTabToPay from the ShoppingCart's current CloudTab. If the tab already has stored payments,
 * it first deletes the most recent one. Next it PUTs the tab's current totals (keeping the tab
 * locked) and then POSTs the payment. handlePaymentResult turns every outcome into reader
 * feedback, local storage changes, an alert or a listener call. A timeout triggers reSyncTab,
 * which reads the tab back to find out what the server actually recorded. Each step passes the
 * same CloudTabToPay along, and the tab's updatedAt value is refreshed from server responses
 * between steps.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.StoredCloudTabPaymentStatus;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.ProcessOrderResult;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.StoredCloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTab;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTabToPay;
import com.garbevia.bestring.models.cloudtabs.CloudTabToUpdate;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CloudTabProcessPaymentResponse;
import com.garbevia.bestring.webservices.responses.DeleteCloudTabPaymentResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.FullCloudTabResponse;
import com.garbevia.bestring.webservices.responses.UpdateCloudTabResponse;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * EMV dialog for cloud tabs; payment submission goes through the tabs API instead of a regular
 * order, and the dialog reports back through two listeners: its own CloudTabEMVDialogListener and
 * the inherited mListener for cancellations.
 */
public class CloudTabEMVDialog extends EMVDialog {

    /**
     * Used as the log tag for the Log.e calls below, including the ones made on success.
     */
    private final static String TAG = CloudTabEMVDialog.class.getName();

    /** Listener notified about the payment result */
    private CloudTabEMVDialogListener listener;

    /** Payment currently being sent */
    private CloudTabPayment tempPayment;

    /**
     * Generate a new instance from the parameters
     *
     * @return a new instance of our dialog
     */
    public static CloudTabEMVDialog newInstance(boolean swipeEnabled, boolean emvEnabled, BigDecimal mTip, OrderPayment payment) {
        // The argument keys must match the ones EMVDialog reads back; the tip is stored as a
        // Serializable BigDecimal and the payment as a Parcelable.
        Bundle args = new Bundle();
        args.putSerializable("tip", mTip);
        args.putParcelable("payment", payment);
        args.putBoolean("swipe_enabled", swipeEnabled);
        args.putBoolean("emv_enabled", emvEnabled);
        CloudTabEMVDialog fragment = new CloudTabEMVDialog();
        fragment.setArguments(args);
        // Non-cancelable, so back presses and outside taps cannot close the dialog while a payment
        // is in flight; only the dismiss() calls below close it.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Logs the attach event, then keeps the host activity as the listener for approval and timeout
     * callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        Map<String, Object> map = new HashMap<String, Object>();
        FirebaseLogUtils.getInstance().logEvent("CloudTabEmvDialog_onAttach", map);
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // CloudTabEMVDialogListener.
        listener = (CloudTabEMVDialogListener) activity;
    }

    /**
     * Override of the EMVDialog online-verification hook: wraps the card payment read from the
     * reader and starts the delete/update/pay request chain.
     */
    @Override
    protected void doOnlineVerification(OrderPayment payment) {
        Map<String, Object> map = new HashMap<String, Object>();
        FirebaseLogUtils.getInstance().logEvent("CloudTabEmvDialog_doOnlineVerification", map);
        // Prepare the order to process.
        CloudTabToPay cloudTabToPay = generateCloudTabToPay();

        // Add the credit card payment to the order ...
        tempPayment = new CloudTabPayment(payment);
        // Preferences are read on each call, so a missing tablet id falls back to 0 and still
        // produces an id.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        CloudTab cloudTab = (CloudTab)ShoppingCart.getInstance().getTab();
        // Tablet-generated id format: order id, tablet id and the next payment number. For
        // example, order id "ABC", tablet 7 and a tab with 2 stored payments give "ABC-7-3".
        // reSyncTab later uses this value to find the payment on the server.
        String tabletGeneratedId =
                (cloudTab.getOrderTabletGeneratedId() + "-" + sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-" + (cloudTab.getPayments().size() + 1));
        // This becomes the only payment in cloudTabToPay, because generateCloudTabToPay starts
        // with an empty list; reSyncTab relies on that when it reads index 0.
        tempPayment.setOrderPaymentTabletGeneratedId(tabletGeneratedId);
        cloudTabToPay.getPayments().add(tempPayment);
        // Try to send the order to process ...
        if (BaseActivity.isInternetConnected()) {
            // Both branches end in sendPaymentsAndPay; the delete step only runs first when the
            // tab already holds stored payments.
            if (cloudTab.getPayments() != null && !cloudTab.getPayments().isEmpty())
                sendToDeleteStoredPayments(cloudTab, cloudTabToPay);
            else
                sendPaymentsAndPay(cloudTabToPay);
        } else {
            // If the device is not connected to the Internet, handle it as a connection error
            handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET), cloudTabToPay);
        }
    }

    /**
     * Method used to pre-generate an order to process
     */
    private CloudTabToPay generateCloudTabToPay() {
        // Builds only the tab-level part of the request; tip, timestamp and surcharge are added
        // later in sendPaymentsAndPay.
        Map<String, Object> map = new HashMap<String, Object>();
        FirebaseLogUtils.getInstance().logEvent("CloudTabEmvDialog_generateCloudTabToPay", map);
        CloudTab cloudTab = (CloudTab)ShoppingCart.getInstance().getTab();

        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        CloudTabToPay cloudTabToPay = new CloudTabToPay();
        // Ids come from the CloudTab held by ShoppingCart, so the cart's tab must be a CloudTab or
        // the cast above throws.
        cloudTabToPay.setId(cloudTab.getId());
        cloudTabToPay.setOrderId(cloudTab.getOrderId());
        // Tablet and user ids default to 0 when the preference file does not contain them.
        cloudTabToPay.setTabletId(sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        cloudTabToPay.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        cloudTabToPay.setPayments(new ArrayList<OrderPayment>());
        // updatedAt acts as the tab version sent with the payment; updateTabOrder replaces it with
        // the server's newer value when the PUT succeeds.
        cloudTabToPay.setUpdatedAt(cloudTab.getUpdatedAt());
        // Set the round up donation.
        cloudTabToPay.setRoundUpDonationTotal(ShoppingCart.getInstance().isRoundUpDonationEnabled()
                ? ShoppingCart.getInstance().getRoundUpDonationTotal()
                : BigDecimal.ZERO);
        // Total without tip; the tip is set separately so the surcharge adjustment can account for
        // both.
        cloudTabToPay.setGrandTotalBeforeVariableCharges(ShoppingCart.getInstance().getTotalWithoutTip());

        // The empty list is passed to getCustomFeesAmount together with the request for the total,
        // and is then copied into the request so the fee details travel with their sum.
        ArrayList<AppliedCustomFee> appliedCustomFees = new ArrayList<AppliedCustomFee>();
        BigDecimal customFeesAmount = cloudTab.getCustomFeesAmount(appliedCustomFees);
        cloudTabToPay.setCustomFeeTotal(customFeesAmount);
        cloudTabToPay.setCustomFees(new ArrayList<AppliedCustomFee>(appliedCustomFees));
        return cloudTabToPay;
    }

    /**
     * Method used to process the order ( send it to the server ).
     * If something wrong, call the method to handle the failure.
     */
    private void sendPaymentsAndPay(final CloudTabToPay cloudTabToPay) {
        FirebaseLogUtils.getInstance().logEvent("CloudTabEmvDialog_sendPaymentsAndPay");
        // Inherited flag marking that online processing has begun; set before any network call.
        processingStarted = true;
        // Show progress dialog with the appropriate message
        displayTextView.setText(R.string.dlg_msg_processing_order);
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Disabling cancel prevents the user from closing the dialog while the PUT and POST are
        // pending, which could otherwise leave the reader without a result.
        negativeButton.setEnabled(false);

        // Finish order object initialization before send it to the server ...
        cloudTabToPay.setTimestamp(Calendar.getInstance().getTimeInMillis());
        cloudTabToPay.setTip(mTip);
        // Make sure the surcharge and grand total are included.
        CreditCardUtils.adjustSurchargeTotalAndGrandTotalWithCustomFees(cloudTabToPay);

        // Build the API path and update cloud tab.
        String path = String.format(Locale.US, "/api/v1/tabs/%d/payments",
                cloudTabToPay.getId());
        // For a tab id of 42 the payment path is "/api/v1/tabs/42/payments"; it is only used after
        // the tab update finishes.
        updateTabOrder(path, cloudTabToPay);
    }

    /**
     * Method used to update the locked cloud tab order.
     * It will send whatever the app already have, and after that send the new payment.
     * @param path path to use to send the payment
     * @param paymentCloudTabToPay CloudTabToPay object
     */
    private void updateTabOrder(final String path, final CloudTabToPay paymentCloudTabToPay) {
        // Unlike generateCloudTabToPay, totals here come from ShoppingCart and include tip and
        // custom fees, while the fee details come from the CloudTab.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        CloudTab cloudTab = (CloudTab)ShoppingCart.getInstance().getTab();
        CloudTabToUpdate cloudTabToUpdate = new CloudTabToUpdate();
        cloudTabToUpdate.setTabletId(sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        cloudTabToUpdate.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        cloudTabToUpdate.setGrandTotal(ShoppingCart.getInstance().getGrandTotalWithTipAndCustomFees());
        cloudTabToUpdate.setCustomFeeTotal(ShoppingCart.getInstance().getCustomFeesAmount(new ArrayList<AppliedCustomFee>()));
        cloudTabToUpdate.setTotalItemsCount(ShoppingCart.getInstance().getItemsCounter());
        cloudTabToUpdate.setTaxesTotal(ShoppingCart.getInstance().getTaxesTotal());
        cloudTabToUpdate.setSubTotal(ShoppingCart.getInstance().getItemsTotal());
        // Status is always sent as REGULAR_PRICE by this update.
        cloudTabToUpdate.setStatus(TabStatus.REGULAR_PRICE);
        cloudTabToUpdate.setTip(ShoppingCart.getInstance().getGratuity());
        cloudTabToUpdate.setServiceFee(ShoppingCart.getInstance().getServiceFee());
        cloudTabToUpdate.setServiceFeeRate(ShoppingCart.getInstance().getServiceFeeRate());
        cloudTabToUpdate.setServiceFeeTax(ShoppingCart.getInstance().getServiceFeeTax());
        cloudTabToUpdate.setServiceFeeTaxRate(ShoppingCart.getInstance().getMenu().getServiceFeeTaxRate());
        cloudTabToUpdate.setTimestamp(Calendar.getInstance().getTimeInMillis());
        cloudTabToUpdate.setDiningPreference(cloudTab.getDiningPreference());
        cloudTabToUpdate.setOrderNote(cloudTab.getOrderNote());
        cloudTabToUpdate.setUpdatedAt(cloudTab.getUpdatedAt());
        // Set the round up donation.
        cloudTabToUpdate.setRoundUpDonationTotal(ShoppingCart.getInstance().isRoundUpDonationEnabled()
                ? ShoppingCart.getInstance().getRoundUpDonationTotal()
                : BigDecimal.ZERO);

        // Set the transaction start time.
        cloudTabToUpdate.setTransactionStartTime(ShoppingCart.getInstance().getTransactionStartTime());
        // The returned amount is ignored here; the call is made only to fill appliedCustomFees.
        // The fee total was already set from ShoppingCart above.
        ArrayList<AppliedCustomFee> appliedCustomFees = new ArrayList<AppliedCustomFee>();
        cloudTab.getCustomFeesAmount(appliedCustomFees);
        cloudTabToUpdate.setCustomFees(appliedCustomFees);

        // For tab 42 this gives "/api/v1/tabs/42?unlock=false", so the tab stays locked between
        // the update and the payment.
        String updateCloudTabPath = String.format(Locale.US, "/api/v1/tabs/%d?unlock=%b",
                paymentCloudTabToPay.getId(), false);
        // Single-try request; success and failure both go on to the payment POST, so a failed
        // update never blocks the charge.
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.PUT, updateCloudTabPath, UpdateCloudTabResponse.class, cloudTabToUpdate,
                response -> {
                    Log.e(TAG, "Success to send the order update");
                    if (response.content != null) {
                        // The new updatedAt from the server is copied onto the payment request so
                        // the POST carries the tab version the update just produced.
                        paymentCloudTabToPay.setUpdatedAt((Long) response.content);
                    }
                    sendPaymentsAndPayRequest(path, paymentCloudTabToPay);
                },
                error -> {
                    Log.e(TAG, "Failed to send the order update", error);
                    sendPaymentsAndPayRequest(path, paymentCloudTabToPay);
                });
    }

    /**
     * Method used to make the HTTP request to process the payment
     * @param path process payments path
     * @param cloudTabToPay cloudtab to pay
     */
    private void sendPaymentsAndPayRequest(String path, final CloudTabToPay cloudTabToPay) {
        // Use the Volley Library to send the local order to the servers ...
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.POST, path, CloudTabProcessPaymentResponse.class, cloudTabToPay, new Response.Listener<CloudTabProcessPaymentResponse>() {
                    @Override
                    public void onResponse(CloudTabProcessPaymentResponse response) {
                        ProcessOrderResult result;
                        // Only an OK code is read for a payment outcome; any other code becomes
                        // RESPONSE_PROCESS_SERVER_ERROR carrying the server message.
                        if (response.code == FCSResponse.Code.OK) {
                            CloudTab cloudTab = (CloudTab) ShoppingCart.getInstance().getTab();
                            // The local tab's version is refreshed even when the card is declined,
                            // so later requests in this session use the latest updatedAt.
                            cloudTab.setUpdatedAt(response.content.getUpdatedAt());

                            if (response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                                // Approved replies with EMV data pass that data as the result
                                // message; handlePaymentResult base64-decodes it for dip
                                // transactions.
                                if (response.content.getEmvData() != null && !response.content.getEmvData().isEmpty())
                                    result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED, response.content.getEmvData());
                                else
                                    result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED);
                            } else if (response.content.getPaymentResult() == ProcessedPaymentResult.DECLINED){
                                result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_DECLINED, response.content.getResultMessage());
                            } else {
                                // Any payment result other than APPROVED or DECLINED is treated as
                                // a processing error with the server's message.
                                result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR, response.content.getResultMessage());
                            }
                        } else {
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_SERVER_ERROR, response.message);
                        }
                        // Handle the result ...
                        handlePaymentResult(result, cloudTabToPay);
                    }
                },
                // HTTP Error response method listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The default covers error types not listed below; ServerError,
                        // NetworkError and ParseError map to the same value explicitly.
                        ProcessOrderResult result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR);
                        if (error instanceof NoConnectionError) {
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET);
                        } else if (error instanceof TimeoutError) {
                            // Only a timeout goes to reSyncTab, because the server may have
                            // charged the card before the reply was lost.
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT);
                        } else if (error instanceof AuthFailureError) {
                            // An auth failure is shown to the user as a connection problem, the
                            // same as having no Internet.
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED);
                        } else if (error instanceof ServerError) {
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR);
                        } else if (error instanceof NetworkError) {
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR);
                        } else if (error instanceof ParseError) {
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR);
                        }
                        // Handle the result ...
                        handlePaymentResult(result, cloudTabToPay);
                    }
                });
    }

    /**
     * Method used to handle the result of the request to process ( send ) the order.
     * If the order was processed successfully, removes the stored tab and notifies the listener, if the order
     * was not processed successfully, shows an alert with the possible causes ( declined card, no connection, etc )
     *
     * @param orderResult result of the process order request.
     * @param cloudTabToPay the submitted CloudTabToPay object
     */
    private void handlePaymentResult(ProcessOrderResult orderResult, final CloudTabToPay cloudTabToPay) {
        Map<String, Object> map = new HashMap<String, Object>();
        FirebaseLogUtils.getInstance().logEvent("CloudTabEmvDialog_handlePaymentResult", map);
        if (orderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {
            // The reader's EMV listener is cleared before the dialog closes, so later reader
            // events do not reach this dialog.
            FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);

            // Remove the paid cloud tab from the local storage.
            SummarizedCloudTab summarizedCloudTab = new SummarizedCloudTab();
            summarizedCloudTab.setId(cloudTabToPay.getId());
            CloudTabDao cloudTabDao = new CloudTabDao(getActivity());
            // Only the id is set on the summary, since the local copy of the tab is deleted by id.
            cloudTabDao.delete(summarizedCloudTab);

            // Send the payment response to the device if it was a Dip card
            if (inputType == InputType.DIP) {
                // Stays null if the server sent no EMV data or decoding failed; null is then what
                // is sent to the reader.
                String hexResponse = null;
                // Decode the response
                if (orderResult.getMessage() != null) {
                    try {
                        // For example, the Base64 text "AQI=" decodes to the two bytes 1 and 2,
                        // which ByteUtils turns into a hex string for the reader.
                        byte[] dataBytes = Base64.decode(orderResult.getMessage(), Base64.DEFAULT);
                        hexResponse = ByteUtils.byteArrayToHexString(dataBytes, dataBytes.length);
                    } catch (Exception e) {
                        // A decoding failure is only logged, so an approved payment is still
                        // completed and reported.
                        Log.e(TAG, "Failed to decode the emv data from the response", e);
                    }
                }

                // Send the approved card response to the device.
                EmvSwipeReader.sendOnlineProcessResult(hexResponse);
            } else if (inputType != InputType.SWIPE){
                // Non-dip, non-swipe inputs get this fixed response; swiped cards get nothing sent
                // to the reader.
                EmvSwipeReader.sendOnlineProcessResult("8A023030");
            }
            // The dialog is dismissed before the listener is told, so the activity reacts with the
            // dialog already gone.
            dismiss();
            listener.onEMVOrderApproved(cloudTabToPay);
        } else if (orderResult.getType() == ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT) {
            // On timeout nothing is sent to the reader yet; reSyncTab decides the outcome and
            // calls back into this method or reports the timeout.
            reSyncTab(cloudTabToPay);
        } else {
            // Notify the device that the payment was declined.
            if (inputType != InputType.SWIPE)
                EmvSwipeReader.sendOnlineProcessResult(DECLINED_RESULT);
            // On a decline, each EMV payment in the request is saved locally as a DECLINED card.
            // For example, the masked PAN "123456XXXXXX7890" is stored with first six "123456" and
            // last four "7890".
            if (orderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_DECLINED){
                CreditCardDao creditCardDao = new CreditCardDao(getActivity());
                for (OrderPayment orderPayment: cloudTabToPay.getPayments()) {
                    if (orderPayment instanceof OrderPaymentEMV) {
                        OrderPaymentEMV op = (OrderPaymentEMV) orderPayment;

                        CreditCard creditCard = new CreditCard();
                        String maskedPAN = op.getEmvData().getMaskedPAN();
                        creditCard.setFirstSix(maskedPAN.substring(0,6));
                        creditCard.setLastFour(maskedPAN.substring(maskedPAN.length() - 4, maskedPAN.length()));
                        creditCard.setExpiryMonth(op.getEmvData().getExpirationMonth());
                        creditCard.setExpiryYear(op.getEmvData().getExpirationYear());
                        creditCard.setEmail(orderPayment.getEmail());
                        // The location group id defaults to 0 when the preference is missing.
                        creditCard.setLocationGroupId(getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                        creditCard.setStatus(CreditCardStatus.DECLINED);
                        creditCard.setType(op.getEmvData().getType());
                        creditCardDao.save(creditCard);
                    }
                }

                // Show the declined card dialog
                DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_card_declined, R.string.dlg_title_card_declined, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        // Cancellations go through the inherited mListener with a reason string,
                        // not through CloudTabEMVDialogListener.
                        mListener.onEMVCancelled("CLOUDTABEMVDIALOG_CARD_ORDER_DECLINED");
                    }
                });
            } else if (orderResult.getType() == ProcessOrderResultType.RESPONSE_NO_INTERNET || orderResult.getType() == ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED) {
                // Show connection error dialog
                String dialogMessage;
                // The swipe-specific message is used only when credit swipe is enabled and local
                // orders are sent in BATCH or AUTO mode.
                if (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled()
                        && (ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity()) == OrderSendingType.BATCH
                        || ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity()) == OrderSendingType.AUTO)) {
                    dialogMessage = getString(R.string.dlg_msg_no_connection_for_emv_swipe);
                } else {
                    dialogMessage = getString(R.string.dlg_msg_no_connection_for_emv);
                }
                DialogHelper.showOKAlert(getActivity(), dialogMessage,
                        R.string.title_error_no_connection, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                                mListener.onEMVCancelled("CLOUDTABEMVDIALOG_NETWORK_ERROR");
                            }
                        });
            } else {
                // All remaining failures, such as process and server errors, fall through to the
                // base dialog's orderNotProcessed handling.
                orderNotProcessed();
            }
        }
    }

    /**
     * Method used to re-sync the cloud tab
     */
    private void reSyncTab(final CloudTabToPay cloudTabToPay) {
        FirebaseLogUtils.getInstance().logEvent("CloudTabEmvDialog_reSyncTab");
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // For tab 42, tablet 7 and user 3 the path is
        // "/api/v3/tabs/42?tabletId=7&userId=3&timestamp=<now>&readOnly=false".
        String path = String.format(Locale.US, "/api/v3/tabs/%d?tabletId=%d&userId=%d&timestamp=%d&readOnly=%b",
                cloudTabToPay.getId(),
                sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0),
                Calendar.getInstance().getTimeInMillis(),
                false);
        VolleyManager.executeNewGsonRequest(Request.Method.GET, path, FullCloudTabResponse.class, new Response.Listener<FullCloudTabResponse>() {
            @Override
            public void onResponse(FullCloudTabResponse response) {
                if (response.code == FCSResponse.Code.OK) {
                    CloudTab syncedTab = new CloudTab(getActivity(), response.content);
                    // A PAID tab means the timed-out payment succeeded, so the approval path runs,
                    // including local tab deletion and the reader response.
                    if (syncedTab.getStatus() == TabStatus.PAID) {
                        handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED), cloudTabToPay);
                    } else if (syncedTab.getUpdatedAt() == cloudTabToPay.getUpdatedAt()) {
                        handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET), cloudTabToPay);
                    } else {
                        // Check the payment status
                        if (syncedTab.getPayments()!= null && syncedTab.getPayments().size() > 0){
                            // The tab changed, so the stored payments are searched for the
                            // tablet-generated id of the payment that was sent.
                            boolean found = false;
                            boolean declined = false;
                            for (StoredCloudTabPayment payment : syncedTab.getPayments()) {
                                // Index 0 is the single payment added in doOnlineVerification.
                                CloudTabPayment sentPayment = ((CloudTabPayment) cloudTabToPay.getPayments().get(0));
                                if (sentPayment.getOrderPaymentTabletGeneratedId().equals(payment.getOrderPaymentTabletGeneratedId())) {
                                    found = true;
                                    if (payment.getStatus() == StoredCloudTabPaymentStatus.DECLINED)
                                        declined = true;
                                    break;
                                }
                            }
                            // Found and declined means a decline; found but not declined becomes a
                            // processing error; not found becomes a server-connection failure.
                            if (found && declined)
                                handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_DECLINED), cloudTabToPay);
                            else if (found)
                                handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR), cloudTabToPay);
                            else
                                handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED), cloudTabToPay);
                        } else {
                            handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED), cloudTabToPay);
                        }
                    }
                } else {
                    // Send the online result to the device reader
                    if (inputType != InputType.SWIPE)
                        EmvSwipeReader.sendOnlineProcessResult("8A023030");
                    // A non-OK reply ends the attempt as a timeout: the reader gets the fixed
                    // response, the listener is told, and the dialog closes.
                    listener.onEMVTimedOut(cloudTabToPay);
                    dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Send the online result to the device reader
                if (inputType != InputType.SWIPE)
                    EmvSwipeReader.sendOnlineProcessResult("8A023030");
                // A failed re-sync request gets the same timeout handling as a non-OK reply.
                listener.onEMVTimedOut(cloudTabToPay);
                dismiss();
            }
        });
    }

    /**
     * Deletes only the most recently stored payment on the tab. The request goes ahead whatever
     * the outcome: success, error and exceptions all continue to sendPaymentsAndPay.
     */
    private void sendToDeleteStoredPayments(CloudTab cloudTab, final CloudTabToPay cloudTabToPay) {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        List<StoredCloudTabPayment> payments = cloudTab.getPayments();
        // The caller already checks for a non-empty list; this check keeps the method usable on
        // its own.
        if (!payments.isEmpty()) {
            // Any exception thrown while building or queuing the DELETE request is caught so the
            // payment is still sent.
            try {
                StoredCloudTabPayment payment = payments.get(payments.size() - 1);
                // For tab 42 and stored payment 9 the path starts
                // "/api/v1/tabs/42/payments/9?userId=", followed by the user, tablet, current
                // version and a timestamp.
                String addPaymentPath = String.format(
                        Locale.US, "/api/v1/tabs/%d/payments/%d?userId=%d&tabletId=%d&updatedAt=%d&timestamp=%d",
                        cloudTab.getId(),
                        payment.getId(),
                        sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0),
                        sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                        cloudTab.getUpdatedAt(),
                        Calendar.getInstance().getTimeInMillis()

                );
                VolleyManager.executeSingleTryOrderServerRequest(Request.Method.DELETE,
                        addPaymentPath, DeleteCloudTabPaymentResponse.class, null,
                        response -> {
                            if (response.code == FCSResponse.Code.OK) {
                                if (response.content != null) {
                                    // Storing the new version on the cart's tab matters because
                                    // updateTabOrder later reads cloudTab.getUpdatedAt() for the
                                    // PUT; the CloudTabToPay keeps the updatedAt it was built
                                    // with.
                                    cloudTab.setUpdatedAt((Long) response.content);
                                }
                            }
                            // Send the order to process
                            sendPaymentsAndPay(cloudTabToPay);
                        },
                        error -> {
                            // A failed delete is only logged; the stored payment is left in place
                            // and the new payment is still submitted.
                            Log.e(TAG, "Unable to delete the stored payment", error);
                            sendPaymentsAndPay(cloudTabToPay);
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
                // Send the order to process
                sendPaymentsAndPay(cloudTabToPay);
            }
        } else {
            // Send the order to process
            sendPaymentsAndPay(cloudTabToPay);
        }
    }

    /**
     * Cloud tab pos EMV dialog listener
     */
    public interface CloudTabEMVDialogListener {
        /**
         * Method triggered when the order was approved
         */
        void onEMVOrderApproved(CloudTabToPay cloudTabToPay);

        /**
         * Method triggered when the request timed out and the tab could not be re-synced
         */
        void onEMVTimedOut(CloudTabToPay cloudTabToPay);
    }
}
