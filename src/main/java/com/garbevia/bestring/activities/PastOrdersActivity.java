/*
 * Keeps one in-memory list of orders that the adapter displays and that loadPastOrders either
 * replaces or extends. The filter fields are shared state: search text, the date picker, a tapped
 * wristband and the clear button each set them and then reload from offset 0. Scrolling near the
 * end loads the next page with the same filters while hasMoreOrders is true. NFC dispatch and the
 * RFID broadcast receiver are active only between onResume and onPause, and both end in onTagRead.
 */
package com.garbevia.bestring.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.AlternateColorAdapter;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.dialogs.DatePickerDialog;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.HistoricalOrderType;
import com.garbevia.bestring.fragments.PastOrderDetailsFragment;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.tools.devices.DeviceNFCReader;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the orders this tablet took with the current menu and location, newest first and a page
 * at a time, filtered by e-mail, card holder name, card last four, a tapped wristband or a date
 * range. The selected order is shown in a PastOrderDetailsFragment (reprint, e-mail, void,
 * delete).
 */
public class PastOrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, DatePickerDialog.DatePickerDialogListener {

    /**
     * A page shorter than 50 marks the end; when the last page holds exactly 50, one more empty
     * read is needed to learn that.
     */
    private static final int PAGE_SIZE = 50;

    @BindView(R.id.search_text)
    EditText searchTextView;
    @BindView(R.id.message)
    TextView messageView;
    @BindView(R.id.past_orders_list)
    ListView pastOrdersListView;

    private List<HistoricalOrder> pastOrders;
    private AlternateColorAdapter<HistoricalOrder> pastOrdersAdapter;
    /**
     * Set after every read and checked by onScroll before it asks for another page.
     */
    private boolean hasMoreOrders;
    private NfcAdapter mNfcAdapter;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());

    // Search filters; null (or 0 for the dates) means not filtered.
    private String email;
    private String name;
    private String creditCardLastFour;
    private String uid;
    /**
     * Epoch milliseconds, set only by onDatePickerPositiveClick and reset to 0 by the clear
     * button.
     */
    private long startDate;
    private long endDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_past_orders;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        pastOrders = new ArrayList<>();
        // Rows are formatted from the cart's current menu currency, so ShoppingCart must hold a
        // menu while this screen is shown.
        pastOrdersAdapter = new AlternateColorAdapter<HistoricalOrder>(this, R.layout.item_list_view, pastOrders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                HistoricalOrder order = getItem(position);
                view.setText(getString(R.string.past_order_row, order.getOrderId(),
                        dateFormat.format(new Date(order.getTimestamp())),
                        DisplayPriceFormatter.format(order.getTotal(), ShoppingCart.getInstance().getMenu().getCurrency()),
                        order.getStatus().toString()));
                return view;
            }
        };
        pastOrdersListView.setAdapter(pastOrdersAdapter);
        pastOrdersListView.setOnItemClickListener(this);
        pastOrdersListView.setOnScrollListener(this);

        screenTitle.setText(R.string.title_past_orders);

        // Same call as a refresh, so the screen opens on the first page with no filters.
        loadPastOrders(true);
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A wristband tapped here lists the orders it paid, the same reader handling as the
        // wristband lookup screen.
        if (mNfcAdapter != null) {
            // While this screen is in front, NFC tag intents arrive through onNewIntent.
            DeviceNFCReader.setupForegroundDispatch(this, mNfcAdapter);
        }
        // onPause passes the same expression to stopRfidReader, so both calls get the same
        // argument unless the connection state changes in between.
        FCSDeviceManager.startRfidReader((!RFIDPeripheral.isConnected() || BaseActivity.isRfidReaderDisabled()) && EmvSwipeReader.isConnected());
        // Not exported, so only broadcasts from inside the app reach the receiver.
        ContextCompat.registerReceiver(this, rfidReceiver, new IntentFilter("com.garbevia.tools.device.RFID_TAG_READ"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            DeviceNFCReader.stopForegroundDispatch(this, mNfcAdapter);
        }
        // Pairs with the registration in onResume; the receiver is registered again on every
        // resume.
        unregisterReceiver(rfidReceiver);
        FCSDeviceManager.stopRfidReader((!RFIDPeripheral.isConnected() || BaseActivity.isRfidReaderDisabled()) && EmvSwipeReader.isConnected());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent arriving while the activity is finishing is ignored.
        if (!isFinishing()) {
            onTagRead(DeviceNFCReader.handleIntent(intent));
        }
    }

    private final BroadcastReceiver rfidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("com.garbevia.tools.device.EXTRA_UID");
            // A UID of four characters or fewer, or none at all, brings up the bad read dialog
            // instead of a search.
            if (uid != null && uid.length() > 4) {
                onTagRead(uid);
            } else {
                DialogHelper.showOKAlert(PastOrdersActivity.this,
                        R.string.dlg_msg_bad_tag_read, R.string.dlg_title_bad_tag_read);
            }
        }
    };

    /**
     * Called by PastOrderDetailsFragment after it voided or deleted the selected order.
     */
    public void refreshOrdersList() {
        // The current filters are kept; only the paging restarts from the first order.
        loadPastOrders(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // replace keeps at most one details fragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.past_order_details, PastOrderDetailsFragment.newInstance(pastOrders.get(position)))
                .commit();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page is read when the last loaded order comes into view.
        if (hasMoreOrders && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPastOrders(false);
        }
    }

    /**
     * The text is taken as an e-mail when it holds an "@", as card last four when it is four
     * digits, and as a card holder name otherwise. It replaces a wristband filter; the dates stay.
     */
    @OnClick(R.id.btn_search)
    void onSearchClick() {
        String text = searchTextView.getText().toString().trim();
        email = null;
        name = null;
        creditCardLastFour = null;
        uid = null;
        if (text.contains("@")) {
            email = text;
        } else if (text.matches("\\d{4}")) {
            creditCardLastFour = text;
        } else if (!text.isEmpty()) {
            name = text;
        }
        loadPastOrders(true);
    }

    @OnClick(R.id.btn_date_range)
    void onDateRangeClick() {
        DatePickerDialog.newInstance().show(getFragmentManager(), "DatePickerDialog");
    }

    @OnClick(R.id.btn_clear_search)
    void onClearSearchClick() {
        // Unlike search, this also drops the date range.
        searchTextView.setText("");
        email = null;
        name = null;
        creditCardLastFour = null;
        uid = null;
        startDate = 0;
        endDate = 0;
        loadPastOrders(true);
    }

    /**
     * The range runs from the start of the first picked day to the end of the last one.
     */
    @Override
    public void onDatePickerPositiveClick(List<Date> dateRange) {
        // An empty pick keeps the previous range.
        if (dateRange.isEmpty()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The first and last entries are used as given, so a single picked day spans 00:00:00.000
        // to 23:59:59.999 of that day in local time.
        calendar.setTime(dateRange.get(0));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startDate = calendar.getTimeInMillis();

        calendar.setTime(dateRange.get(dateRange.size() - 1));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        endDate = calendar.getTimeInMillis();

        loadPastOrders(true);
    }

    /**
     * A tapped wristband lists the orders it paid; its UID is put in the stored form first, as the
     * wristband lookup does.
     */
    private void onTagRead(String tagUid) {
        // Mode 0 is Context.MODE_PRIVATE, the same file the other screens use.
        SharedPreferences sharedPrefs = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        if (sharedPrefs.getBoolean("com.garbevia.bestring.pref.REVERSE_UID_ENABLED", false)) {
            tagUid = ByteUtils.reverseByteString(tagUid);
        }
        // The text filters are cleared so the wristband is the only text-type filter; a date range
        // still applies.
        searchTextView.setText("");
        email = null;
        name = null;
        creditCardLastFour = null;
        // Upper-cased after any reversal, so the filter does not depend on the reader's letter
        // case.
        uid = tagUid.toUpperCase();
        loadPastOrders(true);
    }

    /**
     * Reads the first page again (fromStart) or the page after the orders already listed.
     */
    private void loadPastOrders(boolean fromStart) {
        Menu menu = ShoppingCart.getInstance().getMenu();
        // After two full pages the next read starts at offset 100.
        int offset = fromStart ? 0 : pastOrders.size();
        // Every order type is asked for.
        List<HistoricalOrder> page = new HistoricalOrderDao(this, FetchType.EAGER).getSearchPastOrders(
                menu.getLocationId(), menu.getId(), email, name, creditCardLastFour, uid, startDate, endDate,
                PAGE_SIZE, offset, Arrays.asList(HistoricalOrderType.values()));

        // Cleared only after the read returns, so a read that throws leaves the old list shown.
        if (fromStart) {
            pastOrders.clear();
        }
        pastOrders.addAll(page);
        // 50 rows back sets it to true, 37 sets it to false.
        hasMoreOrders = page.size() == PAGE_SIZE;
        pastOrdersAdapter.notifyDataSetChanged();

        // The message shows the total now listed together with the active filters.
        messageView.setText(getString(R.string.msg_past_orders, pastOrders.size(), describeFilters()));
    }

    private String describeFilters() {
        List<String> filters = new ArrayList<>();
        if (email != null) {
            filters.add(email);
        }
        if (name != null) {
            filters.add(name);
        }
        if (creditCardLastFour != null) {
            filters.add(getString(R.string.past_orders_filter_last_four, creditCardLastFour));
        }
        if (uid != null) {
            filters.add(getString(R.string.past_orders_filter_wristband, uid));
        }
        // The range is listed only when both ends are set, which only the date picker does.
        if (startDate > 0 && endDate > 0) {
            SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            filters.add(getString(R.string.past_orders_filter_dates, dayFormat.format(new Date(startDate)),
                    dayFormat.format(new Date(endDate))));
        }
        return filters.isEmpty() ? getString(R.string.past_orders_filter_none) : String.join(", ", filters);
    }
}
