/*
 * Connects a WrongTokenDialog to its inflated layout. The constructor fills the dialog's
 * dateTimeView field and attaches click listeners that forward to onUpdateDateAndTimeClick and
 * onOKClick. It keeps the button views so that unbind can detach those listeners and drop every
 * reference.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class WrongTokenDialog_ViewBinding implements Unbinder {
  private WrongTokenDialog target;

  private View btnUpdateDateAndTimeView;

  private View okButtonView;

  public WrongTokenDialog_ViewBinding(final WrongTokenDialog target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not a TextView, and the quoted text names
    // the field in the error.
    target.dateTimeView = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTimeView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_update_date_time, "method 'onUpdateDateAndTimeClick'");
    btnUpdateDateAndTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateDateAndTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    WrongTokenDialog target = this.target;
    // A second unbind call fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateTimeView = null;

    btnUpdateDateAndTimeView.setOnClickListener(null);
    btnUpdateDateAndTimeView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
