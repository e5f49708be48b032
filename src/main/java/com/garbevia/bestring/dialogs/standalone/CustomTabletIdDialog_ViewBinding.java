/*
 * Butter Knife view binder for CustomTabletIdDialog. The constructor looks up the text input and
 * the two buttons in the inflated source view, stores the input on the dialog, and sends button
 * clicks to the dialog's OK and cancel handlers. unbind must come after it, and only once, to drop
 * every reference the constructor made.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of CustomTabletIdDialog to its fields and sends the clicks to its handlers;
 * unbind clears them again.
 */
public class CustomTabletIdDialog_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind call is caught and rejected.
   */
  private CustomTabletIdDialog target;

  /**
   * Kept only so that unbind can detach its click listener later.
   */
  private View viewBtnOk;

  private View viewBtnCancel;

  @UiThread
  public CustomTabletIdDialog_ViewBinding(final CustomTabletIdDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the id is not in the layout or the view is not an EditText; the quoted text names
    // the field in that error.
    target.customTabletIdInput = Utils.findRequiredViewAsType(source, R.id.custom_tablet_id, "field 'customTabletIdInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    viewBtnOk = view;
    // The debouncing listener ignores a second tap that comes before the first click has been
    // handled, so a fast double tap calls onOKClick once.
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
    CustomTabletIdDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so any later unbind fails on the check above instead
    // of touching null fields.
    this.target = null;

    target.customTabletIdInput = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
