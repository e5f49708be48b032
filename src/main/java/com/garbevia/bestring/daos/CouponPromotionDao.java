/*
 * Stores coupon promotion settings in PROMOTION_COUPON_CONFIG, one row per coupon with its name,
 * amount and location group. Amounts are written as BigDecimal text and parsed back into a
 * BigDecimal, so the decimal value survives the round trip unchanged. Besides the BaseDao hooks,
 * it returns the coupons of one location group as a map keyed by coupon id. Coupons have no child
 * records.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.models.Coupon;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CouponPromotionDao extends BaseDao<Coupon> {
    private static final String NAME_COLUMN = "name";
    private static final String AMOUNT_COLUMN = "amount";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";


    public CouponPromotionDao(Context context) {
        super(context);
    }


    @Override
    protected String getTableName() {
        return "PROMOTION_COUPON_CONFIG";
    }

    @Override
    protected String getInsertStatementString() {
        return String.format("INSERT OR REPLACE INTO %s (id,%s,%s,%s) VALUES (?,?,?,?)"
                , getTableName(), NAME_COLUMN, AMOUNT_COLUMN, LOCATION_GROUP_ID_COLUMN);
    }

    @Override
    protected void fillInInsertStatement(Coupon object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        statement.bindString(2, object.getName());
        // toString keeps the BigDecimal's exact digits and scale, so 2.50 is stored as "2.50".
        statement.bindString(3, object.getAmount().toString());
        statement.bindLong(4, object.getLocationGroupId());
    }

    @Override
    protected String getUpdateStatementString() {
        // location_group_id is not in the SET list, so an update leaves the coupon in its stored
        // group.
        return String.format("UPDATE %s SET %s = ?, %s = ? WHERE %s = ?"
                , getTableName(), NAME_COLUMN, AMOUNT_COLUMN, ID_COLUMN);
    }

    @Override
    protected void fillInUpdateStatement(Coupon object, SQLiteStatement statement) {
        statement.bindString(1, object.getName());
        statement.bindString(2, object.getAmount().toString());
        statement.bindLong(3, object.getId());
    }

    @Override
    protected Coupon getObject(Cursor c) {
        Coupon coupon = new Coupon();
        coupon.setId(c.getInt(c.getColumnIndexOrThrow(ID_COLUMN)));
        coupon.setName(c.getString(c.getColumnIndexOrThrow(NAME_COLUMN)));
        // The amount is parsed from the column's text, so 1.99 comes back as 1.99, not as the
        // double's binary expansion.
        coupon.setAmount(new BigDecimal(c.getString(c.getColumnIndexOrThrow(AMOUNT_COLUMN))));
        coupon.setLocationGroupId(c.getLong(c.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        return coupon;
    }

    @Override
    protected void loadChildren(Coupon object) {
        // no children
    }

    @Override
    protected void saveChildren(Coupon object, SQLiteDatabase db) throws SQLiteException {
        // no children
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Coupon object) {
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();
        // Only positive ids add a clause, so a blank Coupon gives no restriction. Id 0 with
        // location group 4 filters on location_group_id alone, bound to "4".
        if (object.getId() > 0) {
            restrictions.addRestriction(ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(object.getId()));
        }
        if (object.getLocationGroupId() > 0) {
            restrictions.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(object.getLocationGroupId()));
        }

        return restrictions;
    }

    /**
     * Reads each row through getObject so the column mapping stays in one place. Rows sharing an
     * id leave only the last one in the map, and a group with no coupons gives an empty map.
     */
    public Map<Long, Coupon> getCouponsByLocationGroupIdAsMap(long locationGroupId) {
        String selectQuery = "select * from " + getTableName()
                + " where " + LOCATION_GROUP_ID_COLUMN + " = ?;";

        String[] selectionArgs = new String[]{String.valueOf(locationGroupId)};
        SQLiteDatabase db = getReadableDatabase();
        Map<Long, Coupon> couponMap;
        try {
            Cursor c = db.rawQuery(selectQuery, selectionArgs);
            c.moveToFirst();
            couponMap = new HashMap<>();
            while (!c.isAfterLast()) {
                Coupon foundCoupon = getObject(c);
                couponMap.put(foundCoupon.getId(), foundCoupon);
                c.moveToNext();
            }
            c.close();
        } finally {
            // Closed in finally, so the handle is released even if the query or mapping throws;
            // the map is returned only after that.
            db.close();
        }
        return couponMap;
    }
}
