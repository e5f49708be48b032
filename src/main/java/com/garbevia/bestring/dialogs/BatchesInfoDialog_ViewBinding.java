/*
 * ButterKnife binding for BatchesInfoDialog. The constructor looks up both count TextViews by id
 * in the inflated content and assigns them to the dialog's fields. unbind clears those fields.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class BatchesInfoDialog_ViewBinding implements Unbinder {
  private BatchesInfoDialog target;

  public BatchesInfoDialog_ViewBinding(BatchesInfoDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, quoting the field description, if the id is missing or the
    // view is not a TextView.
    target.batchedOrdersCountView = Utils.findRequiredViewAsType(source, R.id.batched_orders_count, "field 'batchedOrdersCountView'", TextView.class);
    target.batchedVoidsCountView = Utils.findRequiredViewAsType(source, R.id.batched_voids_count, "field 'batchedVoidsCountView'", TextView.class);
  }

  @Override
  public void unbind() {
    BatchesInfoDialog target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.batchedOrdersCountView = null;
    target.batchedVoidsCountView = null;
  }
}
