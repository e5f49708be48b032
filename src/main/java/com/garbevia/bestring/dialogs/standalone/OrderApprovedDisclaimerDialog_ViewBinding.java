/*
 * Wires OrderApprovedDisclaimerDialog's layout into its usnView field and sends taps on the OK
 * button to its onOkClick; unbind reverses both. The usn view must exist and must be a TextView.
 * The OK button only has to exist, since the dialog keeps no field for it.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class OrderApprovedDisclaimerDialog_ViewBinding implements Unbinder {
  private OrderApprovedDisclaimerDialog target;

  private View btnOkView;

  public OrderApprovedDisclaimerDialog_ViewBinding(OrderApprovedDisclaimerDialog target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view is not a TextView.
    target.usnView = Utils.findRequiredViewAsType(source, R.id.usn, "field 'usnView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOkClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
  }

  @Override
  public void unbind() {
    OrderApprovedDisclaimerDialog target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usnView = null;

    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
