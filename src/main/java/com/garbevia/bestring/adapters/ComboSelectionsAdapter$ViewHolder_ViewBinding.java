/*
 * Binds the two view fields of a ComboSelectionsAdapter.ViewHolder by finding required child views
 * of the source view by id and casting them to their types, and clears both fields again on
 * unbind. A missing view or a wrong view type fails when the binding is made, not later when the
 * row is used.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.ExpandedGridView;

public class ComboSelectionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ComboSelectionsAdapter.ViewHolder target;

  public ComboSelectionsAdapter$ViewHolder_ViewBinding(ComboSelectionsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.selection_text, "field 'textView'", TextView.class);
    target.selectionItemsView = Utils.findRequiredViewAsType(source, R.id.selection_items, "field 'selectionItemsView'", ExpandedGridView.class);
  }

  @Override
  public void unbind() {
    ComboSelectionsAdapter.ViewHolder target = this.target;
    // After the first unbind, target is null, so calling unbind a second time throws instead of
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.selectionItemsView = null;
  }
}
