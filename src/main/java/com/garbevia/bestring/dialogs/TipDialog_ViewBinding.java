/*
 * Wires a TipDialog to its inflated layout. The constructor looks up each required view by id,
 * stores it in the dialog's fields and attaches click handlers that forward to the dialog's
 * methods, and unbind reverses this. Ten clickable views are also kept in this object so unbind
 * can still detach their listeners after the dialog's fields are cleared. Unbind may run only once
 * per binding, and a second call throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class TipDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. It becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  private TipDialog target;

  /**
   * Every view that received a listener is held here, separately from the dialog's fields, so
   * unbind can still reach it to remove the listener.
   */
  private View btnFirstAmountView;
  private View btnThirdAmountView;
  private View btnFirstPercentageView;
  private View btnSecondAmountView;
  private View btnSecondPercentageView;
  private View btnThirdPercentageView;
  private View btnClearView;
  private View btnCustomView;
  private View positiveButtonView;
  private View btnCancelView;

  /**
   * source is the root view to search, and every id listed below must be found inside it.
   */
  public TipDialog_ViewBinding(TipDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class, and the quoted string names the field in that error.
    target.imgBannerBranding = Utils.findRequiredViewAsType(source, R.id.banner_branding, "field 'imgBannerBranding'", ImageView.class);
    target.grandTotalView = Utils.findRequiredViewAsType(source, R.id.grand_total, "field 'grandTotalView'", TextView.class);
    View view;
    // Views that have both a field and a handler are found once with findRequiredView and then
    // cast separately, so a single lookup serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.btn_first_amount, "field 'btnFirstAmount' and method 'onBtn1DollarClick'");
    target.btnFirstAmount = Utils.castView(view, R.id.btn_first_amount, "field 'btnFirstAmount'", Button.class);
    btnFirstAmountView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so rapid taps do not call the handler twice. The anonymous class captures the
    // constructor's target parameter rather than the field, so nulling the field in unbind does
    // not stop it; only removing the listener does.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn1DollarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_second_amount, "field 'btnSecondAmount' and method 'onBtn5DollarsClick'");
    target.btnSecondAmount = Utils.castView(view, R.id.btn_second_amount, "field 'btnSecondAmount'", Button.class);
    btnSecondAmountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn5DollarsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_third_amount, "field 'btnThirdAmount' and method 'onBtn10DollarsClick'");
    target.btnThirdAmount = Utils.castView(view, R.id.btn_third_amount, "field 'btnThirdAmount'", Button.class);
    btnThirdAmountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn10DollarsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_first_percentage, "field 'btnFirstPercentage' and method 'onBtn15PercentClick'");
    // The percentage buttons are RelativeLayouts, not Buttons, so the cast uses that class. Each
    // one is followed by a lookup of its own pair of TextViews for the amount and the percentage.
    target.btnFirstPercentage = Utils.castView(view, R.id.btn_first_percentage, "field 'btnFirstPercentage'", RelativeLayout.class);
    btnFirstPercentageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn15PercentClick();
      }
    });
    target.firstPercentageAmountView = Utils.findRequiredViewAsType(source, R.id.first_percentage_amount, "field 'firstPercentageAmountView'", TextView.class);
    target.firstPercentageView = Utils.findRequiredViewAsType(source, R.id.first_percentage, "field 'firstPercentageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_second_percentage, "field 'btnSecondPercentage' and method 'onBtn20PercentClick'");
    target.btnSecondPercentage = Utils.castView(view, R.id.btn_second_percentage, "field 'btnSecondPercentage'", RelativeLayout.class);
    btnSecondPercentageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn20PercentClick();
      }
    });
    target.secondPercentageAmountView = Utils.findRequiredViewAsType(source, R.id.second_percentage_amount, "field 'secondPercentageAmountView'", TextView.class);
    target.secondPercentageView = Utils.findRequiredViewAsType(source, R.id.second_percentage, "field 'secondPercentageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_third_percentage, "field 'btnThirdPercentage' and method 'onBtn25PercentClick'");
    target.btnThirdPercentage = Utils.castView(view, R.id.btn_third_percentage, "field 'btnThirdPercentage'", RelativeLayout.class);
    btnThirdPercentageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn25PercentClick();
      }
    });
    target.thirdPercentageAmountView = Utils.findRequiredViewAsType(source, R.id.third_percentage_amount, "field 'thirdPercentageAmountView'", TextView.class);
    target.thirdPercentageView = Utils.findRequiredViewAsType(source, R.id.third_percentage, "field 'thirdPercentageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btnClear' and method 'onBtnClearClick'");
    target.btnClear = Utils.castView(view, R.id.btn_clear, "field 'btnClear'", Button.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClearClick();
      }
    });
    // labelAmount and inputTip are bound only as fields, and no listener is attached to them here.
    target.labelAmount = Utils.findRequiredViewAsType(source, R.id.label_amount, "field 'labelAmount'", TextView.class);
    target.inputTip = Utils.findRequiredViewAsType(source, R.id.tip_amount, "field 'inputTip'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_custom, "field 'btnCustom' and method 'onCustomClick'");
    target.btnCustom = Utils.castView(view, R.id.btn_custom, "field 'btnCustom'", Button.class);
    btnCustomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomClick();
      }
    });
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'emailLayout'", LinearLayout.class);
    target.emailAddressView = Utils.findRequiredViewAsType(source, R.id.email_address_text, "field 'emailAddressView'", TextView.class);
    target.emailAddressInput = Utils.findRequiredViewAsType(source, R.id.email_address_input, "field 'emailAddressInput'", EditText.class);
    // The radio group and its three options are bound only as fields, so selection changes are not
    // observed by this binding.
    target.printOptionsRadioGroup = Utils.findRequiredViewAsType(source, R.id.print_options, "field 'printOptionsRadioGroup'", RadioGroup.class);
    target.optionNoReceipt = Utils.findRequiredViewAsType(source, R.id.option_no_receipt, "field 'optionNoReceipt'", RadioButton.class);
    target.optionPrint = Utils.findRequiredViewAsType(source, R.id.option_print, "field 'optionPrint'", RadioButton.class);
    target.optionEmail = Utils.findRequiredViewAsType(source, R.id.option_email, "field 'optionEmail'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    target.customTipHolder = Utils.findRequiredViewAsType(source, R.id.custom_tip_holder, "field 'customTipHolder'", LinearLayout.class);
    // The cancel view is bound only for its click handler. The dialog gets no field for it, so
    // btnCancelView is the only reference kept.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    TipDialog target = this.target;
    // The target is copied to a local before the field is cleared. The rest of the method works
    // from the local while this.target is already null, so a second call hits this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the dialog's fields drops its references to the view tree, and any dialog code that
    // reads these fields afterwards gets null.
    target.imgBannerBranding = null;
    target.grandTotalView = null;
    target.btnFirstAmount = null;
    target.btnSecondAmount = null;
    target.btnThirdAmount = null;
    target.btnFirstPercentage = null;
    target.firstPercentageAmountView = null;
    target.firstPercentageView = null;
    target.btnSecondPercentage = null;
    target.secondPercentageAmountView = null;
    target.secondPercentageView = null;
    target.btnThirdPercentage = null;
    target.thirdPercentageAmountView = null;
    target.thirdPercentageView = null;
    target.btnClear = null;
    target.labelAmount = null;
    target.inputTip = null;
    target.btnCustom = null;
    target.emailLayout = null;
    target.emailAddressView = null;
    target.emailAddressInput = null;
    target.printOptionsRadioGroup = null;
    target.optionNoReceipt = null;
    target.optionPrint = null;
    target.optionEmail = null;
    target.positiveButton = null;
    target.customTipHolder = null;

    // Each listener is removed before its reference is dropped. The listeners hold the dialog, so
    // leaving them in place would keep the dialog reachable from the views.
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
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnCustomView.setOnClickListener(null);
    btnCustomView = null;
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
