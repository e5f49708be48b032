/*
 * Builds one list from the wristband logs passed in the launching intent. Each non-empty kind adds
 * a CashlessLogType header followed by its entries, in the order patron funds, sponsor funds, item
 * tokens. The adapter receives this mixed list and must tell headers from entries by their type.
 * The app bar's point of sale item finishes the screen with RESULT_OK and a close flag.
 */
package com.garbevia.bestring.activities.cashless;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.adapters.cashless.CashlessTagLogsAdapter;
import com.garbevia.bestring.enums.cashless.CashlessLogType;
import com.garbevia.bestring.models.cashlessapp.WristbandLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the patron funds, sponsor funds and item token logs of a wristband, each kind under its
 * own header; kinds without entries are left out.
 */
public class CashlessTagLogsActivity extends BaseActivity {

    @BindView(R.id.cashless_details)
    ListView logsListView;

    @Override
    protected int getLayoutId() {
        // Reuses the tag information layout, which is why the list is bound by
        // R.id.cashless_details.
        return R.layout.activity_cashless_tag_information;
    }

    @Override
    protected void buildScreen() {
        // Must run before logsListView is used below.
        ButterKnife.bind(this);

        // The logs travel under the same key as a wristband (EXTRA_CASHLESS_TAG_LOGS).
        WristbandLogs logs = getIntent().getParcelableExtra("com.garbevia.bestring.extra.CASHLESS_TAG");

        // Example: two patron logs, no sponsor logs and one token log give five rows: header, log,
        // log, header, log.
        List<Object> rows = new ArrayList<>();
        if (!logs.getPatronLoadedFundsLogs().isEmpty()) {
            rows.add(CashlessLogType.PATRON_LOADED_FUNDS);
            rows.addAll(logs.getPatronLoadedFundsLogs());
        }
        if (!logs.getSponsorLoadedFundsLogs().isEmpty()) {
            rows.add(CashlessLogType.SPONSOR_LOADED_FUNDS);
            rows.addAll(logs.getSponsorLoadedFundsLogs());
        }
        if (!logs.getItemTokenLogs().isEmpty()) {
            rows.add(CashlessLogType.ITEM_TOKENS);
            rows.addAll(logs.getItemTokenLogs());
        }
        logsListView.setAdapter(new CashlessTagLogsAdapter(this, rows));

        screenTitle.setText(R.string.title_cashless_tag_logs);
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_cashless;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaves cashless mode: every cashless screen below closes on this result.
        if (item.getItemId() == R.id.action_open_pos) {
            Intent data = new Intent();
            data.putExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", true);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
