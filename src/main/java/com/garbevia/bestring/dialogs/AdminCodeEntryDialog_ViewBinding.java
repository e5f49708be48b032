/*
 * Finds the OK and Cancel buttons, the message text and the code input in the dialog view, stores
 * them in AdminCodeEntryDialog's fields, and routes button clicks to onOKClick and onCancelClick
 * through debouncing listeners. The binding keeps the target and both button views so that unbind
 * can null the fields and detach both listeners; a second unbind throws.
 */
package com.garbevia.bestring.dialogs;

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

/**
 * Binds the views of AdminCodeEntryDialog to its fields and sends the clicks to its handlers;
 * unbind clears them again.
 */
public class AdminCodeEntryDialog_ViewBinding implements Unbinder {
  private AdminCodeEntryDialog target;

  private View viewBtnOk;

  private View viewBtnCancel;

  @UiThread
  public AdminCodeEntryDialog_ViewBinding(final AdminCodeEntryDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if btn_ok is missing from the layout, and the message names the
    // field and the method that needed it.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'okButton' and method 'onOKClick'");
    target.okButton = Utils.castView(view, R.id.btn_ok, "field 'okButton'", Button.class);
    viewBtnOk = view;
    // DebouncingOnClickListener ignores clicks that come before the current one has been handled,
    // so a quick double tap calls onOKClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.adminCodeInput = Utils.findRequiredViewAsType(source, R.id.admin_code_entry, "field 'adminCodeInput'", EditText.class);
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
    AdminCodeEntryDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.okButton = null;
    target.message = null;
    target.adminCodeInput = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
