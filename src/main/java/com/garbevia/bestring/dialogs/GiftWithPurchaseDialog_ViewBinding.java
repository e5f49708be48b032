/*
 * Connects GiftWithPurchaseDialog to its inflated layout. The constructor finds the message view,
 * the gift radio group and the three buttons, and stores them in the dialog's fields. It attaches
 * debouncing click listeners that call onNoThanksClick, onRefillClick and onAcceptClick. unbind
 * clears those fields and listeners and can run only once, because a second call throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class GiftWithPurchaseDialog_ViewBinding implements Unbinder {
  private GiftWithPurchaseDialog target;

  private View btnNoThanksView;

  private View btnRefillView;

  private View btnAcceptView;

  public GiftWithPurchaseDialog_ViewBinding(GiftWithPurchaseDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is missing from the layout or has the wrong type; the
    // quoted description names the field in that error.
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
    target.radioGroupGifts = Utils.findRequiredViewAsType(source, R.id.radio_group_gifts, "field 'radioGroupGifts'", RadioGroup.class);
    // Each button is found once, cast for its dialog field, and kept in a private view reference
    // so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_no_thanks, "field 'btnNoThanks' and method 'onNoThanksClick'");
    target.btnNoThanks = Utils.castView(view, R.id.btn_no_thanks, "field 'btnNoThanks'", Button.class);
    btnNoThanksView = view;
    // The debouncing listener drops a rapid repeat tap, so one button press does not run the
    // accept, refill or decline callback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoThanksClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_refill, "field 'btnRefill' and method 'onRefillClick'");
    target.btnRefill = Utils.castView(view, R.id.btn_refill, "field 'btnRefill'", Button.class);
    btnRefillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefillClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_accept, "field 'btnAccept' and method 'onAcceptClick'");
    target.btnAccept = Utils.castView(view, R.id.btn_accept, "field 'btnAccept'", Button.class);
    btnAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClick();
      }
    });
  }

  @Override
  public void unbind() {
    GiftWithPurchaseDialog target = this.target;
    // A null target means the bindings were already cleared, so repeating unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The dialog's view fields are cleared before the listeners are removed, and from this point
    // the dialog's handlers must not touch those views.
    target.messageView = null;
    target.radioGroupGifts = null;
    target.btnNoThanks = null;
    target.btnRefill = null;
    target.btnAccept = null;

    // Each button's listener is removed before its reference is dropped, so a later click cannot
    // call into the dialog after unbinding.
    btnNoThanksView.setOnClickListener(null);
    btnNoThanksView = null;
    btnRefillView.setOnClickListener(null);
    btnRefillView = null;
    btnAcceptView.setOnClickListener(null);
    btnAcceptView = null;
  }
}
