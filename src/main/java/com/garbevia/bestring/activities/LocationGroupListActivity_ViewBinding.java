/*
 * Looks up LocationGroupListActivity's list view and message text by id in its layout and assigns
 * them to the activity's fields. unbind nulls both fields and may run only once.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the two views of LocationGroupListActivity by id and clears them on unbind.
 */
public class LocationGroupListActivity_ViewBinding implements Unbinder {
  private LocationGroupListActivity target;

  public LocationGroupListActivity_ViewBinding(LocationGroupListActivity target) {
    // The search starts from the window's decor view, so the content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  public LocationGroupListActivity_ViewBinding(LocationGroupListActivity target, View source) {
    this.target = target;

    // Each lookup throws an error naming the quoted field when the id is missing or the view has a
    // different type.
    target.locationGroupListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'locationGroupListView'", ListView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
  }

  @Override
  public void unbind() {
    LocationGroupListActivity target = this.target;
    // target is cleared first, so a second unbind throws an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationGroupListView = null;
    target.messageView = null;
  }
}
