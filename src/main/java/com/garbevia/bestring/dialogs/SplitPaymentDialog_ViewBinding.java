/*
 * Wires a SplitPaymentDialog to its inflated layout. The constructor looks up ten views for the
 * dialog's fields and six buttons whose clicks call the dialog's mode, stepper, OK and Cancel
 * methods. Both mode buttons act as a field and as a click target, so the same view is cast,
 * stored and given a listener. The six clickable views are also kept here so unbind can detach
 * their listeners. unbind clears the dialog's view fields and may run only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SplitPaymentDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means the bindings are gone.
   */
  private SplitPaymentDialog target;

  private View view7f0900ed;

  private View view7f0900ee;

  private View view7f0900d7;

  private View view7f0900d8;

  private View view7f0900f6;

  private View view7f0900a6;

  public SplitPaymentDialog_ViewBinding(final SplitPaymentDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and it quotes the
    // description in the message.
    target.totalView = Utils.findRequiredViewAsType(source, R.id.split_total, "field 'totalView'", TextView.class);
    target.stillDueView = Utils.findRequiredViewAsType(source, R.id.split_still_due, "field 'stillDueView'", TextView.class);
    target.amountInput = Utils.findRequiredViewAsType(source, R.id.split_amount, "field 'amountInput'", EditText.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.split_error, "field 'errorView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_mode_amount, "field 'modeAmountButton' and method 'onModeAmountClick'");
    // Utils.castView throws if the view found under btn_mode_amount is not a Button.
    target.modeAmountButton = Utils.castView(view, R.id.btn_mode_amount, "field 'modeAmountButton'", Button.class);
    view7f0900ed = view;
    // The debouncing listener drops rapid repeat clicks, so one tap switches the mode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModeAmountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mode_evenly, "field 'modeEvenlyButton' and method 'onModeEvenlyClick'");
    target.modeEvenlyButton = Utils.castView(view, R.id.btn_mode_evenly, "field 'modeEvenlyButton'", Button.class);
    view7f0900ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModeEvenlyClick();
      }
    });
    // The two rows are bound as plain Views, since the dialog only changes their visibility.
    target.amountRow = Utils.findRequiredView(source, R.id.split_amount_row, "field 'amountRow'");
    target.guestsRow = Utils.findRequiredView(source, R.id.split_guests_row, "field 'guestsRow'");
    target.guestsInput = Utils.findRequiredViewAsType(source, R.id.split_guests, "field 'guestsInput'", EditText.class);
    target.evenPreviewView = Utils.findRequiredViewAsType(source, R.id.split_even_preview, "field 'evenPreviewView'", TextView.class);
    // The stepper buttons have no dialog field; the binding holds them only so it can unhook them
    // later.
    view = Utils.findRequiredView(source, R.id.btn_guests_minus, "method 'onGuestsMinusClick'");
    view7f0900d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuestsMinusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_guests_plus, "method 'onGuestsPlusClick'");
    view7f0900d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuestsPlusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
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
    SplitPaymentDialog target = this.target;
    // Calling unbind a second time throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, dialog code that touches these views, such as showMode or updateEvenPreview,
    // would hit null.
    target.totalView = null;
    target.stillDueView = null;
    target.amountInput = null;
    target.errorView = null;
    target.modeAmountButton = null;
    target.modeEvenlyButton = null;
    target.amountRow = null;
    target.guestsRow = null;
    target.guestsInput = null;
    target.evenPreviewView = null;

    // Removing the listeners takes their references to the dialog off the buttons.
    view7f0900ed.setOnClickListener(null);
    view7f0900ed = null;
    view7f0900ee.setOnClickListener(null);
    view7f0900ee = null;
    view7f0900d7.setOnClickListener(null);
    view7f0900d7 = null;
    view7f0900d8.setOnClickListener(null);
    view7f0900d8 = null;
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
