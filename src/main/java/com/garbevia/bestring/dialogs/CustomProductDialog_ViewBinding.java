/*
 * Connects a CustomProductDialog to the views of its inflated layout: the constructor fills the
 * dialog's name, price and OK button fields and routes OK and cancel clicks to onOKClick and
 * onCancelClick, and unbind reverses each step. Both buttons are also held in private fields so
 * unbind can detach their listeners after the dialog's own fields are cleared.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class CustomProductDialog_ViewBinding implements Unbinder {
  private CustomProductDialog target;

  public CustomProductDialog_ViewBinding(CustomProductDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and names the field in
    // the message.
    target.customProductName = Utils.findRequiredViewAsType(source, R.id.dialog_custom_product_name_value, "field 'customProductName'", CustomEditText.class);
    target.customProductPrice = Utils.findRequiredViewAsType(source, R.id.dialog_custom_product_price_value, "field 'customProductPrice'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    // Kept here because unbind nulls positiveButton before it detaches this listener.
    view2131296502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view2131296422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    CustomProductDialog target = this.target;
    // A second unbind call fails here, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customProductName = null;
    target.customProductPrice = null;
    target.positiveButton = null;

    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296422.setOnClickListener(null);
    view2131296422 = null;
  }

  private View view2131296502;

  private View view2131296422;
}
