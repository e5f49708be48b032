/*
 * Wires the email-order dialog to its inflated layout: it fills six view fields and routes the OK
 * and Cancel buttons to the dialog's click methods. Unbind clears those fields, detaches both
 * listeners and makes a later unbind throw.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SendEmailOrderDialog_ViewBinding implements Unbinder {
  private SendEmailOrderDialog target;

  private View okView;
  private View cancelView;

  public SendEmailOrderDialog_ViewBinding(SendEmailOrderDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException if the id is missing or the view is not of the
    // named class, so the layout must contain all of them.
    target.registeredEmailValue = Utils.findRequiredViewAsType(source, R.id.registered_email_value, "field 'registeredEmailValue'", TextView.class);
    target.useRegisteredEmail = Utils.findRequiredViewAsType(source, R.id.use_registered_email, "field 'useRegisteredEmail'", RadioButton.class);
    target.useNewEmail = Utils.findRequiredViewAsType(source, R.id.use_new_email, "field 'useNewEmail'", RadioButton.class);
    target.newEmailInput = Utils.findRequiredViewAsType(source, R.id.new_email_input, "field 'newEmailInput'", EditText.class);
    target.orderEmailOption = Utils.findRequiredViewAsType(source, R.id.order_email_option, "field 'orderEmailOption'", RadioGroup.class);
    // OK is stored as positiveButton, which the dialog enables and disables, and is also wired to
    // onOKClick; the debouncing listener drops a second tap arriving before the first is handled.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // Cancel is bound for its click only and not stored on the dialog.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    SendEmailOrderDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registeredEmailValue = null;
    target.useRegisteredEmail = null;
    target.useNewEmail = null;
    target.newEmailInput = null;
    target.orderEmailOption = null;
    target.positiveButton = null;

    // Removing the listeners breaks the link from each button back to the dialog held by its
    // anonymous listener.
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
