/*
 * Binds the ten view fields of a KitchenReceiptViewHolder to views in an inflated layout, and
 * later clears them. The constructor looks up each view by id under the source view and stores it
 * in the holder's package-private fields. unbind nulls those fields and drops the holder, so it
 * works once per binding.
 */
package com.garbevia.bestring.printutils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ReceiptBitmapUtils$KitchenReceiptViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. It is set to null by unbind, and that null is how a second unbind is
   * detected.
   */
  private ReceiptBitmapUtils.KitchenReceiptViewHolder target;

  public ReceiptBitmapUtils$KitchenReceiptViewHolder_ViewBinding(
      ReceiptBitmapUtils.KitchenReceiptViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the field in the quoted text,
    // when the id is missing under source or the view has another type. A layout lacking any of
    // these ids therefore fails here rather than later.
    target.companyName = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'companyName'", TextView.class);
    target.clerkId = Utils.findRequiredViewAsType(source, R.id.clerk_id, "field 'clerkId'", TextView.class);
    target.diningPreference = Utils.findRequiredViewAsType(source, R.id.dining_preference, "field 'diningPreference'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.productsTable = Utils.findRequiredViewAsType(source, R.id.products_table, "field 'productsTable'", LinearLayout.class);
    target.orderId = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderId'", TextView.class);
    target.uniqueServingNumber = Utils.findRequiredViewAsType(source, R.id.unique_serving_number, "field 'uniqueServingNumber'", TextView.class);
    target.orderNote = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNote'", TextView.class);
    target.copyType = Utils.findRequiredViewAsType(source, R.id.copy_type, "field 'copyType'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiptBitmapUtils.KitchenReceiptViewHolder target = this.target;
    // A repeated unbind throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.companyName = null;
    target.clerkId = null;
    target.diningPreference = null;
    target.date = null;
    target.time = null;
    target.productsTable = null;
    target.orderId = null;
    target.uniqueServingNumber = null;
    target.orderNote = null;
    target.copyType = null;
  }
}
