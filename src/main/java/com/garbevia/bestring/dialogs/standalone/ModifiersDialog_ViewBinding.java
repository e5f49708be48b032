/*
 * Butter Knife view binder for ModifiersDialog. The constructor finds the list and the two buttons
 * in the inflated source view, stores the list on the dialog, and routes the OK and cancel clicks
 * to their handlers. unbind reverses this and may run only once per binder.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of ModifiersDialog to its fields and sends the clicks to its handlers; unbind
 * clears them again.
 */
public class ModifiersDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null state is what makes a repeated unbind throw.
   */
  private ModifiersDialog target;

  /**
   * Held so unbind can remove the listener and release the button.
   */
  private View viewBtnOk;

  private View viewBtnCancel;

  @UiThread
  public ModifiersDialog_ViewBinding(final ModifiersDialog target, View source) {
    this.target = target;

    View view;
    // A missing id or a view that is not a ListView throws here, so a layout mismatch shows up as
    // soon as the dialog is bound.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOkClick'");
    viewBtnOk = view;
    // Debounced, so several taps in a row produce one onOkClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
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
    ModifiersDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means a second unbind call hits the IllegalStateException.
    this.target = null;

    target.listView = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
