/*
 * Stores item-token promotions in ITEM_TOKEN_PROMOTIONS. Enums are stored as ordinals, and the
 * product-catalog-id and image lists are stored as JSON text through Gson. Insert and update bind
 * the same seven fields in the same order; the insert puts the id first, and the update binds it
 * last for its WHERE clause. getObject reverses this mapping, both for the base class and for
 * getPromotionsByLocationGroupIdAsMap, which returns one location group's promotions keyed by id.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.PromotionImage;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemTokenPromotionDao extends BaseDao<ItemTokenPromotion> {

    private static final String NAME_COLUMN = "name";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String PRODUCT_CATALOG_IDS_COLUMN = "product_catalog_ids";
    private static final String REDEMPTION_RULE_COLUMN = "redemption_rule";
    private static final String PROMOTION_IMAGE_COLUMN = "promotion_images";
    private static final String MESSAGE_COLUMN = "message";
    private static final String STATUS_COLUMN = "status";

    public ItemTokenPromotionDao(Context context) {
        super(context);
    }

    public ItemTokenPromotionDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "ITEM_TOKEN_PROMOTIONS";
    }

    @Override
    protected String getInsertStatementString() {
        // INSERT OR REPLACE with an explicit id means that saving a promotion whose id already
        // exists replaces the whole row, including both JSON columns.
        return "INSERT OR REPLACE INTO " + getTableName() + " " +
                "(" +
                "id" + "," +
                NAME_COLUMN + "," +
                STATUS_COLUMN + "," +
                REDEMPTION_RULE_COLUMN + "," +
                PRODUCT_CATALOG_IDS_COLUMN + "," +
                LOCATION_GROUP_ID_COLUMN + "," +
                PROMOTION_IMAGE_COLUMN + "," +
                MESSAGE_COLUMN +
                ")" +
                " VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(ItemTokenPromotion objectCopy, SQLiteStatement statement) {
        int parameterCount = 1;

        statement.bindLong(parameterCount++,objectCopy.getId());
        // The name has no null fallback, so it must be non-null: Android's bindString throws
        // IllegalArgumentException for null.
        statement.bindString(parameterCount++,objectCopy.getName());
        // A null status or redemption rule is stored as 0, so on read it comes back as the first
        // constant of its enum rather than as null.
        statement.bindLong(parameterCount++,objectCopy.getStatus() == null ? 0: objectCopy.getStatus().ordinal());
        statement.bindLong(parameterCount++,objectCopy.getRedemptionRule() != null ? objectCopy.getRedemptionRule().ordinal() : 0);
        // This sets an empty list on the object passed in, so the stored JSON is "[]" and never
        // "null", and the caller's copy is changed.
        if (objectCopy.getProductCatalogIds() == null) objectCopy.setProductCatalogIds(new ArrayList<Long>());
        Gson gson = new Gson();
        statement.bindString(parameterCount++,gson.toJson(objectCopy.getProductCatalogIds()));
        statement.bindLong(parameterCount++,objectCopy.getLocationGroupId());
        // Null images are also serialized as "[]", but here the object itself is left unchanged.
        statement.bindString(parameterCount++,gson.toJson(objectCopy.getPromotionImages() == null ? new ArrayList<PromotionImage>(): objectCopy.getPromotionImages()));
        statement.bindString(parameterCount++,objectCopy.getMessage() == null ? "" : objectCopy.getMessage());
    }

    @Override
    protected String getUpdateStatementString() {
        // The seven SET placeholders are bound in this order, and the WHERE id placeholder is
        // bound last, at position 8.
        return "UPDATE " + getTableName() + " SET " +
                NAME_COLUMN + " = ?, " +
                STATUS_COLUMN + " = ?, " +
                REDEMPTION_RULE_COLUMN + " = ?, " +
                PRODUCT_CATALOG_IDS_COLUMN + " = ?, " +
                LOCATION_GROUP_ID_COLUMN + " = ?, " +
                PROMOTION_IMAGE_COLUMN + " = ?, " +
                MESSAGE_COLUMN + " = ? " +
                " WHERE " +
                "id" + " = ? ";
    }

    @Override
    protected void fillInUpdateStatement(ItemTokenPromotion objectCopy, SQLiteStatement statement) {
        int parameterCount = 1;

        // The same rules as the insert apply: the name must be non-null, null enums become 0, and
        // null lists become "[]".
        statement.bindString(parameterCount++, objectCopy.getName());
        statement.bindLong(parameterCount++,objectCopy.getStatus() == null ? 0: objectCopy.getStatus().ordinal());
        statement.bindLong(parameterCount++,objectCopy.getRedemptionRule() != null ? objectCopy.getRedemptionRule().ordinal() : 0);
        if (objectCopy.getProductCatalogIds() == null) objectCopy.setProductCatalogIds(new ArrayList<Long>());
        Gson gson = new Gson();
        statement.bindString(parameterCount++,gson.toJson(objectCopy.getProductCatalogIds()));
        statement.bindLong(parameterCount++,objectCopy.getLocationGroupId());
        statement.bindString(parameterCount++,gson.toJson(objectCopy.getPromotionImages() == null ? new ArrayList<PromotionImage>(): objectCopy.getPromotionImages()));
        statement.bindString(parameterCount++,objectCopy.getMessage() == null ? "" : objectCopy.getMessage());

        // Id last
        statement.bindLong(parameterCount, objectCopy.getId());
    }

    @Override
    protected ItemTokenPromotion getObject(Cursor cursor) {
        ItemTokenPromotion rVal = new ItemTokenPromotion();
        rVal.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        rVal.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // Ordinals are mapped back through values(); a stored number outside either enum's range
        // throws ArrayIndexOutOfBoundsException.
        rVal.setStatus(PromotionStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        rVal.setRedemptionRule(RedemptionRule.values()[cursor.getInt(cursor.getColumnIndexOrThrow(REDEMPTION_RULE_COLUMN))]);
        Gson gson = new Gson();
        // The TypeToken carries the element type, so Gson builds Long elements. Without it, Gson
        // would produce Double values; for example, "[3,5]" becomes [3L, 5L].
        rVal.setProductCatalogIds(gson.<List<Long>>fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_CATALOG_IDS_COLUMN)), new TypeToken<ArrayList<Long>>() {}.getType()));
        rVal.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        // Images are decoded the same way; a column holding "[]" yields an empty list.
        rVal.setPromotionImages(gson.<List<PromotionImage>>fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PROMOTION_IMAGE_COLUMN)), new TypeToken<ArrayList<PromotionImage>>() {}.getType()));
        rVal.setMessage(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_COLUMN)));
        return rVal;
    }

    @Override
    protected void loadChildren(ItemTokenPromotion object) {
        // No children
    }

    @Override
    protected void saveChildren(ItemTokenPromotion object, SQLiteDatabase db) throws SQLiteException {
        // No children
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ItemTokenPromotion object) {
        SqlRestrictionsWrapper sqlRestrictionsWrapper = new SqlRestrictionsWrapper();

        // The two conditions are independent: a positive id and a positive location group id add
        // both conditions, and zero or a negative value skips that condition.
        if (object.getId() > 0) {
            sqlRestrictionsWrapper.addRestriction("id" + " = " + "?");
            sqlRestrictionsWrapper.addRestrictionValue(Long.toString(object.getId()));
        }

        if (object.getLocationGroupId() > 0) {
            sqlRestrictionsWrapper.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
            sqlRestrictionsWrapper.addRestrictionValue(Long.toString(object.getLocationGroupId()));
        }

        return sqlRestrictionsWrapper;
    }
    /**
     * Reads one location group's promotions with a direct rawQuery, maps each row through
     * getObject, and keys the result by id, so a later row with the same id would replace an
     * earlier one. No matching rows give an empty map.
     */
    public Map<Long, ItemTokenPromotion> getPromotionsByLocationGroupIdAsMap(long locationGroupId) {
        Map<Long, ItemTokenPromotion> returnData = new HashMap<>();
        String sql = "select * from " + getTableName() + " where location_group_id = ?;";
        // The group id is passed as a bound string argument, not spliced into the SQL text.
        String[] filterArgs = {String.valueOf(locationGroupId)};
        SQLiteDatabase database = getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(sql, filterArgs);
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemTokenPromotion object = getObject(cursor);
                returnData.put(object.getId(), object);
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            // The handle from getReadableDatabase is closed in finally, so it is released even
            // when getObject throws while mapping a row.
            database.close();
        }
        return returnData;
    }
}
