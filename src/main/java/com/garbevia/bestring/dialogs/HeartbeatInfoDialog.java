/*
 * Builds a cancelable AlertDialog from the dialog_heartbeat_info layout, binds its two row
 * containers and three buttons, and fills the containers once. The first container gets four rows:
 * the POS services, order handler and cashless server statuses and the internet flag held by
 * BaseActivity. The second gets one row per IndicatorStatusTable.Indicator. All rows are built
 * with IndicatorDetailDialog.addRow, so they look like the other detail dialogs. The detail
 * buttons open WifiDetailDialog or ServersDetailDialog on the same fragment manager while this
 * dialog stays open, and OK dismisses it.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.enums.ServerStatus;
import com.garbevia.bestring.utils.IndicatorStatusTable;

/**
 * Shown from the toolbar's Wi-Fi item: the last heartbeat result for each server and the state of
 * each network indicator, with buttons to the Wi-Fi and server details.
 */
public class HeartbeatInfoDialog extends DialogFragment {

    @BindView(R.id.heartbeat_rows)
    LinearLayout heartbeatRows;
    @BindView(R.id.indicator_rows)
    LinearLayout indicatorRows;

    public static HeartbeatInfoDialog newInstance() {
        HeartbeatInfoDialog dialog = new HeartbeatInfoDialog();
        // Back presses and taps outside close the dialog.
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container; the layout
        // root's own layout params are therefore not applied.
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_heartbeat_info, null);
        // Must run before any row is added, since heartbeatRows and indicatorRows stay null until
        // the binding sets them.
        ButterKnife.bind(this, dialogContent);

        // Values are read once when the dialog is created and are not refreshed while it stays
        // open.
        IndicatorDetailDialog.addRow(heartbeatRows, getString(R.string.label_heartbeat_pos_services),
                serverStatusText(BaseActivity.getPosServicesStatus()));
        IndicatorDetailDialog.addRow(heartbeatRows, getString(R.string.label_heartbeat_order_handler),
                serverStatusText(BaseActivity.getOrderHandlerStatus()));
        IndicatorDetailDialog.addRow(heartbeatRows, getString(R.string.label_heartbeat_cashless),
                serverStatusText(BaseActivity.getCashlessServerStatus()));
        IndicatorDetailDialog.addRow(heartbeatRows, getString(R.string.label_heartbeat_internet),
                getString(BaseActivity.isInternetConnected() ? R.string.text_heartbeat_connected
                        : R.string.text_heartbeat_not_connected));

        // One row per enum constant, in declaration order, so a new Indicator gets a row here
        // without any change to this loop.
        for (IndicatorStatusTable.Indicator indicator : IndicatorStatusTable.Indicator.values()) {
            IndicatorDetailDialog.addRow(indicatorRows, getString(indicatorLabel(indicator)), indicatorText(indicator));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_heartbeat_info)
                .setView(dialogContent);
        return builder.create();
    }

    @OnClick(R.id.btn_wifi_detail)
    void onWifiDetailClick() {
        // The new dialog opens above this one, which stays open underneath.
        new WifiDetailDialog().show(getFragmentManager(), "WifiDetailDialog");
    }

    @OnClick(R.id.btn_servers_detail)
    void onServersDetailClick() {
        new ServersDetailDialog().show(getFragmentManager(), "ServersDetailDialog");
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        dismiss();
    }

    /**
     * HeartbeatService stores null for a server whose health check failed (and before the first
     * check).
     */
    private String serverStatusText(ServerStatus status) {
        // Checked before the switch because switching on a null enum throws NullPointerException.
        if (status == null) return getString(R.string.text_heartbeat_unreachable);
        switch (status) {
            case UP:             return getString(R.string.server_status_up);
            case DOWN:           return getString(R.string.server_status_down);
            case OUT_OF_SERVICE: return getString(R.string.server_status_out_of_service);
            // Any other ServerStatus constant shows as unknown.
            default:             return getString(R.string.server_status_unknown);
        }
    }

    private static int indicatorLabel(IndicatorStatusTable.Indicator indicator) {
        switch (indicator) {
            case WIFI:          return R.string.str_wifi_detail_title;
            case LOCAL_NETWORK: return R.string.label_heartbeat_local_network;
            case INTERNET:      return R.string.label_heartbeat_internet;
            // Every indicator other than the three named here gets the servers detail title as its
            // label.
            default:            return R.string.str_servers_detail_title;
        }
    }

    /**
     * Example: "OK · Wi-Fi available (system event) · 12 s ago"; a row never written shows only
     * the state.
     */
    private String indicatorText(IndicatorStatusTable.Indicator indicator) {
        String text;
        // Any display state other than the four named here shows as unknown.
        switch (IndicatorStatusTable.getDisplayState(indicator)) {
            case GREEN:  text = getString(R.string.indicator_state_green); break;
            case YELLOW: text = getString(R.string.indicator_state_yellow); break;
            case RED:    text = getString(R.string.indicator_state_red); break;
            case STALE:  text = getString(R.string.indicator_state_stale); break;
            default:     text = getString(R.string.indicator_state_unknown); break;
        }
        IndicatorStatusTable.IndicatorRow row = IndicatorStatusTable.get(indicator);
        if (row != null) {
            if (row.reason != null && !row.reason.isEmpty()) {
                // The separator is a middle dot with spaces; a null or empty reason adds nothing,
                // so the age follows the state directly.
                text += " \u00b7 " + row.reason;
            }
            // Integer division truncates: 12 999 ms gives 12 s. A lastUpdateMs later than the
            // current clock gives a negative age.
            long ageSeconds = (System.currentTimeMillis() - row.lastUpdateMs) / 1000;
            text += " \u00b7 " + getString(R.string.str_age_seconds, ageSeconds);
        }
        return text;
    }
}
