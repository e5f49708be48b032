/*
 * Connects EnterTokenForAssetIdResetDialog to its inflated layout. The constructor finds each
 * required view, stores it in the dialog's fields, and attaches click listeners that call
 * onOKClick and onCancelClick. unbind reverses all of it and can run only once per binding.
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

public class EnterTokenForAssetIdResetDialog_ViewBinding implements Unbinder {
  private EnterTokenForAssetIdResetDialog target;

  private View btnOkView;

  private View btnCancelView;

  public EnterTokenForAssetIdResetDialog_ViewBinding(EnterTokenForAssetIdResetDialog target,
      View source) {
    this.target = target;

    View view;
    target.enterTokenView = Utils.findRequiredViewAsType(source, R.id.enter_token, "field 'enterTokenView'", TextView.class);
    target.tokenInput = Utils.findRequiredViewAsType(source, R.id.token, "field 'tokenInput'", EditText.class);
    // The OK button is both a field and a click target, so it is looked up once, cast for the
    // field, and kept in btnOkView for unbinding.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // The Cancel button has no field on the dialog, so this binding holds the only reference to it
    // that is needed to remove its listener later.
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
    EnterTokenForAssetIdResetDialog target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enterTokenView = null;
    target.tokenInput = null;
    target.btnOK = null;

    // Listeners are removed before the view references are dropped, so the buttons no longer call
    // back into a dialog whose fields are now null.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
