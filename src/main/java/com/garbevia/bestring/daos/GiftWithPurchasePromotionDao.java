/*
 * Maps gift-with-purchase promotions to and from rows of one SQLite table through the base DAO's
 * insert, update and read hooks. Enums are stored as ordinals and the minimum spend as a decimal
 * string. The four list fields (catalog ids, gift product ids, group ids, images) are stored as
 * Gson JSON text. Both binders apply the same null defaults, and getObject reverses some of them:
 * a stored zero for the gift product id or minimum quantity reads back as null. The child hooks
 * are empty, and one extra query returns every promotion of a location group keyed by id.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.PromotionTriggerType;
import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.GiftWithPurchasePromotion;
import com.garbevia.bestring.models.PromotionImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftWithPurchasePromotionDao extends BaseDao<GiftWithPurchasePromotion> {

    /**
     * Column names are shared by the SQL builders and getObject, so a rename here changes both the
     * writes and the reads; the id column is spelled literally as "id" everywhere.
     */
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String NAME_COLUMN = "name";
    private static final String STATUS_COLUMN = "status";
    private static final String PRODUCT_CATALOG_IDS_COLUMN = "product_catalog_ids";
    private static final String QUALIFYING_TRIGGER_TYPE_COLUMN = "qualifying_trigger_type";
    private static final String PRODUCT_GROUP_IDS_COLUMN = "product_group_ids";
    private static final String MINIMUM_QUANTITY_COLUMN = "minimum_quantity";
    private static final String GIFT_PRODUCT_ID_COLUMN = "gift_product_id";
    private static final String GIFT_PRODUCT_IDS_COLUMN = "gift_product_ids";
    private static final String REDEMPTION_MAX_COUNT_COLUMN = "redemption_max_count";
    private static final String TRIGGER_TYPE_COLUMN = "trigger_type";
    private static final String MINIMUM_SPENT_TOTAL_COLUMN = "minimum_spent_total";
    private static final String REDEMPTION_RULE_COLUMN = "redemption_rule";
    private static final String PROMOTION_IMAGE_COLUMN = "promotion_images";

    public GiftWithPurchasePromotionDao(Context context) {
        super(context);
    }

    public GiftWithPurchasePromotionDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "GIFT_WITH_PURCHASE_PROMOTIONS";
    }

    @Override
    protected String getInsertStatementString() {
        // The column order fixes the parameter indexes 1 to 15 that fillInInsertStatement binds,
        // so adding a column means changing this list, the placeholder count and the binder
        // together; OR REPLACE makes SQLite replace a conflicting row instead of failing the
        // insert.
        return new StringBuilder()
                .append("INSERT OR REPLACE INTO ").append(getTableName()).append(" (")
                .append("id").append(",")
                .append(NAME_COLUMN).append(",")
                .append(STATUS_COLUMN).append(",")
                .append(LOCATION_GROUP_ID_COLUMN).append(",")
                .append(PRODUCT_CATALOG_IDS_COLUMN).append(",")
                .append(TRIGGER_TYPE_COLUMN).append(",")
                .append(REDEMPTION_RULE_COLUMN).append(",")
                .append(MINIMUM_SPENT_TOTAL_COLUMN).append(",")
                .append(GIFT_PRODUCT_ID_COLUMN).append(",")
                .append(GIFT_PRODUCT_IDS_COLUMN).append(",")
                .append(PRODUCT_GROUP_IDS_COLUMN).append(",")
                .append(QUALIFYING_TRIGGER_TYPE_COLUMN).append(",")
                .append(MINIMUM_QUANTITY_COLUMN).append(",")
                .append(PROMOTION_IMAGE_COLUMN).append(",")
                .append(REDEMPTION_MAX_COUNT_COLUMN)
                .append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
                .toString();
    }

    @Override
    protected void fillInInsertStatement(GiftWithPurchasePromotion object, SQLiteStatement insertStatement) {
        // A new Gson per call writes each list as a JSON array such as [3,7] into a text column.
        Gson gson = new Gson();
        insertStatement.bindLong(1, object.getId());
        insertStatement.bindString(2, object.getName() == null ? "" : object.getName());
        // Status is stored by ordinal, and a null status becomes 0, which getObject reads back as
        // the first PromotionStatus constant, so null does not survive a round trip and reordering
        // the enum changes the meaning of stored rows.
        insertStatement.bindLong(3, object.getStatus() == null ? 0 : object.getStatus().ordinal());
        insertStatement.bindLong(4, object.getLocationGroupId());
        // A null list is replaced on the caller's own object before binding, so the column holds
        // "[]" rather than the JSON text null, and the caller sees an empty list afterwards.
        if (object.getProductCatalogIds() == null) {
            object.setProductCatalogIds(new ArrayList<>());
        }
        insertStatement.bindString(5, gson.toJson(object.getProductCatalogIds()));
        insertStatement.bindLong(6, object.getTriggerType() == null ? 0 : object.getTriggerType().ordinal());
        insertStatement.bindLong(7, object.getRedemptionRule() == null ? 0 : object.getRedemptionRule().ordinal());
        // BigDecimal.toString keeps the scale, so 12.50 is stored as "12.50"; a null minimum is
        // stored as "0" and reads back as BigDecimal.ZERO.
        insertStatement.bindString(8, object.getMinimumSpentTotal() == null ? "0" : object.getMinimumSpentTotal().toString());
        // A null gift product id is stored as 0, and getObject turns 0 back into null, so a real
        // id of 0 cannot be told apart from none.
        insertStatement.bindLong(9, object.getGiftProductId() == null ? 0 : object.getGiftProductId());
        if (object.getGiftProductIds() == null) {
            object.setGiftProductIds(new ArrayList<>());
        }
        insertStatement.bindString(10, gson.toJson(object.getGiftProductIds()));
        if (object.getProductGroupIds() == null) {
            object.setProductGroupIds(new ArrayList<>());
        }
        insertStatement.bindString(11, gson.toJson(object.getProductGroupIds()));
        // The qualifying trigger type is an Integer stored as is, not an enum ordinal; null
        // becomes 0.
        insertStatement.bindLong(12, object.getQualifyingTriggerType() == null ? 0 : object.getQualifyingTriggerType());
        insertStatement.bindLong(13, object.getMinimumQuantity() == null ? 0 : object.getMinimumQuantity());
        if (object.getPromotionImages() == null) {
            object.setPromotionImages(new ArrayList<>());
        }
        insertStatement.bindString(14, gson.toJson(object.getPromotionImages()));
        // A null redemption max count is stored as 0, and getObject does not map it back, so it
        // reads as 0.
        insertStatement.bindLong(15, object.getRedemptionMaxCount() != null ? object.getRedemptionMaxCount() : 0);
    }

    @Override
    protected String getUpdateStatementString() {
        // Same columns as the insert minus id, which moves to the WHERE clause as the fifteenth
        // parameter.
        return new StringBuilder()
                .append("UPDATE ").append(getTableName()).append(" SET ")
                .append(NAME_COLUMN).append(" = ?, ")
                .append(STATUS_COLUMN).append(" = ?, ")
                .append(LOCATION_GROUP_ID_COLUMN).append(" = ?, ")
                .append(PRODUCT_CATALOG_IDS_COLUMN).append(" = ?, ")
                .append(TRIGGER_TYPE_COLUMN).append(" = ?, ")
                .append(REDEMPTION_RULE_COLUMN).append(" = ?, ")
                .append(MINIMUM_SPENT_TOTAL_COLUMN).append(" = ?, ")
                .append(GIFT_PRODUCT_ID_COLUMN).append(" = ?, ")
                .append(GIFT_PRODUCT_IDS_COLUMN).append(" = ?, ")
                .append(PRODUCT_GROUP_IDS_COLUMN).append(" = ?, ")
                .append(QUALIFYING_TRIGGER_TYPE_COLUMN).append(" = ?, ")
                .append(MINIMUM_QUANTITY_COLUMN).append(" = ?, ")
                .append(PROMOTION_IMAGE_COLUMN).append(" = ?, ")
                .append(REDEMPTION_MAX_COUNT_COLUMN).append(" = ? ")
                .append(" WHERE id = ? ")
                .toString();
    }

    @Override
    protected void fillInUpdateStatement(GiftWithPurchasePromotion object, SQLiteStatement updateStatement) {
        Gson gson = new Gson();
        // Indexes are the insert's shifted down by one because id is not in the SET list; the null
        // defaults and list mutations match the insert binder.
        updateStatement.bindString(1, object.getName() == null ? "" : object.getName());
        updateStatement.bindLong(2, object.getStatus() == null ? 0 : object.getStatus().ordinal());
        updateStatement.bindLong(3, object.getLocationGroupId());
        if (object.getProductCatalogIds() == null) {
            object.setProductCatalogIds(new ArrayList<>());
        }
        updateStatement.bindString(4, gson.toJson(object.getProductCatalogIds()));
        updateStatement.bindLong(5, object.getTriggerType() == null ? 0 : object.getTriggerType().ordinal());
        updateStatement.bindLong(6, object.getRedemptionRule() == null ? 0 : object.getRedemptionRule().ordinal());
        updateStatement.bindString(7, object.getMinimumSpentTotal() == null ? "0" : object.getMinimumSpentTotal().toString());
        updateStatement.bindLong(8, object.getGiftProductId() == null ? 0 : object.getGiftProductId());
        if (object.getGiftProductIds() == null) {
            object.setGiftProductIds(new ArrayList<>());
        }
        updateStatement.bindString(9, gson.toJson(object.getGiftProductIds()));
        if (object.getProductGroupIds() == null) {
            object.setProductGroupIds(new ArrayList<>());
        }
        updateStatement.bindString(10, gson.toJson(object.getProductGroupIds()));
        updateStatement.bindLong(11, object.getQualifyingTriggerType() == null ? 0 : object.getQualifyingTriggerType());
        updateStatement.bindLong(12, object.getMinimumQuantity() == null ? 0 : object.getMinimumQuantity());
        if (object.getPromotionImages() == null) {
            object.setPromotionImages(new ArrayList<>());
        }
        updateStatement.bindString(13, gson.toJson(object.getPromotionImages()));
        updateStatement.bindLong(14, object.getRedemptionMaxCount() != null ? object.getRedemptionMaxCount() : 0);
        // Binds the WHERE id, so only the row with this promotion's id is changed.
        updateStatement.bindLong(15, object.getId());
    }

    @Override
    protected GiftWithPurchasePromotion getObject(Cursor cursor) {
        Gson gson = new Gson();
        GiftWithPurchasePromotion gwp = new GiftWithPurchasePromotion();
        gwp.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        gwp.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // values()[ordinal] throws ArrayIndexOutOfBoundsException if a stored ordinal is outside
        // the enum's current range.
        gwp.setStatus(PromotionStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        gwp.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        // The anonymous TypeToken keeps the generic type, so Gson builds Long elements instead of
        // Doubles; a NULL column gives a null string, for which fromJson returns null.
        gwp.setProductCatalogIds(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_CATALOG_IDS_COLUMN)), new TypeToken<ArrayList<Long>>() {
        }.getType()));
        gwp.setTriggerType(PromotionTriggerType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TRIGGER_TYPE_COLUMN))]);
        gwp.setRedemptionRule(RedemptionRule.values()[cursor.getInt(cursor.getColumnIndexOrThrow(REDEMPTION_RULE_COLUMN))]);
        String minSpentTotalString = cursor.getString(cursor.getColumnIndexOrThrow(MINIMUM_SPENT_TOTAL_COLUMN));
        // An empty or NULL text reads as zero instead of failing in the BigDecimal constructor.
        gwp.setMinimumSpentTotal((minSpentTotalString == null || minSpentTotalString.isEmpty()) ? BigDecimal.ZERO : new BigDecimal(minSpentTotalString));
        long giftProductId = cursor.getLong(cursor.getColumnIndexOrThrow(GIFT_PRODUCT_ID_COLUMN));
        // Reverses the binder's default, so 0 becomes null.
        gwp.setGiftProductId(giftProductId == 0 ? null : giftProductId);
        // getColumnIndex returns -1 when the result lacks the column, so these optional columns
        // are read only when present and the fields otherwise keep the model's defaults, unlike
        // getColumnIndexOrThrow, which throws.
        int giftProductIdColumn = cursor.getColumnIndex(GIFT_PRODUCT_IDS_COLUMN);
        if (giftProductIdColumn >= 0) {
            gwp.setGiftProductIds(gson.fromJson(cursor.getString(giftProductIdColumn), new TypeToken<ArrayList<Long>>() {
            }.getType()));
        }
        int productGroupIdsColumn = cursor.getColumnIndex(PRODUCT_GROUP_IDS_COLUMN);
        if (productGroupIdsColumn >= 0) {
            gwp.setProductGroupIds(gson.fromJson(cursor.getString(productGroupIdsColumn), new TypeToken<ArrayList<Long>>() {
            }.getType()));
        }
        int qualifyingTriggerType = cursor.getColumnIndex(QUALIFYING_TRIGGER_TYPE_COLUMN);
        if (qualifyingTriggerType >= 0) {
            gwp.setQualifyingTriggerType(cursor.getInt(qualifyingTriggerType));
        }
        int minimumQuantityColumn = cursor.getColumnIndex(MINIMUM_QUANTITY_COLUMN);
        if (minimumQuantityColumn >= 0) {
            int value = cursor.getInt(minimumQuantityColumn);
            // Mirrors the binder storing null as 0, e.g. a stored 0 becomes null while 3 stays 3.
            gwp.setMinimumQuantity(value == 0 ? null : value);
        }
        gwp.setPromotionImages(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PROMOTION_IMAGE_COLUMN)), new TypeToken<ArrayList<PromotionImage>>() {
        }.getType()));
        // Read as a plain int, so a stored 0 stays 0 rather than becoming null.
        gwp.setRedemptionMaxCount(cursor.getInt(cursor.getColumnIndexOrThrow(REDEMPTION_MAX_COUNT_COLUMN)));

        return gwp;
    }

    /**
     * Every field lives in the promotion's own row, so there are no children to load or save.
     */
    @Override
    protected void loadChildren(GiftWithPurchasePromotion object) {
    }

    @Override
    protected void saveChildren(GiftWithPurchasePromotion object, SQLiteDatabase db) throws SQLiteException {
    }

    /**
     * Opens a readable database, turns each matching row into a promotion and keys it by id, so a
     * later row with the same id would replace an earlier one; with no matches, moveToFirst leaves
     * the cursor after the last row and an empty map is returned.
     */
    public Map<Long, GiftWithPurchasePromotion> getPromotionsByLocationGroupIdAsMap(long locationGroupId) {
        String queryString = "select * from " + getTableName() + " where " + LOCATION_GROUP_ID_COLUMN + " = ?;";
        String[] args = {String.valueOf(locationGroupId)};
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(queryString, args);
            cursor.moveToFirst();
            Map<Long, GiftWithPurchasePromotion> result = new HashMap<>();
            while (!cursor.isAfterLast()) {
                GiftWithPurchasePromotion object = getObject(cursor);
                result.put(object.getId(), object);
                cursor.moveToNext();
            }
            cursor.close();
            return result;
        } finally {
            // The database is closed in the finally block even when reading a row throws.
            db.close();
        }
    }
}
