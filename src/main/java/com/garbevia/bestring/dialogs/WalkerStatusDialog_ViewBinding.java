/*
 * Connects WalkerStatusDialog's annotated fields and click methods to the views of its inflated
 * layout, in the shape ButterKnife's Unbinder expects. The constructor looks up each required view
 * by id and fails if one is missing or has the wrong type. It wires the two buttons to the
 * dialog's handler methods through debouncing listeners. unbind reverses all of this.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class WalkerStatusDialog_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null target marks the binding as already cleared.
   */
  private WalkerStatusDialog target;

  /**
   * Kept so that unbind can detach the click listeners from these views.
   */
  private View btnActionsView;
  private View btnGetHelpView;

  public WalkerStatusDialog_ViewBinding(WalkerStatusDialog target, View source) {
    this.target = target;

    target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
    target.serialNumberView = Utils.findRequiredViewAsType(source, R.id.serial_number, "field 'serialNumberView'", TextView.class);
    target.firmwareVersionView = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'firmwareVersionView'", TextView.class);
    target.terminalSettingVersionView = Utils.findRequiredViewAsType(source, R.id.terminal_setting_version, "field 'terminalSettingVersionView'", TextView.class);
    target.emvKSNView = Utils.findRequiredViewAsType(source, R.id.ksn, "field 'emvKSNView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_actions, "method 'onActionsClick'");
    btnActionsView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_get_help, "method 'onGetHelpClick'");
    btnGetHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetHelpClick();
      }
    });
  }

  @Override
  public void unbind() {
    WalkerStatusDialog target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusView = null;
    target.serialNumberView = null;
    target.firmwareVersionView = null;
    target.terminalSettingVersionView = null;
    target.emvKSNView = null;

    btnActionsView.setOnClickListener(null);
    btnActionsView = null;
    btnGetHelpView.setOnClickListener(null);
    btnGetHelpView = null;
  }
}
