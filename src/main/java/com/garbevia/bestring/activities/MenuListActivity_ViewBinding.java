/*
 * Connects MenuListActivity's list and message fields to views found by id under a root view, and
 * sets both back to null on unbind. A missing view, or one of the wrong type, makes construction
 * throw.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the two views of MenuListActivity by id and clears them on unbind.
 */
public class MenuListActivity_ViewBinding implements Unbinder {
  private MenuListActivity target;

  public MenuListActivity_ViewBinding(MenuListActivity target) {
    // Without an explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public MenuListActivity_ViewBinding(MenuListActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the exception thrown when the id is missing.
    target.menuListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'menuListView'", ListView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
  }

  @Override
  public void unbind() {
    MenuListActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuListView = null;
    target.messageView = null;
  }
}
