/*
 * Binds the six child views of a product row to the fields of ProductAdapter.ViewHolder by
 * resource id, and clears those fields again on unbind. The constructor looks each view up under
 * the given source view. unbind nulls the same six fields and works only once per binding.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ProductAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProductAdapter.ViewHolder target;

  @UiThread
  public ProductAdapter$ViewHolder_ViewBinding(ProductAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing under source or the
    // view has a different class, so the row layout must contain all six ids with these types.
    target.productLayout = Utils.findRequiredViewAsType(source, R.id.product_layout, "field 'productLayout'", LinearLayout.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'productPrice'", TextView.class);
    target.btnProductCount = Utils.findRequiredViewAsType(source, R.id.product_count, "field 'btnProductCount'", Button.class);
    target.btnProduct = Utils.findRequiredViewAsType(source, R.id.btn_product, "field 'btnProduct'", LinearLayout.class);
    target.productIcon = Utils.findRequiredViewAsType(source, R.id.product_icon, "field 'productIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProductAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productLayout = null;
    target.productName = null;
    target.productPrice = null;
    target.btnProductCount = null;
    target.btnProduct = null;
    target.productIcon = null;
  }
}
