/*
 * Binds the four views of a combo selection row into a PortraitComboSelectionsAdapter.ViewHolder.
 * These are the selection text, the RadioGroup that holds one button per product, and the
 * modifiers title and LinearLayout that hold the modifier checkboxes. A missing id or a wrong view
 * type makes the constructor throw.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PortraitComboSelectionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PortraitComboSelectionsAdapter.ViewHolder target;

  public PortraitComboSelectionsAdapter$ViewHolder_ViewBinding(
      PortraitComboSelectionsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.selection_text, "field 'textView'", TextView.class);
    target.selectionItemsView = Utils.findRequiredViewAsType(source, R.id.selection_items, "field 'selectionItemsView'", RadioGroup.class);
    target.modifiersTitle = Utils.findRequiredViewAsType(source, R.id.modifiers_title, "field 'modifiersTitle'", TextView.class);
    target.modifiersView = Utils.findRequiredViewAsType(source, R.id.modifiers, "field 'modifiersView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PortraitComboSelectionsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated call hits the guard above and throws
    // instead of clearing again.
    this.target = null;

    target.textView = null;
    target.selectionItemsView = null;
    target.modifiersTitle = null;
    target.modifiersView = null;
  }
}
