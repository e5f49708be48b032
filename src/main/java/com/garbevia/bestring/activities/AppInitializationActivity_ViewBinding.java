/*
 * Connects the initialization screen's views to an AppInitializationActivity and later releases
 * them. The constructor looks up the progress text, progress bar, button holder and input-asset
 * button by id, and fails if any is missing or has the wrong type. The input and retry buttons get
 * debounced click listeners that call back into the activity. unbind clears those activity fields
 * and listeners, and it can run only once.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class AppInitializationActivity_ViewBinding implements Unbinder {
  private AppInitializationActivity target;

  /**
   * Kept so that unbind can detach the click listener from this view.
   */
  private View btnInputAssetIdView;

  private View btnRetryView;

  /**
   * Searches the activity's whole window decor view for the bound views.
   */
  public AppInitializationActivity_ViewBinding(AppInitializationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppInitializationActivity_ViewBinding(final AppInitializationActivity target, View source) {
    this.target = target;

    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttons_holder, "field 'buttonsLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_input_asset_id, "field 'btnInputAssetId' and method 'onInputAssetIdClick'");
    target.btnInputAssetId = Utils.castView(view, R.id.btn_input_asset_id, "field 'btnInputAssetId'", Button.class);
    btnInputAssetIdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputAssetIdClick();
      }
    });
    // The retry button only gets a click handler; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.btn_retry, "method 'onRetryClick'");
    btnRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClick();
      }
    });
  }

  @Override
  public void unbind() {
    AppInitializationActivity target = this.target;
    // A second call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressTextView = null;
    target.progressBar = null;
    target.buttonsLayout = null;
    target.btnInputAssetId = null;

    btnInputAssetIdView.setOnClickListener(null);
    btnInputAssetIdView = null;
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
  }
}
