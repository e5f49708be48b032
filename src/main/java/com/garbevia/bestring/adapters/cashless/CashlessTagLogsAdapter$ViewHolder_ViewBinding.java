/*
 * Butter Knife view binding for the adapter's row holder. The constructor looks up each of the row
 * layout's seventeen views by id in the inflated row and stores it in the matching holder field,
 * and unbind() releases them again. The binding keeps the holder as its target between those two
 * calls, so unbind() may run only once per binding. The fields assigned in the constructor and the
 * ones cleared in unbind() must stay in step with the holder's @BindView fields.
 */
package com.garbevia.bestring.adapters.cashless;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashlessTagLogsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here; unbind() sets it to null, which is how a second unbind is
   * detected.
   */
  private CashlessTagLogsAdapter.ViewHolder target;

  public CashlessTagLogsAdapter$ViewHolder_ViewBinding(CashlessTagLogsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // requested class, and the quoted text names the field in that error.
    target.titlesView = Utils.findRequiredViewAsType(source, R.id.titles, "field 'titlesView'", LinearLayout.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.titlePromotionNameView = Utils.findRequiredViewAsType(source, R.id.title_promotion_name, "field 'titlePromotionNameView'", TextView.class);
    target.titleReferenceView = Utils.findRequiredViewAsType(source, R.id.title_reference, "field 'titleReferenceView'", TextView.class);
    target.titleAmountView = Utils.findRequiredViewAsType(source, R.id.title_amount, "field 'titleAmountView'", TextView.class);
    target.titleItemView = Utils.findRequiredViewAsType(source, R.id.title_item, "field 'titleItemView'", TextView.class);
    target.logView = Utils.findRequiredViewAsType(source, R.id.log, "field 'logView'", LinearLayout.class);
    target.processedDateView = Utils.findRequiredViewAsType(source, R.id.processed_date, "field 'processedDateView'", TextView.class);
    target.promotionNameView = Utils.findRequiredViewAsType(source, R.id.promotion_name, "field 'promotionNameView'", TextView.class);
    target.actionView = Utils.findRequiredViewAsType(source, R.id.action, "field 'actionView'", TextView.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountView'", TextView.class);
    target.referenceView = Utils.findRequiredViewAsType(source, R.id.reference, "field 'referenceView'", TextView.class);
    target.orderIdView = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderIdView'", TextView.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.item, "field 'itemView'", TextView.class);
    target.occurrenceDateView = Utils.findRequiredViewAsType(source, R.id.occurrence_date, "field 'occurrenceDateView'", TextView.class);
    target.menuView = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menuView'", TextView.class);
    target.userView = Utils.findRequiredViewAsType(source, R.id.user, "field 'userView'", TextView.class);
  }

  @Override
  public void unbind() {
    CashlessTagLogsAdapter.ViewHolder target = this.target;
    // A repeated unbind() fails fast here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer refers to the holder.
    this.target = null;

    target.titlesView = null;
    target.titleView = null;
    target.titlePromotionNameView = null;
    target.titleReferenceView = null;
    target.titleAmountView = null;
    target.titleItemView = null;
    target.logView = null;
    target.processedDateView = null;
    target.promotionNameView = null;
    target.actionView = null;
    target.amountView = null;
    target.referenceView = null;
    target.orderIdView = null;
    target.itemView = null;
    target.occurrenceDateView = null;
    target.menuView = null;
    target.userView = null;
  }
}
