/*
 * Persists the line items of a tab in TAB_PRODUCTS. The product, discounts, sub items, modifiers
 * and per-unit adding timestamps are stored as Gson JSON, while the separate product id, name,
 * price and tax columns get placeholder values on insert and serve as a fallback only when the
 * product JSON has no usable product. Reading a row also reshapes it: missing adding timestamps
 * are padded, and the complimentary, spilled, employee and tab discount statuses become DISCOUNTED
 * plus one matching OrderItemDiscount. TabDao drives this class to save and load a tab's items,
 * which have no children of their own.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.OrderItemDiscount;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.ShoppingCartItemModifier;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.models.TabProduct;
import com.garbevia.bestring.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Object managing and holding {@link com.garbevia.bestring.models.TabProduct} data.
 *
 */
public class TabProductDao extends BaseDao<TabProduct> {
    //column names
    private static final String TAB_ID_COLUMN = "tab_id";
    /**
     * Column names used by the SQL strings and the row mapping; discount_percentage is only read,
     * as the starting percentage of the discount rebuilt for special statuses.
     */
    private static final String STATUS_COLUMN = "status";
    private static final String DISCOUNTS_COLUMN = "discounts";
    private static final String MODIFIERS_JSON_COLUMN = "modifiers_json";
    private static final String PRODUCT_JSON_COLUMN = "product_json";
    private static final String SUB_PRODUCTS_JSON_COLUMN = "sub_products_json";
    private static final String COUNTER_COLUMN = "counter";
    private static final String ADDING_TIMESTAMPS_COLUMN = "adding_timestamps";
    private static final String UNIT_PRICE_COLUMN = "unit_price";
    private static final String PRODUCT_TAX_RATE_COLUMN = "product_tax_rate";
    private static final String GROUP_CREATION_TIMESTAMP = "group_creation_timestamp";
    private static final String PRODUCT_ID_COLUMN = "product_id";
    private static final String PRODUCT_DISPLAY_NAME = "product_display_name";
    private static final String PRODUCT_PRICE = "product_price";
    private static final String DISCOUNT_PERCENTAGE_COLUMN = "discount_percentage";

    /**
     * constructor
     *
     * @param context context
     */
    public TabProductDao(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTableName() {
        return "TAB_PRODUCTS";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getInsertStatementString() {
        // Fourteen placeholders bound by fillInInsertStatement in this order; discount_percentage
        // is not inserted.
        return "INSERT INTO " + getTableName()
                + " (" + TAB_ID_COLUMN + "," + PRODUCT_ID_COLUMN + "," +
                PRODUCT_DISPLAY_NAME + "," + PRODUCT_PRICE + "," +
                PRODUCT_TAX_RATE_COLUMN + "," + COUNTER_COLUMN + "," + UNIT_PRICE_COLUMN + "," +
                STATUS_COLUMN + "," + DISCOUNTS_COLUMN + "," +
                PRODUCT_JSON_COLUMN + "," + SUB_PRODUCTS_JSON_COLUMN + "," +
                MODIFIERS_JSON_COLUMN + "," + ADDING_TIMESTAMPS_COLUMN + "," +
                GROUP_CREATION_TIMESTAMP + "" +
                ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillInInsertStatement(TabProduct tabProduct, SQLiteStatement statement) {
        // Links the row to its tab; TabDao.saveChildren sets the tab id before each insert.
        statement.bindLong(1, tabProduct.getTabId());
        //product fields are not filled in, defaults are stored
        statement.bindLong(2, 0);//product id
        statement.bindString(3, "");//product display name
        statement.bindString(4, "");//product price
        statement.bindDouble(5, 0);//product tax rate

        // Quantity goes into the counter column, which getObject also uses to pad the adding
        // timestamps.
        statement.bindLong(6, tabProduct.getQuantity());
        // The final price is stored as BigDecimal text and parsed back unchanged.
        statement.bindString(7, tabProduct.getFinalPrice().toString());
        // Status is stored by ordinal; getObject indexes ProductStatus.values() with it.
        statement.bindLong(8, tabProduct.getStatus().ordinal());
        //converting discounts to json
        Gson gson = new Gson();
        // A null discount list becomes the JSON text "null", which getObject reads back as an
        // empty list.
        String jsonDiscounts = gson.toJson(tabProduct.getDiscounts());
        statement.bindString(9, jsonDiscounts);

        gson = new Gson();
        String jsonProduct = gson.toJson(tabProduct.getProduct());
        statement.bindString(10, jsonProduct);

        gson = new Gson();
        String jsonSubshopCartItems = gson.toJson(tabProduct.getSubShoppingCartItems());
        statement.bindString(11, jsonSubshopCartItems);

        gson = new Gson();
        String modifiers = gson.toJson(tabProduct.getModifiers());
        statement.bindString(12, modifiers);

        gson = new Gson();
        // Holds one timestamp per unit; getObject pads the list when it is shorter than the
        // quantity.
        String addingTimestamps = gson.toJson(tabProduct.getAddingTimestamps());
        statement.bindString(13, addingTimestamps);

        // A null group creation time is stored as 0, and getObject maps 0 back to null.
        statement.bindLong(14, tabProduct.getGroupCreationTimestamp() != null ? tabProduct.getGroupCreationTimestamp() : 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getUpdateStatementString() {
        // Ten SET columns plus the id; the tab id and the product id, name and price columns are
        // not touched by an update, but the tax rate column is, taken from the product.
        // fillInUpdateStatement must bind in this order.
        return "UPDATE " + getTableName() + " " +
                "SET " + COUNTER_COLUMN + " = ?, " + STATUS_COLUMN + " = ?, "
                + DISCOUNTS_COLUMN + " = ?, " + UNIT_PRICE_COLUMN + " = ?, " +
                PRODUCT_TAX_RATE_COLUMN + " = ?, " + PRODUCT_JSON_COLUMN + " = ?, " +
                SUB_PRODUCTS_JSON_COLUMN + " = ?, " + MODIFIERS_JSON_COLUMN + " = ?, "
                + ADDING_TIMESTAMPS_COLUMN + " = ?, " + GROUP_CREATION_TIMESTAMP +" = ? " +
                "WHERE id = ?";
    }

    /**
     * {@inheritDoc}
     *
     * @param tabProduct tab product
     * @param statement  statement
     */
    @Override
    protected void fillInUpdateStatement(TabProduct tabProduct, SQLiteStatement statement) {
        statement.bindLong(1, tabProduct.getQuantity());
        statement.bindLong(2, tabProduct.getStatus().ordinal());
        Gson gson = new Gson();
        String jsonDiscounts = gson.toJson(tabProduct.getDiscounts());
        statement.bindString(3, jsonDiscounts);

        statement.bindString(4, tabProduct.getFinalPrice().toString());
        // The tax rate is read from the product, so getProduct must not be null here.
        statement.bindDouble(5, tabProduct.getProduct().getTaxRate());

        gson = new Gson();
        String jsonProduct = gson.toJson(tabProduct.getProduct());
        statement.bindString(6, jsonProduct);

        gson = new Gson();
        String jsonSubshopCartItems = gson.toJson(tabProduct.getSubShoppingCartItems());
        statement.bindString(7, jsonSubshopCartItems);

        gson = new Gson();
        String modifiers = gson.toJson(tabProduct.getModifiers());
        statement.bindString(8, modifiers);

        gson = new Gson();
        String addingTimestamps = gson.toJson(tabProduct.getAddingTimestamps());
        statement.bindString(9, addingTimestamps);

        // Same 0-for-null rule as on insert.
        statement.bindLong(10, tabProduct.getGroupCreationTimestamp() == null ? 0 : tabProduct.getGroupCreationTimestamp());

        // Index 11 is the WHERE id, so an unknown id updates nothing.
        statement.bindLong(11, tabProduct.getId());
    }

    /**
     * {@inheritDoc}
     *
     * @param cursor cursor
     * @return Tab product object
     */
    @Override
    protected TabProduct getObject(Cursor cursor) {
        // Rebuilds an item from the current row; each JSON column is parsed with a TypeToken so
        // the lists hold the right element classes instead of generic maps.
        TabProduct tabProduct = new TabProduct();
        Gson gson = new Gson();
        Product product = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_JSON_COLUMN)), Product.class);
        // Rows with no usable product JSON are rebuilt from the separate product columns; on
        // insert those hold 0, "" and 0, and an empty price is read as zero.
        if (product == null || product.getId() == 0) {
            product = new Product();
            product.setId(cursor.getLong(cursor.getColumnIndexOrThrow(PRODUCT_ID_COLUMN)));
            product.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_DISPLAY_NAME)));
            String displayPrice = cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_PRICE));
            product.setDisplayPrice(displayPrice == null || displayPrice.isEmpty() ? BigDecimal.ZERO : new BigDecimal(displayPrice));
            product.setTaxRate(cursor.getDouble(cursor.getColumnIndexOrThrow(PRODUCT_TAX_RATE_COLUMN)));
        }
        tabProduct.setProduct(product);
        tabProduct.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        //reading status
        tabProduct.setStatus(ProductStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        //reading discounts
        String jsonDiscounts = cursor.getString(cursor.getColumnIndexOrThrow(DISCOUNTS_COLUMN));
        // Discounts JSON may be null or "null", both of which Gson returns as null.
        Type discountsType = new TypeToken<ArrayList<OrderItemDiscount>>() {
        }.getType();
        ArrayList<OrderItemDiscount> discounts = gson.fromJson(jsonDiscounts, discountsType);
        // The empty-list fallback lets the special-status branch below call clear() and add() on
        // the list.
        if (discounts == null) {
            discounts = new ArrayList<>();
        }
        tabProduct.setDiscounts(discounts);
        tabProduct.setQuantity(cursor.getInt(cursor.getColumnIndexOrThrow(COUNTER_COLUMN)));
        tabProduct.setTabId(cursor.getLong(cursor.getColumnIndexOrThrow(TAB_ID_COLUMN)));
        // The unit price column holds the final price text written on insert or update.
        tabProduct.setFinalPrice(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(UNIT_PRICE_COLUMN))));

        Type subshopCartItemsType = new TypeToken<ArrayList<SubShoppingCartItem>>() {
        }.getType();
        // Sub items and modifiers are set as parsed, so a null column leaves them null.
        tabProduct.setSubShoppingCartItems(gson.<List<SubShoppingCartItem>>fromJson(cursor.getString(cursor.getColumnIndexOrThrow(SUB_PRODUCTS_JSON_COLUMN)), subshopCartItemsType));

        Type modifiersType = new TypeToken<ArrayList<ShoppingCartItemModifier>>() {
        }.getType();
        tabProduct.setModifiers(gson.<List<ShoppingCartItemModifier>>fromJson(cursor.getString(cursor.getColumnIndexOrThrow(MODIFIERS_JSON_COLUMN)), modifiersType));

        Type addingTimestampsType = new TypeToken<ArrayList<Long>>() {
        }.getType();
        String addingTimestampsJSON = cursor.getString(cursor.getColumnIndexOrThrow(ADDING_TIMESTAMPS_COLUMN));
        ArrayList<Long> addingTimestamps = gson.fromJson(addingTimestampsJSON, addingTimestampsType);
        // Pads the timestamps to one per unit using the load time, e.g. quantity 3 with two stored
        // values adds one entry; the stored JSON must parse to a list, since size() is called on
        // it.
        if(addingTimestamps.size() < tabProduct.getQuantity()){
            for(int i = addingTimestamps.size(); i < tabProduct.getQuantity(); i++){
                addingTimestamps.add(Calendar.getInstance().getTimeInMillis());
            }
        }
        tabProduct.setAddingTimestamps(addingTimestamps);

        long groupCreationTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow(GROUP_CREATION_TIMESTAMP));
        // Reverses the 0-for-null rule used on write.
        tabProduct.setGroupCreationTimestamp(groupCreationTimestamp == 0 ? null : groupCreationTimestamp);

        // These four statuses are not kept as they are; each is turned into an explicit discount
        // below.
        if (tabProduct.getStatus() == ProductStatus.COMPLIMENTARY
                || tabProduct.getStatus() == ProductStatus.SPILLED
                || tabProduct.getStatus() == ProductStatus.EMPLOYEE_DISCOUNTED
                || tabProduct.getStatus() == ProductStatus.TAB_DISCOUNTED
                ) {
            // Stored discounts are discarded, so the rebuilt discount is the only one on the item.
            tabProduct.getDiscounts().clear();
            OrderItemDiscount discount = new OrderItemDiscount();
            // The percentage starts from discount_percentage; the complimentary and spilled cases
            // overwrite it with 100.
            discount.setPercentage(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(DISCOUNT_PERCENTAGE_COLUMN))));

            // A temporary cart item with the same product and quantity gives the undiscounted
            // total, the base for every discount amount below.
            ShoppingCartItem tempItem = new ShoppingCartItem();
            tempItem.setProduct(product);
            tempItem.setQuantity(tabProduct.getQuantity());

            switch (tabProduct.getStatus()) {
                case COMPLIMENTARY:
                    discount.setPercentage(Constants.BIG_DECIMAL_HUNDRED);
                    // The whole undiscounted total is discounted, so amount and amount redeemed
                    // are both the full price.
                    discount.setAmountRedeemed(tempItem.getTotalPrice());
                    discount.setAmount(discount.getAmountRedeemed());
                    discount.setType(DiscountType.COMPLIMENTARY);
                    break;
                case SPILLED:
                    discount.setPercentage(Constants.BIG_DECIMAL_HUNDRED);
                    discount.setAmountRedeemed(tempItem.getTotalPrice());
                    discount.setAmount(discount.getAmountRedeemed());
                    discount.setType(DiscountType.SPILLED);
                    break;
                case EMPLOYEE_DISCOUNTED:
                    discount.setType(DiscountType.EMPLOYEE_DISCOUNTED);
                    // The employee discount is the undiscounted total minus the item's own total,
                    // rounded half-up to two decimals; e.g. 12.00 minus 9.605 gives 2.395, which
                    // becomes 2.40.
                    BigDecimal empDisc = tempItem.getTotalPrice().subtract(tabProduct.getTotalPrice());
                    empDisc = empDisc.setScale(2, BigDecimal.ROUND_HALF_UP);
                    discount.setAmount(empDisc);
                    discount.setAmountRedeemed(empDisc);
                    break;
                case TAB_DISCOUNTED:
                    discount.setType(DiscountType.TAB_DISCOUNTED);
                    // Same subtraction and rounding as the employee case, tagged as a tab
                    // discount.
                    BigDecimal tabDisc = tempItem.getTotalPrice().subtract(tabProduct.getTotalPrice());
                    tabDisc = tabDisc.setScale(2, BigDecimal.ROUND_HALF_UP);
                    discount.setAmount(tabDisc);
                    discount.setAmountRedeemed(tabDisc);
                    break;
                default:
                    break;
            }
            // After conversion the item is plain DISCOUNTED, and its original kind survives only
            // in the discount's type.
            tabProduct.setStatus(ProductStatus.DISCOUNTED);
            tabProduct.getDiscounts().add(discount);
        }

        return tabProduct;
    }

    /**
     * {@inheritDoc}
     *
     * @param object the parent object
     */
    @Override
    protected void loadChildren(TabProduct object) {
        // Items have no child rows, so nothing is loaded.
        return;
    }

    /**
     * {@inheritDoc}
     *
     * @param object object
     * @param db     db
     * @throws SQLiteException
     */
    @Override
    protected void saveChildren(TabProduct object, SQLiteDatabase db) throws SQLiteException {
        // Items have no child rows, so nothing beyond the item itself is saved.
        return;
    }

    /**
     * {@inheritDoc}
     *
     * @param tabProduct tab product
     * @return wrapper
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(TabProduct tabProduct) {
        // Filters on id and on tab id only when each is positive; TabDao.loadChildren relies on
        // the tab-id branch, and an item with both at zero yields no restrictions.
        SqlRestrictionsWrapper sqlRestrictions = new SqlRestrictionsWrapper();
        if (tabProduct.getId() > 0) {
            sqlRestrictions.addRestriction("id = ?");
            sqlRestrictions.addRestrictionValue(Long.toString(tabProduct.getId()));
        }
        if (tabProduct.getTabId() > 0) {
            sqlRestrictions.addRestriction(TAB_ID_COLUMN + " = ?");
            sqlRestrictions.addRestrictionValue(Long.toString(tabProduct.getTabId()));
        }
        return sqlRestrictions;
    }
}
