/*
 * Connects the credit card dialog's nine view fields and its Continue and Cancel click handlers to
 * the inflated layout, and removes them again in unbind. The constructor finishes every lookup
 * before returning, so all fields are set by the time the dialog adds its own watchers.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EnterCreditCardDialog_ViewBinding implements Unbinder {
  private EnterCreditCardDialog target;

  private View btnContinueView;
  private View btnCancelView;

  @UiThread
  public EnterCreditCardDialog_ViewBinding(final EnterCreditCardDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, and the quoted text
    // names the field in the error message.
    target.inputCCNumber = Utils.findRequiredViewAsType(source, R.id.cc_number, "field 'inputCCNumber'", EditText.class);
    target.inputFirstName = Utils.findRequiredViewAsType(source, R.id.cc_first_name, "field 'inputFirstName'", EditText.class);
    target.inputLastName = Utils.findRequiredViewAsType(source, R.id.cc_last_name, "field 'inputLastName'", EditText.class);
    target.inputExpMonth = Utils.findRequiredViewAsType(source, R.id.cc_exp_month, "field 'inputExpMonth'", EditText.class);
    target.inputExpYear = Utils.findRequiredViewAsType(source, R.id.cc_exp_year, "field 'inputExpYear'", EditText.class);
    target.inputCVV = Utils.findRequiredViewAsType(source, R.id.cc_cvv, "field 'inputCVV'", EditText.class);
    // One lookup serves both the btnContinue field and its click handler, hence the two-part
    // description.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnContinue' and method 'onContinueClick'");
    target.btnContinue = Utils.castView(view, R.id.btn_ok, "field 'btnContinue'", Button.class);
    btnContinueView = view;
    // Debouncing drops a rapid second click, so a double tap does not call onContinueClick twice
    // and dismiss and notify the host again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.ccIcon = Utils.findRequiredViewAsType(source, R.id.cc_icon, "field 'ccIcon'", ImageView.class);
    // Cancel is bound only as a click target; the dialog keeps no field for it.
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
  @CallSuper
  public void unbind() {
    EnterCreditCardDialog target = this.target;
    // unbind may run once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputCCNumber = null;
    target.inputFirstName = null;
    target.inputLastName = null;
    target.inputExpMonth = null;
    target.inputExpYear = null;
    target.inputCVV = null;
    target.btnContinue = null;
    target.radioGroup = null;
    target.ccIcon = null;

    // Clearing the click listeners drops their references to the dialog.
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
