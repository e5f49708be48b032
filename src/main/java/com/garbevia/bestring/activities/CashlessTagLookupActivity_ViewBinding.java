/*
 * Looks up the tag lookup screen's message text, detail list and three branding images by id and
 * stores them on the activity. It fails if any view is missing or has another type. unbind sets
 * all five fields to null and clears target first, so a second call is rejected.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashlessTagLookupActivity_ViewBinding implements Unbinder {
  private CashlessTagLookupActivity target;

  public CashlessTagLookupActivity_ViewBinding(CashlessTagLookupActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public CashlessTagLookupActivity_ViewBinding(CashlessTagLookupActivity target, View source) {
    this.target = target;

    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
    target.detailsListView = Utils.findRequiredViewAsType(source, R.id.cashless_details, "field 'detailsListView'", ListView.class);
    target.imgLeftBranding = Utils.findRequiredViewAsType(source, R.id.left_branding, "field 'imgLeftBranding'", ImageView.class);
    target.imgRightBranding = Utils.findRequiredViewAsType(source, R.id.right_branding, "field 'imgRightBranding'", ImageView.class);
    target.imgBannerBranding = Utils.findRequiredViewAsType(source, R.id.banner_branding, "field 'imgBannerBranding'", ImageView.class);
  }

  @Override
  public void unbind() {
    CashlessTagLookupActivity target = this.target;
    // Fails on a repeated unbind, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageView = null;
    target.detailsListView = null;
    target.imgLeftBranding = null;
    target.imgRightBranding = null;
    target.imgBannerBranding = null;
  }
}
