/*
 * Shows the current menu's payment setup as a read-only summary: cash rounding, cash discount,
 * surcharges, cashless and coupon options. It also edits two device settings, the EMV setup and
 * the order sending type, which are kept in a private shared-preferences file. buildScreen takes
 * the menu from the ShoppingCart singleton and leaves the screen if there is none. It looks up the
 * location group and location by ids saved in preferences, then turns on the rows that apply and
 * fills in their values. onResume and onPause register and unregister a receiver that keeps the
 * cashless tag count current while the screen is visible. Click handlers open printer setup, past
 * orders, cashless lookup and advanced settings. Advanced settings always asks for the admin code
 * first; cashless lookup asks only when a cashless code is set.
 */
package com.garbevia.bestring.activities;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.daos.CouponPromotionDao;
import com.garbevia.bestring.daos.ItemTokenPromotionDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.PromotionDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.models.Coupon;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.Promotion;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.utils.SecurityUtils;
import com.garbevia.bestring.utils.SettingsChangeLogUtils;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Map;

/**
 * Settings screen whose view fields are bound by ButterKnife at the start of buildScreen, so no
 * bound field may be touched before that call.
 */
public class SettingsActivity extends BaseActivity {

    // Log tag.
    private static final String TAG = SettingsActivity.class.getName();

    // Request code for past order information.
    private static final int REQUEST_CODE_PAST_ORDERS = 3;

    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    /**
     * Each optional row below has a matching divider view, and the code always sets the pair
     * visible together so the separators follow the rows that are shown.
     */
    @BindView(R.id.coin_rounding_row)
    TableRow coinRoundingRow;
    @BindView(R.id.coin_rounding_mode_row)
    TableRow coinRoundingModeRow;
    @BindView(R.id.cash_discount_row)
    TableRow cashDiscountRow;
    @BindView(R.id.credit_card_surcharge_row)
    TableRow creditCardSurchargeRow;
    @BindView(R.id.advanced_settings_row)
    TableRow advancedSettingsRow;
    @BindView(R.id.emv_setup_row)
    TableRow emvSetupRow;
    @BindView(R.id.order_sending_type_row)
    TableRow orderSendingTypeRow;
    @BindView(R.id.cashless_lookup_row)
    TableRow cashlessLookupRow;
    @BindView(R.id.cashless_tag_count_row)
    TableRow cashlessTagCountRow;
    @BindView(R.id.reverse_uid_row)
    TableRow reverseUidRow;
    @BindView(R.id.sponsors_row)
    TableRow sponsorsRow;
    @BindView(R.id.item_tokens_row)
    TableRow itemTokensRow;
    @BindView(R.id.coupons_row)
    TableRow couponsRow;

    /**
     * Dividers paired with the rows above; they are set visible only at the same points as their
     * rows.
     */
    @BindView(R.id.cashless_lookup_divider)
    View cashlessLookupDivider;
    @BindView(R.id.cashless_tag_count_divider)
    View cashlessTagCountDivider;
    @BindView(R.id.reverse_uid_divider)
    View reverseUidDivider;
    @BindView(R.id.sponsors_divider)
    View sponsorsDivider;
    @BindView(R.id.item_tokens_divider)
    View itemTokensDivider;
    @BindView(R.id.coupons_divider)
    View couponsDivider;
    @BindView(R.id.emv_setup_divider)
    View emvSetupDivider;
    @BindView(R.id.coin_rounding_divider)
    View coinRoundingDivider;
    @BindView(R.id.coin_rounding_mode_divider)
    View coinRoundingModeDivider;
    @BindView(R.id.cash_discount_divider)
    View cashDiscountDivider;
    @BindView(R.id.credit_card_surcharge_divider)
    View creditCardSurchargeDivider;
    /**
     * Open-loop surcharge row and divider, shown only when the menu has an open-loop surcharge
     * enabled.
     */
    @BindView(R.id.cashless_ol_surcharge_row)
    TableRow openLoopSurchargeRow;
    @BindView(R.id.cashless_ol_surcharge_divider)
    View openLoopSurchargeDivider;

    /**
     * These spinners sit in rows that onAdvancedSettingsClick makes visible only after the admin
     * code is entered; their listeners are attached in buildScreen either way.
     */
    @BindView(R.id.emv_setup_spinner)
    Spinner emvSetupSpinner;
    @BindView(R.id.order_sending_type_spinner)
    Spinner orderSendingTypeSpinner;

    /**
     * Value views filled in buildScreen, except the tag count, which is filled in onResume and by
     * the broadcast receiver.
     */
    @BindView(R.id.cashless_tag_count)
    TextView cashlessTagCountView;
    @BindView(R.id.reverse_uid)
    TextView reverseUidView;
    @BindView(R.id.sponsors)
    TextView sponsorsView;
    @BindView(R.id.item_tokens)
    TextView itemTokensView;
    @BindView(R.id.coupons)
    TextView couponsView;
    @BindView(R.id.cashless_plf_enabled)
    TextView patronLoadedFundsEnabledView;
    @BindView(R.id.cashless_cl_sponsor_enabled)
    TextView cashlessSponsorEnabledView;
    @BindView(R.id.cashless_cl_item_tokens_enabled)
    TextView cashlessItemTokensEnabledView;
    @BindView(R.id.order_sending_type)
    TextView orderSendingTypeView;
    @BindView(R.id.cashless_ol_surcharge)
    TextView openLoopSurchargeView;

    /**
     * Default labels that buildScreen replaces with the location group's custom display name when
     * that name is enabled.
     */
    @BindView(R.id.label_credit_card_surcharge)
    TextView creditCardSurchargeLabel;
    @BindView(R.id.label_cashless_ol_surcharge)
    TextView openLoopSurchargeLabel;
    @BindView(R.id.label_cash_discount)
    TextView cashDiscountLabel;

    /**
     * Coin rounding type and mode, written only when coin rounding is enabled on the cash tender.
     */
    @BindView(R.id.coin_rounding)
    TextView coinRoundingView;
    @BindView(R.id.coin_rounding_mode)
    TextView coinRoundingModeView;
    @BindView(R.id.cash_discount)
    TextView cashDiscountView;
    @BindView(R.id.credit_card_surcharge)
    TextView creditCardSurchargeView;

    /**
     * Yes/no flags; these are set whether or not their feature is enabled.
     */
    @BindView(R.id.cashless_ol_enabled)
    TextView openLoopEnabledView;
    @BindView(R.id.coupon_enabled)
    TextView couponEnabledView;

    // Broadcast listener for cashless tag count changed event.
    private BroadcastReceiver cashlessTagCountListener;

    @Override
    protected int getLayoutId() {
        // Layout that supplies every id bound below; a missing id would make ButterKnife's bind
        // fail.
        return R.layout.activity_settings;
    }

    /**
     * Fills every row in one pass: menu check, location group lookup, tender rows, cashless rows,
     * spinners, coupons, then the title. Each step relies on menu being non-null.
     */
    @Override
    protected void buildScreen() {
        // initialize butterknife
        ButterKnife.bind(this);

        // if menu is null, return to previous activity
        final Menu menu = ShoppingCart.getInstance().getMenu();
        // Without a menu none of the tender data exists, so the screen logs to Logcat and
        // Crashlytics and closes; the return keeps the rest of the method from dereferencing null.
        if (menu == null) {
            Log.w(TAG, "MENU NOT INITIALIZED");
            FirebaseCrashlytics.getInstance().log(TAG + "MENU NOT INITIALIZED");
            super.finish();
            return;
        }

        // shared preferences handle
        final SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE
        );

        LocationGroupDao locationGroupDao = new LocationGroupDao(this);
        LocationGroup example = new LocationGroup();
        // With no saved group the id defaults to 0. The lookup can then come back null, which is
        // why every use of locationGroup below first checks it for null.
        example.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        final LocationGroup locationGroup = locationGroupDao.findOneByExample(example);

        // Shows the order sending type as the menu resolves it for this device, not the raw
        // spinner position stored in preferences.
        orderSendingTypeView.setText(menu.getLocalOrderSendingType(this).toString());

        // Rounding type and mode are shown together because the mode only means something when
        // rounding is on.
        if (menu.getTenderTypes().getCash().isCoinRoundingEnabled()) {
            coinRoundingRow.setVisibility(View.VISIBLE);
            coinRoundingDivider.setVisibility(View.VISIBLE);
            coinRoundingView.setText(
                    menu.getTenderTypes().getCash().getCoinRoundingType().toString());
            coinRoundingModeRow.setVisibility(View.VISIBLE);
            coinRoundingModeDivider.setVisibility(View.VISIBLE);
            coinRoundingModeView.setText(
                    menu.getTenderTypes().getCash().getCoinRoundingMode().toString());
        }

        if (menu.getTenderTypes().getCash().isCashDiscountEnabled()) {
            cashDiscountRow.setVisibility(View.VISIBLE);
            cashDiscountDivider.setVisibility(View.VISIBLE);
            // The percentage comes straight from the menu and is formatted by the
            // decimal_percentage string resource.
            cashDiscountView.setText(
                    getString(
                            R.string.decimal_percentage,
                            menu.getTenderTypes().getCash().getCashDiscountPercentage()
                    )
            );

            // The custom label is used only when a group was found and its flag is set; otherwise
            // the layout's default label stays.
            if (locationGroup != null && locationGroup.isCashDiscountDisplayNameEnabled()) {
                cashDiscountLabel.setText(
                        getString(
                                R.string.generic_label,
                                locationGroup.getCashDiscountDisplayName()
                        )
                );
            }
        }

        if (menu.getTenderTypes().getCredit().isSurchargeEnabled()) {
            creditCardSurchargeRow.setVisibility(View.VISIBLE);
            creditCardSurchargeDivider.setVisibility(View.VISIBLE);
            creditCardSurchargeView.setText(
                    getString(
                            R.string.decimal_percentage,
                            menu.getTenderTypes().getCredit().getSurchargePercentage()
                    )
            );

            // Credit and open-loop surcharges share one display-name flag and one name, so both
            // labels change together.
            if (locationGroup != null && locationGroup.isSurchargeDisplayNameEnabled()) {
                creditCardSurchargeLabel.setText(
                        getString(
                                R.string.label_credit_card_surcharge_custom,
                                locationGroup.getSurchargeDisplayName()
                        )
                );
            }
        }

        // Open-loop enabled is reported separately from its surcharge row, which appears only when
        // a surcharge is on.
        openLoopEnabledView.setText(menu.getTenderTypes().getOpenLoop().isEnabled() ? R.string.yes : R.string.no);

        if (menu.getTenderTypes().getOpenLoop().isSurchargeEnabled()) {
            openLoopSurchargeRow.setVisibility(View.VISIBLE);
            openLoopSurchargeDivider.setVisibility(View.VISIBLE);
            openLoopSurchargeView.setText(
                getString(
                    R.string.decimal_percentage,
                    menu.getTenderTypes().getOpenLoop().getSurchargePercentage()
                )
            );

            if (locationGroup != null && locationGroup.isSurchargeDisplayNameEnabled()) {
                openLoopSurchargeLabel.setText(
                    getString(
                        R.string.label_cashless_ol_surcharge_custom,
                        locationGroup.getSurchargeDisplayName()
                    )
                );
            }
        }

        // When the menu has no closed-loop tender, patron-loaded funds are shown as "no".
        if (menu.getTenderTypes().getClosedLoop() != null && menu.getTenderTypes().getClosedLoop().getPatronLoadedFunds().isEnabled()) {
            patronLoadedFundsEnabledView.setText(R.string.yes);
        } else {
            patronLoadedFundsEnabledView.setText(R.string.no);
        }

        // The sponsor and item-token flags read the closed-loop tender directly, without the null
        // check used for patron-loaded funds on the line above.
        cashlessSponsorEnabledView.setText(menu.getTenderTypes().getClosedLoop().getSponsorLoadedFunds().isEnabled() ? R.string.yes : R.string.no);

        cashlessItemTokensEnabledView.setText(menu.getTenderTypes().getClosedLoop().getAllItemTokens().isEnabled() ? R.string.yes : R.string.no);

        // Cashless rows appear only when cashless is enabled. The tag count view is left for
        // onResume to fill, so it reflects the database each time the screen returns.
        if (menu.getTenderTypes().isCashlessEnabled()) {
            cashlessTagCountRow.setVisibility(View.VISIBLE);
            cashlessTagCountDivider.setVisibility(View.VISIBLE);
            reverseUidRow.setVisibility(View.VISIBLE);
            reverseUidDivider.setVisibility(View.VISIBLE);
            cashlessLookupRow.setVisibility(View.VISIBLE);
            cashlessLookupDivider.setVisibility(View.VISIBLE);

            // Reverse UID is a local device preference, shown as "no" when it was never set.
            reverseUidView.setText(sharedPref.getBoolean("com.garbevia.bestring.pref.REVERSE_UID_ENABLED",false) ? R.string.yes : R.string.no);

            // General promotions are loaded once and shared by the sponsor list and the item-token
            // list, and only when at least one of them is enabled.
            if (menu.getTenderTypes().getClosedLoop().getSponsorLoadedFunds().isEnabled() || menu.getTenderTypes().getClosedLoop().getAllItemTokens().isEnabled()) {
                PromotionDao promotionDao = new PromotionDao(this);
                Map<Long, Promotion> promotionsMap = promotionDao.getPromotionsByLocationGroupIdAsMap(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));

                if (menu.getTenderTypes().getClosedLoop().getSponsorLoadedFunds().isEnabled()) {
                    sponsorsRow.setVisibility(View.VISIBLE);
                    sponsorsDivider.setVisibility(View.VISIBLE);

                    // Create a list of all sponsors, by name where known, otherwise by ID.
                    StringBuilder sponsors = new StringBuilder();
                    // Each sponsor id shows its promotion name if the map has one, else the bare
                    // id. For example, ids [7, 9] where only 7 maps to "Gold" build "Gold, 9, ".
                    for (Long sponsorId : menu.getTenderTypes().getClosedLoop().getSponsorLoadedFunds().getSponsorIds()) {
                        if (promotionsMap.get(sponsorId) != null) {
                            sponsors.append(promotionsMap.get(sponsorId).getName()).append(", ");
                        } else {
                            sponsors.append(sponsorId).append(", ");
                        }
                    }
                    String sponsorsString = sponsors.toString();
                    // Cuts the trailing ", " left by the loop, so "Gold, 9, " becomes "Gold, 9".
                    // The empty check stops substring(0, -2) from throwing when there are no
                    // sponsors.
                    if (!sponsorsString.isEmpty()) sponsorsString = sponsorsString.substring(0, sponsorsString.length() - 2);
                    sponsorsView.setText(sponsorsString);
                }

                // Item-token promotions act as a second lookup table for ids that are not found
                // among the general promotions.
                ItemTokenPromotionDao itemTokenPromotionDao = new ItemTokenPromotionDao(this);
                Map<Long, ItemTokenPromotion> itemTokenPromotionsMap = itemTokenPromotionDao.getPromotionsByLocationGroupIdAsMap(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));

                if (menu.getTenderTypes().getClosedLoop().getAllItemTokens().isEnabled()) {
                    itemTokensRow.setVisibility(View.VISIBLE);
                    itemTokensDivider.setVisibility(View.VISIBLE);

                    /*
                     * Create a list of all promotions IDs. Search for a match in
                     * either promotions or item token promotions.
                     */
                    StringBuilder promotions = new StringBuilder();
                    // Name lookup order is general promotions first, then item-token promotions,
                    // then the raw id. For example, id 5 found only in the item-token map shows
                    // that promotion's name.
                    for (Long promotionId : menu.getTenderTypes().getClosedLoop().getAllItemTokens().getPromotionIds()) {
                        if (promotionsMap != null && promotionsMap.get(promotionId) != null) {
                            promotions.append(promotionsMap.get(promotionId).getName()).append(", ");
                        } else if (itemTokenPromotionsMap.get(promotionId) != null) {
                            promotions.append(itemTokenPromotionsMap.get(promotionId).getName()).append(", ");
                        } else {
                            promotions.append(promotionId).append(", ");
                        }
                    }
                    String promotionsString = promotions.toString();
                    // Same trailing-separator trim as the sponsor list, guarded the same way for
                    // an empty id list.
                    if (!promotionsString.isEmpty()) promotionsString = promotionsString.substring(0, promotionsString.length() - 2);
                    itemTokensView.setText(promotionsString);
                }
            }
        }

        /*
         * EMV setup
         */

        // get selected option from local storage
        int emvSetupInt = sharedPref.getInt("com.garbevia.bestring.pref.EMV_SETUP", 0);

        // populate spinner with options
        ArrayAdapter<CharSequence> emvSetupAdapter = ArrayAdapter.createFromResource(this,
                R.array.emv_setup_options, R.layout.simple_spinner_item);
        emvSetupAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // The stored int is a position in the emv_setup_options array, so reordering that array
        // changes what saved values mean. The default of 0 selects the first option.
        emvSetupSpinner.setAdapter(emvSetupAdapter);

        // set default selection
        emvSetupSpinner.setSelection(emvSetupInt);

        // handle selection changes
        emvSetupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The old value is read before the write so the change log gets both the previous
                // and the new position. When Android fires the listener for the initial selection,
                // both values are equal.
                int oldEmvSetupInt = sharedPref.getInt("com.garbevia.bestring.pref.EMV_SETUP", 0);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                sharedPref.edit().putInt("com.garbevia.bestring.pref.EMV_SETUP", position).apply();
                SettingsChangeLogUtils.logEmvSetupChange(SettingsActivity.this, oldEmvSetupInt, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        /*
         * Order Sending Type
         */
        // get selected option from local storage
        int orderSendingSetupInt = sharedPref.getInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", 0);

        // populate spinner with options
        ArrayAdapter<CharSequence> orderSendingTypeSetupAdapter = ArrayAdapter.createFromResource(this,
                R.array.order_sending_type_options, R.layout.simple_spinner_item);
        orderSendingTypeSetupAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // As with EMV, the saved int is a position in order_sending_type_options and defaults to
        // the first entry.
        orderSendingTypeSpinner.setAdapter(orderSendingTypeSetupAdapter);

        // set default selection
        orderSendingTypeSpinner.setSelection(orderSendingSetupInt);

        // handle selection changes
        orderSendingTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the previous position before overwriting it, so the change log can record
                // the transition from old to new.
                int oldOrderSendingSetupInt = sharedPref.getInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", 0);
                sharedPref.edit().putInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", position).apply();
                SettingsChangeLogUtils.logOrderSendingTypeChange(SettingsActivity.this, oldOrderSendingSetupInt, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Coupon details are listed only when the coupon tender is enabled; otherwise only "no" is
        // shown.
        if (menu.getTenderTypes().getCoupon().isEnabled()) {
            //
            // Coupons
            //
            couponEnabledView.setText(R.string.yes);

            couponsDivider.setVisibility(View.VISIBLE);
            couponsRow.setVisibility(View.VISIBLE);

            // Coupons are looked up by the saved group id, which is 0 when none was saved.
            long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

            // Coupons of the location group by ID
            CouponPromotionDao couponPromotionDao = new CouponPromotionDao(SettingsActivity.this);
            Map<Long, Coupon> couponsMap =
                couponPromotionDao.getCouponsByLocationGroupIdAsMap(locationGroupId);

            // Only allowed ids that are found in the group's coupons are listed, and unknown ids
            // are dropped silently. For example, ids [1, 2, 3] with coupons for 1 and 3 give the
            // text of coupon 1, a newline, then coupon 3.
            List<Long> allowedIds = menu.getTenderTypes().getCoupon().getCouponIds();
            StringBuilder allowedCoupons = new StringBuilder();

            for (Long id : allowedIds) {
                Coupon coupon = couponsMap.get(id);
                if (coupon != null) {
                    // A newline goes before every entry except the first, so the text neither
                    // starts nor ends with a blank line.
                    if (allowedCoupons.length() > 0) allowedCoupons.append("\n");
                    // Each line is the Coupon's string form, so changing Coupon.toString changes
                    // what this row shows.
                    allowedCoupons.append(coupon);
                }
            }

            couponsView.setText(allowedCoupons.toString());
        } else {
            couponEnabledView.setText(R.string.no);
        }

        /*
         * Screen title
         */
        screenTitle.setText(R.string.title_settings);
        // subtitle is location name
        long locationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
        // The subtitle is the saved location's name; if the location is not found, the subtitle is
        // left as it was.
        LocationDao locationDao = new LocationDao(this);
        Location locationExample = new Location();
        locationExample.setId(locationId);
        locationExample = locationDao.findOneByExample(locationExample);
        if (locationExample != null) {
            screenSubtitle.setText(locationExample.getName());
        }
    }

    /**
     * Options menu item list according to screen
     */
    @Override
    protected int getActionBarMenuId() {
        // App bar menu for this screen, which holds only a back action.
        return R.menu.app_bar_back_only;
    }

    /**
     * Sets up broadcast listener for cashless tag count changes.
     */
    @Override
    protected void onResume() {
        // The tag count is queried again on every resume, so changes made while the screen was
        // paused are shown before the live receiver takes over.
        super.onResume();

        // Register broadcast listener for cashless tags count changed event
        if (ShoppingCart.getInstance().getMenu().getTenderTypes().isCashlessEnabled()) {
            CashlessTagDao dao = new CashlessTagDao(this);
            long count = dao.getCashlessTagCountByLocationGroupId(
                    getSharedPreferences(
                            "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                            Context.MODE_PRIVATE
                    ).getLong(
                            "com.garbevia.bestring.pref.LOCATION_GROUP_ID",
                            0
                    )
            );
            cashlessTagCountView.setText(String.valueOf(count));

            // The receiver is stored in the field so onPause can unregister it.
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast to it.
            ContextCompat.registerReceiver(this,
                    cashlessTagCountListener = getCashlessTagCountListener(),
                    new IntentFilter("com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
        }
    }

    /**
     * Unregisters broadcast listener for cashless tag count.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The field is null when cashless was disabled at resume and nothing was registered.
        // Setting it back to null means a later pause does not unregister the same receiver twice.
        if (cashlessTagCountListener != null) {
            unregisterReceiver(cashlessTagCountListener);
            cashlessTagCountListener = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the past orders screen, whatever the result code, the ACS lights are no
        // longer kept on.
        if (requestCode == REQUEST_CODE_PAST_ORDERS) {
            // Disable keeping ACS lights on.
            FCSDeviceManager.setKeepACSLightsOn(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.printer_settings)
    void onPrinterSettingsClick() {
        // Opens printer setup with no extras and expects no result.
        Intent intentPrinterSetup = new Intent(this, PrinterSetupActivity.class);
        startActivity(intentPrinterSetup);
    }

    @OnClick(R.id.cashless_lookup)
    void onCashlessLookupClick() {
        // Cashless lookup is protected only when the menu has a non-empty cashless code. Otherwise
        // the lookup screen opens directly.
        final Menu menu = ShoppingCart.getInstance().getMenu();
        //request admin code
        if(menu.getCashlessAdminCode() != null && !menu.getCashlessAdminCode().isEmpty()) {
            // The listener opens the lookup screen only when the dialog reports the code was
            // entered, so closing the dialog leaves the user here.
            AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog
                    .newInstance(ShoppingCart.getInstance().getMenu().getCashlessAdminCode(), R.string.dlg_title_cashless_code, getString(R.string.cashless_code), new AdminCodeEntryDialog.AdminCodeEntryDialogListener() {
                public void onAdminCodeEntered(DialogFragment dialogFragment) {
                    Intent intentCashlessLookup = new Intent(SettingsActivity.this, CashlessTagLookupActivity.class);
                    SettingsActivity.this.startActivity(intentCashlessLookup);
                }
            });
            // Uses the framework fragment manager, matching the android.app.DialogFragment type
            // that the listener receives.
            adminCodeEntryDialog.show(getFragmentManager(), "AdminCodeEntryDialog");
        } else{
            Intent intentCashlessLookup = new Intent(this, CashlessTagLookupActivity.class);
            startActivity(intentCashlessLookup);
        }
    }

    /**
     * OnClick listener for past orders button.
     */
    @OnClick(R.id.past_orders)
        void onPastOrdersClick() {
            // Passes REQUEST_CODE_PAST_ORDERS so onActivityResult can tell when the user returns
            // from past orders.
            SecurityUtils.openPastOrdersScreen(this, REQUEST_CODE_PAST_ORDERS);
    }

    @OnClick(R.id.advanced_settings)
    void onAdvancedSettingsClick() {
        // Advanced settings always need the menu's admin code, whether or not the cashless code is
        // set.
        AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog
                .newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code),
                        new AdminCodeEntryDialog.AdminCodeEntryDialogListener() {
                            public void onAdminCodeEntered(DialogFragment dialogFragment) {
                               // After the code is entered, the advanced row is replaced by the
                               // EMV and order sending rows. The change lasts only for this screen
                               // instance, so it is hidden again when the screen is rebuilt.
                               advancedSettingsRow.setVisibility(View.GONE);
                               emvSetupRow.setVisibility(View.VISIBLE);
                               emvSetupDivider.setVisibility(View.VISIBLE);
                               orderSendingTypeRow.setVisibility(View.VISIBLE);
                            }
                        });
        adminCodeEntryDialog.show(getFragmentManager(), "AdminCodeEntryDialog");
    }

    /**
     * Creates broadcast listener for cashless tag count changed event.
     * @return  Broadcast listener for cashless tag count changed.
     */
    private BroadcastReceiver getCashlessTagCountListener() {
        // Each call creates a new receiver, so the one registered in onResume must be the same
        // object that onPause unregisters, which is why it is kept in the field.
        BroadcastReceiver cashlessTagCountListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the count extra shows 0. The view is also made visible here,
                // since it may still be hidden when the first update arrives.
                long count = intent.getLongExtra("com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT", 0);
                cashlessTagCountView.setText(String.valueOf(count));
                cashlessTagCountView.setVisibility(View.VISIBLE);
            }
        };
        return cashlessTagCountListener;
    }
}
