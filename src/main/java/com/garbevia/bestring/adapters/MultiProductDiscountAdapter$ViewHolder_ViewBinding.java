/*
 * Binds the label and amount TextViews of a MultiProductDiscountAdapter.ViewHolder by finding
 * required views of the source view by id. unbind nulls both fields and the holder reference.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class MultiProductDiscountAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MultiProductDiscountAdapter.ViewHolder target;

  public MultiProductDiscountAdapter$ViewHolder_ViewBinding(MultiProductDiscountAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.multi_product_discount_item_label, "field 'label'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.multi_product_discount_item_amount, "field 'amount'", TextView.class);
  }

  @Override
  public void unbind() {
    MultiProductDiscountAdapter.ViewHolder target = this.target;
    // Throws if unbind runs again, since target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.amount = null;
  }
}
