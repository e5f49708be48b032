/*
 * Shows the open tabs for the current menu and lets staff create, rename, delete, comp, void,
 * spill, walk, discount, merge, print and close them, or add the current shopping cart to one.
 * Tabs come from two sources: local tabs kept in the tab DAO, and cloud tabs whose summaries sit
 * in the cloud tab DAO and whose full content is fetched from the server. allTabs holds every
 * loaded tab, filteredTabs is the adapter's list rebuilt from it by searches, and checkedTabs
 * holds the rows the user has ticked; changeButtonsState and getSelectedTab read that selection.
 * Actions that need a code store the tab in selectedTabForAdminCodeEntry first, and the dialog's
 * tag routes the callback. Cloud changes follow one path: download (which marks the tab locked
 * unless read-only), edit, send the update, and unlock if the update fails; card swipes go through
 * emvSwipeReceiver and validateTracks to an existing tab or a new one.
 */
package com.garbevia.bestring.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.DisplayTabAdapter;
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.daos.TabProductDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.ChooseTabActionDialog;
import com.garbevia.bestring.dialogs.CreateTabDialog;
import com.garbevia.bestring.dialogs.MergeTabsDialog;
import com.garbevia.bestring.dialogs.ProgressDialogFragment;
import com.garbevia.bestring.dialogs.RenameTabDialog;
import com.garbevia.bestring.dialogs.SelectPrintItemsDialog;
import com.garbevia.bestring.dialogs.TabDiscountDialog;
import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.listeners.CloudTabUnlockListener;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderTab;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;
import com.garbevia.bestring.models.cloudtabs.CloudTab;
import com.garbevia.bestring.models.cloudtabs.CloudTabItem;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTabToCreate;
import com.garbevia.bestring.models.cloudtabs.CloudTabToRename;
import com.garbevia.bestring.models.cloudtabs.CloudTabToUpdate;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;
import com.garbevia.bestring.printutils.PrintingJobResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.services.CloudTabService;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.utils.OrderManager;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.AddCloudTabResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.FullCloudTabContent;
import com.garbevia.bestring.webservices.responses.FullCloudTabResponse;
import com.garbevia.bestring.webservices.responses.FullCloudTabsResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.bestring.widgets.CheckableLinearLayout;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the callback interfaces of the tab dialogs, so each dialog shown here reports its
 * result by calling one of the listener methods below on this activity.
 */
public class TabsHomeActivity extends BaseActivity implements CreateTabDialog.CreateTabDialogListener, AdminCodeEntryDialog.AdminCodeEntryDialogListener, MergeTabsDialog.MergeTabsDialogListener, TabDiscountDialog.TabDiscountDialogListener, ChooseTabActionDialog.ChooseTabActionListener, SelectPrintItemsDialog.SelectPrintItemsListener, RenameTabDialog.RenameTabDialogListener {
    private static final String TAG = TabsHomeActivity.class.getName();

    /**
     * Request code used when opening the shopping cart or cloud tab screen. onActivityResult
     * checks for it; a result with any other request code reloads the local tabs instead.
     */
    private static final int REQUEST_CODE_SHOPPING_CART = 1;

    /**
     * Boolean result extra; when the cart screen returns RESULT_OK with this set to true, this
     * screen finishes as well.
     */
    public static final String ARG_CLOSE_TABS = "close_tabs";

    /**
     * Fragment tags for the dialogs. onAdminCodeEntered compares the tag of the dialog that
     * reported back against these, so each code dialog must be shown under its own tag for its
     * action to run.
     */
    public static final String TAG_CREATE_TAB_DIALOG = "CreateTabDialog";
    private static final String ADMIN_CODE_DELETE_TAB_DIALOG = "AdminCodeDeleteTabDialog";
    private static final String ADMIN_CODE_COMP_TAB_DIALOG = "AdminCodeCompTabDialog";
    private static final String ADMIN_CODE_VOIDED_TAB_DIALOG = "AdminCodeVoidTabDialog";
    private static final String ADMIN_CODE_WALKED_TAB_DIALOG = "AdminCodeWalkedTabDialog";
    private static final String ADMIN_CODE_SPILL_OR_WALKED_TAB_DIALOG = "AdminCodeSpillTabDialog";
    private static final String ADMIN_CODE_EDIT_TAB_DIALOG = "AdminCodeEditTabDialog";
    /**
     * Tag for the create dialog opened after a swipe whose card has no cardholder name;
     * onCreateTabPositiveClick sees it and attaches the stored emvSwipeData as the new tab's
     * payment.
     */
    public static final String TAG_CREATE_TAB_WALKER_NO_NAME = "CreateTabDialogWalkerNoName";

    /**
     * 10000 ms, so the reader state is checked again 10 seconds after onResume found it detaching
     * or disconnected.
     */
    private static final int USB_DETACH_RETRY_DELAY_MS = 10000;
    /**
     * Bound to the main looper so the retry runs on the UI thread; onPause removes any pending
     * retry through cancelUsbDetachRetry.
     */
    private final Handler usbDetachRetryHandler = new Handler(Looper.getMainLooper());
    /**
     * The retry currently posted, or null when none is pending; kept so it can be removed again.
     */
    private Runnable usbDetachRetryRunnable;

    /**
     * Every tab loaded for this menu, local and cloud; searches filter from this list and name
     * lookups for swipes search it.
     */
    private List<DisplayTab> allTabs;
    /**
     * The same list object the adapter was built with, so it is always changed in place with clear
     * and addAll and never replaced; positions in list callbacks index into it.
     */
    private List<DisplayTab> filteredTabs;
    /**
     * Tabs ticked in the list, keyed by tab id; getSelectedTab reads from it and most actions act
     * on it.
     */
    private HashMap<Long, DisplayTab> checkedTabs;
    private DisplayTabAdapter displayTabAdapter;

    /**
     * Card data held between a swipe with no cardholder name and the create dialog that asks for
     * the name.
     */
    private EmvSwipeData emvSwipeData;
    /**
     * Set when a card read is accepted and cleared on errors; while true, emvSwipeReceiver ignores
     * further reads so one swipe is handled once.
     */
    private boolean processing;

    /**
     * The tab an action was started on, saved before a code, rename, or chooser dialog opens,
     * because those callbacks do not carry the tab back.
     */
    private DisplayTab selectedTabForAdminCodeEntry;

    /**
     * The original DisplayTab objects checked when the merge dialog opened; the local merge loops
     * over these, while the dialog receives copies.
     */
    private List<DisplayTab> selectedDisplayTabs;
    /**
     * The cart items to add to a tab; it decides whether add-to-tab is enabled and is refreshed by
     * createTab and generateCloudTabToCreate.
     */
    private List<ShoppingCartItem> shoppingCartItemList;
    /**
     * Progress dialog shared by rename, delete, comp, void, spill and walk; processOrder's
     * callbacks dismiss whichever dialog is stored here.
     */
    private ProgressDialog progressDialog;

    /**
     * Most actions have a text button and an image button bound to the same click handler;
     * changeButtonsState enables and disables them in pairs.
     */
    @BindView(R.id.btn_add_cart_tab)
    Button btnAddCartTab;
    @BindView(R.id.ibtn_add_cart_to_tab)
    ImageButton ibtnAddCartTab;
    @BindView(R.id.btn_create_tab)
    Button btnCreateTab;
    @BindView(R.id.ibtn_create_tab)
    ImageButton ibtnCreateTab;
    @BindView(R.id.btn_delete_tab)
    Button btnDeleteTab;
    @BindView(R.id.ibtn_delete_tab)
    ImageButton ibtnDeleteTab;
    @BindView(R.id.btn_merge_tabs)
    Button btnMergeTabs;
    @BindView(R.id.ibtn_merge_tabs)
    ImageButton ibtnMergeTabs;
    @BindView(R.id.btn_comp_tab)
    Button btnCompTab;
    @BindView(R.id.ibtn_print_tab)
    ImageButton ibtnPrintTab;
    @BindView(R.id.btn_spill_tab)
    Button btnSpillTab;
    @BindView(R.id.btn_tab_discount)
    Button btnTabDiscount;
    @BindView(R.id.btn_close_tab)
    Button btnCloseTab;
    @BindView(R.id.ibtn_close_tab)
    ImageButton ibtnCloseTab;
    @BindView(R.id.btn_print_tab)
    Button btnPrintTab;
    @BindView(R.id.ibtn_edit_tab)
    ImageButton ibtnEditTab;
    @BindView(R.id.tab_list)
    ListView tabsListView;
    @BindView(R.id.tab_name_entry)
    TextView tabNameEntry;
    @BindView(R.id.last_four_entry)
    TextView lastFourEntry;

    @BindView(R.id.input_search)
    EditText searchEntry;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tabs_home;
    }

    @Override
    protected void buildScreen() {
        // Views must be bound before anything below touches them.
        ButterKnife.bind(this);

        // With no menu the lists and adapter are never created; onResume checks the same
        // condition, shows the error and returns before using them.
        if (ShoppingCart.getInstance().getMenu() == null) {
            return;
        }

        filteredTabs = new ArrayList<>();
        checkedTabs = new HashMap<>();
        allTabs = new ArrayList<>();
        // The adapter keeps a reference to filteredTabs, so notifyDataSetChanged is enough after
        // that list changes.
        displayTabAdapter = new DisplayTabAdapter(this, R.layout.item_tabs_home, filteredTabs);
        tabsListView.setAdapter(displayTabAdapter);

        // Mirrors the row's checked state, read from the CheckableLinearLayout, into checkedTabs
        // and into the row's colours and cloud icon.
        tabsListView.setOnItemClickListener((parent, view, position, id) -> {
            TextView tabNameTextView = view.findViewById(R.id.tab_name);
            TextView tabDescription = view.findViewById(R.id.tab_description);
            ImageView cloudTabIcon = view.findViewById(R.id.cloud_tab_icon);
            // Positions are relative to filteredTabs because that is the adapter's list.
            DisplayTab clickedDisplayTab = filteredTabs.get(position);

            CheckableLinearLayout viewCast = ((CheckableLinearLayout) view);
            // A checked row gets white text and the "selected" variant of the locked or unlocked
            // icon; an unchecked row gets black text and the plain variant.
            if (viewCast.isChecked()) {
                checkedTabs.put(clickedDisplayTab.getId(), clickedDisplayTab);
                tabNameTextView.setTextColor(getResources().getColor(android.R.color.white));
                tabDescription.setTextColor(getResources().getColor(android.R.color.white));
                if (clickedDisplayTab.isLocked()) {
                    cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_locked_selected);
                } else {
                    cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_unlocked_selected);
                }
            } else {
                checkedTabs.remove(clickedDisplayTab.getId());
                tabNameTextView.setTextColor(getResources().getColor(android.R.color.black));
                tabDescription.setTextColor(getResources().getColor(android.R.color.black));
                if (clickedDisplayTab.isLocked()) {
                    cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_locked);
                } else {
                    cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_unlocked);
                }
            }

            // Stores the flag on the model as well; the search watcher clears this flag on every
            // checked tab when the filter changes.
            filteredTabs.get(position).setChecked(viewCast.isChecked());

            changeButtonsState();
        });

        //Edit Tab
        tabsListView.setOnItemLongClickListener((adapterView, view, position, id) -> {
            // Collects the names of the other visible tabs, leaving out the pressed one, and hands
            // them to the rename dialog. Only filteredTabs is scanned, so tabs hidden by a search
            // are not in the list.
            ArrayList<String> menuTabsArray = new ArrayList<>();
            if (filteredTabs.size() > 0) {
                for (int i = 0; i < filteredTabs.size(); i++) {
                    if (i != position) {
                        DisplayTab displayTab = filteredTabs.get(i);
                        menuTabsArray.add(displayTab.getTabName());
                    }
                }
            }

            // Saved so onNewTabName can tell a local tab from a cloud one and build the cloud
            // rename path from its id.
            selectedTabForAdminCodeEntry = filteredTabs.get(position);
            RenameTabDialog dialog = RenameTabDialog.newInstance(filteredTabs.get(position).getId(), menuTabsArray, selectedTabForAdminCodeEntry.getTabName());
            dialog.show(getFragmentManager(), "RenameTabDialog");

            // Returning false reports the long press as not consumed.
            return false;
        });

        // Snapshot of the cart at build time; add-to-tab uses these items.
        shoppingCartItemList = ShoppingCart.getInstance().getShoppingCartItems();

        // The location id falls back to 0 when no preference is stored, and the subtitle is set
        // only if the location lookup finds a row.
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long locationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            screenTitle.setText(R.string.title_tabs_home);

            LocationDao locationDao = new LocationDao(this);
            Location locationExample = new Location();
            locationExample.setId(locationId);
            locationExample = locationDao.findOneByExample(locationExample);

            if (locationExample != null) {
                screenSubtitle.setText(locationExample.getName());
            }
        }

        // INVISIBLE hides both print buttons but keeps their space in the layout.
        if (!ReceiptPrinterManager.isPrinterConfigured(this)) {
            btnPrintTab.setVisibility(View.INVISIBLE);
            ibtnPrintTab.setVisibility(View.INVISIBLE);
        }

        //filtering rough list onTextChange
        searchEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the filter first clears every selection, the ListView's choices,
                // the model flags and checkedTabs, because positions stop matching once the list
                // is rebuilt.
                tabsListView.clearChoices();
                for (DisplayTab checkedTab : checkedTabs.values()) {
                    checkedTab.setChecked(false);
                }
                checkedTabs.clear();
                // The query is upper-cased but the tab name is compared as stored with a
                // case-sensitive contains. Example: typing "bob" searches for "BOB", which matches
                // "BOB'S TAB" but not "Bob".
                String rough_text = searchEntry.getText().toString().toUpperCase();
                // Whitespace-only input shows all tabs, but other input is matched untrimmed, so "
                // BOB" looks for the leading space too.
                if (!searchEntry.getText().toString().trim().isEmpty()) {
                    filteredTabs.clear();
                    for (DisplayTab displayTab : allTabs) {
                        if (displayTab.getTabName().contains(rough_text)) {
                            filteredTabs.add(displayTab);
                        }
                    }
                    displayTabAdapter.notifyDataSetChanged();
                    changeButtonsState();
                } else {
                    filteredTabs.clear();
                    filteredTabs.addAll(allTabs);
                    displayTabAdapter.notifyDataSetChanged();
                    changeButtonsState();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The error dialog closes this screen when dismissed.
        if (ShoppingCart.getInstance().getMenu() == null) {
            errorMessageLoadingMenu();
            return;
        }

        // Lists are rebuilt on every resume, so changes made in the cart or cloud tab screens show
        // up when returning here.
        tabsListView.clearChoices();
        tabsListView.requestLayout();
        allTabs.clear();
        checkedTabs.clear();

        TabDao tabDao = new TabDao(this);

        if (ShoppingCart.getInstance().getMenu() != null) {
            // Local tabs are selected by menu id and location id.
            allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));
        }

        // Cloud summaries are selected by menu id and location group id, and only here is the
        // combined list sorted, using DisplayTab's natural order.
        if (ShoppingCart.getInstance().getMenu() != null && ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) {
            CloudTabDao cloudTabDao = new CloudTabDao(this);
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            allTabs.addAll(cloudTabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0)));
            Collections.sort(allTabs);

            // The cloud tab count broadcast refreshes the list. onPause unregisters it under the
            // same condition; the two must stay matched, because unregistering a receiver that was
            // never registered throws IllegalArgumentException.
            ContextCompat.registerReceiver(this, tabCountListener, new IntentFilter("com.garbevia.bestring.broadcast.CLOUD_TABS_COUNT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        filteredTabs.clear();
        filteredTabs.addAll(allTabs);
        displayTabAdapter.notifyDataSetChanged();
        changeButtonsState();

        // With card swipe enabled, the device manager is refreshed and the reader started only if
        // it is connected and not detaching; otherwise one check is scheduled 10 seconds later.
        if (ShoppingCart.getInstance().getMenu() != null && ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled()) {
            // Enable EMV swipe on Tabs screen, test states in order to detect hardware
            FCSDeviceManager.refresh("TabsHomeActivity_onResume");
            if (!EmvSwipeReader.isUsbDetaching() && EmvSwipeReader.isConnected()) {
                FCSDeviceManager.startEmvSwipeReader("TabsHomeActivity.onResume");
            } else {
                Log.d(TAG, "@@@@@@@@@@@@@@@@ onResume: state=" + EmvSwipeReader.getState() + ", scheduling retry");
                scheduleUsbDetachRetry();
            }
            // Registered under the same condition that onPause uses to unregister it.
            ContextCompat.registerReceiver(this, emvSwipeReceiver, new IntentFilter("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ"), ContextCompat.RECEIVER_NOT_EXPORTED);
            // A connected reader with bad keys gets a warning but stays running.
            if (EmvSwipeReader.isConnected() && !EmvSwipeReader.isValidKey()) {
                DialogHelper.showOKAlert(this, R.string.dlg_msg_device_has_wrong_keys, R.string.dialog_error_title);
            }
        }
    }

    @Override
    protected void onPause() {
        // Cancels the retry first, so a delayed check cannot start the reader after this screen is
        // no longer in front.
        cancelUsbDetachRetry();

        // Unregisters each receiver under the same conditions onResume used to register it.
        if (ShoppingCart.getInstance().getMenu() != null) {
            if (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled()) {
                unregisterReceiver(emvSwipeReceiver);
                // Disable EMV swipe while in other screens
                EmvSwipeReader.cancelCheckCard("TabsHomeActivity.onPause");
            }

            if (ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) {
                unregisterReceiver(tabCountListener);
            }
        }

        super.onPause();
    }

    /**
     * Replaces any pending retry, so at most one is queued. The retry checks the reader once: it
     * starts the reader if it is connected and not detaching, otherwise it only logs an analytics
     * event and does not reschedule.
     */
    private void scheduleUsbDetachRetry() {
        cancelUsbDetachRetry();
        usbDetachRetryRunnable = () -> {
            if (EmvSwipeReader.isConnected() && !EmvSwipeReader.isUsbDetaching()) {
                Log.d(TAG, "@@@@@@@@@@@@@@@@ usbDetachRetry: state recovered to " + EmvSwipeReader.getState() + ", starting EMV reader");
                FCSDeviceManager.startEmvSwipeReader("TabsHomeActivity.usbDetachRetry");
            } else {
                Log.d(TAG, "@@@@@@@@@@@@@@@@ usbDetachRetry: state=" + EmvSwipeReader.getState() + ", not starting EMV reader");
                FirebaseLogUtils.getInstance().logEvent("TabsHomeActivity_usbDetachRetry_not_recovered");
            }
        };
        // Runs once after USB_DETACH_RETRY_DELAY_MS on the main thread.
        usbDetachRetryHandler.postDelayed(usbDetachRetryRunnable, USB_DETACH_RETRY_DELAY_MS);
    }

    /**
     * Removing the callback and clearing the field lets scheduleUsbDetachRetry and onPause call
     * this freely.
     */
    private void cancelUsbDetachRetry() {
        if (usbDetachRetryRunnable != null) {
            usbDetachRetryHandler.removeCallbacks(usbDetachRetryRunnable);
            usbDetachRetryRunnable = null;
        }
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    /**
     * onActivityResult runs before onResume, so the full reload in onResume follows anyway.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result from the cart or cloud tab screen turns the lights flag off again; only
        // RESULT_OK with ARG_CLOSE_TABS true also finishes this screen.
        if (requestCode == REQUEST_CODE_SHOPPING_CART && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra(ARG_CLOSE_TABS, false)) {
                FCSDeviceManager.setKeepACSLightsOn(false);
                finish();
            } else {
                FCSDeviceManager.setKeepACSLightsOn(false);
            }
        } else if (requestCode == REQUEST_CODE_SHOPPING_CART) {
            FCSDeviceManager.setKeepACSLightsOn(false);
        } else {
            TabDao tabDao = new TabDao(this);
            allTabs.clear();
            allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));
            filteredTabs.clear();
            filteredTabs.addAll(allTabs);
            displayTabAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.tab_search_btn)
    void onSearchTabsClick() {

        // Three cases: name and last four together, name only, or last four only; if both fields
        // are empty nothing changes. Both values are searched for inside the tab name, and only
        // the name is upper-cased. Example: name "ann" and digits "1234" keep tabs whose name
        // contains both "ANN" and "1234".
        if (!tabNameEntry.getText().toString().isEmpty() && !lastFourEntry.getText().toString().isEmpty()) {
            filteredTabs.clear();
            for (DisplayTab displayTab : allTabs) {
                if (displayTab.getTabName().contains(tabNameEntry.getText().toString().toUpperCase()) && displayTab.getTabName().contains(lastFourEntry.getText().toString())) {
                    filteredTabs.add(displayTab);
                }
            }

            displayTabAdapter.notifyDataSetChanged();
            hideSoftKeyboard();
            changeButtonsState();
        } else if (!tabNameEntry.getText().toString().isEmpty()) {
            filteredTabs.clear();
            for (DisplayTab displayTab : allTabs) {
                if (displayTab.getTabName().contains(tabNameEntry.getText().toString().toUpperCase())) {
                    filteredTabs.add(displayTab);
                }
            }

            displayTabAdapter.notifyDataSetChanged();
            hideSoftKeyboard();
            changeButtonsState();
        } else if (!lastFourEntry.getText().toString().isEmpty()) {
            filteredTabs.clear();
            for (DisplayTab displayTab : allTabs) {
                if (displayTab.getTabName().contains(lastFourEntry.getText().toString())) {
                    filteredTabs.add(displayTab);
                }
            }

            displayTabAdapter.notifyDataSetChanged();
            hideSoftKeyboard();
            changeButtonsState();
        }
    }

    @OnClick({R.id.btn_show_all_tabs, R.id.ibtn_show_all_tabs})
    void onShowAllTabsClick() {
        // Setting the search text fires its watcher, which clears all selections and refills the
        // list; the lines below refill it again and also clear the name and last-four fields.
        searchEntry.setText("");
        tabNameEntry.setText("");
        lastFourEntry.setText("");
        filteredTabs.clear();
        filteredTabs.addAll(allTabs);
        displayTabAdapter.notifyDataSetChanged();
        hideSoftKeyboard();
        changeButtonsState();
    }

    @OnClick({R.id.btn_create_tab, R.id.ibtn_create_tab})
    void onCreateTabClick() {
        // Names of all tabs, not only the visible ones, are passed to the create dialog.
        ArrayList<String> menuTabsArray = new ArrayList<>();
        if (allTabs.size() > 0) {
            for (DisplayTab displayTab : allTabs) {
                menuTabsArray.add(displayTab.getTabName());
            }
        }

        CreateTabDialog dialog = CreateTabDialog.newInstance(menuTabsArray);
        dialog.show(getFragmentManager(), TAG_CREATE_TAB_DIALOG);
    }

    @OnClick({R.id.btn_delete_tab, R.id.ibtn_delete_tab})
    void onDeleteTabClick() {
        // Delete uses the manager code, while comp, spill and edit use the admin code.
        selectedTabForAdminCodeEntry = getSelectedTab();
        AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getManagerCode(), R.string.dlg_title_manager_code, getString(R.string.manager_code), this);
        dialog.show(getFragmentManager(), ADMIN_CODE_DELETE_TAB_DIALOG);
    }

    @OnClick({R.id.btn_add_cart_tab, R.id.ibtn_add_cart_to_tab})
    void onAddCartToTabClick() {
        // Saving goes straight to the database for a local tab; a cloud tab must be downloaded,
        // changed and sent back. The button is enabled only with one tab checked and a non-empty
        // cart.
        DisplayTab selectedTab = getSelectedTab();

        if (getSelectedTab().isLocal()) {
            saveCartToTabAnExit(selectedTab);
        } else {
            downloadTabAndAddCart(selectedTab);
        }
    }

    @OnClick({R.id.btn_merge_tabs, R.id.ibtn_merge_tabs})
    void onMergeTabsClick() {
        // The originals are kept for the local merge; the dialog gets copies, so changes made
        // inside it do not touch the list models.
        selectedDisplayTabs = new ArrayList<>(checkedTabs.values());
        ArrayList<DisplayTab> mergeSelectedTabs = new ArrayList<>();

        for (DisplayTab tab : selectedDisplayTabs) {
            mergeSelectedTabs.add(tab.copy());
        }

        MergeTabsDialog dialog = MergeTabsDialog.newInstance(mergeSelectedTabs);
        dialog.show(getFragmentManager(), "MergeTabsDialog");
    }

    @OnClick(R.id.btn_comp_tab)
    void onCompTabClick() {
        // The chosen tab is stored before the code dialog opens; onAdminCodeEntered then routes by
        // tag to the comp branch.
        selectedTabForAdminCodeEntry = getSelectedTab();
        AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), this);
        dialog.show(getFragmentManager(), ADMIN_CODE_COMP_TAB_DIALOG);
    }

    @OnClick(R.id.btn_spill_tab)
    void onSpilledTabClick() {
        // After the admin code is accepted, adminCodeTabPositiveClick opens the action chooser
        // instead of acting directly.
        selectedTabForAdminCodeEntry = getSelectedTab();
        AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), this);
        dialog.show(getFragmentManager(), ADMIN_CODE_SPILL_OR_WALKED_TAB_DIALOG);
    }

    @OnClick(R.id.btn_tab_discount)
    void onTabDiscountClick() {
        DisplayTab selectedTab = getSelectedTab();
        TabDiscountDialog dialog = TabDiscountDialog.newInstance(selectedTab);
        dialog.show(getFragmentManager(), "TabDiscountDialog");
    }

    @OnClick({R.id.btn_close_tab, R.id.ibtn_close_tab})
    void onCloseClick() {
        // Returns quietly when nothing is checked.
        DisplayTab selectedTab = getSelectedTab();
        if (selectedTab == null) {
            Log.w(TAG, "selectedTab is null!");
            return;
        }
        proceedWithCloseTab(selectedTab);
    }

    private void proceedWithCloseTab(DisplayTab selectedTab) {
        // A local tab opens the cart screen directly; a cloud tab is downloaded first with
        // readOnly false, so the tab is marked locked before the cloud tab screen opens.
        if (selectedTab.isLocal()) {
            proceedWithCloseTabInternal(selectedTab);
        } else {
            // Cloud tab. Download it, then proceed.
            downloadCloudTab(selectedTab, (cloudTab, progressDialog) -> {
                // The downloaded tab goes into the cart singleton before the activity starts; the
                // progress dialog is closed only after the start call.
                ShoppingCart.getInstance().addTab(cloudTab);
                Intent intent = new Intent(TabsHomeActivity.this, CloudTabActivity.class);
                FCSDeviceManager.setKeepACSLightsOn(true);
                startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART);
                if (progressDialog != null) {
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, false);
        }
    }

    private void proceedWithCloseTabInternal(DisplayTab selectedTab) {
        // Local tab. We can proceed right away.
        TabDao tabDao = new TabDao(this, FetchType.EAGER);
        // The EAGER DAO loads the tab's products with it, so the cart screen gets the full item
        // list.
        Tab tab = new Tab();
        tab.setId(selectedTab.getId());
        tab.setLocal(true);
        tab = tabDao.findOneByExample(tab);
        ShoppingCart.getInstance().addTab(tab);
        Intent intent = new Intent(TabsHomeActivity.this, ShoppingCartActivity.class);
        FCSDeviceManager.setKeepACSLightsOn(true);
        startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART);
    }

    @OnClick({R.id.btn_print_tab, R.id.ibtn_print_tab})
    void onPrintTabClick() {
        DisplayTab selectedTab = getSelectedTab();
        // A local tab is loaded and passed to the item-selection dialog, which reports back
        // through printItems.
        if (selectedTab.isLocal()) {
            // Load tab items
            SelectPrintItemsDialog dialog = SelectPrintItemsDialog.newInstance(loadTab(selectedTab));
            dialog.show(getFragmentManager(), "SelectPrintItemsDialog");
        } else {
            // Cloud tab. We need to download it first.
            downloadCloudTab(selectedTab, (cloudTab, progressDialog) -> {
                // The cloud download here uses readOnly true, so printing does not mark the tab
                // locked.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SelectPrintItemsDialog printDialog = SelectPrintItemsDialog.newInstance(cloudTab);
                printDialog.show(getFragmentManager(), "SelectPrintItemsDialog");
            }, true);
        }
    }

    @OnClick(R.id.ibtn_edit_tab)
    void onEditTabClick() {
        selectedTabForAdminCodeEntry = getSelectedTab();
        AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), this);
        dialog.show(getFragmentManager(), ADMIN_CODE_EDIT_TAB_DIALOG);
    }

    /**
     * Rebuilds the list from both DAOs on each count broadcast; the null checks cover a broadcast
     * that arrives before the lists exist.
     */
    private BroadcastReceiver tabCountListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (tabsListView != null && allTabs != null) {
                refreshTabListView();
            }
        }
    };

    @Override
    public void onCreateTabPositiveClick(String dialogTag, String tabName) {
        // With cloud tabs enabled the new tab is posted to the server; otherwise a local Tab is
        // saved and its items printed.
        if (ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) {
            CloudTabToCreate cloudTabToCreate = generateCloudTabToCreate();
            cloudTabToCreate.setName(tabName);

            // Only the create dialog opened from a nameless swipe carries this tag, and then the
            // stored card data becomes a credit swipe payment on the new tab.
            if (TAG_CREATE_TAB_WALKER_NO_NAME.equals(dialogTag)) {
                CloudTabPayment payment = new CloudTabPayment();
                SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                // Payment id = tab id, "-", tablet id, "-1". Example: tab id "7-555-3" on tablet 7
                // gives "7-555-3-7-1".
                String tabletGeneratedId = cloudTabToCreate.getTabletGeneratedId() + "-" + sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-1";
                payment.setOrderPaymentTabletGeneratedId(tabletGeneratedId);
                payment.setSendType(Order.SendType.REAL_TIME);
                payment.setType(TenderType.CREDIT_SWIPE);
                payment.setEmvSwipeData(emvSwipeData);
                payment.setAmount(cloudTabToCreate.getGrandTotal());
                payment.setAmountBeforeTip(cloudTabToCreate.getGrandTotal());
                if (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().isSurchargeEnabled()) {
                    payment.setSurchargePercentage(ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSurchargePercentage());
                    CreditCardUtils.calculateSurcharge(payment);
                }
                cloudTabToCreate.setPayments(new ArrayList<>());
                cloudTabToCreate.getPayments().add(payment);

                // Sets the card brand icon for the four listed brands; any other card type keeps
                // the CASH icon set in generateCloudTabToCreate.
                switch (payment.getEmvSwipeData().getType()) {
                    case VISA:
                        cloudTabToCreate.setIcon(CloudTabIcon.VISA);
                        break;
                    case MASTER_CARD:
                        cloudTabToCreate.setIcon(CloudTabIcon.MASTER_CARD);
                        break;
                    case AMERICAN_EXPRESS:
                        cloudTabToCreate.setIcon(CloudTabIcon.AMERICAN_EXPRESS);
                        break;
                    case DISCOVER:
                        cloudTabToCreate.setIcon(CloudTabIcon.DISCOVER);
                        break;
                }
            }

            // New tab for cloud tabs configs
            sendNewCloudTab(cloudTabToCreate);

        } else {

            // New tab for local tabs config
            Tab newTab = createTab();
            // The tab is built from the current cart by createTab; saving it and printing the new
            // items follow.
            newTab.setName(tabName);

            // Attaches the card from the nameless swipe before saving.
            if (TAG_CREATE_TAB_WALKER_NO_NAME.equals(dialogTag)) {
                newTab.setEmvPayment(emvSwipeData);
            }

            TabDao tabDao = new TabDao(this);
            tabDao.save(newTab);

            printKitchenAndBarNewItems(newTab);
        }
    }

    @Override
    public void onNewTabName(long tabId, String tabName) {
        // Uses the tab stored on long press to choose between a local update and the cloud rename
        // request.
        if (selectedTabForAdminCodeEntry.isLocal()) {
            Tab example = new Tab();
            example.setId(tabId);
            TabDao tabDao = new TabDao(this, FetchType.EAGER);
            Tab tab = tabDao.findOneByExample(example);

            tab.setName(tabName);
            tabDao.update(tab);

            // After a local rename, selections are cleared and only the local tabs are reloaded.
            tabsListView.clearChoices();
            tabsListView.requestLayout();
            checkedTabs.clear();
            allTabs.clear();
            allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));
            filteredTabs.clear();
            filteredTabs.addAll(allTabs);
            displayTabAdapter.notifyDataSetChanged();
            changeButtonsState();
        } else {
            // The cloud rename is sent once through the single-try request; the shared
            // progressDialog field holds the dialog until a callback dismisses it.
            progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_renaming_tab));
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            CloudTabToRename cloudTabToRename = new CloudTabToRename();
            cloudTabToRename.setName(tabName);
            cloudTabToRename.setTabletId(sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
            cloudTabToRename.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
            cloudTabToRename.setTimestamp(Calendar.getInstance().getTimeInMillis());
            cloudTabToRename.setAppVersion("6.1.60-542");

            // The path uses the id of the stored tab, while the DAO update below uses the tabId
            // argument; both come from the same long-pressed row.
            String path = String.format(Locale.US, "/api/v1/tabs/%d/rename", selectedTabForAdminCodeEntry.getId());
            VolleyManager.executeSingleTryOrderServerRequest(Request.Method.PUT, path, GenericResponse.class, cloudTabToRename,
                    response -> {
                        // On OK the local summary and the on-screen DisplayTab are renamed in
                        // place, without reloading the list.
                        if (response.code == FCSResponse.Code.OK) {
                            CloudTabDao cloudTabDao = new CloudTabDao(this);

                            SummarizedCloudTab summarizedCloudTab = new SummarizedCloudTab();
                            summarizedCloudTab.setId(tabId);
                            summarizedCloudTab = cloudTabDao.findOneByExample(summarizedCloudTab);
                            summarizedCloudTab.setName(tabName);
                            cloudTabDao.update(summarizedCloudTab);

                            selectedTabForAdminCodeEntry.setTabName(tabName);
                            displayTabAdapter.notifyDataSetChanged();

                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Any code other than OK shows the server message in an alert.
                            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_creating_tab, response.message), R.string.dlg_title_error_creating_tab);
                        }
                    },
                    error -> {
                        Log.e(TAG, "Error renaming the cloud tab", error);

                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogHelper.showVolleyError(this, error);
                    }
            );
        }
    }

    @Override
    public void onAdminCodeEntered(DialogFragment dialogFragment) {
        String dialogTag = dialogFragment.getTag();
        // Delete has its own handler; every other known code tag goes to
        // adminCodeTabPositiveClick, and unknown tags are ignored.
        if (dialogTag.equals(ADMIN_CODE_DELETE_TAB_DIALOG)) {
            adminCodeDeleteTabPositiveClick();
        } else if (dialogTag.equals(ADMIN_CODE_COMP_TAB_DIALOG)
                || dialogTag.equals(ADMIN_CODE_VOIDED_TAB_DIALOG)
                || dialogTag.equals(ADMIN_CODE_SPILL_OR_WALKED_TAB_DIALOG)
                || dialogTag.equals(ADMIN_CODE_WALKED_TAB_DIALOG)
                || dialogTag.equals(ADMIN_CODE_EDIT_TAB_DIALOG)) {
            adminCodeTabPositiveClick(dialogTag);
        }
    }

    private void adminCodeDeleteTabPositiveClick() {
        // Reads the tab stored when the delete button was pressed.
        DisplayTab selectedTab = selectedTabForAdminCodeEntry;
        if (selectedTab.isLocal()) {
            TabDao tabDao = new TabDao(this, FetchType.EAGER);
            Tab example = new Tab();
            example.setId(selectedTab.getId());
            Tab tabToDelete = tabDao.findOneByExample(example);

            // A local tab with products is not just dropped: it is marked DELETED, its products
            // follow, and it goes out as an order with a NO_PAYMENT_NEEDED payment. processOrder
            // removes the tab after the order is accepted.
            if (tabToDelete.getTabProducts() != null && tabToDelete.getTabProducts().size() > 0) {
                tabToDelete.setStatus(TabStatus.DELETED);
                tabToDelete.changeTabProductsStatus();
                progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
                Order order = createOrderFromTab(tabToDelete);
                OrderPayment orderPayment = new OrderPayment();
                orderPayment.setType(TenderType.NO_PAYMENT_NEEDED);
                order.getPayments().add(orderPayment);
                processOrder(selectedTab, tabToDelete, order);
            } else {
                // An empty local tab is deleted right away. Its row is unchecked using its adapter
                // position before it is removed from both lists.
                tabDao.delete(tabToDelete);
                tabsListView.setItemChecked(displayTabAdapter.getPosition(selectedTab), false);
                checkedTabs.remove(selectedTab.getId());

                allTabs.remove(selectedTab);
                displayTabAdapter.remove(selectedTab);
                displayTabAdapter.notifyDataSetChanged();

                changeButtonsState();
            }
        } else {
            // Cloud tabs are deleted on the server.
            sendCloudTabToDelete(selectedTab);
        }
    }

    private void adminCodeTabPositiveClick(String dialogTag) {
        // The spill tag and the edit tag both open the action chooser, passing false and true; the
        // rest of this method handles comp and the void path.
        if (dialogTag.equals(ADMIN_CODE_SPILL_OR_WALKED_TAB_DIALOG)) {
            ChooseTabActionDialog dialog = ChooseTabActionDialog.newInstance(false);
            dialog.show(getFragmentManager(), "ChooseTabActionDialog");
        } else if (dialogTag.equals(ADMIN_CODE_EDIT_TAB_DIALOG)) {
            ChooseTabActionDialog dialog = ChooseTabActionDialog.newInstance(true);
            dialog.show(getFragmentManager(), "ChooseTabActionDialog");
        } else {
            DisplayTab selectedTab = selectedTabForAdminCodeEntry;
            // Comp works on local tabs here; cloud tabs are downloaded and given the new status
            // through downloadTabAndApplyStatus.
            if (dialogTag.equals(ADMIN_CODE_COMP_TAB_DIALOG)) {
                TabStatus newStatus = TabStatus.COMPLEMENTARY;
                if (selectedTab.isLocal()) {
                    TabDao tabDao = new TabDao(this, FetchType.EAGER);
                    Tab exampleTab = new Tab();
                    exampleTab.setId(selectedTab.getId());
                    Tab tab = tabDao.findOneByExample(exampleTab);

                    if (tab != null) {

                        // A tab with tips offers three buttons: keep gratuity, discard gratuity,
                        // or cancel, which does nothing.
                        if (tab.getTips().compareTo(BigDecimal.ZERO) > 0) {
                            DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_comp_tab_with_tips, DisplayPriceFormatter.format(tab.getTips(),
                                    ShoppingCart.getInstance().getShoppingCartCurrency())), R.string.dlg_title_close_tab_without_tips, (dialog, which) -> {
                                        // Keeping gratuity runs changeTabProductsStatus while the
                                        // status is COMPLEMENTARY, then puts the tab's own status
                                        // back to REGULAR_PRICE before saving it and opening the
                                        // cart with the gratuity extra.
                                        tab.setStatus(newStatus);
                                        tab.changeTabProductsStatus();
                                        tab.setStatus(TabStatus.REGULAR_PRICE);
                                        tabDao.update(tab);

                                        ShoppingCart.getInstance().addTab(tab);

                                        Intent intent = new Intent(this, ShoppingCartActivity.class);
                                        FCSDeviceManager.setKeepACSLightsOn(true);
                                        intent.putExtra("com.garbevia.bestring.extra.COMP_AND_PAY_GRATUITY", true);
                                        startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART);
                            }, R.string.btn_keep_gratuity, (dialog, which) -> {
                                // Discarding gratuity zeroes tips, applies the comp status and
                                // sends the tab as an order.
                                tab.setTips(BigDecimal.ZERO);
                                tab.setStatus(newStatus);
                                tab.changeTabProductsStatus();
                                progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
                                processOrder(selectedTab, tab, createOrderFromTab(tab));
                            }, R.string.btn_discard_gratuity, (dialog, which) -> { },
                                    R.string.cancel);
                        } else {
                            tab.setTips(BigDecimal.ZERO);
                            tab.setStatus(newStatus);
                            tab.changeTabProductsStatus();
                            progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
                            processOrder(selectedTab, tab, createOrderFromTab(tab));
                        }
                    }
                } else {
                    // It's a cloud tab
                    downloadTabAndApplyStatus(selectedTab, newStatus);
                }
            } else {
                // Any tag reaching here other than comp, that is the void or walked code tags,
                // marks a local tab VOIDED.
                TabStatus newStatus = TabStatus.VOIDED;
                if (selectedTab.isLocal()) {

                    TabDao tabDao = new TabDao(this, FetchType.EAGER);
                    Tab exampleTab = new Tab();
                    exampleTab.setId(selectedTab.getId());
                    Tab tab = tabDao.findOneByExample(exampleTab);

                    //If voiding a tab having some tip
                    if (tab.getTips().compareTo(BigDecimal.ZERO) > 0) {
                        // With tips above zero, OK drops the tips and sends the voided order;
                        // cancel does nothing.
                        DialogHelper.showOKCancelAlert(this, getString(R.string.dlg_msg_comp_tab_with_tips, DisplayPriceFormatter.format(tab.getTips(),
                                ShoppingCart.getInstance().getShoppingCartCurrency())), R.string.dlg_title_close_tab_without_tips, (dialog, which) -> {
                                    tab.setTips(BigDecimal.ZERO);
                                    tab.setStatus(newStatus);
                                    tab.changeTabProductsStatus();
                                    progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
                                    processOrder(selectedTab, tab, createOrderFromTab(tab));
                                },
                                (dialog, which) -> {

                        });
                    } else {
                        tab.setTips(BigDecimal.ZERO);
                        tab.setStatus(newStatus);
                        tab.changeTabProductsStatus();
                        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
                        processOrder(selectedTab, tab, createOrderFromTab(tab));
                    }

                }
            }
        }
    }

    @Override
    public void onMergeTabsPositiveClick(ArrayList<DisplayTab> selectedTabs, DisplayTab destinationDisplayTab) {
        // Decides whether the server must be involved: only when cloud tabs are enabled, and then
        // if the destination or any source is a cloud tab.
        boolean cloudTabsIncluded = false;
        if (ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) {
            cloudTabsIncluded = !destinationDisplayTab.isLocal();
            if (!cloudTabsIncluded) {
                for (DisplayTab sourceDisplayTab : selectedTabs) {
                    if (!sourceDisplayTab.isLocal()) {
                        cloudTabsIncluded = true;
                        break;
                    }
                }
            }
        }

        // All local: products from each source are appended to the destination and the sources are
        // deleted from the database.
        if (!cloudTabsIncluded) {
            TabDao tabDao = new TabDao(this, FetchType.EAGER);
            Tab destinationTab = new Tab();
            destinationTab.setId(destinationDisplayTab.getId());
            destinationTab = tabDao.findOneByExample(destinationTab);

            // Loops over the originals saved when the merge dialog opened, unchecking each row,
            // and skips the destination by id.
            for (DisplayTab displayTab : selectedDisplayTabs) {
                tabsListView.setItemChecked(displayTabAdapter.getPosition(displayTab), false);
                if (destinationTab.getId() != displayTab.getId()) {
                    Tab selectedTabExample = new Tab();
                    selectedTabExample.setId(displayTab.getId());
                    // A source with no items is deleted without loading it, using an example that
                    // holds only its id.
                    if (displayTab.getTotalItemsCount() != 0) {
                        selectedTabExample = tabDao.findOneByExample(selectedTabExample);
                        destinationTab.addTabItemsToTab(selectedTabExample.getTabProducts());
                    }
                    tabDao.delete(selectedTabExample);
                }
            }

            // The destination row is updated, then each product is saved or updated by id.
            tabDao.update(destinationTab);

            saveAndUpdateTabProducts(destinationTab);

            // After a local merge the list is reloaded from local tabs only and every selection is
            // cleared.
            allTabs.clear();
            allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));
            filteredTabs.clear();
            filteredTabs.addAll(allTabs);
            checkedTabs.clear();
            displayTabAdapter.notifyDataSetChanged();
            tabsListView.clearChoices();
            tabsListView.requestLayout();

            changeButtonsState();
        } else {
            // Any cloud tab involved sends the merge through the server path.
            getDestinationTabForMerge(selectedTabs, destinationDisplayTab);
        }
    }

    @Override
    public void onTabDiscountPositiveClick(DisplayTab selectedTab, BigDecimal tabDiscount) {
        if (selectedTab.isLocal()) {
            // This is a local tab
            Tab tab = loadTab(selectedTab);
            // The tab becomes DISCOUNTED, and only products still at REGULAR_PRICE receive the
            // TAB_DISCOUNTED discount.
            tab.setStatus(TabStatus.DISCOUNTED);
            for (TabProduct tabProduct : tab.getTabProducts()) {
                if (tabProduct.getStatus() == ProductStatus.REGULAR_PRICE) {
                    tabProduct.addDiscount(DiscountType.TAB_DISCOUNTED, tabDiscount);
                }
            }
            TabDao tabDao = new TabDao(this);
            tabDao.update(tab);

            saveAndUpdateTabProducts(tab);

            // The DisplayTab is updated in place with the new total and status and unchecked, so
            // the list does not need reloading.
            int selectedTabPosition = displayTabAdapter.getPosition(selectedTab);

            tabsListView.setItemChecked(selectedTabPosition, false);
            checkedTabs.remove(selectedTab.getId());
            selectedTab.setChecked(false);
            selectedTab.setGrandTotal(tab.getGrandTotal());
            selectedTab.setStatus(TabStatus.DISCOUNTED);
            changeButtonsState();

            displayTabAdapter.notifyDataSetChanged();
        } else {
            // This is a cloud tab. Need to download it.
            downloadTabAndApplyDiscount(selectedTab, tabDiscount);
        }
    }

    @Override
    public void onSpillSelected() {
        DisplayTab selectedTab = selectedTabForAdminCodeEntry;

        // Returns quietly if no tab was stored.
        if (selectedTab == null) {
            Log.w(TAG, "The \"selectedTab\" is null");
            return;
        }

        if (selectedTab.isLocal()) {
            Tab tab = loadTab(selectedTab);
            // A null load means the tab row is gone, so the list is rebuilt from both DAOs
            // instead.
            if (tab == null) {
                Log.w(TAG, "Tried to load tab but got null");
                refreshTabListView();
                return;
            }
            // Spill drops tips, updates product statuses and sends the tab as an order with no
            // payment added, unlike walk below.
            tab.setStatus(TabStatus.SPILLED);
            tab.setTips(BigDecimal.ZERO);
            tab.changeTabProductsStatus();

            progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
            processOrder(selectedTab, tab, createOrderFromTab(tab));
        } else {
            // Cloud tab. Download it to apply the status change.
            downloadTabAndApplyStatus(selectedTab, TabStatus.SPILLED);
        }

    }

    @Override
    public void onWalkedSelected() {
        DisplayTab selectedTab = selectedTabForAdminCodeEntry;

        // Walk marks the tab WALKED, drops tips and adds a NO_PAYMENT_NEEDED payment before
        // sending the order.
        if (selectedTab.isLocal()) {
            Tab tab = loadTab(selectedTab);
            tab.setStatus(TabStatus.WALKED);
            tab.setTips(BigDecimal.ZERO);
            tab.changeTabProductsStatus();

            progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
            Order order = createOrderFromTab(tab);
            OrderPayment orderPayment = new OrderPayment();
            orderPayment.setType(TenderType.NO_PAYMENT_NEEDED);
            order.getPayments().add(orderPayment);
            processOrder(selectedTab, tab, order);
        } else {
            // Cloud tab. Download it to apply the status change.
            downloadTabAndApplyStatus(selectedTab, TabStatus.WALKED);
        }
    }

    @Override
    public void onCompSelected() {
        // Reuses the comp branch with the stored tab, including the gratuity choice.
        adminCodeTabPositiveClick(ADMIN_CODE_COMP_TAB_DIALOG);
    }

    @Override
    public void onDiscountSelected() {
        // Opens the discount dialog for the tab stored when the code dialog opened, not the
        // current selection.
        TabDiscountDialog dialog = TabDiscountDialog.newInstance(selectedTabForAdminCodeEntry);
        dialog.show(getFragmentManager(), "TabDiscountDialog");
    }

    @Override
    public void printItems(Tab tab, List<ShoppingCartItem> items) {
        // Callback from the item-selection dialog; prints the chosen items and, on success, leaves
        // this screen.
        printNewTabItems(tab, items);
    }

    private void changeButtonsState() {

        // The list's checked count decides which buttons work; an empty adapter forces it to zero
        // so stale choices cannot enable anything.
        int checkedItemsCount = tabsListView.getCheckedItemCount();
        if (tabsListView.getAdapter().getCount() == 0) {
            checkedItemsCount = 0;
        }

        // With nothing checked, only the create buttons work.
        if (checkedItemsCount == 0) {
            btnCloseTab.setEnabled(false);
            btnPrintTab.setEnabled(false);
            btnSpillTab.setEnabled(false);
            btnTabDiscount.setEnabled(false);
            btnDeleteTab.setEnabled(false);
            btnCompTab.setEnabled(false);
            btnMergeTabs.setEnabled(false);
            btnAddCartTab.setEnabled(false);
            ibtnCloseTab.setEnabled(false);
            ibtnPrintTab.setEnabled(false);
            ibtnEditTab.setEnabled(false);
            ibtnDeleteTab.setEnabled(false);
            ibtnMergeTabs.setEnabled(false);
            ibtnAddCartTab.setEnabled(false);
            btnCreateTab.setEnabled(true);
            ibtnCreateTab.setEnabled(true);

        } else if (checkedItemsCount == 1) {
            // With one tab checked, delete works, create and merge do not, and add-to-tab needs a
            // non-empty cart.
            btnDeleteTab.setEnabled(true);
            btnCreateTab.setEnabled(false);
            btnMergeTabs.setEnabled(false);
            ibtnDeleteTab.setEnabled(true);
            ibtnCreateTab.setEnabled(false);
            ibtnMergeTabs.setEnabled(false);
            // Add-to-tab depends on the cart snapshot, not on the selected tab.
            btnAddCartTab.setEnabled(shoppingCartItemList.size() > 0);
            ibtnAddCartTab.setEnabled(shoppingCartItemList.size() > 0);


            DisplayTab selectedTab = getSelectedTab();

            // Acts as "a tab is selected and it has items": close, comp, print, spill and edit
            // need both.
            if (selectedTab != null && (selectedTab == null || selectedTab.getTotalItemsCount() != 0)) {
                btnCloseTab.setEnabled(true);
                btnCompTab.setEnabled(true);
                btnPrintTab.setEnabled(true);
                btnSpillTab.setEnabled(true);
                ibtnCloseTab.setEnabled(true);
                ibtnEditTab.setEnabled(true);
                ibtnPrintTab.setEnabled(true);
                // Discount and edit stay enabled only for a tab at REGULAR_PRICE, so a tab already
                // discounted, comped or otherwise changed cannot be discounted again.
                if (selectedTab.getStatus() == TabStatus.REGULAR_PRICE) {
                    btnTabDiscount.setEnabled(true);
                    ibtnEditTab.setEnabled(true);
                } else {
                    btnTabDiscount.setEnabled(false);
                    ibtnEditTab.setEnabled(false);
                }

            } else {
                btnCloseTab.setEnabled(false);
                btnPrintTab.setEnabled(false);
                btnSpillTab.setEnabled(false);
                btnTabDiscount.setEnabled(false);
                btnCompTab.setEnabled(false);
                ibtnCloseTab.setEnabled(false);
                ibtnPrintTab.setEnabled(false);
                ibtnEditTab.setEnabled(false);
            }

        } else if (checkedItemsCount > 1) {
            // With two or more checked, only merge works.
            btnCloseTab.setEnabled(false);
            btnPrintTab.setEnabled(false);
            btnSpillTab.setEnabled(false);
            btnTabDiscount.setEnabled(false);
            btnDeleteTab.setEnabled(false);
            btnCompTab.setEnabled(false);
            btnCreateTab.setEnabled(false);
            btnAddCartTab.setEnabled(false);
            ibtnCloseTab.setEnabled(false);
            ibtnPrintTab.setEnabled(false);
            ibtnEditTab.setEnabled(false);
            ibtnDeleteTab.setEnabled(false);
            ibtnCreateTab.setEnabled(false);
            ibtnAddCartTab.setEnabled(false);
            btnMergeTabs.setEnabled(true);
            ibtnMergeTabs.setEnabled(true);
        }
    }

    /**
     * Each product is written according to its id: 0 means not yet stored, so it is saved; any
     * other id is updated.
     */
    public void saveAndUpdateTabProducts(Tab tab) {
        TabProductDao tabProductDao = new TabProductDao(this);
        for (TabProduct tabProduct : tab.getTabProducts()) {
            if (tabProduct.getId() != 0) {
                tabProductDao.update(tabProduct);
            } else {
                tabProductDao.save(tabProduct);
            }
        }
    }

    /**
     * Returns the first value HashMap iteration yields, which has no defined order, so this is
     * only meaningful with exactly one tab checked. Returns null when none are.
     */
    private DisplayTab getSelectedTab() {
        for (DisplayTab displayTab : checkedTabs.values()) {
            return displayTab;
        }
        return null;
    }

    /**
     * Builds a batch order for closing a local tab, or a closed cloud tab, from the tab's stored
     * totals and products.
     */
    private Order createOrderFromTab(Tab tab) {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        Order order = new Order();

        // Order id = tablet id, "-", stored timestamp string, "-", counter. Example: tablet 12,
        // timestamp "555", counter 40 gives "12-555-40", and 41 is stored. The same counter is
        // also advanced when creating cloud tabs, so ids from both paths do not repeat. apply()
        // updates the in-memory value at once and writes to disk later.
        long counter = sharedPref.getLong("com.garbevia.bestring.pref.ORDER_COUNTER", 0);
        String orderId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-" + sharedPref.getString("com.garbevia.bestring.pref.TIMESTAMP", "0") + "-" + counter;
        order.setOrderId(orderId);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", counter + 1);
        editor.apply();

        // Menu and location come from the cart singleton's menu; location group, user and name
        // come from preferences, with 0 or "" when missing.
        order.setMenuId(ShoppingCart.getInstance().getMenu().getId());
        order.setLocationId(ShoppingCart.getInstance().getMenu().getLocationId());
        order.setLocationGroupId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        order.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        order.setUsername(sharedPref.getString("com.garbevia.bestring.pref.USER_NAME", ""));
        order.setCurrency(ShoppingCart.getInstance().getShoppingCartCurrency());
        order.setTimestamp(Calendar.getInstance().getTimeInMillis());
        order.setIsTab(true);
        // The tab's name, status, open and close times and local flag travel with the order as its
        // tab summary.
        order.setTab(new OrderTab(tab.getName(), tab.getStatus(), tab.getOpenTimestamp(), tab.getCloseTimestamp(), tab.isLocal()));
        order.setGrandTotal(tab.getGrandTotal());
        // For tab orders, the grand total before variable charges equals the grand total.
        order.setGrandTotalBeforeVariableCharges(order.getGrandTotal());
        order.setTaxesTotal(tab.getTaxesTotal());
        order.setSubtotal(tab.getItemsTotal());
        // The empty list is handed to getCustomFeesAmount along with the request for the fee
        // total, and a copy of that list is stored on the order.
        ArrayList<AppliedCustomFee> appliedCustomFees = new ArrayList<>();
        order.setCustomFeeTotal(tab.getCustomFeesAmount(appliedCustomFees));
        order.setCustomFees(new ArrayList<>(appliedCustomFees));
        order.setItemsFromTab(tab.getTabProducts());
        order.setTabletId(sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        // Uses the transaction start time kept in the cart singleton.
        long transactionStartTime = ShoppingCart.getInstance().getTransactionStartTime();
        order.setTransactionStartTime(transactionStartTime);

        if (tab.getDiningPreference() != null) {
            order.setDiningPreference(tab.getDiningPreference());
        }

        return order;
    }

    /**
     * Sends the order in BATCH mode and handles the result on the main thread.
     */
    private void processOrder(DisplayTab selectedTab, Tab tab, Order order) {
        OrderManager orderManager = new OrderManager(this);
        // Observing on the main thread is needed because every callback touches views and dialogs.
        orderManager.processOrder(this, order, OrderSendingType.BATCH)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderResult -> {

                            // PROCESSED and BATCHED are handled the same way: the local tab row is
                            // deleted, its list row unchecked and removed, and the buttons
                            // refreshed.
                            if (orderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {

                                // delete all related
                                TabDao tabDao = new TabDao(this);
                                tabDao.delete(tab);

                                // The adapter position is read before removal, while the tab is
                                // still in filteredTabs.
                                tabsListView.setItemChecked(displayTabAdapter.getPosition(selectedTab), false);
                                checkedTabs.remove(selectedTab.getId());
                                allTabs.remove(selectedTab);

                                displayTabAdapter.remove(selectedTab);
                                displayTabAdapter.notifyDataSetChanged();

                                changeButtonsState();

                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (orderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_BATCHED) {

                                // delete all related
                                TabDao tabDao = new TabDao(this);
                                tabDao.delete(tab);

                                tabsListView.setItemChecked(displayTabAdapter.getPosition(selectedTab), false);
                                checkedTabs.remove(selectedTab.getId());
                                allTabs.remove(selectedTab);

                                displayTabAdapter.remove(selectedTab);
                                displayTabAdapter.notifyDataSetChanged();

                                changeButtonsState();

                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (orderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_VALIDATION_ERROR) {
                                // A validation error closes the progress dialog and shows nothing
                                // more here.
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any other result leaves the tab in place and shows the
                                // not-batched alert.
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DialogHelper.showOKAlert(this, R.string.dlg_msg_order_not_batched, R.string.dlg_title_order_not_batched);
                            }
                        },
                        ex -> {
                            // A thrown error is logged to Crashlytics and also leaves the tab in
                            // place.
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.recordException(ex);

                            Log.e(TAG, "Error saving Batched Order to database", ex);
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DialogHelper.showOKAlert(this, R.string.dlg_msg_order_not_batched, R.string.dlg_title_order_not_batched);
                        });
    }

    /**
     * Prints only the cart's items, which are the items new to this tab, not the tab's full
     * contents.
     */
    private void printKitchenAndBarNewItems(Tab tab) {
        // Print the new items; with nothing to print, just leave
        if (shoppingCartItemList.size() > 0) {
            // The temporary order exists only to feed the printers and is not saved.
            Order tempOrder = createOrderFromList(tab, shoppingCartItemList);
            printKitchenBarReceipts(tempOrder);
        } else {
            // With an empty cart nothing prints; the cart is cleared and the screen closes.
            ShoppingCart.getInstance().clear();
            finish();
        }
    }

    /**
     * With no kitchen or bar printer configured it finishes right away. When receipt options are
     * missing or disabled, nothing prints, and the cart is cleared before finishing.
     */
    protected void printKitchenBarReceipts(Order order) {

        ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions();

        // Kitchen and bar printers are checked before the receipt options.
        if (!ReceiptPrinterManager.isKitchenPrinterConfigured(this) && !ReceiptPrinterManager.isBarPrinterConfigured(this)) {
            ShoppingCart.getInstance().clear();
            finish();
        } else if (receiptOptions != null && receiptOptions.isEnabled()) {
            // The menu's copy counts for kitchen and bar are passed on.
            printKitchenBarReceipts(order, receiptOptions.getKitchenPrinterCopies(), receiptOptions.getBarPrinterCopies());
        } else {
            ShoppingCart.getInstance().clear();
            finish();
        }
    }

    /**
     * Printing runs on AsyncTask's thread pool and the result returns to the main thread. Success
     * clears the cart and closes the screen; cancelling a failure dialog does the same.
     */
    protected void printKitchenBarReceipts(Order order, int printKitchen, int printBar) {
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(getString(R.string.dlg_msg_printing_kitchen_bar_receipts));
        progressDialog.show(getFragmentManager(), "KitchenBarProgressDialogFragment");

        // Blocking printer work stays off the UI thread because of the subscribeOn call.
        ReceiptPrinterManager.printKitchenAndBarItems(this, order, printKitchen, printBar)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(printingJobResult -> {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only success clears the cart and finishes; any other result shows the
                    // printer error dialog.
                    if (printingJobResult.getType() == PrintingJobResult.SUCCESS) {
                        ShoppingCart.getInstance().clear();
                        finish();
                    } else {
                        // A retry resends only to the printers that failed. Example: kitchen done,
                        // bar failed with 2 copies, so the retry is (order, 0, 2).
                        DialogHelper.showPrinterErrorDialog(this, printingJobResult, (dialog, which) -> {
                                    printKitchenBarReceipts(order,
                                            printingJobResult.isPrintKitchenFailed() ? printKitchen : 0,
                                            printingJobResult.isPrintBarFailed() ? printBar : 0);
                                },
                                (dialog, which) -> {
                                    ShoppingCart.getInstance().clear();
                                    finish();
                                });
                    }
                }, throwable -> {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A thrown error has no per-printer detail, so the retry uses both original
                    // copy counts.
                    DialogHelper.showPrinterErrorDialog(this, new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, throwable.getMessage()), (dialog, which) -> {
                                printKitchenBarReceipts(order, printKitchen, printBar);
                            },
                            (dialog, which) -> {
                                ShoppingCart.getInstance().clear();
                                finish();
                            });
                    Log.e(TAG, "Unable to print", throwable);
                });
    }

    /**
     * Prints the chosen items on the receipt printer using the menu's receipt options; success or
     * cancel clears the cart and closes this screen.
     */
    private void printNewTabItems(Tab tab, List<ShoppingCartItem> items) {
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_printing));

        Order order = createOrderFromList(tab, items);

        // The result is handled on the main thread; no subscribeOn is set here.
        ReceiptPrinterManager.printItems(this, order, ShoppingCart.getInstance().getMenu().getReceiptOptions())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(printingJobResult -> {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success clears the cart and leaves the screen, just as after adding items.
                    if (printingJobResult.getType() == PrintingJobResult.SUCCESS) {
                        ShoppingCart.getInstance().clear();
                        finish();
                    } else {
                        // Retry reprints the whole chosen list.
                        DialogHelper.showPrinterErrorDialog(this, printingJobResult, (dialog, which) -> {
                                    printNewTabItems(tab, items);
                                },
                                (dialog, which) -> {
                                    ShoppingCart.getInstance().clear();
                                    finish();
                                });
                    }

                }, throwable -> {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A thrown error offers the same retry or cancel choice.
                    DialogHelper.showPrinterErrorDialog(this, new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, throwable.getMessage()), (dialog, which) -> {
                                printNewTabItems(tab, items);
                            },
                            (dialog, which) -> {
                                ShoppingCart.getInstance().clear();
                                finish();
                            });

                    Log.e(TAG, "Unable to print", throwable);
                });
    }

    /**
     * Builds an order for printing from a list of cart items; it gets no order id and does not
     * touch the order counter.
     */
    private Order createOrderFromList(Tab tab, List<ShoppingCartItem> items) {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        Menu menu = ShoppingCart.getInstance().getMenu();

        Order order = new Order();
        // Totals come from the items alone, not from the tab's stored totals.
        order.setTimestamp(Calendar.getInstance().getTimeInMillis());
        order.setMenuId(menu.getId());
        order.setCurrency(ShoppingCart.getInstance().getShoppingCartCurrency());
        order.setLocationId(menu.getLocationId());
        order.setLocationGroupId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        order.setIsTab(true);
        order.setTab(new OrderTab(tab.getName(), tab.getStatus(), tab.getOpenTimestamp(), tab.getCloseTimestamp(), tab.isLocal()));
        // The item count is the number of list entries, not a sum of quantities.
        order.setItemsCounter(items.size());
        order.setTaxesTotal(getTaxesTotal(items));
        order.setSubtotal(getItemsTotal(items));
        order.setOrderTotal(getOrderTotal(items));
        // The grand total equals the order total, items plus taxes, with no tips or fees.
        order.setGrandTotal(order.getOrderTotal());
        order.setItemsFromShoppingCart(items);
        order.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        order.setUsername(sharedPref.getString("com.garbevia.bestring.pref.USER_NAME", ""));
        order.setTabletId(sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        order.setOrderNote(tab.getOrderNote());

        if (tab.getDiningPreference() != null) {
            order.setDiningPreference(tab.getDiningPreference());
        }

        return order;
    }

    /**
     * Handles a card read from the swipe reader: validates it, then adds the cart to a tab with
     * the cardholder's name or creates one.
     */
    private void validateTracks(EmvSwipeData data) {
        // Any result other than VALID shows the card error, and dismissing it clears processing.
        CreditCardValidationResult result = CreditCardUtils.validateWalkerC2XData(data);
        if (result == CreditCardValidationResult.VALID) {
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // A card already stored as DECLINED for this location group is refused.
            final CreditCard creditCard = CreditCardUtils.findCreditCard(this, sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0), data);
            if (creditCard != null && creditCard.getStatus() == CreditCardStatus.DECLINED) {
                DialogHelper.showCreditCardErrorDialog(this, CreditCardValidationResult.DECLINED, ccErrorDialogDismissListener);
                return;
            } else {
                // Looks in allTabs for a tab whose name equals the card's tab name, ignoring case.
                final DisplayTab oldTab = getTabFromName(data.getTabName());
                if (oldTab != null) {
                    // Route tab walker to correct tab
                    if (oldTab.isLocal()) {
                        // A local tab gets the card attached to its DisplayTab;
                        // saveCartToTabAnExit copies it to the stored tab only if that tab has no
                        // card yet.
                        oldTab.setEmvPayment(data);
                        saveCartToTabAnExit(oldTab);
                    } else {
                        // A cloud tab gets the cart items; the card data is not added to it on
                        // this path.
                        downloadTabAndAddCart(oldTab);
                    }
                } else {
                    // No matching tab, so a new one is created with this card as its payment.
                    createTabWithPaymentAndExit(data);
                }
            }
        } else {
            // processing stays true on the success paths above until an error clears it or the
            // screen closes.
            DialogHelper.showCreditCardErrorDialog(this, result, ccErrorDialogDismissListener);
        }
    }

    /**
     * Dismissing a card error re-enables reads.
     */
    DialogInterface.OnClickListener ccErrorDialogDismissListener = (dialog, which) -> processing = false;

    /**
     * Adds the cart to a local tab, saves it, then prints the new items and closes the screen.
     */
    private void saveCartToTabAnExit(DisplayTab displayTab) {

        // The tab is loaded from the database with its products.
        Tab selectedTab = loadTab(displayTab);
        // Copies a card from the DisplayTab only if the stored tab has none, so the first card
        // attached stays.
        if (displayTab.getEmvPayment() != null && selectedTab.getEmvPayment() == null) {
            selectedTab.setEmvPayment(displayTab.getEmvPayment());
        }

        // Add the current cart items to the tab
        selectedTab.addCurrentShoppingCartItemsToTab(shoppingCartItemList);

        TabDao tabDao = new TabDao(this);
        tabDao.update(selectedTab);

        saveAndUpdateTabProducts(selectedTab);
        printKitchenAndBarNewItems(selectedTab);
    }

    /**
     * Builds an unsaved local Tab from the cart; callers set the name and save it, or, for cloud
     * tabs, use it only to print.
     */
    private Tab createTab() {
        Tab newTab = new Tab();

        // Refreshes the cart snapshot so the tab and the later print use the same items.
        shoppingCartItemList = ShoppingCart.getInstance().getShoppingCartItems();

        List<TabProduct> tabProducts = new ArrayList<>();

        // Each cart item becomes one TabProduct.
        for (ShoppingCartItem shoppingCartItem : shoppingCartItemList) {
            TabProduct tabProduct = new TabProduct(shoppingCartItem);
            tabProducts.add(tabProduct);
        }

        newTab.setTabProducts(tabProducts);
        newTab.setMenuId(ShoppingCart.getInstance().getMenu().getId());
        newTab.setLocationId(ShoppingCart.getInstance().getMenu().getLocationId());
        newTab.setServiceFeeTaxRate(ShoppingCart.getInstance().getMenu().getServiceFeeTaxRate());
        newTab.setOpenTimestamp(Calendar.getInstance().getTimeInMillis());

        // Dining preference and promotions are copied only when the cart has them; the promotion
        // list is copied into a new list.
        if (ShoppingCart.getInstance().getDiningPreference() != null) {
            newTab.setDiningPreference(ShoppingCart.getInstance().getDiningPreference());
        }

        newTab.setOrderNote(ShoppingCart.getInstance().getOrderNote());

        if (ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions() != null) {
            newTab.setDisplayMultiProductDiscountPromotions(new ArrayList<>(ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions()));
        }

        return newTab;
    }

    /**
     * Builds the request body for a new cloud tab from the cart and advances the shared order
     * counter.
     */
    private CloudTabToCreate generateCloudTabToCreate() {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        CloudTabToCreate newCloudTab = new CloudTabToCreate();

        // Same id scheme as createOrderFromTab. Example: tablet 7, timestamp "555", counter 3
        // gives "7-555-3", and 4 is stored.
        long counter = sharedPref.getLong("com.garbevia.bestring.pref.ORDER_COUNTER", 0);
        String tabletGeneratedId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0)
                + "-" + sharedPref.getString("com.garbevia.bestring.pref.TIMESTAMP", "0")
                + "-" + counter;

        newCloudTab.setTabletGeneratedId(tabletGeneratedId);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", counter + 1);
        editor.apply();

        newCloudTab.setTabletId(sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        newCloudTab.setOrderNote(ShoppingCart.getInstance().getOrderNote());
        newCloudTab.setMenuId(ShoppingCart.getInstance().getMenu().getId());
        newCloudTab.setLocationId(ShoppingCart.getInstance().getMenu().getLocationId());
        newCloudTab.setLocationGroupId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        newCloudTab.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        // The grand total includes tip, and the items count comes from the cart's counter.
        newCloudTab.setGrandTotal(ShoppingCart.getInstance().getGrandTotalWithTip());
        newCloudTab.setTotalItemsCount(ShoppingCart.getInstance().getItemsCounter());
        newCloudTab.setTaxesTotal(ShoppingCart.getInstance().getTaxesTotal());
        newCloudTab.setSubtotal(ShoppingCart.getInstance().getItemsTotal());
        // CASH is the default icon; card brand icons replace it when a card payment is added.
        newCloudTab.setIcon(CloudTabIcon.CASH);
        newCloudTab.setTabStatus(TabStatus.REGULAR_PRICE);
        newCloudTab.setServiceFee(BigDecimal.ZERO);
        newCloudTab.setServiceFeeRate(0);
        newCloudTab.setServiceFeeTax(BigDecimal.ZERO);
        newCloudTab.setServiceFeeTaxRate(ShoppingCart.getInstance().getMenu().getServiceFeeTaxRate());
        newCloudTab.setOpenTimestamp(Calendar.getInstance().getTimeInMillis());
        // The round-up donation is included only when the cart has it enabled, otherwise zero.
        newCloudTab.setRoundUpDonationTotal(ShoppingCart.getInstance().isRoundUpDonationEnabled() ? ShoppingCart.getInstance().getRoundUpDonationTotal() : BigDecimal.ZERO);

        if (ShoppingCart.getInstance().getDiningPreference() != null) {
            newCloudTab.setDiningPreference(ShoppingCart.getInstance().getDiningPreference());
        }

        shoppingCartItemList = ShoppingCart.getInstance().getShoppingCartItems();

        List<CloudTabItem> tabProducts = new ArrayList<>();

        // Each item's sub-item, modifier and discount figures are recalculated before conversion,
        // so the server gets fresh values.
        for (ShoppingCartItem shoppingCartItem : shoppingCartItemList) {
            shoppingCartItem.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
            CloudTabItem item = new CloudTabItem(shoppingCartItem);
            tabProducts.add(item);
        }

        newCloudTab.setItems(tabProducts);

        return newCloudTab;
    }

    /**
     * Creates a tab from a swipe with no matching tab, with three outcomes: ask for a name, post a
     * cloud tab, or save a local tab.
     */
    private void createTabWithPaymentAndExit(EmvSwipeData data) {
        // A blank cardholder name keeps the card and opens the create dialog under the walker tag;
        // nothing is saved until a name is entered.
        if (data.getCardholderName().trim().isEmpty()) {
            // Nothing is saved until the name is typed
            processing = false;
            // processing is cleared above so later swipes are read while the dialog is open.
            emvSwipeData = data;
            ArrayList<String> menuTabsArray = new ArrayList<>();
            if (allTabs.size() > 0) {
                for (DisplayTab displayTab : allTabs) {
                    menuTabsArray.add(displayTab.getTabName());
                }
            }
            CreateTabDialog dialog = CreateTabDialog.newInstance(menuTabsArray);
            dialog.show(getFragmentManager(), TAG_CREATE_TAB_WALKER_NO_NAME);
        } else if (ShoppingCart.getInstance().getMenu().isCloudTabEnabled()) {

            // New cloud tab
            CloudTabToCreate cloudTabToCreate = generateCloudTabToCreate();
            // The card's tab name becomes the new tab's name.
            cloudTabToCreate.setName(data.getTabName());

            CloudTabPayment payment = new CloudTabPayment();
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // The counter is read again after generateCloudTabToCreate already advanced it, so the
            // payment id is built from the next value. Example: counter 5 gives tab id "T-S-5",
            // payment base "T-S-6", payment id "T-S-6-T-1", and the counter ends at 7.
            long counter = sharedPref.getLong("com.garbevia.bestring.pref.ORDER_COUNTER", 0);
            String tabletGeneratedId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0)
                    + "-" + sharedPref.getString("com.garbevia.bestring.pref.TIMESTAMP", "0")
                    + "-" + counter;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", counter + 1);
            editor.apply();

            // Payment tablet generated id: generated id + "-" + tablet id + "-1"
            String tabletPaymentGeneratedId = tabletGeneratedId + "-" + sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-1";
            // The payment is sent in real time as a credit swipe for the full grand total, with
            // surcharge added when the menu enables it.
            payment.setOrderPaymentTabletGeneratedId(tabletPaymentGeneratedId);
            payment.setSendType(Order.SendType.REAL_TIME);
            payment.setType(TenderType.CREDIT_SWIPE);
            payment.setEmvSwipeData(data);
            payment.setAmount(cloudTabToCreate.getGrandTotal());
            payment.setAmountBeforeTip(cloudTabToCreate.getGrandTotal());
            if (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().isSurchargeEnabled()) {
                payment.setSurchargePercentage(ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSurchargePercentage());
                CreditCardUtils.calculateSurcharge(payment);
            }
            cloudTabToCreate.setPayments(new ArrayList<>());
            cloudTabToCreate.getPayments().add(payment);

            // Card brand icon as in onCreateTabPositiveClick; other types keep CASH.
            switch (payment.getEmvSwipeData().getType()) {
                case VISA:
                    cloudTabToCreate.setIcon(CloudTabIcon.VISA);
                    break;
                case MASTER_CARD:
                    cloudTabToCreate.setIcon(CloudTabIcon.MASTER_CARD);
                    break;
                case AMERICAN_EXPRESS:
                    cloudTabToCreate.setIcon(CloudTabIcon.AMERICAN_EXPRESS);
                    break;
                case DISCOVER:
                    cloudTabToCreate.setIcon(CloudTabIcon.DISCOVER);
                    break;
            }

            // New tab for cloud tabs config
            sendNewCloudTab(cloudTabToCreate);
        } else {
            // Local path: save the tab with the card attached, then print the new items.
            Tab newTab = createTab();
            newTab.setName(data.getTabName());
            newTab.setEmvPayment(data);

            TabDao tabDao = new TabDao(this);
            tabDao.save(newTab);

            printKitchenAndBarNewItems(newTab);
        }
    }

    /**
     * Returns the first tab in allTabs, whatever the current filter, whose name matches ignoring
     * case, or null.
     */
    private DisplayTab getTabFromName(String name) {
        for (DisplayTab displayTab : allTabs) {
            if (displayTab.getTabName().equalsIgnoreCase(name)) {
                return displayTab;
            }
        }

        return null;
    }

    /**
     * Loads a local tab with its products; returns null when no row has that id.
     */
    private Tab loadTab(DisplayTab displayTab) {
        TabDao tabDao = new TabDao(this, FetchType.EAGER);
        Tab tab = new Tab();
        tab.setId(displayTab.getId());
        return tabDao.findOneByExample(tab);
    }

    /**
     * Sums full-precision item taxes and rounds once at the end, HALF_UP to 2 places. Example:
     * 1.005 + 2.001 = 3.006, which becomes 3.01.
     */
    public BigDecimal getTaxesTotal(List<ShoppingCartItem> shoppingCartItems) {
        BigDecimal total = BigDecimal.ZERO;

        for (ShoppingCartItem item : shoppingCartItems) {
            total = total.add(item.getTotalTax());
        }

        // Rounding the sum, not each item, avoids adding up per-item rounding errors.
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Same pattern for item prices.
     */
    public BigDecimal getItemsTotal(List<ShoppingCartItem> shoppingCartItems) {
        BigDecimal total = BigDecimal.ZERO;

        for (ShoppingCartItem item : shoppingCartItems) {
            total = total.add(item.getTotalPrice());
        }

        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Items and taxes are each rounded before adding. Example: items 10.004 become 10.00 and taxes
     * 0.825 become 0.83, for a total of 10.83.
     */
    public BigDecimal getOrderTotal(List<ShoppingCartItem> shoppingCartItems) {
        BigDecimal itemsTotal = getItemsTotal(shoppingCartItems);
        return itemsTotal.add(getTaxesTotal(shoppingCartItems)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Receives reader results. Ignored while processing is true, which a read card sets until its
     * tab is saved or its error is shown. A read card is validated, a bad swipe shows an error, and
     * other results are ignored.
     */
    private BroadcastReceiver emvSwipeReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each reader broadcast registered in onResume.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops reads while a previous card is still being handled.
            if (processing) {
                return;
            }
            // The result and card data arrive as serializable extras from the device broadcast.
            BBDeviceController.CheckCardResult checkCardResult = (BBDeviceController.CheckCardResult) intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_RESULT");
            Serializable creditCardData = intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA");
            Map<String, String> creditCardMap = null;
            if (creditCardData != null) {
                // The cast is unchecked; a value that is not a Map throws ClassCastException,
                // which is logged, and creditCardMap stays null.
                try {
                    creditCardMap = (Map<String, String>) creditCardData;
                } catch (ClassCastException e) {
                    Log.e(TAG, "Unable to cast the C2X Walker answer", e);
                }
            }

            // Only a magnetic read with card data goes on to validation, and processing is set
            // first so repeat reads are ignored.
            if (checkCardResult == BBDeviceController.CheckCardResult.MSR && creditCardMap != null) {
                EmvSwipeData emvSwipeData = new EmvSwipeData(creditCardMap);
                processing = true;
                validateTracks(emvSwipeData);
            } else if (checkCardResult == BBDeviceController.CheckCardResult.BAD_SWIPE) {
                // A bad swipe shows an error without setting processing.
                DialogHelper.showCreditCardErrorDialog(TabsHomeActivity.this, CreditCardValidationResult.BAD_SWIPE, ccErrorDialogDismissListener);
            }
        }
    };

    /**
     * Posts a new cloud tab; on success records a local summary and prints the new items, which
     * closes the screen.
     */
    private void sendNewCloudTab(CloudTabToCreate cloudTabToCreate) {
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.wait_creating_tab));

        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.POST, "/api/v1/tabs", AddCloudTabResponse.class, cloudTabToCreate,
                response -> {
                    // Success needs both an OK code and content carrying the server's tab and
                    // order ids.
                    if (response.code == FCSResponse.Code.OK && response.content != null) {
                        SummarizedCloudTab summarizedCloudTab = new SummarizedCloudTab();
                        summarizedCloudTab.setId(response.content.getTabId());
                        summarizedCloudTab.setOrderId(response.content.getOrderId());
                        summarizedCloudTab.setName(cloudTabToCreate.getName());
                        summarizedCloudTab.setIcon(cloudTabToCreate.getIcon());
                        summarizedCloudTab.setGrandTotal(cloudTabToCreate.getGrandTotal().doubleValue());
                        summarizedCloudTab.setLocationGroupId(cloudTabToCreate.getLocationGroupId());
                        summarizedCloudTab.setMenuId(cloudTabToCreate.getMenuId());
                        summarizedCloudTab.setLocked(false);
                        summarizedCloudTab.setStatus(cloudTabToCreate.getTabStatus());
                        summarizedCloudTab.setTotalItemsCount(cloudTabToCreate.getTotalItemsCount());

                        // The summary is stored with the server ids and the request's values,
                        // unlocked, so the list can show it before the next sync.
                        CloudTabDao cloudTabDao = new CloudTabDao(this);
                        cloudTabDao.save(summarizedCloudTab);

                        // An unsaved local Tab with the server id and name is built only to print
                        // the kitchen and bar tickets.
                        Tab tab = createTab();
                        tab.setId(summarizedCloudTab.getId());
                        tab.setName(summarizedCloudTab.getName());
                        tab.setOrderNote(cloudTabToCreate.getOrderNote());

                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Printing ends by clearing the cart and finishing, unless the user
                        // chooses to retry.
                        printKitchenAndBarNewItems(tab);

                    } else {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On failure, processing is cleared so another swipe can be read.
                        processing = false;
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_creating_tab, response.message), R.string.dlg_title_error_creating_tab);
                    }
                },
                error -> {
                    Log.e(TAG, "Error sending the cloud tab", error);
                    processing = false;

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogHelper.showVolleyError(this, error);
                }
        );
    }

    /**
     * Downloads a cloud tab with a lock, adds the cart items to it and sends the update.
     */
    private void downloadTabAndAddCart(DisplayTab selectedTab) {
        downloadCloudTab(selectedTab, (cloudTab, progressDialog) -> {

            // The download callback returns the products that must be sent, new or changed.
            List<TabProduct> itemsToUpdate = cloudTab.addCurrentShoppingCartItemsToCloudTab(shoppingCartItemList);

            // Set the same Multi Product Discounts
            if (ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions() != null && !ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions().isEmpty()) {
                // The cart's promotions are copied onto the tab only when there are any.
                cloudTab.setDisplayMultiProductDiscountPromotions(ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions());
            }

            // The same progress dialog is passed on so the update step dismisses it.
            sendCloudTabToAddItems(cloudTab, itemsToUpdate, progressDialog);
        }, false);
    }

    /**
     * Builds the update body from the changed products and sends it in adding-items mode, which
     * prints afterwards.
     */
    private void sendCloudTabToAddItems(CloudTab cloudTab, List<TabProduct> itemsToUpdate, ProgressDialog progressDialog) {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        CloudTabToUpdate newTab = new CloudTabToUpdate(cloudTab, sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));

        // Flags products whose product has a tax rate above 0 and a positive total but zero tax.
        boolean sendTaxError = false;
        for (TabProduct item : itemsToUpdate) {
            CloudTabItem newItem = new CloudTabItem(item);
            // A positive id marks an existing item to update, and id 0 a new one; any other id is
            // in neither list.
            if (item.getId() > 0) {
                newTab.getItemsToUpdate().add(newItem);
            } else if (item.getId() == 0) {
                newTab.getItemsToCreate().add(newItem);
            }

            // One non-fatal Crashlytics report per send, however many items match.
            if (item.getProduct().getTaxRate() > 0 && newItem.getTotalPrice().compareTo(BigDecimal.ZERO) > 0
                    && newItem.getTax().compareTo(BigDecimal.ZERO) == 0) {
                sendTaxError = true;
            }
        }

        if (sendTaxError) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(new Exception("Cloud tab with id " + cloudTab.getId() + " has order items with tax in 0"));
        }

        // true makes sendCloudTabToUpdate print the new items instead of simply finishing.
        sendCloudTabToUpdate(newTab, cloudTab, progressDialog, true);
    }

    /**
     * Called with the downloaded tab and the progress dialog, which is still showing; the callee
     * must dismiss it or pass it on.
     */
    private interface CloudTabDownloadListener {
        void onCloudTabDownloaded(CloudTab cloudTab, ProgressDialog progressDialog);
    }

    /**
     * Asks the server to unlock one cloud tab; on OK clears the local lock flag and calls the
     * listener.
     */
    private void unlockTab(long cloudTabId, ProgressDialog progressDialog, CloudTabUnlockListener listener) {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Unlocking is a PUT on the v2 tab path with the tablet id and current time.
        String path = String.format(Locale.US, "/api/v2/tabs/%d?tabletId=%d&timestamp=%d", cloudTabId, sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                Calendar.getInstance().getTimeInMillis());
        VolleyManager.executeNewGsonRequest(Request.Method.PUT, path, GenericResponse.class,
                response -> {
                    // The dialog is dismissed first, whatever the outcome.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The local summary is updated only if it exists, but the listener runs on
                    // every OK.
                    if (response.code == FCSResponse.Code.OK) {
                        CloudTabDao cloudTabDao = new CloudTabDao(this);
                        SummarizedCloudTab example = new SummarizedCloudTab();
                        example.setId(cloudTabId);
                        example = cloudTabDao.findOneByExample(example);
                        if (example != null) {
                            example.setLocked(false);
                            cloudTabDao.update(example);
                        }

                        listener.onTabUnlocked();
                    } else {
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_unlock_error_contact_admin, R.string.dlg_title_unlock_error);
                    }
                },
                error -> {
                    Log.e(TAG, "Unable to unlock tab", error);
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogHelper.showOKAlert(this, R.string.dlg_msg_unlock_error_contact_admin, R.string.dlg_title_unlock_error);
                });
    }

    /**
     * Downloads a cloud tab with a lock, applies the tab discount to products at REGULAR_PRICE,
     * and sends the status change.
     */
    private void downloadTabAndApplyDiscount(DisplayTab selectedTab, BigDecimal tabDiscount) {
        downloadCloudTab(selectedTab, (cloudTab, progressDialog) -> {
            // The tab status is set before products are changed, the same order as the local
            // discount.
            cloudTab.setStatus(TabStatus.DISCOUNTED);
            for (TabProduct tabProduct : cloudTab.getTabProducts()) {
                if (tabProduct.getStatus() == ProductStatus.REGULAR_PRICE) {
                    tabProduct.addDiscount(DiscountType.TAB_DISCOUNTED, tabDiscount, true);
                }
            }
            sendCloudTabToChangeStatus(cloudTab, progressDialog);
        }, false);
    }

    /**
     * Sends every product of the tab as update or create, then finishes the screen on success.
     */
    private void sendCloudTabToChangeStatus(CloudTab cloudTab, ProgressDialog progressDialog) {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        CloudTabToUpdate newTab = new CloudTabToUpdate(cloudTab, sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));

        // Unlike the add-items path, there is no zero-tax check here.
        for (TabProduct item : cloudTab.getTabProducts()) {
            CloudTabItem newItem = new CloudTabItem(item);
            if (item.getId() > 0) {
                newTab.getItemsToUpdate().add(newItem);
            } else if (item.getId() == 0) {
                newTab.getItemsToCreate().add(newItem);
            }
        }

        // false makes a successful update finish the screen instead of printing.
        sendCloudTabToUpdate(newTab, cloudTab, progressDialog, false);
    }

    /**
     * Downloads a cloud tab with a lock and applies the given status to it and its products.
     */
    private void downloadTabAndApplyStatus(DisplayTab selectedTab, TabStatus newStatus) {
        downloadCloudTab(selectedTab, (cloudTab, progressDialog) -> {
            // Comp on a tab with tips offers keep gratuity, discard gratuity, or cancel, as for
            // local tabs.
            if (newStatus == TabStatus.COMPLEMENTARY && cloudTab.getTips().compareTo(BigDecimal.ZERO) > 0) {
                DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_comp_tab_with_tips, DisplayPriceFormatter.format(cloudTab.getTips(),
                        ShoppingCart.getInstance().getShoppingCartCurrency())), R.string.dlg_title_close_tab_without_tips, (dialog, which) -> {
                            // Keeping gratuity hands the tab to the cloud tab screen to collect
                            // the tips.
                            sendCloudTabToCompAndPayGratuity(cloudTab, progressDialog);
                }, R.string.btn_keep_gratuity, (dialog, which) -> {
                    // Discarding applies the comp status to the tab and products and sends them;
                    // the tips are left on the tab here.
                    cloudTab.setStatus(newStatus);
                    cloudTab.changeTabProductsStatus();
                    sendCloudTabToChangeStatus(cloudTab, progressDialog);
                }, R.string.btn_discard_gratuity, (dialog, which) -> {
                    // Cancel only closes the progress dialog.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, R.string.cancel);
            } else {
                cloudTab.setStatus(newStatus);
                cloudTab.changeTabProductsStatus();
                sendCloudTabToChangeStatus(cloudTab, progressDialog);
            }
        }, false);
    }

    /**
     * Deletes one cloud tab on the server and closes the screen on success.
     */
    private void sendCloudTabToDelete(DisplayTab selectedTab) {
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dialog_please_wait_title));

        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // The id goes in the path; user id, tablet id and current time go in the query.
        String path = String.format(Locale.US, "/api/v1/tabs/%d?userId=%d&tabletId=%d&timestamp=%d", selectedTab.getId(), sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0),
                sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), Calendar.getInstance().getTimeInMillis());
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.DELETE, path, GenericResponse.class, null,
                response -> {

                    // Any response starts the cloud tab sync service, before checking the code.
                    startService(new Intent(this, CloudTabService.class));

                    if (response.code == FCSResponse.Code.OK) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The tab was deleted. Nothing more to do, just leave this screen.
                        finish();
                    } else {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_deleting_tab, response.message), R.string.dlg_title_error_deleting_tab);
                    }
                },
                error -> {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogHelper.showVolleyError(this, error);
                }
        );
    }

    /**
     * Sends the tab update with unlock=true, then records the result locally. The add-items flag
     * chooses between printing and finishing.
     */
    private void sendCloudTabToUpdate(CloudTabToUpdate cloudTabToUpdate, CloudTab cloudTab, ProgressDialog progressDialog, boolean isAddingItems) {
        cloudTabToUpdate.setTimestamp(Calendar.getInstance().getTimeInMillis());
        // unlock=true asks the server to release the tab's lock in the same call.
        String path = String.format(Locale.US, "/api/v1/tabs/%d?unlock=%b", cloudTab.getId(), true);
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.PUT, path, GenericResponse.class, cloudTabToUpdate,
                response -> {
                    // OK: open tabs get their summary refreshed; any other status counts as
                    // closed.
                    if (response.code == FCSResponse.Code.OK) {

                        // DISCOUNTED and REGULAR_PRICE are the statuses still open, so the summary
                        // takes the new total, status and count and is marked unlocked.
                        if (cloudTab.getStatus() == TabStatus.DISCOUNTED || cloudTab.getStatus() == TabStatus.REGULAR_PRICE) {
                            // Tab still open: update the local summary and clear its lock flag
                            SummarizedCloudTab example = new SummarizedCloudTab();
                            example.setId(cloudTab.getId());
                            CloudTabDao cloudTabDao = new CloudTabDao(this);
                            example = cloudTabDao.findOneByExample(example);
                            example.setGrandTotal(cloudTab.getGrandTotal().doubleValue());
                            example.setLocked(false);
                            example.setStatus(cloudTab.getStatus());
                            example.setTotalItemsCount(cloudTab.getProductsCounter());
                            cloudTabDao.update(example);
                        } else {
                            // Delete the tab since it was closed
                            SummarizedCloudTab example = new SummarizedCloudTab();
                            // Any other status, for example SPILLED, COMPLEMENTARY or VOIDED,
                            // removes the summary and saves a history order.
                            example.setId(cloudTab.getId());
                            CloudTabDao cloudTabDao = new CloudTabDao(this);
                            cloudTabDao.delete(example);

                            // The history order gets the tab's own tablet-generated id instead of
                            // the new id createOrderFromTab assigned.
                            Order order = createOrderFromTab(cloudTab);
                            order.setOrderId(cloudTab.getOrderTabletGeneratedId());
                            OrderManager orderManager = new OrderManager(this);
                            orderManager.saveRealTimeHistoricalOrder(this, order);
                        }

                        // The sync service is started after every successful update.
                        startService(new Intent(this, CloudTabService.class));

                        // Adding items prints the new ones, which ends by finishing; other updates
                        // finish right away.
                        if (isAddingItems) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Print new items
                            printKitchenAndBarNewItems(cloudTab);
                        } else {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    } else {
                        // A failed response clears processing, changes the dialog message, and
                        // unlocks the tab; the error alert is shown only after the unlock
                        // succeeds.
                        processing = false;
                        progressDialog.setMessage(getString(R.string.dlg_msg_error_tab_change_status_unlock_tab));
                        unlockTab(cloudTab.getId(), progressDialog, () -> DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_tab_change_status_response_message, response.message),
                                R.string.dlg_title_error_updating_tab));
                    }
                },
                error -> {
                    Log.e(TAG, "Failed to send the items", error);
                    processing = false;
                    progressDialog.setMessage(getString(R.string.dlg_msg_error_tab_change_status_unlock_tab));
                    // A network error follows the same unlock-first path.
                    unlockTab(cloudTab.getId(), progressDialog, () -> DialogHelper.showVolleyError(this, R.string.dlg_title_error_updating_tab, error));
                }
        );
    }

    /**
     * Downloads the full cloud tab and returns the result via callback.
     *
     * @param selectedTab The tab to download.
     * @param listener    The listener that will handle the download.
     */
    private void downloadCloudTab(DisplayTab selectedTab, CloudTabDownloadListener listener, boolean readOnly) {
        // Creates the progress dialog, then fetches through the overload below, which hands the
        // dialog on.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dialog_please_wait_title));
        downloadCloudTab(selectedTab, listener, progressDialog, readOnly);
    }

    /**
     * Fetches the full tab from the v3 path. readOnly asks the server not to lock it; when false,
     * the local summary is also marked locked.
     */
    private void downloadCloudTab(DisplayTab selectedTab, CloudTabDownloadListener listener, ProgressDialog progressDialog, boolean readOnly) {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // The query carries tablet id, user id, current time and the readOnly flag.
        String path = String.format(Locale.US, "/api/v3/tabs/%d?tabletId=%d&userId=%d&timestamp=%d&readOnly=%b", selectedTab.getId(), sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0), Calendar.getInstance().getTimeInMillis(), readOnly);
        VolleyManager.executeNewGsonRequest(Request.Method.GET, path, FullCloudTabResponse.class, response -> {
            if (response.code == FCSResponse.Code.OK) {
                CloudTab cloudTab = new CloudTab(this, response.content);
                // Only a locking download marks the local summary locked before the callback runs.
                if (!readOnly) {
                    updateSummarizedCloudTabLockFlag(selectedTab, true);
                }
                listener.onCloudTabDownloaded(cloudTab, progressDialog);
            } else if (response.message != null && response.message.contains("currently locked")) {
                processing = false;
                // Marks the summary only when the list still shows the tab unlocked.
                if (!selectedTab.isLocked()) {
                    updateSummarizedCloudTabLockFlag(selectedTab, true);
                }
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog is dismissed before the unlock offer appears.
                showUnlockOptionDialog(selectedTab, response.message);
            } else {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Other failures clear processing and show the server message.
                processing = false;
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_fetching_tab, response.message), R.string.dlg_title_error_fetching_tab);
            }

        }, error -> {
            // Network errors clear processing too.
            processing = false;
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DialogHelper.showVolleyError(this, error);
        });
    }

    /**
     * Shows the fetch error with Unlock and Cancel; Unlock asks for the manager code, then calls
     * the server unlock.
     */
    private void showUnlockOptionDialog(DisplayTab selectedTab, String message) {
        DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_error_fetching_tab, message), R.string.dlg_title_error_fetching_tab, (dialog, which) -> {
            // A lambda serves as the code listener, so onAdminCodeEntered does not run for this
            // dialog.
            AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getManagerCode(), R.string.dlg_title_manager_code, getString(R.string.manager_code), dialogFragment -> {
                ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, "");
                // After a successful unlock, unlockTab has already cleared the stored flag, so
                // this call finds the summary unlocked and updates the on-screen DisplayTab and
                // list to match.
                unlockTab(selectedTab.getId(), progressDialog, () -> updateSummarizedCloudTabLockFlag(selectedTab, false));
            });
            adminCodeEntryDialog.show(getFragmentManager(), "AdminCodeEntryDialog");
        }, R.string.btn_unlock, (dialog, which) -> {

        }, R.string.btn_cancel);
    }

    /**
     * Changes the lock flag only when the stored summary exists and is unlocked. Setting true on
     * an unlocked tab works; setting false on a locked one does nothing.
     */
    private void updateSummarizedCloudTabLockFlag(DisplayTab selectedTab, boolean locked) {
        CloudTabDao dao = new CloudTabDao(this);
        SummarizedCloudTab example = new SummarizedCloudTab();
        example.setId(selectedTab.getId());
        SummarizedCloudTab dt = dao.findOneByExample(example);
        // The DisplayTab is changed only together with the stored summary, and the list is then
        // redrawn.
        if (dt != null && !dt.isLocked()) {
            dt.setLocked(locked);
            dao.update(dt);
            selectedTab.setLocked(locked);
            displayTabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gets the merge destination: a local tab is loaded directly, a cloud tab is downloaded with a
     * lock, and then the sources are fetched.
     */
    private void getDestinationTabForMerge(ArrayList<DisplayTab> sourceTabs, DisplayTab destinationTab) {
        // For a local destination a new progress dialog is opened here; for a cloud destination
        // the download's own dialog is passed on.
        if (destinationTab.isLocal()) {
            // Local tab to merge with. Get its items.
            TabDao tabDao = new TabDao(this, FetchType.EAGER);
            Tab example = new Tab();
            example.setId(destinationTab.getId());
            Tab tab = tabDao.findOneByExample(example);

            // Start processing the source tabs
            ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dialog_please_wait_title));
            // The same dialog follows the merge until the end.
            downloadSourceTabsForMerge(sourceTabs, tab, progressDialog);
        } else {
            // Cloud tab destination. Download it, then do the merge.
            downloadCloudTab(destinationTab, (cloudTab, downloadDialog) -> downloadSourceTabsForMerge(sourceTabs, cloudTab, downloadDialog), false);
        }
    }

    /**
     * Splits the sources into local and cloud, loads the local ones, fetches all cloud ones in one
     * request, then merges.
     */
    private void downloadSourceTabsForMerge(ArrayList<DisplayTab> sourceDisplayTabs, Tab destinationTab, ProgressDialog progressDialog) {
        ArrayList<DisplayTab> localDisplayTabs = new ArrayList<>();
        ArrayList<DisplayTab> cloudDisplayTabs = new ArrayList<>();
        ArrayList<Long> localTabIds = new ArrayList<>();
        ArrayList<Long> cloudTabIds = new ArrayList<>();
        // Ids are kept per kind so the right store can delete them after the merge.
        for (DisplayTab sourceTab : sourceDisplayTabs) {
            if (sourceTab.isLocal()) {
                localDisplayTabs.add(sourceTab);
                localTabIds.add(sourceTab.getId());
            } else {
                cloudDisplayTabs.add(sourceTab);
                cloudTabIds.add(sourceTab.getId());
            }
        }

        // Local tabs are added first, then cloud tabs in response order.
        ArrayList<Tab> sourceTabs = new ArrayList<>();
        if (localDisplayTabs.size() > 0) {
            TabDao tabDao = new TabDao(this, FetchType.EAGER);
            for (DisplayTab localDisplayTab : localDisplayTabs) {
                Tab example = new Tab();
                example.setId(localDisplayTab.getId());
                sourceTabs.add(tabDao.findOneByExample(example));
            }
        }

        // The cloud sources come from one GET on the v2 tabs path with comma-joined ids.
        if (cloudDisplayTabs.size() > 0) {
            SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // getIdsForUri needs a non-empty list, which holds here because this branch runs only
            // when cloud sources exist.
            String path = String.format(Locale.US, "/api/v2/tabs?tabIds=%s&tabletId=%d&userId=%d&timestamp=%d", getIdsForUri(cloudTabIds),
                    sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0), Calendar.getInstance().getTimeInMillis());
            VolleyManager.executeNewGsonRequest(Request.Method.GET, path, FullCloudTabsResponse.class, null, response -> {
                if (response.code == FCSResponse.Code.OK) {
                    for (FullCloudTabContent fullCloudTabContent : response.content) {
                        sourceTabs.add(new CloudTab(this, fullCloudTabContent));
                    }

                    // The merge starts only after all cloud sources arrive.
                    doMergeTabs(destinationTab, sourceTabs, localTabIds, cloudTabIds, progressDialog);
                } else {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_error_fetching_tab, response.message), R.string.dlg_title_error_fetching_tab);
                }
            }, error -> {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogHelper.showVolleyError(this, error);
            });
        } else {
            // There are only local tabs. All tabs were downloaded. Just do the merge.
            doMergeTabs(destinationTab, sourceTabs, localTabIds, cloudTabIds, progressDialog);
        }
    }

    /**
     * Appends each source's products to the destination, then saves where the destination lives
     * and deletes every source.
     */
    private void doMergeTabs(Tab destinationTab, ArrayList<Tab> sourceTabs, ArrayList<Long> localTabsToDelete, ArrayList<Long> cloudTabsToDelete, ProgressDialog progressDialog) {
        for (Tab sourceTab : sourceTabs) {
            // Sources with no products add nothing but are still deleted.
            if (sourceTab.getProductsCounter() > 0) {
                destinationTab.addTabItemsToTab(sourceTab.getTabProducts());
            }
        }

        // Local destination: update the tab and its products, delete the local sources, then ask
        // the server to delete the cloud sources.
        if (destinationTab.isLocal()) {
            // Save the local destination. Delete everything else (locals and clouds).
            TabDao tabDao = new TabDao(this);
            tabDao.update(destinationTab);
            saveAndUpdateTabProducts(destinationTab);

            // Local sources are deleted by id before any server call.
            for (Long tabId : localTabsToDelete) {
                Tab example = new Tab();
                example.setId(tabId);
                tabDao.delete(example);
            }

            // The cloud delete step closes the dialog and, on success, the screen.
            deleteCloudTabsAfterMerge(cloudTabsToDelete, progressDialog);
        } else {
            // It's a cloud tab. Send modification to server.
            CloudTabToUpdate cloudTabToUpdate = generateCloudTabToUpdate((CloudTab) destinationTab);

            // Cloud destination: sent with unlock=true, as in sendCloudTabToUpdate.
            String path = String.format(Locale.US, "/api/v1/tabs/%d?unlock=%b", destinationTab.getId(), true);
            VolleyManager.executeSingleTryOrderServerRequest(Request.Method.PUT, path, GenericResponse.class, cloudTabToUpdate,
                    response -> {
                        // OK: refresh the destination summary as unlocked with its new total,
                        // status and count, then delete the sources.
                        if (response.code == FCSResponse.Code.OK) {
                            // Update the details of the destination tab.
                            SummarizedCloudTab destinationSummary = new SummarizedCloudTab();
                            destinationSummary.setId(destinationTab.getId());
                            CloudTabDao cloudTabDao = new CloudTabDao(this);
                            destinationSummary = cloudTabDao.findOneByExample(destinationSummary);
                            destinationSummary.setGrandTotal(destinationTab.getGrandTotal().doubleValue());
                            destinationSummary.setLocked(false);
                            destinationSummary.setStatus(destinationTab.getStatus());
                            destinationSummary.setTotalItemsCount(destinationTab.getProductsCounter());
                            cloudTabDao.update(destinationSummary);

                            // Remove local source tabs
                            TabDao localTabDao = new TabDao(this);
                            // Local sources are removed only after the server accepts the merged
                            // destination.
                            for (Long localTabId : localTabsToDelete) {
                                Tab tab = new Tab();
                                tab.setId(localTabId);
                                localTabDao.delete(tab);
                            }

                            // Remove cloud tabs
                            if (cloudTabsToDelete.size() > 0) {
                                // With no cloud sources the screen finishes here; otherwise the
                                // delete step does it.
                                deleteCloudTabsAfterMerge(cloudTabsToDelete, progressDialog);
                            } else {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        } else {
                            // On failure the destination id is added to the cloud source list, so
                            // one call unlocks every cloud tab involved. The list is changed in
                            // place.
                            progressDialog.setMessage(getString(R.string.dlg_msg_error_tab_change_status_unlock_tab));
                            if (!destinationTab.isLocal()) {
                                // The check repeats the branch condition, so the destination is
                                // always added here.
                                cloudTabsToDelete.add(destinationTab.getId());
                            }
                            unlockTabs(cloudTabsToDelete, progressDialog);
                        }
                    },
                    error -> {
                        Log.e(TAG, "Failure doing the cloud tabs merge", error);
                        progressDialog.setMessage(getString(R.string.dlg_msg_error_tab_change_status_unlock_tab));
                        if (!destinationTab.isLocal()) {
                            cloudTabsToDelete.add(destinationTab.getId());
                        }
                        unlockTabs(cloudTabsToDelete, progressDialog);
                    }
            );
        }
    }

    /**
     * Deletes the merged cloud sources on the server, with the ids both in the query and in the
     * body, then removes their summaries locally.
     */
    private void deleteCloudTabsAfterMerge(ArrayList<Long> cloudTabsToDelete, ProgressDialog progressDialog) {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String path = String.format(Locale.US, "/api/v1/tabs?tabIds=%s&userId=%d&tabletId=%d&timestamp=%d", getIdsForUri(cloudTabsToDelete),
                sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0), sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), Calendar.getInstance().getTimeInMillis());
        // Single-try DELETE; the list of ids is also sent as the request body.
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.DELETE, path, GenericResponse.class, cloudTabsToDelete,
                response -> {
                    // OK deletes all summaries in one call, refreshes the list and finishes the
                    // screen.
                    if (response.code == FCSResponse.Code.OK) {
                        // Delete from local db
                        CloudTabDao cloudTabDao = new CloudTabDao(this);
                        List<SummarizedCloudTab> summarizedCloudTabs = new ArrayList<>();
                        for (Long tabId : cloudTabsToDelete) {
                            SummarizedCloudTab summarizedCloudTab = new SummarizedCloudTab();
                            summarizedCloudTab.setId(tabId);
                            summarizedCloudTabs.add(summarizedCloudTab);
                        }
                        cloudTabDao.deleteList(summarizedCloudTabs);

                        refreshTabListView();

                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    } else {

                        // Failure leaves the screen open after refreshing, because the merge
                        // itself already succeeded.
                        refreshTabListView();

                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        DialogHelper.showOKAlert(this, R.string.dlg_msg_merge_success_delete_failed, R.string.dlg_title_merge_success_delete_failed);
                    }
                },
                error -> {
                    refreshTabListView();

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogHelper.showOKAlert(this, R.string.dlg_msg_merge_success_delete_failed, R.string.dlg_title_merge_success_delete_failed);
                });
    }

    /**
     * Unlocks several cloud tabs in one PUT after a failed merge and reports the merge as failed.
     */
    private void unlockTabs(ArrayList<Long> tabsToUnlock, ProgressDialog progressDialog) {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String path = String.format(Locale.US, "/api/v2/tabs?tabIds=%s&tabletId=%d&timestamp=%d", getIdsForUri(tabsToUnlock),
                sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), Calendar.getInstance().getTimeInMillis());
        VolleyManager.executeNewGsonRequest(Request.Method.PUT, path, GenericResponse.class,
                response -> {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // OK clears each existing summary's lock flag and then reports the merge as
                    // failed, since this runs only after one.
                    if (response.code == FCSResponse.Code.OK) {
                        CloudTabDao cloudTabDao = new CloudTabDao(this);
                        for (Long tabId : tabsToUnlock) {
                            SummarizedCloudTab example = new SummarizedCloudTab();
                            example.setId(tabId);
                            example = cloudTabDao.findOneByExample(example);
                            if (example != null) {
                                example.setLocked(false);
                                cloudTabDao.update(example);
                            }
                        }

                        // The alert follows the unlock, so the user sees that the tabs were
                        // released.
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_merge_failed, R.string.dlg_title_merge_failed);
                    } else {
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_unlock_error_contact_admin, R.string.dlg_title_unlock_error);
                    }
                },
                error -> {
                    Log.e(TAG, "Unable to unlock tab", error);
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogHelper.showOKAlert(this, R.string.dlg_msg_unlock_error_contact_admin, R.string.dlg_title_unlock_error);
                });
    }

    /**
     * Rebuilds the list from both DAOs whatever the cloud setting, sorts it, and shows it
     * unfiltered.
     */
    private void refreshTabListView() {
        tabsListView.clearChoices();
        allTabs.clear();

        TabDao tabDao = new TabDao(this);
        // Local tabs by menu and location, as in onResume.
        allTabs.addAll(tabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), ShoppingCart.getInstance().getMenu().getLocationId()));

        CloudTabDao cloudTabDao = new CloudTabDao(this);
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Cloud summaries by menu and location group; the sort then mixes both kinds in DisplayTab
        // order.
        allTabs.addAll(cloudTabDao.getDisplayTabs(ShoppingCart.getInstance().getMenu().getId(), sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0)));
        Collections.sort(allTabs);

        filteredTabs.clear();
        filteredTabs.addAll(allTabs);
        displayTabAdapter.notifyDataSetChanged();
        changeButtonsState();
    }

    /**
     * Builds the update body for a cloud merge destination, splitting products by id and flagging
     * zero-tax items as sendCloudTabToAddItems does.
     */
    private CloudTabToUpdate generateCloudTabToUpdate(CloudTab cloudTab) {
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        CloudTabToUpdate cloudTabToUpdate = new CloudTabToUpdate(cloudTab, sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0), sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        cloudTabToUpdate.setTimestamp(Calendar.getInstance().getTimeInMillis());

        // One non-fatal report per call, however many items have zero tax.
        boolean sendTaxError = false;
        for (TabProduct item : cloudTab.getTabProducts()) {
            CloudTabItem newItem = new CloudTabItem(item);
            if (item.getId() > 0) {
                cloudTabToUpdate.getItemsToUpdate().add(newItem);
            } else if (item.getId() == 0) {
                cloudTabToUpdate.getItemsToCreate().add(newItem);
            }

            if (item.getProduct().getTaxRate() > 0 && newItem.getTotalPrice().compareTo(BigDecimal.ZERO) > 0
                    && newItem.getTax().compareTo(BigDecimal.ZERO) == 0) {
                sendTaxError = true;
            }
        }

        if (sendTaxError) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(new Exception("Cloud tab with id " + cloudTab.getId() + " has order items with tax in 0"));
        }

        return cloudTabToUpdate;
    }

    /**
     * Gives a comp with kept gratuity to the cloud tab screen: products take COMPLEMENTARY, the
     * tab's own status stays, and the screen opens with the gratuity extra.
     */
    private void sendCloudTabToCompAndPayGratuity(CloudTab cloudTab, ProgressDialog progressDialog) {
        // The overload with a status argument changes only the products.
        cloudTab.changeTabProductsStatus(TabStatus.COMPLEMENTARY);
        ShoppingCart.getInstance().addTab(cloudTab);
        Intent intent = new Intent(TabsHomeActivity.this, CloudTabActivity.class);
        intent.putExtra("com.garbevia.bestring.extra.COMP_AND_PAY_GRATUITY", true);
        FCSDeviceManager.setKeepACSLightsOn(true);
        startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART);
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins ids with commas for query strings. Example: [4, 9, 15] gives "4,9,15". The list must
     * hold at least one id, because get(0) on an empty list throws IndexOutOfBoundsException.
     */
    private String getIdsForUri(List<Long> tabIds) {
        StringBuilder builder = new StringBuilder();
        // The first id is written without a comma, and each later id with one in front.
        builder.append(tabIds.get(0));
        for (int i = 1; i < tabIds.size(); i++) {
            builder.append(",").append(tabIds.get(i));
        }
        return builder.toString();
    }

    /**
     * Hides the keyboard using the name field's window token.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Does nothing when the input manager is missing.
            imm.hideSoftInputFromWindow(tabNameEntry.getWindowToken(), 0);
        }
    }

    /**
     * The error dialog's OK closes this screen, since it cannot work without a menu.
     */
    private void errorMessageLoadingMenu() {
        DialogHelper.showOKAlert(this, R.string.dialog_error_database_menu, R.string.dialog_error_title, (dialog, which) -> finish());
    }
}
