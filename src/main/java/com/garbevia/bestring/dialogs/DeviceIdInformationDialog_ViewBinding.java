/*
 * Wires a DeviceIdInformationDialog to its layout: the constructor sets the dialog's ID row and
 * text fields and sends dismiss-button clicks to onDismissClick, and unbind clears those fields,
 * detaches the listener and marks the binding spent.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class DeviceIdInformationDialog_ViewBinding implements Unbinder {
  private DeviceIdInformationDialog target;

  public DeviceIdInformationDialog_ViewBinding(DeviceIdInformationDialog target, View source) {
    this.target = target;

    View view;
    target.deviceIdRow = Utils.findRequiredViewAsType(source, R.id.device_id_row, "field 'deviceIdRow'", TableRow.class);
    target.deviceIdView = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceIdView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_dismiss, "method 'onDismissClick'");
    view2131296458 = view;
    // Clicks pass through ButterKnife's debouncing listener, which drops a click that arrives
    // before the previous one has been re-enabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismissClick();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceIdInformationDialog target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceIdRow = null;
    target.deviceIdView = null;

    view2131296458.setOnClickListener(null);
    view2131296458 = null;
  }

  private View view2131296458;
}
