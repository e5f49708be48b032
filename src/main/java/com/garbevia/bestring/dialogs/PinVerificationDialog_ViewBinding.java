/*
 * Finds the PIN dialog's views by id in the inflated content, assigns them to its fields, and
 * routes taps on the OK and cancel buttons to onOKClick and onCancelClick. Construction fails if
 * any required view is missing or has the wrong type. unbind clears the fields and both listeners,
 * and it throws if called a second time.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PinVerificationDialog_ViewBinding implements Unbinder {
  private PinVerificationDialog target;

  private View view2131296502;

  /**
   * The cancel button has no field in the dialog, so this is the only reference kept to it, used
   * to remove its listener in unbind.
   */
  private View view2131296422;

  public PinVerificationDialog_ViewBinding(final PinVerificationDialog target, View source) {
    this.target = target;

    View view;
    target.grandTotalView = Utils.findRequiredViewAsType(source, R.id.grand_total, "field 'grandTotalView'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipView'", TextView.class);
    target.labelServiceFee = Utils.findRequiredViewAsType(source, R.id.label_service_fee, "field 'labelServiceFee'", TextView.class);
    target.serviceFeeView = Utils.findRequiredViewAsType(source, R.id.service_fee, "field 'serviceFeeView'", TextView.class);
    target.pinInput = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pinInput'", EditText.class);
    // The OK button serves both as positiveButton and as the click source, so a single lookup
    // fills the field and also receives the listener.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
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
    PinVerificationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.grandTotalView = null;
    target.tipView = null;
    target.labelServiceFee = null;
    target.serviceFeeView = null;
    target.pinInput = null;
    target.positiveButton = null;

    // Both listeners capture the dialog, so removing them stops the buttons from keeping it
    // reachable after unbind.
    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296422.setOnClickListener(null);
    view2131296422 = null;
  }
}
