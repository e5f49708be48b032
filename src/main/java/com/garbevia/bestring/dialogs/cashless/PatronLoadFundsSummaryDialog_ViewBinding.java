/*
 * Binds the patron load-funds summary dialog's text views by id into its fields. It also routes
 * the OK and cancel buttons to the dialog's onLoadFundsClick and onCancelClick through listeners
 * that filter out rapid repeat clicks. The constructor does every lookup at once, so the dialog's
 * fields are usable only after it returns. unbind reverses this by nulling those fields and
 * detaching both listeners. It may run once per binding: a second call finds target null and
 * throws.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PatronLoadFundsSummaryDialog_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can clear the dialog's fields; setting it to null there is how a repeated
   * unbind is detected.
   */
  private PatronLoadFundsSummaryDialog target;

  /**
   * Kept so unbind can detach the click listener set on the OK button.
   */
  private View view7f0900f6;

  /**
   * Kept so unbind can detach the click listener set on the cancel button.
   */
  private View view7f0900a6;

  @UiThread
  public PatronLoadFundsSummaryDialog_ViewBinding(PatronLoadFundsSummaryDialog target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the inflated layout or the view is not
    // a TextView; the quoted text only names the field in that error.
    target.txtUid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'txtUid'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'txtEmail'", TextView.class);
    target.labelPin = Utils.findRequiredViewAsType(source, R.id.label_pin, "field 'labelPin'", TextView.class);
    target.txtPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'txtPin'", TextView.class);
    target.txtAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'txtAmount'", TextView.class);
    target.txtReference = Utils.findRequiredViewAsType(source, R.id.reference, "field 'txtReference'", TextView.class);
    target.txtCurrentBalance = Utils.findRequiredViewAsType(source, R.id.current_balance, "field 'txtCurrentBalance'", TextView.class);
    target.labelCurrentBalance = Utils.findRequiredViewAsType(source, R.id.label_current_balance, "field 'labelCurrentBalance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onLoadFundsClick'");
    view7f0900f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoadFundsClick();
      }
    });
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
    PatronLoadFundsSummaryDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtUid = null;
    target.txtEmail = null;
    target.labelPin = null;
    target.txtPin = null;
    target.txtAmount = null;
    target.txtReference = null;
    target.txtCurrentBalance = null;
    target.labelCurrentBalance = null;

    // Removing the listeners stops the buttons from calling into the dialog once the bindings are
    // released.
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
