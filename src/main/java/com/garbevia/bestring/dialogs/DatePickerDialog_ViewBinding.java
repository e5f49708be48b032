/*
 * Stores the CalendarPickerView from the dialog layout in DatePickerDialog.calendarView and routes
 * debounced OK clicks to onOKClick. The OK button is kept only for its listener. unbind nulls the
 * calendar field, detaches that listener and clears the target, after which a second call throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.squareup.timessquare.CalendarPickerView;

/**
 * Binds the views of DatePickerDialog to its fields and sends the clicks to its handlers; unbind
 * clears them again.
 */
public class DatePickerDialog_ViewBinding implements Unbinder {
  private DatePickerDialog target;

  private View viewBtnOk;

  @UiThread
  public DatePickerDialog_ViewBinding(final DatePickerDialog target, View source) {
    this.target = target;

    View view;
    // The cast is checked: a view of another type with this id throws here instead of being bound.
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'calendarView'", CalendarPickerView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DatePickerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarView = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
