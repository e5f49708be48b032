/*
 * Connects the to-go and dine-in buttons of a DiningPreferenceDialog to onToGoClick and
 * onDineInClick through debouncing click listeners. No views are stored in the dialog, and unbind
 * removes both listeners once.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class DiningPreferenceDialog_ViewBinding implements Unbinder {
  private DiningPreferenceDialog target;

  /**
   * These button references are kept only so that unbind can detach the listeners.
   */
  private View view7f09012b;

  private View view7f0900c8;

  public DiningPreferenceDialog_ViewBinding(DiningPreferenceDialog target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.btn_to_go, "method 'onToGoClick'");
    view7f09012b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToGoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dine_in, "method 'onDineInClick'");
    view7f0900c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDineInClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind again throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    view7f09012b.setOnClickListener(null);
    view7f09012b = null;
    view7f0900c8.setOnClickListener(null);
    view7f0900c8 = null;
  }
}
