/*
 * Connects HelpActivity's message field and submit button to its layout and sends submit taps to
 * onSubmitClick. The binding holds the activity until unbind, which clears the fields and the
 * listener and may run only once.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of HelpActivity to its fields and sends the clicks to its handlers; unbind clears
 * them again.
 */
public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View viewBtnSubmit;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // The decor view is the search root, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'editText'", EditText.class);
    // A single lookup serves both the field and the click handler, and a missing id raises an
    // error that names both.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    viewBtnSubmit = view;
    // Repeated taps that arrive before the listener re-enables itself on the main thread are
    // dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // The first unbind sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.btnSubmit = null;

    // Detaching the listener releases the activity reference captured by the anonymous class.
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
  }
}
