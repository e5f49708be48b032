/*
 * Shows one cashless wristband's details and handles the edits made to it from this screen:
 * open-loop card registration, patron-loaded funds and refunds, patron and wristband edits,
 * sponsor funds, sponsor item tokens and viewing logs. buildScreen reads the tag and location
 * group from the launching Intent, indexes the group's promotions by id and renders a flat list
 * through CashlessTagDetailsAdapter, whose click callbacks open dialogs. Multi-step flows pass
 * through several dialogs in a fixed order and keep what the user typed in the temp fields until a
 * summary dialog is confirmed and a Volley request is sent. Successful saves replace tag with the
 * server's copy and rebuild the list; for dialog-driven saves this happens only after the user
 * dismisses the success alert.
 */
package com.garbevia.bestring.activities.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.adapters.cashless.CashlessTagDetailsAdapter;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.dialogs.cashless.EditPatronDialog;
import com.garbevia.bestring.dialogs.cashless.EditWristbandDialog;
import com.garbevia.bestring.dialogs.cashless.EnterBillingAddressDialog;
import com.garbevia.bestring.dialogs.cashless.EnterCreditCardDialog;
import com.garbevia.bestring.dialogs.cashless.EnterEmailAndPinDialog;
import com.garbevia.bestring.dialogs.cashless.EnterPatronLoadedFundsDialog;
import com.garbevia.bestring.dialogs.cashless.OpenLoopSummaryDialog;
import com.garbevia.bestring.dialogs.cashless.PatronLoadFundsSummaryDialog;
import com.garbevia.bestring.dialogs.cashless.RefundPatronLoadedFundsDialog;
import com.garbevia.bestring.dialogs.cashless.SponsorItemTokensDialog;
import com.garbevia.bestring.dialogs.cashless.SponsorLoadedFundsDialog;
import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.PromotionTriggerType;
import com.garbevia.bestring.enums.cashless.FlowType;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.models.cashlessapp.CreditCardInfo;
import com.garbevia.bestring.models.cashlessapp.ItemToken;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.models.cashlessapp.LocationGroup;
import com.garbevia.bestring.models.cashlessapp.OpenLoop;
import com.garbevia.bestring.models.cashlessapp.OpenLoopRegistration;
import com.garbevia.bestring.models.cashlessapp.SponsorItemTokenDetails;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsDetails;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.cashless.pojos.Patron;
import com.garbevia.bestring.webservices.cashless.pojos.PatronLoadedFunds;
import com.garbevia.bestring.webservices.cashless.pojos.Registration;
import com.garbevia.bestring.webservices.cashless.pojos.SponsorItemTokensLoad;
import com.garbevia.bestring.webservices.cashless.pojos.SponsorLoadedFundsLoad;
import com.garbevia.bestring.webservices.cashless.pojos.Wristband;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.cashless.GetWristbandLogsResponse;
import com.garbevia.bestring.webservices.responses.cashless.SearchUidResponse;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Implements the adapter's click listener plus one listener interface per dialog, so each dialog's
 * result arrives here as a call to one of the methods below rather than as a return value. Dialogs
 * are shown through getFragmentManager(), and the temp fields carry state from one dialog callback
 * to the next.
 */
public class CashlessTagInformationActivity extends BaseActivity
        implements CashlessTagDetailsAdapter.CashlessTagDetailsAdapterListener, EnterCreditCardDialog.EnterCreditCardDialogListener,
        EnterBillingAddressDialog.EnterBillingAddressDialogListener, OpenLoopSummaryDialog.OpenLoopSummaryDialogListener, EnterEmailAndPinDialog.EnterEmailAndPinDialogListener,
        EnterPatronLoadedFundsDialog.EnterPatronLoadedFundsDialogListener, PatronLoadFundsSummaryDialog.PatronLoadFundsSummaryDialogListener, RefundPatronLoadedFundsDialog.RefundPatronLoadedFundsDialogListener,
        EditPatronDialog.EditPatronDialogListener, EditWristbandDialog.EditWristbandDialogListener, SponsorLoadedFundsDialog.SponsorLoadedFundsDialogListener,
        SponsorItemTokensDialog.SponsorItemTokensDialogListener, CancelDialogListener {

    private static final String TAG = CashlessTagInformationActivity.class.getName();

    /**
     * Bound by ButterKnife.bind in buildScreen, so it is null until that call has run.
     */
    @BindView(R.id.cashless_details)
    ListView detailsListView;

    /**
     * The wristband being shown. It is replaced wholesale by response.content after successful
     * server calls, so any code that keeps a reference to an older CashlessTag will not see later
     * updates.
     */
    private CashlessTag tag;
    /**
     * Backing list handed to the adapter's constructor. refreshCashlessTagDetails clears and
     * refills this same instance and then notifies the adapter, so assigning a new list to this
     * field would leave the adapter showing the old one.
     */
    private List<Object> details;
    private CashlessTagDetailsAdapter adapter;
    /**
     * Dereferenced without a null check in buildScreen and in every method that sends a request
     * (its id is the first path segment of each URL), so the launching Intent must supply it.
     */
    private LocationGroup locationGroup;
    /**
     * Sponsor-funds promotions keyed by promotion id, built once in buildScreen and passed to the
     * adapter. If the group lists two promotions with the same id, the later one wins because
     * HashMap.put overwrites the earlier entry.
     */
    private Map<Long, SponsorLoadedFundsPromotion> sponsorLoadedFundPromotionsMap;
    /**
     * Item-token promotions keyed by promotion id, built the same way and with the same
     * last-one-wins rule for duplicate ids.
     */
    private Map<Long, ItemTokenPromotion> sponsorItemTokenPromotionMap;

    // Temporal variables to save the info entered by user
    private String tempPin;
    /**
     * tempPin and tempEmail are set only by onEmailAndPinEntered, so they stay null when a flow
     * started on a saved tag that already had a PIN and a patron email; later steps read the email
     * from tag.getPatron() in that case.
     */
    private String tempEmail;
    /**
     * Raw amount text from EnterPatronLoadedFundsDialog. onLoadFunds parses it with new
     * BigDecimal, so it has to be a plain decimal string such as "25.50".
     */
    private String tempPatronLoadedFundsAmount;
    /**
     * Free-text reference entered alongside the amount; sent unchanged in the PatronLoadedFunds
     * payload.
     */
    private String tempReference;
    /**
     * tempZipCode and tempAddress come from EnterBillingAddressDialog and are copied into
     * OpenLoopRegistration by onRegisterOpenLoop.
     */
    private String tempZipCode;
    private String tempAddress;
    /**
     * CVV as typed in EnterCreditCardDialog. onRegisterOpenLoop encrypts it with Keyczar before
     * putting it in the request body.
     */
    private String tempCVV;
    /**
     * tempEmvSwipeData and tempCreditCardInfo are mutually exclusive: each onCardEntered overload
     * sets one and nulls the other. onBillingAddressEntered checks tempCreditCardInfo first when
     * working out the last four digits.
     */
    private EmvSwipeData tempEmvSwipeData;
    private CreditCardInfo tempCreditCardInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashless_tag_information;
    }

    /**
     * Order matters here: ButterKnife.bind must run before detailsListView is touched, and details
     * plus both promotion maps must exist before the adapter is built, because they are passed to
     * its constructor. The list is filled only at the end, once the adapter is attached.
     */
    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);
        details = new ArrayList<>();

        // A caller may pass either a full tag or only a UID. In the UID case a local tag is built
        // and marked AVAILABLE. Its id is whatever a new CashlessTag holds, and the later getId()
        // > 0 checks use that id to choose between creating the wristband (POST) and updating it
        // (PUT).
        tag = getIntent().getParcelableExtra("com.garbevia.bestring.extra.CASHLESS_TAG");
        if(tag == null) {
            String uidString = getIntent().getStringExtra("com.garbevia.bestring.extra.TAG_UID");
            tag = new CashlessTag();
            tag.setUid(uidString);
            tag.setStatus(CashlessTagStatus.AVAILABLE);
        }
        // Read with no null check; the lines that follow call methods on it, so a missing
        // LOCATION_GROUP extra stops the screen here.
        locationGroup = getIntent().getParcelableExtra("com.garbevia.bestring.extra.LOCATION_GROUP");

        sponsorLoadedFundPromotionsMap = new HashMap<>();
        sponsorItemTokenPromotionMap = new HashMap<>();
        // Each promotion list may be null, in which case its map simply stays empty.
        if(locationGroup.getSponsorLoadedFundsPromotions() != null) {
            for (SponsorLoadedFundsPromotion slfp : locationGroup.getSponsorLoadedFundsPromotions()) {
                sponsorLoadedFundPromotionsMap.put(slfp.getId(), slfp);
            }
        }
        if(locationGroup.getSponsorItemTokenPromotions() != null) {
            for (ItemTokenPromotion itp : locationGroup.getSponsorItemTokenPromotions()) {
                sponsorItemTokenPromotionMap.put(itp.getId(), itp);
            }
        }
        adapter = new CashlessTagDetailsAdapter(this, details, sponsorLoadedFundPromotionsMap, sponsorItemTokenPromotionMap, this);

        detailsListView.setAdapter(adapter);

        screenTitle.setText(R.string.activity_title_cashless_tag_details);

        // Builds the rows from the tag passed in the Intent. No server fetch happens here, so the
        // first view shows exactly what the caller supplied.
        refreshCashlessTagDetails();
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_cashless;
    }

    /**
     * The open-POS action ends this screen with RESULT_OK and CLOSE_CASHLESS_MODE set to true in
     * the result Intent, so the activity that started this one can see the request. Any other item
     * goes to BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_open_pos) {
            Intent data = new Intent();
            data.putExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", true);

            setResult(RESULT_OK, data);
            this.finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes a close request from a child upward. If any activity started from here returns
     * RESULT_OK with CLOSE_CASHLESS_MODE true, this screen returns the same Intent and finishes
     * too, so one tap can unwind several screens. requestCode is not checked, and every other
     * result only reaches the super call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            if(data != null) {
                boolean closeCashlessMode = data.getBooleanExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", false);
                if(closeCashlessMode) {
                    setResult(RESULT_OK, data);
                    this.finish();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEditWristbandClick() {
        // The dialog gets the current tag so it can show the existing status and PIN. Its answer
        // comes back through onSaveWristbandClick.
        EditWristbandDialog dialog = EditWristbandDialog.newInstance(tag);
        dialog.show(getFragmentManager(), "EditWristbandDialog");
    }

    /**
     * Skips the email/PIN step only when the wristband is already saved (positive id) and has both
     * a non-empty PIN and a patron with a non-empty email. Otherwise EnterEmailAndPinDialog
     * collects them and onEmailAndPinEntered resumes with ADD_PATRON_LOADED_FUNDS. Either way the
     * flow continues through EnterPatronLoadedFundsDialog, onPatronLoadedFundsEntered, the summary
     * dialog and finally onLoadFunds.
     */
    @Override
    public void onLoadPatronLoadedFundsClick() {
        if(tag.getId() > 0 && tag.getPin() != null && !tag.getPin().isEmpty() &&
                tag.getPatron() != null && tag.getPatron().getEmail() != null && !tag.getPatron().getEmail().isEmpty()) {
            EnterPatronLoadedFundsDialog dialog = EnterPatronLoadedFundsDialog.newInstance();
            dialog.show(getFragmentManager(), "EnterPatronLoadedFundsDialog");
        } else {
            EnterEmailAndPinDialog dialog = EnterEmailAndPinDialog.newInstance(tag, FlowType.ADD_PATRON_LOADED_FUNDS);
            dialog.show(getFragmentManager(), "EnterEmailAndPinDialogForPLF");
        }
    }

    @Override
    public void onRefundPatronLoadedFundsClick() {
        // The refund dialog receives the whole tag; the amount and reference it collects come back
        // through onRefund.
        RefundPatronLoadedFundsDialog dialog = RefundPatronLoadedFundsDialog.newInstance(this.tag);
        dialog.show(getFragmentManager(), "RefundPatronLoadedFundsDialog");
    }

    @Override
    public void onEditPatronClick() {
        // tag.getPatron() may be null for a wristband with no patron yet; the dialog is opened
        // with whatever it returns. The edits come back through onSavePatronClick.
        EditPatronDialog dialog = EditPatronDialog.newInstance(tag.getPatron());
        dialog.show(getFragmentManager(), "EditPatronDialog");
    }

    /**
     * Uses the same gate as onLoadPatronLoadedFundsClick. The open-loop flow then runs in this
     * order: email/PIN (only if the gate fails), card entry, billing address,
     * OpenLoopSummaryDialog, and finally onRegisterOpenLoop once the summary is confirmed.
     */
    @Override
    public void onRegisterOpenLoopClick() {
        if(tag.getId() > 0 && tag.getPin() != null && !tag.getPin().isEmpty() &&
                tag.getPatron() != null && tag.getPatron().getEmail() != null && !tag.getPatron().getEmail().isEmpty()) {
            EnterCreditCardDialog dialog = EnterCreditCardDialog.newInstance();
            dialog.show(getFragmentManager(), "EnterCreditCardDialog");
        } else {
            EnterEmailAndPinDialog dialog = EnterEmailAndPinDialog.newInstance(tag, FlowType.REGISTER_OPEN_LOPP);
            dialog.show(getFragmentManager(), "EnterEmailAndPinDialogForOL");
        }
    }

    @Override
    public void onDeactivateOpenLoopClick() {
        // Asks for confirmation first. Only the OK button calls changeOpenLoopStatus with
        // DE_REGISTERED; the cancel listener is empty, so cancelling changes nothing.
        DialogHelper.showOKCancelAlert(this, R.string.dlg_msg_deactivate_ol, R.string.dlg_title_deactivate_ol, (dialog, which) -> {
            changeOpenLoopStatus(OpenLoopStatus.DE_REGISTERED);
        }, (dialog, which) -> {

        });
    }

    @Override
    public void onLoadSponsorLoadedFunds(SponsorLoadedFunds sponsorLoadedFunds, SponsorLoadedFundsPromotion promotion) {
        // sponsorLoadedFunds may be a zero-balance placeholder built by refreshCashlessTagDetails
        // for an active promotion the tag has never received. The dialog's answer comes back
        // through onSponsorLoadedFundsEntered.
        SponsorLoadedFundsDialog dialog = SponsorLoadedFundsDialog.newInstance(tag.getUid(), sponsorLoadedFunds, promotion);
        dialog.show(getFragmentManager(), "SponsorLoadedFundsDialog");
    }

    @Override
    public void onLoadSponsorItemTokens(ItemToken itemToken, ItemTokenPromotion promotion) {
        // As with sponsor funds, itemToken may be a zero-quantity placeholder. The result comes
        // back through onSponsorItemTokensEntered.
        SponsorItemTokensDialog dialog = SponsorItemTokensDialog.newInstance(tag.getUid(), itemToken, promotion);
        dialog.show(getFragmentManager(), "SponsorItemTokensDialog");
    }

    /**
     * Fetches this wristband's logs and opens CashlessTagLogsActivity only when at least one of
     * the three log lists has entries. Null content or all-empty lists show the no-logs alert, and
     * a non-OK code shows the server's message. The three lists are read with size() directly, so
     * the response must carry non-null lists.
     */
    @Override
    public void onSeeLogsClick() {
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, "");

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // If these preferences were never stored, the user and tablet ids default to 0 and are
        // sent as 0 in the query string.
        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        // Formatting with a Latin-digit locale keeps %d output in ASCII digits whatever the device
        // locale. Example: group 3, tag 42, user 7, tablet 12 give
        // /api/v1/locationGroups/3/wristbands/42/logs?userId=7&tabletId=12.
        String relativeUrl = String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d/logs?userId=%d&tabletId=%d",
                locationGroupId, tag.getId(), userId, tabletId);

        VolleyManager.executeNewCashlessGsonRequest(Request.Method.GET,
                relativeUrl,
                GetWristbandLogsResponse.class,
                (Response.Listener<GetWristbandLogsResponse>) response -> {
                    progressDialog.dismiss();

                    if(response.code == FCSResponse.Code.OK) {
                        if(response.content != null) {
                            if(response.content.getPatronLoadedFundsLogs().size() > 0 ||
                                    response.content.getSponsorLoadedFundsLogs().size() > 0 ||
                                    response.content.getItemTokenLogs().size() > 0) {
                                Intent intent = new Intent(this, CashlessTagLogsActivity.class);
                                intent.putExtra("com.garbevia.bestring.extra.CASHLESS_TAG", response.content);
                                // Request code 1 routes the logs screen's result to
                                // onActivityResult, which is how a close-cashless request made
                                // there reaches this screen.
                                startActivityForResult(intent, 1);
                            } else {
                                DialogHelper.showOKAlert(this, R.string.dlg_msg_no_logs_available,
                                        R.string.dlg_title_no_logs_available);
                            }
                        } else {
                            DialogHelper.showOKAlert(this, R.string.dlg_msg_no_logs_available,
                                    R.string.dlg_title_no_logs_available);
                        }
                    } else {
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_server_error, response.message),
                                R.string.dlg_error_title);
                    }
                },
                (Response.ErrorListener) error -> {
                    progressDialog.dismiss();
                    // Transport failures only dismiss the spinner and show the Volley error;
                    // nothing on the screen changes.
                    DialogHelper.showVolleyError(this, error);
                }
        );
    }

    // region EnterEmailAndPinDialogListener
    @Override
    public void onDialogCancel() {
        // Clears the values gathered across the multi-dialog flows so that a later flow cannot
        // pick up a PIN, email, card or address from an abandoned one. The funds amount and
        // reference are not cleared here because each onPatronLoadedFundsEntered call overwrites
        // them.
        tempPin = null;
        tempEmail = null;
        tempZipCode = null;
        tempAddress = null;
        tempEmvSwipeData = null;
        tempCreditCardInfo = null;
        tempCVV = null;
    }

    @Override
    public void onEmailAndPinEntered(String email, String pin, FlowType flowType) {
        // Stores the entered values for the later steps, then resumes the flow this dialog was
        // opened for. Any FlowType other than the two handled below stores the values and shows
        // nothing further.
        tempEmail = email;
        tempPin = pin;

        if(flowType == FlowType.REGISTER_OPEN_LOPP) {
            EnterCreditCardDialog dialog = EnterCreditCardDialog.newInstance();
            dialog.show(getFragmentManager(), "EnterCreditCardDialog");
        } else if(flowType == FlowType.ADD_PATRON_LOADED_FUNDS) {
            EnterPatronLoadedFundsDialog dialog = EnterPatronLoadedFundsDialog.newInstance();
            dialog.show(getFragmentManager(), "EnterPatronLoadedFundsDialog");
        }
    }
    // endregion

    // region EnterCreditCardDialogListener
    @Override
    public void onCardEntered(EmvSwipeData creditCardData, String cvv) {
        // Swiped or EMV card path: the card details arrive as EmvSwipeData. The typed-card field
        // is nulled so that exactly one card source is set when the registration is built.
        tempCreditCardInfo = null;
        tempEmvSwipeData = creditCardData;
        tempCVV = cvv;
        EnterBillingAddressDialog dialog = EnterBillingAddressDialog.newInstance();
        dialog.show(getFragmentManager(), "EnterBillingAddressDialog");
    }

    @Override
    public void onCardEntered(CreditCardInfo cardInfo, String cvv) {
        // Typed card path: the mirror image of the EMV overload. Both overloads continue to the
        // same billing-address dialog.
        tempCreditCardInfo = cardInfo;
        tempEmvSwipeData = null;
        tempCVV = cvv;
        EnterBillingAddressDialog dialog = EnterBillingAddressDialog.newInstance();
        dialog.show(getFragmentManager(), "EnterBillingAddressDialog");
    }
    // endregion

    // region EnterBillingAddressDialogListener
    @Override
    public void onBillingAddressEntered(String address, String zipCode) {
        // Nothing is sent to the server yet. This step only gathers display values for
        // OpenLoopSummaryDialog, and confirming that dialog calls onRegisterOpenLoop, which reads
        // the temp fields stored here and earlier.
        tempAddress = address;
        tempZipCode = zipCode;

        String lastFour = "";

        if(tempCreditCardInfo != null) {
            lastFour = tempCreditCardInfo.getLastFour();
        } else if(tempEmvSwipeData != null) {
            // Takes the last four characters of the masked PAN. For example, a 16-character masked
            // PAN gives substring(12, 16). A masked PAN shorter than four characters would make
            // substring throw, so the swipe data must supply at least four.
            int maskedLength = tempEmvSwipeData.getMaskedPAN().length();
            lastFour = tempEmvSwipeData.getMaskedPAN().substring(maskedLength - 4, maskedLength);
        }

        // If tempEmail and tempPin are null, means that the Patron profile has been retrieved before
        // so they should be the saved in those variables.
        String email = tempEmail;
        // On the direct path tempEmail is null, and the email shown comes from the patron already
        // on the tag.
        if(email == null && tag.getPatron() != null) {
            email = tag.getPatron().getEmail();
        }

        String pin = tempPin;
        // If no PIN was typed in this flow, the stored tag PIN is shown instead. String.matches
        // needs the whole string to match, so exactly four digits are used as they are; anything
        // else is treated as Keyczar ciphertext and decrypted with the key set
        // AndroidKeyczarReader loads from the "keys" resources. If decryption throws, pin stays
        // null and the summary receives null.
        if(pin == null) {
            // getPin() is called without a null check. On the direct path onRegisterOpenLoopClick
            // only skipped the PIN dialog because this value was non-empty.
            if(tag.getPin().matches("^([0-9]{4})")) {
                pin = tag.getPin();
            } else {
                Crypter crypter;
                try {
                    crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                    pin = crypter.decrypt(tag.getPin());
                } catch (KeyczarException e) {
                    Log.wtf(TAG, "Can not encrypt PIN", e);
                }
            }
        }

        OpenLoopSummaryDialog dialog = OpenLoopSummaryDialog.newInstance(tag.getUid(), email, pin, lastFour, address, zipCode);
        dialog.show(getFragmentManager(), "OpenLoopSummaryDialog");
    }
    // endregion

    @Override
    public void onRegisterOpenLoop() {
        // Runs when OpenLoopSummaryDialog is confirmed. It assembles one Registration from the
        // temp fields (wristband UID and PIN, patron email, and an OpenLoopRegistration with card,
        // CVV and billing address) and sends it, updating an existing wristband or creating a new
        // one.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_sending));

        long locationGroupId = locationGroup.getId();

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        Registration registration = new Registration();
        registration.setWristband(new Wristband());
        registration.getWristband().setUid(tag.getUid());
        // The wristband PIN is taken only from tempPin, so it is null when the email/PIN step was
        // skipped. The stored-PIN fallback in onBillingAddressEntered only affects what the
        // summary shows.
        registration.getWristband().setPin(tempPin);

        OpenLoopRegistration openLoopRegistration = new OpenLoopRegistration();
        Crypter crypter;
        // The CVV is encrypted before it goes into the request body. If Keyczar throws, the error
        // is logged and the registration is still sent with no CVV set on OpenLoopRegistration.
        try {
            crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
            openLoopRegistration.setCvv(crypter.encrypt(tempCVV));
        } catch (KeyczarException e) {
            Log.wtf(TAG, "Can not encrypt PIN", e);
        }

        registration.setPatron(new Patron());
        // When tempEmail is null, tag.getPatron() is dereferenced directly. The direct path was
        // only taken when the tag had a patron with an email.
        if(tempEmail != null) {
            registration.getPatron().setEmail(tempEmail);
        } else {
            registration.getPatron().setEmail(tag.getPatron().getEmail());
        }

        openLoopRegistration.setBillingAddress(tempAddress);
        openLoopRegistration.setBillingZipCode(tempZipCode);
        // Both card fields are copied as they are; the onCardEntered overloads guarantee that at
        // most one of them is non-null.
        openLoopRegistration.setCreditCardInfo(tempCreditCardInfo);
        openLoopRegistration.setEmvSwipeData(tempEmvSwipeData);

        registration.setOpenLoopRegistration(openLoopRegistration);

        // A positive id means the server already knows this wristband, so the request is a PUT to
        // its id. Otherwise it is a POST to the collection URL. Example: group 3, tag 42, user 7,
        // tablet 12 give /api/v1/locationGroups/3/wristbands/42?userId=7&tabletId=12.
        if(tag.getId() > 0) {
            String relativeUrl = String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d",
                    locationGroupId, tag.getId(), userId, tabletId);
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, relativeUrl,
                    SearchUidResponse.class,
                    registration,
                    (Response.Listener<SearchUidResponse>) response -> {
                        progressDialog.dismiss();

                        if (response.code == FCSResponse.Code.OK) {
                            // saveBatchedLog runs on every outcome (success, server-side failure
                            // and transport error), so each registration attempt is stored locally
                            // with its message.
                            saveBatchedLog(registration, "Open Loop registration successful");

                            // tag is replaced only when the user taps OK on the success alert, so
                            // the list keeps showing the old data while the alert is open.
                            DialogHelper.showOKAlert(this, R.string.dlg_msg_registration_successful,
                                    R.string.dlg_title_registration_successful, (dialog, which) -> {
                                        tag = response.content;
                                        refreshCashlessTagDetails();
                                    });
                        } else {
                            saveBatchedLog(registration, "Open Loop registration failed in server: " + response.message);

                            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_registration_failed, response.message),
                                    R.string.dlg_title_registration_failed);
                        }
                    },
                    (Response.ErrorListener) error -> {
                        saveBatchedLog(registration, "Open Loop registration failed: " + error);
                        showVolleyError(progressDialog, error);
                    }
            );
        } else {
            // Create branch: there is no wristband id in the path. The created tag returned by the
            // server becomes tag after OK, so later actions on this screen use its id and take the
            // PUT branch if that id is positive.
            String relativeUrl = String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d",
                    locationGroupId, userId, tabletId);

            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, relativeUrl,
                    SearchUidResponse.class,
                    registration,
                    (Response.Listener<SearchUidResponse>) response -> {
                        progressDialog.dismiss();

                        if (response.code == FCSResponse.Code.OK) {
                            saveBatchedLog(registration, "Open Loop registration successful");

                            DialogHelper.showOKAlert(this, R.string.dlg_msg_registration_successful,
                                    R.string.dlg_title_registration_successful, (dialog, which) -> {
                                        tag = response.content;
                                        refreshCashlessTagDetails();
                                    });
                        } else {
                            saveBatchedLog(registration, "Open Loop registration failed in server: " + response.message);

                            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_registration_failed, response.message),
                                    R.string.dlg_title_registration_failed);
                        }
                    },
                    (Response.ErrorListener) error -> {
                        saveBatchedLog(registration, "Open Loop registration failed: " + error);
                        showVolleyError(progressDialog, error);
                    }
            );
        }
    }

    // region EnterPatronLoadedFundsDialogListener
    @Override
    public void onPatronLoadedFundsEntered(String patronLoadedFundsAmount, String reference) {
        // Saves the amount and reference for onLoadFunds and opens the confirmation summary. The
        // email shown falls back to the tag's patron exactly as in the open-loop flow.
        tempPatronLoadedFundsAmount = patronLoadedFundsAmount;
        tempReference = reference;

        // If tempEmail and tempPin are null, means that the Patron profile has been retrieved before
        // so they should be the saved in those variables.
        String email = tempEmail;
        if(email == null && tag.getPatron() != null) {
            email = tag.getPatron().getEmail();
        }

        PatronLoadFundsSummaryDialog dialog = PatronLoadFundsSummaryDialog.newInstance(tag, email, patronLoadedFundsAmount, reference);
        dialog.show(getFragmentManager(), "PatronLoadFundsSummaryDialog");
    }
    // endregion

    // region PatronLoadFundsSummaryDialogListener
    @Override
    public void onLoadFunds() {
        // Runs when PatronLoadFundsSummaryDialog is confirmed. It builds a load Registration from
        // the temp fields and the tag, and sends it as an update or a create depending on the tag
        // id.
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        String serverTimestamp = sharedPref.getString("com.garbevia.bestring.cashless.pref.SERVER_TIMESTAMP", "");

        // Reads the shared request counter and stores counter + 1 before anything is sent, so
        // every call uses up one number even if the request later fails. Example: tablet 12 with
        // counter 5 produces the id "12-<stored timestamp>-5" and leaves 6 stored. apply() writes
        // to disk asynchronously but updates the in-memory preferences at once, so an immediate
        // second call already reads 6.
        int requestCounter = sharedPref.getInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", 0);
        sharedPref.edit().putInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", requestCounter + 1).apply();

        // Request Id
        String requestId = tabletId + "-" + serverTimestamp + "-" + requestCounter;

        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_sending));

        long locationGroupId = locationGroup.getId();

        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);

        Registration registration = new Registration();

        // Patron Loaded Funds
        registration.setPatronLoadedFunds(new PatronLoadedFunds(new BigDecimal(tempPatronLoadedFundsAmount),
                tempReference, false, requestId));

        // Wristband
        registration.setWristband(new Wristband());
        registration.getWristband().setUid(tag.getUid());
        // tempPin is null on the direct path, as in onRegisterOpenLoop.
        registration.getWristband().setPin(tempPin);

        // Email
        if(tempEmail != null) {
            registration.setPatron(new Patron());
            registration.getPatron().setEmail(tempEmail);
        }

        // Update Wristband
        if(tag.getId() > 0) {
            String relativeUrl = String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d",
                    locationGroupId, tag.getId(), userId, tabletId);
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, relativeUrl,
                    SearchUidResponse.class,
                    registration,
                    (Response.Listener<SearchUidResponse>) response -> {
                        progressDialog.dismiss();

                        if (response.code == FCSResponse.Code.OK) {
                            DialogHelper.showOKAlert(this, R.string.dlg_msg_load_funds_success,
                                    R.string.dlg_title_load_funds_success, (dialog, which) -> {
                                        tag = response.content;
                                        refreshCashlessTagDetails();
                                    });
                        } else {
                            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_funds_failed, response.message),
                                    R.string.dlg_title_load_funds_failed);
                        }
                    },
                    (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
            );
        } else {
            String relativeUrl = String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d",
                    locationGroupId, userId, tabletId);

            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, relativeUrl,
                    SearchUidResponse.class,
                    registration,
                    (Response.Listener<SearchUidResponse>) response -> {
                        progressDialog.dismiss();

                        if (response.code == FCSResponse.Code.OK) {
                            DialogHelper.showOKAlert(this, R.string.dlg_msg_load_funds_success,
                                    R.string.dlg_title_load_funds_success, (dialog, which) -> {
                                        tag = response.content;
                                        refreshCashlessTagDetails();
                                    });
                        } else {
                            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_funds_failed, response.message),
                                    R.string.dlg_title_load_funds_failed);
                        }
                    },
                    (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
            );
        }
    }
    // endregion

    // region RefundPatronLoadedFundsDialogListener
    @Override
    public void onRefund(String refundAmount, String reference) {
        // Refunds patron-loaded funds. The request id is built exactly as in onLoadFunds and uses
        // the same persisted counter, so loads and refunds never share a counter value on one
        // tablet. There is no create branch: the request always PUTs to the existing wristband id.
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        String serverTimestamp = sharedPref.getString("com.garbevia.bestring.cashless.pref.SERVER_TIMESTAMP", "");

        int requestCounter = sharedPref.getInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", 0);
        sharedPref.edit().putInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", requestCounter + 1).apply();

        // Request Id
        String requestId = tabletId + "-" + serverTimestamp + "-" + requestCounter;

        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_please_wait));

        long locationGroupId = locationGroup.getId();

        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);

        Registration registration = new Registration();
        registration.setWristband(new Wristband(tag.getUid(), null));
        // Passes true where onLoadFunds passes false. refundAmount is parsed with BigDecimal, so
        // "10" becomes 10 and a non-numeric string throws before any request is sent.
        registration.setPatronLoadedFunds(new PatronLoadedFunds(new BigDecimal(refundAmount), reference, true, requestId));

        String relativeUrl = String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d",
                locationGroupId, tag.getId(), userId, tabletId);
        VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, relativeUrl,
                SearchUidResponse.class,
                registration,
                (Response.Listener<SearchUidResponse>) response -> {
                    progressDialog.dismiss();

                    if (response.code == FCSResponse.Code.OK) {
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_refund_success,
                                R.string.dlg_title_refund_success, (dialog, which) -> {
                            tag = response.content;
                            refreshCashlessTagDetails();
                        });
                    } else {
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_refund_failed, response.message),
                                R.string.dlg_title_refund_failed);
                    }
                },
                (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
        );
    }
    // endregion

    private void refreshCashlessTagDetails() {
        // Rebuilds the list in a fixed order that the adapter renders row by row: the tag, its
        // patron, its open loop, its patron-loaded funds, then a sponsor-funds group and an
        // item-token group only when each has entries. Missing sections get empty model objects,
        // so the first four rows always exist whenever tag is non-null.
        details.clear();
        // Notifies straight after clearing, so the adapter drops the old rows even when tag is
        // null and nothing is added back.
        adapter.notifyDataSetChanged();

        if(tag != null) {
            details.add(tag);
            if(tag.getPatron() != null) {
                details.add(tag.getPatron());
            } else {
                // This is the model Patron from cashlessapp, written with its full name because
                // the Patron imported at the top is the web-service object used in request bodies.
                details.add(new com.garbevia.bestring.models.cashlessapp.Patron());
            }
            if(tag.getOpenLoop() != null) {
                details.add(tag.getOpenLoop());
            } else {
                details.add(new OpenLoop());
            }
            // The two branches below add the same promotion placeholders. Only this branch has
            // real patron-funds, sponsor-funds and item-token data to merge them with.
            if(tag.getClosedLoop() != null) {
                if(tag.getClosedLoop().getPatronLoadedFunds() != null) {
                    details.add(tag.getClosedLoop().getPatronLoadedFunds());
                } else {
                    details.add(new com.garbevia.bestring.models.cashlessapp.PatronLoadedFunds());
                }

                ArrayList<SponsorLoadedFunds> completeSponsorLoadedFundsList = new ArrayList<>();

                if(tag.getClosedLoop().getSponsorLoadedFunds() != null) {
                    completeSponsorLoadedFundsList.addAll(tag.getClosedLoop().getSponsorLoadedFunds());
                }

                // Adds a zero-balance placeholder for each promotion that is ACTIVE, not
                // PERCENTAGE and not ON_USAGE, so staff can load a promotion the tag has never
                // received. Example with no existing entries: promotions 4 (active, fixed), 5
                // (percentage) and 6 (inactive) give one placeholder with sponsorId 4. Whether an
                // existing entry stops a placeholder from being added depends on how
                // SponsorLoadedFunds.equals compares entries.
                if(locationGroup.getSponsorLoadedFundsPromotions() != null) {
                    for(SponsorLoadedFundsPromotion slfp : locationGroup.getSponsorLoadedFundsPromotions()) {
                        if(slfp.getStatus() == PromotionStatus.ACTIVE && slfp.getAmountType() != PromotionAmountType.PERCENTAGE
                                && slfp.getTriggerType() != PromotionTriggerType.ON_USAGE) {
                            SponsorLoadedFunds fakeSLF = new SponsorLoadedFunds();
                            fakeSLF.setSponsorId(slfp.getId());

                            if (!completeSponsorLoadedFundsList.contains(fakeSLF)) {
                                fakeSLF.setCurrentBalance(BigDecimal.ZERO);
                                fakeSLF.setCashlessTagId(tag.getId());
                                completeSponsorLoadedFundsList.add(fakeSLF);
                            }
                        }
                    }
                }

                // Collections.sort uses the natural ordering that SponsorLoadedFunds defines as a
                // Comparable. The whole group row is left out when the list is empty.
                if(!completeSponsorLoadedFundsList.isEmpty()) {
                    // Sort the list
                    Collections.sort(completeSponsorLoadedFundsList);

                    SponsorLoadedFundsDetails sponsorLoadedFundsDetails = new SponsorLoadedFundsDetails();
                    sponsorLoadedFundsDetails.setSponsorLoadedFundsList(completeSponsorLoadedFundsList);
                    details.add(sponsorLoadedFundsDetails);
                }

                ArrayList<ItemToken> completeItemTokenList = new ArrayList<>();

                if(tag.getClosedLoop().getItemTokens() != null) {
                    completeItemTokenList.addAll(tag.getClosedLoop().getItemTokens());
                }

                if(locationGroup.getSponsorItemTokenPromotions() != null) {
                    // Item-token placeholders are filtered only by ACTIVE status, with no
                    // amount-type or trigger check. Each gets quantity 0 and the tag's id, and
                    // contains() relies on ItemToken.equals in the same way as for sponsor funds.
                    for (ItemTokenPromotion itp : locationGroup.getSponsorItemTokenPromotions()) {
                        if (itp.getStatus() == PromotionStatus.ACTIVE) {
                            ItemToken fakeIT = new ItemToken();
                            fakeIT.setPromotionId(itp.getId());

                            if (!completeItemTokenList.contains(fakeIT)) {
                                fakeIT.setCurrentQuantity(0);
                                fakeIT.setCashlessTagId(tag.getId());
                                completeItemTokenList.add(fakeIT);
                            }
                        }
                    }
                }

                // Sorted by ItemToken's natural ordering; the group row is added only when at
                // least one token or placeholder exists.
                if(!completeItemTokenList.isEmpty()) {
                    // Sort the list
                    Collections.sort(completeItemTokenList);

                    SponsorItemTokenDetails sponsorItemTokenDetails = new SponsorItemTokenDetails();
                    sponsorItemTokenDetails.setItemTokenList(completeItemTokenList);
                    details.add(sponsorItemTokenDetails);
                }
            } else {
                // Without a closed loop there are no balances, so this row is a blank patron-funds
                // object and the groups below are built from promotion placeholders alone.
                details.add(new com.garbevia.bestring.models.cashlessapp.PatronLoadedFunds());

                ArrayList<SponsorLoadedFunds> completeSponsorLoadedFundsList = new ArrayList<>();

                if(locationGroup.getSponsorLoadedFundsPromotions() != null) {
                    for (SponsorLoadedFundsPromotion slfp : locationGroup.getSponsorLoadedFundsPromotions()) {
                        if(slfp.getStatus() == PromotionStatus.ACTIVE && slfp.getAmountType() != PromotionAmountType.PERCENTAGE
                                && slfp.getTriggerType() != PromotionTriggerType.ON_USAGE) {
                            SponsorLoadedFunds fakeSLF = new SponsorLoadedFunds();
                            fakeSLF.setSponsorId(slfp.getId());

                            if (!completeSponsorLoadedFundsList.contains(fakeSLF)) {
                                fakeSLF.setCurrentBalance(BigDecimal.ZERO);
                                fakeSLF.setCashlessTagId(tag.getId());
                                completeSponsorLoadedFundsList.add(fakeSLF);
                            }
                        }
                    }
                }

                if(!completeSponsorLoadedFundsList.isEmpty()) {
                    // Sort the list
                    Collections.sort(completeSponsorLoadedFundsList);

                    SponsorLoadedFundsDetails sponsorLoadedFundsDetails = new SponsorLoadedFundsDetails();
                    sponsorLoadedFundsDetails.setSponsorLoadedFundsList(completeSponsorLoadedFundsList);
                    details.add(sponsorLoadedFundsDetails);
                }

                ArrayList<ItemToken> completeItemTokenList = new ArrayList<>();

                if(locationGroup.getSponsorItemTokenPromotions() != null) {
                    for (ItemTokenPromotion itp : locationGroup.getSponsorItemTokenPromotions()) {
                        if (itp.getStatus() == PromotionStatus.ACTIVE) {
                            ItemToken fakeIT = new ItemToken();
                            fakeIT.setPromotionId(itp.getId());

                            if (!completeItemTokenList.contains(fakeIT)) {
                                fakeIT.setCurrentQuantity(0);
                                fakeIT.setCashlessTagId(tag.getId());
                                completeItemTokenList.add(fakeIT);
                            }
                        }
                    }
                }

                if(!completeItemTokenList.isEmpty()) {
                    // Sort the list
                    Collections.sort(completeItemTokenList);

                    SponsorItemTokenDetails sponsorItemTokenDetails = new SponsorItemTokenDetails();
                    sponsorItemTokenDetails.setItemTokenList(completeItemTokenList);
                    details.add(sponsorItemTokenDetails);
                }
            }
            // A single notify after all rows have been added, so the adapter redraws once with the
            // complete list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-reads the wristband from the server by UID rather than by id, inserting the UID into the
     * path with %s. OK replaces tag and refreshes the list at once, with no alert; ERROR shows the
     * server message; any other code only closes the progress dialog.
     */
    private void downloadCashlessTag() {
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, "");

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        String relativeUrl = String.format(Locale.US, "/api/v1/locationGroups/%d/uid/%s?userId=%d&tabletId=%d",
                locationGroupId, tag.getUid(), userId, tabletId);

        VolleyManager.executeNewCashlessGsonRequest(Request.Method.GET,
                relativeUrl,
                SearchUidResponse.class,
                (Response.Listener<SearchUidResponse>) response -> {
                    progressDialog.dismiss();

                    if(response.code == FCSResponse.Code.OK) {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    } else if(response.code == FCSResponse.Code.ERROR) {
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_server_error, response.message),
                                R.string.dlg_error_title);
                    }
                },
                (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
        );
    }

    /**
     * Needs tag.getOpenLoop() to be non-null, because its id goes into the path. newStatus is sent
     * as the number returned by getStatus() in the newStatus query parameter. On OK the tag is
     * replaced immediately with no success alert, and codes other than OK and ERROR only close the
     * progress dialog.
     */
    private void changeOpenLoopStatus(OpenLoopStatus newStatus) {
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, "");

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        String relativeUrl = String.format(Locale.US,
                "/api/v1/locationGroups/%d/wristbands/%d/openLoop/%d?userId=%d&tabletId=%d&newStatus=%d", locationGroupId,
                tag.getId(), tag.getOpenLoop().getId(), userId, tabletId, newStatus.getStatus());

        VolleyManager.executeNewCashlessGsonRequest(Request.Method.PUT,
                relativeUrl,
                SearchUidResponse.class,
                (Response.Listener<SearchUidResponse>) response -> {
                    progressDialog.dismiss();

                    if(response.code == FCSResponse.Code.OK) {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    } else if(response.code == FCSResponse.Code.ERROR) {
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_server_error, response.message),
                                R.string.dlg_error_title);
                    }
                },
                (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
        );
    }

    // region EditPatronDialogListener
    @Override
    public void onSavePatronClick(String firstName, String lastName, String email, String mobile, String emergencyContactName, String emergencyContactPhone, String allergies) {
        // Sends the dialog's patron fields together with the wristband UID. It creates the
        // wristband when the tag has no positive id, so a patron can be saved before any funds are
        // loaded. The Wristband is built with a null second constructor argument.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_saving_patron));

        // This is the web-service Patron imported at the top, not the model Patron shown in the
        // list.
        Patron patron = new Patron();
        patron.setEmail(email);
        patron.setFirstName(firstName);
        patron.setLastName(lastName);
        patron.setPhone(mobile);
        patron.setEmergencyContactName(emergencyContactName);
        patron.setEmergencyContactPhone(emergencyContactPhone);
        patron.setFoodAllergies(allergies);

        Registration registration = new Registration();
        registration.setWristband(new Wristband(tag.getUid(), null));
        registration.setPatron(patron);

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        if(tag.getId() > 0) {
            String relativeUrl = String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d",
                    locationGroupId, tag.getId(), userId, tabletId);
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, relativeUrl,
                    SearchUidResponse.class,
                    registration,
                    (Response.Listener<SearchUidResponse>) response -> {
                        progressDialog.dismiss();

                        if (response.code == FCSResponse.Code.OK) {
                            DialogHelper.showOKAlert(this, R.string.msg_save_patron_success,
                                    R.string.title_save_patron_success, (dialog, which) -> {
                                        tag = response.content;
                                        refreshCashlessTagDetails();
                                    });
                        } else {
                            DialogHelper.showOKAlert(this, getString(R.string.msg_save_patron_failed, response.message),
                                    R.string.title_save_patron_failed);
                        }
                    },
                    (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
            );
        } else {
            String relativeUrl = String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d",
                    locationGroupId, userId, tabletId);

            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, relativeUrl,
                    SearchUidResponse.class,
                    registration,
                    (Response.Listener<SearchUidResponse>) response -> {
                        progressDialog.dismiss();

                        if (response.code == FCSResponse.Code.OK) {
                            DialogHelper.showOKAlert(this, R.string.msg_save_patron_success,
                                    R.string.title_save_patron_success, (dialog, which) -> {
                                        tag = response.content;
                                        refreshCashlessTagDetails();
                                    });
                        } else {
                            DialogHelper.showOKAlert(this, getString(R.string.msg_save_patron_failed, response.message),
                                    R.string.title_save_patron_failed);
                        }
                    },
                    (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
            );
        }
    }
    // endregion

    // region EditWristbandDialogListener
    @Override
    public void onSaveWristbandClick(CashlessTagStatus newStatus, String newPin) {
        // Sends the new status and PIN for this UID without a patron. The same PUT-or-POST rule as
        // the other saves applies, and the returned tag replaces the current one after OK.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_saving_patron));

        Registration registration = new Registration();
        registration.setWristband(new Wristband());
        registration.getWristband().setUid(tag.getUid());
        registration.getWristband().setStatus(newStatus);
        registration.getWristband().setPin(newPin);

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        if(tag.getId() > 0) {
            String relativeUrl = String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d",
                    locationGroupId, tag.getId(), userId, tabletId);
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, relativeUrl,
                    SearchUidResponse.class,
                    registration,
                    (Response.Listener<SearchUidResponse>) response -> {
                        progressDialog.dismiss();

                        if (response.code == FCSResponse.Code.OK) {
                            DialogHelper.showOKAlert(this, R.string.msg_save_wristband_success,
                                    R.string.title_save_wristband_success, (dialog, which) -> {
                                        tag = response.content;
                                        refreshCashlessTagDetails();
                                    });
                        } else {
                            DialogHelper.showOKAlert(this, getString(R.string.msg_save_wristband_failed, response.message),
                                    R.string.title_save_wristband_failed);
                        }
                    },
                    (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
            );
        } else {
            String relativeUrl = String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d",
                    locationGroupId, userId, tabletId);

            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, relativeUrl,
                    SearchUidResponse.class,
                    registration,
                    (Response.Listener<SearchUidResponse>) response -> {
                        progressDialog.dismiss();

                        if (response.code == FCSResponse.Code.OK) {
                            DialogHelper.showOKAlert(this, R.string.msg_save_wristband_success,
                                    R.string.title_save_wristband_success, (dialog, which) -> {
                                        tag = response.content;
                                        refreshCashlessTagDetails();
                                    });
                        } else {
                            DialogHelper.showOKAlert(this, getString(R.string.msg_save_wristband_failed, response.message),
                                    R.string.title_save_wristband_failed);
                        }
                    },
                    (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
            );
        }
    }
    // endregion

    // region SponsorLoadedFundsDialogListener
    @Override
    public void onSponsorLoadedFundsEntered(SponsorLoadedFunds sponsorLoadedFunds, SponsorLoadedFundsPromotion promotion, String reason) {
        // The amount comes from promotion.getAmount(), not from user input, and only the reason is
        // typed. The id is taken from the clicked SponsorLoadedFunds; for a placeholder built in
        // refreshCashlessTagDetails only sponsorId, balance and tag id were set, so its id is
        // whatever a new object holds.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_saving_patron));

        SponsorLoadedFundsLoad sponsorLoadedFundsLoad = new SponsorLoadedFundsLoad();
        sponsorLoadedFundsLoad.setAmount(promotion.getAmount());
        sponsorLoadedFundsLoad.setPromotionId(promotion.getId());
        sponsorLoadedFundsLoad.setReason(reason);
        sponsorLoadedFundsLoad.setId(sponsorLoadedFunds.getId());

        sponsorLoadedFundsLoad.setWristband(new Wristband());
        sponsorLoadedFundsLoad.getWristband().setUid(tag.getUid());

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        // A single combined endpoint, always called with POST whatever the tag id, carries both
        // the wristband UID and the sponsor load.
        String relativeUrl = String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbandAndSponsorLoadedFunds?userId=%d&tabletId=%d",
                locationGroupId, userId, tabletId);

        VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, relativeUrl,
                SearchUidResponse.class,
                sponsorLoadedFundsLoad,
                (Response.Listener<SearchUidResponse>) response -> {
                    progressDialog.dismiss();

                    if (response.code == FCSResponse.Code.OK) {
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_load_funds_success,
                                R.string.dlg_title_load_funds_success, (dialog, which) -> {
                                    tag = response.content;
                                    refreshCashlessTagDetails();
                                });
                    } else {
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_funds_failed, response.message),
                                R.string.dlg_title_load_funds_failed);
                    }
                },
                (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
        );
    }
    // endregion

    // region SponsorItemTokensDialogListener
    @Override
    public void onSponsorItemTokensEntered(ItemToken itemToken, ItemTokenPromotion promotion, String reason) {
        // Mirrors the sponsor-funds load: the quantity comes from the promotion, the id from the
        // clicked ItemToken (possibly a zero-quantity placeholder), and the request is always a
        // POST to the combined wristband-and-tokens endpoint.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_saving_patron));

        SponsorItemTokensLoad sponsorItemTokensLoad = new SponsorItemTokensLoad();
        sponsorItemTokensLoad.setWristband(new Wristband());
        sponsorItemTokensLoad.getWristband().setUid(tag.getUid());
        sponsorItemTokensLoad.setQuantity(promotion.getQuantity());
        sponsorItemTokensLoad.setPromotionId(promotion.getId());
        sponsorItemTokensLoad.setReason(reason);
        sponsorItemTokensLoad.setId(itemToken.getId());

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = sharedPref.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        String relativeUrl = String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbandAndSponsorItemTokens?userId=%d&tabletId=%d",
                locationGroupId, userId, tabletId);

        VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, relativeUrl,
                SearchUidResponse.class,
                sponsorItemTokensLoad,
                (Response.Listener<SearchUidResponse>) response -> {
                    progressDialog.dismiss();

                    if (response.code == FCSResponse.Code.OK) {
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_load_tokens_success,
                                R.string.dlg_title_load_tokens_success, (dialog, which) -> {
                                    tag = response.content;
                                    refreshCashlessTagDetails();
                                });
                    } else {
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_tokens_failed, response.message),
                                R.string.dlg_title_load_tokens_failed);
                    }
                },
                (Response.ErrorListener) error -> showVolleyError(progressDialog, error)
        );
    }
    // endregion

    private void showVolleyError(ProgressDialog progressDialog, VolleyError error) {
        // Shared failure path for the Volley error listeners. It dismisses the progress dialog
        // before showing the error, so the spinner does not stay open over the alert.
        progressDialog.dismiss();
        DialogHelper.showVolleyError(this, error);
    }

    /**
     * Records a cashless-registration event: builds a TabletStatusReport, turns it into JSON with
     * Gson, saves it through BatchedLogDao and then starts BatchedLogUploadService. Every
     * exception is caught and logged, so a logging failure never interrupts the registration flow.
     * registration.getPatron() must be non-null, which onRegisterOpenLoop ensures; a null patron
     * would end in the catch with nothing saved.
     */
    private void saveBatchedLog(Registration registration, String message) {
        try {
            TabletStatusReport tsl = NetworkUtils.generateTabletStatusReport(this, LogType.CASHLESS_REGISTRATION);
            tsl.setEventTabletMessage(message);
            tsl.setUid(registration.getWristband().getUid());
            tsl.setEmail(registration.getPatron().getEmail());

            Gson gson = new Gson();
            BatchedLog bl = new BatchedLog();
            bl.setJson(gson.toJson(tsl));
            BatchedLogDao dao = new BatchedLogDao(this);
            dao.save(bl);

            Intent it = new Intent(this, BatchedLogUploadService.class);
            // Started only after dao.save has returned, so the new entry is already stored when
            // the service begins.
            startService(it);
        } catch (Exception e) {
            Log.e(TAG, "Unable to save a batched log for cashless registration", e);
        }
    }
}
