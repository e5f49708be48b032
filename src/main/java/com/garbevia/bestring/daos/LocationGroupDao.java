/*
 * Maps LocationGroup objects to 22-column LOCATION_GROUP rows and loads and saves the lists
 * hanging off each group. Rows are written with booleans as 1 or 0, the type as its enum ordinal
 * and null texts as empty strings; getObject reverses this by column name. loadChildren fills six
 * lists by handing a child DAO an example object that carries only the group id. saveChildren
 * stamps this group's id on each child and saves it through a statement compiled once per child
 * kind. Two more methods find a company's active groups and drop a group's location links.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.Coupon;
import com.garbevia.bestring.models.CustomFee;
import com.garbevia.bestring.models.GiftWithPurchasePromotion;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.MultiProductDiscountPromotion;
import com.garbevia.bestring.models.Promotion;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;

import java.util.List;

public class LocationGroupDao extends BaseDao<LocationGroup> {

    /**
     * Column names shared by the insert, update and getObject; the insert string still spells id,
     * name, type and logo inline.
     */
    private static final String NAME_COLUMN = "name";
    private static final String TYPE_COLUMN = "type";
    private static final String LOGO_COLUMN = "logo";
    private static final String UID_REVERSED_COLUMN = "reverse_uid_enabled";
    private static final String USER_CREATION_ENABLED_COLUMN = "user_creation_enabled";
    private static final String ACTIVE_COLUMN = "active";
    private static final String SURCHARGE_DISPLAY_NAME_COLUMN = "surcharge_display_name";
    private static final String SURCHARGE_DISPLAY_NAME_ENABLED_COLUMN = "surcharge_display_name_enabled";
    private static final String CASH_DISCOUNT_DISPLAY_NAME_COLUMN = "cash_discount_display_name";
    private static final String CASH_DISCOUNT_DISPLAY_NAME_ENABLED_COLUMN = "cash_discount_display_name_enabled";
    private static final String FIXED_TIP_ENABLED_COLUMN = "fixed_tip_enabled";
    private static final String FIXED_TIP_PERCENTAGE_COLUMN = "fixed_tip_percentage";
    private static final String FORCE_DISABLE_SIGNATURE_COLUMN = "force_disable_signature";
    private static final String GENERATE_QRC_ENABLED_COLUMN = "generate_qrc_enabled";
    private static final String THANK_YOU_SCREEN_BRAND_COLUMN = "thank_you_screen_brand";
    private static final String CASHLESS_SCREEN_BRAND_COLUMN = "cashless_screen_brand";
    private static final String TIP_SCREEN_BRAND_COLUMN = "tip_screen_brand";
    private static final String ENABLE_BANNER_BRANDING = "enable_banner_branding";
    private static final String ROUND_UP_DONATION_ENABLED_COLUMN = "round_up_donation_enabled";
    private static final String ROUND_UP_DONATION_BANNER_COLUMN = "round_up_donation_banner";
    private static final String ROUND_UP_DONATION_DISPLAY_NAME_COLUMN = "round_up_donation_display_name";

    public LocationGroupDao(Context context) {
        super(context);
    }

    /**
     * The FetchType goes to the base class; loadChildren builds its own child DAOs with
     * FetchType.EAGER regardless of it.
     */
    public LocationGroupDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "LOCATION_GROUP";
    }

    @Override
    protected String getInsertStatementString() {
        // This column list fixes bind positions 1 to 22 in fillInInsertStatement: id, name, type,
        // logo, then the flags and texts in this order. Adding a column needs its name here, one
        // more ? and a bind at the matching index, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO" + " " + getTableName() + " " + "(id,name,type,logo" + "," + UID_REVERSED_COLUMN + "," + USER_CREATION_ENABLED_COLUMN + "," + ACTIVE_COLUMN + "," + SURCHARGE_DISPLAY_NAME_ENABLED_COLUMN + "," + SURCHARGE_DISPLAY_NAME_COLUMN + "," + CASH_DISCOUNT_DISPLAY_NAME_ENABLED_COLUMN + "," + CASH_DISCOUNT_DISPLAY_NAME_COLUMN + "," + FIXED_TIP_ENABLED_COLUMN + "," + FIXED_TIP_PERCENTAGE_COLUMN + "," + FORCE_DISABLE_SIGNATURE_COLUMN + "," + GENERATE_QRC_ENABLED_COLUMN + "," + CASHLESS_SCREEN_BRAND_COLUMN + "," + TIP_SCREEN_BRAND_COLUMN + "," + THANK_YOU_SCREEN_BRAND_COLUMN + "," + ENABLE_BANNER_BRANDING + "," + ROUND_UP_DONATION_ENABLED_COLUMN + "," + ROUND_UP_DONATION_BANNER_COLUMN + "," + ROUND_UP_DONATION_DISPLAY_NAME_COLUMN + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    }

    @Override
    protected void fillInInsertStatement(LocationGroup object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        // name is bound with no null guard, and bindString throws IllegalArgumentException on
        // null, so a group needs a name before it is saved.
        statement.bindString(2, object.getName());
        // The type is stored as its ordinal, so reordering LocationGroupType constants changes
        // what existing rows mean; getType() must not return null here.
        statement.bindLong(3, object.getType().ordinal());
        // Null texts are written as empty strings, so after a round trip getObject yields "" for
        // them rather than null.
        statement.bindString(4, object.getLogo() == null ? "" : object.getLogo());
        // Booleans are stored as 1 or 0; findActiveByCompanyId depends on active being exactly 1
        // for true.
        statement.bindLong(5,object.isReverseUIDEnabled() ? 1 : 0);
        statement.bindLong(6,object.isUserCreationEnabled() ? 1 : 0);
        statement.bindLong(7,object.isActive() ? 1 : 0);
        statement.bindLong(8,object.isSurchargeDisplayNameEnabled() ? 1 : 0);
        statement.bindString(9,object.getSurchargeDisplayName() != null ? object.getSurchargeDisplayName() : "");
        statement.bindLong(10,object.isCashDiscountDisplayNameEnabled() ? 1 : 0);
        statement.bindString(11,object.getCashDiscountDisplayName() != null ? object.getCashDiscountDisplayName() : "");
        statement.bindLong(12,object.isFixedTipEnabled() ? 1 : 0);
        // The percentage is stored as given, as a double, with no range check.
        statement.bindDouble(13,object.getFixedTipPercentage());
        statement.bindLong(14, object.isForceDisableSignature() ? 1 : 0);
        statement.bindLong(15, object.isGenerateQRCEnabled() ? 1 : 0);
        statement.bindString(16,object.getCashlessScreenBrand() == null ? "" : object.getCashlessScreenBrand());
        statement.bindString(17,object.getTipScreenBrand() == null ? "" : object.getTipScreenBrand());
        statement.bindString(18,object.getThankYouScreenBrand() == null ? "" : object.getThankYouScreenBrand());
        statement.bindLong(19, object.getEnableBannerBranding() ? 1:0);
        statement.bindLong(20, (object.isRoundUpDonationEnabled()? 1: 0));
        statement.bindString(21, (object.getRoundUpDonationBanner()== null ? "": object.getRoundUpDonationBanner()));
        statement.bindString(22, (object.getRoundUpDonationDisplayName() != null ? object.getRoundUpDonationDisplayName(): ""));

    }

    @Override
    protected String getUpdateStatementString() {
        // Same column order as the insert minus id, which moves to the WHERE clause as parameter
        // 22; the order here must match fillInUpdateStatement.
        return "UPDATE " + getTableName() +
                " SET " +
                NAME_COLUMN + " = ?, " +
                TYPE_COLUMN + " = ?, " +
                LOGO_COLUMN + " = ?, " +
                UID_REVERSED_COLUMN + " = ?, " +
                USER_CREATION_ENABLED_COLUMN + " = ?, " +
                ACTIVE_COLUMN + " = ?, " +
                SURCHARGE_DISPLAY_NAME_ENABLED_COLUMN + " = ?, " +
                SURCHARGE_DISPLAY_NAME_COLUMN + " = ?, " +
                CASH_DISCOUNT_DISPLAY_NAME_ENABLED_COLUMN + " = ?, " +
                CASH_DISCOUNT_DISPLAY_NAME_COLUMN + " = ?, " +
                FIXED_TIP_ENABLED_COLUMN + " = ?, " +
                FIXED_TIP_PERCENTAGE_COLUMN + " = ?, " +
                FORCE_DISABLE_SIGNATURE_COLUMN + " = ?, " +
                GENERATE_QRC_ENABLED_COLUMN + " = ?, " +
                CASHLESS_SCREEN_BRAND_COLUMN + " = ?, " +
                TIP_SCREEN_BRAND_COLUMN + " = ?, " +
                THANK_YOU_SCREEN_BRAND_COLUMN + " = ?, " +
                ENABLE_BANNER_BRANDING + " = ?, " +
                ROUND_UP_DONATION_ENABLED_COLUMN + " = ?, " +
                ROUND_UP_DONATION_BANNER_COLUMN + " = ?, " +
                ROUND_UP_DONATION_DISPLAY_NAME_COLUMN + " = ? " +
                " WHERE id = ?";
    }

    @Override
    protected void fillInUpdateStatement(LocationGroup object, SQLiteStatement statement) {
        // Binding mirrors fillInInsertStatement shifted down by one because id comes last here.
        // For example, logo is position 4 on insert and 3 on update.
        statement.bindString(1, object.getName());
        statement.bindLong(2, object.getType().ordinal());
        statement.bindString(3, object.getLogo() == null ? "" : object.getLogo());
        statement.bindLong(4, object.isReverseUIDEnabled() ? 1 : 0);
        statement.bindLong(5, object.isUserCreationEnabled() ? 1 : 0);
        statement.bindLong(6, object.isActive() ? 1 : 0);
        statement.bindLong(7, object.isSurchargeDisplayNameEnabled() ? 1 : 0);
        statement.bindString(8,object.getSurchargeDisplayName() != null ? object.getSurchargeDisplayName() : "");
        statement.bindLong(9, object.isCashDiscountDisplayNameEnabled() ? 1 : 0);
        statement.bindString(10, object.getCashDiscountDisplayName() != null ? object.getCashDiscountDisplayName() : "");
        statement.bindLong(11, object.isFixedTipEnabled() ? 1 : 0);
        statement.bindDouble(12,object.getFixedTipPercentage());
        statement.bindLong(13, object.isForceDisableSignature() ? 1 : 0);
        statement.bindLong(14, object.isGenerateQRCEnabled() ? 1 : 0);
        statement.bindString(15,object.getCashlessScreenBrand() == null ? "" : object.getCashlessScreenBrand());
        statement.bindString(16,object.getTipScreenBrand() == null ? "" : object.getTipScreenBrand());
        statement.bindString(17,object.getThankYouScreenBrand() == null ? "" : object.getThankYouScreenBrand());
        statement.bindLong(18, object.getEnableBannerBranding() ? 1:0);
        statement.bindLong(19, (object.isRoundUpDonationEnabled()? 1: 0));
        statement.bindString(20, (object.getRoundUpDonationBanner()== null ? "": object.getRoundUpDonationBanner()));
        statement.bindString(21, (object.getRoundUpDonationDisplayName() != null ? object.getRoundUpDonationDisplayName(): ""));
        // The id fills the WHERE parameter, so only the row with this id changes.
        statement.bindLong(22, object.getId());
    }

    @Override
    protected LocationGroup getObject(Cursor cursor) {
        LocationGroup locationGroup = new LocationGroup();
        // Values are looked up by column name, so the query behind the cursor must include every
        // column used here; a missing one makes getColumnIndexOrThrow throw
        // IllegalArgumentException.
        locationGroup.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        locationGroup.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // The stored ordinal indexes the enum array, so a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        locationGroup.setType(LocationGroupType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TYPE_COLUMN))]);
        locationGroup.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(LOGO_COLUMN)));
        // Any nonzero integer reads as true, matching the 1 written for true.
        locationGroup.setReverseUIDEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(UID_REVERSED_COLUMN)) != 0);
        locationGroup.setUserCreationEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(USER_CREATION_ENABLED_COLUMN)) != 0);
        locationGroup.setActive(cursor.getInt(cursor.getColumnIndexOrThrow(ACTIVE_COLUMN)) !=0);
        locationGroup.setSurchargeDisplayNameEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(SURCHARGE_DISPLAY_NAME_ENABLED_COLUMN)) !=0);
        locationGroup.setSurchargeDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(SURCHARGE_DISPLAY_NAME_COLUMN)));
        locationGroup.setCashDiscountDisplayNameEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CASH_DISCOUNT_DISPLAY_NAME_ENABLED_COLUMN)) !=0);
        locationGroup.setCashDiscountDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(CASH_DISCOUNT_DISPLAY_NAME_COLUMN)));
        locationGroup.setFixedTipEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(FIXED_TIP_ENABLED_COLUMN)) !=0);
        locationGroup.setFixedTipPercentage(cursor.getDouble(cursor.getColumnIndexOrThrow(FIXED_TIP_PERCENTAGE_COLUMN)));
        locationGroup.setForceDisableSignature(cursor.getInt(cursor.getColumnIndexOrThrow(FORCE_DISABLE_SIGNATURE_COLUMN)) != 0);
        locationGroup.setGenerateQRCEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(GENERATE_QRC_ENABLED_COLUMN)) !=0);
        locationGroup.setThankYouScreenBrand(cursor.getString(cursor.getColumnIndexOrThrow(THANK_YOU_SCREEN_BRAND_COLUMN)));
        locationGroup.setCashlessScreenBrand(cursor.getString(cursor.getColumnIndexOrThrow(CASHLESS_SCREEN_BRAND_COLUMN)));
        locationGroup.setTipScreenBrand(cursor.getString(cursor.getColumnIndexOrThrow(TIP_SCREEN_BRAND_COLUMN)));
        locationGroup.setEnableBannerBranding(cursor.getInt(cursor.getColumnIndexOrThrow(ENABLE_BANNER_BRANDING))!=0);
        locationGroup.setRoundUpDonationEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(ROUND_UP_DONATION_ENABLED_COLUMN))!=0);
        locationGroup.setRoundUpDonationBanner(cursor.getString(cursor.getColumnIndexOrThrow(ROUND_UP_DONATION_BANNER_COLUMN)));
        locationGroup.setRoundUpDonationDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ROUND_UP_DONATION_DISPLAY_NAME_COLUMN)));
        return locationGroup;
    }

    @Override
    protected void loadChildren(LocationGroup object) {
        // Each list is found by example: a fresh model with only this group's id set is passed to
        // findByExample on a child DAO created with FetchType.EAGER, and the result replaces the
        // group's list.
        PromotionDao promotionDao = new PromotionDao(getContext(), FetchType.EAGER);
        Promotion promotion = new Promotion();
        promotion.setLocationGroupId(object.getId());
        object.setPromotions(promotionDao.findByExample(promotion));

        ItemTokenPromotionDao sponsorItemTokenPromotionDao = new ItemTokenPromotionDao(getContext(), FetchType.EAGER);
        ItemTokenPromotion sponsorItemTokenPromotion = new ItemTokenPromotion();
        sponsorItemTokenPromotion.setLocationGroupId(object.getId());
        object.setSponsorItemTokenPromotions(sponsorItemTokenPromotionDao.findByExample(sponsorItemTokenPromotion));

        SponsorLoadedFundsPromotionDao sponsorLoadedFundsPromotionDao = new SponsorLoadedFundsPromotionDao(getContext(), FetchType.EAGER);
        SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion = new SponsorLoadedFundsPromotion();
        sponsorLoadedFundsPromotion.setLocationGroupId(object.getId());
        object.setSponsorLoadedFundsPromotions(sponsorLoadedFundsPromotionDao.findByExample(sponsorLoadedFundsPromotion));

        MultiProductDiscountPromotionDao multiProductDiscountPromotionDao = new MultiProductDiscountPromotionDao(getContext(), FetchType.EAGER);
        MultiProductDiscountPromotion multiProductDiscountPromotion = new MultiProductDiscountPromotion();
        multiProductDiscountPromotion.setLocationGroupId(object.getId());
        object.setMultiProductDiscountPromotions(multiProductDiscountPromotionDao.findByExample(multiProductDiscountPromotion));

        GiftWithPurchasePromotionDao giftWithPurchasePromotionDao = new GiftWithPurchasePromotionDao(getContext(), FetchType.EAGER);
        GiftWithPurchasePromotion giftWithPurchasePromotion = new GiftWithPurchasePromotion();
        giftWithPurchasePromotion.setLocationGroupId(object.getId());
        object.setGiftWithPurchasePromotions(giftWithPurchasePromotionDao.findByExample(giftWithPurchasePromotion));

        CustomFeeDao customFeeDao = new CustomFeeDao(getContext(), FetchType.EAGER);
        CustomFee customFee = new CustomFee();
        customFee.setLocationGroupId(object.getId());
        object.setCustomFees(customFeeDao.findByExample(customFee));

    }

    @Override
    protected void saveChildren(LocationGroup object, SQLiteDatabase writeableDatabase) throws SQLiteException {

        // Promotions and coupons are skipped when their list is null or empty; the later child
        // lists are checked only for null, so an empty list still compiles a statement and saves
        // nothing.
        if (object.getPromotions() != null &&
            object.getPromotions().size() > 0)
        {
            PromotionDao promotionDao = new PromotionDao(getContext());
            // One statement compiled from the child DAO's insert string is reused for every
            // promotion and passed to save with the same writable database.
            SQLiteStatement mStatement = writeableDatabase.compileStatement(promotionDao.getInsertStatementString());
            for (Promotion promotion :
                    object.getPromotions()) {
                // The child's group id is overwritten with this group's id before saving, so
                // whatever it held before is replaced.
                promotion.setLocationGroupId(object.getId());
                promotionDao.save(mStatement,promotion,writeableDatabase);
            }
        }
        if (object.getCoupons() != null &&
            object.getCoupons().size() > 0)
        {
            CouponPromotionDao couponPromotionDao = new CouponPromotionDao(getContext());
            SQLiteStatement mStatement = writeableDatabase.compileStatement(couponPromotionDao.getInsertStatementString());
            for (Coupon coupon :
                    object.getCoupons()) {
                coupon.setLocationGroupId(object.getId());
                // Coupons are written through CouponPromotionDao with the same stamp-then-save
                // steps as promotions.
                couponPromotionDao.save(mStatement,coupon,writeableDatabase);
            }
        }

        // From here on, each child kind follows the same pattern: compile its DAO's insert string
        // once, stamp the group id on each element, then save it.
        if (object.getSponsorItemTokenPromotions() != null) {
            ItemTokenPromotionDao sponsorItemTokenPromotionDao = new ItemTokenPromotionDao(getContext());
            SQLiteStatement mStatement =  writeableDatabase.compileStatement(sponsorItemTokenPromotionDao.getInsertStatementString());

            for (ItemTokenPromotion sponsorItemTokenPromotion :
                    object.getSponsorItemTokenPromotions()) {
                sponsorItemTokenPromotion.setLocationGroupId(object.getId());
                sponsorItemTokenPromotionDao.save(mStatement, sponsorItemTokenPromotion, writeableDatabase);
            }
        }

        if (object.getSponsorLoadedFundsPromotions() != null) {
            SponsorLoadedFundsPromotionDao sponsorLoadedFundsPromotionDao = new SponsorLoadedFundsPromotionDao(getContext());
            SQLiteStatement mStatement =  writeableDatabase.compileStatement(sponsorLoadedFundsPromotionDao.getInsertStatementString());

            for (SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion :
                    object.getSponsorLoadedFundsPromotions()) {
                sponsorLoadedFundsPromotion.setLocationGroupId(object.getId());
                sponsorLoadedFundsPromotionDao.save(mStatement,sponsorLoadedFundsPromotion,writeableDatabase);
            }
        }
        if (object.getMultiProductDiscountPromotions() != null) {
            MultiProductDiscountPromotionDao multiProductDiscountPromotionDao = new MultiProductDiscountPromotionDao(getContext());
            SQLiteStatement mStatement =  writeableDatabase.compileStatement(multiProductDiscountPromotionDao.getInsertStatementString());

            for (MultiProductDiscountPromotion multiProductDiscountPromotion :
                    object.getMultiProductDiscountPromotions()) {
                multiProductDiscountPromotion.setLocationGroupId(object.getId());
                multiProductDiscountPromotionDao.save(mStatement,multiProductDiscountPromotion,writeableDatabase);
            }
        }
        if (object.getGiftWithPurchasePromotions() != null) {
            GiftWithPurchasePromotionDao giftWithPurchasePromotionDao = new GiftWithPurchasePromotionDao(getContext());
            SQLiteStatement mStatement =  writeableDatabase.compileStatement(giftWithPurchasePromotionDao.getInsertStatementString());

            for (GiftWithPurchasePromotion giftWithPurchasePromotion :
                    object.getGiftWithPurchasePromotions()) {
                giftWithPurchasePromotion.setLocationGroupId(object.getId());
                giftWithPurchasePromotionDao.save(mStatement,giftWithPurchasePromotion,writeableDatabase);
            }
        }
        if (object.getCustomFees() != null) {
            CustomFeeDao customFeeDao = new CustomFeeDao(getContext());
            SQLiteStatement mStatement =  writeableDatabase.compileStatement(customFeeDao.getInsertStatementString());

            for (CustomFee customFee :
                    object.getCustomFees()) {
                customFee.setLocationGroupId(object.getId());
                customFeeDao.save(mStatement,customFee,writeableDatabase);
            }
        }
    }

    public List<LocationGroup> findActiveByCompanyId(long companyId) {
        SQLiteDatabase db = getReadableDatabase();

        // Groups match through the COMPANIES_LOCATION_GROUPS link table, and only rows whose
        // active value is exactly 1 qualify. Example: company 7 linked to groups 3 and 4, with
        // only 3 active, returns just group 3.
        String query = "select * from LOCATION_GROUP where active = 1 and id in (select location_group_id from COMPANIES_LOCATION_GROUPS where company_id = ?);";

        String[] selectionArgs = new String[] {String.valueOf(companyId)};

        List<LocationGroup> locationGroups;

        try
        {
            Cursor cursor = db.rawQuery(query,selectionArgs);
            // The cursor is positioned on its first row before getList reads it.
            cursor.moveToFirst();
            locationGroups =  getList(cursor);
            cursor.close();
        }
        finally
        {
            // Runs even when the query throws, so the database handle is closed either way.
            db.close();
        }

        return locationGroups;
    }

    /**
     * Deletes every link between this group and its locations, leaving the LOCATION rows in place;
     * LocationDao.saveChildren writes a location's group link again whenever that location is
     * saved.
     */
    public void removeLocationLinks(long locationGroupId) {
        String query = "DELETE FROM LOCATION_GROUPS_LOCATIONS WHERE location_group_id = ?";
        SQLiteDatabase db = getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(query);
        statement.bindLong(1, locationGroupId);
        statement.executeUpdateDelete();
        db.close();
    }
}
