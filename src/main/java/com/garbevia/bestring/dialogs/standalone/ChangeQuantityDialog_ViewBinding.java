/*
 * Binds the quantity input and the OK and Cancel buttons into the dialog, and routes OK, Cancel,
 * decrease and increase taps through debouncing listeners to the matching dialog methods. All four
 * clicked views are stored so unbind can detach every listener. On the dialog, only the input and
 * the two buttons that have fields are cleared.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of ChangeQuantityDialog to its fields and sends the clicks to its handlers;
 * unbind clears them again.
 */
public class ChangeQuantityDialog_ViewBinding implements Unbinder {
  private ChangeQuantityDialog target;

  private View viewBtnOk;

  private View viewBtnCancel;

  private View viewBtnDecrease;

  private View viewBtnIncrease;

  @UiThread
  public ChangeQuantityDialog_ViewBinding(final ChangeQuantityDialog target, View source) {
    this.target = target;

    View view;
    // Fails with IllegalStateException at bind time if quantity is missing or is not an EditText.
    target.quantityInput = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantityInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOKClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    // Decrease and increase have handlers but no fields, so only their listeners are tracked here.
    view = Utils.findRequiredView(source, R.id.btn_decrease, "method 'onDecreaseClick'");
    viewBtnDecrease = view;
    // Because clicks are debounced, a rapid double tap on decrease or increase may run the handler
    // once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase, "method 'onIncreaseClick'");
    viewBtnIncrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeQuantityDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the rest of the work, so a second unbind throws at the check
    // instead of repeating it.
    this.target = null;

    target.quantityInput = null;
    target.btnOk = null;
    target.btnCancel = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnDecrease.setOnClickListener(null);
    viewBtnDecrease = null;
    viewBtnIncrease.setOnClickListener(null);
    viewBtnIncrease = null;
  }
}
