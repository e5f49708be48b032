/*
 * Butter Knife binder with no click handlers. The constructor copies three required views from the
 * inflated source into the fields of ThankYouDialog, and unbind nulls them again.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of ThankYouDialog to its fields; unbind clears them again.
 */
public class ThankYouDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws IllegalStateException.
   */
  private ThankYouDialog target;

  @UiThread
  public ThankYouDialog_ViewBinding(ThankYouDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class, so a layout change
    // fails as soon as the dialog is bound.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThankYouDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.progressBar = null;
    target.progressTextView = null;
  }
}
