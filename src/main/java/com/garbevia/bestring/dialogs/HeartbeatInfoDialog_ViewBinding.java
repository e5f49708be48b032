/*
 * Sets HeartbeatInfoDialog's two LinearLayout fields from the dialog view and routes debounced
 * clicks on the Wi-Fi detail, servers detail and OK buttons to the matching handlers. The three
 * buttons are kept only so that unbind can detach their listeners; unbind also nulls both row
 * fields and the target, so those fields read null afterwards.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the two row containers of HeartbeatInfoDialog and its three buttons; unbind() clears them
 * and may run only once.
 */
public class HeartbeatInfoDialog_ViewBinding implements Unbinder {
  private HeartbeatInfoDialog target;

  private View btnWifiDetailView;

  private View btnServersDetailView;

  private View btnOkView;

  public HeartbeatInfoDialog_ViewBinding(HeartbeatInfoDialog target, View source) {
    this.target = target;

    View view;
    // Both containers must be LinearLayouts in the layout; a missing id or another view type
    // throws here, at bind time, rather than later when rows are added.
    target.heartbeatRows = Utils.findRequiredViewAsType(source, R.id.heartbeat_rows, "field 'heartbeatRows'", LinearLayout.class);
    target.indicatorRows = Utils.findRequiredViewAsType(source, R.id.indicator_rows, "field 'indicatorRows'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_wifi_detail, "method 'onWifiDetailClick'");
    btnWifiDetailView = view;
    // DebouncingOnClickListener ignores clicks until the one in progress is handled, so a double
    // tap opens only one WifiDetailDialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWifiDetailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_servers_detail, "method 'onServersDetailClick'");
    btnServersDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServersDetailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    HeartbeatInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.heartbeatRows = null;
    target.indicatorRows = null;

    btnWifiDetailView.setOnClickListener(null);
    btnWifiDetailView = null;
    btnServersDetailView.setOnClickListener(null);
    btnServersDetailView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
