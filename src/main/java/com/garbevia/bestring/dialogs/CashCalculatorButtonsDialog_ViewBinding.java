/*
 * Connects a cash-tendering dialog's layout to its fields and click handlers. The constructor
 * looks up each required view by id in the given root view and stores the typed ones into the
 * dialog's fields. For every clickable view it keeps a private reference and attaches a debounced
 * listener that calls the matching handler method on the dialog. The total, amount-received and
 * change-due displays get no listener, and the whole-amount increase buttons and cancel get a
 * listener but no dialog field. unbind undoes all of this and works once per instance.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class CashCalculatorButtonsDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; it also serves as the "already unbound" flag checked
   * there.
   */
  private CashCalculatorButtonsDialog target;

  /**
   * Each private View below is kept only so unbind can detach its listener later.
   */
  private View decrease100View;

  private View decrease50View;

  private View decrease20View;

  private View decrease10View;

  private View decrease5View;

  private View decrease1View;

  private View increaseQuarterView;

  private View decreaseQuarterView;

  private View increaseDimeView;

  private View decreaseDimeView;

  private View increaseNickelView;

  private View decreaseNickelView;

  private View increasePennyView;

  private View decreasePennyView;

  private View noReceiptView;

  private View printView;

  private View emailView;

  private View okView;

  private View fastCashView;

  /**
   * For the six increase views and cancelView these fields are the only references held, because
   * the dialog gets no field for them.
   */
  private View increase100View;

  private View increase50View;

  private View increase20View;

  private View increase10View;

  private View increase5View;

  private View increase1View;

  private View cancelView;

  /**
   * source must contain every id used below. Utils.findRequiredView throws IllegalStateException
   * when an id is missing, and castView throws when the view is not the requested type. Either
   * error stops construction at that view, leaving the dialog fields set so far assigned.
   */
  public CashCalculatorButtonsDialog_ViewBinding(final CashCalculatorButtonsDialog target,
      View source) {
    this.target = target;

    // Reused for each clickable view in turn; its current value is copied into the matching
    // private field before being replaced.
    View view;
    // These three displays are looked up and cast in one call because they need no listener and so
    // no private View reference.
    target.totalView = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalView'", TextView.class);
    target.amountReceivedView = Utils.findRequiredViewAsType(source, R.id.amount_received, "field 'amountReceivedView'", TextView.class);
    target.changeDueView = Utils.findRequiredViewAsType(source, R.id.change_due, "field 'changeDueView'", TextView.class);
    // Lookup and cast are split here because the same view also needs a listener. The description
    // names both the field and the method, so a missing id reports both.
    view = Utils.findRequiredView(source, R.id.btn_decrease_100, "field 'btnDecrease100' and method 'onDecrease100Click'");
    target.btnDecrease100 = Utils.castView(view, R.id.btn_decrease_100, "field 'btnDecrease100'", Button.class);
    decrease100View = view;
    // DebouncingOnClickListener drops a click on any such listener until the main thread has run a
    // pending reset. For example, tapping decrease 100 and then decrease 50 within that window
    // runs only onDecrease100Click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view passed in is ignored; every handler here takes no arguments.
        target.onDecrease100Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_50, "field 'btnDecrease50' and method 'onDecrease50Click'");
    target.btnDecrease50 = Utils.castView(view, R.id.btn_decrease_50, "field 'btnDecrease50'", Button.class);
    decrease50View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease50Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_20, "field 'btnDecrease20' and method 'onDecrease20Click'");
    target.btnDecrease20 = Utils.castView(view, R.id.btn_decrease_20, "field 'btnDecrease20'", Button.class);
    decrease20View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease20Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_10, "field 'btnDecrease10' and method 'onDecrease10Click'");
    target.btnDecrease10 = Utils.castView(view, R.id.btn_decrease_10, "field 'btnDecrease10'", Button.class);
    decrease10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_5, "field 'btnDecrease5' and method 'onDecrease5Click'");
    target.btnDecrease5 = Utils.castView(view, R.id.btn_decrease_5, "field 'btnDecrease5'", Button.class);
    decrease5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_1, "field 'btnDecrease1' and method 'onDecrease1Click'");
    target.btnDecrease1 = Utils.castView(view, R.id.btn_decrease_1, "field 'btnDecrease1'", Button.class);
    decrease1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecrease1Click();
      }
    });
    // The increase coin buttons are cast to TextView, while their decrease counterparts are cast
    // to Button. The cast class must match the dialog field's declared type, so changing one means
    // changing the other.
    view = Utils.findRequiredView(source, R.id.btn_increase_quarter, "field 'btnIncreaseQuarter' and method 'onIncreaseQuarterClick'");
    target.btnIncreaseQuarter = Utils.castView(view, R.id.btn_increase_quarter, "field 'btnIncreaseQuarter'", TextView.class);
    increaseQuarterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseQuarterClick();
      }
    });
    // Quarter, dime, nickel and penny each follow the same increase-then-decrease pattern; only
    // the ids, fields and handler names differ.
    view = Utils.findRequiredView(source, R.id.btn_decrease_quarter, "field 'btnDecreaseQuarter' and method 'onDecreaseQuarterClick'");
    target.btnDecreaseQuarter = Utils.castView(view, R.id.btn_decrease_quarter, "field 'btnDecreaseQuarter'", Button.class);
    decreaseQuarterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseQuarterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_dime, "field 'btnIncreaseDime' and method 'onIncreaseDimeClick'");
    target.btnIncreaseDime = Utils.castView(view, R.id.btn_increase_dime, "field 'btnIncreaseDime'", TextView.class);
    increaseDimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseDimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_dime, "field 'btnDecreaseDime' and method 'onDecreaseDimeClick'");
    target.btnDecreaseDime = Utils.castView(view, R.id.btn_decrease_dime, "field 'btnDecreaseDime'", Button.class);
    decreaseDimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseDimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_nickel, "field 'btnIncreaseNickel' and method 'onIncreaseNickelClick'");
    target.btnIncreaseNickel = Utils.castView(view, R.id.btn_increase_nickel, "field 'btnIncreaseNickel'", TextView.class);
    increaseNickelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreaseNickelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_nickel, "field 'btnDecreaseNickel' and method 'onDecreaseNickelClick'");
    target.btnDecreaseNickel = Utils.castView(view, R.id.btn_decrease_nickel, "field 'btnDecreaseNickel'", Button.class);
    decreaseNickelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreaseNickelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_penny, "field 'btnIncreasePenny' and method 'onIncreasePennyClick'");
    target.btnIncreasePenny = Utils.castView(view, R.id.btn_increase_penny, "field 'btnIncreasePenny'", TextView.class);
    increasePennyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncreasePennyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decrease_penny, "field 'btnDecreasePenny' and method 'onDecreasePennyClick'");
    target.btnDecreasePenny = Utils.castView(view, R.id.btn_decrease_penny, "field 'btnDecreasePenny'", Button.class);
    decreasePennyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDecreasePennyClick();
      }
    });
    // The receipt options and OK follow the same field-plus-listener pattern as the amount
    // buttons.
    view = Utils.findRequiredView(source, R.id.btn_no_receipt, "field 'btnOptionNoReceipt' and method 'onNoReceiptClick'");
    target.btnOptionNoReceipt = Utils.castView(view, R.id.btn_no_receipt, "field 'btnOptionNoReceipt'", Button.class);
    noReceiptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoReceiptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print, "field 'btnOptionPrint' and method 'onPrintClick'");
    target.btnOptionPrint = Utils.castView(view, R.id.btn_print, "field 'btnOptionPrint'", Button.class);
    printView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintClick();
      }
    });
    // The handler is called setEmailClick as it stands, and the description string repeats that
    // name. Renaming it on the dialog means updating both places.
    view = Utils.findRequiredView(source, R.id.btn_email, "field 'btnOptionEmail' and method 'setEmailClick'");
    target.btnOptionEmail = Utils.castView(view, R.id.btn_email, "field 'btnOptionEmail'", Button.class);
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onOkClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    // Fast cash is the last view that gets both a dialog field and a listener; every view after it
    // gets only a listener.
    view = Utils.findRequiredView(source, R.id.btn_fast_cash, "field 'btnFastCash' and method 'onFastCashClick'");
    target.btnFastCash = Utils.castView(view, R.id.btn_fast_cash, "field 'btnFastCash'", Button.class);
    fastCashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFastCashClick();
      }
    });
    // Without a cast, any View type in the layout is accepted for these ids; only its presence is
    // required.
    view = Utils.findRequiredView(source, R.id.btn_increase_100, "method 'onIncrease100Click'");
    increase100View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease100Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_50, "method 'onIncrease50Click'");
    increase50View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease50Click();
      }
    });
    // The btn_increase_20 view calls onIncrease120Click, and the description string carries that
    // same name. A renamed handler must be changed in both the call and the string.
    view = Utils.findRequiredView(source, R.id.btn_increase_20, "method 'onIncrease120Click'");
    increase20View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease120Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_10, "method 'onIncrease10Click'");
    increase10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_5, "method 'onIncrease5Click'");
    increase5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_increase_1, "method 'onIncrease1Click'");
    increase1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrease1Click();
      }
    });
    // Cancel is bound last, so a layout missing only btn_cancel fails after every other view has
    // already been wired.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  /**
   * Call at most once, after a completed constructor. Afterwards the dialog's fields are null and
   * none of the bound views call back into it.
   */
  @Override
  public void unbind() {
    CashCalculatorButtonsDialog target = this.target;
    // A second call finds target already null and throws instead of touching views that were
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the remaining steps, so even a call that fails partway leaves this binding
    // marked as unbound.
    this.target = null;

    // Releases the dialog's references to the views. Dialog code reading these fields after unbind
    // sees null.
    target.totalView = null;
    target.amountReceivedView = null;
    target.changeDueView = null;
    target.btnDecrease100 = null;
    target.btnDecrease50 = null;
    target.btnDecrease20 = null;
    target.btnDecrease10 = null;
    target.btnDecrease5 = null;
    target.btnDecrease1 = null;
    target.btnIncreaseQuarter = null;
    target.btnDecreaseQuarter = null;
    target.btnIncreaseDime = null;
    target.btnDecreaseDime = null;
    target.btnIncreaseNickel = null;
    target.btnDecreaseNickel = null;
    target.btnIncreasePenny = null;
    target.btnDecreasePenny = null;
    target.btnOptionNoReceipt = null;
    target.btnOptionPrint = null;
    target.btnOptionEmail = null;
    target.btnOk = null;
    target.btnFastCash = null;

    // Each anonymous listener captures target, so a view that outlives the dialog would otherwise
    // keep it reachable and still invoke its handlers. The constructor set every one of these
    // fields, so none can be null here on a first call.
    decrease100View.setOnClickListener(null);
    decrease100View = null;
    decrease50View.setOnClickListener(null);
    decrease50View = null;
    decrease20View.setOnClickListener(null);
    decrease20View = null;
    decrease10View.setOnClickListener(null);
    decrease10View = null;
    decrease5View.setOnClickListener(null);
    decrease5View = null;
    decrease1View.setOnClickListener(null);
    decrease1View = null;
    increaseQuarterView.setOnClickListener(null);
    increaseQuarterView = null;
    decreaseQuarterView.setOnClickListener(null);
    decreaseQuarterView = null;
    increaseDimeView.setOnClickListener(null);
    increaseDimeView = null;
    decreaseDimeView.setOnClickListener(null);
    decreaseDimeView = null;
    increaseNickelView.setOnClickListener(null);
    increaseNickelView = null;
    decreaseNickelView.setOnClickListener(null);
    decreaseNickelView = null;
    increasePennyView.setOnClickListener(null);
    increasePennyView = null;
    decreasePennyView.setOnClickListener(null);
    decreasePennyView = null;
    noReceiptView.setOnClickListener(null);
    noReceiptView = null;
    printView.setOnClickListener(null);
    printView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    okView.setOnClickListener(null);
    okView = null;
    fastCashView.setOnClickListener(null);
    fastCashView = null;
    // The increase note views had no dialog field, so detaching their listeners here is the only
    // cleanup they receive.
    increase100View.setOnClickListener(null);
    increase100View = null;
    increase50View.setOnClickListener(null);
    increase50View = null;
    increase20View.setOnClickListener(null);
    increase20View = null;
    increase10View.setOnClickListener(null);
    increase10View = null;
    increase5View.setOnClickListener(null);
    increase5View = null;
    increase1View.setOnClickListener(null);
    increase1View = null;
    // Cancel is detached last, mirroring the order it was bound in the constructor.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
