/*
 * Attaches an EmailDialog to its inflated layout: the constructor fills inputEmail and
 * positiveButton and routes the OK and cancel buttons to onOKClick and onCancelClick, and unbind
 * undoes this so the views stop calling into the dialog.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EmailDialog_ViewBinding implements Unbinder {
  private EmailDialog target;

  public EmailDialog_ViewBinding(EmailDialog target, View source) {
    this.target = target;

    View view;
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.email_address_text, "field 'inputEmail'", EditText.class);
    // The OK view is found once and used for both the positiveButton field and the click listener,
    // so a missing id is reported for both.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view2131296502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view2131296422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    EmailDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind hits the check above.
    this.target = null;

    target.inputEmail = null;
    target.positiveButton = null;

    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296422.setOnClickListener(null);
    view2131296422 = null;
  }

  private View view2131296502;

  private View view2131296422;
}
