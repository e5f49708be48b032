/*
 * Binds the total text, the signature container and three buttons of the signature layout into the
 * dialog. OK, Cancel and Clear are routed through debouncing listeners to the dialog's matching
 * methods. The constructor and unbind run on the UI thread, and unbind must come after the
 * constructor, once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of SignatureDialog to its fields and sends the clicks to its handlers; unbind
 * clears them again.
 */
public class SignatureDialog_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind, and unbind uses it to detect a repeated call.
   */
  private SignatureDialog target;

  private View viewBtnOk;

  private View viewBtnCancel;

  private View viewBtnClear;

  @UiThread
  public SignatureDialog_ViewBinding(final SignatureDialog target, View source) {
    this.target = target;

    View view;
    target.totalView = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalView'", TextView.class);
    // The holder is looked up as a LinearLayout, so a layout where signature_holder has another
    // type fails here with IllegalStateException.
    target.signatureHolder = Utils.findRequiredViewAsType(source, R.id.signature_holder, "field 'signatureHolder'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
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
    // Clear has a handler but no field in the dialog, so only its listener is stored for unbind.
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onClearClick'");
    viewBtnClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignatureDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the dialog's references to the views of the old layout.
    target.totalView = null;
    target.signatureHolder = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnClear.setOnClickListener(null);
    viewBtnClear = null;
  }
}
