/*
 * The constructor finds each required view in the inflated layout, stores the product list into
 * the dialog's field and gives each button a debouncing listener that calls the matching dialog
 * method. Those button views are kept so unbind can detach the listeners. The dialog's fields are
 * valid only between construction and unbind.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of SelectPrintItemsDialog to its fields and sends the clicks to its handlers;
 * unbind clears them again.
 */
public class SelectPrintItemsDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind sees null and throws.
   */
  private SelectPrintItemsDialog target;

  private View viewBtnOk;

  private View viewBtnCancel;

  private View viewBtnSelectAll;

  private View viewBtnSelectNone;

  @UiThread
  public SelectPrintItemsDialog_ViewBinding(final SelectPrintItemsDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException when the layout lacks the id or the view is not a ListView, so
    // a missing view fails at bind time instead of surfacing later as a null field.
    target.productsView = Utils.findRequiredViewAsType(source, R.id.product_list, "field 'productsView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    viewBtnOk = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's reset has
    // run on the main thread, so a quick double tap calls onOKClick once.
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
    view = Utils.findRequiredView(source, R.id.btn_select_all, "method 'onSelectAllClick'");
    viewBtnSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_none, "method 'onSelectNoneClick'");
    viewBtnSelectNone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectNoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPrintItemsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above instead of touching
    // released views.
    this.target = null;

    target.productsView = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnSelectAll.setOnClickListener(null);
    viewBtnSelectAll = null;
    viewBtnSelectNone.setOnClickListener(null);
    viewBtnSelectNone = null;
  }
}
