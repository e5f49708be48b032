/*
 * Stores the note's CustomEditText in OrderNoteDialog.orderNoteInput and routes debounced OK and
 * Cancel clicks to onOKClick and onCancelClick. unbind nulls the input field, detaches both
 * listeners and clears the target; a second call throws IllegalStateException.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

/**
 * Binds the views of OrderNoteDialog to its fields and sends the clicks to its handlers; unbind
 * clears them again.
 */
public class OrderNoteDialog_ViewBinding implements Unbinder {
  private OrderNoteDialog target;

  private View viewBtnOk;

  private View viewBtnCancel;

  @UiThread
  public OrderNoteDialog_ViewBinding(final OrderNoteDialog target, View source) {
    this.target = target;

    View view;
    // The view with this id must be a CustomEditText or a subclass of it, or binding throws.
    target.orderNoteInput = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNoteInput'", CustomEditText.class);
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
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderNoteDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind fails the null check above
    // instead of clearing again.
    this.target = null;

    target.orderNoteInput = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
