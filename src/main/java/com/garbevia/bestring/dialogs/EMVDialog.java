/*
 * Runs one card payment through an external card reader and turns the read into a processed order.
 * onResume registers this dialog as the reader listener and asks the order server's health
 * endpoint whether it is up, then startWalker chooses swipe-only, dip/tap or combined reading from
 * the swipe and EMV flags and that answer. Swipe results go through validateTracks and chip or
 * contactless results through onRequestOnlineProcess; each builds a card payment and hands it to
 * doOnlineVerification, which assembles the cart order with earlier payments and any matching
 * on-usage sponsor promotions before processOrder submits it. Fields such as inputType,
 * currentMode, maskedPAN and cardType are written by earlier reader callbacks and read by later
 * ones, and onPause removes the listener so no callbacks arrive until the next onResume. The
 * hosting activity must implement EMVDialogListener, which receives the approved, empty or
 * cancelled outcome.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.util.Base16;
import com.android.volley.Request;
import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.PromotionDao;
import com.garbevia.bestring.daos.SponsorLoadedFundsPromotionDao;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.OrderSource;
import com.garbevia.bestring.enums.PANCaptureMethod;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.PromotionPaymentType;
import com.garbevia.bestring.enums.PromotionTriggerType;
import com.garbevia.bestring.enums.ServerStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.exceptions.DataIntegrityException;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.EMVData;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.ProcessOrderResult;
import com.garbevia.bestring.models.Promotion;
import com.garbevia.bestring.models.PromotionApplication;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.SponsorLoadedFundsInformation;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.utils.OrderManager;
import com.garbevia.bestring.utils.PromotionApplicationUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.ServerHealthResponse;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements both the reader listener and the signature dialog listener, so one instance receives
 * card events and signature results and carries state between them in the fields below; a new
 * instance is expected to come from newInstance, because onCreate reads every value from the
 * arguments bundle it fills.
 */
public class EMVDialog extends DialogFragment implements EmvSwipeReader.BestRingEMVListener,
        SignatureDialog.SignatureDialogListener {
    /**
     * Fixed value passed to EmvSwipeReader.sendOnlineProcessResult when an order is approved and
     * the input was neither a dip nor a swipe; dip approvals send the server's own returned data
     * instead, and swipes send nothing to the reader.
     */
    protected static final String APPROVED_RESULT = "8A023030";
    /**
     * Sent to the reader whenever a chip or tap result is refused: an invalid or missing expiry
     * date, or a failed order for a non-swipe input.
     */
    protected static final String DECLINED_RESULT = null;
    /**
     * Argument keys written by newInstance and read back in onCreate; the swipe and EMV keys are
     * also reused as parameter names in the analytics events of newInstance and onError.
     */
    protected static final String ARG_SWIPE_ENABLED = "swipe_enabled";
    protected static final String ARG_EMV_ENABLED = "emv_enabled";
    protected static final String ARG_TIP = "tip";
    protected static final String ARG_PAYMENT = "payment";
    private static final String ARG_OTHER_PAYMENTS = "other_payments";
    private static final String TAG = EMVDialog.class.getName();
    /**
     * The flow type is stored as its enum ordinal, so reordering FlowType changes how an existing
     * bundle is read back.
     */
    private static final String ARG_FLOW_TYPE = "flow_type";
    /**
     * Together with internetAvailable these two flags decide in startWalker which reader mode
     * starts and which prompt and image are shown.
     */
    boolean emvEnabled;
    boolean swipeEnabled;
    /**
     * Assigned in onAttach by casting the hosting activity; every outcome of the dialog is
     * reported through it.
     */
    protected EMVDialogListener mListener;
    /**
     * Tip passed in at creation; createOrderFromCart puts it on the order and doOnlineVerification
     * then adds the tips of the other payments on top of it.
     */
    protected BigDecimal mTip;
    /**
     * True only when validateTracks got ONLINE_ONLY_CARD for a swipe; processOrder then sends the
     * order in real time instead of using the menu's local sending type.
     */
    protected boolean isGiftCard;
    /**
     * Payment template from the arguments whose amounts, surcharge, email and round-up donation
     * are copied into each card payment; validateTracks replaces it with the swipe payment before
     * asking for a signature, so onSignatureEntered signs and verifies that payment.
     */
    protected OrderPayment mPayment;
    /**
     * Set from the health check in onResume and cleared again on a network-error retry; when
     * false, startWalker offers swipe reading only, or nothing if swipe is disabled.
     */
    protected boolean internetAvailable;
    /**
     * Set when processOrder starts and cleared only on the network-error retry path; while it is
     * true onError returns without showing anything.
     */
    protected boolean processingStarted;
    @BindView(R.id.image)
    ImageView imageView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.display_text)
    TextView displayTextView;
    @BindView(R.id.btn_cancel)
    Button negativeButton;
    /**
     * Holds the running animation only in combined swipe/dip/tap mode; startWalker stops and drops
     * it on every call so a restarted reader never shows a stale animation.
     */
    private AnimationDrawable imageAnimation;
    private FlowType flowType;
    /**
     * Payments already taken for this order, such as split or sponsor payments; they are added to
     * the order before the card payment and their amounts lower the balance used for promotion
     * matching.
     */
    private ArrayList<OrderPayment> otherPayments;
    /**
     * Masked card number from the latest swipe or chip read; its first six characters serve as the
     * card prefix matched against promotion bins in setupOnUsageSLFPromotions.
     */
    private String maskedPAN;
    /**
     * Card type from the latest read, compared with each promotion's card type in
     * setupOnUsageSLFPromotions; it stays from an earlier read if a chip read gives no usable
     * masked number.
     */
    private CreditCardType cardType;
    /**
     * Promotions that passed every filter and also matched the card, sorted by amount;
     * applyOnUsageSLFPromotion turns them into payments, and when the list is empty no promotion
     * payment is added.
     */
    private List<SponsorLoadedFundsPromotion> matchedSLFPromotionsOnUsageSortedByAmountDesc =
            new ArrayList<>();
    /**
     * Every on-usage promotion that passed the filters whether or not it matched the card; used
     * only to choose the promotion shown on the order.
     */
    private List<SponsorLoadedFundsPromotion> allSLFPromotionsOnUsageSortedByAmountDesc =
            new ArrayList<>();
    private DiningPreference diningPreference;
    /**
     * True from onPause until the end of the next onResume; the health callbacks check it so that
     * a response arriving after another pause does not start the reader on a paused dialog.
     */
    protected boolean afterOnPause;
    /**
     * Makes onUsbDisconnected act once per reader start; startWalker clears it whenever the reader
     * is opened again.
     */
    private boolean usbDisconnectHandled = false;
    /**
     * Counts consecutive INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE errors in onError; any other
     * error sets it back to zero.
     */
    private int mInvalidFunctionCount = 0;
    /**
     * How the current card was presented: null while waiting for a card, DIP once a final confirm
     * is requested, TAP when an online process arrives without a dip, and SWIPE after a valid
     * swipe; it decides what processOrder reports back to the reader.
     */
    protected InputType inputType;
    /**
     * Reader mode chosen by startWalker; it picks the prompt texts and decides which reader
     * restarts after a bad swipe.
     */
    protected CurrentMode currentMode;
    /**
     * Packs all inputs into the arguments bundle so onCreate can rebuild them; flowType must not
     * be null because its ordinal is stored, and the dialog is made non-cancelable so it closes
     * only through its own cancel and outcome paths.
     */
    public static EMVDialog newInstance(boolean swipeEnabled, boolean emvEnabled, BigDecimal tip, OrderPayment paymentToProcess, ArrayList<OrderPayment> otherPayments, FlowType flowType) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TIP, tip);
        args.putParcelable(ARG_PAYMENT, paymentToProcess);
        args.putInt(ARG_FLOW_TYPE, flowType.ordinal());
        args.putParcelableArrayList(ARG_OTHER_PAYMENTS, otherPayments);
        args.putBoolean(ARG_SWIPE_ENABLED, swipeEnabled);
        args.putBoolean(ARG_EMV_ENABLED, emvEnabled);
        EMVDialog fragment = new EMVDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put(ARG_SWIPE_ENABLED, swipeEnabled);
        eventParams.put(ARG_EMV_ENABLED, emvEnabled);
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_newInstance", eventParams);
        return fragment;
    }

    /**
     * Used only when the flow type is STANDALONE, where createOrderFromCart copies it onto the
     * order; it is not part of the arguments bundle, so it has to be set on the instance before an
     * order is built.
     */
    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }

    /**
     * Restores every input from the arguments bundle written by newInstance; a missing list of
     * other payments becomes an empty list so that later loops over it need no null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPayment = getArguments().getParcelable(ARG_PAYMENT);
        mTip = (BigDecimal) getArguments().getSerializable(ARG_TIP);
        // The stored ordinal indexes FlowType.values(), so NORMAL is 0 and STANDALONE is 1.
        flowType = FlowType.values()[getArguments().getInt(ARG_FLOW_TYPE)];
        otherPayments = getArguments().getParcelableArrayList(ARG_OTHER_PAYMENTS);
        if (otherPayments == null) {
            otherPayments = new ArrayList<>();
        }
        swipeEnabled = getArguments().getBoolean(ARG_SWIPE_ENABLED);
        emvEnabled = getArguments().getBoolean(ARG_EMV_ENABLED);
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("afterOnPause", afterOnPause);
        eventParams.put("swipeEnabled", swipeEnabled);
        eventParams.put("flowType", flowType);

        eventParams.put("emvEnabled", emvEnabled);
        //log other properties that are ARG_SWIPE_ENABLED and ARG_EMV_ENABLED
        eventParams.put("emvEnabled2", getArguments().getString(ARG_EMV_ENABLED));
        eventParams.put("swipeEnabled2", getArguments().getString(ARG_SWIPE_ENABLED));
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onCreate", eventParams);
    }

    /**
     * Inflates the dialog layout and binds its views; all later text, image and progress updates
     * use these bound fields, so reader callbacks only touch the screen once this has run.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("afterOnPause", afterOnPause);
        eventParams.put("swipeEnabled", swipeEnabled);
        eventParams.put("flowType", flowType);
        eventParams.put("emvEnabled", emvEnabled);
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onCreateDialog", eventParams);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_emv, null);
        ButterKnife.bind(this, rootView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title goes through SplitGuestLabel.title, so its wording comes from that helper
        // rather than straight from the string resource.
        builder.setTitle(SplitGuestLabel.title(getActivity(), R.string.dlg_title_use_emv))
                .setView(rootView);

        return builder.create();
    }

    /**
     * The cast throws ClassCastException when the hosting activity does not implement
     * EMVDialogListener, so only such activities can show this dialog.
     */
    @Override
    public void onAttach(Activity activity) {
        Map<String, Object> eventParams = new HashMap<>();
        FirebaseLogUtils.getInstance().logEvent("EmvDialog_onAttach", eventParams);
        super.onAttach(activity);
        mListener = (EMVDialogListener) activity;
    }

    /**
     * Re-registers this dialog as the reader listener, which onPause removed, then checks the
     * order server's health asynchronously; success and failure both start the reader and differ
     * only in the value left in internetAvailable.
     */
    @Override
    public void onResume() {
        Map<String, Object> eventParams = new HashMap<>();
        Log.d(TAG, "@@@@@@@@@onResume with afterOnPause: " + afterOnPause);
        eventParams.put("afterOnPause", afterOnPause);
        eventParams.put("step", 1);
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onResume", eventParams);
        super.onResume();
        eventParams.put("step", 2);
        eventParams.put("getEmvSwipeReader", FCSDeviceManager.getEmvSwipeReader() != null);
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onResume", eventParams);
        // The listener is set before the reader is started in the health callback, so the first
        // reader events already reach this dialog.
        FCSDeviceManager.getEmvSwipeReader().setEMVListener(this);
        eventParams.put("step", 3);
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onResume", eventParams);
        VolleyManager.executeOrderServerRequest(Request.Method.GET, "/management/health", ServerHealthResponse.class,
                r -> {
                    eventParams.put("step", 4.1);
                    eventParams.put("status", r.status);
                    FirebaseLogUtils.getInstance().logEvent("EMVDialog_onResume", eventParams);
                    // Only an UP status counts as online; any other status leads startWalker down
                    // the swipe-only path.
                    internetAvailable = r.status == ServerStatus.UP;
                    // The reader is started only if the dialog is still attached and has not
                    // paused again since this resume; otherwise the skip is just logged.
                    if (!isDetached() && !afterOnPause) {
                        startWalker("onResume_serverUp");
                    } else {
                        FirebaseLogUtils.getInstance().logEvent("EMVDialog_startWalkerFailed", eventParams);
                    }
                }, throwable -> {
                    eventParams.put("step", 4.2);
                    eventParams.put("error", throwable.getMessage());
                    FirebaseLogUtils.getInstance().logEvent("EMVDialog_onResume", eventParams);
                    internetAvailable = false;
                    if (!isDetached() && !afterOnPause) {
                        startWalker("onResume_serverError");
                    } else {
                        FirebaseLogUtils.getInstance().logEvent("EMVDialog_startWalkerFailed", eventParams);
                    }
                }
        );
        // Cleared synchronously, before the health request answers, so the callbacks above see
        // true only if onPause ran again in between.
        afterOnPause = false;
    }

    @Override
    public void onPause() {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("afterOnPause", afterOnPause);
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onPause", eventParams);
        
        // Debug: What's causing onPause?
        Log.d(TAG, "@@@@@@@@@ EMVDialog_onPause");
        
        // Get detailed reason for onPause
        // This helps identify what's interrupting the EMV process
        try {
            String pauseReason = "Unknown";
            try {
                // The checks run in order and the first true one wins, so a finishing activity is
                // reported as finishing even when it is also changing configuration.
                if (getActivity() != null) {
                    if (getActivity().isFinishing()) {
                        pauseReason = "Activity is finishing";
                    } else if (getActivity().isChangingConfigurations()) {
                        pauseReason = "Activity is changing configurations";
                    } else if (isRemoving()) {
                        pauseReason = "Fragment is being removed";
                    } else if (isDetached()) {
                        pauseReason = "Fragment is detached";
                    } else {
                        pauseReason = "Another dialog/activity is showing or system event";
                    }
                } else {
                    pauseReason = "Activity is null";
                }
            } catch (Exception e) {
                pauseReason = "Error checking state: " + e.getMessage();
                Log.e(TAG, "Error checking pause reason state", e);
            }
            Log.d(TAG, "@@@@@@@@@onPause - Reason: " + pauseReason);
            
            // Add the detailed reason to the Firebase event
            try {
                eventParams.put("pauseReason", pauseReason);
                eventParams.put("isRemoving", isRemoving());
                eventParams.put("isDetached", isDetached());
                if (getActivity() != null) {
                    eventParams.put("activityIsFinishing", getActivity().isFinishing());
                    eventParams.put("activityIsChangingConfigurations", getActivity().isChangingConfigurations());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error logging pause event to Firebase", e);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onPause debug logging", e);
        }
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onPause", eventParams);
        // Setting the flag keeps a pending health response from starting the reader, and clearing
        // the listener stops reader callbacks from reaching a paused dialog until onResume
        // registers it again.
        afterOnPause = true;
        FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);
        super.onPause();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("flowType", flowType);
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onCancelClick", eventParams);
        // Only an alert is shown here; the reader keeps processing and the dialog stays open.
        if (EmvSwipeReader.isTransactionProcessing()) {
            Activity activity = getActivity();
            if (activity != null) {
                DialogHelper.showOKAlert(activity, R.string.dlg_msg_transaction_is_processing, R.string.dialog_error_title,
                        (dialog, which) -> {
                        });
            }
            return;
        }
        if (flowType == FlowType.STANDALONE || ShoppingCart.getInstance().getMenu() == null) {
            mListener.onEMVCancelled("STANDALONE_OR_NO_MENU");
            dismiss();
        } else {
            // The admin code is read from the current menu, which the condition above has already
            // checked for null.
            AdminCodeEntryDialog adminCodeDialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), dialog -> {
                // Checked again because a card can be presented while the admin code is being
                // typed.
                if (EmvSwipeReader.isTransactionProcessing()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        DialogHelper.showOKAlert(activity, R.string.dlg_msg_transaction_is_processing, R.string.dialog_error_title,
                                (dialog2, which) -> {
                                });
                    }
                    return;
                }
                // The card wait is cancelled before the listener hears of the cancellation.
                EmvSwipeReader.cancelCheckCard("EMVDialog.onCancelClick");

                mListener.onEMVCancelled("EMVDIALOG_ADMIN_CODE_CONFIRMED");
                dismiss();
            });
            // Leaving the admin code dialog without confirming restarts the reader in the mode the
            // dialog's flags choose.
            adminCodeDialog.setCancelListener(() -> startWalker("adminCodeDialogCancel"));
            adminCodeDialog.show(getFragmentManager(), "CancelEMVDialog");
        }
    }

    @Override
    public void onSignatureEntered(DialogFragment dialog, String base64Signature) {
        Map<String, Object> eventParams = new HashMap<>();
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onSignatureEntered", eventParams);
        mPayment.setSignature(base64Signature);
        dialog.dismiss();
        if (inputType != InputType.SWIPE && inputType != InputType.TAP) {
            EmvSwipeReader.sendFinalConfirmResult(true);
        } else {
            doOnlineVerification(mPayment);
        }
    }

    @Override
    public void onSignatureCancelled(DialogFragment dialog) {
        Map<String, Object> eventParams = new HashMap<>();
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onSignatureCancelled", eventParams);
        EmvSwipeReader.sendFinalConfirmResult(false);
        dialog.dismiss();
        DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_remove_card, R.string.emv_remove_card, (dlg, which) -> {
            mListener.onEMVCancelled("EMVDIALOG_SIGNATURE_CANCELLED");
            dismiss();
        });
    }

    @Override
    public void onWaitingForCard(BBDeviceController.CheckCardMode checkCardMode) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("checkCardMode", checkCardMode.toString());
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onWaitingForCard", eventParams);
        Log.d(TAG, "@@@@@@@@@ EMVDialog_onWaitingForCard: " + checkCardMode);
        inputType = null;
        if (currentMode == CurrentMode.SWIPE_DIP_TAP) {
            displayTextView.setText(R.string.emv_swipe_insert_or_tap_card);
        } else if (currentMode == CurrentMode.DIP_TAP) {
            displayTextView.setText(R.string.emv_insert_or_tap_card);
        } else {
            displayTextView.setText(R.string.emv_swipe_card);
        }
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReturnCheckCardResult(BBDeviceController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("checkCardResult", checkCardResult != null ? checkCardResult.toString() : "");
        // Only the key names of the decoded data are logged, never its values.
        eventParams.put("decodeData", decodeData != null ? new Gson().toJson(decodeData.keySet()) : "");
        eventParams.put("currentMode", currentMode != null ? currentMode.toString() : "");
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onReturnCheckCardResult", eventParams);
        Log.d(TAG, "@@@@@@@@@onReturnCheckCardResult: " + checkCardResult);
        // A magnetic stripe read is parsed here, its card type and masked number are kept for
        // promotion matching, and validateTracks decides whether to continue.
        if (checkCardResult == BBDeviceController.CheckCardResult.MSR) {
            EmvSwipeData emvSwipeData = new EmvSwipeData(decodeData);
            cardType = emvSwipeData.getType();
            maskedPAN = emvSwipeData.getMaskedPAN();
            validateTracks(emvSwipeData);
        } else if (checkCardResult == BBDeviceController.CheckCardResult.BAD_SWIPE) {
            // After the bad-swipe alert is dismissed the reader restarts in the same mode:
            // dip/tap, swipe-only, or the combined reader for any other mode.
            DialogHelper.showCreditCardErrorDialog(getActivity(), CreditCardValidationResult.BAD_SWIPE,
                    (dialog, which) -> {
                        switch (currentMode) {
                            case DIP_TAP:
                                FCSDeviceManager.startEmvDipTapReader("EMVDialog.onReturnCheckCardResult_BAD_SWIPE_DIP_TAP");
                                break;

                            case SWIPE:
                                FCSDeviceManager.startEmvSwipeReader("EMVDialog.onReturnCheckCardResult_BAD_SWIPE_SWIPE");
                                break;

                            default:
                                FCSDeviceManager.startEmvReader("EMVDialog.onReturnCheckCardResult_BAD_SWIPE_DEFAULT");
                                break;
                        }
                    });
        } else if (EmvSwipeReader.isCheckCardMode()) {
            startWalker("onReturnCheckCardResult_notMSR_notBAD_SWIPE");
        }
    }

    @Override
    public void onRequestSetAmount() {
        Map<String, Object> eventParams = new HashMap<>();
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onRequestSetAmount", eventParams);
        Log.d(TAG, "@@@@@@@@@onRequestSetAmount");
        BBDeviceController.CurrencyCharacter[] cc;
        switch (ShoppingCart.getInstance().getShoppingCartCurrency()) {
            case EUR:
                cc = new BBDeviceController.CurrencyCharacter[]{BBDeviceController.CurrencyCharacter.EURO};
                break;

            case GBP:
                cc = new BBDeviceController.CurrencyCharacter[]{BBDeviceController.CurrencyCharacter.POUND};
                break;

            default:
                cc = new BBDeviceController.CurrencyCharacter[]{BBDeviceController.CurrencyCharacter.DOLLAR};
                break;
        }

        String amount = DisplayPriceFormatter.formatNoCurrency(mPayment.getAmount());
        Log.d("@@@@@@@@@@@@@@","Amount: " + amount);
        Hashtable<String, Object> data = new Hashtable<>();
        data.put("amount", amount);
        data.put("cashbackAmount", "0");

        // Set the transaction type
        data.put("transactionType", BBDeviceController.TransactionType.GOODS);
        // The cart currency's ISO 4217 numeric code, such as 840 for the US dollar
        data.put("currencyCode", String.valueOf(Currency.getInstance(ShoppingCart.getInstance().getShoppingCartCurrency().name()).getNumericCode()));
        data.put("currencyCharacters", cc);

        // When the reader refuses the amount the failure is only shown on screen with the amount;
        // no retry is made here.
        if (EmvSwipeReader.setAmount(data)) {
            Log.i(TAG, "Set amount succeeded. Amount: " + amount);
        } else {
            Log.i(TAG, "Set amount failed. Amount: " + amount);
            displayTextView.setText(getString(R.string.error_unable_to_set_amount, amount));
        }
    }

    @Override
    public void onRequestOnlineProcess(String tlv) {
        Log.d(TAG, "@@@@@@@@@onRequestOnlineProcess: tlv length " + (tlv != null ? tlv.length() : 0));
        // A dip is already known from onRequestFinalConfirm; any other online request, including
        // one with no input type yet, is taken as a tap.
        if (inputType != InputType.DIP) {
            inputType = InputType.TAP;
        }
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        displayTextView.setText(R.string.dlg_msg_processing_order);
        Hashtable<String, String> decodedData = BBDeviceController.decodeTlv(tlv);
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("tlv", tlv != null ? tlv.length() : 0);
        eventParams.put("map", decodedData != null ? new Gson().toJson(decodedData.keySet()) : "");
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onRequestOnlineProcess", eventParams);
        // The expiry tag is looked up first in lower case and then in upper case, so either
        // spelling of the key is accepted.
        String expirationDate = decodedData.get("5f24");

        if (expirationDate == null) {
            expirationDate = decodedData.get("5F24");
        }
        if (expirationDate != null) {
            if (expirationDate.length() == 6) {
                // a six-character date is cut down to its first four characters (YYMM)
                expirationDate = expirationDate.substring(0, 4);
            }
            CreditCardValidationResult result = CreditCardUtils.isExpirationDateValid(expirationDate);
            if (result == CreditCardValidationResult.VALID) {
                EMVData emvData = new EMVData();
                emvData.setOnlineMessageKsn(decodedData.get("onlineMessageKsn"));
                // The reader delivers the encrypted message as hex, two characters per byte, and
                // it is re-encoded as Base64 for the payment; a 32-character hex string becomes 16
                // bytes and then 24 Base64 characters, plus the line break the DEFAULT flag
                // appends.
                byte[] data = Base16.decode(decodedData.get("encOnlineMessage"));
                String encOnlineMessage = Base64.encodeToString(data, Base64.DEFAULT);
                emvData.setEncOnlineMessage(encOnlineMessage);
                // The field is overwritten even when the value is short or absent, but the chip
                // data gets a masked number and card type only when it is longer than 10
                // characters.
                maskedPAN = decodedData.get("maskedPAN");
                if (maskedPAN != null && maskedPAN.length() > 10) {
                    emvData.setMaskedPAN(maskedPAN);
                    emvData.setType(CreditCardUtils.getCreditCardType(maskedPAN));
                    cardType = emvData.getType();
                }
                // The kept four characters are year then month, so a value of 2712 gives year 27
                // and month 12.
                emvData.setExpirationMonth(expirationDate.substring(2, 4));
                emvData.setExpirationYear(expirationDate.substring(0, 2));
                String cardEntryMode = decodedData.get("82");
                // For taps only, the third and fourth characters of this tag choose the capture
                // method: 80 there gives CONTACTLESS_CHIP and anything else CONTACTLESS_SWIPE;
                // dips leave the capture method unset.
                if (inputType != InputType.DIP && cardEntryMode != null && cardEntryMode.length() >= 4) {
                    if (cardEntryMode.substring(2, 4).equals("80")) {
                        emvData.setPanCaptureMethod(PANCaptureMethod.CONTACTLESS_CHIP);
                    } else {
                        emvData.setPanCaptureMethod(PANCaptureMethod.CONTACTLESS_SWIPE);
                    }
                }
                // A fresh chip payment is built rather than reusing mPayment; it is typed
                // CREDIT_DIP for taps as well, and its amounts, surcharge, email and donation are
                // copied from the template.
                OrderPaymentEMV emvPayment = new OrderPaymentEMV();
                emvPayment.setType(TenderType.CREDIT_DIP);
                emvPayment.setAmount(mPayment.getAmount());
                emvPayment.setTip(mPayment.getTip());
                emvPayment.setAmountBeforeTip(mPayment.getAmountBeforeTip());
                emvPayment.setSurchargeAmount(mPayment.getSurchargeAmount());
                emvPayment.setSurchargePercentage(mPayment.getSurchargePercentage());
                emvPayment.setEmail(mPayment.getEmail());
                emvPayment.setEmvData(emvData);
                emvPayment.setRoundUpDonationAmount(mPayment.getRoundUpDonationAmount());
                Map<String, Object> eventParams0 = new HashMap<>();
                eventParams0.put("emvData", String.valueOf(emvData.getType()));
                eventParams0.put("payment", String.valueOf(emvPayment.getAmount()));
                FirebaseLogUtils.getInstance().logEvent("EMVDialog_onRequestOnlineProcess0", eventParams0);
                // Carries over a signature captured by an earlier final-confirm step.
                emvPayment.setSignature(mPayment.getSignature());
                doOnlineVerification(emvPayment);
            } else {
                Map<String, Object> eventParams1 = new HashMap<>();
                eventParams1.put("result", result.toString());
                FirebaseLogUtils.getInstance().logEvent("EMVDialog_onRequestOnlineProcess1", eventParams1);
                // The reader is told of the decline before the error alert appears.
                EmvSwipeReader.sendOnlineProcessResult(DECLINED_RESULT);
                DialogHelper.showCreditCardErrorDialog(getActivity(), result, (dialog, which) -> startWalker("creditCardErrorDialog_onlineProcess1"));
            }
        } else {
            // With no expiry date at all the read counts as BAD_READ.
            Map<String, Object> eventParams2 = new HashMap<>();
            eventParams2.put("map", new Gson().toJson(decodedData.keySet()));
            FirebaseLogUtils.getInstance().logEvent("EMVDialog_onRequestOnlineProcess2", eventParams2);
            EmvSwipeReader.sendOnlineProcessResult(DECLINED_RESULT);
            DialogHelper.showCreditCardErrorDialog(getActivity(), CreditCardValidationResult.BAD_READ, (dialog, which) -> startWalker("creditCardErrorDialog_onlineProcess2"));
        }
    }

    @Override
    public void onRequestDisplayText(BBDeviceController.DisplayText displayText, String s) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("displayText", displayText.toString());
        eventParams.put("s", s);
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onRequestDisplayText", eventParams);
        Log.d(TAG, "@@@@@@@@@onRequestDisplayText: " + displayText + " - " + s);
        String text = "";
        boolean logToServer = false;
        switch (displayText) {
            case APPROVED:
                text = getString(R.string.emv_approved);
                break;

            case CALL_YOUR_BANK:
                text = getString(R.string.emv_call_your_bank);
                logToServer = true;
                break;

            case DECLINED:
                text = getString(R.string.emv_decline);
                break;

            case ENTER_AMOUNT:
                text = getString(R.string.emv_enter_amount);
                break;

            case ENTER_PIN:
                text = getString(R.string.emv_enter_pin);
                break;

            case INCORRECT_PIN:
                text = getString(R.string.emv_incorrect_pin);
                break;

            case INSERT_CARD:
                text = getString(R.string.msg_emv_use_card);
                break;

            case NOT_ACCEPTED:
                text = getString(R.string.emv_not_accepted);
                break;

            case PIN_OK:
                text = getString(R.string.emv_pin_ok);
                break;

            case PLEASE_WAIT:
                text = getString(R.string.emv_wait);
                break;

            case REMOVE_CARD:
                //todo we need to display this message while calling sendFinalConfirmResult instead so that we can be in sync
                text = getString(R.string.emv_remove_card);
                break;

            case USE_MAG_STRIPE:
                text = getString(R.string.emv_use_mag_stripe);
                break;

            case TRY_AGAIN:
                text = getString(R.string.emv_try_again);
                break;

            case REFER_TO_YOUR_PAYMENT_DEVICE:
                text = getString(R.string.emv_refer_payment_device);
                break;

            case TRANSACTION_TERMINATED:
                text = getString(R.string.emv_transaction_terminated);
                break;

            case PROCESSING:
                text = getString(R.string.emv_processing);
                break;

            case LAST_PIN_TRY:
                text = getString(R.string.emv_last_pin_try);
                break;

            case SELECT_ACCOUNT:
                text = getString(R.string.emv_select_account);
                break;

            case APPROVED_PLEASE_SIGN:
                text = getString(R.string.emv_approved_please_sign);
                break;

            case AUTHORISING:
                text = getString(R.string.emv_authorising);
                break;

            case INSERT_OR_SWIPE_CARD:
                text = getString(R.string.emv_insert_or_swipe_card);
                break;

            case MULTIPLE_CARDS_DETECTED:
                text = getString(R.string.emv_multiple_cards_detected);
                logToServer = true;
                break;

            case TIMEOUT:
                text = getString(R.string.emv_emv_timeout);
                break;

            case APPLICATION_EXPIRED:
                text = getString(R.string.emv_application_expired);
                break;

            case FINAL_CONFIRM:
                //todo we need to display this message while calling sendFinalConfirmResult instead so that we can be in sync
                text = getString(R.string.emv_final_confirm);
                break;

            case SHOW_THANK_YOU:
                text = getString(R.string.emv_show_thank_you);
                break;

            case PIN_TRY_LIMIT_EXCEEDED:
                text = getString(R.string.emv_pin_try_limit_exceeded);
                break;

            case PRESENT_CARD:
                // Uses the same mode-dependent prompt as onWaitingForCard.
                if (currentMode == CurrentMode.SWIPE_DIP_TAP) {
                    text = getString(R.string.emv_swipe_insert_or_tap_card);
                } else if (currentMode == CurrentMode.DIP_TAP) {
                    text = getString(R.string.emv_insert_or_tap_card);
                } else {
                    text = getString(R.string.emv_swipe_card);
                }
                break;

            case PRESENT_CARD_AGAIN:
                text = getString(R.string.emv_tap_card_again);
                logToServer = true;
                break;

            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                // Shows an alert instead of text; text stays empty, so the setText below clears
                // the display.
                DialogHelper.showOKAlert(getActivity(), R.string.emv_insert_swipe_or_try_another_card, R.string.dlg_title_card_error);
                break;
            case CARD_INSERTED:
                text = getString(R.string.emv_card_inserted);
                break;
            case CARD_REMOVED:
                text = getString(R.string.emv_card_removed);
                break;
            case NOT_ICC_CARD:
                text = getString(R.string.emv_not_icc_card);
                break;
            case CARD_ERROR:
                text = getString(R.string.emv_card_error);
                break;
            case CTL_APP_NOT_SUPPORTED:
                text = getString(R.string.emv_ctl_app_not_supported);
                break;
            case CTL_NO_EMV_APPS:
                text = getString(R.string.emv_ctl_no_emv_apps);
                break;
            case CTL_TRANSACTION_LIMIT_EXCEEDED:
                text = getString(R.string.emv_ctl_transaction_limit_exceeded);
                break;
            case NO_EMV_APPS:
                text = getString(R.string.emv_no_emv_apps);
                break;
            case INVALID_INPUT:
                text = getString(R.string.emv_invalid_input);
                break;
            case TOO_MANY_TAPS:
                logToServer = true;
                text = getString(R.string.emv_too_many_taps);
                break;
            default:
                // For example TRANSACTION_TERMINATED would read "Transaction terminated"; this
                // branch only covers constants not listed above.
                text = convertToCamelCase(displayText.name());
                break;
        }
        displayTextView.setText(text);
        if (logToServer) {
            // Only the four prompts flagged above reach the batched log.
            batchLog(text);
        }
    }

    /**
     * Despite the name, the result is sentence case with spaces: the words split at underscores
     * are lowercased, only the first is capitalized, and single spaces join them, so
     * CTL_NO_EMV_APPS becomes "Ctl no emv apps". Null and empty input are returned unchanged.
     */
    public static String convertToCamelCase(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        String[] words = input.split("_");
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < words.length; i++) {
            String word = words[i].toLowerCase();

            // Capitalize the first letter if it's the first word
            if (i == 0) {
                word = word.substring(0, 1).toUpperCase() + word.substring(1);
            }

            result.append(word);

            // Add a space between words, but not after the last word
            if (i < words.length - 1) {
                result.append(" ");
            }
        }

        return result.toString();
    }

    @Override
    public void onRequestClearDisplay() {
        Log.d(TAG, "@@@@@@@@@onRequestClearDisplay");
        displayTextView.setText("");
    }

    @Override
    public void onRequestFinalConfirm() {
        Map<String, Object> eventParams = new HashMap<>();
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onRequestFinalConfirm", eventParams);
        Log.d(TAG, "@@@@@@@@@onRequestFinalConfirm");
        inputType = InputType.DIP;
        boolean forceDisableSignature = false;

        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        LocationGroup locationGroup = new LocationGroup();
        // The location group id comes from shared preferences with 0 as the default; the stored
        // record is loaded by example, and when none is found signatures stay enabled.
        locationGroup.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        LocationGroupDao locationGroupDao = new LocationGroupDao(getActivity());
        locationGroup = locationGroupDao.findOneByExample(locationGroup);
        if (locationGroup != null && locationGroup.isForceDisableSignature()) {
            forceDisableSignature = true;
        }

        if (!forceDisableSignature) {
            SignatureDialog dialog =
                    SignatureDialog.newInstance(mPayment.getAmount());
            dialog.setSignatureDialogListener(this);
            dialog.show(getFragmentManager(), "SignatureDialog");
        } else {
            EmvSwipeReader.sendFinalConfirmResult(true);
        }
    }

    @Override
    public void onError(BBDeviceController.Error errorState, String errorMessage) {
        Log.d(TAG, "@@@@@@@@@onError: " + errorState + " - " + errorMessage);
        if (processingStarted) {
            return; //don't show any errors during the actual processing
        }

        // INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE can fire repeatedly; after 5 in a row
        // the device is reset instead of showing an error.
        if (errorState == BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE) {
            // With five in a row the count goes 1, 2, 3, 4 with logging only, and the fifth resets
            // the device and starts the count again at zero.
            mInvalidFunctionCount++;
            Map<String, Object> invalidFuncParams = new HashMap<>();
            invalidFuncParams.put("count", mInvalidFunctionCount);
            FirebaseLogUtils.getInstance().logEvent("EMVDialog_onError_invalid_function", invalidFuncParams);
            Log.d(TAG, "@@@@@@@@@@@@@@@@ INVALID_FUNCTION count=" + mInvalidFunctionCount);
            if (mInvalidFunctionCount >= 5) {
                mInvalidFunctionCount = 0;
                Log.d(TAG, "@@@@@@@@@@@@@@@@ INVALID_FUNCTION cascade -- calling resetDevice");
                FCSDeviceManager.getEmvSwipeReader().resetDevice();
            }
            return;
        }
        mInvalidFunctionCount = 0; // reset counter on any other error

        // USB-related errors are treated as the device being unplugged
        boolean isUsbError = errorState == BBDeviceController.Error.COMM_LINK_UNINITIALIZED ||
                            errorState == BBDeviceController.Error.FAIL_TO_START_USB ||
                            errorState == BBDeviceController.Error.USB_DEVICE_NOT_FOUND;
        
        // A USB error whose message mentions onReturnTransactionResult is not treated as a
        // disconnect and falls through to the normal error alert below.
        if (isUsbError && (errorMessage == null || !errorMessage.contains("onReturnTransactionResult"))) {
            // Treat USB disconnect error as a disconnect event
            Log.d(TAG, "@@@@@@@@@onError: USB-related error, treating as disconnect");
            FirebaseLogUtils.getInstance().logEvent("EMVDialog_onError_usb_disconnect");
            onUsbDisconnected();
            return;
        }

        boolean restartReader = false;
        String message = "";
        try {
            // Check if fragment is still attached before calling getString()
            if (!isAdded() || getActivity() == null) {
                Log.e(TAG, "Fragment not attached to activity, ignoring error: " + errorState);
                return;
            }
            
            // The errors that set restartReader are channel buffer full, command not available,
            // comm link uninitialized, device busy, the audio, Bluetooth and serial start
            // failures, comm error and unknown; they detach the listener and restart the reader on
            // Retry. HARDWARE_NOT_SUPPORTED leaves the message empty, and unlisted errors show the
            // reader's own message.
            switch (errorState) {
                case BLUETOOTH_PERMISSION_DENIED:
                    message = getString(R.string.bluetooth_permission_denied);
                    break;

                case CASHBACK_NOT_SUPPORTED:
                    message = getString(R.string.cashback_not_supported);
                    break;

                case CHANNEL_BUFFER_FULL:
                    message = getString(R.string.channel_buffer_full);
                    restartReader = true;
                    break;

                case CMD_NOT_AVAILABLE:
                    message = getString(R.string.command_not_available);
                    restartReader = true;
                    break;

                case COMM_LINK_UNINITIALIZED:
                    // Reached only when the message mentions onReturnTransactionResult, since
                    // other USB errors returned earlier; the message text picks between the two
                    // strings.
                    if (errorMessage != null && errorMessage.contains("USB disconnected")) {
                        message = getString(R.string.usb_disconnected);
                    } else {
                        message = getString(R.string.comm_link_uninitialized);
                    }
                    restartReader = true;
                    break;

                case DEVICE_BUSY:
                    message = getString(R.string.device_busy);
                    restartReader = true;
                    break;

                case FAIL_TO_START_AUDIO:
                    message = getString(R.string.fail_to_start_audio);
                    restartReader = true;
                    break;

                case FAIL_TO_START_BT:
                    message = getString(R.string.fail_to_start_bluetooth);
                    restartReader = true;
                    break;

                case FAIL_TO_START_SERIAL:
                    message = getString(R.string.fail_to_start_serial);
                    restartReader = true;
                    break;

                case HARDWARE_NOT_SUPPORTED:
                    break;

                case INPUT_INVALID:
                    message = getString(R.string.input_invalid);
                    break;

                case INPUT_INVALID_FORMAT:
                    message = getString(R.string.invalid_format);
                    break;

                case INPUT_OUT_OF_RANGE:
                    message = getString(R.string.out_of_range);
                    break;

                case INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE:
                    message = getString(R.string.invalid_function);
                    break;

                case COMM_ERROR:
                    message = getString(R.string.device_no_response);
                    restartReader = true;
                    break;

                case UNKNOWN:
                    message = getString(R.string.unknown_error);
                    restartReader = true;
                    break;

                case USB_DEVICE_NOT_FOUND:
                    message = getString(R.string.usb_device_not_found);
                    break;

                case USB_DEVICE_PERMISSION_DENIED:
                    message = getString(R.string.usb_device_permission_denied);
                    break;

                case USB_NOT_SUPPORTED:
                    message = getString(R.string.usb_not_supported);
                    break;

                case VOLUME_WARNING_NOT_ACCEPTED:
                    message = getString(R.string.volume_warning_not_accepted);
                    break;

                default:
                    message = errorMessage;
                    break;
            }
        } catch (IllegalStateException e) {
            // Fragment was detached during error handling
            message = errorMessage;
            Log.e(TAG, "Fragment not attached to activity", e);
        }
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("error", message);
        eventParams.put("error_message", errorMessage);
        eventParams.put("restart_walker", restartReader);
        eventParams.put("walker_firmware_version", EmvSwipeReader.getFirmwareVersion());
        eventParams.put("walker_serial_number", EmvSwipeReader.getSerialNumber());
        eventParams.put("walker_terminal_setting_version", EmvSwipeReader.getTerminalSettingVersion());
        eventParams.put(ARG_SWIPE_ENABLED, swipeEnabled);
        eventParams.put(ARG_EMV_ENABLED, emvEnabled);
        eventParams.put("flow_type", flowType);
        eventParams.put("log_level", "ERROR");
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onError", eventParams);
        
        // The listener is detached while the alert is up, so further reader events are ignored
        // until Retry reattaches it.
        if (restartReader) {
            FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);
        }
        final boolean finalRestartReader = restartReader;
        DialogHelper.showRetryCancelAlert(getActivity(), getString(R.string.error_from_walker, message), R.string.dialog_error_title,
                (dialog, which) -> {
                    // Retry always clears any stored signature so it is not reused for the next
                    // card; the reader is restarted only for the errors that detached it. Cancel
                    // closes only the alert, and the EMV dialog stays open.
                    mPayment.setSignature(null);    // Clear Sign if not processed
                    if (finalRestartReader) {
                        FCSDeviceManager.getEmvSwipeReader().setEMVListener(this);
                        Map<String, Object> eventParams1 = new HashMap<>();
                        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onError_startEmvReader", eventParams1);
                        FCSDeviceManager.startEmvReader("EMVDialog.onError_restart");
                    }
                }, (dialog, which) -> dialog.dismiss());
        //todo we should be overriding the cancellistener so that the dismiss will not dismiss the emv dialog? or we need a finish
    }

    // Called when the USB device is disconnected during an EMV transaction
    @Override
    public void onUsbDisconnected() {
        Log.d(TAG, "@@@@@@@@@ EMVDialog_onUsbDisconnected");
        
        // Prevent multiple disconnect handlers from firing
        if (usbDisconnectHandled) {
            Log.d(TAG, "@@@@@@@@@ EMVDialog_onUsbDisconnected already handled, skipping");
            return;
        }
        usbDisconnectHandled = true;
        
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("afterOnPause", afterOnPause);
        eventParams.put("processingStarted", processingStarted);
        FirebaseLogUtils.getInstance().logEvent("EMVDialog_onUsbDisconnected", eventParams);
        
        // Check if fragment is still attached before showing dialog
        Activity activity = getActivity();
        // The flag is already set, so a detached dialog ignores later disconnects too until
        // startWalker clears it.
        if (activity == null || isDetached()) {
            return;
        }
        
        // Notify listener that EMV was cancelled due to disconnect
        mListener.onEMVCancelled("EMVDIALOG_USB_DISCONNECTED");
        // Removing the listener before dismissing keeps later reader events away from the closing
        // dialog.
        FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);
        dismiss();
        
        // Show a user-friendly message (use activity we already validated)
        DialogHelper.showOKAlert(activity, R.string.usb_disconnected, R.string.dialog_error_title,
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * Show waiting for device response UI
     */
    private void showWaitingForDeviceResponse() {
        // Show spinner/progress
        if (displayTextView != null) {
            // Every view is null-checked, so calling this before the views are bound changes
            // nothing instead of throwing; it differs from showWaitingToResumeCardReading only in
            // the message.
            displayTextView.setText(R.string.emv_cancelling);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
        // Disable the cancel button
        if (negativeButton != null) {
            // The cancel button stays disabled until startWalker enables it again.
            negativeButton.setEnabled(false);
        }
    }

    /**
     * Show waiting to resume card reading UI
     */
    private void showWaitingToResumeCardReading() {
        // Show spinner/progress with a wait message
        if (displayTextView != null) {
            // Same wait text that onRequestDisplayText shows for PLEASE_WAIT.
            displayTextView.setText(R.string.emv_wait);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
        // Disable the cancel button
        if (negativeButton != null) {
            negativeButton.setEnabled(false);
        }
    }

    /**
     * Starts the reader in the mode allowed by internetAvailable and the two flags: online with
     * both flags gives combined swipe/dip/tap, online with EMV only gives dip/tap, and online
     * without EMV gives swipe-only. Offline, only swipe is offered, and with swipe disabled no
     * reader starts and a no-payment message appears. Each path sets currentMode and the matching
     * image, handheld or not, and the reader callbacks then drive the rest.
     */
    protected void startWalker(String source) {
        try {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("internetAvailable", internetAvailable);
            eventParams.put("swipeEnabled", swipeEnabled);
            eventParams.put("emvEnabled", emvEnabled);
            eventParams.put("source", source);
            FirebaseLogUtils.getInstance().logEvent("EMVDialog_startWalker", eventParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Reset disconnect handler flag when reader is being reopened
        usbDisconnectHandled = false;
        
        // While the reader is still connecting, retry after a short delay
        if (EmvSwipeReader.isConnecting()) {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ startWalker: reader isConnecting, retrying in 1s (source=" + source + ")");

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Only retry while the fragment is still added
                if (this.isAdded()) {
                    startWalker(source + "_retry");
                }
            }, 1000);

            return;
        }
        displayTextView.setText(R.string.dlg_msg_starting_credit_card_reader);
        // A previous animation is stopped before a new background is set.
        if (imageAnimation != null) {
            imageAnimation.stop();
            imageAnimation = null;
        }
        if (internetAvailable) {
            imageView.setVisibility(View.VISIBLE);
            if (swipeEnabled && emvEnabled) {
                if (EmvSwipeReader.isWisePOSE()) {
                    imageView.setBackgroundResource(R.drawable.emv_and_swipe_animation_handheld);
                } else {
                    imageView.setBackgroundResource(R.drawable.emv_and_swipe_animation);
                }
                // The background set just above is cast to AnimationDrawable, so both
                // combined-mode drawables must be animation drawables.
                imageAnimation = (AnimationDrawable) imageView.getBackground();
                imageAnimation.start();
                currentMode = CurrentMode.SWIPE_DIP_TAP;
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("isWisePOSE", EmvSwipeReader.isWisePOSE());
                FirebaseLogUtils.getInstance().logEvent("EMVDialog_startWalker1", eventParams);
                FCSDeviceManager.startEmvReader("EMVDialog.startWalker("+source+")");
            } else if (emvEnabled) {
                if (EmvSwipeReader.isWisePOSE()) {
                    imageView.setBackgroundResource(R.drawable.img_handheld_dip);
                } else {
                    imageView.setBackgroundResource(R.drawable.img_walker_dip);
                }
                currentMode = CurrentMode.DIP_TAP;
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("isWisePOSE", EmvSwipeReader.isWisePOSE());
                FirebaseLogUtils.getInstance().logEvent("EMVDialog_startWalker2", eventParams);
                FCSDeviceManager.startEmvDipTapReader("EMVDialog.startWalker("+source+")");
            } else {
                if (EmvSwipeReader.isWisePOSE()) {
                    imageView.setBackgroundResource(R.drawable.img_handheld_swipe);
                } else {
                    imageView.setBackgroundResource(R.drawable.img_walker_swipe);
                }
                imageView.setVisibility(View.VISIBLE);
                currentMode = CurrentMode.SWIPE;
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("isWisePOSE", EmvSwipeReader.isWisePOSE());
                FirebaseLogUtils.getInstance().logEvent("EMVDialog_startEmvSwipeReader1", eventParams);
                FCSDeviceManager.startEmvSwipeReader("EMVDialog.startWalker("+source+")");
            }
        } else if (swipeEnabled) {
            if (EmvSwipeReader.isWisePOSE()) {
                imageView.setBackgroundResource(R.drawable.img_handheld_swipe);
            } else {
                imageView.setBackgroundResource(R.drawable.img_walker_swipe);
            }
            imageView.setVisibility(View.VISIBLE);
            currentMode = CurrentMode.SWIPE;
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("isWisePOSE", EmvSwipeReader.isWisePOSE());
            FirebaseLogUtils.getInstance().logEvent("EMVDialog_startEmvSwipeReader2", eventParams);
            FCSDeviceManager.startEmvSwipeReader("EMVDialog.startWalker("+source+")");
        } else {
            displayTextView.setText(R.string.dlg_msg_no_cc_payment_available);
            imageView.setVisibility(View.INVISIBLE);
        }
        // Every path except the connecting retry ends here with the progress hidden and cancel
        // enabled again.
        progressBar.setVisibility(View.INVISIBLE);
        displayTextView.setVisibility(View.VISIBLE);
        negativeButton.setEnabled(true);
    }


    /**
     * Checks swipe data and, for a usable card, builds the swipe payment. A card saved locally as
     * DECLINED is refused before any network call, and failed validation shows its result; both
     * errors restart the reader on dismiss. Otherwise a signature is requested if the location
     * group allows it and the menu enables signatures for credit swipe, and the order is verified
     * directly if not.
     */
    protected void validateTracks(EmvSwipeData emvSwipeData) {
        CreditCardValidationResult result = CreditCardUtils.validateWalkerC2XData(emvSwipeData);
        if (result == CreditCardValidationResult.VALID || result == CreditCardValidationResult.ONLINE_ONLY_CARD) {

            // ONLINE_ONLY_CARD is accepted like VALID but marks the card so processOrder sends it
            // in real time.
            isGiftCard = (result == CreditCardValidationResult.ONLINE_ONLY_CARD);
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            CreditCard creditCard = CreditCardUtils.findCreditCard(getActivity(), sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0), emvSwipeData);
            // processOrder saves DECLINED records for the cards on a declined order, so a card
            // found here with that status is refused at once.
            if (creditCard != null && creditCard.getStatus() == CreditCardStatus.DECLINED) {
                DialogHelper.showCreditCardErrorDialog(getActivity(), CreditCardValidationResult.DECLINED, ccErrorDialogDismissListener);
            } else {
                // Set only when the swipe is going ahead, so a refused card leaves the earlier
                // input type.
                inputType = InputType.SWIPE;
                OrderPaymentAnywhereCommerce key = new OrderPaymentAnywhereCommerce();
                key.setType(TenderType.CREDIT_SWIPE);
                key.setAmount(mPayment.getAmount());
                key.setTip(mPayment.getTip());
                key.setAmountBeforeTip(mPayment.getAmountBeforeTip());
                key.setSurchargeAmount(mPayment.getSurchargeAmount());
                key.setSurchargePercentage(mPayment.getSurchargePercentage());
                key.setEmail(mPayment.getEmail());
                key.setEmvSwipeData(emvSwipeData);
                key.setRoundUpDonationAmount(mPayment.getRoundUpDonationAmount());
                boolean forceDisableSignature = false;

                LocationGroup locationGroup = new LocationGroup();
                locationGroup.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                LocationGroupDao locationGroupDao = new LocationGroupDao(getActivity());
                locationGroup = locationGroupDao.findOneByExample(locationGroup);
                if (locationGroup != null && locationGroup.isForceDisableSignature()) {
                    forceDisableSignature = true;
                }

                // The menu setting is read only when the location group does not force signatures
                // off.
                if (!forceDisableSignature &&
                        ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isSignatureEnabled()
                ) {
                    // Replacing mPayment lets onSignatureEntered attach the signature to this
                    // swipe payment and verify it.
                    mPayment = key;
                    SignatureDialog dialog =
                            SignatureDialog.newInstance(
                                    key.getAmount());
                    dialog.setSignatureDialogListener(this);
                    dialog.show(getFragmentManager(), "SignatureDialog");

                } else {
                    doOnlineVerification(key);
                }
            }
        } else {
            DialogHelper.showCreditCardErrorDialog(getActivity(), result, ccErrorDialogDismissListener);
        }
    }

    /**
     * Locks the dialog into processing (errors silenced, cancel disabled), adjusts the surcharge,
     * chooses how the order is sent and submits it, either through the activity's open-order
     * handler or through OrderManager. The result is handled on the main thread: success closes
     * the dialog and reports approval, and each failure type gets its own message, retry or
     * cancellation, with chip and tap declines also reported to the reader.
     */
    protected void processOrder(Order order) {
        processingStarted = true;
        displayTextView.setText(R.string.dlg_msg_processing_order);
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        negativeButton.setEnabled(false);

        CreditCardUtils.adjustSurchargeTotal(order);

        OrderManager orderManager = new OrderManager(getActivity());
        OrderSendingType orderSendingType;
        // Only a non-gift swipe may use the menu's local sending mode such as batching; dips, taps
        // and gift cards are always sent in real time.
        if (inputType == InputType.SWIPE && !isGiftCard) {
            orderSendingType = ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity());
        } else {
            orderSendingType = OrderSendingType.REAL_TIME;
        }
        // An external order id kept on the cart is copied onto the order.
        if (ShoppingCart.getInstance().getExoOrderId() != null) {
            order.setExoOrderId(ShoppingCart.getInstance().getExoOrderId());
        }
        OpenOrderCardHandler openOrderCardHandler;
        // The open-order path is used only when the activity implements OpenOrderCardHandler and
        // says it handles the card itself.
        if (getActivity() instanceof OpenOrderCardHandler &&
                ((OpenOrderCardHandler) getActivity()).handlesCardOnOpenOrder()) {
            openOrderCardHandler = (OpenOrderCardHandler) getActivity();
        } else {
            openOrderCardHandler = null;
        }
        // Relies on doOnlineVerification adding the card payment last, after the other and
        // promotion payments.
        OrderPayment emvPayment = order.getPayments().get(order.getPayments().size() - 1);
        Observable<ProcessOrderResult> observable;
        if (openOrderCardHandler != null) {
            observable = openOrderCardHandler.chargeCardOnOpenOrder(order, emvPayment);
        } else {
            observable = orderManager.processOrder(getActivity(), order, orderSendingType);
        }
        // Results are observed on the main thread because both handlers update views, show alerts
        // and dismiss the dialog.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(processOrderResult -> {
            // A batched order counts as success just like a processed one.
            if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED ||
                    processOrderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_BATCHED) {

                //important for telling device that processing completed
                FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("orderType", processOrderResult.getType());
                FirebaseLogUtils.getInstance().logEvent("EMVDialog_processOrder1", eventParams);

                // A tab order that went through is removed from local storage.
                if (order.isTab()) {
                    // let's delete this local tab if it was successfully processed
                    TabDao tabDao = new TabDao(getActivity());
                    tabDao.delete(ShoppingCart.getInstance().getTab());
                }

                // For a dip, the server's Base64 message is turned back into hex for the reader,
                // so two decoded bytes become four hex characters; a missing message or one that
                // fails to decode sends null.
                if (inputType == InputType.DIP) {
                    String result = null;
                    if (processOrderResult.getMessage() != null) {
                        try {
                            byte[] data = Base64.decode(processOrderResult.getMessage(), Base64.DEFAULT);
                            result = ByteUtils.byteArrayToHexString(data, data.length);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to decode the emv data from the response", e);
                            // try to approve without returning emv data from the server
                        }
                    }
                    EmvSwipeReader.sendOnlineProcessResult(result);
                } else if (inputType != InputType.SWIPE) {
                    EmvSwipeReader.sendOnlineProcessResult(APPROVED_RESULT);
                }
                // The dialog closes before the listener or open-order handler is told of the
                // approval.
                dismiss();
                if (openOrderCardHandler != null) {
                    openOrderCardHandler.onOpenOrderCardApproved(order, emvPayment);
                } else {
                    mListener.onEMVOrderApproved(order);
                }
            } else {
                // Any failure of a non-swipe input is first reported to the reader as declined.
                if (inputType != InputType.SWIPE) {
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("inputType", inputType);
                    FirebaseLogUtils.getInstance().logEvent("EMVDialog_processOrder2", eventParams);
                    EmvSwipeReader.sendOnlineProcessResult(DECLINED_RESULT);
                }
                // An empty order closes the dialog and tells the listener once the alert is
                // acknowledged.
                if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_CAN_NOT_PROCESS_EMPTY_ORDER) {
                    DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_empty_order_cart_will_be_cleared,
                            R.string.dlg_title_empty_order, (dialog, which) -> {
                                dismiss();
                                mListener.onEMVOrderEmpty();
                            });
                } else if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
                    // Each chip or swipe payment on the declined order is saved locally as a
                    // DECLINED card for this location group, so validateTracks can refuse that
                    // card next time; for a 16-character masked number the characters at 0 to 5
                    // and 12 to 15 are kept. Other payment types are skipped.
                    CreditCardDao creditCardDao = new CreditCardDao(getActivity());
                    for (OrderPayment payment : order.getPayments()) {
                        if (payment instanceof OrderPaymentEMV) {
                            OrderPaymentEMV orderPaymentEMV = (OrderPaymentEMV) payment;
                            CreditCard creditCard = new CreditCard();
                            String maskedPAN = orderPaymentEMV.getEmvData().getMaskedPAN();
                            creditCard.setFirstSix(maskedPAN.substring(0, 6));
                            creditCard.setLastFour(maskedPAN.substring(maskedPAN.length() - 4));
                            creditCard.setExpiryMonth(orderPaymentEMV.getEmvData().getExpirationMonth());
                            creditCard.setExpiryYear(orderPaymentEMV.getEmvData().getExpirationYear());
                            creditCard.setEmail(payment.getEmail());
                            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                            creditCard.setLocationGroupId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                            creditCard.setStatus(CreditCardStatus.DECLINED);
                            creditCard.setType(orderPaymentEMV.getEmvData().getType());
                            creditCardDao.save(creditCard);
                        } else if (payment instanceof OrderPaymentAnywhereCommerce) {
                            OrderPaymentAnywhereCommerce orderPaymentEMV = (OrderPaymentAnywhereCommerce) payment;
                            CreditCard creditCard = new CreditCard();
                            String maskedPAN = orderPaymentEMV.getEmvSwipeData().getMaskedPAN();
                            creditCard.setFirstSix(maskedPAN.substring(0, 6));
                            creditCard.setLastFour(maskedPAN.substring(maskedPAN.length() - 4));
                            creditCard.setExpiryMonth(orderPaymentEMV.getEmvSwipeData().getExpiryMonth());
                            creditCard.setExpiryYear(orderPaymentEMV.getEmvSwipeData().getExpiryYear());
                            creditCard.setEmail(payment.getEmail());
                            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                            creditCard.setLocationGroupId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                            creditCard.setStatus(CreditCardStatus.DECLINED);
                            creditCard.setType(orderPaymentEMV.getEmvSwipeData().getType());
                            creditCardDao.save(creditCard);
                        }
                    }
                    DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_card_declined, R.string.dlg_title_card_declined, (dialog, which) -> {
                        dismiss();
                        mListener.onEMVCancelled("EMVDIALOG_ORDER_DECLINED");
                    });
                } else if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_NO_INTERNET ||
                        processOrderResult.getType() == ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT ||
                        processOrderResult.getType() == ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED) {
                    boolean dismiss = false;
                    String message;
                    // When swipe is allowed and the menu sends locally by batch or auto, the
                    // dialog stays open for a swipe retry; otherwise it closes and cancels.
                    if (swipeEnabled &&
                            (ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity()) == OrderSendingType.BATCH ||
                                    ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity()) == OrderSendingType.AUTO)) {
                        message = getString(R.string.dlg_msg_no_connection_for_emv_swipe);
                    } else {
                        message = getString(R.string.dlg_msg_no_connection_for_emv);
                        dismiss = true;
                    }
                    boolean finalDismiss = dismiss;
                    DialogHelper.showOKAlert(getActivity(), message, R.string.title_error_no_connection, (dialog, which) -> {
                        if (finalDismiss) {
                            dismiss();
                            mListener.onEMVCancelled("EMVDIALOG_NETWORK_ERROR");
                        } else {
                            // Clearing processingStarted re-enables error alerts, and marking the
                            // connection offline makes startWalker offer swipe only.
                            processingStarted = false;
                            internetAvailable = false;
                            startWalker("networkError_retry");
                        }
                    });
                } else if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_VALIDATION_ERROR) {
                    // Validation errors and lost card results close the dialog without an alert
                    // and pass their own reasons to the listener.
                    dismiss();
                    mListener.onEMVCancelled("EMVDIALOG_ORDER_VALIDATION_ERROR");
                } else if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_CARD_RESULT_LOST) {
                    dismiss();
                    mListener.onEMVCancelled("EMVDIALOG_CARD_RESULT_LOST");
                } else {
                    // Any other result type is shown as not processed.
                    orderNotProcessed();
                }
            }
        }, throwable -> {
            // An exception from the order stream is handled like an unrecognized result.
            Log.wtf(TAG, "Order not processed", throwable);
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("throwable", throwable.getMessage());
            FirebaseLogUtils.getInstance().logEvent("EMVDialog_processOrder3", eventParams);
            orderNotProcessed();
        }
        );
    }

    /**
     * Shows the not-processed alert, with a remove-card text after a dip, and only after it is
     * acknowledged closes the dialog and cancels with the shared not-processed reason.
     */
    protected void orderNotProcessed() {
        // tell the user the order was not processed, then cancel the dialog
        int displayMessage = R.string.dlg_msg_order_not_processed;
        if (inputType == InputType.DIP) {
            displayMessage = R.string.dlg_msg_order_not_processed_remove;
        }
        DialogHelper.showOKAlert(getActivity(),
                displayMessage,
                R.string.dlg_title_order_not_processed,
                (dialog, which) -> {
                    dismiss();
                    mListener.onEMVCancelled("EMVDIALOG_OR_CLOUDTABEMVDIALOG_ORDER_NOT_PROCESSED");
                });
    }

    /**
     * Builds an order from the shared cart and sets its grand total with tip and custom fees, its
     * source by flow type, and the tip passed in at creation; only the standalone flow also gets
     * the dining preference.
     */
    protected Order createOrderFromCart() throws DataIntegrityException {
        Order order;
        // on failure, retry with getContext() unless the device is older than Android M
        try {
            // The generated order depends on the cart state at this moment, so later cart changes
            // do not reach an order already built.
            order = ShoppingCart.getInstance().generateOrder(getActivity().getApplicationContext());
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                throw e;
            } else {
                order = ShoppingCart.getInstance().generateOrder(getContext().getApplicationContext());
            }
        }

        order.setGrandTotal(ShoppingCart.getInstance().getGrandTotalWithTipAndCustomFees());
        if (flowType == FlowType.STANDALONE) {
            order.setSource(OrderSource.STANDALONE);
            order.setDiningPreference(diningPreference);
        } else {
            order.setSource(OrderSource.NORMAL);
        }
        order.setTip(mTip);

        return order;
    }

    /**
     * Assembles and submits the final order: earlier payments first, then any on-usage promotion
     * payments, then the card payment last, which processOrder depends on. The other payments'
     * tips are added to the order's tip and total; for example a 2.00 tip with other tips of 1.50
     * and null becomes 3.50, and the grand total grows by 1.50. A DataIntegrityException only
     * shows an error dialog and submits nothing.
     */
    protected void doOnlineVerification(final OrderPayment key) {
        try {
            Order order = createOrderFromCart();
            order.getPayments().addAll(otherPayments);

            BigDecimal totalOtherPaymentTips = BigDecimal.ZERO;
            for (OrderPayment otherPayment : otherPayments) {
                if (otherPayment.getTip() != null) {
                    totalOtherPaymentTips = totalOtherPaymentTips.add(otherPayment.getTip());
                }
            }
            // Only a positive sum changes the order, so with no other payments tip and total stay
            // as createOrderFromCart set them.
            if (totalOtherPaymentTips.signum() > 0) {
                order.setTip(order.getTip().add((totalOtherPaymentTips)));
                order.setGrandTotal(order.getGrandTotal().add((totalOtherPaymentTips)));
            }

            // The promotion lists must be rebuilt before they are applied, because
            // applyOnUsageSLFPromotion reads the matched list and the card read may have changed
            // the card type or masked number.
            setupOnUsageSLFPromotions();
            applyOnUsageSLFPromotion(order, key);
            order.setSponsorLoadedFundsPromotion(
                    PromotionApplicationUtils.getOnUsageSLFPromotionToDisplay(
                            matchedSLFPromotionsOnUsageSortedByAmountDesc,
                            allSLFPromotionsOnUsageSortedByAmountDesc
                    )
            );
            order.getPayments().add(key);

            processOrder(order);
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(getActivity());
        }
    }

    /**
     * Turns the matched on-usage promotions into sponsor payments on the order and lowers the card
     * payment by each one. It stops early when nothing matched or an on-usage sponsor payment is
     * already on the order, and otherwise leaves the choice of promotions to
     * PromotionApplicationUtils based on the quantities and prices of regular-price cart items.
     */
    private void applyOnUsageSLFPromotion(Order order, OrderPayment emvPayment) {
        if (matchedSLFPromotionsOnUsageSortedByAmountDesc.isEmpty()) {
            return;
        }

        // Prevent duplicate on-usage promotion applications to the same order
        for (OrderPayment payment : order.getPayments()) {
            // Only sponsor payments with sponsor information and an on-usage promotion count as
            // already applied.
            if (payment instanceof OrderPaymentSponsorLoadedFunds
                    && ((OrderPaymentSponsorLoadedFunds) payment).getSponsorLoadedFundsInformation() != null
                    && payment.getSponsorLoadedFundsPromotion() != null
                    && payment.getSponsorLoadedFundsPromotion().getTriggerType() == PromotionTriggerType.ON_USAGE) {
                return;
            }
        }

        // Find all promotion-eligible product catalog ids in the shopping cart
        Map<Long, Integer> remainingQuantities = new HashMap<>();
        Map<Long, BigDecimal> productPrices = new HashMap<>();
        Map<Long, ShoppingCartItem> shoppingCartItemMap = new HashMap<>();
        Set<Long> allPromotionProductCatalogIds = new HashSet<>();

        // Collect all product IDs that appear in any eligible promotion
        for (SponsorLoadedFundsPromotion promotion : matchedSLFPromotionsOnUsageSortedByAmountDesc) {
            allPromotionProductCatalogIds.addAll(promotion.getProductCatalogIds());
        }

        // Single shopping cart iteration to gather both quantities and prices
        for (ShoppingCartItem item : ShoppingCart.getInstance().getShoppingCartItems()) {
            // Only regular-price items with a product count toward promotions.
            if (item.getProduct() != null && item.getStatus() == ProductStatus.REGULAR_PRICE) {
                Long productId = item.getProduct().getProductCatalogId();
                if (allPromotionProductCatalogIds.contains(productId)) {
                    // When two cart lines share a product catalog id, the later line's quantity,
                    // price and item replace the earlier ones in these maps.
                    remainingQuantities.put(productId, item.getQuantity());
                    productPrices.put(productId, item.getProduct().getDisplayPrice());
                    shoppingCartItemMap.put(productId, item);
                }
            }
        }

        // Get the optimal combination of promotions using the utility method
        List<PromotionApplication> selectedApplications =
                PromotionApplicationUtils.calculateBestPromotionCombination(
                        matchedSLFPromotionsOnUsageSortedByAmountDesc,
                        remainingQuantities,
                        productPrices,
                        shoppingCartItemMap
                );

        // Create payments for each selected promotion application
        BigDecimal totalNewOrderBalance = ShoppingCart.getInstance().getBalanceWithoutTipWithCustomFees();

        for (PromotionApplication application : selectedApplications) {
            OrderPaymentSponsorLoadedFunds op = PromotionApplicationUtils.createPromotionPayment(
                    getActivity(),
                    application.getPromotion(),
                    application.getAppliedQuantities(),
                    application.getTotalSpent(),
                    totalNewOrderBalance,
                    null  // no PIN for on-usage promotions
            );

            // A promotion that yields no payment leaves the amounts untouched. For example a card
            // payment of 42.00 with 40.00 before tip, a balance of 40.00 and a 5.00 promotion
            // payment leave 37.00, 35.00 and a balance of 35.00.
            if (op != null) {
                // Update the remaining order balance after applying each promotion payment
                emvPayment.setAmount(emvPayment.getAmount().subtract(op.getAmount()));
                emvPayment.setAmountBeforeTip(emvPayment.getAmountBeforeTip().subtract(op.getAmountBeforeTip()));
                order.getPayments().add(op);
                totalNewOrderBalance = totalNewOrderBalance.subtract(op.getAmount());
            }
        }
    }

    /**
     * Builds a sponsor payment for one promotion. A percentage promotion takes its share of what
     * the cart spends on the promotion's products, while a fixed promotion pays its amount capped
     * at the cart balance without tip, so a 10.00 promotion on a 6.00 balance pays 6.00. The
     * sponsor name and the cart's promotion record are attached.
     */
    private OrderPaymentSponsorLoadedFunds generateSLFPromotionPayment(SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion, String email) {
        BigDecimal totalNewOrderBalance = ShoppingCart.getInstance().getBalanceWithoutTipWithCustomFees();
        OrderPaymentSponsorLoadedFunds op = new OrderPaymentSponsorLoadedFunds();
        op.setType(TenderType.SPONSOR_LOADED_FUNDS);
        op.setEmail(email);
        op.setSponsorLoadedFundsInformation(new SponsorLoadedFundsInformation());
        op.getSponsorLoadedFundsInformation().setSponsorId(sponsorLoadedFundsPromotion.getId());
        // Set the sponsor name for display on both shopping cart view and payment report
        op.getSponsorLoadedFundsInformation().setSponsorName(getSponsorName(sponsorLoadedFundsPromotion.getId()));
        if (sponsorLoadedFundsPromotion.getAmountType() == PromotionAmountType.PERCENTAGE) {
            // The percentage is turned into an exact fraction before it is multiplied: 15 becomes
            // 0.15 and 12.5 becomes 0.125. The amount is then rounded to cents: 40.00 × 0.125 = 5.00.
            BigDecimal percentage = BigDecimal.valueOf(sponsorLoadedFundsPromotion.getPercentage()).divide(Constants.BIG_DECIMAL_HUNDRED);
            List<Long> productCatalogIds = sponsorLoadedFundsPromotion.getProductCatalogIds();
            BigDecimal totalSpentInCartThatMeetCatalogId = PromotionApplicationUtils.getTotalSpentInCartThatMeetProductCatalogIds(productCatalogIds, sponsorLoadedFundsPromotion);

            BigDecimal amount = totalSpentInCartThatMeetCatalogId.multiply(percentage).setScale(2, BigDecimal.ROUND_HALF_UP);
            op.setAmount(amount);
            op.setAmountBeforeTip(amount);
        } else {
            if (totalNewOrderBalance.compareTo(sponsorLoadedFundsPromotion.getAmount()) >= 0) {
                op.setAmount(sponsorLoadedFundsPromotion.getAmount());
                op.setAmountBeforeTip(sponsorLoadedFundsPromotion.getAmount());
            } else {
                op.setAmount(totalNewOrderBalance);
                op.setAmountBeforeTip(totalNewOrderBalance);
            }
        }
        // The promotion attached to the payment is the cart's version looked up by id, not the
        // object passed in.
        op.setSponsorLoadedFundsPromotion(ShoppingCart.getInstance().getSponsorLoadedFundsPromotion(getActivity(), sponsorLoadedFundsPromotion.getId()));

        return op;
    }

    /**
     * Finds the stored promotion by id and the saved location group and returns its name, or null
     * when there is none.
     */
    private String getSponsorName(long sponsorId) {
        PromotionDao promotionDao = new PromotionDao(getActivity());
        Promotion exampleSponsor = new Promotion();
        exampleSponsor.setId(sponsorId);
        exampleSponsor.setLocationGroupId(getActivity().getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        Promotion sponsor = promotionDao.findOneByExample(exampleSponsor);
        return sponsor != null ? sponsor.getName() : null;
    }

    /**
     * Saves a tablet status report of type CARD_READ_FAILED with the shown text as a batched log
     * and starts the upload service; any exception is only logged, so the reader flow continues.
     */
    private void batchLog(String eventTabletMessage) {
        try {
            TabletStatusReport tabletStatusReport =
                    NetworkUtils.generateTabletStatusReport(getActivity(), LogType.CARD_READ_FAILED);
            tabletStatusReport.setEventTabletMessage(eventTabletMessage);

            BatchedLog batchedLog = new BatchedLog();
            Gson gson = new Gson();
            batchedLog.setJson(gson.toJson(tabletStatusReport));
            BatchedLogDao batchedLogDao = new BatchedLogDao(getActivity());
            batchedLogDao.save(batchedLog);

            getActivity().startService(new Intent(getActivity(), BatchedLogUploadService.class));
        } catch (Exception e) {
            Log.e(TAG, "Unable to save a batched log for cashless registration", e);
        }
    }

    /**
     * Rebuilds both promotion lists for the current card. The balance is the cart balance without
     * tip minus the pre-tip amounts of the other payments, skipping on-usage promotion payments;
     * for example 50.00 with a 20.00 payment and a 5.00 on-usage payment gives 30.00. A promotion
     * is kept only if it passes every filter, and it is marked matched when the card type or card
     * prefix fits and the spend on its products reaches its minimum. Any exception is logged and
     * leaves the lists as they were.
     */
    private void setupOnUsageSLFPromotions() {
        try {
            BigDecimal balance = ShoppingCart.getInstance().getBalanceWithoutTipWithCustomFees();
            for (OrderPayment op : otherPayments) {
                if (op.getSponsorLoadedFundsPromotion() != null &&
                        op.getSponsorLoadedFundsPromotion().getTriggerType() == PromotionTriggerType.ON_USAGE) {
                    continue;
                }
                balance = balance.subtract(op.getAmountBeforeTip());
            }

            List<Long> cartProductCatalogIds = ShoppingCart.getInstance().getItemProductCatalogIds();
            SponsorLoadedFundsPromotionDao dao = new SponsorLoadedFundsPromotionDao(getActivity());
            SponsorLoadedFundsPromotion exampleSLF = new SponsorLoadedFundsPromotion();
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            LocationGroup exampleLocationGroup = new LocationGroup();
            exampleLocationGroup.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
            LocationGroupDao locationGroupDao = new LocationGroupDao(getActivity());
            LocationGroup locationGroup = locationGroupDao.findOneByExample(exampleLocationGroup);
            // The location group must exist in the local store; otherwise the exception is caught
            // below and the earlier lists stay.
            exampleSLF.setLocationGroupId(locationGroup.getId());
            Map<Long, SponsorLoadedFundsPromotion> promotionMap = dao.getPromotionsByLocationGroupIdAsMap(locationGroup.getId());
            List<SponsorLoadedFundsPromotion> slfPromotions = new ArrayList<>(promotionMap.values());
            List<Long> enabledSponsorIds =
                    ShoppingCart.getInstance()
                            .getMenu()
                            .getTenderTypes()
                            .getClosedLoop()
                            .getSponsorLoadedFunds()
                            .getSponsorIds();

            List<SponsorLoadedFundsPromotion> onUsagePromotions = new ArrayList<>();
            List<SponsorLoadedFundsPromotion> onMatchedPromotionsOnUsage = new ArrayList<>();
            Map<Long, BigDecimal> slfPromotionTotalSpentMap = new HashMap<>();
            String bin = null;
            // Without a masked number of at least six characters the prefix stays null and only
            // the card type can match.
            if (maskedPAN != null && maskedPAN.length() >= 6) {
                bin = maskedPAN.substring(0, 6);
            }
            for (SponsorLoadedFundsPromotion slf : slfPromotions) {
                // If any of the following conditions is not met for a SLF promotion,
                // then ignore this SLF promotion
                if (slf.getAmount().compareTo(BigDecimal.ZERO) < 0) {
                    continue;
                }
                if (slf.getStatus() != PromotionStatus.ACTIVE) {
                    continue;
                }
                if (!enabledSponsorIds.contains(slf.getId())) {
                    continue;
                }
                if (slf.getTriggerType() != PromotionTriggerType.ON_USAGE) {
                    continue;
                }
                if (!slf.getPaymentTypes().contains(PromotionPaymentType.Credit_Card)) {
                    continue;
                }
                // This first minimum check compares the whole remaining balance; the one below
                // compares only the spend on the promotion's own products.
                if (balance.compareTo(slf.getMinimumSpentTotal()) < 0) {
                    continue;
                }
                List<Long> products = new ArrayList<>(slf.getProductCatalogIds());
                // Narrows the promotion's products to those in the cart, and a promotion with none
                // of them is skipped.
                products.retainAll(cartProductCatalogIds);
                if (products.isEmpty()) {
                    continue;
                }

                boolean creditCardTypeMatched = false;
                boolean binMatched = false;
                boolean minimumSpentTotalMatched = true;
                if (cardType != null && slf.getCardType() == cardType) {
                    creditCardTypeMatched = true;
                }
                if (slf.getPromotionBins() != null && slf.getPromotionBins().contains(bin)) {
                    binMatched = true;
                }
                // A null or zero minimum leaves the spend check passed, and only positive minimums
                // record their spend for sorting.
                if (slf.getMinimumSpentTotal() != null && slf.getMinimumSpentTotal().compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal totalSpentInCart = PromotionApplicationUtils.getTotalSpentInCartThatMeetProductCatalogIds(products, slf);
                    slfPromotionTotalSpentMap.put(slf.getId(), totalSpentInCart);
                    minimumSpentTotalMatched = (totalSpentInCart.compareTo(slf.getMinimumSpentTotal()) >= 0);
                }
                // For example a promotion with a matching card type but only 8.00 spent against a
                // 10.00 minimum is kept in the full list but not marked matched.
                slf.setMatched((creditCardTypeMatched || binMatched) && minimumSpentTotalMatched);
                if (slf.isMatched()) {
                    onMatchedPromotionsOnUsage.add(slf);
                }
                onUsagePromotions.add(slf);
            }
            matchedSLFPromotionsOnUsageSortedByAmountDesc =
                    PromotionApplicationUtils.sortSLFPromotionsByAmountDesc(onMatchedPromotionsOnUsage, slfPromotionTotalSpentMap);
            allSLFPromotionsOnUsageSortedByAmountDesc =
                    PromotionApplicationUtils.sortSLFPromotionsByAmountDesc(onUsagePromotions, slfPromotionTotalSpentMap);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("error", e.toString());
            FirebaseLogUtils.getInstance().logEvent("EMVDialog_setupSLFPromotionsOnUsage_error", eventParams);
        }
    }

    /**
     * Shared dismiss handler for card error alerts from validateTracks; dismissing restarts the
     * reader.
     */
    protected DialogInterface.OnClickListener ccErrorDialogDismissListener = (dialog, which) -> {
        startWalker("ccErrorDialogDismissListener");
    };

    /**
     * Stored as an ordinal in the arguments, so the order of constants matters; only STANDALONE
     * changes the cancel path and the order source.
     */
    public enum FlowType {
        NORMAL,
        STANDALONE
    }

    /**
     * How the card was presented; processOrder sends reader results only for DIP and TAP.
     */
    protected enum InputType {
        DIP, TAP, SWIPE
    }

    /**
     * Reader mode started by startWalker, which selects the on-screen prompts.
     */
    protected enum CurrentMode {
        SWIPE_DIP_TAP, SWIPE, DIP_TAP
    }

    /**
     * Must be implemented by the hosting activity. Each call made from this class comes with a
     * dismiss of the dialog just before or after it, except that open-order approvals go to the
     * activity's OpenOrderCardHandler instead of onEMVOrderApproved.
     */
    public interface EMVDialogListener {
        void onEMVOrderApproved(Order order);

        void onEMVOrderEmpty();

        // The reason tells the cancellation types apart
        void onEMVCancelled(String reason);
    }
}
