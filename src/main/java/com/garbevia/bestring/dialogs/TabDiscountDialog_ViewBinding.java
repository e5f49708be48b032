/*
 * Connects TabDiscountDialog to its inflated layout. It finds the required views, stores them in
 * the dialog's fields, and routes button clicks to onOKClick and onCancelClick. unbind undoes all
 * of this.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class TabDiscountDialog_ViewBinding implements Unbinder {
  private TabDiscountDialog target;

  /**
   * The button views are kept so that unbind can detach their listeners.
   */
  private View viewBtnOk;

  private View viewBtnCancel;

  public TabDiscountDialog_ViewBinding(TabDiscountDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type.
    target.adminCodeInput = Utils.findRequiredViewAsType(source, R.id.admin_code_entry, "field 'adminCodeInput'", EditText.class);
    target.discountPercentage = Utils.findRequiredViewAsType(source, R.id.discount_percentage, "field 'discountPercentage'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    viewBtnOk = view;
    // A debouncing listener drops a click that closely follows another, so a rapid double tap does
    // not run onOKClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    TabDiscountDialog target = this.target;
    // A cleared target marks that unbind has already run, so a second call throws instead of
    // failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adminCodeInput = null;
    target.discountPercentage = null;
    target.positiveButton = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
