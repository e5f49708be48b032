/*
 * Binds MergeTabsDialog's list and OK button from the inflated layout and routes taps on OK and
 * Cancel to onOKClick and onCancelClick. unbind clears both the fields and the listeners. Every
 * lookup is required, so a missing id fails at construction.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class MergeTabsDialog_ViewBinding implements Unbinder {
  private MergeTabsDialog target;

  /**
   * Keeps the OK and Cancel views so unbind can detach their click listeners.
   */
  private View view2131296502;

  private View view2131296422;

  public MergeTabsDialog_ViewBinding(final MergeTabsDialog target, View source) {
    this.target = target;

    View view;
    target.mergeTabsList = Utils.findRequiredViewAsType(source, R.id.merge_tab_list, "field 'mergeTabsList'", ListView.class);
    // btn_ok is both the positiveButton field and a click target, so it is found once and then
    // castView checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    view2131296502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view2131296422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    MergeTabsDialog target = this.target;
    // Clearing target first makes a repeated unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mergeTabsList = null;
    target.positiveButton = null;

    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296422.setOnClickListener(null);
    view2131296422 = null;
  }
}
