/*
 * Connects ProductAttributeSetDialog to its inflated layout. The constructor looks up each view by
 * id, stores it in the dialog's field, and routes the back, next, decrease and increase buttons to
 * the matching dialog handlers. unbind reverses this by clearing the fields and click listeners,
 * and it may run only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ProductAttributeSetDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; this is how a second unbind call is detected.
   */
  private ProductAttributeSetDialog target;

  /**
   * Kept so unbind can detach the click listeners it attached.
   */
  private View backButtonView;
  private View nextButtonView;
  private View decreaseButtonView;
  private View increaseButtonView;

  public ProductAttributeSetDialog_ViewBinding(ProductAttributeSetDialog target, View source) {
    this.target = target;

    View view;
    // A missing id makes the lookup throw, and the quoted text names the field in the error
    // message.
    target.label = Utils.findRequiredViewAsType(source, R.id.item_attribute_set_text_view, "field 'label'", TextView.class);
    target.productListView = Utils.findRequiredViewAsType(source, R.id.filtered_product_list, "field 'productListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'backButton' and method 'onCancelClick'");
    target.backButton = Utils.castView(view, R.id.btn_back, "field 'backButton'", Button.class);
    backButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so one press does not run onCancelClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'nextButton' and method 'onOKClick'");
    target.nextButton = Utils.castView(view, R.id.btn_next, "field 'nextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    target.itemQuantityHolder = Utils.findRequiredViewAsType(source, R.id.item_quantity_holder, "field 'itemQuantityHolder'", LinearLayout.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.label_product_name, "field 'productName'", TextView.class);
    target.itemQuantityLabel = Utils.findRequiredViewAsType(source, R.id.label_item_quantity, "field 'itemQuantityLabel'", TextView.class);
    target.itemQuantityView = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'itemQuantityView'", TextView.class);
    // The btn_decrease view is stored in btnIncrease and calls onDecreaseClick; the field name
    // does not decide which handler runs.
    view = Utils.findRequiredView(source, R.id.btn_decrease, "field 'btnIncrease' and method 'onDecreaseClick'");
    target.btnIncrease = Utils.castView(view, R.id.btn_decrease, "field 'btnIncrease'", Button.class);
    decreaseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseClick();
      }
    });
    // The btn_increase view is stored in btnDecrease and calls onIncreaseClick.
    view = Utils.findRequiredView(source, R.id.btn_increase, "field 'btnDecrease' and method 'onIncreaseClick'");
    target.btnDecrease = Utils.castView(view, R.id.btn_increase, "field 'btnDecrease'", Button.class);
    increaseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseClick();
      }
    });
    target.gridView = Utils.findRequiredViewAsType(source, R.id.item_attributes_grid_view, "field 'gridView'", GridView.class);
  }

  @Override
  public void unbind() {
    ProductAttributeSetDialog target = this.target;
    // Calling unbind a second time throws instead of failing later on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.productListView = null;
    target.backButton = null;
    target.nextButton = null;
    target.itemQuantityHolder = null;
    target.productName = null;
    target.itemQuantityLabel = null;
    target.itemQuantityView = null;
    target.btnIncrease = null;
    target.btnDecrease = null;
    target.gridView = null;

    // Removing the listeners stops the views from keeping the dialog reachable through them.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    decreaseButtonView.setOnClickListener(null);
    decreaseButtonView = null;
    increaseButtonView.setOnClickListener(null);
    increaseButtonView = null;
  }
}
