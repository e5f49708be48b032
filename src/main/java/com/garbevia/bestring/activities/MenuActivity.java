/*
 * Runs the selling screen for the menu id kept in shared preferences. It asks the server for that
 * menu, saves the answer, loads the ShoppingCart singleton from the database and lays out pages,
 * products and promotion tiles. Product taps come back from the adapters as listener calls, which
 * add items to the cart and redraw the counters and the pay-here total. The product grid has two
 * modes: the selected page's products, or, while a multi-product discount group is being filled,
 * the products that group covers. Gift-with-purchase offers are checked after each cart change,
 * one dialog at a time.
 */
package com.garbevia.bestring.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.garbevia.bestring.BestRingApp;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.standalone.StandaloneMenuActivity;
import com.garbevia.bestring.adapters.FlattenCategoryAdapter;
import com.garbevia.bestring.adapters.MultiProductDiscountPromotionAdapter;
import com.garbevia.bestring.adapters.ProductAdapter;
import com.garbevia.bestring.adapters.ProductImageAdapter;
import com.garbevia.bestring.daos.CustomFeeSettingsDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.MenuDao;
import com.garbevia.bestring.daos.TenderTypeOptionsDao;
import com.garbevia.bestring.dialogs.ClerkLockCodeDialog;
import com.garbevia.bestring.dialogs.CustomProductDialog;
import com.garbevia.bestring.dialogs.GiftWithPurchaseDialog;
import com.garbevia.bestring.dialogs.OrderNoteDialog;
import com.garbevia.bestring.dialogs.ProductAttributeSetDialog;
import com.garbevia.bestring.dialogs.standalone.ComboDialog;
import com.garbevia.bestring.dialogs.standalone.DiningPreferenceDialog;
import com.garbevia.bestring.dialogs.standalone.ModifiersDialog;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.listeners.OnMultiProductDiscountPromotionClickListener;
import com.garbevia.bestring.listeners.OnPageSelectedListener;
import com.garbevia.bestring.listeners.OnShoppingCartChangeListener;
import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.CustomFee;
import com.garbevia.bestring.models.CustomFeeSettings;
import com.garbevia.bestring.models.DisplayMultiProductDiscountPromotion;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.FlattenCategory;
import com.garbevia.bestring.models.GiftWithPurchasePromotion;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.MenuLocationOptions;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.MultiProductDiscountPromotion;
import com.garbevia.bestring.models.Page;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.TenderTypeOptions;
import com.garbevia.bestring.services.CashlessTagListService;
import com.garbevia.bestring.services.CloudTabService;
import com.garbevia.bestring.services.CreditCardInfoService;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.MenuSyncResponse;
import com.garbevia.bestring.widgets.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The selling screen. It syncs the chosen menu, loads it into the ShoppingCart and shows its
 * categories and pages, the products of the selected page and the multi-product discount
 * promotions; products go into the cart, and the pay-here button shows the running count and
 * total. Payment, tabs, settings and the kiosk are separate screens reached from here.
 */
public class MenuActivity extends BaseActivity implements OnPageSelectedListener,
        OnShoppingCartChangeListener, OnMultiProductDiscountPromotionClickListener,
        CustomProductDialog.CustomProductDialogListener,
        ProductAttributeSetDialog.ProductAttributeSetDialogListener,
        GiftWithPurchaseDialog.GiftWithPurchaseDialogListener, OrderNoteDialog.OrderNoteDialogListener,
        DiningPreferenceDialog.DiningPreferenceDialogListener, ComboDialog.ComboDialogListener,
        ModifiersDialog.ModifiersDialogListener {

    private static final String TAG = MenuActivity.class.getName();

    // Clerk answers to a gift-with-purchase offer, sent with the order (Order.gwpClerkResponse).
    private static final int GWP_CLERK_RESPONSE_ACCEPTED = 1;
    private static final int GWP_CLERK_RESPONSE_DECLINED = 2;
    private static final int GWP_CLERK_RESPONSE_REFILLED = 3;

    @BindView(R.id.category_list)
    ListView categoriesView;
    @BindView(R.id.category_page_list)
    RecyclerView categoriesPagesView;
    @BindView(R.id.product_list)
    GridView productsView;
    @BindView(R.id.multi_product_discount_promotion_list)
    GridView multiProductDiscountPromotionsView;
    @BindView(R.id.multi_product_discount_promotion_divider)
    View multiProductDiscountPromotionDivider;
    @BindView(R.id.multi_product_discount_promotion_selection)
    LinearLayout multiProductDiscountPromotionSelectionView;
    @BindView(R.id.btn_tab)
    Button btnTab;
    @BindView(R.id.btn_pay_here)
    LinearLayout btnPayHere;
    @BindView(R.id.btn_pay_here_items)
    TextView payHereItems;
    @BindView(R.id.btn_pay_here_total)
    TextView payHereTotal;
    @BindView(R.id.btn_order_note)
    AutoResizeTextView btnOrderNote;
    @BindView(R.id.ibtn_order_note)
    ImageView ibtnOrderNote;
    @BindView(R.id.btn_dining_preference)
    Button btnDiningPreference;
    @BindView(R.id.ibtn_dining_preference)
    ImageButton ibtnDiningPreference;
    @BindView(R.id.multi_product_discount_promotion_selection_title)
    TextView multiProductDiscountPromotionSelectionTitle;
    @BindView(R.id.multi_product_discount_promotion_back_button)
    Button multiProductDiscountPromotionBackButton;

    private Menu menu;
    private LocationGroup locationGroup;

    /**
     * Every page of every category as one entry, in menu order. The side list and the page strip
     * adapters both wrap this list.
     */
    private final ArrayList<FlattenCategory> flattenCategories = new ArrayList<>();
    private ArrayAdapter<FlattenCategory> categoriesAdapter;
    private FlattenCategoryAdapter categoriesPagesAdapter;
    /**
     * The page whose products fill the grid when no group is being picked. It is null when the
     * menu has no pages.
     */
    private Page selectedPage;

    // Products on screen: the selected page, or the eligible products while a multi-product
    // discount group is being picked.
    private final List<DisplayProduct> displayProducts = new ArrayList<>();
    /**
     * Either a ProductImageAdapter or a ProductAdapter, chosen per menu in buildMenuViews. It
     * stays null until the first menu loads, which is why updateCartViews checks it.
     */
    private BaseAdapter productsAdapter;

    /**
     * The promotion tiles for this menu. Each tile's counter is the number of groups of that
     * promotion in the cart.
     */
    private final List<DisplayMultiProductDiscountPromotion> multiProductDiscountPromotions = new ArrayList<>();
    private MultiProductDiscountPromotionAdapter multiProductDiscountPromotionAdapter;
    // The promotion tile picked and the group being filled for it; null when not picking.
    private DisplayMultiProductDiscountPromotion selectedMultiProductDiscountPromotion;
    private DisplayMultiProductDiscountPromotion currentMultiProductDiscountGroup;

    /**
     * The active gift promotions this menu allows, in the group's order. checkGiftWithPurchase
     * offers the first one that qualifies.
     */
    private final List<GiftWithPurchasePromotion> giftWithPurchasePromotions = new ArrayList<>();
    /**
     * The promotion whose gift dialog is open. While it is non-null, no other offer is made.
     */
    private GiftWithPurchasePromotion offeredGiftWithPurchasePromotion;

    // Products waiting for the answer of a modifiers dialog.
    private DisplayProduct selectedDisplayProduct;

    // A forced menu sync that arrived while the cart held items, run once the cart is empty.
    private boolean menuSyncPending;

    /**
     * Registered in onResume and unregistered in onPause, so it only acts while this screen is in
     * front.
     */
    private final BroadcastReceiver menuSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An immediate sync runs at once; a plain one waits until the cart is empty so the
            // sale in progress keeps its menu.
            if ("com.garbevia.bestring.broadcast.FORCE_MENU_SYNC_IMMEDIATELY".equals(intent.getAction())
                    || ShoppingCart.getInstance().getShoppingCartItems().isEmpty()) {
                syncMenu(false);
            } else {
                // The pending sync runs from onResume or from the clear button, whichever first
                // finds the cart empty.
                menuSyncPending = true;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_menu;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        // Both category adapters wrap flattenCategories, so buildMenuViews refills it once and
        // notifies both.
        categoriesAdapter = new ArrayAdapter<>(this, R.layout.item_list_view, flattenCategories);
        categoriesView.setAdapter(categoriesAdapter);
        // Single choice mode lets onPageSelected mark the page that is shown.
        categoriesView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        categoriesView.setOnItemClickListener((parent, view, position, id) ->
                onPageSelected(flattenCategories.get(position)));

        categoriesPagesAdapter = new FlattenCategoryAdapter(flattenCategories, this);
        categoriesPagesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoriesPagesView.setAdapter(categoriesPagesAdapter);

        // Both show the same pages: the side list on landscape tablets, the strip of pages above
        // the products on portrait-only devices.
        boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);
        categoriesView.setVisibility(portraitOnly ? View.GONE : View.VISIBLE);
        categoriesPagesView.setVisibility(portraitOnly ? View.VISIBLE : View.GONE);

        // The last argument sends tile taps back to onMultiProductDiscountPromotionClick.
        multiProductDiscountPromotionAdapter = new MultiProductDiscountPromotionAdapter(this,
                R.layout.item_multi_product_discount_promotion, multiProductDiscountPromotions, this);
        multiProductDiscountPromotionsView.setAdapter(multiProductDiscountPromotionAdapter);
        // The group-picking bar stays hidden until a promotion tile is tapped.
        multiProductDiscountPromotionSelectionView.setVisibility(View.GONE);

        // The menu id from the launching intent is stored first because syncMenu reads it back
        // from preferences.
        storeMenuIdFromIntent(getIntent());
        // true marks the first load, so the cart left from an earlier menu is emptied.
        syncMenu(true);
    }

    /**
     * The screen-on receiver reopens this screen with the locked menu after emptying the cart;
     * onResume then shows the empty cart. Another menu is loaded afresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 0 means no menu is loaded yet. Any stored id, which is always above 0, then differs and
        // forces a load.
        long currentMenuId = menu != null ? menu.getId() : 0;
        // An intent with no menu id, or with the id already on screen, keeps the current menu and
        // cart, and onResume redraws them.
        if (storeMenuIdFromIntent(intent) && getMenuId() != currentMenuId) {
            syncMenu(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.garbevia.bestring.broadcast.FORCE_MENU_SYNC");
        filter.addAction("com.garbevia.bestring.broadcast.FORCE_MENU_SYNC_IMMEDIATELY");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app.
        ContextCompat.registerReceiver(this, menuSyncReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Payment, tabs, settings and the kiosk change the cart (and the kiosk the tip settings)
        // while this screen is away.
        if (menu != null) {
            applyLocationGroupTipSettings();
            refreshScreen();
            // A sync deferred during a sale runs once the other screens return with the cart
            // empty. firstLoad is false, so the cart is not cleared.
            if (menuSyncPending && ShoppingCart.getInstance().getShoppingCartItems().isEmpty()) {
                menuSyncPending = false;
                syncMenu(false);
            }
        }
    }

    @Override
    protected void onPause() {
        // Paired with onResume, so each resume registers the receiver exactly once.
        unregisterReceiver(menuSyncReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu optionsMenu) {
        super.onCreateOptionsMenu(optionsMenu);
        getMenuInflater().inflate(R.menu.app_bar_menu_actions, optionsMenu);
        // The item stays hidden until a menu is loaded. loadMenu calls invalidateOptionsMenu so
        // this runs again with the menu.
        optionsMenu.findItem(R.id.action_standalone).setVisible(menu != null && menu.isStandaloneEnabled());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_standalone) {
            Intent intent = new Intent(this, StandaloneMenuActivity.class);
            // The current dining preference is passed along so the kiosk starts with the same
            // choice.
            intent.putExtra("com.garbevia.bestring.extra.DINING_PREFERENCE", ShoppingCart.getInstance().getDiningPreference());
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_stations) {
            startActivity(new Intent(this, StationListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A menu with the clerk lock enabled is left only with its clerk lock code.
     */
    @Override
    public void onBackPressed() {
        if (menu != null && menu.isClerkLockEnabled()) {
            // leaveMenu is handed to the dialog together with the code it checks against.
            ClerkLockCodeDialog dialog = ClerkLockCodeDialog.newInstance(menu.getClerkLockCode(), this::leaveMenu);
            dialog.show(getFragmentManager(), "ClerkLockCodeDialog");
        } else {
            leaveMenu();
        }
    }

    /**
     * Every exit goes through here, so the locked menu id is reset to 0 before the screen
     * finishes.
     */
    private void leaveMenu() {
        ((BestRingApp) getApplication()).setLockedMenuId(0);
        finish();
    }

    // ============== Menu sync and load ==============

    /**
     * Stores EXTRA_MENU_ID as the current menu when the intent carries one.
     */
    private boolean storeMenuIdFromIntent(Intent intent) {
        // An id of 0 or less counts as absent and leaves the stored menu unchanged. The returned
        // boolean tells onNewIntent whether a new id arrived.
        long menuId = intent.getLongExtra("com.garbevia.bestring.extra.MENU_ID", 0);
        if (menuId > 0) {
            getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit()
                    .putLong("com.garbevia.bestring.pref.MENU_ID", menuId)
                    .apply();
            return true;
        }
        return false;
    }

    private long getMenuId() {
        return getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getLong("com.garbevia.bestring.pref.MENU_ID", 0);
    }

    /**
     * Sends the menu sync for the current menu, location and clerk. The answer is stored and the menu loaded
     * from the database; without an answer the menu saved by the last sync is loaded.
     *
     * @param firstLoad true when the screen is built for the menu, which also empties the cart.
     */
    private void syncMenu(boolean firstLoad) {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);
        long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        long locationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
        long userId = sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0);
        // All five ids are read from preferences rather than fields, so a later sync picks up a
        // menu id that onNewIntent stored.
        long menuId = sharedPref.getLong("com.garbevia.bestring.pref.MENU_ID", 0);

        // Each sync gets its own local dialog, which is passed to the listener. Overlapping syncs
        // therefore each dismiss their own dialog.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_downloading_menus));
        // Locale.US keeps the ids as ASCII digits whatever the device language. For example,
        // company 3, menu 15, group 8, location 21 and user 4 give
        // /api/v5/companies/3/menus/15?locationGroupId=8&locationId=21&userId=4.
        String path = String.format(Locale.US, "/api/v5/companies/%d/menus/%d?locationGroupId=%d&locationId=%d&userId=%s",
                companyId, menuId, locationGroupId, locationId, String.valueOf(userId));
        VolleyManager.executeNewGsonRequest(Request.Method.GET, path, MenuSyncResponse.class,
                new MenuSyncListener(this, progressDialog, menuId, sharedPref, firstLoad),
                error -> {
                    // Offline: the menu saved by the last menus sync is used as it is.
                    Log.e(TAG, "Menu sync failed: " + error);
                    dismissProgressDialog(progressDialog);
                    loadMenu(menuId, sharedPref, firstLoad);
                });
    }

    /**
     * Success listener of the menu sync, called through MenuSyncListener.
     * A valid answer is saved like the menus sync saves menus, then the menu is loaded.
     */
    void onMenuSyncResponse(ProgressDialog progressDialog, long menuId, SharedPreferences sharedPref,
                            boolean firstLoad, MenuSyncResponse response) {
        // The dialog is closed before any alert so it does not cover the alert.
        dismissProgressDialog(progressDialog);
        // A non-OK code or missing content skips saving, and the menu stored earlier is still
        // loaded below.
        if (response.code == FCSResponse.Code.OK && response.content != null) {
            // For an inactive clerk, the user keys are removed, the clerk login is brought
            // forward, and the screen leaves through leaveMenu so the menu lock is cleared too.
            if (!response.content.isValidUser()) {
                DialogHelper.showOKAlert(this, R.string.dlg_msg_inactive_user, R.string.dialog_error_title,
                        (dialog, which) -> {
                            sharedPref.edit()
                                    .remove("com.garbevia.bestring.pref.USER_ID")
                                    .remove("com.garbevia.bestring.pref.USER_NAME")
                                    .apply();
                            Intent intent = new Intent(this, UserLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            leaveMenu();
                        });
                // Neither invalid branch loads the menu. The screen only waits for the clerk to
                // confirm the alert.
                return;
            }
            if (!response.content.isValidLocation()) {
                DialogHelper.showOKAlert(this, R.string.dlg_msg_invalid_location, R.string.dialog_error_title,
                        (dialog, which) -> {
                            Intent intent = new Intent(this, LocationListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("com.garbevia.bestring.extra.STAY_OPEN", true);
                            startActivity(intent);
                            leaveMenu();
                        });
                return;
            }
            // The group, the menu and the tender types are each saved only when present, so a
            // partial answer updates just those parts.
            try {
                if (response.content.getLocationGroup() != null) {
                    new LocationGroupDao(this).save(response.content.getLocationGroup());
                }
                if (response.content.getMenu() != null) {
                    new MenuDao(this).save(response.content.getMenu());
                }
                if (response.content.getMenuLocationOptions() != null) {
                    List<TenderTypeOptions> tenderTypeOptions = new ArrayList<>();
                    for (MenuLocationOptions menuLocationOptions : response.content.getMenuLocationOptions()) {
                        // The menu and location ids are copied onto the nested tender types
                        // because loadMenuIntoCart finds them by that pair.
                        menuLocationOptions.getTenderTypes().setMenuId(menuLocationOptions.getMenuId());
                        menuLocationOptions.getTenderTypes().setLocationId(menuLocationOptions.getLocationId());
                        tenderTypeOptions.add(menuLocationOptions.getTenderTypes());
                    }
                    new TenderTypeOptionsDao(this, FetchType.EAGER).saveList(tenderTypeOptions);
                }
            } catch (SQLiteException sqlException) {
                Log.wtf(TAG, "Unable to save the synced menu", sqlException);
            }
        } else {
            Log.e(TAG, "Server message: " + response.message);
        }
        // Reached for every answer except the two invalid cases, whether or not anything was
        // saved.
        loadMenu(menuId, sharedPref, firstLoad);
    }

    /**
     * Loads the menu of the current location and group into the ShoppingCart and shows it.
     */
    private void loadMenu(long menuId, SharedPreferences sharedPref, boolean firstLoad) {
        // The EAGER DAO is used because loadMenuIntoCart and buildMenuViews read the group's fees
        // and promotion lists. The result may be null, and later steps check for that.
        LocationGroup locationGroupExample = new LocationGroup();
        locationGroupExample.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        locationGroup = new LocationGroupDao(this, FetchType.EAGER).findOneByExample(locationGroupExample);

        Menu loadedMenu = loadMenuIntoCart(this, menuId, sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0), locationGroup);
        // A null result means the menu or its tender types are not in the database. The only way
        // out is to leave the screen.
        if (loadedMenu == null) {
            DialogHelper.showOKAlert(this, R.string.dialog_error_database_menu, R.string.dialog_error_title,
                    (dialog, which) -> leaveMenu());
            return;
        }
        menu = loadedMenu;
        // Later syncs keep the cart, so a sale in progress survives a menu refresh.
        if (firstLoad) {
            ShoppingCart.getInstance().clear();
        }
        applyLocationGroupTipSettings();

        // The clerk lock keeps this menu on screen: the screen-on receiver reopens it.
        ((BestRingApp) getApplication()).setLockedMenuId(menu.isClerkLockEnabled() ? menu.getId() : 0);

        screenTitle.setText(menu.getName());
        // The views are rebuilt on every load because a sync may change pages, products and
        // promotions.
        buildMenuViews();
        startSyncServices();
        invalidateOptionsMenu();
    }

    /**
     * Reads the stored menu with its categories, products and tender types for the location and
     * hands it, with the group's fees enabled for it, to the ShoppingCart (also the station ready
     * screen's menu). Returns null when the menu or its tender types are not stored.
     */
    static Menu loadMenuIntoCart(Context context, long menuId, long locationId, LocationGroup locationGroup) {
        // The lookups use example objects that carry only the ids to match.
        Menu menuExample = new Menu();
        menuExample.setId(menuId);
        Menu loadedMenu = new MenuDao(context, FetchType.EAGER).findOneByExample(menuExample);

        TenderTypeOptions tenderTypesExample = new TenderTypeOptions();
        tenderTypesExample.setMenuId(menuId);
        tenderTypesExample.setLocationId(locationId);
        TenderTypeOptions tenderTypes = new TenderTypeOptionsDao(context, FetchType.EAGER).findOneByExample(tenderTypesExample);

        // Both are required. The cart gets the menu together with its tender types, and
        // buildMenuViews reads the promotion settings from those tender types.
        if (loadedMenu == null || tenderTypes == null) {
            return null;
        }
        // Neither is stored with the menu row: tabs are kept per menu and location, and the
        // tender types are per location.
        loadedMenu.setLocationId(locationId);
        loadedMenu.setTenderTypes(tenderTypes);

        // A group fee applies to this menu when its settings for this location enable it.
        List<CustomFee> enabledCustomFees = new ArrayList<>();
        if (locationGroup != null && locationGroup.getCustomFees() != null) {
            // The settings for this location and menu, keyed by fee id.
            Map<Long, CustomFeeSettings> customFeeSettings = new CustomFeeSettingsDao(context)
                    .getCustomFeeSettingsByMenuLocationAsMap(locationId, menuId);
            for (CustomFee customFee : locationGroup.getCustomFees()) {
                // A fee with no settings for this menu and location stays off.
                CustomFeeSettings settings = customFeeSettings.get(customFee.getId());
                if (settings != null && settings.isEnabled()) {
                    enabledCustomFees.add(customFee);
                }
            }
        }
        // The ShoppingCart singleton is initialized with this menu before returning, so callers
        // receive a cart that is ready for it.
        ShoppingCart.getInstance().initialize(loadedMenu, enabledCustomFees);
        return loadedMenu;
    }

    private void applyLocationGroupTipSettings() {
        if (locationGroup != null) {
            ShoppingCart.getInstance().setFixedTipEnabled(locationGroup.isFixedTipEnabled());
            ShoppingCart.getInstance().setFixedTipPercentage(locationGroup.getFixedTipPercentage());
        }
    }

    /**
     * Cloud tabs, the wristband list and the declined-card list are kept in sync in the
     * background while the menu is in use.
     */
    private void startSyncServices() {
        // Any exception is printed and ignored, so the menu stays usable. Services after the one
        // that failed are not started.
        try {
            if (menu.isCloudTabEnabled()) {
                startService(new Intent(this, CloudTabService.class));
            }
            startService(new Intent(this, CashlessTagListService.class));
            startService(new Intent(this, CreditCardInfoService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildMenuViews() {
        // For example, a category with pages A and B followed by one with page C gives three
        // entries: A, B, C. A category with null pages adds nothing.
        flattenCategories.clear();
        if (menu.getCategories() != null) {
            for (Category category : menu.getCategories()) {
                if (category.getPages() != null) {
                    for (Page page : category.getPages()) {
                        flattenCategories.add(new FlattenCategory(category, page));
                    }
                }
            }
        }
        categoriesAdapter.notifyDataSetChanged();
        // The strip's highlight returns to the first page, which is the page shown below.
        categoriesPagesAdapter.setSelectedIndex(0);
        categoriesPagesAdapter.notifyDataSetChanged();

        if (menu.isProductImageEnabled()) {
            // A new adapter is made on every load, so its type follows the menu's current image
            // setting.
            productsAdapter = new ProductImageAdapter(this, displayProducts, this);
        } else {
            productsAdapter = new ProductAdapter(this, R.layout.item_product, displayProducts, this);
        }
        productsView.setAdapter(productsAdapter);

        // A half-filled group from before the sync is dropped without adjusting counters, because
        // refreshScreen below recounts everything from the cart.
        currentMultiProductDiscountGroup = null;
        selectedMultiProductDiscountPromotion = null;
        multiProductDiscountPromotionSelectionView.setVisibility(View.GONE);
        multiProductDiscountPromotions.clear();
        giftWithPurchasePromotions.clear();
        if (locationGroup != null) {
            if (menu.getTenderTypes().getMultiProductDiscount().isEnabled() && locationGroup.getMultiProductDiscountPromotions() != null) {
                // Only promotions that are active and listed among the tender types' allowed ids
                // get a tile. A null or empty list allows none.
                List<Long> allowedIds = parseIds(menu.getTenderTypes().getMultiProductDiscount().getAllowedPromotions());
                for (MultiProductDiscountPromotion promotion : locationGroup.getMultiProductDiscountPromotions()) {
                    if (promotion.getStatus() == PromotionStatus.ACTIVE && allowedIds.contains(promotion.getId())) {
                        multiProductDiscountPromotions.add(new DisplayMultiProductDiscountPromotion(promotion));
                    }
                }
            }
            // Gift promotions use the same filter. They get no tile and only feed
            // checkGiftWithPurchase.
            if (menu.getTenderTypes().getGiftWithPurchase().isEnabled() && locationGroup.getGiftWithPurchasePromotions() != null) {
                List<Long> allowedIds = parseIds(menu.getTenderTypes().getGiftWithPurchase().getAllowedPromotions());
                for (GiftWithPurchasePromotion promotion : locationGroup.getGiftWithPurchasePromotions()) {
                    if (promotion.getStatus() == PromotionStatus.ACTIVE && allowedIds.contains(promotion.getId())) {
                        giftWithPurchasePromotions.add(promotion);
                    }
                }
            }
        }
        multiProductDiscountPromotionAdapter.notifyDataSetChanged();
        // The tiles and their divider are hidden together when no promotion applies.
        int promotionsVisibility = multiProductDiscountPromotions.isEmpty() ? View.GONE : View.VISIBLE;
        multiProductDiscountPromotionsView.setVisibility(promotionsVisibility);
        multiProductDiscountPromotionDivider.setVisibility(promotionsVisibility);

        // Features the menu switches off are hidden; the layout decides how the enabled ones look.
        if (!menu.isTabEnabled() && !menu.isCloudTabEnabled()) {
            btnTab.setVisibility(View.GONE);
        }
        if (!menu.isOrderNoteEnabled()) {
            btnOrderNote.setVisibility(View.GONE);
            ibtnOrderNote.setVisibility(View.GONE);
        }
        if (!menu.isDiningPreferenceSelectionEnabled()) {
            btnDiningPreference.setVisibility(View.GONE);
            ibtnDiningPreference.setVisibility(View.GONE);
        }

        // With no pages the grid empties. Otherwise the first page is shown and checked in the
        // side list.
        if (flattenCategories.isEmpty()) {
            selectedPage = null;
            displayProducts.clear();
        } else {
            onPageSelected(flattenCategories.get(0));
        }
        refreshScreen();
    }

    /**
     * Parses a comma separated id list as stored for the tender types, for example "12,40,7".
     */
    private List<Long> parseIds(String ids) {
        List<Long> idList = new ArrayList<>();
        if (ids != null && !ids.isEmpty()) {
            // A null or empty string gives an empty list.
            for (String id : ids.split(",")) {
                idList.add(Long.parseLong(id));
            }
        }
        return idList;
    }

    /**
     * Recounts the product and promotion counters from the cart and updates every cart view.
     */
    private void refreshScreen() {
        // Counters are rebuilt from scratch: each is reset to 0, then every cart line adds its
        // quantity. For example, lines of 2 and 1 for the same product give a counter of 3.
        for (DisplayProduct displayProduct : menu.getProductMap().values()) {
            displayProduct.setCounter(0);
        }
        for (ShoppingCartItem item : ShoppingCart.getInstance().getShoppingCartItems()) {
            DisplayProduct displayProduct = menu.getProductMap().get(item.getProduct().getId());
            // A cart line whose product id is not in the menu's map adds nothing.
            if (displayProduct != null) {
                displayProduct.setCounter(displayProduct.getCounter() + item.getQuantity());
            }
        }
        // Products in a group still being picked are not in the cart yet. They count one each so
        // the grid shows the pick.
        if (currentMultiProductDiscountGroup != null) {
            for (DisplayProduct displayProduct : currentMultiProductDiscountGroup.getDisplayProductGroup()) {
                displayProduct.setCounter(displayProduct.getCounter() + 1);
            }
        }
        // Each tile counts the applied groups that share its promotion id. For example, two
        // applied groups of promotion 5 set that tile to 2.
        for (DisplayMultiProductDiscountPromotion promotion : multiProductDiscountPromotions) {
            int groups = 0;
            for (DisplayMultiProductDiscountPromotion applied : ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions()) {
                if (applied.getMultiProductDiscountPromotion().getId() == promotion.getMultiProductDiscountPromotion().getId()) {
                    groups++;
                }
            }
            promotion.setCounter(groups);
        }
        multiProductDiscountPromotionAdapter.notifyDataSetChanged();
        updateCartViews();
    }

    private void updateCartViews() {
        if (productsAdapter != null) {
            productsAdapter.notifyDataSetChanged();
        }
        int itemsCount = ShoppingCart.getInstance().getItemsCounter();
        // The plural resource picks the wording for the count, for example the singular form for
        // 1.
        payHereItems.setText(getResources().getQuantityString(R.plurals.items_counter, itemsCount, itemsCount));
        payHereTotal.setText(DisplayPriceFormatter.format(ShoppingCart.getInstance().getOrderTotal(),
                ShoppingCart.getInstance().getShoppingCartCurrency()));

        String orderNote = ShoppingCart.getInstance().getOrderNote();
        // When the note is empty, the button shows the dialog title as its text.
        btnOrderNote.setText(orderNote != null && !orderNote.isEmpty() ? orderNote : getString(R.string.dlg_title_order_note));

        DiningPreference diningPreference = ShoppingCart.getInstance().getDiningPreference();
        // A null preference leaves the current text and icon. An icon id of 0 keeps the current
        // image.
        if (diningPreference != null) {
            btnDiningPreference.setText(diningPreference.getStringResourceId());
            if (diningPreference.getDrawableResourceId() != 0) {
                ibtnDiningPreference.setImageResource(diningPreference.getDrawableResourceId());
            }
        }
    }

    // ============== OnPageSelectedListener implementation ==============

    @Override
    public void onPageSelected(Category category) {
        // The category's own selected page index picks the page, and the page is wrapped in a new
        // FlattenCategory.
        onPageSelected(new FlattenCategory(category, category.getPages().get(category.getSelectedPageIndex())));
    }

    @Override
    public void onPageSelected(FlattenCategory flattenCategory) {
        selectedPage = flattenCategory.getPage();
        // The new wrapper is found by indexOf, so checking its row depends on FlattenCategory's
        // equals. At -1 no row is checked, but the page is still shown.
        int index = flattenCategories.indexOf(flattenCategory);
        if (index >= 0) {
            categoriesView.setItemChecked(index, true);
        }
        // Picking a page ends a multi-product group selection that was not completed.
        if (currentMultiProductDiscountGroup != null) {
            // Cancelling also shows the newly chosen page, because
            // endMultiProductDiscountSelection ends with showSelectedPage.
            cancelMultiProductDiscountSelection();
        } else {
            showSelectedPage();
        }
    }

    private void showSelectedPage() {
        // The page's products are copied in, so clearing or sorting displayProducts never changes
        // the page.
        displayProducts.clear();
        if (selectedPage != null && selectedPage.getDisplayProducts() != null) {
            displayProducts.addAll(selectedPage.getDisplayProducts());
        }
        productsAdapter.notifyDataSetChanged();
    }

    // ============== OnShoppingCartChangeListener implementation ==============

    @Override
    public void onShoppingCartChange() {
        updateCartViews();
        checkGiftWithPurchase();
    }

    /**
     * Called for combos and products with modifiers, which need a choice before they go into the
     * cart.
     */
    @Override
    public void onProductClick(DisplayProduct displayProduct) {
        // Combos open the combo dialog. Any other product passed here opens the modifiers dialog
        // with a copy of its modifier list.
        if (displayProduct.getProduct().getProductClass() == ProductClass.COMBO) {
            ComboDialog comboDialog = ComboDialog.newInstance(displayProduct, this);
            comboDialog.show(getFragmentManager(), "ComboDialog");
        } else {
            // Kept until onModifierAccepted or onModifiersCancelled clears it.
            selectedDisplayProduct = displayProduct;
            ModifiersDialog modifiersDialog = ModifiersDialog.newInstance(displayProduct.getProduct().getDisplayName(),
                    new ArrayList<>(displayProduct.getProduct().getModifiers()), null, this);
            modifiersDialog.show(getFragmentManager(), "ModifiersDialog");
        }
    }

    @Override
    public boolean isAddingMultiProductDiscountPromotionItem() {
        return currentMultiProductDiscountGroup != null;
    }

    @Override
    public void removeProductFromCurrentMultiProductGroup(DisplayProduct product) {
        // List.remove drops only the first equal entry, so one unit leaves per call. A product
        // that is not in the group changes nothing.
        if (currentMultiProductDiscountGroup.getDisplayProductGroup().remove(product)) {
            // The group's cached values are discarded after each change to its product list.
            currentMultiProductDiscountGroup.invalidateCache();
            product.setCounter(product.getCounter() - 1);
        }
        updateCartViews();
    }

    /**
     * While a group is being picked the product joins the group instead of the cart; a full group
     * goes into the cart as bundle-discounted items. Returns true when the product was taken.
     */
    @Override
    public boolean checkOrApplyMultiProductDiscountPromotionSelectionBeforeAddProduct(DisplayProduct product) {
        if (currentMultiProductDiscountGroup == null) {
            return false;
        }
        // The same product may join several times, and each add is one unit of the group.
        currentMultiProductDiscountGroup.getDisplayProductGroup().add(product);
        currentMultiProductDiscountGroup.invalidateCache();

        MultiProductDiscountPromotion promotion = currentMultiProductDiscountGroup.getMultiProductDiscountPromotion();
        // Math.max makes a group size of 0 or less act as 1. For example, with a size of 3 the
        // group fills on the third product.
        if (currentMultiProductDiscountGroup.getDisplayProductGroup().size() >= Math.max(promotion.getGroupSize(), 1)) {
            List<DisplayProduct> group = currentMultiProductDiscountGroup.getDisplayProductGroup();
            // Each member of the full group is added once with quantity 1, together with the whole
            // group list and its group object.
            ShoppingCart.getInstance().startTransactionTiming();
            for (DisplayProduct groupProduct : group) {
                ShoppingCart.getInstance().addMultiProductItem(groupProduct, group, currentMultiProductDiscountGroup, 1);
            }
            // The group counts as one applied group. The tile's counter rises by one, matching
            // what refreshScreen would compute.
            currentMultiProductDiscountGroup.setCounter(1);
            ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions().add(currentMultiProductDiscountGroup);
            selectedMultiProductDiscountPromotion.setCounter(selectedMultiProductDiscountPromotion.getCounter() + 1);
            // The grid goes back to the page. The members keep their counters because they are now
            // cart items.
            endMultiProductDiscountSelection();
        }
        // Called whether or not the group filled, so the counts redraw and gifts are checked after
        // every pick.
        onShoppingCartChange();
        return true;
    }

    @Override
    public boolean isProductInAppliedMultiProductDiscountPromotion(DisplayProduct product) {
        return findAppliedGroup(product) != null;
    }

    /**
     * Takes one unit off a regular line of the product when there is one; otherwise the whole
     * discounted group holding the product leaves the cart.
     */
    @Override
    public void decrementProductConsideringGroup(DisplayProduct product) {
        // A regular line is a full-price line with no group creation timestamp.
        boolean hasRegularLine = false;
        for (ShoppingCartItem item : ShoppingCart.getInstance().getShoppingCartItems()) {
            if (item.getProduct().getId() == product.getProduct().getId()
                    && item.getStatus() == ProductStatus.REGULAR_PRICE && item.getGroupCreationTimestamp() == null) {
                hasRegularLine = true;
                break;
            }
        }

        if (hasRegularLine) {
            // One unit of the regular line is removed, and group lines stay.
            ShoppingCart.getInstance().removeItem(product);
            product.setCounter(product.getCounter() - 1);
        } else {
            // Otherwise the product's applied group is found by its ids, and every cart line with
            // that group's creation timestamp is removed at once.
            DisplayMultiProductDiscountPromotion group = findAppliedGroup(product);
            // An iterator lets lines be removed while walking the cart list.
            Iterator<ShoppingCartItem> iterator = ShoppingCart.getInstance().getShoppingCartItems().iterator();
            while (iterator.hasNext()) {
                if (group.getGroupCreationTimestamp().equals(iterator.next().getGroupCreationTimestamp())) {
                    iterator.remove();
                }
            }
            // Each product of the group loses one from its counter, since the whole group left the
            // cart.
            for (DisplayProduct groupProduct : group.getDisplayProductGroup()) {
                groupProduct.setCounter(groupProduct.getCounter() - 1);
            }
            ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions().remove(group);
            // The tile for the same promotion drops by one, matching the count refreshScreen
            // makes.
            for (DisplayMultiProductDiscountPromotion promotion : multiProductDiscountPromotions) {
                if (promotion.getMultiProductDiscountPromotion().getId() == group.getMultiProductDiscountPromotion().getId()) {
                    promotion.setCounter(promotion.getCounter() - 1);
                }
            }
            multiProductDiscountPromotionAdapter.notifyDataSetChanged();
        }
        onShoppingCartChange();
    }

    private DisplayMultiProductDiscountPromotion findAppliedGroup(DisplayProduct product) {
        if (product.getProduct() == null) {
            return null;
        }
        for (DisplayMultiProductDiscountPromotion applied : ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions()) {
            // The first applied group that lists the product's id wins, so with two such groups a
            // decrement removes the earlier one.
            if (applied.getProductIds().contains(product.getProduct().getId())) {
                return applied;
            }
        }
        return null;
    }

    // ============== OnMultiProductDiscountPromotionClickListener implementation ==============

    /**
     * Starts picking a group for the promotion: the product grid shows the products it covers
     * until the group is full or the back button cancels it.
     */
    @Override
    public void onMultiProductDiscountPromotionClick(DisplayMultiProductDiscountPromotion displayMultiProductDiscountPromotion) {
        // Only one group can be filled at a time, and tile taps are ignored meanwhile.
        if (currentMultiProductDiscountGroup != null) {
            return;
        }
        MultiProductDiscountPromotion promotion = displayMultiProductDiscountPromotion.getMultiProductDiscountPromotion();
        selectedMultiProductDiscountPromotion = displayMultiProductDiscountPromotion;
        // A fresh display object, separate from the tile, collects the picks. The tile keeps
        // counting the applied groups.
        currentMultiProductDiscountGroup = new DisplayMultiProductDiscountPromotion(promotion);

        multiProductDiscountPromotionSelectionTitle.setText(promotion.getName());
        multiProductDiscountPromotionSelectionView.setVisibility(View.VISIBLE);
        multiProductDiscountPromotionsView.setVisibility(View.GONE);
        multiProductDiscountPromotionDivider.setVisibility(View.GONE);

        displayProducts.clear();
        for (DisplayProduct displayProduct : menu.getProductMap().values()) {
            // A product is eligible when the promotion lists its catalog id, its class is REGULAR
            // and it has no modifiers.
            if (promotion.getProductCatalogIds() != null
                    && promotion.getProductCatalogIds().contains(displayProduct.getProduct().getProductCatalogId())
                    && displayProduct.getProduct().getProductClass() == ProductClass.REGULAR
                    && (displayProduct.getProduct().getModifiers() == null || displayProduct.getProduct().getModifiers().isEmpty())) {
                displayProducts.add(displayProduct);
            }
        }
        // Sorted by display name, so the order does not depend on the product map.
        Collections.sort(displayProducts, (first, second) ->
                first.getProduct().getDisplayName().compareTo(second.getProduct().getDisplayName()));
        productsAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.multi_product_discount_promotion_back_button)
    void onMultiProductDiscountPromotionBackClick() {
        if (currentMultiProductDiscountGroup != null) {
            cancelMultiProductDiscountSelection();
        }
    }

    /**
     * Drops the products picked so far (they never reached the cart) and shows the page again.
     */
    private void cancelMultiProductDiscountSelection() {
        // Takes back the extra one each pick showed, since none of the picks reached the cart.
        for (DisplayProduct displayProduct : currentMultiProductDiscountGroup.getDisplayProductGroup()) {
            displayProduct.setCounter(displayProduct.getCounter() - 1);
        }
        endMultiProductDiscountSelection();
        updateCartViews();
    }

    private void endMultiProductDiscountSelection() {
        // Both references are cleared first, so isAddingMultiProductDiscountPromotionItem is false
        // before the page is shown again.
        currentMultiProductDiscountGroup = null;
        selectedMultiProductDiscountPromotion = null;
        multiProductDiscountPromotionSelectionView.setVisibility(View.GONE);
        multiProductDiscountPromotionsView.setVisibility(View.VISIBLE);
        multiProductDiscountPromotionDivider.setVisibility(View.VISIBLE);
        multiProductDiscountPromotionAdapter.notifyDataSetChanged();
        showSelectedPage();
    }

    // ============== Gift with purchase ==============

    /**
     * Removes gifts whose promotion no longer qualifies and offers the gift of the first newly
     * qualifying promotion that was not declined yet.
     */
    private void checkGiftWithPurchase() {
        // Only one offer is open at a time. The answer handlers clear this field and call here
        // again for the next promotion.
        if (offeredGiftWithPurchasePromotion != null) {
            return;
        }
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        for (GiftWithPurchasePromotion promotion : giftWithPurchasePromotions) {
            // Promotions are visited in list order. An applied gift whose promotion no longer
            // qualifies is taken back out of the cart.
            boolean qualifies = shoppingCart.qualifiesForGiftWithPurchase(promotion);
            if (shoppingCart.hasGiftWithPurchaseApplied(promotion.getId())) {
                if (!qualifies) {
                    shoppingCart.removeGiftWithPurchaseItem(promotion.getId());
                    refreshScreen();
                }
            } else if (qualifies && !shoppingCart.hasDeclinedGiftWithPurchase(promotion.getId())) {
                List<Long> giftIds = new ArrayList<>();
                // A list of gift ids takes precedence over the single gift id. For example, ids
                // [7, 9] offer both, while an empty list with gift id 7 offers only 7.
                if (promotion.getGiftProductIds() != null && !promotion.getGiftProductIds().isEmpty()) {
                    giftIds.addAll(promotion.getGiftProductIds());
                } else if (promotion.getGiftProductId() != null) {
                    giftIds.add(promotion.getGiftProductId());
                }
                List<DisplayProduct> gifts = new ArrayList<>();
                for (Long giftId : giftIds) {
                    // Gift ids not on this menu are dropped. A promotion with none left is skipped
                    // and the next one is tried.
                    if (menu.getProductMap().get(giftId) != null) {
                        gifts.add(menu.getProductMap().get(giftId));
                    }
                }
                if (gifts.isEmpty()) {
                    continue;
                }
                long[] giftProductIds = new long[gifts.size()];
                String[] giftProductNames = new String[gifts.size()];
                for (int i = 0; i < gifts.size(); i++) {
                    giftProductIds[i] = gifts.get(i).getProduct().getId();
                    giftProductNames[i] = gifts.get(i).getProduct().getDisplayName();
                }
                // Set before the dialog shows, so a cart change while it is up does not open a
                // second offer.
                offeredGiftWithPurchasePromotion = promotion;
                GiftWithPurchaseDialog dialog = GiftWithPurchaseDialog.newInstance(promotion.getName(), giftProductIds, giftProductNames);
                dialog.show(getFragmentManager(), "GiftWithPurchaseDialog");
                // Only one dialog is shown. The remaining promotions are checked after the clerk
                // answers.
                return;
            }
        }
    }

    @Override
    public void onGiftAccepted(long giftProductId) {
        GiftWithPurchasePromotion promotion = offeredGiftWithPurchasePromotion;
        offeredGiftWithPurchasePromotion = null;
        DisplayProduct gift = menu.getProductMap().get(giftProductId);
        if (gift != null) {
            // An id not on the menu adds nothing and records no answer, but the offer still
            // closes.
            ShoppingCart.getInstance().addGiftWithPurchaseItem(gift.getProduct(), promotion.getId());
            ShoppingCart.getInstance().setGwpClerkResponse(promotion.getId(), gift.getProduct().getProductCatalogId(), GWP_CLERK_RESPONSE_ACCEPTED);
        }
        // The recount comes first so the gift line shows, then the next qualifying promotion is
        // looked for.
        refreshScreen();
        checkGiftWithPurchase();
    }

    @Override
    public void onGiftDeclined() {
        GiftWithPurchasePromotion promotion = offeredGiftWithPurchasePromotion;
        offeredGiftWithPurchasePromotion = null;
        // The promotion is marked declined so later checks skip it, and -1 is passed in place of a
        // catalog id.
        ShoppingCart.getInstance().declineGiftWithPurchase(promotion.getId());
        ShoppingCart.getInstance().setGwpClerkResponse(promotion.getId(), -1, GWP_CLERK_RESPONSE_DECLINED);
        checkGiftWithPurchase();
    }

    /**
     * A refill hands out no new gift line; the answer is recorded and the promotion is not
     * offered again for this cart.
     */
    @Override
    public void onGiftRefilled(long giftProductId) {
        GiftWithPurchasePromotion promotion = offeredGiftWithPurchasePromotion;
        offeredGiftWithPurchasePromotion = null;
        DisplayProduct gift = menu.getProductMap().get(giftProductId);
        ShoppingCart.getInstance().declineGiftWithPurchase(promotion.getId());
        ShoppingCart.getInstance().setGwpClerkResponse(promotion.getId(),
                gift != null ? gift.getProduct().getProductCatalogId() : -1, GWP_CLERK_RESPONSE_REFILLED);
        checkGiftWithPurchase();
    }

    // ============== Product dialogs ==============

    @Override
    public void onCustomProductEntered(DialogFragment dialog, DisplayProduct customProduct) {
        // No display counter is raised here for the custom product.
        ShoppingCart.getInstance().addProductItem(customProduct);
        dialog.dismiss();
        onShoppingCartChange();
    }

    @Override
    public void onFilteredProductList(DialogFragment dialog, DisplayProduct product, int quantity) {
        // The counter rises by the same quantity added to the cart, so the grid matches without a
        // full recount.
        product.setCounter(product.getCounter() + quantity);
        ShoppingCart.getInstance().addProductItem(product, quantity);
        dialog.dismiss();
        onShoppingCartChange();
    }

    @Override
    public void onComboSelected(DisplayProduct displayProduct) {
        displayProduct.setCounter(displayProduct.getCounter() + 1);
        // The cart line is added while the combo's choices are still set, before they are reset
        // below.
        ShoppingCart.getInstance().addProductItem(displayProduct);
        // The choices live on the menu's combo selections and are reset for the next combo.
        for (ComboSelection comboSelection : displayProduct.getProduct().getSelections()) {
            if (comboSelection.getSelectedProduct() != null) {
                comboSelection.getSelectedProduct().setSelectedModifiers(null);
            }
            comboSelection.setSelectedProduct(null);
        }
        onShoppingCartChange();
    }

    @Override
    public void onComboCancelled() {
    }

    @Override
    public void onModifierAccepted(ArrayList<Modifier> selectedModifiers) {
        // The modifiers are set on the shared product only for the add, then cleared, so the next
        // dialog starts with none.
        selectedDisplayProduct.getProduct().setSelectedModifiers(selectedModifiers);
        selectedDisplayProduct.setCounter(selectedDisplayProduct.getCounter() + 1);
        ShoppingCart.getInstance().addProductItem(selectedDisplayProduct);
        selectedDisplayProduct.getProduct().setSelectedModifiers(null);
        selectedDisplayProduct = null;
        onShoppingCartChange();
    }

    @Override
    public void onModifiersCancelled() {
        // Nothing was added, so only the remembered product is dropped.
        selectedDisplayProduct = null;
    }

    // ============== Order note and dining preference ==============

    @OnClick({R.id.btn_order_note, R.id.ibtn_order_note})
    void onOrderNoteClick() {
        OrderNoteDialog dialog = OrderNoteDialog.newInstance(ShoppingCart.getInstance().getOrderNote());
        dialog.show(getFragmentManager(), "OrderNoteDialog");
    }

    @Override
    public void onOrderNoteEntered(String orderNote) {
        ShoppingCart.getInstance().setOrderNote(orderNote);
        updateCartViews();
    }

    @OnClick(R.id.btn_dining_preference)
    void onDiningPreferenceClick() {
        DiningPreferenceDialog dialog = DiningPreferenceDialog.newInstance(this);
        dialog.show(getFragmentManager(), "DiningPreferenceDialog");
    }

    /**
     * The icon button switches between dine-in and to-go without a dialog.
     */
    @OnClick(R.id.ibtn_dining_preference)
    void onIDiningPreferenceClick() {
        // Any value other than TO_GO, including no choice yet, switches to TO_GO.
        onDiningPreferenceChanged(ShoppingCart.getInstance().getDiningPreference() == DiningPreference.TO_GO
                ? DiningPreference.DINE_IN : DiningPreference.TO_GO);
    }

    @Override
    public void onDiningPreferenceChanged(DiningPreference diningPreference) {
        ShoppingCart.getInstance().setDiningPreference(diningPreference);
        updateCartViews();
    }

    // ============== Buttons ==============

    @OnClick(R.id.btn_tab)
    void onTabsClick() {
        startActivity(new Intent(this, TabsHomeActivity.class));
    }

    @OnClick(R.id.btn_pay_here)
    void onPayHereClick() {
        // An empty cart opens nothing.
        if (!ShoppingCart.getInstance().getShoppingCartItems().isEmpty()) {
            startActivity(new Intent(this, ShoppingCartActivity.class));
        }
    }

    @OnClick({R.id.btn_clear, R.id.ibtn_clear})
    void onClearClick() {
        // There is nothing to clear when the cart is empty and no group is being picked.
        if (ShoppingCart.getInstance().getShoppingCartItems().isEmpty() && currentMultiProductDiscountGroup == null) {
            return;
        }
        DialogHelper.showAlertDialog(this, getString(R.string.dlg_msg_cancel_order), R.string.dlg_title_cancel_order,
                (dialog, which) -> {
                    if (currentMultiProductDiscountGroup != null) {
                        // The picking is cancelled first so its counters are undone, then
                        // refreshScreen recounts from the empty cart.
                        cancelMultiProductDiscountSelection();
                    }
                    ShoppingCart.getInstance().clear();
                    refreshScreen();
                    // Once the cart is empty, a deferred menu sync can run.
                    if (menuSyncPending) {
                        menuSyncPending = false;
                        syncMenu(false);
                    }
                }, R.string.btn_yes, (dialog, which) -> { /* Noop */ }, R.string.btn_no);
    }

    private void dismissProgressDialog(ProgressDialog progressDialog) {
        // Any exception from dismiss, such as a window that is already gone, is printed and
        // ignored.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
