/*
 * Connects GratuityDialog's annotated view fields and click handlers to the inflated dialog
 * layout, and later undoes the connection. The constructor looks up each required view by id,
 * casts it to the widget type the field expects and writes it straight into the dialog's
 * package-visible fields. For clickable ids it attaches a listener that forwards to the matching
 * dialog method. It keeps its own reference to each clickable view so unbind can detach the
 * listeners. Bindings can be cleared once; a second unbind throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class GratuityDialog_ViewBinding implements Unbinder {
  /**
   * Holds the dialog until unbind sets it to null; a null value marks the bindings as already
   * cleared.
   */
  private GratuityDialog target;

  /**
   * These are kept only so unbind can remove their click listeners.
   */
  private View btnFirstAmountView;
  private View btnSecondAmountView;
  private View btnThirdAmountView;
  private View btnFirstPercentageView;
  private View btnSecondPercentageView;
  private View btnThirdPercentageView;
  private View btnIncrease1View;
  private View btnDecrease1View;
  private View btnOkView;
  private View btnCancelView;
  private View btnClearView;

  /**
   * source is the content view that onCreateDialog inflates and binds. Each description string
   * names the field or method to report when its id is missing or the widget has another type.
   */
  public GratuityDialog_ViewBinding(final GratuityDialog target, View source) {
    this.target = target;

    // view is reused for each clickable lookup.
    View view;
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip_value, "field 'tipView'", TextView.class);
    target.orderTotalView = Utils.findRequiredViewAsType(source, R.id.order_total, "field 'orderTotalView'", TextView.class);
    target.grandTotalView = Utils.findRequiredViewAsType(source, R.id.grand_total, "field 'grandTotalView'", TextView.class);
    // Clickable views are fetched as a plain View so the listener can be attached, then cast for
    // the typed field.
    view = Utils.findRequiredView(source, R.id.btn_first_amount,
            "field 'btnFirstAmount' and method 'onBtnFirstAmountClick'");
    target.btnFirstAmount = Utils.castView(view, R.id.btn_first_amount, "field 'btnFirstAmount'", Button.class);
    btnFirstAmountView = view;
    // Clicks go through DebouncingOnClickListener, which ignores a click that arrives before the
    // previous one has been handled, so a fast double tap adds a cash amount once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFirstAmountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_second_amount,
            "field 'btnSecondAmount' and method 'onBtnSecondAmountClick'");
    target.btnSecondAmount = Utils.castView(view, R.id.btn_second_amount, "field 'btnSecondAmount'", Button.class);
    btnSecondAmountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSecondAmountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_third_amount,
            "field 'btnThirdAmount' and method 'onBtnThirdAmountClick'");
    target.btnThirdAmount = Utils.castView(view, R.id.btn_third_amount, "field 'btnThirdAmount'", Button.class);
    btnThirdAmountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnThirdAmountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_first_percentage,
            "field 'btnFirstPercentage' and method 'onBtnFirstPercentageClick'");
    target.btnFirstPercentage = Utils.castView(view, R.id.btn_first_percentage, "field 'btnFirstPercentage'", Button.class);
    btnFirstPercentageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFirstPercentageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_second_percentage,
            "field 'btnSecondPercentage' and method 'onBtnSecondPercentageClick'");
    target.btnSecondPercentage = Utils.castView(view, R.id.btn_second_percentage, "field 'btnSecondPercentage'", Button.class);
    btnSecondPercentageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSecondPercentageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_third_percentage,
            "field 'btnThirdPercentage' and method 'onBtnThirdPercentageClick'");
    target.btnThirdPercentage = Utils.castView(view, R.id.btn_third_percentage, "field 'btnThirdPercentage'", Button.class);
    btnThirdPercentageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnThirdPercentageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_1,
            "field 'btnIncrease1' and method 'onBtnIncrease1Click'");
    target.btnIncrease1 = Utils.castView(view, R.id.btn_increase_1, "field 'btnIncrease1'", Button.class);
    btnIncrease1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnIncrease1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_1,
            "field 'btnDecrease1' and method 'onBtnDecrease1Click'");
    target.btnDecrease1 = Utils.castView(view, R.id.btn_decrease_1, "field 'btnDecrease1'", Button.class);
    btnDecrease1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDecrease1Click();
      }
    });
    // These three are fields only, with no handlers.
    target.labelAmount = Utils.findRequiredViewAsType(source, R.id.label_amount, "field 'labelAmount'", TextView.class);
    target.inputTip = Utils.findRequiredViewAsType(source, R.id.tip_amount, "field 'inputTip'", EditText.class);
    target.orTextView = Utils.findRequiredViewAsType(source, R.id.text_or, "field 'orTextView'", TextView.class);
    // OK, Cancel and Clear have handlers but no field in the dialog, so only the private reference
    // is kept.
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onBtnClearClick'");
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClearClick();
      }
    });
  }

  /**
   * target is cleared first, so a repeated call fails at once instead of touching views that are
   * already cleared. After this the dialog's view fields are null, so its handlers and
   * refreshAmounts must not run.
   */
  @Override
  public void unbind() {
    GratuityDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipView = null;
    target.orderTotalView = null;
    target.grandTotalView = null;
    target.btnFirstAmount = null;
    target.btnSecondAmount = null;
    target.btnThirdAmount = null;
    target.btnFirstPercentage = null;
    target.btnSecondPercentage = null;
    target.btnThirdPercentage = null;
    target.btnIncrease1 = null;
    target.btnDecrease1 = null;
    target.labelAmount = null;
    target.inputTip = null;
    target.orTextView = null;

    // Removing each listener drops the view's reference back to the dialog.
    btnFirstAmountView.setOnClickListener(null);
    btnFirstAmountView = null;
    btnSecondAmountView.setOnClickListener(null);
    btnSecondAmountView = null;
    btnThirdAmountView.setOnClickListener(null);
    btnThirdAmountView = null;
    btnFirstPercentageView.setOnClickListener(null);
    btnFirstPercentageView = null;
    btnSecondPercentageView.setOnClickListener(null);
    btnSecondPercentageView = null;
    btnThirdPercentageView.setOnClickListener(null);
    btnThirdPercentageView = null;
    btnIncrease1View.setOnClickListener(null);
    btnIncrease1View = null;
    btnDecrease1View.setOnClickListener(null);
    btnDecrease1View = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
  }
}
