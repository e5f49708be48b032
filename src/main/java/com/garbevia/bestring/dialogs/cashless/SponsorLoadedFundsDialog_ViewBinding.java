/*
 * Wires a SponsorLoadedFundsDialog to its inflated layout. The constructor looks up six display
 * and input views and assigns them to the dialog's fields. It then attaches debouncing click
 * listeners to the OK and cancel buttons, which call onContinueClick and onCancelClick. unbind
 * reverses this by clearing the dialog's fields and removing both listeners, and it can succeed
 * only once per binding.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SponsorLoadedFundsDialog_ViewBinding implements Unbinder {
  private SponsorLoadedFundsDialog target;

  /**
   * These button references are kept only so that unbind can detach their click listeners.
   */
  private View view7f0900f6;

  private View view7f0900a6;

  public SponsorLoadedFundsDialog_ViewBinding(SponsorLoadedFundsDialog target, View source) {
    this.target = target;

    View view;
    target.reasonInput = Utils.findRequiredViewAsType(source, R.id.reason, "field 'reasonInput'", EditText.class);
    target.currentAmountView = Utils.findRequiredViewAsType(source, R.id.current_amount, "field 'currentAmountView'", TextView.class);
    target.newAmountView = Utils.findRequiredViewAsType(source, R.id.new_amount, "field 'newAmountView'", TextView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrowView'", ImageView.class);
    target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
    target.promotionNameView = Utils.findRequiredViewAsType(source, R.id.promotion_name, "field 'promotionNameView'", TextView.class);
    // Each lookup throws if the id is missing from source, so the layout must contain every id
    // used here.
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
  public void unbind() {
    SponsorLoadedFundsDialog target = this.target;
    // A second unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reasonInput = null;
    target.currentAmountView = null;
    target.newAmountView = null;
    target.arrowView = null;
    target.uidView = null;
    target.promotionNameView = null;

    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
