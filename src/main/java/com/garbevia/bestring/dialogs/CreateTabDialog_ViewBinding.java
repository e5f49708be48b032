/*
 * Wires CreateTabDialog's ButterKnife-annotated fields and click handlers. The constructor finds
 * the name field and both buttons, stores them in the dialog and routes debounced clicks to
 * onOKClick and onCancelClick. unbind removes the listeners and clears those fields again.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class CreateTabDialog_ViewBinding implements Unbinder {
  private CreateTabDialog target;

  private View view7f0900f6;

  private View view7f0900a6;

  public CreateTabDialog_ViewBinding(CreateTabDialog target, View source) {
    this.target = target;

    View view;
    // Throws, naming the quoted field, if the view is missing or is not a CustomEditText.
    target.tabNameInput = Utils.findRequiredViewAsType(source, R.id.tab_name_entry, "field 'tabNameInput'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    target.positiveButton = Utils.castView(view, R.id.btn_ok, "field 'positiveButton'", Button.class);
    // Kept so that unbind can remove the OK button's click listener.
    view7f0900f6 = view;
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
  }

  @Override
  public void unbind() {
    CreateTabDialog target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the dialog's references to its views.
    target.tabNameInput = null;
    target.positiveButton = null;

    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
  }
}
