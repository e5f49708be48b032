/*
 * Connects the loaded-funds dialog's fields to views in its inflated content and sends OK and
 * Cancel clicks to the dialog's handler methods; ButterKnife.bind builds it, and unbind undoes it.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class EnterPatronLoadedFundsDialog_ViewBinding implements Unbinder {
  private EnterPatronLoadedFundsDialog target;

  private View btnOkView;
  private View btnCancelView;

  public EnterPatronLoadedFundsDialog_ViewBinding(EnterPatronLoadedFundsDialog target,
      View source) {
    this.target = target;

    // Required lookups fail at bind time, naming the field in the message, when a view is missing
    // or has the wrong type.
    target.amountInput = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountInput'", CustomEditText.class);
    target.referenceInput = Utils.findRequiredViewAsType(source, R.id.reference, "field 'referenceInput'", EditText.class);
    // The OK button is looked up once and serves both as the btnContinue field and as the click
    // target.
    View view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnContinue' and method 'onContinueClick'");
    target.btnContinue = Utils.castView(view, R.id.btn_ok, "field 'btnContinue'", Button.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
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
    EnterPatronLoadedFundsDialog target = this.target;
    // unbind works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.amountInput = null;
    target.referenceInput = null;
    target.btnContinue = null;

    // Clearing the listeners stops the views from holding references to the dialog.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
