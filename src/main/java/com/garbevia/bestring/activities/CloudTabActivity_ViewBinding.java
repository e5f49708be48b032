/*
 * Adds a debounced save-tab click handler to the shopping cart bindings for a CloudTabActivity.
 * The parent constructor runs first, so the cart views are bound before this one. unbind detaches
 * the save-tab listener, then calls the parent's unbind to release the rest.
 */
package com.garbevia.bestring.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CloudTabActivity_ViewBinding extends ShoppingCartActivity_ViewBinding {
  /**
   * Separate from the parent's target reference, so each level tracks its own cleared state.
   */
  private CloudTabActivity target;

  private View saveTabView;

  public CloudTabActivity_ViewBinding(CloudTabActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CloudTabActivity_ViewBinding(final CloudTabActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_save_tab, "method 'onSaveTabClick'");
    saveTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view through to the handler.
        target.onSaveTabClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    saveTabView.setOnClickListener(null);
    saveTabView = null;

    super.unbind();
  }
}
