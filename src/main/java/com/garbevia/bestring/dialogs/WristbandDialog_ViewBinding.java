/*
 * Binds the image, the title text and the cancel button of the wristband layout into the dialog,
 * and sends cancel taps through a debouncing listener to onCancelClick. unbind clears all three
 * fields and the listener.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of WristbandDialog to its fields and sends the clicks to its handlers; unbind
 * clears them again.
 */
public class WristbandDialog_ViewBinding implements Unbinder {
  private WristbandDialog target;

  private View viewBtnCancel;

  @UiThread
  public WristbandDialog_ViewBinding(final WristbandDialog target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    // The view with id tv_title lands in scanWristbandTextView. The field name and the id differ,
    // so a layout change must keep tv_title.
    target.scanWristbandTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'scanWristbandTextView'", TextView.class);
    // The cancel view serves both as the negativeButton field, cast to Button, and as the click
    // source, so one lookup feeds both.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'negativeButton' and method 'onCancelClick'");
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
    WristbandDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.scanWristbandTextView = null;
    target.negativeButton = null;

    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
