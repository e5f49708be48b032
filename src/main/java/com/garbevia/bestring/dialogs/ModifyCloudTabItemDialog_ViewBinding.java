/*
 * Adds click wiring for ModifyCloudTabItemDialog's OK and Cancel buttons on top of the parent
 * binding, so taps reach this subclass's overridden onOKClick and onCancelClick. unbind clears its
 * own listeners first and then hands over to the parent's unbind.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ModifyCloudTabItemDialog_ViewBinding extends ModifyShoppingCartItemDialog_ViewBinding {
  private ModifyCloudTabItemDialog target;

  private View view2131296502;

  private View view2131296422;

  public ModifyCloudTabItemDialog_ViewBinding(final ModifyCloudTabItemDialog target,
      View source) {
    // The parent constructor binds the inherited fields before the buttons are wired here.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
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
    // A second unbind call throws here, before the parent's unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296422.setOnClickListener(null);
    view2131296422 = null;

    // The parent's unbind then clears the inherited fields and its own listeners.
    super.unbind();
  }
}
