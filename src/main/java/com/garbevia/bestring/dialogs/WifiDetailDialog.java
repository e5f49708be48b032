/*
 * Fills the Wi-Fi detail dialog with label/value rows taken from the latest Wi-Fi snapshot held by
 * BaseActivity, using the title and addRow hooks of IndicatorDetailDialog.
 */
package com.garbevia.bestring.dialogs;

import android.widget.LinearLayout;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.utils.WifiSnapshot;

/**
 * Detail dialog for the Wi-Fi indicator.
 */
public class WifiDetailDialog extends IndicatorDetailDialog {

    @Override
    protected int getTitleResId() {
        return R.string.str_wifi_detail_title;
    }

    @Override
    protected void populate(LinearLayout container) {
        WifiSnapshot s = BaseActivity.getWifiSnapshot();
        // Without a snapshot, only a single status row with the no-data text is shown.
        if (s == null) {
            addRow(container, getString(R.string.str_detail_status), getString(R.string.str_age_no_data));
            return;
        }
        addRow(container, getString(R.string.str_detail_ssid), s.ssid);
        addRow(container, getString(R.string.str_detail_bssid), s.bssid);
        // Integer.MIN_VALUE marks an unknown signal strength and is passed to addRow as null, like
        // other missing values; an rssi of -62 becomes "-62 dBm".
        addRow(container, getString(R.string.str_detail_rssi), s.rssi == Integer.MIN_VALUE ? null : (s.rssi + " dBm"));
        addRow(container, getString(R.string.str_detail_channel), s.channel == null ? null : s.channel.toString());
        addRow(container, getString(R.string.str_detail_ip), s.ip);
        addRow(container, getString(R.string.str_detail_gateway), s.gatewayIp);
        addRow(container, getString(R.string.str_detail_dns1), s.dns1);
        addRow(container, getString(R.string.str_detail_dns2), s.dns2);
        // Remaining lease in seconds, so 3600 is shown as "3600s"; a null lease is passed as null.
        addRow(container, getString(R.string.str_detail_dhcp_lease),
                s.dhcpLeaseRemainingSeconds != null ? (s.dhcpLeaseRemainingSeconds + "s") : null);
    }
}
