/*
 * Maps product groups to rows of the PRODUCT_GROUP table for the shared BaseDao machinery. It
 * supplies the SQL text, the statement binders, the row reader and the example-based filters. A
 * group's product ids are stored in one text column as a bracketed list and parsed back as JSON.
 * Its attribute-set links live in a separate table handled by ProductGroupsAttributeSetsDao.
 * Loading a group pulls its links by group id, and saving one clears every existing link for that
 * id, then reinserts the current list through one compiled statement on the caller's database
 * handle.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.PageProductType;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.ProductGroup;
import com.garbevia.bestring.models.ProductGroupAttributeSet;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductGroupDao extends BaseDao<ProductGroup> {

    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String DISPLAY_NAME_COLUMN = "display_name";
    private static final String DESCRIPTION_COLUMN = "description";
    private static final String PRODUCTS_COLUMN = "products";
    private static final String BUTTON_COLOR_COLUMN = "button_color";
    private static final String IMAGE_URL_COLUMN = "image_url";

    public ProductGroupDao(Context context) {

        super(context);
    }


    public ProductGroupDao(Context context, FetchType fetchType) {

        super(context, fetchType);
    }


    @Override
    protected String getTableName() {
        return "PRODUCT_GROUP";
    }


    @Override
    protected String getInsertStatementString() {
        // Seven placeholders follow the column order id through image_url. INSERT OR REPLACE means
        // that on a uniqueness conflict the existing row is overwritten instead of the insert
        // failing.
        return "INSERT OR REPLACE INTO " + this.getTableName()
                + " (id,menu_id,display_name,description,products,button_color,image_url) VALUES (?,?,?,?,?,?,?)";
    }


    @Override
    protected void fillInInsertStatement(ProductGroup object,
                                         SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        statement.bindLong(2, object.getMenuId());
        // Display name and description go through bindString, which rejects null, so both must be
        // set before saving. Button color and image URL fall back to an empty string when null, so
        // they read back as "" and not as null.
        statement.bindString(3, object.getDisplayName());
        statement.bindString(4, object.getDescription());
        // Arrays.toString turns ids {3, 7} into "[3, 7]", which is also a valid JSON array, so
        // getObject can parse it back with Gson. A null array is written as the text "null".
        statement.bindString(5, Arrays.toString(object.getProducts()));
        statement.bindString(6, object.getButtonColor() != null ? object.getButtonColor() : "");
        statement.bindString(7, object.getImageURL() != null ? object.getImageURL() : "");
    }


    @Override
    protected String getUpdateStatementString() {
        // menu_id is absent from the SET list, so an update never moves a group to another menu.
        // The group id binds last to fill the WHERE placeholder.
        return "UPDATE " + this.getTableName()
                + " SET display_name = ?, description = ?, products = ?, button_color = ?, image_url = ?  WHERE id = ?";
    }


    @Override
    protected void fillInUpdateStatement(ProductGroup object,
                                         SQLiteStatement statement) {
        statement.bindString(1, object.getDisplayName());
        statement.bindString(2, object.getDescription());
        statement.bindString(3, Arrays.toString(object.getProducts()));
        statement.bindString(4, object.getButtonColor() != null ? object.getButtonColor() : "");
        statement.bindString(5, object.getImageURL() != null ? object.getImageURL() : "");
        statement.bindLong(6, object.getId());
    }


    @Override
    protected ProductGroup getObject(Cursor cursor) {
        ProductGroup item = new ProductGroup();
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        item.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        item.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(DISPLAY_NAME_COLUMN)));
        item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION_COLUMN)));
        item.setButtonColor(cursor.getString(cursor.getColumnIndexOrThrow(BUTTON_COLOR_COLUMN)));
        item.setImageURL(cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_URL_COLUMN)));

        Gson gson = new Gson();
        String data = cursor.getString(cursor.getColumnIndexOrThrow(PRODUCTS_COLUMN));
        // Gson reads "[3, 7]" back as Long[]{3, 7}, and the text "null" gives a null array.
        Long[] productGroups = gson.fromJson(data, Long[].class);
        item.setProducts(productGroups);

        return item;
    }


    @Override
    protected void loadChildren(ProductGroup object) {
        ProductGroupsAttributeSetsDao setDao = new ProductGroupsAttributeSetsDao(this.getContext());
        // The example carries only the group id, which the child DAO turns into a product_group_id
        // filter.
        ProductGroupAttributeSet set = new ProductGroupAttributeSet();
        set.setProductGroupId(object.getId());
        object.setAttributeSets(setDao.findByExample(set));
    }


    @Override
    protected void saveChildren(ProductGroup object, SQLiteDatabase database)
            throws SQLiteException {
        ProductGroupsAttributeSetsDao setDao = new ProductGroupsAttributeSetsDao(this.getContext());

        // Deleting first keeps sets that were dropped from the group from lingering. If the list
        // is null, the group ends up with no links at all.
        setDao.deleteByProductGroupId(database, object.getId());

        if (object.getAttributeSets() != null) {
            String insert = setDao.getInsertStatementString();
            // One compiled insert is reused for every link of the group.
            SQLiteStatement statement = database.compileStatement(insert);
            for (ProductGroupAttributeSet set : object.getAttributeSets()) {
                // Each link is stamped with the owning group's id, so any group id already set on
                // an incoming link is overwritten.
                set.setProductGroupId(object.getId());
                setDao.save(statement, set, database);
            }
        }
    }


    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ProductGroup example) {
        // Only positive values add a filter. An example with id 0 and menu id 5 yields "menu_id =
        // ?" with "5", and with both zero no restriction is added.
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();
        if (example.getId() > 0) {
            wrapper.addRestriction("id = ?");
            wrapper.addRestrictionValue(Long.toString(example.getId()));
        }
        if (example.getMenuId() > 0) {
            wrapper.addRestriction("menu_id = ?");
            wrapper.addRestrictionValue(Long.toString(example.getMenuId()));
        }
        return wrapper;
    }


    /**
     * Runs findByExample and wraps each group in a DisplayProduct of type PRODUCT_GROUP, keyed by
     * group id. If two results share an id, the later one wins, and an empty result gives an empty
     * map.
     */
    public synchronized Map<Long, DisplayProduct> findMapByExample(ProductGroup productGroup) {
        List<ProductGroup> items = this.findByExample(productGroup);
        Map<Long, DisplayProduct> itemMap = new HashMap<>();
        for (ProductGroup item : items) {
            DisplayProduct displayProduct = new DisplayProduct();
            displayProduct.setPageProductType(PageProductType.PRODUCT_GROUP);
            displayProduct.setProductGroup(item);
            itemMap.put(item.getId(), displayProduct);
        }
        return itemMap;
    }
}
