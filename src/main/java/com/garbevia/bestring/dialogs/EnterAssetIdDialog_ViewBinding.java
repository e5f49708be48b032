/*
 * Connects an EnterAssetIdDialog to its layout: the constructor fills the prefix label, ID input
 * and OK button fields, sends OK clicks to onOKClick and back-button clicks to onCancelClick, and
 * unbind clears the fields and both listeners.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class EnterAssetIdDialog_ViewBinding implements Unbinder {
  private EnterAssetIdDialog target;

  public EnterAssetIdDialog_ViewBinding(EnterAssetIdDialog target, View source) {
    this.target = target;

    View view;
    target.assetIdPrefixView = Utils.findRequiredViewAsType(source, R.id.asset_id_prefix, "field 'assetIdPrefixView'", TextView.class);
    // This throws if the view under this id is not a CustomEditText.
    target.assetIdInput = Utils.findRequiredViewAsType(source, R.id.asset_id, "field 'assetIdInput'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    view2131296502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onCancelClick'");
    // The back button has no dialog field, so this private field is the only reference unbind can
    // use to detach its listener.
    view2131296421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    EnterAssetIdDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.assetIdPrefixView = null;
    target.assetIdInput = null;
    target.btnOK = null;

    // Listeners are removed so the views no longer call onOKClick or onCancelClick on a released
    // dialog.
    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296421.setOnClickListener(null);
    view2131296421 = null;
  }

  private View view2131296502;

  private View view2131296421;
}
