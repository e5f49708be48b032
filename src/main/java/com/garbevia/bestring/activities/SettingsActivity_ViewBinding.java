/*
 * Every view SettingsActivity works with is looked up by id under one root view and written
 * straight into the activity's fields, and four rows get click listeners that call the activity's
 * handler methods. All lookups are required, so binding either completes fully or stops with an
 * error naming the missing or mistyped field. The constructor must run after the settings layout
 * is in place. The clickable views are also held here, because unbind needs them to take the
 * listeners off again after it has nulled the activity's fields. A binding can be unbound exactly
 * once; a second call throws.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of SettingsActivity to its fields and sends the clicks to its handlers; unbind
 * clears them again.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null and treats that null as the sign that the
   * bindings were already cleared.
   */
  private SettingsActivity target;

  /**
   * Held only so unbind can remove the click listener from the printer settings view; the activity
   * keeps no field for this view.
   */
  private View viewPrinterSettings;

  /**
   * Held for unbind, which clears this view's listener so the view no longer points back at the
   * activity.
   */
  private View viewCashlessLookup;

  /**
   * Held for unbind, like the other clickable views, so its listener can be removed.
   */
  private View viewPastOrders;

  /**
   * Held for unbind; the advanced settings row also has its own activity field, but this is the
   * view that carries the click.
   */
  private View viewAdvancedSettings;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's content can be
   * found; like the other constructor it must be called on the main thread.
   */
  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Does every lookup against the given root view, which must already contain the settings layout;
   * a missing id stops the binding at that field.
   */
  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    // Stored first so that unbind can later find the same activity whose fields this constructor
    // fills.
    this.target = target;

    // Reused for each clickable view in turn; the matching field keeps each one for unbind.
    View view;
    // findRequiredViewAsType throws when the id is absent under source or the view is not of the
    // given class, and the quoted text names the field in that error.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.coinRoundingRow = Utils.findRequiredViewAsType(source, R.id.coin_rounding_row, "field 'coinRoundingRow'", TableRow.class);
    target.coinRoundingModeRow = Utils.findRequiredViewAsType(source, R.id.coin_rounding_mode_row, "field 'coinRoundingModeRow'", TableRow.class);
    target.cashDiscountRow = Utils.findRequiredViewAsType(source, R.id.cash_discount_row, "field 'cashDiscountRow'", TableRow.class);
    target.creditCardSurchargeRow = Utils.findRequiredViewAsType(source, R.id.credit_card_surcharge_row, "field 'creditCardSurchargeRow'", TableRow.class);
    target.advancedSettingsRow = Utils.findRequiredViewAsType(source, R.id.advanced_settings_row, "field 'advancedSettingsRow'", TableRow.class);
    target.emvSetupRow = Utils.findRequiredViewAsType(source, R.id.emv_setup_row, "field 'emvSetupRow'", TableRow.class);
    target.orderSendingTypeRow = Utils.findRequiredViewAsType(source, R.id.order_sending_type_row, "field 'orderSendingTypeRow'", TableRow.class);
    target.cashlessLookupRow = Utils.findRequiredViewAsType(source, R.id.cashless_lookup_row, "field 'cashlessLookupRow'", TableRow.class);
    target.cashlessTagCountRow = Utils.findRequiredViewAsType(source, R.id.cashless_tag_count_row, "field 'cashlessTagCountRow'", TableRow.class);
    target.reverseUidRow = Utils.findRequiredViewAsType(source, R.id.reverse_uid_row, "field 'reverseUidRow'", TableRow.class);
    target.sponsorsRow = Utils.findRequiredViewAsType(source, R.id.sponsors_row, "field 'sponsorsRow'", TableRow.class);
    target.itemTokensRow = Utils.findRequiredViewAsType(source, R.id.item_tokens_row, "field 'itemTokensRow'", TableRow.class);
    target.couponsRow = Utils.findRequiredViewAsType(source, R.id.coupons_row, "field 'couponsRow'", TableRow.class);
    // The dividers are bound as plain View, so the activity can only use what every View offers on
    // them, such as visibility.
    target.cashlessLookupDivider = Utils.findRequiredView(source, R.id.cashless_lookup_divider, "field 'cashlessLookupDivider'");
    target.cashlessTagCountDivider = Utils.findRequiredView(source, R.id.cashless_tag_count_divider, "field 'cashlessTagCountDivider'");
    target.reverseUidDivider = Utils.findRequiredView(source, R.id.reverse_uid_divider, "field 'reverseUidDivider'");
    target.sponsorsDivider = Utils.findRequiredView(source, R.id.sponsors_divider, "field 'sponsorsDivider'");
    target.itemTokensDivider = Utils.findRequiredView(source, R.id.item_tokens_divider, "field 'itemTokensDivider'");
    target.couponsDivider = Utils.findRequiredView(source, R.id.coupons_divider, "field 'couponsDivider'");
    target.emvSetupDivider = Utils.findRequiredView(source, R.id.emv_setup_divider, "field 'emvSetupDivider'");
    target.coinRoundingDivider = Utils.findRequiredView(source, R.id.coin_rounding_divider, "field 'coinRoundingDivider'");
    target.coinRoundingModeDivider = Utils.findRequiredView(source, R.id.coin_rounding_mode_divider, "field 'coinRoundingModeDivider'");
    target.cashDiscountDivider = Utils.findRequiredView(source, R.id.cash_discount_divider, "field 'cashDiscountDivider'");
    target.creditCardSurchargeDivider = Utils.findRequiredView(source, R.id.credit_card_surcharge_divider, "field 'creditCardSurchargeDivider'");
    // The open loop surcharge row and divider use ids that differ from their field names, so a
    // change to the layout must be matched here by id.
    target.openLoopSurchargeRow = Utils.findRequiredViewAsType(source, R.id.cashless_ol_surcharge_row, "field 'openLoopSurchargeRow'", TableRow.class);
    target.openLoopSurchargeDivider = Utils.findRequiredView(source, R.id.cashless_ol_surcharge_divider, "field 'openLoopSurchargeDivider'");
    // Both spinners are cast to Spinner; a layout that puts another widget under these ids makes
    // the bind fail.
    target.emvSetupSpinner = Utils.findRequiredViewAsType(source, R.id.emv_setup_spinner, "field 'emvSetupSpinner'", Spinner.class);
    target.orderSendingTypeSpinner = Utils.findRequiredViewAsType(source, R.id.order_sending_type_spinner, "field 'orderSendingTypeSpinner'", Spinner.class);
    target.cashlessTagCountView = Utils.findRequiredViewAsType(source, R.id.cashless_tag_count, "field 'cashlessTagCountView'", TextView.class);
    target.reverseUidView = Utils.findRequiredViewAsType(source, R.id.reverse_uid, "field 'reverseUidView'", TextView.class);
    target.sponsorsView = Utils.findRequiredViewAsType(source, R.id.sponsors, "field 'sponsorsView'", TextView.class);
    target.itemTokensView = Utils.findRequiredViewAsType(source, R.id.item_tokens, "field 'itemTokensView'", TextView.class);
    target.couponsView = Utils.findRequiredViewAsType(source, R.id.coupons, "field 'couponsView'", TextView.class);
    target.patronLoadedFundsEnabledView = Utils.findRequiredViewAsType(source, R.id.cashless_plf_enabled, "field 'patronLoadedFundsEnabledView'", TextView.class);
    target.cashlessSponsorEnabledView = Utils.findRequiredViewAsType(source, R.id.cashless_cl_sponsor_enabled, "field 'cashlessSponsorEnabledView'", TextView.class);
    target.cashlessItemTokensEnabledView = Utils.findRequiredViewAsType(source, R.id.cashless_cl_item_tokens_enabled, "field 'cashlessItemTokensEnabledView'", TextView.class);
    target.orderSendingTypeView = Utils.findRequiredViewAsType(source, R.id.order_sending_type, "field 'orderSendingTypeView'", TextView.class);
    target.openLoopSurchargeView = Utils.findRequiredViewAsType(source, R.id.cashless_ol_surcharge, "field 'openLoopSurchargeView'", TextView.class);
    target.creditCardSurchargeLabel = Utils.findRequiredViewAsType(source, R.id.label_credit_card_surcharge, "field 'creditCardSurchargeLabel'", TextView.class);
    target.openLoopSurchargeLabel = Utils.findRequiredViewAsType(source, R.id.label_cashless_ol_surcharge, "field 'openLoopSurchargeLabel'", TextView.class);
    target.cashDiscountLabel = Utils.findRequiredViewAsType(source, R.id.label_cash_discount, "field 'cashDiscountLabel'", TextView.class);
    target.coinRoundingView = Utils.findRequiredViewAsType(source, R.id.coin_rounding, "field 'coinRoundingView'", TextView.class);
    target.coinRoundingModeView = Utils.findRequiredViewAsType(source, R.id.coin_rounding_mode, "field 'coinRoundingModeView'", TextView.class);
    target.cashDiscountView = Utils.findRequiredViewAsType(source, R.id.cash_discount, "field 'cashDiscountView'", TextView.class);
    target.creditCardSurchargeView = Utils.findRequiredViewAsType(source, R.id.credit_card_surcharge, "field 'creditCardSurchargeView'", TextView.class);
    target.openLoopEnabledView = Utils.findRequiredViewAsType(source, R.id.cashless_ol_enabled, "field 'openLoopEnabledView'", TextView.class);
    target.couponEnabledView = Utils.findRequiredViewAsType(source, R.id.coupon_enabled, "field 'couponEnabledView'", TextView.class);
    // The description says "method" rather than "field", since this view is looked up only to
    // carry the click handler.
    view = Utils.findRequiredView(source, R.id.printer_settings, "method 'onPrinterSettingsClick'");
    viewPrinterSettings = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run again after
    // the first, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the handler on the target captured at binding time; unbind removes this listener,
        // so it cannot fire after the activity's fields are cleared.
        target.onPrinterSettingsClick();
      }
    });
    // Same wiring for the cashless lookup view, calling onCashlessLookupClick.
    view = Utils.findRequiredView(source, R.id.cashless_lookup, "method 'onCashlessLookupClick'");
    viewCashlessLookup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCashlessLookupClick();
      }
    });
    // Same wiring for the past orders view, calling onPastOrdersClick.
    view = Utils.findRequiredView(source, R.id.past_orders, "method 'onPastOrdersClick'");
    viewPastOrders = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPastOrdersClick();
      }
    });
    // Same wiring for the advanced settings view, calling onAdvancedSettingsClick.
    view = Utils.findRequiredView(source, R.id.advanced_settings, "method 'onAdvancedSettingsClick'");
    viewAdvancedSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdvancedSettingsClick();
      }
    });
  }

  /**
   * Any subclass that overrides unbind must call this one, or the activity's fields and the
   * listeners stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws IllegalStateException instead of clearing again, because target is
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer references the activity even if a later
    // step throws.
    this.target = null;

    // Every field the constructor set is nulled, so the activity no longer keeps the views alive
    // after unbind.
    target.scrollView = null;
    target.coinRoundingRow = null;
    target.coinRoundingModeRow = null;
    target.cashDiscountRow = null;
    target.creditCardSurchargeRow = null;
    target.advancedSettingsRow = null;
    target.emvSetupRow = null;
    target.orderSendingTypeRow = null;
    target.cashlessLookupRow = null;
    target.cashlessTagCountRow = null;
    target.reverseUidRow = null;
    target.sponsorsRow = null;
    target.itemTokensRow = null;
    target.couponsRow = null;
    target.cashlessLookupDivider = null;
    target.cashlessTagCountDivider = null;
    target.reverseUidDivider = null;
    target.sponsorsDivider = null;
    target.itemTokensDivider = null;
    target.couponsDivider = null;
    target.emvSetupDivider = null;
    target.coinRoundingDivider = null;
    target.coinRoundingModeDivider = null;
    target.cashDiscountDivider = null;
    target.creditCardSurchargeDivider = null;
    target.openLoopSurchargeRow = null;
    target.openLoopSurchargeDivider = null;
    target.emvSetupSpinner = null;
    target.orderSendingTypeSpinner = null;
    target.cashlessTagCountView = null;
    target.reverseUidView = null;
    target.sponsorsView = null;
    target.itemTokensView = null;
    target.couponsView = null;
    target.patronLoadedFundsEnabledView = null;
    target.cashlessSponsorEnabledView = null;
    target.cashlessItemTokensEnabledView = null;
    target.orderSendingTypeView = null;
    target.openLoopSurchargeView = null;
    target.creditCardSurchargeLabel = null;
    target.openLoopSurchargeLabel = null;
    target.cashDiscountLabel = null;
    target.coinRoundingView = null;
    target.coinRoundingModeView = null;
    target.cashDiscountView = null;
    target.creditCardSurchargeView = null;
    target.openLoopEnabledView = null;
    target.couponEnabledView = null;

    // The listeners capture the activity, so each is removed from its view before the view is
    // dropped.
    viewPrinterSettings.setOnClickListener(null);
    viewPrinterSettings = null;
    viewCashlessLookup.setOnClickListener(null);
    viewCashlessLookup = null;
    viewPastOrders.setOnClickListener(null);
    viewPastOrders = null;
    viewAdvancedSettings.setOnClickListener(null);
    viewAdvancedSettings = null;
  }
}
