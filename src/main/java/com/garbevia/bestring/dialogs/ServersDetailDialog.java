/*
 * Fills a detail dialog with one row per monitored server, labelled "POS Cloud 1", "POS Cloud 2"
 * and so on in the order the host list returns them. Each value shows the no-data text when no
 * probe is stored, otherwise the ok or fail text plus latency, such as " (42ms)".
 */
package com.garbevia.bestring.dialogs;

import android.widget.LinearLayout;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.utils.NetworkMonitoredHosts;
import com.garbevia.bestring.utils.NetworkProbe;

public class ServersDetailDialog extends IndicatorDetailDialog {

    @Override
    protected int getTitleResId() {
        return R.string.str_servers_detail_title;
    }

    @Override
    protected void populate(LinearLayout content) {
        int n = 1;
        for (NetworkMonitoredHosts.HostAndPort hp : NetworkMonitoredHosts.getMonitoredServers(getActivity())) {
            // Probe results are looked up by the host's string form.
            NetworkProbe.ProbeResult r = BaseActivity.getLastServerProbeResult(hp.toString());
            String val;
            if (r == null) val = getString(R.string.str_age_no_data);
            else {
                val = (r.success ? getString(R.string.str_probe_ok) : getString(R.string.str_probe_fail)) +
                        " (" + r.latencyMs + "ms)";
            }
            addRow(content, "POS Cloud " + n, val);
            n++;
        }
    }
}
