/*
 * Looks up the list view and message view of a StationListActivity by id, either from its decor
 * view or from a given root, and assigns them to the activity's fields. unbind sets both fields to
 * null and may run only once.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the two views of StationListActivity by id and clears them on unbind.
 */
public class StationListActivity_ViewBinding implements Unbinder {
  private StationListActivity target;

  @UiThread
  public StationListActivity_ViewBinding(StationListActivity target) {
    // Binding without a root uses the activity window's decor view, so setContentView must already
    // have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StationListActivity_ViewBinding(StationListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, naming the
    // field in the message.
    target.stationsListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'stationsListView'", ListView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StationListActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stationsListView = null;
    target.messageView = null;
  }
}
