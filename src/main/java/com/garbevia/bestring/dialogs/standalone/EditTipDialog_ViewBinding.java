/*
 * Connects EditTipDialog's views to its fields and click handlers. The constructor looks up each
 * id in the inflated content, stores the view into the dialog's field, and sets a listener that
 * forwards to the matching handler method. unbind clears those fields and listeners again.
 * findRequiredView throws an exception naming the field and method when an id is missing, so the
 * layout must contain all seven ids. The views are also kept here, so unbind can detach listeners
 * after the dialog's fields are nulled.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EditTipDialog_ViewBinding implements Unbinder {
  /**
   * Nulled by the first unbind; a second call then throws.
   */
  private EditTipDialog target;

  /**
   * Held apart from the dialog's fields so unbind can still reach each view to remove its
   * listener.
   */
  private View btnFirstPercentageView;
  private View btnSecondPercentageView;
  private View btnThirdPercentageView;
  private View btnNoTipView;
  private View customTipView;
  private View btnOkView;
  private View btnCancelView;

  public EditTipDialog_ViewBinding(EditTipDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_first_percentage, "field 'btnFirstPercentage' and method 'onTipPercentage1Click'");
    target.btnFirstPercentage = Utils.castView(view, R.id.btn_first_percentage, "field 'btnFirstPercentage'", Button.class);
    btnFirstPercentageView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until its posted
    // re-enable runs, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTipPercentage1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_second_percentage, "field 'btnSecondPercentage' and method 'onTipPercentage2Click'");
    target.btnSecondPercentage = Utils.castView(view, R.id.btn_second_percentage, "field 'btnSecondPercentage'", Button.class);
    btnSecondPercentageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTipPercentage2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_third_percentage, "field 'btnThirdPercentage' and method 'onTipPercentage3Click'");
    target.btnThirdPercentage = Utils.castView(view, R.id.btn_third_percentage, "field 'btnThirdPercentage'", Button.class);
    btnThirdPercentageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTipPercentage3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no_tip, "field 'btnNoTip' and method 'onNoTipClick'");
    target.btnNoTip = Utils.castView(view, R.id.btn_no_tip, "field 'btnNoTip'", Button.class);
    btnNoTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoTipClick();
      }
    });
    // The custom field receives both a click and a long-click handler, and both are cleared in
    // unbind.
    view = Utils.findRequiredView(source, R.id.custom_tip, "field 'customTipInput', method 'onCustomTipClick', and method 'onCustomTipLongClick'");
    target.customTipInput = Utils.castView(view, R.id.custom_tip, "field 'customTipInput'", EditText.class);
    customTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomTipClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onCustomTipLongClick();
        // Returning true reports the long press as consumed.
        return true;
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOKClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // Cancel has no field on the dialog; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditTipDialog target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the dialog's fields stops it from referring to views of a discarded layout.
    target.btnFirstPercentage = null;
    target.btnSecondPercentage = null;
    target.btnThirdPercentage = null;
    target.btnNoTip = null;
    target.customTipInput = null;
    target.btnOk = null;

    btnFirstPercentageView.setOnClickListener(null);
    btnFirstPercentageView = null;
    btnSecondPercentageView.setOnClickListener(null);
    btnSecondPercentageView = null;
    btnThirdPercentageView.setOnClickListener(null);
    btnThirdPercentageView = null;
    btnNoTipView.setOnClickListener(null);
    btnNoTipView = null;
    customTipView.setOnClickListener(null);
    customTipView.setOnLongClickListener(null);
    customTipView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
