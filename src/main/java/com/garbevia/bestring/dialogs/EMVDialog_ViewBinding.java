/*
 * Fills EMVDialog's image, progress bar, text and cancel button fields from the dialog view and
 * routes debounced cancel clicks to onCancelClick. unbind nulls all four fields, detaches the one
 * listener and clears the target, and it throws if it runs twice.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of EMVDialog to its fields and sends the clicks to its handlers; unbind clears
 * them again.
 */
public class EMVDialog_ViewBinding implements Unbinder {
  private EMVDialog target;

  private View viewBtnCancel;

  @UiThread
  public EMVDialog_ViewBinding(final EMVDialog target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.displayTextView = Utils.findRequiredViewAsType(source, R.id.display_text, "field 'displayTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'negativeButton' and method 'onCancelClick'");
    // castView reuses the view found just above, so the button is looked up once for both the
    // field and the click listener; a view with this id that is not a Button throws.
    target.negativeButton = Utils.castView(view, R.id.btn_cancel, "field 'negativeButton'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EMVDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.progressBar = null;
    target.displayTextView = null;
    target.negativeButton = null;

    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
