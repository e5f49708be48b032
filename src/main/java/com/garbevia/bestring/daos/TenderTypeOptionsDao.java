/*
 * Maps a TenderTypeOptions object to and from one row of the MENU_TENDER_TYPES SQLite table by
 * filling in the hooks of BaseDao. Writes use the insert or update SQL text, and the matching fill
 * method binds each positional placeholder: booleans become 1 or 0, enums become their ordinals,
 * and sponsor, promotion and coupon id lists are stored as comma-separated text. Reads rebuild the
 * whole nested tender graph from a cursor and parse those id strings back into Long lists. Custom
 * fee settings are child rows keyed by the same location and menu ids; they are loaded by example
 * and saved through CustomFeeSettingsDao. The column-name constants are shared by the insert,
 * update and read code, so all three must change together when a column is added.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CashCalculatorDisplayType;
import com.garbevia.bestring.enums.ChipCardValidationType;
import com.garbevia.bestring.enums.CoinRoundingMode;
import com.garbevia.bestring.enums.CoinRoundingType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.CashTenderType;
import com.garbevia.bestring.models.ClosedLoopTenderType;
import com.garbevia.bestring.models.CouponTenderType;
import com.garbevia.bestring.models.CreditChipTenderAttributes;
import com.garbevia.bestring.models.CreditTenderType;
import com.garbevia.bestring.models.CustomFeeSettings;
import com.garbevia.bestring.models.GiftWithPurchaseTender;
import com.garbevia.bestring.models.ItemTokenTenderType;
import com.garbevia.bestring.models.MultiProductDiscountTender;
import com.garbevia.bestring.models.OpenLoopTenderType;
import com.garbevia.bestring.models.SignedTenderAttributes;
import com.garbevia.bestring.models.SponsorLoadedFundsTenderType;
import com.garbevia.bestring.models.TenderTypeOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are identified by the pair of location id and menu id. The update statement's WHERE clause
 * and the query restrictions both use only these two columns.
 */
public class TenderTypeOptionsDao extends BaseDao<TenderTypeOptions> {
	/**
	 * Part of the row key together with MENU_ID_COLUMN. It is bound first in the insert, last in
	 * the update, and is never changed by an update.
	 */
	private static final String LOCATION_ID_COLUMN = "location_id";
	
	private static final String MENU_ID_COLUMN = "menu_id"; 
	
	/**
	 * Cash settings. Flags are stored as 1/0 integers, and the display type, coin rounding type
	 * and coin rounding mode are stored as enum ordinals.
	 */
	private static final String CASH_ENABLED_COLUMN = "cash_enabled";
	private static final String FAST_CASH_ENABLED_COLUMN = "fast_cash_enabled";
	private static final String CASH_CALCULATOR_DISPLAY_TYPE_COLUMN = "cash_calculator_display_type";
	private static final String CASH_COIN_ROUNDING_ENABLED_COLUMN = "cash_coin_rounding_enabled";
	private static final String CASH_COIN_ROUNDING_TYPE_COLUMN = "cash_coin_rounding_type";
	private static final String CASH_COIN_ROUNDING_MODE_COLUMN = "cash_coin_rounding_mode";
	private static final String CASH_DISCOUNT_ENABLED_COLUMN = "cash_discount_enabled";
	/**
	 * Stored with bindDouble and read with getDouble, so the percentage keeps its fractional part.
	 */
	private static final String CASH_DISCOUNT_PERCENTAGE_COLUMN = "cash_discount_percentage";
	
	/**
	 * Credit settings are split across manual, swipe and chip sub-objects plus surcharge fields
	 * that sit on the credit object itself. The chip validation method is stored as a
	 * ChipCardValidationType ordinal.
	 */
	private static final String CREDIT_MANUAL_ENABLED_COLUMN = "credit_manual_enabled";
	private static final String CREDIT_MANUAL_SIGNATURE_ENABLED_COLUMN = "credit_manual_signature_enabled";
	private static final String CREDIT_SWIPE_ENABLED_COLUMN = "credit_swipe_enabled";
	private static final String CREDIT_SWIPE_SIGNATURE_ENABLED_COLUMN = "credit_swipe_signature_enabled";
	private static final String CREDIT_CHIP_ENABLED_COLUMN = "credit_chip_enabled";
	private static final String CREDIT_CHIP_VALIDATION_METHOD_COLUMN = "credit_chip_validation_method";
	private static final String CREDIT_SURCHARGE_ENABLED_COLUMN = "credit_surcharge_enabled";
	private static final String CREDIT_SURCHARGE_PERCENTAGE_COLUMN = "credit_surcharge_percentage";
	
	/**
	 * Open-loop settings. When the object has no open-loop part, zeros are written for these
	 * columns, so the row then reads back as a disabled open loop with a 0 surcharge.
	 */
	private static final String OPEN_LOOP_ENABLED_COLUMN = "open_loop_enabled";
	private static final String OPEN_LOOP_SIGNATURE_ENABLED_COLUMN = "open_loop_signature_enabled";
	private static final String OPEN_LOOP_SURCHARGE_ENABLED_COLUMN = "open_loop_surcharge_enabled";
	private static final String OPEN_LOOP_SURCHARGE_PERCENTAGE_COLUMN = "open_loop_surcharge_percentage";
	
	private static final String SPONSOR_LOADED_FUNDS_ENABLED_COLUMN = "sponsor_loaded_funds_enabled";
	/**
	 * Holds the raw comma-separated sponsor id text, for example "5,9". getObject keeps the text
	 * and also parses it into a List<Long>.
	 */
	private static final String ALLOWED_SPONSOR_IDS_COLUMN = "allowed_sponsor_ids";	
	private static final String PATRON_LOADED_FUNDS_ENABLED_COLUMN = "patron_loaded_funds_enabled";
	private static final String ITEM_TOKEN_ENABLED_COLUMN = "item_token_enabled";
	/**
	 * The item-token, coupon, multi-product-discount and gift-with-purchase id columns all use the
	 * same comma-separated format as the sponsor ids. An absent part or a null string is written
	 * as an empty string.
	 */
	private static final String ALLOWED_ITEM_TOKEN_PROMO_IDS_COLUMN = "allowed_item_token_promo_ids";
	private static final String COUPON_ENABLED_COLUMN = "coupon_enabled";
	private static final String ALLOWED_COUPON_IDS_COLUMN = "allowed_coupon_ids";
	private static final String MULTI_PRODUCT_DISCOUNT_ENABLED_COLUMN = "multi_product_discount_enabled";
    private static final String ALLOWED_MULTI_PRODUCT_DISCOUNT_IDS_COLUMN = "allowed_multi_product_discount_ids";
    
    private static final String GIFT_WITH_PURCHASE_ENABLED_COLUMN = "gift_with_purchase_enabled";
    private static final String ALLOWED_GIFT_WITH_PURCHASE_IDS_COLUMN = "allowed_gift_with_purchase_ids";

	/**
	 * Bound with bindLong but read back with cursor.getInt.
	 */
	private static final String UPDATE_CHECKPOINT_COLUMN = "update_checkpoint";
	
	/**
	 * Stored in its own menu-level column, but the value comes from and returns to the open-loop
	 * object. A missing open-loop part is written as 0.
	 */
	private static final String RFID_READER_DISABLED_COLUMN = "rfid_reader_disabled";

	/**
	 * These round-up donation flags and the split payment flag live directly on TenderTypeOptions
	 * rather than on a tender sub-object, so they need no null guard.
	 */
	private static final String CREDIT_CARD_ROUND_UP_DONATION_ENABLED_COLUMN = "credit_card_round_up_donation_enabled";
	private static final String CASHLESS_ROUND_UP_DONATION_ENABLED_COLUMN = "cashless_round_up_donation_enabled";
	private static final String CASH_ROUND_UP_DONATION_ENABLED_COLUMN = "cash_round_up_donation_enabled";

    private static final String SPLIT_PAYMENT_ENABLED_COLUMN = "split_payment_enabled";
	
	/**
	 * Passes both arguments straight to BaseDao. This class stores no state of its own beyond the
	 * static column names.
	 */
	public TenderTypeOptionsDao(Context context, FetchType fetchType) {
		super(context, fetchType);
	}

	@Override
	protected String getTableName() {
		// This single table name is concatenated into both the insert and the update SQL.
		return "MENU_TENDER_TYPES";
	}

	@Override
	protected String getInsertStatementString() {
		// There are 39 columns and 39 placeholders, grouped in fives for counting. The column
		// order here must match the index numbers used in fillInInsertStatement exactly. With OR
		// REPLACE, a row that breaks one of the table's uniqueness constraints is deleted and
		// replaced instead of making the insert fail.
		return "INSERT OR REPLACE INTO " + getTableName() + " (" +
				LOCATION_ID_COLUMN + "," +
				MENU_ID_COLUMN + "," +
				CASH_ENABLED_COLUMN + "," +
				FAST_CASH_ENABLED_COLUMN + "," +
				CASH_CALCULATOR_DISPLAY_TYPE_COLUMN + "," + 
				CASH_COIN_ROUNDING_ENABLED_COLUMN + "," +
				CASH_COIN_ROUNDING_TYPE_COLUMN + "," +
				CASH_COIN_ROUNDING_MODE_COLUMN + "," + 
				CASH_DISCOUNT_ENABLED_COLUMN + "," +
				CASH_DISCOUNT_PERCENTAGE_COLUMN + "," +
				CREDIT_MANUAL_ENABLED_COLUMN + "," +
				CREDIT_MANUAL_SIGNATURE_ENABLED_COLUMN + "," +
				CREDIT_SWIPE_ENABLED_COLUMN + "," +
				CREDIT_SWIPE_SIGNATURE_ENABLED_COLUMN + "," +
				CREDIT_CHIP_ENABLED_COLUMN + "," + 
				CREDIT_CHIP_VALIDATION_METHOD_COLUMN + "," +
				CREDIT_SURCHARGE_ENABLED_COLUMN + "," + 
				CREDIT_SURCHARGE_PERCENTAGE_COLUMN + "," +
				OPEN_LOOP_ENABLED_COLUMN + "," +
				OPEN_LOOP_SIGNATURE_ENABLED_COLUMN + "," + 
				OPEN_LOOP_SURCHARGE_ENABLED_COLUMN + "," + 
				OPEN_LOOP_SURCHARGE_PERCENTAGE_COLUMN + "," +
				SPONSOR_LOADED_FUNDS_ENABLED_COLUMN + "," +
				ALLOWED_SPONSOR_IDS_COLUMN + "," +
				PATRON_LOADED_FUNDS_ENABLED_COLUMN + "," + 
				ITEM_TOKEN_ENABLED_COLUMN + "," + 
				ALLOWED_ITEM_TOKEN_PROMO_IDS_COLUMN + "," + 
				COUPON_ENABLED_COLUMN + "," + 
				ALLOWED_COUPON_IDS_COLUMN + "," +
                MULTI_PRODUCT_DISCOUNT_ENABLED_COLUMN + "," + 
                ALLOWED_MULTI_PRODUCT_DISCOUNT_IDS_COLUMN + "," +
                GIFT_WITH_PURCHASE_ENABLED_COLUMN + "," +
                ALLOWED_GIFT_WITH_PURCHASE_IDS_COLUMN + "," + 
                UPDATE_CHECKPOINT_COLUMN + "," +
                RFID_READER_DISABLED_COLUMN + "," +
				CREDIT_CARD_ROUND_UP_DONATION_ENABLED_COLUMN + "," +
				CASHLESS_ROUND_UP_DONATION_ENABLED_COLUMN + "," +
				CASH_ROUND_UP_DONATION_ENABLED_COLUMN + "," +
                SPLIT_PAYMENT_ENABLED_COLUMN +
            ") VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";
	}

	@Override
	protected void fillInInsertStatement(TenderTypeOptions menuTenderTypes, SQLiteStatement pstmt) {
		pstmt.bindLong(1, menuTenderTypes.getLocationId());
		pstmt.bindLong(2, menuTenderTypes.getMenuId());
		
		// A boolean is stored as 1 or 0 because SQLite has no boolean type. getObject treats only
		// the value 1 as true.
		pstmt.bindLong(3, menuTenderTypes.getCash().isEnabled() ? 1 : 0);
		pstmt.bindLong(4, menuTenderTypes.getCash().isFastCashEnabled() ? 1 : 0);
		// An ordinal depends on the declaration order of the enum constants. Reordering or
		// inserting constants in CashCalculatorDisplayType would change the meaning of rows that
		// are already stored.
		pstmt.bindLong(5, menuTenderTypes.getCash().getDisplayType().ordinal());
		pstmt.bindLong(6, menuTenderTypes.getCash().isCoinRoundingEnabled() ? 1 : 0);
		pstmt.bindLong(7, menuTenderTypes.getCash().getCoinRoundingType().ordinal());
		// A null rounding mode is written as 0. getObject then maps 0 to
		// CoinRoundingMode.values()[0], so a null mode comes back as that first constant rather
		// than as null.
		pstmt.bindLong(8, (menuTenderTypes.getCash().getCoinRoundingMode() == null ? 0 : menuTenderTypes.getCash().getCoinRoundingMode().ordinal()));
		pstmt.bindLong(9, menuTenderTypes.getCash().isCashDiscountEnabled() ? 1 : 0);
		pstmt.bindDouble(10, menuTenderTypes.getCash().getCashDiscountPercentage());
		
		pstmt.bindLong(11, menuTenderTypes.getCredit().getManual().isEnabled() ? 1 : 0);
		pstmt.bindLong(12, menuTenderTypes.getCredit().getManual().isSignatureEnabled() ? 1 : 0);
		pstmt.bindLong(13, menuTenderTypes.getCredit().getSwipe().isEnabled() ? 1 : 0);
		pstmt.bindLong(14, menuTenderTypes.getCredit().getSwipe().isSignatureEnabled() ? 1 : 0);
		pstmt.bindLong(15, menuTenderTypes.getCredit().getChip().isEnabled() ? 1 : 0);
		pstmt.bindLong(16, menuTenderTypes.getCredit().getChip().getValidationMethod().ordinal());
		pstmt.bindLong(17, menuTenderTypes.getCredit().isSurchargeEnabled() ? 1 : 0);
		pstmt.bindDouble(18, menuTenderTypes.getCredit().getSurchargePercentage());
		
		// The four open-loop columns are written as zeros when the part is absent, which keeps
		// every placeholder bound.
		if (menuTenderTypes.getOpenLoop() != null) {
			pstmt.bindLong(19, menuTenderTypes.getOpenLoop().isEnabled() ? 1 : 0);
			pstmt.bindLong(20, menuTenderTypes.getOpenLoop().isSignatureEnabled() ? 1 : 0);
			pstmt.bindLong(21, menuTenderTypes.getOpenLoop().isSurchargeEnabled() ? 1 : 0);
			pstmt.bindDouble(22, menuTenderTypes.getOpenLoop().getSurchargePercentage());
		}
		else {
			pstmt.bindLong(19, 0);
			pstmt.bindLong(20, 0);
			pstmt.bindLong(21, 0);
			pstmt.bindDouble(22, 0);
		}
		
		// Only the closed-loop object itself is checked for null. When it is present, its
		// sponsor-loaded-funds, patron-loaded-funds and item-token children must all be non-null
		// or this branch throws a NullPointerException.
		if (menuTenderTypes.getClosedLoop() != null) {
			pstmt.bindLong(23, menuTenderTypes.getClosedLoop().getSponsorLoadedFunds().isEnabled() ? 1 : 0);
			// A null allowed-sponsor string becomes "". The column therefore never receives SQL
			// NULL from this method, and an empty value reads back as an empty id list.
			pstmt.bindString(24, menuTenderTypes.getClosedLoop().getSponsorLoadedFunds().getAllowedSponsors() != null ? menuTenderTypes.getClosedLoop().getSponsorLoadedFunds().getAllowedSponsors() : "");
			
			pstmt.bindLong(25, menuTenderTypes.getClosedLoop().getPatronLoadedFunds().isEnabled() ? 1 : 0);
			pstmt.bindLong(26, menuTenderTypes.getClosedLoop().getAllItemTokens().isEnabled() ? 1 : 0);
			pstmt.bindString(27, menuTenderTypes.getClosedLoop().getAllItemTokens().getAllowedPromotions() != null ? menuTenderTypes.getClosedLoop().getAllItemTokens().getAllowedPromotions() : "");
		}
		else {
			pstmt.bindLong(23, 0);
			pstmt.bindString(24, "");
			pstmt.bindLong(25, 0);
			pstmt.bindLong(26, 0);
			pstmt.bindString(27, "");
		}
		
		// The coupon, multi-product-discount and gift-with-purchase blocks follow the same
		// pattern: the enabled flag plus the id text, or 0 and "" when the part is null.
		if (menuTenderTypes.getCoupon() != null) {
			pstmt.bindLong(28, menuTenderTypes.getCoupon().isEnabled() ? 1 : 0);
			pstmt.bindString(29, menuTenderTypes.getCoupon().getAllowedCoupons() == null ? "" : menuTenderTypes.getCoupon().getAllowedCoupons());
		}
		else {
			pstmt.bindLong(28, 0);
			pstmt.bindString(29, "");
		}
		
		if (menuTenderTypes.getMultiProductDiscount() != null) {
			pstmt.bindLong(30, menuTenderTypes.getMultiProductDiscount().isEnabled() ? 1 : 0);
			pstmt.bindString(31, menuTenderTypes.getMultiProductDiscount().getAllowedPromotions() == null ? "" : menuTenderTypes.getMultiProductDiscount().getAllowedPromotions());
		}
		else {
			pstmt.bindLong(30, 0);
			pstmt.bindString(31, "");
		}
		
		if (menuTenderTypes.getGiftWithPurchase() != null) {
			pstmt.bindLong(32, menuTenderTypes.getGiftWithPurchase().isEnabled() ? 1 : 0);
			pstmt.bindString(33, menuTenderTypes.getGiftWithPurchase().getAllowedPromotions() != null ? menuTenderTypes.getGiftWithPurchase().getAllowedPromotions() : "");
		}
		else {
			pstmt.bindLong(32, 0);
			pstmt.bindString(33, "");
		}
		
		// Positions 34 to 39 are the trailing columns of the insert list. Their indices must move
		// if a column is inserted earlier in that list.
		pstmt.bindLong(34, menuTenderTypes.getUpdateCheckpoint());
		// Short-circuit evaluation means isRfidReaderDisabled is only called when the open-loop
		// part exists; otherwise 0 is written.
		pstmt.bindLong(35, menuTenderTypes.getOpenLoop() != null && menuTenderTypes.getOpenLoop().isRfidReaderDisabled() ? 1 : 0);
		pstmt.bindLong(36, menuTenderTypes.isCreditCardRoundUpDonationEnabled() ? 1 : 0);
		pstmt.bindLong(37, menuTenderTypes.isCashlessRoundUpDonationEnabled() ? 1 : 0);
		pstmt.bindLong(38, menuTenderTypes.isCashRoundUpDonationEnabled() ? 1 : 0);
        pstmt.bindLong(39, menuTenderTypes.isSplitPaymentEnabled() ? 1 : 0);
	}

	@Override
	protected String getUpdateStatementString() {
		// Sets every non-key column, in the same order as the insert list but without location and
		// menu id. That shifts every index down by two compared with the insert binding. The two
		// keys are bound last, at positions 38 and 39, for the WHERE clause.
		return "UPDATE " + getTableName() + " SET " +
				CASH_ENABLED_COLUMN + " = ?, " + 
				FAST_CASH_ENABLED_COLUMN + " = ?, " +
				CASH_CALCULATOR_DISPLAY_TYPE_COLUMN + " = ?, " + 
				CASH_COIN_ROUNDING_ENABLED_COLUMN + " = ?, " + 
				CASH_COIN_ROUNDING_TYPE_COLUMN + " = ?, " + 
				CASH_COIN_ROUNDING_MODE_COLUMN + " = ?, " + 
				CASH_DISCOUNT_ENABLED_COLUMN + " = ?, " + 
				CASH_DISCOUNT_PERCENTAGE_COLUMN + " = ?, " + 
				CREDIT_MANUAL_ENABLED_COLUMN + " = ?, " + 
				CREDIT_MANUAL_SIGNATURE_ENABLED_COLUMN + " = ?, " +
				CREDIT_SWIPE_ENABLED_COLUMN + " = ?, " + 
				CREDIT_SWIPE_SIGNATURE_ENABLED_COLUMN + " = ?, " + 
				CREDIT_CHIP_ENABLED_COLUMN + " = ?, " +
				CREDIT_CHIP_VALIDATION_METHOD_COLUMN + " = ?, " +
				CREDIT_SURCHARGE_ENABLED_COLUMN + " = ?, " + 
				CREDIT_SURCHARGE_PERCENTAGE_COLUMN + " = ?, " + 
				OPEN_LOOP_ENABLED_COLUMN + " = ?, " + 
				OPEN_LOOP_SIGNATURE_ENABLED_COLUMN + " = ?, " + 
				OPEN_LOOP_SURCHARGE_ENABLED_COLUMN + " = ?, " + 
				OPEN_LOOP_SURCHARGE_PERCENTAGE_COLUMN + " = ?, " + 
				SPONSOR_LOADED_FUNDS_ENABLED_COLUMN + " = ?, " + 
				ALLOWED_SPONSOR_IDS_COLUMN + " = ?, " + 
				PATRON_LOADED_FUNDS_ENABLED_COLUMN + " = ?, " +				
				ITEM_TOKEN_ENABLED_COLUMN + " = ?, " + 
				ALLOWED_ITEM_TOKEN_PROMO_IDS_COLUMN + " = ?, " +  
				COUPON_ENABLED_COLUMN + " = ?, " + 
				ALLOWED_COUPON_IDS_COLUMN + " = ?, " + 
                MULTI_PRODUCT_DISCOUNT_ENABLED_COLUMN + " = ?, " + 
                ALLOWED_MULTI_PRODUCT_DISCOUNT_IDS_COLUMN + " = ?, " +
                GIFT_WITH_PURCHASE_ENABLED_COLUMN + " = ?, " +
                ALLOWED_GIFT_WITH_PURCHASE_IDS_COLUMN + " = ?, " +
                UPDATE_CHECKPOINT_COLUMN + " = ?, " +
                RFID_READER_DISABLED_COLUMN + " = ?, " +
				CREDIT_CARD_ROUND_UP_DONATION_ENABLED_COLUMN + " = ?, " +
				CASHLESS_ROUND_UP_DONATION_ENABLED_COLUMN + " = ?, " +
				CASH_ROUND_UP_DONATION_ENABLED_COLUMN + " = ?, " +
                SPLIT_PAYMENT_ENABLED_COLUMN + " = ? " +

                " WHERE " +			
				MENU_ID_COLUMN + " = ?" +
				" AND " + 
				LOCATION_ID_COLUMN + " = ?";
	}

	@Override
	protected void fillInUpdateStatement(TenderTypeOptions menuTenderTypes, SQLiteStatement pstmt) {		
		pstmt.bindLong(1, menuTenderTypes.getCash().isEnabled() ? 1 : 0);
		pstmt.bindLong(2, menuTenderTypes.getCash().isFastCashEnabled() ? 1 : 0);
		pstmt.bindLong(3, menuTenderTypes.getCash().getDisplayType().ordinal());
		pstmt.bindLong(4, menuTenderTypes.getCash().isCoinRoundingEnabled() ? 1 : 0);
		pstmt.bindLong(5, menuTenderTypes.getCash().getCoinRoundingType().ordinal());
		// The same null rule applies as in the insert: a missing rounding mode is written as
		// ordinal 0.
		pstmt.bindLong(6, (menuTenderTypes.getCash().getCoinRoundingMode() == null ? 0 : menuTenderTypes.getCash().getCoinRoundingMode().ordinal()));
		pstmt.bindLong(7, menuTenderTypes.getCash().isCashDiscountEnabled() ? 1 : 0);
		pstmt.bindDouble(8, menuTenderTypes.getCash().getCashDiscountPercentage());
		pstmt.bindLong(9, menuTenderTypes.getCredit().getManual().isEnabled() ? 1 : 0);
		pstmt.bindLong(10, menuTenderTypes.getCredit().getManual().isSignatureEnabled() ? 1 : 0);
		pstmt.bindLong(11, menuTenderTypes.getCredit().getSwipe().isEnabled() ? 1 : 0);
		pstmt.bindLong(12, menuTenderTypes.getCredit().getSwipe().isSignatureEnabled() ? 1 : 0);
		pstmt.bindLong(13, menuTenderTypes.getCredit().getChip().isEnabled() ? 1 : 0);
		pstmt.bindLong(14, menuTenderTypes.getCredit().getChip().getValidationMethod().ordinal());
		pstmt.bindLong(15, menuTenderTypes.getCredit().isSurchargeEnabled() ? 1 : 0);
		pstmt.bindDouble(16, menuTenderTypes.getCredit().getSurchargePercentage());
		
		// A missing open-loop part zeroes these columns in the stored row, overwriting any earlier
		// values.
		if (menuTenderTypes.getOpenLoop() != null) {
			pstmt.bindLong(17, menuTenderTypes.getOpenLoop().isEnabled() ? 1 : 0);
			pstmt.bindLong(18, menuTenderTypes.getOpenLoop().isSignatureEnabled() ? 1 : 0);
			pstmt.bindLong(19, menuTenderTypes.getOpenLoop().isSurchargeEnabled() ? 1 : 0);
			pstmt.bindDouble(20, menuTenderTypes.getOpenLoop().getSurchargePercentage());
		}
		else {
			pstmt.bindLong(17, 0);
			pstmt.bindLong(18, 0);
			pstmt.bindLong(19, 0);
			pstmt.bindDouble(20, 0);
		}
		
		// When closed loop is present, its three children must be non-null, as in the insert.
		if (menuTenderTypes.getClosedLoop() != null) {
			pstmt.bindLong(21, menuTenderTypes.getClosedLoop().getSponsorLoadedFunds().isEnabled() ? 1 : 0);
			pstmt.bindString(22, menuTenderTypes.getClosedLoop().getSponsorLoadedFunds().getAllowedSponsors() != null ? menuTenderTypes.getClosedLoop().getSponsorLoadedFunds().getAllowedSponsors() : "");
			pstmt.bindLong(23, menuTenderTypes.getClosedLoop().getPatronLoadedFunds().isEnabled() ? 1 : 0);
			pstmt.bindLong(24, menuTenderTypes.getClosedLoop().getAllItemTokens().isEnabled() ? 1 : 0);
			pstmt.bindString(25, menuTenderTypes.getClosedLoop().getAllItemTokens().getAllowedPromotions() != null ? menuTenderTypes.getClosedLoop().getAllItemTokens().getAllowedPromotions() : "");
		}
		else {
			pstmt.bindLong(21, 0);
			pstmt.bindString(22, "");
			pstmt.bindLong(23, 0);
			pstmt.bindLong(24, 0);
			pstmt.bindString(25, "");
		}
		
		if (menuTenderTypes.getCoupon() != null) {
			pstmt.bindLong(26, menuTenderTypes.getCoupon().isEnabled() ? 1 : 0);
			pstmt.bindString(27, menuTenderTypes.getCoupon().getAllowedCoupons() == null ? "" : menuTenderTypes.getCoupon().getAllowedCoupons());
		}
		else {
			pstmt.bindLong(26, 0);
			pstmt.bindString(27, "");
		}
		
		if (menuTenderTypes.getMultiProductDiscount() != null) {
			pstmt.bindLong(28, menuTenderTypes.getMultiProductDiscount().isEnabled() ? 1 : 0);
			pstmt.bindString(29, menuTenderTypes.getMultiProductDiscount().getAllowedPromotions() == null ? "" : menuTenderTypes.getMultiProductDiscount().getAllowedPromotions());
		}
		else {
			pstmt.bindLong(28, 0);
			pstmt.bindString(29, "");
		}
		
		if (menuTenderTypes.getGiftWithPurchase() != null) {
			pstmt.bindLong(30, menuTenderTypes.getGiftWithPurchase().isEnabled() ? 1 : 0);
			pstmt.bindString(31, menuTenderTypes.getGiftWithPurchase().getAllowedPromotions() != null ? menuTenderTypes.getGiftWithPurchase().getAllowedPromotions() : "");
		}
		else {
			pstmt.bindLong(30, 0);
			pstmt.bindString(31, "");
		}
		
		// Positions 32 to 37 correspond to insert positions 34 to 39.
		pstmt.bindLong(32, menuTenderTypes.getUpdateCheckpoint());		
		pstmt.bindLong(33, menuTenderTypes.getOpenLoop() != null && menuTenderTypes.getOpenLoop().isRfidReaderDisabled() ? 1 : 0);
		pstmt.bindLong(34, menuTenderTypes.isCreditCardRoundUpDonationEnabled() ? 1 : 0);
		pstmt.bindLong(35, menuTenderTypes.isCashlessRoundUpDonationEnabled() ? 1 : 0);
		pstmt.bindLong(36, menuTenderTypes.isCashRoundUpDonationEnabled() ? 1 : 0);
        pstmt.bindLong(37, menuTenderTypes.isSplitPaymentEnabled() ? 1 : 0);

        // The order here must match the WHERE clause, with menu_id first at 38 and location_id
        // second at 39. Swapping them would match a different row or no row at all.
        pstmt.bindLong(38, menuTenderTypes.getMenuId());
		pstmt.bindLong(39, menuTenderTypes.getLocationId());
	}

	@Override
	protected TenderTypeOptions getObject(Cursor cursor) {
		TenderTypeOptions menuTenderTypes = new TenderTypeOptions();
		
		menuTenderTypes.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
		menuTenderTypes.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
		
		menuTenderTypes.setCash(new CashTenderType());
		// Only a stored 1 maps to true; 0, or any other integer, maps to false.
		menuTenderTypes.getCash().setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CASH_ENABLED_COLUMN)) == 1);
		menuTenderTypes.getCash().setFastCashEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(FAST_CASH_ENABLED_COLUMN)) == 1);
		// The stored ordinal indexes straight into values(). A number outside the enum's range
		// throws ArrayIndexOutOfBoundsException, and reordered constants silently change the
		// meaning of stored rows.
		menuTenderTypes.getCash().setDisplayType(CashCalculatorDisplayType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CASH_CALCULATOR_DISPLAY_TYPE_COLUMN))]);
		menuTenderTypes.getCash().setCoinRoundingEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CASH_COIN_ROUNDING_ENABLED_COLUMN)) == 1);
		menuTenderTypes.getCash().setCoinRoundingType(CoinRoundingType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CASH_COIN_ROUNDING_TYPE_COLUMN))]);
		// There is no null case on read. A row written with a null mode holds 0 and yields
		// values()[0].
		menuTenderTypes.getCash().setCoinRoundingMode(CoinRoundingMode.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CASH_COIN_ROUNDING_MODE_COLUMN))]);
		menuTenderTypes.getCash().setCashDiscountEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CASH_DISCOUNT_ENABLED_COLUMN)) == 1);
		menuTenderTypes.getCash().setCashDiscountPercentage(cursor.getDouble(cursor.getColumnIndexOrThrow(CASH_DISCOUNT_PERCENTAGE_COLUMN)));
		
		menuTenderTypes.setCredit(new CreditTenderType());
		// The credit surcharge fields are set on the credit object before its manual, swipe and
		// chip children are attached. The order does not matter because each setter targets a
		// different field.
		menuTenderTypes.getCredit().setSurchargeEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_SURCHARGE_ENABLED_COLUMN)) == 1);
		menuTenderTypes.getCredit().setSurchargePercentage(cursor.getDouble(cursor.getColumnIndexOrThrow(CREDIT_SURCHARGE_PERCENTAGE_COLUMN)));
		
		SignedTenderAttributes creditManual = new SignedTenderAttributes();
		creditManual.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_MANUAL_ENABLED_COLUMN)) == 1);
		creditManual.setSignatureEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_MANUAL_SIGNATURE_ENABLED_COLUMN)) == 1);
		menuTenderTypes.getCredit().setManual(creditManual);
		
		SignedTenderAttributes creditSwipe = new SignedTenderAttributes();
		creditSwipe.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_SWIPE_ENABLED_COLUMN)) == 1);
		creditSwipe.setSignatureEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_SWIPE_SIGNATURE_ENABLED_COLUMN)) == 1);
		menuTenderTypes.getCredit().setSwipe(creditSwipe);
		
		CreditChipTenderAttributes creditChip = new CreditChipTenderAttributes();
		creditChip.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_CHIP_ENABLED_COLUMN)) == 1);
		creditChip.setValidationMethod(ChipCardValidationType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_CHIP_VALIDATION_METHOD_COLUMN))]);
		menuTenderTypes.getCredit().setChip(creditChip);
		
		menuTenderTypes.setOpenLoop(new OpenLoopTenderType());
		menuTenderTypes.getOpenLoop().setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(OPEN_LOOP_ENABLED_COLUMN)) == 1);
		menuTenderTypes.getOpenLoop().setSignatureEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(OPEN_LOOP_SIGNATURE_ENABLED_COLUMN)) == 1);
		menuTenderTypes.getOpenLoop().setSurchargeEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(OPEN_LOOP_SURCHARGE_ENABLED_COLUMN)) == 1);
		menuTenderTypes.getOpenLoop().setSurchargePercentage(cursor.getDouble(cursor.getColumnIndexOrThrow(OPEN_LOOP_SURCHARGE_PERCENTAGE_COLUMN)));
		// The RFID flag is read from its own column into the open-loop object that was just
		// created, reversing how the writers take it from getOpenLoop().
		menuTenderTypes.getOpenLoop().setRfidReaderDisabled(cursor.getInt(cursor.getColumnIndexOrThrow(RFID_READER_DISABLED_COLUMN)) == 1);
		
		menuTenderTypes.setClosedLoop(new ClosedLoopTenderType());
		
		menuTenderTypes.getClosedLoop().setPatronLoadedFunds(new SignedTenderAttributes());
		menuTenderTypes.getClosedLoop().getPatronLoadedFunds().setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(PATRON_LOADED_FUNDS_ENABLED_COLUMN)) == 1);		
		
		menuTenderTypes.getClosedLoop().setSponsorLoadedFunds(new SponsorLoadedFundsTenderType());
		menuTenderTypes.getClosedLoop().getSponsorLoadedFunds().setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(SPONSOR_LOADED_FUNDS_ENABLED_COLUMN)) == 1);
		// SQL NULL from older or externally written rows is turned into "". Both the raw string
		// and the parsed list are then non-null.
		String sponsorIds = cursor.getString(cursor.getColumnIndexOrThrow(ALLOWED_SPONSOR_IDS_COLUMN));
		sponsorIds = sponsorIds == null ? "" : sponsorIds;
		menuTenderTypes.getClosedLoop().getSponsorLoadedFunds().setAllowedSponsors(sponsorIds);
		List<Long> sponsorIdList = new ArrayList<>();
		// Splits on commas and parses each piece with Long.parseLong. For example, "5,9" gives [5,
		// 9]. String.split drops trailing empty pieces, so "5,9," also gives [5, 9]. A leading
		// comma, an inner space such as "5, 9", or any non-numeric piece throws
		// NumberFormatException out of getObject.
		if (!sponsorIds.isEmpty()) {
			String[] sponsorIdArray = sponsorIds.split(",");
			for (int x = 0; x < sponsorIdArray.length; x++) {
				sponsorIdList.add(Long.parseLong(sponsorIdArray[x]));	
			}
		}
		// The parsed list is set alongside the raw string. Both are kept on the object, so callers
		// can use either form.
		menuTenderTypes.getClosedLoop().getSponsorLoadedFunds().setSponsorIds(sponsorIdList);
			
		menuTenderTypes.getClosedLoop().setAllItemTokens(new ItemTokenTenderType());
		menuTenderTypes.getClosedLoop().getAllItemTokens().setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(ITEM_TOKEN_ENABLED_COLUMN)) == 1);
		// The item-token promotion ids go through the same null-to-empty and comma-split parsing
		// as the sponsor ids, with the same NumberFormatException cases.
		String itemTokenPromos = cursor.getString(cursor.getColumnIndexOrThrow(ALLOWED_ITEM_TOKEN_PROMO_IDS_COLUMN));
		itemTokenPromos = itemTokenPromos == null ? "" : itemTokenPromos;
		menuTenderTypes.getClosedLoop().getAllItemTokens().setAllowedPromotions(itemTokenPromos);
		List<Long> itemTokenPromoIds = new ArrayList<>();
		if (!itemTokenPromos.isEmpty()) {
			String[] itemTokenPromoArray = itemTokenPromos.split(",");
			for (int x = 0; x < itemTokenPromoArray.length; x++) {
				itemTokenPromoIds.add(Long.parseLong(itemTokenPromoArray[x]));
			}
		}
		menuTenderTypes.getClosedLoop().getAllItemTokens().setPromotionIds(itemTokenPromoIds);
		
		menuTenderTypes.setCoupon(new CouponTenderType());
		menuTenderTypes.getCoupon().setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(COUPON_ENABLED_COLUMN)) == 1);
		// Coupon ids are parsed the same way. An empty column yields an empty list rather than
		// null.
		String coupons = cursor.getString(cursor.getColumnIndexOrThrow(ALLOWED_COUPON_IDS_COLUMN));
		coupons = coupons == null ? "" : coupons;
		menuTenderTypes.getCoupon().setAllowedCoupons(coupons);
		List<Long> couponIds = new ArrayList<>();
		if (!coupons.isEmpty()) {			
			String[] couponArray = coupons.split(",");
			for (int x = 0; x < couponArray.length; x++) {
				couponIds.add(Long.parseLong(couponArray[x]));
			}
		}
		menuTenderTypes.getCoupon().setCouponIds(couponIds);
		
		menuTenderTypes.setMultiProductDiscount(new MultiProductDiscountTender());
		menuTenderTypes.getMultiProductDiscount().setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(MULTI_PRODUCT_DISCOUNT_ENABLED_COLUMN)) == 1);
		// Multi-product discount ids are parsed the same way as the other id columns.
		String multiProductDiscounts = cursor.getString(cursor.getColumnIndexOrThrow(ALLOWED_MULTI_PRODUCT_DISCOUNT_IDS_COLUMN));
		multiProductDiscounts = multiProductDiscounts == null ? "" : multiProductDiscounts;
		menuTenderTypes.getMultiProductDiscount().setAllowedPromotions(multiProductDiscounts);
		List<Long> multiProductDiscountIds = new ArrayList<>();
		if (!multiProductDiscounts.isEmpty()) {
			String[] multiProductDiscountArray = multiProductDiscounts.split(",");
			for (int x = 0; x < multiProductDiscountArray.length; x++) {
				multiProductDiscountIds.add(Long.parseLong(multiProductDiscountArray[x]));
			}
		}
		menuTenderTypes.getMultiProductDiscount().setPromotionIds(multiProductDiscountIds);
		
		menuTenderTypes.setGiftWithPurchase(new GiftWithPurchaseTender());
		menuTenderTypes.getGiftWithPurchase().setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(GIFT_WITH_PURCHASE_ENABLED_COLUMN)) == 1);
		// Gift-with-purchase ids use the same parsing, written with an enhanced for loop instead
		// of an index loop. The behaviour is the same.
		String giftWithPurchaseIds = cursor.getString(cursor.getColumnIndexOrThrow(ALLOWED_GIFT_WITH_PURCHASE_IDS_COLUMN));
		giftWithPurchaseIds = giftWithPurchaseIds == null ? "" : giftWithPurchaseIds;
		menuTenderTypes.getGiftWithPurchase().setAllowedPromotions(giftWithPurchaseIds);
		List<Long> giftWithPurchaseIdList = new ArrayList<>();
		if (!giftWithPurchaseIds.isEmpty()) {
			String[] giftWithPurchaseArray = giftWithPurchaseIds.split(",");
			for (String id : giftWithPurchaseArray) {
				giftWithPurchaseIdList.add(Long.parseLong(id));
			}
		}
		menuTenderTypes.getGiftWithPurchase().setPromotionIds(giftWithPurchaseIdList);
		
		// Read with getInt, although the writers bind this value with bindLong.
		menuTenderTypes.setUpdateCheckpoint(cursor.getInt(cursor.getColumnIndexOrThrow(UPDATE_CHECKPOINT_COLUMN)));
		menuTenderTypes.setCreditCardRoundUpDonationEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_CARD_ROUND_UP_DONATION_ENABLED_COLUMN)) == 1);
		menuTenderTypes.setCashlessRoundUpDonationEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CASHLESS_ROUND_UP_DONATION_ENABLED_COLUMN)) == 1);
		menuTenderTypes.setCashRoundUpDonationEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CASH_ROUND_UP_DONATION_ENABLED_COLUMN)) == 1);
		menuTenderTypes.setSplitPaymentEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(SPLIT_PAYMENT_ENABLED_COLUMN)) == 1);
		return menuTenderTypes;
	}

	@Override
	protected void loadChildren(TenderTypeOptions menuTenderTypes) {
		CustomFeeSettingsDao customFeeSettingsDao = new CustomFeeSettingsDao(getContext());
		CustomFeeSettings settingsExample = new CustomFeeSettings();
		
		settingsExample.setLocationId(menuTenderTypes.getLocationId());
		settingsExample.setMenuId(menuTenderTypes.getMenuId());
				
		menuTenderTypes.setCustomFeeSettingsList(customFeeSettingsDao.findByExample(settingsExample));
	}

	@Override
	protected void saveChildren(TenderTypeOptions menuTenderTypes, SQLiteDatabase db) throws SQLiteException {
		if (menuTenderTypes.getCustomFeeSettingsList() != null && menuTenderTypes.getCustomFeeSettingsList().size() > 0) {
			CustomFeeSettingsDao customFeeSettingsDao = new CustomFeeSettingsDao(getContext());
			SQLiteStatement customFeeSettingsStatement = db.compileStatement(customFeeSettingsDao.getInsertStatementString());
			
			for (CustomFeeSettings customFeeSettings : menuTenderTypes.getCustomFeeSettingsList()) {
				// Each child is stamped with the parent's location and menu ids before it is
				// saved. This overwrites whatever ids the child carried, so children always attach
				// to this parent's key and loadChildren can find them by example.
				customFeeSettings.setLocationId(menuTenderTypes.getLocationId());
				customFeeSettings.setMenuId(menuTenderTypes.getMenuId());
				customFeeSettingsDao.save(customFeeSettingsStatement, customFeeSettings, db);
			}
		}
	}
	
	@Override
	protected synchronized SqlRestrictionsWrapper getQueryRestrictions(TenderTypeOptions example) {
		SqlRestrictionsWrapper sqlRestrictionsWrapper = new SqlRestrictionsWrapper();
		
		if (example.getLocationId() > 0) {
			sqlRestrictionsWrapper.addRestriction(LOCATION_ID_COLUMN + " = ?");
			sqlRestrictionsWrapper.addRestrictionValue(Long.toString(example.getLocationId()));
		}
	
		// Restrictions are added in order, location first and then menu. Each restriction is added
		// together with its value, so the placeholders and values stay paired.
		if (example.getMenuId() > 0) {
			sqlRestrictionsWrapper.addRestriction(MENU_ID_COLUMN + " = ?");
			sqlRestrictionsWrapper.addRestrictionValue(Long.toString(example.getMenuId()));
		}
				
		return sqlRestrictionsWrapper;
	}
}
