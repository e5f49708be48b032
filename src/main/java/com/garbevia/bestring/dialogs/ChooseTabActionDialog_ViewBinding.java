/*
 * Connects the tab action dialog's layout views to its @BindView fields and sends its OK and
 * cancel taps to onOKClick and onCancelClick. The constructor keeps both clickable views so that
 * unbind can remove their listeners, and then clears the dialog's fields. unbind may run only
 * once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ChooseTabActionDialog_ViewBinding implements Unbinder {
  private ChooseTabActionDialog target;

  private View view7f0900f6;

  private View view7f0900a6;

  @UiThread
  public ChooseTabActionDialog_ViewBinding(ChooseTabActionDialog target, View source) {
    this.target = target;

    View view;
    // The OK button is both stored as positiveButton and wired to onOKClick, so one lookup serves
    // the field and the click.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view7f0900f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    target.optionsView = Utils.findRequiredViewAsType(source, R.id.options, "field 'optionsView'", RadioGroup.class);
    target.optionComp = Utils.findRequiredViewAsType(source, R.id.option_comp, "field 'optionComp'", RadioButton.class);
    target.optionDiscount = Utils.findRequiredViewAsType(source, R.id.option_discount, "field 'optionDiscount'", RadioButton.class);
    // The cancel button has no field on the dialog; only this binding keeps it, so that its
    // listener can be removed.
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
    ChooseTabActionDialog target = this.target;
    // Guards against a second unbind, which would otherwise dereference the cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.positiveButton = null;
    target.optionsView = null;
    target.optionComp = null;
    target.optionDiscount = null;

    // Listeners are detached first, so a late tap cannot reach a dialog whose view fields are
    // already null.
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
