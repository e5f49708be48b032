/*
 * Wires an EditPatronDialog to its inflated layout. The constructor looks up each required view by
 * id, assigns it to the dialog's matching package-level field, and routes the save and cancel
 * buttons to onOKClick and onCancelClick. It keeps its own references to those two buttons so that
 * unbind can remove their listeners after clearing the dialog's fields.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EditPatronDialog_ViewBinding implements Unbinder {
  private EditPatronDialog target;

  private View saveButtonView;

  private View cancelButtonView;

  public EditPatronDialog_ViewBinding(final EditPatronDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted text
    // names the field in the message.
    target.inputFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'inputFirstName'", EditText.class);
    target.inputLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'inputLastName'", EditText.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'inputEmail'", EditText.class);
    target.inputPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'inputPhone'", EditText.class);
    target.inputEmergencyContactName = Utils.findRequiredViewAsType(source, R.id.emergency_contact_name, "field 'inputEmergencyContactName'", EditText.class);
    target.inputEmergencyContactPhone = Utils.findRequiredViewAsType(source, R.id.emergency_contact_phone, "field 'inputEmergencyContactPhone'", EditText.class);
    target.inputAllergies = Utils.findRequiredViewAsType(source, R.id.allergies, "field 'inputAllergies'", EditText.class);
    // The save button is both the btnSave field and a click source, so it is found once and then
    // cast to Button.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnSave' and method 'onOKClick'");
    target.btnSave = Utils.castView(view, R.id.btn_ok, "field 'btnSave'", Button.class);
    saveButtonView = view;
    // ButterKnife's debouncing wrapper drops a click that comes in right after another bound
    // click, so a quick double tap does not run onOKClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditPatronDialog target = this.target;
    // Setting target to null first makes a repeated unbind fail at once, before it clears any
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputFirstName = null;
    target.inputLastName = null;
    target.inputEmail = null;
    target.inputPhone = null;
    target.inputEmergencyContactName = null;
    target.inputEmergencyContactPhone = null;
    target.inputAllergies = null;
    target.btnSave = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
