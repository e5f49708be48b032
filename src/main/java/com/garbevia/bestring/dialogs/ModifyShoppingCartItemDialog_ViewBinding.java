/*
 * Connects ModifyShoppingCartItemDialog to its inflated layout. The constructor finds each
 * required view by id, assigns it to the dialog's fields, and attaches debounced click listeners
 * that call the dialog's handlers. unbind later clears the fields and listeners again.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ModifyShoppingCartItemDialog_ViewBinding implements Unbinder {
  private ModifyShoppingCartItemDialog target;

  /**
   * Each of these fields keeps a view that received a click listener, so unbind can detach it.
   */
  private View view7f0900cb;

  private View view7f0900f6;

  private View view7f0900a6;

  private View view7f0900dc;

  private View view7f0900ba;

  public ModifyShoppingCartItemDialog_ViewBinding(final ModifyShoppingCartItemDialog target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is missing or the view has another type, so the layout
    // must contain every id used here.
    target.itemQuantityLabel = Utils.findRequiredViewAsType(source, R.id.label_item_quantity, "field 'itemQuantityLabel'", TextView.class);
    target.itemQuantityView = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'itemQuantityView'", TextView.class);
    target.adminCodeInput = Utils.findRequiredViewAsType(source, R.id.admin_code, "field 'adminCodeInput'", EditText.class);
    target.adminCodeHolder = Utils.findRequiredViewAsType(source, R.id.admin_code_holder, "field 'adminCodeHolder'", LinearLayout.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.itemQuantityHolder = Utils.findRequiredViewAsType(source, R.id.item_quantity_holder, "field 'itemQuantityHolder'", LinearLayout.class);
    // The edit button is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onEditClick'");
    target.btnEdit = Utils.castView(view, R.id.btn_edit, "field 'btnEdit'", Button.class);
    view7f0900cb = view;
    // A debouncing listener ignores a click that closely follows another, so a double tap does not
    // run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    target.editDivider = Utils.findRequiredView(source, R.id.edit_divider, "field 'editDivider'");
    // The OK, cancel, increase and decrease buttons are click targets only, with no field in the
    // dialog.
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
    view = Utils.findRequiredView(source, R.id.btn_increase, "method 'onIncreaseClick'");
    view7f0900dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease, "method 'onDecreaseClick'");
    view7f0900ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseClick();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyShoppingCartItemDialog target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the dialog's references to the views.
    target.itemQuantityLabel = null;
    target.itemQuantityView = null;
    target.adminCodeInput = null;
    target.adminCodeHolder = null;
    target.radioGroup = null;
    target.itemQuantityHolder = null;
    target.btnEdit = null;
    target.editDivider = null;

    // Removing the listeners stops the views from calling back into the dialog.
    view7f0900cb.setOnClickListener(null);
    view7f0900cb = null;
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
    view7f0900dc.setOnClickListener(null);
    view7f0900dc = null;
    view7f0900ba.setOnClickListener(null);
    view7f0900ba = null;
  }
}
