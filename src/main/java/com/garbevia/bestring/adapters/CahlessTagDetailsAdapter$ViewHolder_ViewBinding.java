/*
 * Connects the detail row's holder to its views and releases them again. The constructor finds
 * each id inside the inflated row and stores the view in the matching holder field, and unbind
 * clears the same fields so the holder no longer keeps the row's views alive. The holder's own
 * constructor triggers this binding through the binding library, so the field names and ids here
 * must stay in step with the holder's annotations.
 */
package com.garbevia.bestring.adapters;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CahlessTagDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is set in the constructor and cleared by unbind, so null means the
   * bindings are already gone.
   */
  private CahlessTagDetailsAdapter.ViewHolder target;

  public CahlessTagDetailsAdapter$ViewHolder_ViewBinding(CahlessTagDetailsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the row or the view has another type,
    // and the quoted field name appears in that error. The six TableLayout fields are the sections
    // the adapter shows one at a time, and the TextView fields are the values inside them.
    target.cashlessTagView = Utils.findRequiredViewAsType(source, R.id.cashless_tag, "field 'cashlessTagView'", TableLayout.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
    target.humanReadableNumberView = Utils.findRequiredViewAsType(source, R.id.human_readable_number, "field 'humanReadableNumberView'", TextView.class);
    target.pinTextView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pinTextView'", TextView.class);
    target.patronView = Utils.findRequiredViewAsType(source, R.id.patron, "field 'patronView'", TableLayout.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailTextView'", TextView.class);
    target.openLoopView = Utils.findRequiredViewAsType(source, R.id.open_loop, "field 'openLoopView'", TableLayout.class);
    target.olStatusTextView = Utils.findRequiredViewAsType(source, R.id.ol_status, "field 'olStatusTextView'", TextView.class);
    target.patronLoadedFundsView = Utils.findRequiredViewAsType(source, R.id.patron_loaded_funds, "field 'patronLoadedFundsView'", TableLayout.class);
    target.plfBalanceTextView = Utils.findRequiredViewAsType(source, R.id.plf_balance, "field 'plfBalanceTextView'", TextView.class);
    target.sponsorLoadedFundsView = Utils.findRequiredViewAsType(source, R.id.sponsor_loaded_funds, "field 'sponsorLoadedFundsView'", TableLayout.class);
    target.clsSponsorTextView = Utils.findRequiredViewAsType(source, R.id.cls_sponsor, "field 'clsSponsorTextView'", TextView.class);
    target.clsOriginalAmountTextView = Utils.findRequiredViewAsType(source, R.id.cls_original_amount, "field 'clsOriginalAmountTextView'", TextView.class);
    target.clsBalanceTextView = Utils.findRequiredViewAsType(source, R.id.cls_balance, "field 'clsBalanceTextView'", TextView.class);
    target.clsEmailTextView = Utils.findRequiredViewAsType(source, R.id.cls_email, "field 'clsEmailTextView'", TextView.class);
    target.itemTokenView = Utils.findRequiredViewAsType(source, R.id.item_token, "field 'itemTokenView'", TableLayout.class);
    target.cliPromotionTextView = Utils.findRequiredViewAsType(source, R.id.cli_promotion, "field 'cliPromotionTextView'", TextView.class);
    target.cliQuantityTextView = Utils.findRequiredViewAsType(source, R.id.cli_quantity, "field 'cliQuantityTextView'", TextView.class);
    target.cliEmailTextView = Utils.findRequiredViewAsType(source, R.id.cli_email, "field 'cliEmailTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CahlessTagDetailsAdapter.ViewHolder target = this.target;
    // A second unbind call is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the clearing below runs only once
    // per binding.
    this.target = null;

    // Nulling every field lets the row views be collected while the holder itself may still be
    // referenced.
    target.cashlessTagView = null;
    target.statusView = null;
    target.humanReadableNumberView = null;
    target.pinTextView = null;
    target.patronView = null;
    target.emailTextView = null;
    target.openLoopView = null;
    target.olStatusTextView = null;
    target.patronLoadedFundsView = null;
    target.plfBalanceTextView = null;
    target.sponsorLoadedFundsView = null;
    target.clsSponsorTextView = null;
    target.clsOriginalAmountTextView = null;
    target.clsBalanceTextView = null;
    target.clsEmailTextView = null;
    target.itemTokenView = null;
    target.cliPromotionTextView = null;
    target.cliQuantityTextView = null;
    target.cliEmailTextView = null;
  }
}
