/*
 * Connects the billing address dialog's fields and click handlers to views found in the inflated
 * layout, and undoes that wiring in unbind. The constructor does all the wiring at once. unbind
 * may run only once afterwards.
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

public class EnterBillingAddressDialog_ViewBinding implements Unbinder {
  private EnterBillingAddressDialog target;

  private View btnOKView;
  private View btnCancelView;

  @UiThread
  public EnterBillingAddressDialog_ViewBinding(final EnterBillingAddressDialog target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted text
    // names the field in the error message.
    target.inputAddress = Utils.findRequiredViewAsType(source, R.id.cc_address, "field 'inputAddress'", EditText.class);
    target.inputZipCode = Utils.findRequiredViewAsType(source, R.id.cc_zip_code, "field 'inputZipCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    btnOKView = view;
    // A debouncing listener drops a click that follows another too quickly, so a double tap does
    // not run onOKClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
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
  @CallSuper
  public void unbind() {
    EnterBillingAddressDialog target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputAddress = null;
    target.inputZipCode = null;
    target.btnOK = null;

    // Removing the click listeners releases the anonymous listeners' hold on the dialog.
    btnOKView.setOnClickListener(null);
    btnOKView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
