package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of StationReadyActivity to its fields and sends the change and unpair clicks to
 * its handlers; unbind clears them again.
 */
public class StationReadyActivity_ViewBinding implements Unbinder {
  private StationReadyActivity target;

  private View viewBtnChangeStation;
  private View viewBtnResetStation;

  @UiThread
  public StationReadyActivity_ViewBinding(StationReadyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StationReadyActivity_ViewBinding(final StationReadyActivity target, View source) {
    this.target = target;

    View view;
    target.stationNameView = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'stationNameView'", TextView.class);
    target.stationMenuView = Utils.findRequiredViewAsType(source, R.id.station_menu, "field 'stationMenuView'", TextView.class);
    target.stationStatusView = Utils.findRequiredViewAsType(source, R.id.station_status, "field 'stationStatusView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_change_station, "method 'onChangeStationClick'");
    viewBtnChangeStation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeStationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reset_station, "method 'onResetStationClick'");
    viewBtnResetStation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetStationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StationReadyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stationNameView = null;
    target.stationMenuView = null;
    target.stationStatusView = null;

    viewBtnChangeStation.setOnClickListener(null);
    viewBtnChangeStation = null;
    viewBtnResetStation.setOnClickListener(null);
    viewBtnResetStation = null;
  }
}
