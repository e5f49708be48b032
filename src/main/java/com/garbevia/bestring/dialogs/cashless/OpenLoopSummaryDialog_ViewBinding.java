/*
 * Connects the open-loop summary dialog's eight text views to views in its inflated content and
 * sends OK and Cancel clicks to onRegisterClick and onCancelClick; ButterKnife.bind builds it, and
 * unbind undoes it.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class OpenLoopSummaryDialog_ViewBinding implements Unbinder {
  private OpenLoopSummaryDialog target;

  private View btnOkView;
  private View btnCancelView;

  public OpenLoopSummaryDialog_ViewBinding(OpenLoopSummaryDialog target, View source) {
    this.target = target;

    // Every lookup is required, so a missing view or one of the wrong type fails at bind time with
    // the field named in the message.
    target.txtUid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'txtUid'", TextView.class);
    target.txtPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'txtPin'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'txtEmail'", TextView.class);
    target.txtCCNumber = Utils.findRequiredViewAsType(source, R.id.cc_number, "field 'txtCCNumber'", TextView.class);
    target.labelAddress = Utils.findRequiredViewAsType(source, R.id.label_cc_address, "field 'labelAddress'", TextView.class);
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.cc_address, "field 'txtAddress'", TextView.class);
    target.labelZipCode = Utils.findRequiredViewAsType(source, R.id.label_cc_zip_code, "field 'labelZipCode'", TextView.class);
    target.txtZipCode = Utils.findRequiredViewAsType(source, R.id.cc_zip_code, "field 'txtZipCode'", TextView.class);
    // The OK button is not stored in a dialog field; only its click handler is attached, and the
    // view is kept so unbind can detach the handler.
    View view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onRegisterClick'");
    btnOkView = view;
    // The debouncing listener keeps rapid repeated taps from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    OpenLoopSummaryDialog target = this.target;
    // unbind may run only once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the dialog's view fields drops its references to the views.
    target.txtUid = null;
    target.txtPin = null;
    target.txtEmail = null;
    target.txtCCNumber = null;
    target.labelAddress = null;
    target.txtAddress = null;
    target.labelZipCode = null;
    target.txtZipCode = null;

    // Removing the click listeners breaks the view-to-dialog link in the other direction.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
