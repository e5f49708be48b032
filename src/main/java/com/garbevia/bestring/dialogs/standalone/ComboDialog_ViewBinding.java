/*
 * Attaches a ComboDialog to its inflated layout. The recycler view and the OK button go into the
 * dialog's fields, and debouncing click listeners route OK and cancel taps to onOKClick and
 * onCancelClick. unbind clears both fields and both listeners, and it throws if called a second
 * time.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ComboDialog_ViewBinding implements Unbinder {
  private ComboDialog target;

  /**
   * These views are kept only so that unbind can remove the click listeners.
   */
  private View view7f0900f6;

  private View view7f0900a6;

  public ComboDialog_ViewBinding(ComboDialog target, View source) {
    this.target = target;

    View view;
    target.selectionsView = Utils.findRequiredViewAsType(source, R.id.selections_view, "field 'selectionsView'", RecyclerView.class);
    // The OK view is looked up once and serves both as the btnOK field, cast to Button, and as the
    // click target.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    view7f0900f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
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
  public void unbind() {
    ComboDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectionsView = null;
    target.btnOK = null;

    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
