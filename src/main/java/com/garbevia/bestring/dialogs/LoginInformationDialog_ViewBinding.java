/*
 * Connects LoginInformationDialog's annotated fields to views in the inflated layout and routes
 * taps on the dismiss button to onDismissClick. The constructor looks up every view as required,
 * so a layout lacking any of these ids fails here instead of at first use. unbind reverses all of
 * this and may run only once per binding.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class LoginInformationDialog_ViewBinding implements Unbinder {
  private LoginInformationDialog target;

  /**
   * Keeps the dismiss button's view so unbind can detach its click listener.
   */
  private View view2131296458;

  public LoginInformationDialog_ViewBinding(final LoginInformationDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.companyView = Utils.findRequiredViewAsType(source, R.id.company, "field 'companyView'", TextView.class);
    target.locationGroupRow = Utils.findRequiredViewAsType(source, R.id.location_group_row, "field 'locationGroupRow'", TableRow.class);
    target.labelLocationGroup = Utils.findRequiredViewAsType(source, R.id.label_location_group, "field 'labelLocationGroup'", TextView.class);
    target.locationGroupView = Utils.findRequiredViewAsType(source, R.id.location_group, "field 'locationGroupView'", TextView.class);
    target.clerkRow = Utils.findRequiredViewAsType(source, R.id.clerk_row, "field 'clerkRow'", TableRow.class);
    target.clerkView = Utils.findRequiredViewAsType(source, R.id.clerk, "field 'clerkView'", TextView.class);
    target.locationRow = Utils.findRequiredViewAsType(source, R.id.location_row, "field 'locationRow'", TableRow.class);
    target.locationView = Utils.findRequiredViewAsType(source, R.id.location, "field 'locationView'", TextView.class);
    target.menuRow = Utils.findRequiredViewAsType(source, R.id.menu_row, "field 'menuRow'", TableRow.class);
    target.menuView = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menuView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_dismiss, "method 'onDismissClick'");
    view2131296458 = view;
    // The debouncing listener filters out rapid repeat taps before calling onDismissClick on the
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismissClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginInformationDialog target = this.target;
    // target is cleared before anything else, so a second unbind call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.companyView = null;
    target.locationGroupRow = null;
    target.labelLocationGroup = null;
    target.locationGroupView = null;
    target.clerkRow = null;
    target.clerkView = null;
    target.locationRow = null;
    target.locationView = null;
    target.menuRow = null;
    target.menuView = null;

    // Removing the listener stops the button from holding on to the dialog after the bindings are
    // gone.
    view2131296458.setOnClickListener(null);
    view2131296458 = null;
  }
}
