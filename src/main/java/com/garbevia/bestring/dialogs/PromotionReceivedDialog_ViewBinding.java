/*
 * Connects PromotionReceivedDialog to its layout by storing the OK button, message text and banner
 * image in its fields. OK clicks go through a debounced listener to onOKClick. unbind clears the
 * fields and the listener, and it throws if called twice.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PromotionReceivedDialog_ViewBinding implements Unbinder {
  private PromotionReceivedDialog target;

  private View okButtonView;

  public PromotionReceivedDialog_ViewBinding(PromotionReceivedDialog target, View source) {
    this.target = target;

    // The lookup throws if btn_ok is missing, naming the field in the message.
    View view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
    target.imgBannerBranding = Utils.findRequiredViewAsType(source, R.id.banner_branding, "field 'imgBannerBranding'", ImageView.class);
  }

  @Override
  public void unbind() {
    PromotionReceivedDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnOK = null;
    target.messageView = null;
    target.imgBannerBranding = null;

    // Detaching the listener releases the dialog reference that it holds.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
