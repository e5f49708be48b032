/*
 * Finds the Cancel and OK buttons in LocateAssetIdDialog's view and routes their debounced clicks
 * to onCancelClick and onOKClick. No field of the dialog is set. The buttons are kept here only so
 * that unbind can detach their listeners, and unbind clears the target first.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Wires the Cancel and OK clicks of LocateAssetIdDialog; unbind() removes them and may run only
 * once.
 */
public class LocateAssetIdDialog_ViewBinding implements Unbinder {
  private LocateAssetIdDialog target;

  private View btnCancelView;

  private View btnOkView;

  public LocateAssetIdDialog_ViewBinding(LocateAssetIdDialog target, View source) {
    this.target = target;

    View view;
    // If btn_cancel is missing from the layout, this throws at bind time, and the message names
    // the handler.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    LocateAssetIdDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
