/*
 * Persists multi-product discount promotions in MULTI_PRODUCT_DISCOUNT_PROMOTIONS and reads them
 * back, both through the base DAO hooks and through a direct lookup by location group that returns
 * promotions keyed by id. Before writing, the binders replace nulls with defaults: enums become
 * ordinal 0, the amount and payment type empty strings, the redemption cap 0, and missing lists
 * are set to empty lists on the model itself. The two list fields are stored as JSON text through
 * Gson and decoded with TypeTokens on read. Promotions have no child rows, so both child hooks do
 * nothing.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.PromotionApplicationType;
import com.garbevia.bestring.enums.PromotionTriggerType;
import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.MultiProductDiscountPromotion;
import com.garbevia.bestring.models.PromotionImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiProductDiscountPromotionDao extends BaseDao<MultiProductDiscountPromotion>
{
    private static final String REDEMPTION_RULE_COLUMN = "redemption_rule";
    private static final String NAME_COLUMN = "name";
    private static final String STATUS_COLUMN = "status";
    private static final String PRODUCT_CATALOG_IDS_COLUMN = "product_catalog_ids";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String TRIGGER_TYPE_COLUMN = "trigger_type";
    private static final String AMOUNT_COLUMN = "amount";
    private static final String APPLICATION_TYPE_COLUMN = "application_type";
    private static final String AMOUNT_TYPE_COLUMN = "amount_type";
    private static final String PAYMENT_TYPE_COLUMN = "payment_type";
    private static final String PROMOTION_IMAGE_COLUMN = "promotion_images";
    private static final String REDEMPTION_MAX_COUNT = "redemption_max_count";
    private static final String GROUP_SIZE_COLUMN = "group_size";
    private static final String PERCENTAGE_COLUMN = "percentage";

    public MultiProductDiscountPromotionDao(Context context)
    {
        super(context);
    }

    public MultiProductDiscountPromotionDao(Context context, FetchType type)
    {
        super(context, type);
    }

    @Override
    protected String getTableName()
    {
        return "MULTI_PRODUCT_DISCOUNT_PROMOTIONS";
    }

    @Override
    protected String getInsertStatementString() {
        // Fifteen columns and fifteen placeholders; fillInInsertStatement binds them by index in
        // exactly this order, so a new column needs a matching bind at the same position.
        String builder = "INSERT OR REPLACE INTO " + getTableName()
                + " (" + "id,"
                + NAME_COLUMN + ","
                + STATUS_COLUMN + ","
                + LOCATION_GROUP_ID_COLUMN + ","
                + PRODUCT_CATALOG_IDS_COLUMN + ","
                + TRIGGER_TYPE_COLUMN + ","
                + REDEMPTION_RULE_COLUMN + ","
                + AMOUNT_COLUMN + ","
                + PERCENTAGE_COLUMN + ","
                + AMOUNT_TYPE_COLUMN + ","
                + PAYMENT_TYPE_COLUMN + ","
                + APPLICATION_TYPE_COLUMN + ","
                + PROMOTION_IMAGE_COLUMN + ","
                + REDEMPTION_MAX_COUNT + ","
                + GROUP_SIZE_COLUMN
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        return builder;
    }

    @Override
    protected void fillInInsertStatement(MultiProductDiscountPromotion mpdPromotion, SQLiteStatement statement)
    {
        statement.bindLong(1, mpdPromotion.getId());
        statement.bindString(2, mpdPromotion.getName());
        // A null status is written as ordinal 0, so it reads back as the first PromotionStatus
        // constant rather than null; the other enum fields below follow the same rule.
        statement.bindLong(3, mpdPromotion.getStatus() == null ? 0 : mpdPromotion.getStatus().ordinal());
        statement.bindLong(4, mpdPromotion.getLocationGroupId());

        // The empty list is stored on the promotion itself, so the caller sees a non-null list
        // after saving; it serializes as "[]".
        if (mpdPromotion.getProductCatalogIds() == null)
        {
            mpdPromotion.setProductCatalogIds(new ArrayList<>());
        }
        Gson gson = new Gson();
        // Gson writes the ids as a JSON array such as [12,40], the text getObject later parses
        // back.
        String json = gson.toJson(mpdPromotion.getProductCatalogIds());
        statement.bindString(5, json);

        statement.bindLong(6, mpdPromotion.getTriggerType() == null ? 0 : mpdPromotion.getTriggerType().ordinal());
        statement.bindLong(7, mpdPromotion.getRedemptionRule() == null ? 0 : mpdPromotion.getRedemptionRule().ordinal());
        // Written as text; getObject reads this column with getDouble, which makes SQLite convert
        // the text to a number, so an empty string comes back as 0.
        statement.bindString(8, mpdPromotion.getAmount() == null ? "" : mpdPromotion.getAmount().toString());
        statement.bindDouble(9, mpdPromotion.getPercentage());
        statement.bindLong(10, mpdPromotion.getAmountType() == null ? 0 : mpdPromotion.getAmountType().ordinal());
        statement.bindString(11, mpdPromotion.getPaymentType() == null ? "" : mpdPromotion.getPaymentType());
        statement.bindLong(12, mpdPromotion.getAppliesTo() == null ? 0 : mpdPromotion.getAppliesTo().ordinal());
        if (mpdPromotion.getPromotionImages() == null)
        {
            mpdPromotion.setPromotionImages(new ArrayList<>());
        }
        json = gson.toJson(mpdPromotion.getPromotionImages());
        statement.bindString(13, json);
        // A null cap is stored as 0, and getObject returns 0 for it, so "no cap" and 0 look the
        // same once read.
        statement.bindLong(14, mpdPromotion.getRedemptionMaxCount() == null ? 0 : mpdPromotion.getRedemptionMaxCount());
        statement.bindLong(15, mpdPromotion.getGroupSize());
    }

    @Override
    protected String getUpdateStatementString()
    {
        // Same columns as the insert minus id, which fillInUpdateStatement binds last as the WHERE
        // value, placeholder 15.
        String builder = "UPDATE " + getTableName()
                // BaseModel id is not allowed to be updated
                + " SET "
                + NAME_COLUMN + " = ?, "
                + STATUS_COLUMN + " = ?, "
                + LOCATION_GROUP_ID_COLUMN + " = ?, "
                + PRODUCT_CATALOG_IDS_COLUMN + " = ?, "
                + TRIGGER_TYPE_COLUMN + " = ?, "
                + REDEMPTION_RULE_COLUMN + " = ?, "
                + AMOUNT_COLUMN + " = ?, "
                + PERCENTAGE_COLUMN + " = ?, "
                + AMOUNT_TYPE_COLUMN + " = ?, "
                + PAYMENT_TYPE_COLUMN + " = ?, "
                + APPLICATION_TYPE_COLUMN + " = ?, "
                + PROMOTION_IMAGE_COLUMN + " = ?, "
                + REDEMPTION_MAX_COUNT + " = ?, "
                + GROUP_SIZE_COLUMN + " = ? "
                + " WHERE " + "id" + " = ? ";
        return builder;
    }

    /**
     * Binds the same values and null defaults as fillInInsertStatement, each shifted down one
     * index because the id moves to the end.
     */
    @Override
    protected void fillInUpdateStatement(MultiProductDiscountPromotion mpdPromotion, SQLiteStatement statement)
    {
        statement.bindString(1, mpdPromotion.getName());
        statement.bindLong(2, mpdPromotion.getStatus() == null ? 0 : mpdPromotion.getStatus().ordinal());
        statement.bindLong(3, mpdPromotion.getLocationGroupId());

        if (mpdPromotion.getProductCatalogIds() == null)
        {
            mpdPromotion.setProductCatalogIds(new ArrayList<>());
        }
        Gson gson = new Gson();
        String json = gson.toJson(mpdPromotion.getProductCatalogIds());
        statement.bindString(4, json);

        statement.bindLong(5, mpdPromotion.getTriggerType() == null ? 0 : mpdPromotion.getTriggerType().ordinal());
        statement.bindLong(6, mpdPromotion.getRedemptionRule() == null ? 0 : mpdPromotion.getRedemptionRule().ordinal());
        statement.bindString(7, mpdPromotion.getAmount() == null ? "" : mpdPromotion.getAmount().toString());
        statement.bindDouble(8, mpdPromotion.getPercentage());
        statement.bindLong(9, mpdPromotion.getAmountType() == null ? 0 : mpdPromotion.getAmountType().ordinal());
        statement.bindString(10, mpdPromotion.getPaymentType() == null ? "" : mpdPromotion.getPaymentType());
        statement.bindLong(11, mpdPromotion.getAppliesTo() == null ? 0 : mpdPromotion.getAppliesTo().ordinal());
        if (mpdPromotion.getPromotionImages() == null)
        {
            mpdPromotion.setPromotionImages(new ArrayList<>());
        }
        json = gson.toJson(mpdPromotion.getPromotionImages());
        statement.bindString(12, json);
        statement.bindLong(13, mpdPromotion.getRedemptionMaxCount() == null ? 0 : mpdPromotion.getRedemptionMaxCount());
        statement.bindLong(14, mpdPromotion.getGroupSize());
        statement.bindLong(15, mpdPromotion.getId());
    }

    @Override
    protected MultiProductDiscountPromotion getObject(Cursor cursor)
    {
        MultiProductDiscountPromotion mpdPromotion = new MultiProductDiscountPromotion();
        mpdPromotion.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        mpdPromotion.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // Each enum is rebuilt from its stored ordinal with values()[n]; an ordinal beyond the
        // current constants throws, and reordering an enum changes what stored rows decode to.
        mpdPromotion.setStatus(PromotionStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        mpdPromotion.setRedemptionRule(RedemptionRule.values()[cursor.getInt(cursor.getColumnIndexOrThrow(REDEMPTION_RULE_COLUMN))]);

        Gson gson = new Gson();
        String json = cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_CATALOG_IDS_COLUMN));
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a list
        // of Long; without it Gson would decode the numbers as Double.
        Type containerType = new TypeToken<ArrayList<Long>>() { }.getType();
        mpdPromotion.setProductCatalogIds(gson.fromJson(json, containerType));

        mpdPromotion.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        mpdPromotion.setTriggerType(PromotionTriggerType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TRIGGER_TYPE_COLUMN))]);
        // BigDecimal.valueOf goes through the double's shortest string form, so a stored "2.50"
        // comes back as 2.5 and an empty amount as 0.
        mpdPromotion.setAmount(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(AMOUNT_COLUMN))));
        json = cursor.getString(cursor.getColumnIndexOrThrow(PROMOTION_IMAGE_COLUMN));
        containerType = new TypeToken<ArrayList<PromotionImage>>() { }.getType();
        mpdPromotion.setPromotionImages(gson.fromJson(json, containerType));
        // Read as an int, so a loaded promotion always has a redemption cap, 0 when none was
        // saved.
        mpdPromotion.setRedemptionMaxCount(cursor.getInt(cursor.getColumnIndexOrThrow(REDEMPTION_MAX_COUNT)));
        mpdPromotion.setPercentage(cursor.getDouble(cursor.getColumnIndexOrThrow(PERCENTAGE_COLUMN)));
        mpdPromotion.setAmountType(PromotionAmountType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(AMOUNT_TYPE_COLUMN))]);
        mpdPromotion.setPaymentType(cursor.getString(cursor.getColumnIndexOrThrow(PAYMENT_TYPE_COLUMN)));
        mpdPromotion.setAppliesTo(PromotionApplicationType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(APPLICATION_TYPE_COLUMN))]);
        mpdPromotion.setGroupSize(cursor.getInt(cursor.getColumnIndexOrThrow(GROUP_SIZE_COLUMN)));

        return mpdPromotion;
    }

    @Override
    protected void loadChildren(MultiProductDiscountPromotion mpdPromotion)
    {
    }

    @Override
    protected void saveChildren(MultiProductDiscountPromotion mpdPromotion, SQLiteDatabase database) throws SQLiteException
    {
    }

    /**
     * Runs its own query instead of the base find, building each matching promotion with getObject
     * alone; the map is keyed by promotion id, so a later row with the same id replaces an earlier
     * one, and no matches give an empty map.
     */
    public Map<Long, MultiProductDiscountPromotion> getPromotionsByLocationGroupIdAsMap(long locationGroupId)
    {
        String query = "select * from " + getTableName() + " where " + LOCATION_GROUP_ID_COLUMN + " = ?;";
        String[] selectionArgs = {String.valueOf(locationGroupId)};
        Map<Long, MultiProductDiscountPromotion> map = new HashMap<>();
        SQLiteDatabase database = getReadableDatabase();

        try
        {
            Cursor cursor = database.rawQuery(query, selectionArgs);
            // On an empty result, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                MultiProductDiscountPromotion mpdPromotion = getObject(cursor);
                map.put(mpdPromotion.getId(), mpdPromotion);
                cursor.moveToNext();
            }
            cursor.close();
        }
        finally
        {
            // Closing in finally releases the database even when the query or getObject throws.
            database.close();
        }

        return map;
    }
}
