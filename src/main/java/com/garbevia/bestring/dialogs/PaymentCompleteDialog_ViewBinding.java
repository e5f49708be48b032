/*
 * Looks up each view the payment-complete dialog needs inside a given root view, stores it in the
 * dialog's package-visible fields, and wires the dismiss button to the dialog's onDismissClick
 * handler. The constructor does every lookup at once, so all fields are set before the dialog uses
 * them. A missing or wrongly typed view makes construction fail instead of leaving a null field.
 * unbind reverses this by nulling the same fields, detaching the click listener and dropping the
 * target, and it may be called only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Keeps the dialog and the one view that gets a listener so that unbind can reach them later; both
 * references are null after unbind.
 */
public class PaymentCompleteDialog_ViewBinding implements Unbinder {
  private PaymentCompleteDialog target;

  /**
   * Kept only so unbind can remove the dismiss click listener; the other views get no listeners
   * and so need no such cleanup.
   */
  private View view2131296458;

  public PaymentCompleteDialog_ViewBinding(final PaymentCompleteDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup searches the view tree under source by id and checks the view's class; the
    // quoted text names the field and appears only in the failure message when the id is absent or
    // the type differs.
    target.itemsListView = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'itemsListView'", ListView.class);
    target.productsSectionContainer = Utils.findRequiredViewAsType(source, R.id.products_section_container, "field 'productsSectionContainer'", LinearLayout.class);
    target.paymentDetailsSectionContainer = Utils.findRequiredViewAsType(source, R.id.payment_details_section_container, "field 'paymentDetailsSectionContainer'", LinearLayout.class);
    target.grandTotalLabelView = Utils.findRequiredViewAsType(source, R.id.label_grand_total, "field 'grandTotalLabelView'", TextView.class);
    // Bound as a plain View without a class check, so any view type with this id is accepted.
    target.roundUpDonationView = Utils.findRequiredView(source, R.id.round_up_donation_row, "field 'roundUpDonationView'");
    target.roundUpDonationTextView = Utils.findRequiredViewAsType(source, R.id.round_up_donation, "field 'roundUpDonationTextView'", TextView.class);
    target.grandTotalView = Utils.findRequiredViewAsType(source, R.id.grand_total, "field 'grandTotalView'", TextView.class);
    target.subtotalView = Utils.findRequiredViewAsType(source, R.id.subtotal, "field 'subtotalView'", TextView.class);
    target.taxesView = Utils.findRequiredViewAsType(source, R.id.taxes, "field 'taxesView'", TextView.class);
    target.rowTip = Utils.findRequiredViewAsType(source, R.id.row_tip, "field 'rowTip'", TableRow.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipView'", TextView.class);
    target.rowCoupon = Utils.findRequiredViewAsType(source, R.id.row_coupon, "field 'rowCoupon'", TableRow.class);
    target.couponView = Utils.findRequiredViewAsType(source, R.id.coupon, "field 'couponView'", TextView.class);
    target.rowServiceFee = Utils.findRequiredViewAsType(source, R.id.row_service_fee, "field 'rowServiceFee'", TableRow.class);
    target.serviceFeeView = Utils.findRequiredViewAsType(source, R.id.service_fee, "field 'serviceFeeView'", TextView.class);
    target.labelServiceFee = Utils.findRequiredViewAsType(source, R.id.label_service_fee, "field 'labelServiceFee'", TextView.class);
    target.customFeesListView = Utils.findRequiredViewAsType(source, R.id.custom_fee_list, "field 'customFeesListView'", ListView.class);
    target.imgLeftBranding = Utils.findRequiredViewAsType(source, R.id.left_branding, "field 'imgLeftBranding'", ImageView.class);
    target.imgRightBranding = Utils.findRequiredViewAsType(source, R.id.right_branding, "field 'imgRightBranding'", ImageView.class);
    target.imgBannerBranding = Utils.findRequiredViewAsType(source, R.id.banner_branding, "field 'imgBannerBranding'", ImageView.class);
    target.paymentsContainer = Utils.findRequiredViewAsType(source, R.id.payments_container, "field 'paymentsContainer'", LinearLayout.class);
    target.surchargeTotalRow = Utils.findRequiredViewAsType(source, R.id.row_surcharge_total, "field 'surchargeTotalRow'", TableRow.class);
    target.labelSurcharge = Utils.findRequiredViewAsType(source, R.id.surcharge_label, "field 'labelSurcharge'", TextView.class);
    target.surchargeTotalView = Utils.findRequiredViewAsType(source, R.id.surcharge_total, "field 'surchargeTotalView'", TextView.class);
    // The button is fetched once as a plain View so that the same object can fill btnDismiss after
    // a Button cast and also receive the click listener; the message names both uses.
    view = Utils.findRequiredView(source, R.id.btn_dismiss, "field 'btnDismiss' and method 'onDismissClick'");
    target.btnDismiss = Utils.castView(view, R.id.btn_dismiss, "field 'btnDismiss'", Button.class);
    view2131296458 = view;
    // The debouncing listener drops taps that arrive in quick succession, so a double tap calls
    // onDismissClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismissClick();
      }
    });
    target.splitPaymentsColumn = Utils.findRequiredViewAsType(source, R.id.split_payments_column, "field 'splitPaymentsColumn'", LinearLayout.class);
    target.splitPaymentsRows = Utils.findRequiredViewAsType(source, R.id.split_payments_rows, "field 'splitPaymentsRows'", LinearLayout.class);
    target.totalPaidView = Utils.findRequiredViewAsType(source, R.id.total_paid, "field 'totalPaidView'", TextView.class);
    target.grandTotalTable = Utils.findRequiredView(source, R.id.grand_total_table, "field 'grandTotalTable'");
  }

  @Override
  public void unbind() {
    PaymentCompleteDialog target = this.target;
    // A second unbind call finds target already null and throws, so each binding must be paired
    // with at most one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the binding stops referencing the dialog; the fields below
    // are still reached through the local copy.
    this.target = null;

    target.itemsListView = null;
    target.productsSectionContainer = null;
    target.paymentDetailsSectionContainer = null;
    target.grandTotalLabelView = null;
    target.roundUpDonationView = null;
    target.roundUpDonationTextView = null;
    target.grandTotalView = null;
    target.subtotalView = null;
    target.taxesView = null;
    target.rowTip = null;
    target.tipView = null;
    target.rowCoupon = null;
    target.couponView = null;
    target.rowServiceFee = null;
    target.serviceFeeView = null;
    target.labelServiceFee = null;
    target.customFeesListView = null;
    target.imgLeftBranding = null;
    target.imgRightBranding = null;
    target.imgBannerBranding = null;
    target.paymentsContainer = null;
    target.surchargeTotalRow = null;
    target.labelSurcharge = null;
    target.surchargeTotalView = null;
    target.btnDismiss = null;
    target.splitPaymentsColumn = null;
    target.splitPaymentsRows = null;
    target.totalPaidView = null;
    target.grandTotalTable = null;

    // The anonymous listener captures the dialog, so removing it stops the button from keeping the
    // dialog reachable after unbind.
    view2131296458.setOnClickListener(null);
    view2131296458 = null;
  }
}
