/*
 * Finds the cashless details list in the activity's layout and stores it in detailsListView;
 * unbind sets the field back to null and throws if called a second time.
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
 * Binds the views of CashlessTagInformationActivity to its fields; unbind clears them again.
 */
public class CashlessTagInformationActivity_ViewBinding implements Unbinder {
  private CashlessTagInformationActivity target;

  @UiThread
  public CashlessTagInformationActivity_ViewBinding(CashlessTagInformationActivity target) {
    // Uses the window's decor view as root, so it works only after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashlessTagInformationActivity_ViewBinding(CashlessTagInformationActivity target, View source) {
    this.target = target;

    // Throws when R.id.cashless_details is absent or is not a ListView.
    target.detailsListView = Utils.findRequiredViewAsType(source, R.id.cashless_details, "field 'detailsListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashlessTagInformationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailsListView = null;
  }
}
