/*
 * Connects RenameTabDialog to its inflated layout. The constructor fills tabNameInput and
 * positiveButton and routes OK and Cancel clicks through debouncing listeners to onOKClick and
 * onCancelClick. The two button views are kept so unbind can remove those listeners, and unbind
 * works once; a second call throws IllegalStateException.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class RenameTabDialog_ViewBinding implements Unbinder {
  private RenameTabDialog target;

  private View view2131296502;

  private View view2131296422;

  @UiThread
  public RenameTabDialog_ViewBinding(final RenameTabDialog target, View source) {
    this.target = target;

    // The layout must hold a CustomEditText with this id, because the lookup throws at bind time
    // when the view is missing or of another type.
    target.tabNameInput = Utils.findRequiredViewAsType(source, R.id.tab_name_entry, "field 'tabNameInput'", CustomEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'positiveButton' and method 'onOKClick'");
    // The same btn_ok view becomes the positiveButton field, which the text watcher enables and
    // disables, and it is also the target of the OK click listener.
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
  @CallSuper
  public void unbind() {
    // The target is nulled before anything else, which is what makes a repeat call throw instead
    // of clearing the views a second time.
    RenameTabDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabNameInput = null;
    target.positiveButton = null;

    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296422.setOnClickListener(null);
    view2131296422 = null;
  }
}
