/*
 * Connects the shopping cart screen's layout views to fields of ShoppingCartActivity and sends
 * their clicks to the activity's handler methods. A constructor looks up each view by resource id
 * under a root view, casts it to the field's widget type and stores it on the activity. For
 * clickable views it also attaches a debouncing listener that calls back into the activity. Each
 * clickable view is kept in a private field here so that unbind can later detach its listener. The
 * binding must be built after the activity's layout exists, and unbind may run once; that call
 * clears the activity's view fields and every listener set here.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Holds the activity it bound plus one reference per view that got a click listener; the activity
 * reference also serves as the bound-or-cleared flag that unbind checks.
 */
public class ShoppingCartActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; unbind treats a null value here as proof it
   * already ran.
   */
  private ShoppingCartActivity target;

  /**
   * Views that received a listener, stored apart from the activity's fields because two of them
   * (expand order details and the order note image button) have no activity field at all, yet
   * unbind still has to reach them to remove their listeners.
   */
  private View cashButton;
  private View solanaPayButton;
  private View scanQrCodeButton;
  private View closeOutButton;
  private View manualCcButton;
  private View applyCouponButton;
  private View gratuityButton;
  private View serviceFeeButton;
  private View printTabSummaryButton;
  private View creditButton;
  private View wristbandButton;
  private View splitButton;
  /**
   * A table row rather than a button: the whole gratuity row is clickable.
   */
  private View gratuityLayout;
  private View diningPreferenceButton;
  private View ibtnDiningPreferenceButton;
  private View orderNoteButton;
  private View expandOrderDetailsButton;
  private View ibtnOrderNoteButton;

  /**
   * Uses the window's decor view as the search root, so every view in the activity's window is
   * reachable; the content view must already be set or the required lookups below fail.
   */
  public ShoppingCartActivity_ViewBinding(ShoppingCartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against any root view. Every lookup is required: if an id is absent under source, the
   * library throws with the quoted field/method description in its message, and a view of the
   * wrong class fails the cast the same way, so a half-built binding is never returned to the
   * caller.
   */
  public ShoppingCartActivity_ViewBinding(final ShoppingCartActivity target, View source) {
    this.target = target;

    // Plain field bindings: these views are only assigned to the activity and get no listener.
    target.orderTotalView = Utils.findRequiredViewAsType(source, R.id.order_total, "field 'orderTotalView'", TextView.class);
    target.totalTaxView = Utils.findRequiredViewAsType(source, R.id.total_tax, "field 'totalTaxView'", TextView.class);
    // Bound as a bare View with no type check, so any widget class in the layout is accepted for
    // this field.
    target.roundUpDonationView = Utils.findRequiredView(source, R.id.round_up_donation_layout, "field 'roundUpDonationView'");
    target.roundUpDonationTextView = Utils.findRequiredViewAsType(source, R.id.round_up_donation, "field 'roundUpDonationTextView'", TextView.class);
    target.multiProductDiscountLayout = Utils.findRequiredViewAsType(source, R.id.multi_product_discount_layout, "field 'multiProductDiscountLayout'", LinearLayout.class);
    target.multiProductDiscountListView = Utils.findRequiredViewAsType(source, R.id.multi_product_discount_list, "field 'multiProductDiscountListView'", ListView.class);
    target.exoTotalView = Utils.findRequiredViewAsType(source, R.id.exo_total, "field 'exoTotalView'", TextView.class);
    target.itemsListView = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'itemsListView'", ListView.class);
    // The view variable is reused for each clickable view: it is looked up once, cast into the
    // activity's field, remembered in the matching private field and then given its listener, in
    // that order.
    View view = Utils.findRequiredView(source, R.id.btn_cash, "field 'btnCash' and method 'onCashClick'");
    target.btnCash = Utils.castView(view, R.id.btn_cash, "field 'btnCash'", Button.class);
    cashButton = view;
    // The anonymous listener captures target, so while the view holds it the activity stays
    // reachable from the view tree; unbind removes it. The debouncing base class drops rapid
    // repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCashClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_solana_pay, "field 'btnSolanaPay' and method 'onSolanaPayClick'");
    // Cast to ImageButton, unlike most of the other action buttons, which are Buttons; the
    // layout's widget class must match or the cast throws.
    target.btnSolanaPay = Utils.castView(view, R.id.btn_solana_pay, "field 'btnSolanaPay'", ImageButton.class);
    solanaPayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSolanaPayClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scan_qr_code, "field 'btnScanQRC' and method 'onScanBarcodeClick'");
    target.btnScanQRC = Utils.castView(view, R.id.btn_scan_qr_code, "field 'btnScanQRC'", Button.class);
    scanQrCodeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // This handler takes no argument, so the clicked view is dropped; which form is called
        // follows the activity method's signature.
        target.onScanBarcodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_out, "field 'btnCloseOut' and method 'onCloseOutClick'");
    target.btnCloseOut = Utils.castView(view, R.id.btn_close_out, "field 'btnCloseOut'", Button.class);
    closeOutButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseOutClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manual_cc, "field 'btnManualCC' and method 'onManualCCEntryClick'");
    target.btnManualCC = Utils.castView(view, R.id.btn_manual_cc, "field 'btnManualCC'", Button.class);
    manualCcButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onManualCCEntryClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_apply_coupon, "field 'btnApplyCoupon' and method 'onApplyCouponClick'");
    target.btnApplyCoupon = Utils.castView(view, R.id.btn_apply_coupon, "field 'btnApplyCoupon'", Button.class);
    applyCouponButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onApplyCouponClick(clickedView);
      }
    });
    // btnGratuity calls onGratuityClick, while the gratuity row bound further down calls a
    // different handler, onFixedTipClick.
    view = Utils.findRequiredView(source, R.id.btn_gratuity, "field 'btnGratuity' and method 'onGratuityClick'");
    target.btnGratuity = Utils.castView(view, R.id.btn_gratuity, "field 'btnGratuity'", Button.class);
    gratuityButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGratuityClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_service_fee, "field 'btnServiceFee' and method 'onServiceFeeClick'");
    target.btnServiceFee = Utils.castView(view, R.id.btn_service_fee, "field 'btnServiceFee'", Button.class);
    serviceFeeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onServiceFeeClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print_tab_summary, "field 'btnPrintTabSummary' and method 'onPrintTabSummaryClick'");
    target.btnPrintTabSummary = Utils.castView(view, R.id.btn_print_tab_summary, "field 'btnPrintTabSummary'", Button.class);
    printTabSummaryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPrintTabSummaryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_credit, "field 'btnCredit' and method 'onCreditClick'");
    target.btnCredit = Utils.castView(view, R.id.btn_credit, "field 'btnCredit'", Button.class);
    creditButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCreditClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wristband, "field 'btnWristband' and method 'onWristbandClick'");
    target.btnWristband = Utils.castView(view, R.id.btn_wristband, "field 'btnWristband'", Button.class);
    wristbandButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onWristbandClick();
      }
    });
    // btnSaveTab gets a field but no listener in this binding, so its click handling, if any, has
    // to be set up elsewhere.
    target.btnSaveTab = Utils.findRequiredViewAsType(source, R.id.btn_save_tab, "field 'btnSaveTab'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_split, "field 'btnSplit' and method 'onSplitClick'");
    target.btnSplit = Utils.castView(view, R.id.btn_split, "field 'btnSplit'", Button.class);
    splitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSplitClick();
      }
    });
    // The remaining-amount views are plain fields; the activity decides when they are shown and
    // what they display.
    target.amountRemainingView = Utils.findRequiredViewAsType(source, R.id.amount_remaining_view, "field 'amountRemainingView'", LinearLayout.class);
    target.amountRemainingDivider = Utils.findRequiredView(source, R.id.amount_remaining_divider, "field 'amountRemainingDivider'");
    target.amountRemainingAmountView = Utils.findRequiredViewAsType(source, R.id.amount_remaining, "field 'amountRemainingAmountView'", TextView.class);
    target.splitTenderPromptView = Utils.findRequiredViewAsType(source, R.id.split_tender_prompt, "field 'splitTenderPromptView'", TextView.class);
    target.evenSplitGuestView = Utils.findRequiredViewAsType(source, R.id.even_split_guest, "field 'evenSplitGuestView'", TextView.class);
    target.subtotalView = Utils.findRequiredViewAsType(source, R.id.subtotal, "field 'subtotalView'", TextView.class);
    target.serviceFeeRow = Utils.findRequiredViewAsType(source, R.id.service_fee_layout, "field 'serviceFeeRow'", TableRow.class);
    target.labelServiceFee = Utils.findRequiredViewAsType(source, R.id.label_service_fee, "field 'labelServiceFee'", TextView.class);
    target.viewServiceFee = Utils.findRequiredViewAsType(source, R.id.service_fee, "field 'viewServiceFee'", TextView.class);
    // The gratuity row itself is clickable and calls onFixedTipClick, separate from btnGratuity
    // and its onGratuityClick handler.
    view = Utils.findRequiredView(source, R.id.gratuity_layout, "field 'gratuityRow' and method 'onFixedTipClick'");
    target.gratuityRow = Utils.castView(view, R.id.gratuity_layout, "field 'gratuityRow'", TableRow.class);
    gratuityLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFixedTipClick();
      }
    });
    target.gratuityLabelView = Utils.findRequiredViewAsType(source, R.id.gratuity_label, "field 'gratuityLabelView'", TextView.class);
    target.gratuityView = Utils.findRequiredViewAsType(source, R.id.gratuity, "field 'gratuityView'", TextView.class);
    // Card detail views are bound for display only; none of them gets a listener here.
    target.ccNumberView = Utils.findRequiredViewAsType(source, R.id.cc_number, "field 'ccNumberView'", TextView.class);
    target.ccIcon = Utils.findRequiredViewAsType(source, R.id.cc_icon, "field 'ccIcon'", ImageView.class);
    target.ccNameView = Utils.findRequiredViewAsType(source, R.id.cc_name, "field 'ccNameView'", TextView.class);
    target.ccExpirationView = Utils.findRequiredViewAsType(source, R.id.cc_expiration, "field 'ccExpirationView'", TextView.class);
    target.creditDisclaimerView = Utils.findRequiredViewAsType(source, R.id.disclaimer_swipe, "field 'creditDisclaimerView'", TextView.class);
    target.summaryDetailsLayout = Utils.findRequiredViewAsType(source, R.id.summary_details_layout, "field 'summaryDetailsLayout'", TableLayout.class);
    target.cashlessTapMessageView = Utils.findRequiredViewAsType(source, R.id.message_cashless_tap, "field 'cashlessTapMessageView'", TextView.class);
    target.paymentsView = Utils.findRequiredViewAsType(source, R.id.payments_view, "field 'paymentsView'", LinearLayout.class);
    target.paymentsListView = Utils.findRequiredViewAsType(source, R.id.payments_list, "field 'paymentsListView'", ListView.class);
    target.customFeesListView = Utils.findRequiredViewAsType(source, R.id.custom_fee_list, "field 'customFeesListView'", ListView.class);
    // Both the text button and the image button for dining preference call the same handler, so a
    // change to onDiningPreferenceClick affects both.
    view = Utils.findRequiredView(source, R.id.btn_dining_preference, "field 'btnDiningPreference' and method 'onDiningPreferenceClick'");
    target.btnDiningPreference = Utils.castView(view, R.id.btn_dining_preference, "field 'btnDiningPreference'", Button.class);
    diningPreferenceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDiningPreferenceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_dining_preference, "field 'ibtnDiningPreference' and method 'onDiningPreferenceClick'");
    target.ibtnDiningPreference = Utils.castView(view, R.id.ibtn_dining_preference, "field 'ibtnDiningPreference'", ImageButton.class);
    ibtnDiningPreferenceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDiningPreferenceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_order_note, "field 'btnOrderNote' and method 'onOrderNoteClick'");
    target.btnOrderNote = Utils.castView(view, R.id.btn_order_note, "field 'btnOrderNote'", Button.class);
    orderNoteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOrderNoteClick();
      }
    });
    // Listener only: this view is not stored on the activity, so expandOrderDetailsButton is the
    // sole reference to it and the only way unbind can reach it.
    view = Utils.findRequiredView(source, R.id.btn_expand_order_details, "method 'onExpandOrderDetailsCLick'");
    expandOrderDetailsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onExpandOrderDetailsCLick(clickedView);
      }
    });
    // Also listener only; this image button shares onOrderNoteClick with btnOrderNote, so both
    // views open the same behavior.
    view = Utils.findRequiredView(source, R.id.ibtn_order_note, "method 'onOrderNoteClick'");
    ibtnOrderNoteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOrderNoteClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads and clears target first, so a second call hits the null check and throws instead of
    // clearing fields twice.
    ShoppingCartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view tree; activity code that
    // reads these fields after unbind gets null.
    target.orderTotalView = null;
    target.totalTaxView = null;
    target.roundUpDonationView = null;
    target.roundUpDonationTextView = null;
    target.multiProductDiscountLayout = null;
    target.multiProductDiscountListView = null;
    target.exoTotalView = null;
    target.itemsListView = null;
    target.btnCash = null;
    target.btnSolanaPay = null;
    target.btnScanQRC = null;
    target.btnCloseOut = null;
    target.btnManualCC = null;
    target.btnApplyCoupon = null;
    target.btnGratuity = null;
    target.btnServiceFee = null;
    target.btnPrintTabSummary = null;
    target.btnCredit = null;
    target.btnWristband = null;
    target.btnSaveTab = null;
    target.btnSplit = null;
    target.amountRemainingView = null;
    target.amountRemainingDivider = null;
    target.amountRemainingAmountView = null;
    target.splitTenderPromptView = null;
    target.evenSplitGuestView = null;
    target.subtotalView = null;
    target.serviceFeeRow = null;
    target.labelServiceFee = null;
    target.viewServiceFee = null;
    target.gratuityRow = null;
    target.gratuityLabelView = null;
    target.gratuityView = null;
    target.ccNumberView = null;
    target.ccIcon = null;
    target.ccNameView = null;
    target.ccExpirationView = null;
    target.creditDisclaimerView = null;
    target.summaryDetailsLayout = null;
    target.cashlessTapMessageView = null;
    target.paymentsView = null;
    target.paymentsListView = null;
    target.customFeesListView = null;
    target.btnDiningPreference = null;
    target.ibtnDiningPreference = null;
    target.btnOrderNote = null;

    // Each remembered view loses its listener, which breaks the path from the view back to the
    // activity through the captured target. These fields are all non-null here because the
    // constructor either set every one or threw, and clicks after this point reach no handler.
    cashButton.setOnClickListener(null);
    cashButton = null;
    solanaPayButton.setOnClickListener(null);
    solanaPayButton = null;
    scanQrCodeButton.setOnClickListener(null);
    scanQrCodeButton = null;
    closeOutButton.setOnClickListener(null);
    closeOutButton = null;
    manualCcButton.setOnClickListener(null);
    manualCcButton = null;
    applyCouponButton.setOnClickListener(null);
    applyCouponButton = null;
    gratuityButton.setOnClickListener(null);
    gratuityButton = null;
    serviceFeeButton.setOnClickListener(null);
    serviceFeeButton = null;
    printTabSummaryButton.setOnClickListener(null);
    printTabSummaryButton = null;
    creditButton.setOnClickListener(null);
    creditButton = null;
    wristbandButton.setOnClickListener(null);
    wristbandButton = null;
    splitButton.setOnClickListener(null);
    splitButton = null;
    gratuityLayout.setOnClickListener(null);
    gratuityLayout = null;
    diningPreferenceButton.setOnClickListener(null);
    diningPreferenceButton = null;
    ibtnDiningPreferenceButton.setOnClickListener(null);
    ibtnDiningPreferenceButton = null;
    orderNoteButton.setOnClickListener(null);
    orderNoteButton = null;
    expandOrderDetailsButton.setOnClickListener(null);
    expandOrderDetailsButton = null;
    ibtnOrderNoteButton.setOnClickListener(null);
    ibtnOrderNoteButton = null;
  }
}
