/*
 * Persists sponsor-loaded-funds promotions in SPONSOR_LOADED_FUNDS_PROMOTIONS for BaseDao, and
 * adds a lookup that returns the promotions of one location group keyed by id. Enums are stored as
 * ordinal positions, list fields as Gson JSON text and amounts as strings, so reordering an enum's
 * constants or changing a list's element type changes what existing rows decode to. Insert and
 * update bind the same fields at different parameter numbers, because the update puts id last for
 * its WHERE clause. Promotions have no children, so both child hooks are empty.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.PromotionApplicationType;
import com.garbevia.bestring.enums.PromotionTriggerType;
import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.PromotionImage;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SponsorLoadedFundsPromotionDao extends BaseDao<SponsorLoadedFundsPromotion> {
    private static final String NAME_COLUMN = "name";
    private static final String STATUS_COLUMN = "status";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String PRODUCT_CATALOG_IDS_COLUMN = "product_catalog_ids";
    private static final String TRIGGER_TYPE_COLUMN = "trigger_type";
    private static final String REDEMPTION_RULE_COLUMN = "redemption_rule";
    private static final String CARD_TYPE_COLUMN = "card_type";
    private static final String CARD_TYPE_STRING_COLUMN = "card_type_string";
    private static final String MINIMUM_SPENT_TOTAL_COLUMN = "minimum_spent_total";
    private static final String AMOUNT_COLUMN = "amount";
    private static final String PROMOTION_BINS_COLUMN = "promotion_bins";
    private static final String PROMOTION_IMAGE_COLUMN = "promotion_images";
    private static final String PAYMENT_TYPE_COLUMN = "payment_type";
    private static final String APPLICATION_TYPE_COLUMN = "application_type";
    private static final String AMOUNT_TYPE_COLUMN = "amount_type";
    private static final String PERCENTAGE_COLUMN = "percentage";
    private static final String REDEMPTION_MAX_COUNT = "redemption_max_count";

    public SponsorLoadedFundsPromotionDao(Context context) {
        super(context);
    }

    public SponsorLoadedFundsPromotionDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "SPONSOR_LOADED_FUNDS_PROMOTIONS";
    }

    /*
        INSERTS AND UPDATE
     */
    @Override
    protected String getInsertStatementString() {
        // Eighteen parameters, numbered in the order of this column list; fillInInsertStatement
        // binds by those numbers, so adding a column means changing both together.
        return "INSERT OR REPLACE INTO " + getTableName() + " (id,name,status,location_group_id,product_catalog_ids,trigger_type,redemption_rule,card_type,card_type_string,minimum_spent_total,amount,percentage,amount_type,payment_type,application_type,promotion_bins,promotion_images,redemption_max_count) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(SponsorLoadedFundsPromotion item, SQLiteStatement insertStatement) {

        insertStatement.bindLong(1, item.getId());
        insertStatement.bindString(2, item.getName());
        // A null status is stored as 0, which getObject reads back as the first PromotionStatus
        // constant rather than null; trigger type, redemption rule, amount type and application
        // type follow the same rule.
        insertStatement.bindLong(3, item.getStatus() == null ? 0 : item.getStatus().ordinal());
        insertStatement.bindLong(4, item.getLocationGroupId());

        // The null list is replaced on the item itself, so the caller's object holds an empty list
        // afterwards and the column gets "[]" instead of JSON null.
        if (item.getProductCatalogIds() == null) {
            item.setProductCatalogIds(new ArrayList<Long>());
        }

        // One Gson instance serializes all three lists bound by this statement.
        Gson gson = new Gson();
        insertStatement.bindString(5, gson.toJson(item.getProductCatalogIds()));
        insertStatement.bindLong(6, item.getTriggerType() == null ? 0 : item.getTriggerType().ordinal());
        insertStatement.bindLong(7, item.getRedemptionRule() == null ? 0 : item.getRedemptionRule().ordinal());
        // -1 marks a missing card type
        insertStatement.bindLong(8, item.getCardType() == null ? -1 : item.getCardType().ordinal());
        // An empty string stands for a null card type string; getObject turns empty text back into
        // null.
        insertStatement.bindString(9, item.getCardTypeString() == null ? "" : item.getCardTypeString());
        // Amounts are written as text, with "" for null, yet getObject reads these columns with
        // getDouble, so a stored "10.50" comes back as BigDecimal.valueOf(10.5), that is 10.5 with
        // scale 1.
        insertStatement.bindString(10, item.getMinimumSpentTotal() == null ? "" : item.getMinimumSpentTotal().toString());
        insertStatement.bindString(11, item.getAmount() == null ? "" : item.getAmount().toString());
        insertStatement.bindDouble(12, item.getPercentage());
        insertStatement.bindLong(13, item.getAmountType() == null ? 0 : item.getAmountType().ordinal());

        if (item.getPromotionBins() == null) {
            item.setPromotionBins(new ArrayList<String>());
        }

        // Bound as 14 before the bins at 16 because payment_type precedes application_type and
        // promotion_bins in the column list.
        insertStatement.bindString(14, item.getPaymentType() == null ? "" : item.getPaymentType());
        insertStatement.bindLong(15, item.getAppliesTo() == null ? 0 : item.getAppliesTo().ordinal());
        insertStatement.bindString(16, gson.toJson(item.getPromotionBins()));

        if (item.getPromotionImages() == null) {
            item.setPromotionImages(new ArrayList<>());
        }

        insertStatement.bindString(17, gson.toJson(item.getPromotionImages()));
        // A null maximum redemption count is stored as 0 and getObject reads 0 back, so null and
        // zero cannot be told apart after a round trip.
        insertStatement.bindLong(18, item.getRedemptionMaxCount() == null ? 0 : item.getRedemptionMaxCount());
    }

    @Override
    protected String getUpdateStatementString() {
        // Same fields as the insert without id, each one position lower, with id as parameter 18
        // in the WHERE clause.
        return "UPDATE " + getTableName() + " SET name = ?, status = ?, location_group_id = ?, product_catalog_ids = ?, trigger_type = ?, redemption_rule = ?, card_type = ?, card_type_string = ?, minimum_spent_total = ?, amount = ?, percentage = ?, amount_type = ?, payment_type = ?, application_type = ?, promotion_bins = ?, promotion_images = ?, redemption_max_count = ?  WHERE id = ? ";
    }

    @Override
    protected void fillInUpdateStatement(SponsorLoadedFundsPromotion item, SQLiteStatement updateStatement) {

        updateStatement.bindString(1, item.getName());
        updateStatement.bindLong(2, item.getStatus() == null ? 0 : item.getStatus().ordinal());
        updateStatement.bindLong(3, item.getLocationGroupId());

        if (item.getProductCatalogIds() == null) {
            item.setProductCatalogIds(new ArrayList<Long>());
        }
        Gson gson = new Gson();
        updateStatement.bindString(4, gson.toJson(item.getProductCatalogIds()));
        updateStatement.bindLong(5, item.getTriggerType() == null ? 0 : item.getTriggerType().ordinal());
        updateStatement.bindLong(6, item.getRedemptionRule() == null ? 0 : item.getRedemptionRule().ordinal());
        // As in the insert, -1 is the marker that getObject turns back into a null card type.
        updateStatement.bindLong(7, item.getCardType() == null ? -1 : item.getCardType().ordinal());
        updateStatement.bindString(8, item.getCardTypeString() == null ? "" : item.getCardTypeString());
        updateStatement.bindString(9, item.getMinimumSpentTotal() == null ? "" : item.getMinimumSpentTotal().toString());
        updateStatement.bindString(10, item.getAmount() == null ? "" : item.getAmount().toString());
        updateStatement.bindDouble(11, item.getPercentage());
        updateStatement.bindLong(12, item.getAmountType() == null ? 0 : item.getAmountType().ordinal());
        updateStatement.bindString(13, item.getPaymentType() == null ? "" : item.getPaymentType());
        updateStatement.bindLong(14, item.getAppliesTo() == null ? 0 : item.getAppliesTo().ordinal());

        // Unlike the insert, a null bin list is written as an empty string rather than "[]", and
        // the item is left unchanged.
        if (item.getPromotionBins() == null) {
            updateStatement.bindString(15, "");
        } else {
            updateStatement.bindString(15, gson.toJson(item.getPromotionBins()));
        }

        if (item.getPromotionImages() == null) {
            item.setPromotionImages(new ArrayList<>());
        }

        updateStatement.bindString(16, gson.toJson(item.getPromotionImages()));
        updateStatement.bindLong(17, item.getRedemptionMaxCount() == null ? 0 : item.getRedemptionMaxCount());
    }

    @Override
    protected SponsorLoadedFundsPromotion getObject(Cursor cursor) {
        SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion = new SponsorLoadedFundsPromotion();
        sponsorLoadedFundsPromotion.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        sponsorLoadedFundsPromotion.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // values()[n] throws ArrayIndexOutOfBoundsException for a stored number outside the enum's
        // range, including the -1 card type marker, which is why card type is tested before
        // indexing below.
        sponsorLoadedFundsPromotion.setStatus(PromotionStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        sponsorLoadedFundsPromotion.setRedemptionRule(RedemptionRule.values()[cursor.getInt(cursor.getColumnIndexOrThrow(REDEMPTION_RULE_COLUMN))]);
        Gson gson = new Gson();
        // The TypeToken tells Gson the element type; without it the JSON numbers would decode as
        // Doubles rather than Longs.
        sponsorLoadedFundsPromotion.setProductCatalogIds(gson.fromJson(
                cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_CATALOG_IDS_COLUMN)),
                new TypeToken<ArrayList<Long>>() {
                }.getType()));
        sponsorLoadedFundsPromotion.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        sponsorLoadedFundsPromotion.setTriggerType(PromotionTriggerType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TRIGGER_TYPE_COLUMN))]);
        // The column is read twice: once to test for the -1 marker and once to index
        // CreditCardType.
        sponsorLoadedFundsPromotion.setCardType(
                cursor.getInt(cursor.getColumnIndexOrThrow(CARD_TYPE_COLUMN)) == -1
                        ? null
                        : CreditCardType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CARD_TYPE_COLUMN))]
        );
        String cardType = cursor.getString(cursor.getColumnIndexOrThrow(CARD_TYPE_STRING_COLUMN));
        sponsorLoadedFundsPromotion.setCardTypeString(cardType == null || cardType.isEmpty() ? null : cardType);
        sponsorLoadedFundsPromotion.setMinimumSpentTotal(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(MINIMUM_SPENT_TOTAL_COLUMN))));
        sponsorLoadedFundsPromotion.setAmount(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(AMOUNT_COLUMN))));
        sponsorLoadedFundsPromotion.setPromotionBins(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PROMOTION_BINS_COLUMN)),
                new TypeToken<ArrayList<String>>() {
                }.getType()));

        sponsorLoadedFundsPromotion.setPromotionImages(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PROMOTION_IMAGE_COLUMN)),
                new TypeToken<ArrayList<PromotionImage>>() {
                }.getType()));

        // A count that was null when saved reads back as 0 here.
        sponsorLoadedFundsPromotion.setRedemptionMaxCount(cursor.getInt(cursor.getColumnIndexOrThrow(REDEMPTION_MAX_COUNT)));
        sponsorLoadedFundsPromotion.setPercentage(cursor.getDouble(cursor.getColumnIndexOrThrow(PERCENTAGE_COLUMN)));
        // Each column is looked up by name, so the order of these reads need not match the table's
        // column order.
        sponsorLoadedFundsPromotion.setAmountType(PromotionAmountType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(AMOUNT_TYPE_COLUMN))]);
        sponsorLoadedFundsPromotion.setPaymentType(cursor.getString(cursor.getColumnIndexOrThrow(PAYMENT_TYPE_COLUMN)));
        sponsorLoadedFundsPromotion.setAppliesTo(PromotionApplicationType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(APPLICATION_TYPE_COLUMN))]);

        return sponsorLoadedFundsPromotion;
    }

    @Override
    protected void loadChildren(SponsorLoadedFundsPromotion entity) {
    }

    @Override
    protected void saveChildren(SponsorLoadedFundsPromotion entity, SQLiteDatabase database) throws SQLiteException {
    }

    /**
     * Returns a new map, empty when the group has no promotions because isAfterLast is already
     * true on an empty cursor; if two rows shared an id, the one read last would stay.
     */
    public Map<Long, SponsorLoadedFundsPromotion> getPromotionsByLocationGroupIdAsMap(long locationGroupId) {
        String sql = "select * from " + getTableName() + " where location_group_id = ?;";
        String[] params = new String[]{String.valueOf(locationGroupId)};

        SQLiteDatabase db = this.getReadableDatabase();
        Map<Long, SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotionMap;
        try {
            Cursor cursor = db.rawQuery(sql, params);
            cursor.moveToFirst();
            sponsorLoadedFundsPromotionMap = new HashMap<>();

            while (!cursor.isAfterLast()) {
                SponsorLoadedFundsPromotion item = this.getObject(cursor);
                sponsorLoadedFundsPromotionMap.put(item.getId(), item);
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            // The database handle is closed in finally so it is released even if getObject throws
            // while decoding a row.
            db.close();
        }
        return sponsorLoadedFundsPromotionMap;
    }
}
