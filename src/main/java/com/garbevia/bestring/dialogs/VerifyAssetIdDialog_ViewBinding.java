/*
 * Puts the asset id text view into the dialog and routes Cancel and OK taps, debounced, to the
 * dialog's handlers. unbind detaches both listeners, clears the field and may run only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of VerifyAssetIdDialog to its fields and sends the clicks to its handlers; unbind
 * clears them again.
 */
public class VerifyAssetIdDialog_ViewBinding implements Unbinder {
  private VerifyAssetIdDialog target;

  private View viewBtnCancel;

  private View viewBtnOk;

  @UiThread
  public VerifyAssetIdDialog_ViewBinding(final VerifyAssetIdDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the layout has no asset_id view or that view is not a
    // TextView.
    target.assetIdView = Utils.findRequiredViewAsType(source, R.id.asset_id, "field 'assetIdView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    viewBtnCancel = view;
    // Debouncing drops a tap that comes before the previous tap's reset has run, so one quick
    // double tap across Cancel and OK does not fire both handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VerifyAssetIdDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.assetIdView = null;

    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
