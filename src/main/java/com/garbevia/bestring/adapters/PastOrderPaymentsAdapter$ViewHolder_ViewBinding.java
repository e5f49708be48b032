/*
 * Assigns the type and amount TextViews of a past-payment row to a
 * PastOrderPaymentsAdapter.ViewHolder, and throws if either id is missing or is not a TextView.
 * unbind clears both fields and throws if it is called after the first time.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PastOrderPaymentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PastOrderPaymentsAdapter.ViewHolder target;

  public PastOrderPaymentsAdapter$ViewHolder_ViewBinding(PastOrderPaymentsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mTypeView = Utils.findRequiredViewAsType(source, R.id.type, "field 'mTypeView'", TextView.class);
    target.mAmountView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'mAmountView'", TextView.class);
  }

  @Override
  public void unbind() {
    PastOrderPaymentsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeView = null;
    target.mAmountView = null;
  }
}
