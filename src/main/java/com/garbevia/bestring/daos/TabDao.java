/*
 * Persists Tab objects as rows of the TAB table and rebuilds them, supplying the SQL text,
 * bindings and row mapping that the BaseDao superclass works with. Null text fields are written as
 * empty strings and turned back into null on read, enums are stored by ordinal, money values as
 * BigDecimal text, and payment and promotion objects as Gson JSON. A tab's products live in
 * TAB_PRODUCTS and are written and read through TabProductDao, keyed by the tab's id. Two extra
 * queries serve list screens, lightweight DisplayTab rows and a count, both filtered by menu and
 * location.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.DisplayMultiProductDiscountPromotion;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Object managing and holding local Tabs.
 *
 */
public class TabDao extends BaseDao<Tab> {
    /**
     * Column names shared by the insert, update, row-reading and display queries, so a rename here
     * changes every SQL string built from it.
     */
    private static final String NAME_COLUMN = "name";
    private static final String STATUS_COLUMN = "status";
    private static final String TIPS_COLUMN = "tips";
    private static final String SERVICE_FEE_RATE_COLUMN = "service_fee_rate";
    private static final String SERVICE_FEE_TAX_RATE_COLUMN = "service_fee_tax_rate";
    private static final String TAB_TOTAL_COLUMN = "tab_total";
    private static final String ITEMS_TOTAL_COUNT_COLUMN = "items_total_count";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String OPEN_TIMESTAMP_COLUMN = "open_timestamp";
    private static final String CLOSE_TIMESTAMP_COLUMN = "close_timestamp";
    private static final String MAGTEK_PAYMENT_COLUMN = "magtek_payment";
    private static final String EMV_PAYMENT_COLUMN = "emv_payment";
    private static final String DINING_PREFERENCE_COLUMN = "dining_preference";
    private static final String ORDER_NOTE_COLUMN = "order_note";
    private static final String MULTI_PRODUCT_DISCOUNT_PROMOTIONS_COLUMN = "multi_product_discount_promotions";

    /**
     * Class tag used for logging
     */
    private static final String TAG = TabDao.class.getName();

    /**
     * Constructor
     *
     * @param context context
     */
    public TabDao(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context   context
     * @param fetchType fetch type
     */
    public TabDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTableName() {
        return "TAB";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getInsertStatementString() {
        // Fifteen placeholders in the column order listed; fillInInsertStatement binds indices 1
        // to 15 in exactly this order, so adding or moving a column means changing both together.
        // The close timestamp is not part of the insert, so a new row gets whatever the table
        // defines for it.
        return "INSERT INTO " + getTableName() + " (" + NAME_COLUMN + "," + STATUS_COLUMN + "," +
                TIPS_COLUMN + "," + SERVICE_FEE_RATE_COLUMN + "," + SERVICE_FEE_TAX_RATE_COLUMN +
                "," + TAB_TOTAL_COLUMN + "," + ITEMS_TOTAL_COUNT_COLUMN + "," + LOCATION_ID_COLUMN +
                "," + MENU_ID_COLUMN + "," + OPEN_TIMESTAMP_COLUMN + "," + MAGTEK_PAYMENT_COLUMN +
                "," + EMV_PAYMENT_COLUMN + "," + DINING_PREFERENCE_COLUMN + "," + ORDER_NOTE_COLUMN + "," +
                MULTI_PRODUCT_DISCOUNT_PROMOTIONS_COLUMN + ") " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * {@inheritDoc}
     *
     * @param object    tab object
     * @param statement statement
     */
    @Override
    protected void fillInInsertStatement(Tab object, SQLiteStatement statement) {
        // An empty string stands in for a null name; getObject maps "" back to null, so a tab
        // saved with the name "" also reads back as unnamed.
        statement.bindString(1, object.getName() == null ? "" : object.getName());
        // Status is stored by enum position, so reordering or inserting TabStatus constants would
        // change what existing rows mean; status, tips and grand total must not be null here
        // because they are dereferenced.
        statement.bindLong(2, object.getStatus().ordinal());
        // Tips are kept as BigDecimal text so no precision is lost; getObject parses them back
        // with new BigDecimal.
        statement.bindString(3, object.getTips().toString());
        statement.bindLong(4, object.getServiceFeeRate());
        statement.bindDouble(5, object.getServiceFeeTaxRate());
        // The grand total goes into tab_total, which getDisplayTabs reads back as the list row's
        // grand total.
        statement.bindString(6, object.getGrandTotal().toString());
        // The product counter becomes items_total_count, the item count shown by getDisplayTabs.
        statement.bindLong(7, object.getProductsCounter());

        statement.bindLong(8, object.getLocationId());
        statement.bindLong(9, object.getMenuId());
        statement.bindLong(10, object.getOpenTimestamp());
        // One Gson instance serves both JSON columns below.
        Gson gson = new Gson();
        // getDisplayTabs treats an empty string in this column as no card data, so rows written
        // here read back with no magtek payment.
        String magtekPayment = "";
        statement.bindString(11, magtekPayment); //not used in any way
        String emvPayment = "";
        // With no EMV payment an empty string is stored; getObject and getDisplayTabs skip empty
        // JSON and leave the payment unset.
        if (object.getEmvPayment() != null) {
            emvPayment = gson.toJson(object.getEmvPayment());
        }
        statement.bindString(12, emvPayment);

        // Defaults a missing preference on the passed object itself, so the caller's Tab is
        // changed as a side effect and the stored ordinal never comes from null.
        if(object.getDiningPreference() == null){
            object.setDiningPreference(DiningPreference.NOT_SPECIFIED);
        }
        statement.bindLong(13, object.getDiningPreference().ordinal());
        statement.bindString(14, object.getOrderNote() != null? object.getOrderNote() : "");

        // An empty promotion list is written as "[]" and parsed back by getObject as an empty
        // list.
        String displayPromotions = gson.toJson(object.getDisplayMultiProductDiscountPromotions());
        statement.bindString(15, displayPromotions);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getUpdateStatementString() {
        // Thirteen SET columns plus the id in the WHERE clause; location, menu and open timestamp
        // keep their inserted values, while the close timestamp is only written here.
        // fillInUpdateStatement must bind in this same order.
        return "UPDATE " + getTableName() + " " +
                "SET " + NAME_COLUMN + " = ?, " + STATUS_COLUMN + " = ?, " +
                TIPS_COLUMN + " = ?, " + SERVICE_FEE_RATE_COLUMN + " = ?, " +
                SERVICE_FEE_TAX_RATE_COLUMN + " = ?, " + TAB_TOTAL_COLUMN + " = ?, " +
                ITEMS_TOTAL_COUNT_COLUMN + " = ?, " + CLOSE_TIMESTAMP_COLUMN + " = ?, " +
                MAGTEK_PAYMENT_COLUMN + " = ?, " + EMV_PAYMENT_COLUMN + " = ?, " +
                DINING_PREFERENCE_COLUMN + " = ?, " + ORDER_NOTE_COLUMN + " = ?, " +
                MULTI_PRODUCT_DISCOUNT_PROMOTIONS_COLUMN + " = ? " +
                "WHERE id = ?";
    }

    /**
     * {@inheritDoc}
     *
     * @param object    tab object
     * @param statement statement
     */
    @Override
    protected void fillInUpdateStatement(Tab object, SQLiteStatement statement) {
        // Same null-to-empty rule for the name as on insert.
        statement.bindString(1, object.getName() == null ? "" : object.getName());
        statement.bindLong(2, object.getStatus().ordinal());
        statement.bindString(3, object.getTips().toString());
        statement.bindDouble(4, object.getServiceFeeRate());
        statement.bindDouble(5, object.getServiceFeeTaxRate());
        statement.bindString(6, object.getGrandTotal().toString());
        statement.bindLong(7, object.getProductsCounter());
        // The close timestamp is written on every update, so whatever the Tab holds, including 0,
        // replaces the stored value.
        statement.bindLong(8, object.getCloseTimestamp());
        Gson gson = new Gson();
        String magtekPayment = "";
        statement.bindString(9, magtekPayment); //not used in any way
        String emvPayment = "";
        if (object.getEmvPayment() != null) {
            emvPayment = gson.toJson(object.getEmvPayment());
        }
        statement.bindString(10, emvPayment);
        // Same default as on insert, again changing the passed tab.
        if(object.getDiningPreference() == null){
            object.setDiningPreference(DiningPreference.NOT_SPECIFIED);
        }
        statement.bindLong(11, object.getDiningPreference().ordinal());
        statement.bindString(12, object.getOrderNote() != null? object.getOrderNote() : "");
        String displayPromotions = gson.toJson(object.getDisplayMultiProductDiscountPromotions());
        statement.bindString(13, displayPromotions);
        // Index 14 is the WHERE id, so an id that matches no row updates nothing.
        statement.bindLong(14, object.getId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Tab getObject(Cursor cursor) {
        // Builds a full Tab from the current cursor row; columns are looked up by name, so the
        // cursor must include every column read here or getColumnIndexOrThrow throws. Products are
        // not read here; loadChildren fills them in.
        Tab tab = new Tab();
        tab.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN));
        // Reverses the empty-string mapping used on write; the stored name is expected to be
        // non-null, which both the insert and the update ensure.
        tab.setName(name.isEmpty() ? null : name);
        // The stored ordinal indexes TabStatus.values(); a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        tab.setStatus(TabStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        // Tips come back with the scale they were written with, so "2.50" reads as 2.50, not 2.5.
        tab.setTips(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(TIPS_COLUMN))));
        tab.setServiceFeeRate(cursor.getInt(cursor.getColumnIndexOrThrow(SERVICE_FEE_RATE_COLUMN)));
        tab.setServiceFeeTaxRate(cursor.getDouble(cursor.getColumnIndexOrThrow(SERVICE_FEE_TAX_RATE_COLUMN)));
        tab.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        tab.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        tab.setOpenTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(OPEN_TIMESTAMP_COLUMN)));
        tab.setCloseTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(CLOSE_TIMESTAMP_COLUMN)));
        Gson gson = new Gson();
        String emvPaymentJson = cursor.getString(cursor.getColumnIndexOrThrow(EMV_PAYMENT_COLUMN));
        // Null or empty JSON leaves the EMV payment unset instead of being parsed.
        if (emvPaymentJson != null && !emvPaymentJson.isEmpty()) {
            EmvSwipeData emvPayment = gson.fromJson(emvPaymentJson, EmvSwipeData.class);
            tab.setEmvPayment(emvPayment);
        }
        // Marks every tab read through this DAO as coming from the local store.
        tab.setLocal(true);
        // Same ordinal convention as the status; NOT_SPECIFIED is what writes substitute for a
        // null preference.
        tab.setDiningPreference(DiningPreference.values()[cursor.getInt(cursor.getColumnIndexOrThrow(DINING_PREFERENCE_COLUMN))]);
        tab.setOrderNote(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_NOTE_COLUMN)));
        // The empty note stored for a null note is turned back into null.
        if (tab.getOrderNote().isEmpty()) {
            tab.setOrderNote(null);
        }
        String displayPromotionsJson = cursor.getString(cursor.getColumnIndexOrThrow(MULTI_PRODUCT_DISCOUNT_PROMOTIONS_COLUMN));
        // Missing or empty promotion JSON yields an empty list, so this path never leaves the
        // promotions null.
        if (displayPromotionsJson != null && !displayPromotionsJson.isEmpty()) {
            // A TypeToken carries the element type that erasure removes from ArrayList; without it
            // Gson would build generic maps instead of promotion objects.
            Type displayPromotionsType = new TypeToken<ArrayList<DisplayMultiProductDiscountPromotion>>() {}.getType();
            List<DisplayMultiProductDiscountPromotion> displayPromotions = gson.fromJson(displayPromotionsJson, displayPromotionsType);
            tab.setDisplayMultiProductDiscountPromotions(displayPromotions);
        } else {
            tab.setDisplayMultiProductDiscountPromotions(new ArrayList<>());
        }

        return tab;
    }

    /**
     * {@inheritDoc}
     *
     * @param tab tab Object
     */
    @Override
    protected void loadChildren(Tab tab) {
        // Finds the tab's products by example: a blank TabProduct carrying only the tab id, which
        // TabProductDao.getQueryRestrictions turns into a single tab_id filter because the blank's
        // own id is 0.
        TabProductDao tabProductDao = new TabProductDao(getContext());
        TabProduct tabProductDummy = new TabProduct();
        tabProductDummy.setTabId(tab.getId());
        List<TabProduct> productList = tabProductDao.findByExample(tabProductDummy);
        tab.setTabProducts(productList);
    }

    /**
     * {@inheritDoc}
     *
     * @param tab  tab Object
     * @param db   the open write-able database
     * @throws SQLiteException
     */
    @Override
    protected void saveChildren(Tab tab, SQLiteDatabase db) throws SQLiteException {
        // Compiles the product insert once and reuses it for every product; the tab must already
        // have its id, because each product is stamped with it. A null list only logs a warning
        // and writes nothing.
        List<TabProduct> tabProducts = tab.getTabProducts();
        if (tabProducts != null) {
            TabProductDao tabProductDao = new TabProductDao(getContext());
            SQLiteStatement stmt = db.compileStatement(tabProductDao.getInsertStatementString());
            for (TabProduct tabItem : tabProducts) {
                // Overwrites any tab id the product carried, so every saved row links back to this
                // tab.
                tabItem.setTabId(tab.getId());
                tabProductDao.save(stmt, tabItem, db);
            }
        } else {
            Log.w(TAG, "Tab " + tab.getId() + " has no products");
        }

    }

    /**
     * {@inheritDoc}
     *
     * @param tab tab object
     * @return wrapper
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Tab tab) {
        // Filters on id only when positive and on name only when non-null; a Tab with neither set
        // yields no restrictions, and one with both adds both.
        SqlRestrictionsWrapper sqlRestrictions = new SqlRestrictionsWrapper();
        if (tab.getId() > 0) {
            sqlRestrictions.addRestriction("id = ?");
            sqlRestrictions.addRestrictionValue(Long.toString(tab.getId()));
        }
        if (tab.getName() != null) {
            sqlRestrictions.addRestriction(NAME_COLUMN + " = ?");
            sqlRestrictions.addRestrictionValue(tab.getName());
        }

        return sqlRestrictions;
    }

    /**
     * Get all tabs.
     *
     * @param menuId     menu id
     * @param locationId location id
     * @return list of tabs
     */
    public List<DisplayTab> getDisplayTabs(long menuId, long locationId) {
        // Reads only the columns a list screen needs, filtered by menu and location and sorted by
        // name ignoring case; the ids are passed as bound string arguments, and no products are
        // loaded.
        String query = "SELECT id, " + NAME_COLUMN + ", " +
                STATUS_COLUMN + ", " + TAB_TOTAL_COLUMN + ", " + ITEMS_TOTAL_COUNT_COLUMN
                + ", " + MAGTEK_PAYMENT_COLUMN + ", " + EMV_PAYMENT_COLUMN + " FROM " + getTableName() +
                " WHERE " + MENU_ID_COLUMN + " = ? AND " + LOCATION_ID_COLUMN + " = ? ORDER BY " + NAME_COLUMN +
                " COLLATE NOCASE ASC";
        SQLiteDatabase db = getReadableDatabase();
        List<DisplayTab> displayTabs = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(menuId), String.valueOf(locationId)});
        // On an empty result isAfterLast is true at once, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DisplayTab displayTab = new DisplayTab();
            // Rows built here are local and are never marked locked.
            displayTab.setLocal(true);
            displayTab.setLocked(false);
            displayTab.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN));
            // Same empty-to-null name mapping as getObject.
            displayTab.setTabName(name.isEmpty() ? null : name);
            displayTab.setStatus(TabStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
            displayTab.setGrandTotal(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(TAB_TOTAL_COLUMN))));
            displayTab.setTotalItemsCount(cursor.getInt(cursor.getColumnIndexOrThrow(ITEMS_TOTAL_COUNT_COLUMN)));
            Gson gson = new Gson();
            // Only non-empty JSON is parsed into CreditCardInfo; the insert and the update write
            // "" to this column.
            String magtekPaymentJson = cursor.getString(cursor.getColumnIndexOrThrow(MAGTEK_PAYMENT_COLUMN));
            if (magtekPaymentJson != null && !magtekPaymentJson.isEmpty()) {
                CreditCardInfo magtekPayment = gson.fromJson(magtekPaymentJson, CreditCardInfo.class);
                displayTab.setMagtekPayment(magtekPayment);
            }
            String emvPaymentJson = cursor.getString(cursor.getColumnIndexOrThrow(EMV_PAYMENT_COLUMN));
            if (emvPaymentJson != null && !emvPaymentJson.isEmpty()) {
                EmvSwipeData emvPayment = gson.fromJson(emvPaymentJson, EmvSwipeData.class);
                displayTab.setEmvPayment(emvPayment);
            }
            displayTabs.add(displayTab);
            cursor.moveToNext();
        }
        // Cursor and database are closed once every row is read, before the list is returned.
        cursor.close();
        db.close();
        return displayTabs;
    }

    /**
     * Get count for all tabs in menu.
     *
     * @param menuId     menu id
     * @param locationId location id
     * @return count
     */
    public long getTabsCount(long menuId, long locationId) {
        // Locks on the class, so count calls from any TabDao instance run one at a time;
        // getDisplayTabs does not take this lock. The filter matches getDisplayTabs, so the count
        // equals the number of rows it would list.
        synchronized (TabDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            long result = DatabaseUtils.queryNumEntries(db, getTableName(), MENU_ID_COLUMN + " = ? AND " + LOCATION_ID_COLUMN + " = ?",
                    new String[]{String.valueOf(menuId), String.valueOf(locationId)});
            db.close();

            return result;
        }
    }
}
