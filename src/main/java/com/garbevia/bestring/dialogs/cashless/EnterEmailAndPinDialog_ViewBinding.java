/*
 * Binds the email, PIN and confirm-PIN inputs and the continue button into the dialog, and routes
 * OK and Cancel taps through debouncing listeners to the dialog's handlers. Only OK has a field as
 * well as a handler. unbind clears all four fields, detaches both listeners and throws if it runs
 * a second time.
 */
package com.garbevia.bestring.dialogs.cashless;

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
 * Binds the views of EnterEmailAndPinDialog to its fields and sends the clicks to its handlers;
 * unbind clears them again.
 */
public class EnterEmailAndPinDialog_ViewBinding implements Unbinder {
  private EnterEmailAndPinDialog target;

  private View viewBtnOk;

  private View viewBtnCancel;

  @UiThread
  public EnterEmailAndPinDialog_ViewBinding(final EnterEmailAndPinDialog target, View source) {
    this.target = target;

    View view;
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'inputEmail'", EditText.class);
    target.inputPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'inputPin'", EditText.class);
    target.inputConfirmPin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'inputConfirmPin'", EditText.class);
    // The btn_ok view becomes btnContinue in the dialog and also carries the onOKClick listener.
    // It is found once and cast to Button for the field.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnContinue' and method 'onOKClick'");
    target.btnContinue = Utils.castView(view, R.id.btn_ok, "field 'btnContinue'", Button.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taking target into a local before nulling the member lets the rest of unbind use it, while a
    // repeat call fails at the check.
    EnterEmailAndPinDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEmail = null;
    target.inputPin = null;
    target.inputConfirmPin = null;
    target.btnContinue = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
