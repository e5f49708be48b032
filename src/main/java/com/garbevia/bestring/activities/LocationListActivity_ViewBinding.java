/*
 * Binds the activity's list view and message view by id from a source view, which is the window's
 * decor view when none is given. unbind then clears both fields.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class LocationListActivity_ViewBinding implements Unbinder {
  private LocationListActivity target;

  public LocationListActivity_ViewBinding(LocationListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocationListActivity_ViewBinding(LocationListActivity target, View source) {
    this.target = target;

    target.locationListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'locationListView'", ListView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
  }

  @Override
  public void unbind() {
    LocationListActivity target = this.target;
    // A second unbind throws because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationListView = null;
    target.messageView = null;
  }
}
