/*
 * Attaches an EditWristbandDialog to its inflated layout. The constructor fills the dialog's six
 * view fields by id and sends clicks on the change-PIN, save and cancel buttons to
 * onChangePinClick, onSaveClick and onCancelClick. It keeps the three clickable views itself so
 * that unbind can remove their listeners once the dialog's fields have been cleared.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class EditWristbandDialog_ViewBinding implements Unbinder {
  private EditWristbandDialog target;

  private View changePinButtonView;

  private View saveButtonView;

  private View cancelButtonView;

  public EditWristbandDialog_ViewBinding(final EditWristbandDialog target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws here, and the quoted name appears in the
    // message.
    target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
    target.statusSpinner = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusSpinner'", Spinner.class);
    // The change-PIN and save buttons are each both a field and a click source, so each is looked
    // up once and then cast to Button.
    view = Utils.findRequiredView(source, R.id.btn_change_pin, "field 'changePinButton' and method 'onChangePinClick'");
    target.changePinButton = Utils.castView(view, R.id.btn_change_pin, "field 'changePinButton'", Button.class);
    changePinButtonView = view;
    // The debouncing wrapper drops a click that comes in right after another bound click, so a
    // fast double tap cannot toggle PIN entry twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePinClick();
      }
    });
    target.inputPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'inputPin'", EditText.class);
    target.inputConfirmPin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'inputConfirmPin'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = Utils.castView(view, R.id.btn_ok, "field 'saveButton'", Button.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    // Cancel has no field in the dialog, so only this binding keeps its view, for use in unbind.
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
    EditWristbandDialog target = this.target;
    // Setting target to null first makes a second unbind throw instead of touching fields that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uidView = null;
    target.statusSpinner = null;
    target.changePinButton = null;
    target.inputPin = null;
    target.inputConfirmPin = null;
    target.saveButton = null;

    changePinButtonView.setOnClickListener(null);
    changePinButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
