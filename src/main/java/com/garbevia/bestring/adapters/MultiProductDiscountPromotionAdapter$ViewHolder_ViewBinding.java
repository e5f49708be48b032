/*
 * Binds the four views of a MultiProductDiscountPromotionAdapter.ViewHolder: the row layout, the
 * name label, the counter button and the clickable layout. Each is found by id in the source view
 * and cast to its type, and unbind nulls all four along with the holder reference.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class MultiProductDiscountPromotionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MultiProductDiscountPromotionAdapter.ViewHolder target;

  public MultiProductDiscountPromotionAdapter$ViewHolder_ViewBinding(MultiProductDiscountPromotionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.multiProductDiscountPromotionLayout = Utils.findRequiredViewAsType(source, R.id.multi_product_discount_promotion_layout, "field 'multiProductDiscountPromotionLayout'", LinearLayout.class);
    target.multiProductDiscountPromotionName = Utils.findRequiredViewAsType(source, R.id.multi_product_discount_promotion_name, "field 'multiProductDiscountPromotionName'", TextView.class);
    target.btnGroupCount = Utils.findRequiredViewAsType(source, R.id.group_count, "field 'btnGroupCount'", Button.class);
    target.btnMultiProductDiscountPromotion = Utils.findRequiredViewAsType(source, R.id.btn_multi_product_discount_promotion, "field 'btnMultiProductDiscountPromotion'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MultiProductDiscountPromotionAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, because target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiProductDiscountPromotionLayout = null;
    target.multiProductDiscountPromotionName = null;
    target.btnGroupCount = null;
    target.btnMultiProductDiscountPromotion = null;
  }
}
