/*
 * Replaces the parent screen's local ordering with requests to the order server for a cloud tab
 * held in the cart singleton. Edits set tabChanged and collect removed lines in deletedItems, and
 * tabUpdate reads both. The save button sends that update with every item and unlocks the tab;
 * updateTabThen sends it before each payment, with items only when something changed. Once the
 * server accepts the update, the server ids of new lines are read back and the payment step runs:
 * CloudTabEMVDialog for the card reader, or the pay-out request built in submitPayments for the
 * other tenders. Approval on either path goes through onCloudTabPaid into the parent's printing
 * and completion steps, while leaving without paying first asks the server to unlock the tab.
 */
package com.garbevia.bestring.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.dialogs.CloudTabEMVDialog;
import com.garbevia.bestring.dialogs.ModifyCloudTabItemDialog;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.StoredCloudTabPaymentStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.exceptions.DataIntegrityException;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.StoredCloudTabPayment;
import com.garbevia.bestring.models.TabProduct;
import com.garbevia.bestring.models.cloudtabs.CloudTab;
import com.garbevia.bestring.models.cloudtabs.CloudTabItem;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTabToPay;
import com.garbevia.bestring.models.cloudtabs.CloudTabToUpdate;
import com.garbevia.bestring.models.cloudtabs.FullCloudTabItem;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;
import com.garbevia.bestring.services.CloudTabService;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.OrderManager;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CloudTabProcessPaymentResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.FullCloudTabResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.bestring.webservices.responses.UpdateCloudTabResponse;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The payment screen for a cloud tab, which TabsHomeActivity downloaded and locked for this
 * tablet before opening it. Item changes, gratuity and the other cart changes are sent to the
 * server with the save button (which also unlocks the tab) or before a payment; payments go to
 * the tab's payment endpoint (card payments through CloudTabEMVDialog). Leaving without paying
 * unlocks the tab.
 */
public class CloudTabActivity extends ShoppingCartActivity implements CloudTabEMVDialog.CloudTabEMVDialogListener,
        ModifyCloudTabItemDialog.ModifyCloudTabItemDialogListener {

    private static final String TAG = CloudTabActivity.class.getSimpleName();

    /** Items removed from the tab on this screen, sent as deletions with the next update. */
    private final ArrayList<ShoppingCartItem> deletedItems = new ArrayList<>();
    /** Whether the cart differs from what the server holds for the tab. */
    private boolean tabChanged;
    /** The progress dialog shown while a payment waits for the tab update, if any. */
    private ProgressDialog tabUpdateProgressDialog;

    /**
     * The parent hides the save button while building, and it returns before that point when the
     * menu is missing. So the button is shown only after the parent has run and only when a menu
     * exists; a cart without a menu has already been sent back by the parent's error alert.
     */
    @Override
    protected void buildScreen() {
        super.buildScreen();
        if (ShoppingCart.getInstance().getMenu() != null) {
            btnSaveTab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unchecked cast: on this screen the cart's tab must be a CloudTab, and another Tab type
     * throws ClassCastException. A missing tab comes back as null, and every caller except
     * storedCardPayment dereferences the result, so a tab must be loaded before those callers run.
     */
    private CloudTab cloudTab() {
        return (CloudTab) ShoppingCart.getInstance().getTab();
    }

    /**
     * The parent reads the location group from this same preferences file; the tablet and user ids
     * read from it fall back to 0 when missing.
     */
    private SharedPreferences preferences() {
        return getSharedPreferences(Constants.SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The parent writes a local tab's fields and products to the database; a cloud tab is only
     * flagged here, and the flag makes the next pre-payment update send the items along with the
     * totals.
     */
    @Override
    protected void onCartChanged() {
        tabChanged = true;
        refreshScreen();
    }

    /**
     * Uses the cloud tab editor because its listener also reports the lines it removed, which the
     * server must be told to delete.
     */
    @Override
    protected void showModifyItemDialog(int position) {
        ModifyCloudTabItemDialog.newInstance(position).show(getFragmentManager(), "ModifyCloudTabItemDialog");
    }

    @Override
    public void onModifyCloudTabItem(DialogFragment dialog, ArrayList<ShoppingCartItem> deletedItems) {
        // Dismissed before the follow-up, since an emptied cart makes afterItemsChanged start the
        // save request at once.
        dialog.dismiss();
        // Removals add up over several edits and are cleared only when an update that carries
        // items succeeds.
        this.deletedItems.addAll(deletedItems);
        afterItemsChanged();
    }

    /** Leaving with the cart emptied by deletions still has to tell the server. */
    @Override
    protected void afterItemsChanged() {
        tabChanged = true;
        // On an empty cart the parent would clear the cart and finish; here the save request
        // carries the deletions, and the screen closes only when the server accepts them. If a
        // payment is under way the save returns at once and the empty cart stays on screen.
        if (ShoppingCart.getInstance().getShoppingCartItems().isEmpty()) {
            onSaveTabClick(btnSaveTab);
        } else {
            refreshScreen();
        }
    }

    // ------------------------------- save / leave -------------------------------

    /** Sends the changes made here and unlocks the tab, then goes back to the tab list. */
    void onSaveTabClick(View view) {
        // Ignored during a payment, whose own tab update and pay-out work on the same tab.
        if (processing) {
            return;
        }
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dialog_please_wait_title));
        // The trailing true separates this unlocking save from updateTabThen, which builds the
        // same path with false.
        String path = String.format(Locale.US, Constants.API_PATH_UPDATE_CLOUD_TAB, cloudTab().getId(), true);
        // tabUpdate(true) is built before the request is queued: every cart line goes out as an
        // update or a creation, and every line in deletedItems goes out as a deletion. A failed
        // save keeps all of it for another try.
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.PUT, path, GenericResponse.class, tabUpdate(true),
                response -> {
                    dismissQuietly(progressDialog);
                    if (response.code == FCSResponse.Code.OK) {
                        CloudTabDao cloudTabDao = new CloudTabDao(this);
                        SummarizedCloudTab summary = new SummarizedCloudTab();
                        summary.setId(cloudTab().getId());
                        // The local summary row is looked up by id; null means the tab list has no
                        // row for this tab, and nothing local is changed.
                        summary = cloudTabDao.findOneByExample(summary);
                        if (summary != null) {
                            // Total and item count are copied from the cart before the cart is
                            // cleared below, so the tab list shows the saved figures and the
                            // unlocked state without waiting for the service.
                            summary.setGrandTotal(ShoppingCart.getInstance().getGrandTotalWithTipAndCustomFees().doubleValue());
                            summary.setTotalItemsCount(ShoppingCart.getInstance().getItemsCounter());
                            summary.setLocked(false);
                            cloudTabDao.update(summary);
                        }
                        startService(new Intent(this, CloudTabService.class));
                        // The cart is a singleton, so it is emptied before finishing; otherwise
                        // the next screen would still see this tab in it.
                        ShoppingCart.getInstance().clear();
                        // RESULT_OK without the ARG_CLOSE_TABS extra that the parent's finishSale
                        // adds, because the tab was saved, not paid.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On a refusal the screen stays, the tab keeps its lock, and deletedItems
                        // and tabChanged are untouched, so the save can be repeated.
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_tab_change_status_response_message, response.message),
                                R.string.dlg_title_error_updating_tab);
                    }
                },
                error -> {
                    dismissQuietly(progressDialog);
                    DialogHelper.showVolleyError(this, R.string.dlg_title_error_updating_tab, error);
                });
    }

    /** Leaving without paying releases this tablet's lock on the tab. */
    @Override
    public void onBackPressed() {
        // Does not call the parent's onBackPressed, whose split-payment check cannot apply here
        // because the parent hides the split button for tabs; leave clears the cart instead.
        if (processing) {
            return;
        }
        // Captured once, before the request, so the reply handler does not read the tab back from
        // the cart.
        final long tabId = cloudTab().getId();
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dialog_please_wait_title));
        // Built from the tab id, this tablet's id (0 when unset) and the current time in
        // milliseconds.
        String path = String.format(Locale.US, Constants.API_PATH_UNLOCK_CLOUD_TAB, tabId,
                preferences().getLong(Constants.SHARED_PREF_TABLET_ID, 0), Calendar.getInstance().getTimeInMillis());
        // Both callbacks end in leave, so the screen closes whether or not the unlock succeeded;
        // the local row is marked unlocked only on an OK reply.
        VolleyManager.executeNewGsonRequest(Request.Method.PUT, path, GenericResponse.class,
                response -> {
                    dismissQuietly(progressDialog);
                    if (response.code == FCSResponse.Code.OK) {
                        CloudTabDao cloudTabDao = new CloudTabDao(this);
                        SummarizedCloudTab summary = new SummarizedCloudTab();
                        summary.setId(tabId);
                        summary = cloudTabDao.findOneByExample(summary);
                        if (summary != null) {
                            summary.setLocked(false);
                            cloudTabDao.update(summary);
                        }
                    }
                    leave();
                },
                error -> {
                    Log.e(TAG, "Unable to unlock the tab", error);
                    dismissQuietly(progressDialog);
                    leave();
                });
    }

    /**
     * Clears the cart and finishes without setResult, so the caller receives Android's default
     * RESULT_CANCELED and no ARG_CLOSE_TABS extra.
     */
    private void leave() {
        ShoppingCart.getInstance().clear();
        finish();
    }

    /**
     * The tab as the cart holds it now; with item changes the items are sent too (existing items
     * as updates, new ones as creations, removed ones as deletions).
     */
    private CloudTabToUpdate tabUpdate(boolean withItems) {
        ShoppingCart cart = ShoppingCart.getInstance();
        CloudTab cloudTab = cloudTab();
        CloudTabToUpdate update = new CloudTabToUpdate();
        update.setTabletId(preferences().getLong(Constants.SHARED_PREF_TABLET_ID, 0));
        update.setUserId(preferences().getLong(Constants.SHARED_PREF_USER_ID, 0));
        update.setStatus(cloudTab.getStatus());
        update.setGrandTotal(cart.getGrandTotalWithTipAndCustomFees());
        // This first getCustomFeesAmount call only yields the total, and its list is thrown away;
        // the list is filled again further down for setCustomFees.
        update.setCustomFeeTotal(cart.getCustomFeesAmount(new ArrayList<AppliedCustomFee>()));
        update.setTotalItemsCount(cart.getItemsCounter());
        update.setTaxesTotal(cart.getTaxesTotal());
        update.setSubTotal(cart.getItemsTotal());
        update.setTip(cart.getGratuity());
        update.setServiceFee(cart.getServiceFee());
        update.setServiceFeeRate(cart.getServiceFeeRate());
        update.setServiceFeeTax(cart.getServiceFeeTax());
        update.setServiceFeeTaxRate(cart.getMenu().getServiceFeeTaxRate());
        update.setTimestamp(Calendar.getInstance().getTimeInMillis());
        // Sends back the updatedAt last received from the server. updateTabThen and submitPayments
        // store the value from each reply, so each request carries the most recent one.
        update.setUpdatedAt(cloudTab.getUpdatedAt());
        update.setDiningPreference(cart.getDiningPreference());
        update.setOrderNote(cart.getOrderNote());
        // Zero unless the customer accepted the round-up, so a donation that was offered and
        // turned down is not sent.
        update.setRoundUpDonationTotal(cart.isRoundUpDonationEnabled() ? cart.getRoundUpDonationTotal() : BigDecimal.ZERO);
        update.setTransactionStartTime(cart.getTransactionStartTime());
        ArrayList<AppliedCustomFee> customFees = new ArrayList<>();
        cart.getCustomFeesAmount(customFees);
        update.setCustomFees(customFees);
        if (withItems) {
            for (ShoppingCartItem item : cart.getShoppingCartItems()) {
                CloudTabItem cloudTabItem = new CloudTabItem(item);
                // Lines with a positive id already exist on the server and are sent as updates;
                // the rest (id 0 or below) are new. Example: ids 12, 0 and 15 give two updates (12
                // and 15) and one creation.
                if (item.getId() > 0) {
                    update.getItemsToUpdate().add(cloudTabItem);
                } else {
                    update.getItemsToCreate().add(cloudTabItem);
                }
            }
            // Deletions go out only together with items; when withItems is false they stay in
            // deletedItems for a later update.
            for (ShoppingCartItem item : deletedItems) {
                update.getItemsToDelete().add(new CloudTabItem(item));
            }
        }
        return update;
    }

    /** Sends the cart's state to the locked tab (keeping the lock) before it is paid. */
    private void updateTabThen(final Runnable next) {
        // False here and true in onSaveTabClick: this update keeps the tab locked for the payment
        // that follows.
        String path = String.format(Locale.US, Constants.API_PATH_UPDATE_CLOUD_TAB, cloudTab().getId(), false);
        // Read once so the reply handler knows whether items were sent, and therefore whether new
        // lines need their ids read back.
        final boolean withItems = tabChanged;
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.PUT, path, UpdateCloudTabResponse.class, tabUpdate(withItems),
                response -> {
                    if (response.code == FCSResponse.Code.OK) {
                        if (response.content != null) {
                            // Kept from the reply, so the pay-out request built next carries the
                            // server's latest updatedAt.
                            cloudTab().setUpdatedAt(response.content);
                        }
                        // Cleared only on success, because the server now holds the cart. A retry
                        // after a declined payment then sends no items unless the cart changes
                        // again.
                        tabChanged = false;
                        deletedItems.clear();
                        // Only the field is dropped; the progress dialog stays open, and
                        // submitPayments closes it through its own final reference once the
                        // pay-out answers. A later failure therefore no longer dismisses it here.
                        tabUpdateProgressDialog = null;
                        if (withItems) {
                            readCreatedItemIdsThen(next);
                        } else {
                            next.run();
                        }
                    } else {
                        // On failure the pending payment is given up through cancelTender. The
                        // cart, tabChanged and deletedItems remain, so the next attempt sends the
                        // items again.
                        dismissTabUpdateProgress();
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_tab_change_status_response_message, response.message),
                                R.string.dlg_title_error_updating_tab);
                        cancelTender();
                    }
                },
                error -> {
                    dismissTabUpdateProgress();
                    DialogHelper.showVolleyError(this, R.string.dlg_title_error_updating_tab, error);
                    cancelTender();
                });
    }

    /**
     * The update's reply holds no ids for the items it created, so they are read back from the tab
     * (created ones are those whose ids the cart does not know, in the order sent). A later update,
     * after a declined payment, then sends them as updates, not as new items.
     */
    private void readCreatedItemIdsThen(final Runnable next) {
        // Example: cart lines with ids 5, 0 (A) and 0 (B) give known = {5} and created = [A, B]; a
        // reply listing ids 5, 9 and 10 sets A to 9 and B to 10. Each id the cart does not know
        // goes to the next line still without an id, until none are left.
        final List<ShoppingCartItem> created = new ArrayList<>();
        final Set<Long> known = new HashSet<>();
        for (ShoppingCartItem item : ShoppingCart.getInstance().getShoppingCartItems()) {
            if (item.getId() > 0) {
                known.add(item.getId());
            } else {
                created.add(item);
            }
        }
        // Nothing was created, so there is nothing to read back and the payment step runs at once.
        if (created.isEmpty()) {
            next.run();
            return;
        }
        // The path takes the tab id, the tablet id, the user id, the current time and a trailing
        // true.
        String path = String.format(Locale.US, Constants.API_PATH_GET_CLOUD_TAB, cloudTab().getId(), preferences().getLong(Constants.SHARED_PREF_TABLET_ID, 0),
                preferences().getLong(Constants.SHARED_PREF_USER_ID, 0), Calendar.getInstance().getTimeInMillis(), true);
        VolleyManager.executeNewGsonRequest(Request.Method.GET, path, FullCloudTabResponse.class,
                response -> {
                    // Ids are set only when the reply is OK and lists items; otherwise the lines
                    // stay as they are.
                    if (response.code == FCSResponse.Code.OK && response.content != null && response.content.getItems() != null) {
                        Iterator<ShoppingCartItem> toName = created.iterator();
                        for (FullCloudTabItem item : response.content.getItems()) {
                            if (!known.contains(item.getId()) && toName.hasNext()) {
                                toName.next().setId(item.getId());
                            }
                        }
                    }
                    next.run();
                },
                error -> next.run());
    }

    /**
     * Only submitPayments sets the field, so on the card reader path this does nothing; nulling
     * the field keeps one dialog from being dismissed twice.
     */
    private void dismissTabUpdateProgress() {
        if (tabUpdateProgressDialog != null) {
            dismissQuietly(tabUpdateProgressDialog);
            tabUpdateProgressDialog = null;
        }
    }

    // ------------------------------- payments -------------------------------

    /** Card payments on a cloud tab go through the tab's payment endpoint in CloudTabEMVDialog. */
    @Override
    void onCreditClick(View view) {
        // Same reader checks as the parent: without a connected reader and a valid key, the
        // devices are refreshed and no tender is started.
        if (!EmvSwipeReader.isConnected() || !EmvSwipeReader.isValidKey()) {
            FCSDeviceManager.refresh("CloudTabActivity_onCreditClick");
            DialogHelper.showOKAlert(this, R.string.dlg_msg_walker_not_connected, R.string.dlg_title_credit_card_payments_disabled);
            return;
        }
        if (!startTender(TenderType.CREDIT_DIP)) {
            return;
        }
        Menu menu = ShoppingCart.getInstance().getMenu();
        // Credit surcharge percentage, or 0 when surcharges are off; worked out here because the
        // parent's creditSurcharge is private.
        double surcharge = menu.getTenderTypes().getCredit().isSurchargeEnabled() ? menu.getTenderTypes().getCredit().getSurchargePercentage() : 0d;
        // Order of steps: round-up offer, then tip and receipt, then the tab update, and the card
        // reader dialog opens only after the server accepted the update. A failed update cancels
        // the tender instead.
        askRoundUp(menu.getTenderTypes().isCreditCardRoundUpDonationEnabled(),
                () -> chooseTipAndReceipt(fillPayment(new OrderPayment(), TenderType.CREDIT_DIP, surcharge), null,
                        () -> updateTabThen(this::startEmvDialog)));
    }

    @Override
    protected void startEmvDialog() {
        // Split sales never run on a tab because the parent hides the split button for tabs, so
        // the payment's own tip goes to the dialog, not the parent's orderTip. The surcharge is
        // set on tempPayment before the dialog receives it.
        Menu menu = ShoppingCart.getInstance().getMenu();
        CreditCardUtils.calculateSurcharge(tempPayment);
        CloudTabEMVDialog.newInstance(menu.getTenderTypes().getCredit().getSwipe().isEnabled(),
                menu.getTenderTypes().getCredit().getChip().isLocallyEnabled(this), tempPayment.getTip(), tempPayment)
                .show(getFragmentManager(), "CloudTabEMVDialog");
    }

    @Override
    public void onEMVOrderApproved(CloudTabToPay cloudTabToPay) {
        // Called by CloudTabEMVDialog once the tab's payment is approved; the request's payments
        // and tip become those of the order filed locally.
        onCloudTabPaid(cloudTabToPay.getPayments(), cloudTabToPay.getTip());
    }

    /** The payment's outcome is unknown (the tab could not be read back): the tab list shows it. */
    @Override
    public void onEMVTimedOut(CloudTabToPay cloudTabToPay) {
        // Leaves without unlocking and without a result, since whether the card was charged is not
        // known here.
        DialogHelper.showOKAlert(this, R.string.dlg_msg_cloud_tab_payment_unknown, R.string.dlg_title_order_not_processed,
                (dialog, which) -> leave());
    }

    /** The card stored on the tab (a payment the server holds as created) is charged by its id. */
    @Override
    protected OrderPayment storedCardPayment() {
        CloudTab cloudTab = cloudTab();
        // Without card details or a payment list on the tab there is nothing to charge, and the
        // parent then hides the close-out button.
        if (cloudTab == null || cloudTab.getCreditCardInfo() == null || cloudTab.getPayments() == null) {
            return null;
        }
        for (StoredCloudTabPayment stored : cloudTab.getPayments()) {
            // Uses the first stored payment that is still CREATED and has a card type. Its server
            // id and tablet-generated id are copied, so the pay-out charges that payment instead
            // of adding a new one.
            if (stored.getStatus() == StoredCloudTabPaymentStatus.CREATED && stored.getCreditCardType() != null) {
                CloudTabPayment payment = new CloudTabPayment();
                payment.setId(stored.getId());
                payment.setOrderPaymentTabletGeneratedId(stored.getOrderPaymentTabletGeneratedId());
                // STORED_CREDIT_SWIPE also becomes the tender that startTender records when
                // onCloseOutClick runs.
                payment.setType(TenderType.STORED_CREDIT_SWIPE);
                payment.setCreditCardInfo(cloudTab.getCreditCardInfo());
                return payment;
            }
        }
        return null;
    }

    /** Cash, keyed card, wristband and close-out payments are posted to the tab's payments. */
    @Override
    protected void submitPayments(final List<OrderPayment> payments) {
        // A single progress dialog covers both the tab update and the pay-out.
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
        // Shared through the field so that a failing tab update can close it; after a successful
        // update the field is cleared, and this final local closes the dialog when the pay-out
        // answers.
        tabUpdateProgressDialog = progressDialog;
        // Cash collected at the menu's cash discount: the tab's items take the discount too
        if ((currentFlow == TenderType.CASH || currentFlow == TenderType.FAST_CASH)
                && ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().isCashDiscountEnabled()) {
            // The lines change price here, so tabChanged is set and the update that follows sends
            // the items as they now stand.
            ShoppingCart.getInstance().applyCashDiscountToItems();
            tabChanged = true;
        }
        // Everything in this block runs only after the tab update succeeded and, when lines were
        // created, after their ids were read back.
        updateTabThen(() -> {
            ShoppingCart cart = ShoppingCart.getInstance();
            CloudTab cloudTab = cloudTab();
            long tabletId = preferences().getLong(Constants.SHARED_PREF_TABLET_ID, 0);
            final CloudTabToPay cloudTabToPay = new CloudTabToPay();
            cloudTabToPay.setId(cloudTab.getId());
            cloudTabToPay.setOrderId(cloudTab.getOrderId());
            cloudTabToPay.setTabletId(tabletId);
            cloudTabToPay.setUserId(preferences().getLong(Constants.SHARED_PREF_USER_ID, 0));
            // Read after the update, so it is the value that the update's reply stored.
            cloudTabToPay.setUpdatedAt(cloudTab.getUpdatedAt());
            cloudTabToPay.setRoundUpDonationTotal(cart.isRoundUpDonationEnabled() ? cart.getRoundUpDonationTotal() : BigDecimal.ZERO);
            // The total without tip; the tip goes in its own field below.
            cloudTabToPay.setGrandTotalBeforeVariableCharges(cart.getTotalWithoutTip());
            ArrayList<AppliedCustomFee> customFees = new ArrayList<>();
            cloudTabToPay.setCustomFeeTotal(cloudTab.getCustomFeesAmount(customFees));
            cloudTabToPay.setCustomFees(customFees);
            List<OrderPayment> cloudPayments = new ArrayList<>();
            // Numbering continues after the payments already stored on the tab. Example: tab order
            // id A17, tablet 7 and two stored payments give a new cash payment the id A17-7-3.
            int sequence = cloudTab.getPayments() != null ? cloudTab.getPayments().size() : 0;
            for (OrderPayment payment : payments) {
                // A CloudTabPayment (the stored card) is sent as it is, keeping its server id and
                // tablet-generated id; any other payment is wrapped, and only payments without an
                // id are numbered.
                CloudTabPayment cloudPayment = payment instanceof CloudTabPayment ? (CloudTabPayment) payment : new CloudTabPayment(payment);
                if (cloudPayment.getOrderPaymentTabletGeneratedId() == null) {
                    cloudPayment.setOrderPaymentTabletGeneratedId(cloudTab.getOrderTabletGeneratedId() + "-" + tabletId + "-" + (++sequence));
                }
                cloudPayments.add(cloudPayment);
            }
            cloudTabToPay.setPayments(cloudPayments);
            cloudTabToPay.setTimestamp(Calendar.getInstance().getTimeInMillis());
            cloudTabToPay.setTip(cart.getTip());
            // Called once every payment, the tip and the fees are on the request.
            CreditCardUtils.adjustSurchargeTotalAndGrandTotalWithCustomFees(cloudTabToPay);

            String path = String.format(Locale.US, Constants.API_PATH_CLOUD_TAB_PAY_OUT, cloudTab.getId());
            VolleyManager.executeSingleTryOrderServerRequest(Request.Method.POST, path, CloudTabProcessPaymentResponse.class, cloudTabToPay,
                    response -> {
                        dismissQuietly(progressDialog);
                        if (response.code == FCSResponse.Code.OK && response.content != null) {
                            // Stored whatever the result, so a retry after a decline carries the
                            // current updatedAt.
                            cloudTab().setUpdatedAt(response.content.getUpdatedAt());
                            if (response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                                // Only an approved pay-out removes the tab's local summary row.
                                SummarizedCloudTab summary = new SummarizedCloudTab();
                                summary.setId(cloudTabToPay.getId());
                                new CloudTabDao(this).delete(summary);
                                onCloudTabPaid(cloudTabToPay.getPayments(), cloudTabToPay.getTip());
                            } else if (response.content.getPaymentResult() == ProcessedPaymentResult.DECLINED) {
                                DialogHelper.showOKAlert(this, R.string.dlg_msg_card_declined, R.string.dlg_title_card_declined);
                                cancelTender();
                            } else {
                                DialogHelper.showOKAlert(this, R.string.dlg_msg_order_not_processed, R.string.dlg_title_order_not_processed);
                                cancelTender();
                            }
                        } else {
                            // A non-OK reply or a missing body shows the server's message and
                            // cancels the tender.
                            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_tab_change_status_response_message, response.message),
                                    R.string.dlg_title_order_not_processed);
                            cancelTender();
                        }
                    },
                    error -> {
                        dismissQuietly(progressDialog);
                        DialogHelper.showVolleyError(this, R.string.dlg_title_order_not_processed, error);
                        cancelTender();
                    });
        });
    }

    /**
     * The tab is paid and closed on the server: its order is kept in the order history under the
     * tab's own order id, the tab list is refreshed, and the sale ends as any other.
     */
    private void onCloudTabPaid(List<OrderPayment> payments, BigDecimal tip) {
        CloudTab cloudTab = cloudTab();
        Order order;
        // The order is built from the cart as it stands after the payment. If building fails, the
        // integrity error is shown and the screen leaves, although the server has already accepted
        // the payment.
        try {
            order = ShoppingCart.getInstance().generateOrder(this);
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(this);
            leave();
            return;
        }
        // The tab's own tablet-generated order id replaces the one generateOrder made, so the
        // history entry carries the tab's order id.
        order.setOrderId(cloudTab.getOrderTabletGeneratedId());
        order.getPayments().addAll(payments);
        order.setTip(tip);
        CreditCardUtils.adjustSurchargeTotal(order);
        // Saved as a real-time historical order instead of going through processOrder, because the
        // tab's endpoint has already settled the payment.
        new OrderManager(this).saveRealTimeHistoricalOrder(this, order);
        startService(new Intent(this, CloudTabService.class));
        // The parent's onOrderApproved prints and shows the completion dialog; its finishSale then
        // sends ARG_CLOSE_TABS as true, because the cart still holds the tab.
        onOrderApproved(order);
    }

    /**
     * Same as the parent's private helper: dismissing a dialog whose window is already gone is
     * only logged.
     */
    private static void dismissQuietly(ProgressDialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w(TAG, "Dialog already gone", e);
        }
    }
}
