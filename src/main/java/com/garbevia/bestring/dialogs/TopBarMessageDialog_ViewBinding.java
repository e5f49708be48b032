/*
 * Binds the message TextView of a TopBarMessageDialog from its layout and clears that field on
 * unbind. A second unbind throws because the stored dialog reference is set to null by the first.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class TopBarMessageDialog_ViewBinding implements Unbinder {
  private TopBarMessageDialog target;

  public TopBarMessageDialog_ViewBinding(TopBarMessageDialog target, View source) {
    this.target = target;

    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
  }

  @Override
  public void unbind() {
    TopBarMessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageView = null;
  }
}
