/*
 * Connects the summary row's four text views to its holder and clears them again on unbind; the
 * ids must match those named in the holder's annotations.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashlessTagSummaryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CashlessTagSummaryAdapter.ViewHolder target;

  public CashlessTagSummaryAdapter$ViewHolder_ViewBinding(
      CashlessTagSummaryAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails immediately if the id is missing or the view is not a TextView.
    target.cashlessTagView = Utils.findRequiredViewAsType(source, R.id.cashless_tag, "field 'cashlessTagView'", TextView.class);
    target.creditCardView = Utils.findRequiredViewAsType(source, R.id.credit_card, "field 'creditCardView'", TextView.class);
    target.patronView = Utils.findRequiredViewAsType(source, R.id.patron, "field 'patronView'", TextView.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
  }

  @Override
  public void unbind() {
    CashlessTagSummaryAdapter.ViewHolder target = this.target;
    // Unbinding twice throws because the holder reference was already dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cashlessTagView = null;
    target.creditCardView = null;
    target.patronView = null;
    target.emailView = null;
  }
}
