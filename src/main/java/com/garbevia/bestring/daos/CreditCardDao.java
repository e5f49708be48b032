/*
 * Maps card records to and from the CREDIT_CARD table by supplying the SQL text, parameter
 * binding, row reading and example filters that the BaseDao hooks ask for. There is no id column.
 * The update statement finds a row by location group, first six, last four and expiry month and
 * year together, and it can change only email and status. Status and type are stored as enum
 * ordinals, so the order of the CreditCardStatus and CreditCardType constants is part of the
 * stored format.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.models.CreditCard;

public class CreditCardDao extends BaseDao<CreditCard> {
    
    /**
     * These column names are shared by the insert, update, read and restriction code, so each one
     * must match the table schema.
     */
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String FIRST_SIX_COLUMN = "first_six";
    private static final String LAST_FOUR_COLUMN = "last_four";
    private static final String EXPIRY_MONTH_COLUMN = "expiry_month";
    private static final String EXPIRY_YEAR_COLUMN = "expiry_year";
    private static final String EMAIL_COLUMN = "email";
    private static final String STATUS_COLUMN = "status";
    private static final String TYPE_COLUMN = "type";

    public CreditCardDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "CREDIT_CARD";
    }

    @Override
    protected String getInsertStatementString() {
        // REPLACE INTO is SQLite shorthand for INSERT OR REPLACE, so a row that clashes with an
        // existing row on a unique constraint replaces it instead of failing.
        // fillInInsertStatement binds the eight placeholders in this column order.
        return "REPLACE INTO " + this.getTableName() + " (" + LOCATION_GROUP_ID_COLUMN + "," + FIRST_SIX_COLUMN + ","
                + LAST_FOUR_COLUMN + "," + EXPIRY_MONTH_COLUMN + "," + EXPIRY_YEAR_COLUMN + "," + EMAIL_COLUMN + ","
                + STATUS_COLUMN + "," + TYPE_COLUMN + ") VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(CreditCard o, SQLiteStatement statement) {
        // Android's bindString rejects null, so first six, last four and both expiry fields must
        // be set before saving. Only email gets a fallback.
        statement.bindLong(1, o.getLocationGroupId());
        statement.bindString(2, o.getFirstSix());
        statement.bindString(3, o.getLastFour());
        statement.bindString(4, o.getExpiryMonth());
        statement.bindString(5, o.getExpiryYear());
        // A null email is stored as an empty string, so getObject later returns "" for it, not
        // null.
        statement.bindString(6, o.getEmail() == null ? "" : o.getEmail());
        // Status has no null guard, so it must be set before saving.
        statement.bindLong(7, o.getStatus().ordinal());
        // A null type is stored as 0, which getObject reads back as the first declared
        // CreditCardType constant.
        statement.bindLong(8, (o.getType() != null) ? o.getType().ordinal() : 0);
    }

    @Override
    protected String getUpdateStatementString() {
        // The five key columns appear only in the WHERE clause, so if an object's key fields
        // differ from the stored row, the update reaches a different row or none at all.
        return "UPDATE " + this.getTableName() + " SET " + EMAIL_COLUMN + " = ? , " + STATUS_COLUMN
                + " = ? " + " WHERE " + LOCATION_GROUP_ID_COLUMN + " = ? " + " AND " + FIRST_SIX_COLUMN + " = ? "
                + " AND " + LAST_FOUR_COLUMN + " = ? " + " AND " + EXPIRY_MONTH_COLUMN + " = ? "
                + " AND " + EXPIRY_YEAR_COLUMN + " = ?";
    }

    @Override
    protected void fillInUpdateStatement(CreditCard o, SQLiteStatement statement) {
        // Bind order follows the statement text: the two SET values come first, then the five
        // WHERE keys at positions 3 to 7.
        statement.bindString(1, o.getEmail() == null ? "" : o.getEmail());
        statement.bindLong(2, o.getStatus().ordinal());
        statement.bindLong(3, o.getLocationGroupId());
        statement.bindString(4, o.getFirstSix());
        statement.bindString(5, o.getLastFour());
        statement.bindString(6, o.getExpiryMonth());
        statement.bindString(7, o.getExpiryYear());
    }

    @Override
    protected CreditCard getObject(Cursor cursor) {
        CreditCard creditCard =  new CreditCard();
        
        creditCard.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(CreditCardDao.LOCATION_GROUP_ID_COLUMN)));
        creditCard.setFirstSix(cursor.getString(cursor.getColumnIndexOrThrow(CreditCardDao.FIRST_SIX_COLUMN)));
        creditCard.setLastFour(cursor.getString(cursor.getColumnIndexOrThrow(CreditCardDao.LAST_FOUR_COLUMN)));
        creditCard.setExpiryMonth(cursor.getString(cursor.getColumnIndexOrThrow(CreditCardDao.EXPIRY_MONTH_COLUMN)));
        creditCard.setExpiryYear(cursor.getString(cursor.getColumnIndexOrThrow(CreditCardDao.EXPIRY_YEAR_COLUMN)));
        creditCard.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(CreditCardDao.EMAIL_COLUMN)));
        // The stored integer is an index into values(). For example, a stored status of 1 gives
        // the second declared constant, and a number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        creditCard.setStatus(CreditCardStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CreditCardDao.STATUS_COLUMN))]);
        creditCard.setType(CreditCardType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CreditCardDao.TYPE_COLUMN))]);
        return creditCard;
    }

    @Override
    protected void loadChildren(CreditCard o) {
        //no op
    }

    @Override
    protected void saveChildren(CreditCard o, SQLiteDatabase wdb) throws SQLiteException {
        //no op
    }

    /**
     * Adds one "column = ?" clause and its value for each set key field: the location group id
     * when it is above 0, and each string key when it is non-null. For example, an example holding
     * only location group 7 and last four "1234" yields two clauses with the values "7" and
     * "1234". Email, status and type are never used as filters.
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(CreditCard o) {
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();

        if (o.getLocationGroupId() > 0) {
            restrictions.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(o.getLocationGroupId()));
        }
        if (o.getFirstSix() != null) {
            restrictions.addRestriction(FIRST_SIX_COLUMN + " = ?");
            restrictions.addRestrictionValue(o.getFirstSix());
        }
        if (o.getLastFour() != null) {
            restrictions.addRestriction(LAST_FOUR_COLUMN + " = ?");
            restrictions.addRestrictionValue(o.getLastFour());
        }
        if (o.getExpiryMonth() != null) {
            restrictions.addRestriction(EXPIRY_MONTH_COLUMN + " = ?");
            restrictions.addRestrictionValue(o.getExpiryMonth());
        }
        if (o.getExpiryYear() != null) {
            restrictions.addRestriction(EXPIRY_YEAR_COLUMN + " = ?");
            restrictions.addRestrictionValue(o.getExpiryYear());
        }

        return restrictions;
    }
}
