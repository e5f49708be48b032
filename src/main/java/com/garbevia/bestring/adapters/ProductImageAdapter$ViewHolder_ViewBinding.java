/*
 * Binds the seven child views of an image product tile to the fields of
 * ProductImageAdapter.ViewHolder by resource id, and clears them again on unbind. Besides the
 * name, price and count views, it looks up the picture view and a second name view that is shown
 * when there is no picture. The constructor fills all seven fields from the source view, and
 * unbind nulls them once.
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

public class ProductImageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProductImageAdapter.ViewHolder target;

  @UiThread
  public ProductImageAdapter$ViewHolder_ViewBinding(ProductImageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing under source or the
    // view has another class, so item_display_product_with_images must contain all seven ids with
    // these types.
    target.productLayout = Utils.findRequiredViewAsType(source, R.id.product_layout, "field 'productLayout'", LinearLayout.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    target.productNameNoImage = Utils.findRequiredViewAsType(source, R.id.product_name_no_image, "field 'productNameNoImage'", TextView.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'productPrice'", TextView.class);
    target.productIcon = Utils.findRequiredViewAsType(source, R.id.product_icon, "field 'productIcon'", ImageView.class);
    target.productImageView = Utils.findRequiredViewAsType(source, R.id.product_image, "field 'productImageView'", ImageView.class);
    target.btnProductCount = Utils.findRequiredViewAsType(source, R.id.product_count, "field 'btnProductCount'", Button.class);
  }

  @Override
  public void unbind() {
    ProductImageAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productLayout = null;
    target.productName = null;
    target.productNameNoImage = null;
    target.productPrice = null;
    target.productIcon = null;
    target.productImageView = null;
    target.btnProductCount = null;
  }
}
