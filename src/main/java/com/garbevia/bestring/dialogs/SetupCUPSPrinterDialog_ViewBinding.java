/*
 * The constructor looks up the two text inputs and the model radio group by id and assigns them
 * into the dialog's fields. It then wires the Cancel and OK buttons to debouncing listeners that
 * call the dialog's handlers. The button views are kept here only so unbind can remove those
 * listeners.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the inputs of SetupCUPSPrinterDialog and its Cancel and OK clicks; unbind() clears them
 * and may run only once.
 */
public class SetupCUPSPrinterDialog_ViewBinding implements Unbinder {
  /**
   * Serves as the bound flag: it is non-null from construction until unbind.
   */
  private SetupCUPSPrinterDialog target;

  private View btnCancelView;

  private View btnOkView;

  public SetupCUPSPrinterDialog_ViewBinding(SetupCUPSPrinterDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException if the id is absent or the view has another type,
    // so the dialog's handlers can assume these fields are non-null after binding.
    target.printServerIpInput = Utils.findRequiredViewAsType(source, R.id.print_server_ip, "field 'printServerIpInput'", EditText.class);
    target.printerNameInput = Utils.findRequiredViewAsType(source, R.id.cups_printer_name, "field 'printerNameInput'", EditText.class);
    target.printerModelGroup = Utils.findRequiredViewAsType(source, R.id.printer_model_group, "field 'printerModelGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    SetupCUPSPrinterDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.printServerIpInput = null;
    target.printerNameInput = null;
    target.printerModelGroup = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
