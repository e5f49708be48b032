/*
 * Connects a ServiceFeeDialog to its inflated layout. The constructor looks up the
 * selected-percentage text view and six buttons in the source view, stores the text view in the
 * dialog's field, and routes each button's click to a matching dialog method. The six buttons are
 * kept in private fields only so that unbind can later detach their listeners. unbind may run at
 * most once, and afterwards the dialog's field is null.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class ServiceFeeDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a non-null value means the bindings are still live.
   */
  private ServiceFeeDialog target;

  private View view7f0900f6;

  private View view7f0900a6;

  private View view7f0900d4;

  private View view7f090117;

  private View view7f09012a;

  private View view7f0900ae;

  public ServiceFeeDialog_ViewBinding(final ServiceFeeDialog target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws if the id is absent or the view is not a TextView, and
    // the quoted description goes into that error message.
    target.viewSelectedPercentage = Utils.findRequiredViewAsType(source, R.id.selected_percentage, "field 'viewSelectedPercentage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    view7f0900f6 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap calls onOKClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view7f0900a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_first_percentage, "method 'on15PercentClick'");
    view7f0900d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on15PercentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_second_percentage, "method 'on20PercentClick'");
    view7f090117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on20PercentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_third_percentage, "method 'on25PercentClick'");
    view7f09012a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on25PercentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onClearClick'");
    view7f0900ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
  }

  @Override
  public void unbind() {
    ServiceFeeDialog target = this.target;
    // A second unbind fails fast instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSelectedPercentage = null;

    // Removing each listener takes the anonymous listener, and with it its reference to the
    // dialog, off the button.
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
    view7f0900d4.setOnClickListener(null);
    view7f0900d4 = null;
    view7f090117.setOnClickListener(null);
    view7f090117 = null;
    view7f09012a.setOnClickListener(null);
    view7f09012a = null;
    view7f0900ae.setOnClickListener(null);
    view7f0900ae = null;
  }
}
