/*
 * Connects ReceiptOptionsDialog to its inflated layout. The constructor fills the dialog's eight
 * view fields and routes OK clicks to onOKClick and Cancel clicks to onCancelClick. Both button
 * views are also kept in fields so unbind can remove their listeners later. Every lookup is
 * required, so a layout missing any of these ids, or holding a view of the wrong type, throws
 * while binding rather than leaving a null field.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ReceiptOptionsDialog_ViewBinding implements Unbinder {
  private ReceiptOptionsDialog target;

  private View view2131296422;

  private View view2131296502;

  @UiThread
  public ReceiptOptionsDialog_ViewBinding(final ReceiptOptionsDialog target, View source) {
    this.target = target;

    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'emailLayout'", LinearLayout.class);
    target.emailAddressView = Utils.findRequiredViewAsType(source, R.id.email_address_text, "field 'emailAddressView'", TextView.class);
    target.emailAddressInput = Utils.findRequiredViewAsType(source, R.id.email_address_input, "field 'emailAddressInput'", EditText.class);
    target.printOptionsRadioGroup = Utils.findRequiredViewAsType(source, R.id.print_options, "field 'printOptionsRadioGroup'", RadioGroup.class);
    target.optionNoReceipt = Utils.findRequiredViewAsType(source, R.id.option_no_receipt, "field 'optionNoReceipt'", RadioButton.class);
    target.optionPrint = Utils.findRequiredViewAsType(source, R.id.option_print, "field 'optionPrint'", RadioButton.class);
    target.optionEmail = Utils.findRequiredViewAsType(source, R.id.option_email, "field 'optionEmail'", RadioButton.class);
    View view;
    // btn_ok is looked up once and does two jobs: after a checked cast to Button it becomes the
    // positiveButton field that the dialog enables and disables, and it is also the click target.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view2131296502 = view;
    // The debouncing listener ignores a click that follows another before the main thread has
    // handled the first, so a quick double tap reports the choice only once.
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
  @CallSuper
  public void unbind() {
    // The target is cleared first, so a second call hits the null check and throws. After that,
    // every view field is nulled and both click listeners are removed, so the views no longer call
    // into the dialog.
    ReceiptOptionsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailLayout = null;
    target.emailAddressView = null;
    target.emailAddressInput = null;
    target.printOptionsRadioGroup = null;
    target.optionNoReceipt = null;
    target.optionPrint = null;
    target.optionEmail = null;
    target.positiveButton = null;

    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296422.setOnClickListener(null);
    view2131296422 = null;
  }
}
