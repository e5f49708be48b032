/*
 * Keeps one row of date strings per company and location group, one date each for the users,
 * credit card and cashless tag lists. Rows have no id column; the insert, the update's WHERE
 * clause and the query filter all identify a row by the pair of company_id and location_group_id.
 * Null dates are stored as empty strings, so they read back as "".
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.models.LastUpdatedDate;

public class LastUpdatedDateDao extends BaseDao<LastUpdatedDate> {

    private static final String COMPANY_ID_COLUMN = "company_id";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String USERS_DATE_COLUMN = "users";
    private static final String CREDIT_CARD_LIST_DATE = "credit_card_list";
    private static final String CASHLESS_TAG_LIST_DATE = "cashless_tag_list";

    public LastUpdatedDateDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "LAST_UPDATED_DATE";
    }

    @Override
    protected String getInsertStatementString() {
        // If the table has a unique key over the two id columns, saving the same pair again
        // replaces the row instead of adding a second one.
        return "INSERT OR REPLACE INTO " + getTableName() + " " +
                "(" +
                COMPANY_ID_COLUMN + "," +
                LOCATION_GROUP_ID_COLUMN + "," +
                USERS_DATE_COLUMN + "," +
                CREDIT_CARD_LIST_DATE + "," +
                CASHLESS_TAG_LIST_DATE +
                ")" +
                " VALUES (?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(LastUpdatedDate objectCopy, SQLiteStatement statement) {
        int parameterCount = 1;

        statement.bindLong(parameterCount++,objectCopy.getCompanyId());
        statement.bindLong(parameterCount++,objectCopy.getLocationGroupId());
        // Null dates are written as "" because bindString rejects null, so callers checking for a
        // missing date should also test for an empty string.
        statement.bindString(parameterCount++,objectCopy.getUsersDate() == null ? "" : objectCopy.getUsersDate());
        statement.bindString(parameterCount++,objectCopy.getCreditCardListDate() == null ? "" : objectCopy.getCreditCardListDate());
        statement.bindString(parameterCount++,objectCopy.getCashlessTagListDate() == null ? "" : objectCopy.getCashlessTagListDate());
    }

    @Override
    protected String getUpdateStatementString() {
        // Only the three dates change; the two key columns in the WHERE clause take parameters 4
        // and 5.
        return "UPDATE " + getTableName() + " SET " +
                USERS_DATE_COLUMN + " = ?, " +
                CREDIT_CARD_LIST_DATE + " = ?, " +
                CASHLESS_TAG_LIST_DATE + " = ? " +
                " WHERE " +
                COMPANY_ID_COLUMN + " = ? AND " +
                LOCATION_GROUP_ID_COLUMN + " = ?";
    }

    @Override
    protected void fillInUpdateStatement(LastUpdatedDate objectCopy, SQLiteStatement statement) {
        int parameterCount = 1;

        // As in the insert, null dates are stored as empty strings.
        statement.bindString(parameterCount++, objectCopy.getUsersDate() == null ? "" : objectCopy.getUsersDate());
        statement.bindString(parameterCount++, objectCopy.getCreditCardListDate() == null ? "" : objectCopy.getCreditCardListDate());
        statement.bindString(parameterCount++, objectCopy.getCashlessTagListDate() == null ? "" : objectCopy.getCashlessTagListDate());

        // Key columns last
        statement.bindLong(parameterCount++, objectCopy.getCompanyId());
        // After the dates, the counter is at 4; the company id is bound there and the counter
        // moves to 5, which receives the location group id.
        statement.bindLong(parameterCount, objectCopy.getLocationGroupId());
    }

    @Override
    protected LastUpdatedDate getObject(Cursor cursor) {
        LastUpdatedDate rVal = new LastUpdatedDate();
        // No id is read, since the row is identified only by the company and location group pair.
        rVal.setCompanyId(cursor.getLong(cursor.getColumnIndexOrThrow(COMPANY_ID_COLUMN)));
        rVal.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        rVal.setUsersDate(cursor.getString(cursor.getColumnIndexOrThrow(USERS_DATE_COLUMN)));
        rVal.setCreditCardListDate(cursor.getString(cursor.getColumnIndexOrThrow(CREDIT_CARD_LIST_DATE)));
        rVal.setCashlessTagListDate(cursor.getString(cursor.getColumnIndexOrThrow(CASHLESS_TAG_LIST_DATE)));
        return rVal;
    }

    @Override
    protected void loadChildren(LastUpdatedDate object) {
        // No children
    }

    @Override
    protected void saveChildren(LastUpdatedDate object, SQLiteDatabase db) throws SQLiteException {
        // No children
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(LastUpdatedDate object) {
        SqlRestrictionsWrapper sqlRestrictionsWrapper = new SqlRestrictionsWrapper();

        // Both conditions are added unconditionally, so a zero id is not treated as unset. For
        // example, company 12 with location group 0 filters on the values "12" and "0".
        sqlRestrictionsWrapper.addRestriction(COMPANY_ID_COLUMN + " = ?");
        sqlRestrictionsWrapper.addRestrictionValue(Long.toString(object.getCompanyId()));

        sqlRestrictionsWrapper.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
        sqlRestrictionsWrapper.addRestrictionValue(Long.toString(object.getLocationGroupId()));

        return sqlRestrictionsWrapper;
    }
}
