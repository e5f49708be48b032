/*
 * Connects the cash calculator dialog's layout views to its @BindView fields and sends taps on its
 * buttons to its @OnClick methods. The constructor looks up each required view in the inflated
 * layout, casts it, stores it on the dialog, and keeps every clickable view in a field of its own.
 * unbind then uses those fields to detach the click listeners and clears the dialog's view fields.
 * unbind may run only once.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashCalculatorInputDialog_ViewBinding implements Unbinder {
  private CashCalculatorInputDialog target;

  private View view7f0900cf;

  private View view7f0900a6;

  private View view7f0900f3;

  private View view7f0900f6;

  private View view7f0900ff;

  private View view7f0900d2;

  @UiThread
  public CashCalculatorInputDialog_ViewBinding(CashCalculatorInputDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has the wrong type, and the
    // quoted text names the field in that error.
    target.totalView = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalView'", TextView.class);
    target.changeDueView = Utils.findRequiredViewAsType(source, R.id.change_due, "field 'changeDueView'", TextView.class);
    target.cashAmountInput = Utils.findRequiredViewAsType(source, R.id.amount_entry, "field 'cashAmountInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_no_receipt, "field 'btnOptionNoReceipt' and method 'onNoReceiptClick'");
    target.btnOptionNoReceipt = Utils.castView(view, R.id.btn_no_receipt, "field 'btnOptionNoReceipt'", Button.class);
    view7f0900f3 = view;
    // The debouncing listener filters quick repeat taps and forwards each accepted click to the
    // matching dialog method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoReceiptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print, "field 'btnOptionPrint' and method 'onPrintClick'");
    target.btnOptionPrint = Utils.castView(view, R.id.btn_print, "field 'btnOptionPrint'", Button.class);
    view7f0900ff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_email, "field 'btnOptionEmail' and method 'setEmailClick'");
    target.btnOptionEmail = Utils.castView(view, R.id.btn_email, "field 'btnOptionEmail'", Button.class);
    view7f0900cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOkClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    view7f0900f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fast_cash, "field 'btnFastCash' and method 'onFastCashClick'");
    target.btnFastCash = Utils.castView(view, R.id.btn_fast_cash, "field 'btnFastCash'", Button.class);
    view7f0900d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFastCashClick();
      }
    });
    // The cancel button gets only a click handler and no field on the dialog, so only this binding
    // holds a reference to it.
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
    CashCalculatorInputDialog target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.totalView = null;
    target.changeDueView = null;
    target.cashAmountInput = null;
    target.btnOptionNoReceipt = null;
    target.btnOptionPrint = null;
    target.btnOptionEmail = null;
    target.btnOk = null;
    target.btnFastCash = null;

    // Each listener is removed before the reference is dropped, so the views no longer call back
    // into the dialog after unbinding.
    view7f0900f3.setOnClickListener(null);
    view7f0900f3 = null;
    view7f0900ff.setOnClickListener(null);
    view7f0900ff = null;
    view7f0900cf.setOnClickListener(null);
    view7f0900cf = null;
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900d2.setOnClickListener(null);
    view7f0900d2 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
