/*
 * Connects a CashlessTagDetailsAdapter.ViewHolder to its row layout. The constructor looks up
 * every view the holder needs in the inflated source view and stores each one in the matching
 * holder field. unbind later clears those same fields. The holder's constructor calls
 * ButterKnife.bind, which uses this class to fill the fields. The two methods must stay in step:
 * each field assigned in the constructor is also nulled in unbind.
 */
package com.garbevia.bestring.adapters.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashlessTagDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets it to null, and that is how a repeated unbind is
   * detected.
   */
  private CashlessTagDetailsAdapter.ViewHolder target;

  /**
   * Each lookup uses Utils.findRequiredViewAsType, which throws an exception naming the field,
   * using the quoted description, if the id is absent from source or the view is not of the given
   * class. A layout edit that drops or retypes one of these ids therefore fails at bind time, not
   * later with a null field.
   */
  public CashlessTagDetailsAdapter$ViewHolder_ViewBinding(CashlessTagDetailsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The lookups are grouped by section of the row layout: wristband details, patron, open loop,
    // then the funds and token containers. Their order does not matter; each id only has to exist
    // in the layout the adapter inflates.
    target.cashlessTagView = Utils.findRequiredViewAsType(source, R.id.cashless_tag_info, "field 'cashlessTagView'", TableLayout.class);
    target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
    target.humanReadableNumberView = Utils.findRequiredViewAsType(source, R.id.human_readable_number, "field 'humanReadableNumberView'", TextView.class);
    target.ctStatusView = Utils.findRequiredViewAsType(source, R.id.ct_status, "field 'ctStatusView'", TextView.class);
    target.pinTextView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pinTextView'", TextView.class);
    target.ctLastUpdated = Utils.findRequiredViewAsType(source, R.id.ct_last_updated, "field 'ctLastUpdated'", TextView.class);
    target.btnEditWristband = Utils.findRequiredViewAsType(source, R.id.btn_edit_wristband, "field 'btnEditWristband'", Button.class);
    target.btnSeeLogs = Utils.findRequiredViewAsType(source, R.id.btn_see_logs, "field 'btnSeeLogs'", Button.class);
    target.patronView = Utils.findRequiredViewAsType(source, R.id.patron, "field 'patronView'", TableLayout.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
    target.phoneView = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneView'", TextView.class);
    target.emergencyContactNameView = Utils.findRequiredViewAsType(source, R.id.emergency_contact_name, "field 'emergencyContactNameView'", TextView.class);
    target.emergencyContactPhoneView = Utils.findRequiredViewAsType(source, R.id.emergency_contact_phone, "field 'emergencyContactPhoneView'", TextView.class);
    target.allergiesView = Utils.findRequiredViewAsType(source, R.id.allergies, "field 'allergiesView'", TextView.class);
    target.pLastUpdated = Utils.findRequiredViewAsType(source, R.id.p_last_updated, "field 'pLastUpdated'", TextView.class);
    target.btnEditPatron = Utils.findRequiredViewAsType(source, R.id.btn_edit_patron, "field 'btnEditPatron'", Button.class);
    target.openLoopView = Utils.findRequiredViewAsType(source, R.id.open_loop, "field 'openLoopView'", TableLayout.class);
    target.olStatusTextView = Utils.findRequiredViewAsType(source, R.id.ol_status, "field 'olStatusTextView'", TextView.class);
    target.olCardTypeView = Utils.findRequiredViewAsType(source, R.id.ol_card_type, "field 'olCardTypeView'", TextView.class);
    target.olLastUpdated = Utils.findRequiredViewAsType(source, R.id.ol_last_updated, "field 'olLastUpdated'", TextView.class);
    target.btnRegisterOL = Utils.findRequiredViewAsType(source, R.id.btn_register_ol, "field 'btnRegisterOL'", Button.class);
    target.btnDeactivateOL = Utils.findRequiredViewAsType(source, R.id.btn_deactivate_ol, "field 'btnDeactivateOL'", Button.class);
    // sponsorLoadedFundsView is looked up as a LinearLayout, unlike the other section containers,
    // which are TableLayouts. This class must agree with the holder field's type, or the lookup
    // fails.
    target.sponsorLoadedFundsView = Utils.findRequiredViewAsType(source, R.id.sponsor_loaded_funds, "field 'sponsorLoadedFundsView'", LinearLayout.class);
    target.itemTokenView = Utils.findRequiredViewAsType(source, R.id.item_token, "field 'itemTokenView'", TableLayout.class);
    target.patronLoadedFundsView = Utils.findRequiredViewAsType(source, R.id.patron_loaded_funds, "field 'patronLoadedFundsView'", TableLayout.class);
    target.clpCurrentBalanceTextView = Utils.findRequiredViewAsType(source, R.id.clp_current_balance, "field 'clpCurrentBalanceTextView'", TextView.class);
    target.clpAmountLoadedTextView = Utils.findRequiredViewAsType(source, R.id.clp_amount_loaded, "field 'clpAmountLoadedTextView'", TextView.class);
    target.clpAmountSpentTextView = Utils.findRequiredViewAsType(source, R.id.clp_amount_spent, "field 'clpAmountSpentTextView'", TextView.class);
    target.btnLoadFunds = Utils.findRequiredViewAsType(source, R.id.btn_load_funds, "field 'btnLoadFunds'", Button.class);
    target.btnRefund = Utils.findRequiredViewAsType(source, R.id.btn_refund, "field 'btnRefund'", Button.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before clearing the field, so the views can still be nulled
    // after this.target is reset.
    CashlessTagDetailsAdapter.ViewHolder target = this.target;
    // A second call to unbind finds target null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the holder no longer keeps references to the old layout's views. Its fields are
    // null and must not be read until it is bound again.
    target.cashlessTagView = null;
    target.uidView = null;
    target.humanReadableNumberView = null;
    target.ctStatusView = null;
    target.pinTextView = null;
    target.ctLastUpdated = null;
    target.btnEditWristband = null;
    target.btnSeeLogs = null;
    target.patronView = null;
    target.nameView = null;
    target.emailView = null;
    target.phoneView = null;
    target.emergencyContactNameView = null;
    target.emergencyContactPhoneView = null;
    target.allergiesView = null;
    target.pLastUpdated = null;
    target.btnEditPatron = null;
    target.openLoopView = null;
    target.olStatusTextView = null;
    target.olCardTypeView = null;
    target.olLastUpdated = null;
    target.btnRegisterOL = null;
    target.btnDeactivateOL = null;
    target.sponsorLoadedFundsView = null;
    target.itemTokenView = null;
    target.patronLoadedFundsView = null;
    target.clpCurrentBalanceTextView = null;
    target.clpAmountLoadedTextView = null;
    target.clpAmountSpentTextView = null;
    target.btnLoadFunds = null;
    target.btnRefund = null;
  }
}
