/*
 * Binds the sponsor item-token dialog's views by id into its fields and routes its OK and cancel
 * buttons to onContinueClick and onCancelClick. The button listeners filter out rapid repeat
 * clicks. Every lookup is required, so the constructor throws if the layout lacks any of these ids
 * or holds one as another view type. unbind reverses the work by nulling the six fields and
 * removing both listeners; a second call throws IllegalStateException.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SponsorItemTokensDialog_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  private SponsorItemTokensDialog target;

  private View view7f0900f6;

  private View view7f0900a6;

  @UiThread
  public SponsorItemTokensDialog_ViewBinding(SponsorItemTokensDialog target, View source) {
    this.target = target;

    View view;
    target.reasonInput = Utils.findRequiredViewAsType(source, R.id.reason, "field 'reasonInput'", EditText.class);
    target.currentAmountView = Utils.findRequiredViewAsType(source, R.id.current_amount, "field 'currentAmountView'", TextView.class);
    target.newAmountView = Utils.findRequiredViewAsType(source, R.id.new_amount, "field 'newAmountView'", TextView.class);
    // Must be an ImageView, since the dialog hides it in load mode.
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrowView'", ImageView.class);
    target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
    target.promotionNameView = Utils.findRequiredViewAsType(source, R.id.promotion_name, "field 'promotionNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onContinueClick'");
    view7f0900f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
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
  @CallSuper
  public void unbind() {
    SponsorItemTokensDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reasonInput = null;
    target.currentAmountView = null;
    target.newAmountView = null;
    target.arrowView = null;
    target.uidView = null;
    target.promotionNameView = null;

    // Removes the click listeners so the buttons stop calling into the dialog.
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
