/*
 * Connects every field of a ReceiptViewHolder to a view in the inflated receipt layout, and undoes
 * that connection. ButterKnife.bind in the holder's constructor finds this class by the holder's
 * binary name plus the _ViewBinding suffix and calls the constructor below. That constructor
 * resolves each id under source and stores the view straight into the holder, and unbind nulls the
 * same fields. The assignments here and the BindView annotations on the holder must stay in step:
 * a holder field that has no assignment here stays null.
 */
package com.garbevia.bestring.printutils;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ReceiptBitmapUtils$ReceiptViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind. The null check in unbind relies on this to
   * reject a second call.
   */
  private ReceiptBitmapUtils.ReceiptViewHolder target;

  public ReceiptBitmapUtils$ReceiptViewHolder_ViewBinding(ReceiptBitmapUtils.ReceiptViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, quoting the field description, when the id is
    // absent below source or the view cannot be cast to the given class. Construction therefore
    // either binds every field or stops at the first one that fails.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.companyName = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'companyName'", TextView.class);
    target.address1 = Utils.findRequiredViewAsType(source, R.id.address1, "field 'address1'", TextView.class);
    target.address2 = Utils.findRequiredViewAsType(source, R.id.address2, "field 'address2'", TextView.class);
    target.clerkId = Utils.findRequiredViewAsType(source, R.id.clerk_id, "field 'clerkId'", TextView.class);
    target.diningPreference = Utils.findRequiredViewAsType(source, R.id.dining_preference, "field 'diningPreference'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    // The required class must match the view in this layout. Here products_table has to be a
    // TableLayout, while the kitchen holder only asks for a LinearLayout under the same id.
    target.productsTable = Utils.findRequiredViewAsType(source, R.id.products_table, "field 'productsTable'", TableLayout.class);
    target.subtotal = Utils.findRequiredViewAsType(source, R.id.subtotal, "field 'subtotal'", TextView.class);
    target.tax = Utils.findRequiredViewAsType(source, R.id.tax, "field 'tax'", TextView.class);
    target.labelTotal = Utils.findRequiredViewAsType(source, R.id.label_total, "field 'labelTotal'", TextView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.total, "field 'total'", TextView.class);
    target.tabTipView = Utils.findRequiredViewAsType(source, R.id.tab_tip_layout, "field 'tabTipView'", GridLayout.class);
    target.itemsCount = Utils.findRequiredViewAsType(source, R.id.items_count, "field 'itemsCount'", TextView.class);
    target.orderId = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderId'", TextView.class);
    target.uniqueServingNumber = Utils.findRequiredViewAsType(source, R.id.unique_serving_number, "field 'uniqueServingNumber'", TextView.class);
    target.orderNote = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNote'", TextView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", TextView.class);
    target.copyType = Utils.findRequiredViewAsType(source, R.id.copy_type, "field 'copyType'", TextView.class);
    target.tipsRow = Utils.findRequiredViewAsType(source, R.id.tips_row, "field 'tipsRow'", TableRow.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.serviceFeeRow = Utils.findRequiredViewAsType(source, R.id.service_fee_row, "field 'serviceFeeRow'", TableRow.class);
    target.serviceFeeLabel = Utils.findRequiredViewAsType(source, R.id.service_fee_label, "field 'serviceFeeLabel'", TextView.class);
    target.serviceFee = Utils.findRequiredViewAsType(source, R.id.service_fee, "field 'serviceFee'", TextView.class);
    target.surchargeTotalRow = Utils.findRequiredViewAsType(source, R.id.surcharge_total_row, "field 'surchargeTotalRow'", TableRow.class);
    // The field and id names differ here: surchargeTotalLabel is read from the surcharge_label id,
    // so renaming either one means editing this line.
    target.surchargeTotalLabel = Utils.findRequiredViewAsType(source, R.id.surcharge_label, "field 'surchargeTotalLabel'", TextView.class);
    target.surchargeTotal = Utils.findRequiredViewAsType(source, R.id.surcharge_total, "field 'surchargeTotal'", TextView.class);
    target.payments = Utils.findRequiredViewAsType(source, R.id.payments, "field 'payments'", LinearLayout.class);
    target.amountsLayout = Utils.findRequiredViewAsType(source, R.id.amounts_layout, "field 'amountsLayout'", TableLayout.class);
    target.totalLayout = Utils.findRequiredViewAsType(source, R.id.total_layout, "field 'totalLayout'", LinearLayout.class);
    // findRequiredView has no type check, which fits because totalBottomDivider is declared as a
    // plain View.
    target.totalBottomDivider = Utils.findRequiredView(source, R.id.total_bottom_divider, "field 'totalBottomDivider'");
    target.priceTitleView = Utils.findRequiredViewAsType(source, R.id.title_price, "field 'priceTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiptBitmapUtils.ReceiptViewHolder target = this.target;
    // A second unbind on the same binding throws, because the first call nulled target before
    // clearing the holder's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.header = null;
    target.companyName = null;
    target.address1 = null;
    target.address2 = null;
    target.clerkId = null;
    target.diningPreference = null;
    target.date = null;
    target.time = null;
    target.productsTable = null;
    target.subtotal = null;
    target.tax = null;
    target.labelTotal = null;
    target.total = null;
    target.tabTipView = null;
    target.itemsCount = null;
    target.orderId = null;
    target.uniqueServingNumber = null;
    target.orderNote = null;
    target.footer = null;
    target.copyType = null;
    target.tipsRow = null;
    target.tips = null;
    target.serviceFeeRow = null;
    target.serviceFeeLabel = null;
    target.serviceFee = null;
    target.surchargeTotalRow = null;
    target.surchargeTotalLabel = null;
    target.surchargeTotal = null;
    target.payments = null;
    target.amountsLayout = null;
    target.totalLayout = null;
    target.totalBottomDivider = null;
    target.priceTitleView = null;
  }
}
