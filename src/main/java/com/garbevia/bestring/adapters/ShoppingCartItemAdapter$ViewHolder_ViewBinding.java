/*
 * Looks up each view of a cart row by id and assigns it to the matching ViewHolder field, then
 * clears those fields on unbind. findRequiredViewAsType throws when an id is absent or the view
 * has the wrong type, and the quoted field name appears in that error.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ShoppingCartItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShoppingCartItemAdapter.ViewHolder target;

  /**
   * The source view must contain all eight ids, or binding fails on the first one that is missing.
   */
  public ShoppingCartItemAdapter$ViewHolder_ViewBinding(ShoppingCartItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.btnQuantity = Utils.findRequiredViewAsType(source, R.id.btn_quantity, "field 'btnQuantity'", Button.class);
    target.textContentLayout = Utils.findRequiredViewAsType(source, R.id.text_content_layout, "field 'textContentLayout'", LinearLayout.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.itemStatus = Utils.findRequiredViewAsType(source, R.id.item_status, "field 'itemStatus'", TextView.class);
    target.itemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'itemPrice'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attribute_list, "field 'itemAttributes'", TextView.class);
    target.subItemList = Utils.findRequiredViewAsType(source, R.id.sub_item_list, "field 'subItemList'", TextView.class);
    target.itemDiscounts = Utils.findRequiredViewAsType(source, R.id.item_discounts, "field 'itemDiscounts'", TextView.class);
  }

  @Override
  public void unbind() {
    ShoppingCartItemAdapter.ViewHolder target = this.target;
    // unbind works once, and a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuantity = null;
    target.textContentLayout = null;
    target.itemName = null;
    target.itemStatus = null;
    target.itemPrice = null;
    target.itemAttributes = null;
    target.subItemList = null;
    target.itemDiscounts = null;
  }
}
