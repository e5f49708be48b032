/*
 * Binds the message text and the OK button of the dialog's layout into its fields and routes OK
 * taps to onOKClick. unbind undoes both and fails if it is called twice.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of UpdateRequiredDialog to its fields and sends the clicks to its handlers;
 * unbind clears them again.
 */
public class UpdateRequiredDialog_ViewBinding implements Unbinder {
  private UpdateRequiredDialog target;

  private View viewBtnOk;

  @UiThread
  public UpdateRequiredDialog_ViewBinding(final UpdateRequiredDialog target, View source) {
    this.target = target;

    View view;
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    // The OK view is both a field and a click target. It is found once, cast to Button for the
    // field, and kept untyped here so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOKClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateRequiredDialog target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;
    target.btnOk = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
