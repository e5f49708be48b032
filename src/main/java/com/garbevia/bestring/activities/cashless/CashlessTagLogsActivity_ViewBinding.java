/*
 * Finds the list with id cashless_details in CashlessTagLogsActivity's layout and stores it in
 * logsListView; unbind nulls it and throws on a second call.
 */
package com.garbevia.bestring.activities.cashless;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the log list of CashlessTagLogsActivity; unbind clears it again.
 */
public class CashlessTagLogsActivity_ViewBinding implements Unbinder {
  private CashlessTagLogsActivity target;

  @UiThread
  public CashlessTagLogsActivity_ViewBinding(CashlessTagLogsActivity target) {
    // Looks up views from the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashlessTagLogsActivity_ViewBinding(CashlessTagLogsActivity target, View source) {
    this.target = target;

    // Throws when the view is missing or is not a ListView; the quoted text names the field in
    // that message.
    target.logsListView = Utils.findRequiredViewAsType(source, R.id.cashless_details, "field 'logsListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashlessTagLogsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logsListView = null;
  }
}
