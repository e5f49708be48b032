/*
 * Binds the refund dialog's views by id into its fields and routes the OK and cancel buttons to
 * onRefundClick and onCancelClick through listeners that filter out rapid repeat clicks. The OK
 * button is both a bound field and a click source, so it is looked up once and then cast to
 * Button. unbind nulls the fields and removes both listeners, and throws if the bindings were
 * already cleared.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class RefundPatronLoadedFundsDialog_ViewBinding implements Unbinder {
  private RefundPatronLoadedFundsDialog target;

  private View view7f0900f6;

  private View view7f0900a6;

  @UiThread
  public RefundPatronLoadedFundsDialog_ViewBinding(
      RefundPatronLoadedFundsDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnRefund' and method 'onRefundClick'");
    // castView throws if the btn_ok view is not a Button; the description strings appear only in
    // these error messages.
    target.btnRefund = Utils.castView(view, R.id.btn_ok, "field 'btnRefund'", Button.class);
    view7f0900f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefundClick();
      }
    });
    target.txtUid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'txtUid'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'txtEmail'", TextView.class);
    target.balanceView = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balanceView'", TextView.class);
    // Must be a CustomEditText, since the dialog attaches a text watcher and sets the selection on
    // it; otherwise the lookup throws.
    target.refundAmountInput = Utils.findRequiredViewAsType(source, R.id.refund_amount, "field 'refundAmountInput'", CustomEditText.class);
    target.referenceInput = Utils.findRequiredViewAsType(source, R.id.reference, "field 'referenceInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view7f0900a6 = view;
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
    RefundPatronLoadedFundsDialog target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRefund = null;
    target.txtUid = null;
    target.txtEmail = null;
    target.balanceView = null;
    target.refundAmountInput = null;
    target.referenceInput = null;

    // Removing the listeners means the buttons no longer call into the dialog after unbind.
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
