/*
 * Connects RFIDStatusDialog to its inflated layout. The constructor finds the status text and the
 * reboot button and keeps the button so unbind can remove its click listener. Clicks reach
 * onRebootClick through a debouncing listener, and unbind works once; a second call throws
 * IllegalStateException.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class RFIDStatusDialog_ViewBinding implements Unbinder {
  private RFIDStatusDialog target;

  private View view2131296518;

  @UiThread
  public RFIDStatusDialog_ViewBinding(final RFIDStatusDialog target, View source) {
    this.target = target;

    // The layout must hold a TextView with this id; a missing view or one of another type makes
    // the lookup throw at bind time.
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_reboot, "method 'onRebootClick'");
    view2131296518 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRebootClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RFIDStatusDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusView = null;

    view2131296518.setOnClickListener(null);
    view2131296518 = null;
  }
}
