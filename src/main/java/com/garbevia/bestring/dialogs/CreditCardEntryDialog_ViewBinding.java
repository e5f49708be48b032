/*
 * Wires CreditCardEntryDialog's ButterKnife-annotated fields and click handlers. The constructor
 * finds the four input fields and both buttons in the inflated layout and stores them in the
 * dialog's fields. It routes debounced clicks on OK and Cancel to onOKClick and onCancelClick.
 * unbind removes both click listeners and clears the stored views, and it may be called only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CreditCardEntryDialog_ViewBinding implements Unbinder {
  private CreditCardEntryDialog target;

  private View view7f0900f6;

  private View view7f0900a6;

  public CreditCardEntryDialog_ViewBinding(CreditCardEntryDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the quoted field, if its view is missing or is not an EditText.
    target.cardNumberInput = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardNumberInput'", EditText.class);
    target.cardholderNameInput = Utils.findRequiredViewAsType(source, R.id.cardholder_name, "field 'cardholderNameInput'", EditText.class);
    target.expirationMonthInput = Utils.findRequiredViewAsType(source, R.id.expiration_month, "field 'expirationMonthInput'", EditText.class);
    target.expirationYearInput = Utils.findRequiredViewAsType(source, R.id.expiration_year, "field 'expirationYearInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    // Kept so that unbind can remove the OK button's click listener; the cancel view below is kept
    // for the same reason.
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
    CreditCardEntryDialog target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view reference the constructor set on the dialog.
    target.cardNumberInput = null;
    target.cardholderNameInput = null;
    target.expirationMonthInput = null;
    target.expirationYearInput = null;
    target.positiveButton = null;

    // Removing the listeners stops clicks from reaching the dialog after unbind.
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
