/*
 * Persists item tokens in CASHLESS_TAG_ITEM_TOKEN using an id that the caller supplies. Saving
 * goes through REPLACE INTO, so a row that conflicts on a unique key such as the id is deleted and
 * written again instead of failing. Updates rewrite only email and quantity. The query filter
 * selects by id when one is set, and otherwise by cashless tag and promotion.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.ItemToken;

public class ItemTokenDao extends BaseDao<ItemToken> {

    private static final String CASHLESS_TAG_ID_COLUMN = "cashless_tag_id";
    private static final String PROMOTION_ID_COLUMN = "promotion_id";
    private static final String EMAIL_COLUMN = "email";
    private static final String QUANTITY_COLUMN = "quantity";

    public ItemTokenDao(Context context) {
        super(context);
    }

    public ItemTokenDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "CASHLESS_TAG_ITEM_TOKEN";
    }

    @Override
    protected String getInsertStatementString() {
        // REPLACE is SQLite's short form of INSERT OR REPLACE. The id is written explicitly, so it
        // must be set on the object before saving.
        return "REPLACE INTO " + getTableName() + " " +
                "(" +
                "id" + "," +
                CASHLESS_TAG_ID_COLUMN + "," +
                PROMOTION_ID_COLUMN + "," +
                EMAIL_COLUMN + "," +
                QUANTITY_COLUMN +
                ")" +
                " VALUES (?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(ItemToken objectCopy, SQLiteStatement statement) {
        int parameterCount = 1;

        // The bind order, starting at position 1, must match the five-column list in
        // getInsertStatementString.
        statement.bindLong(parameterCount++,objectCopy.getId());
        statement.bindLong(parameterCount++,objectCopy.getCashlessTagId());
        statement.bindLong(parameterCount++,objectCopy.getPromotionId());
        statement.bindString(parameterCount++,objectCopy.getEmail() == null ? "" : objectCopy.getEmail());
        statement.bindDouble(parameterCount++,objectCopy.getQuantity());
    }

    @Override
    protected String getUpdateStatementString() {
        // Only email and quantity change. The cashless tag and promotion ids keep the values they
        // had at insert, and the row is found by id, which is the third parameter.
        return "UPDATE " + getTableName() + " SET " +
                EMAIL_COLUMN + " = ?, " +
                QUANTITY_COLUMN + " = ? " +
                " WHERE " +
                "id" + " = ? ";
    }

    @Override
    protected void fillInUpdateStatement(ItemToken objectCopy, SQLiteStatement statement) {
        int parameterCount = 1;

        // As in the insert, a null email is stored as "".
        statement.bindString(parameterCount++, objectCopy.getEmail() == null ? "" : objectCopy.getEmail());
        statement.bindDouble(parameterCount++,objectCopy.getQuantity());

        // Id last
        statement.bindLong(parameterCount, objectCopy.getId());
    }

    @Override
    protected ItemToken getObject(Cursor cursor) {
        ItemToken rVal = new ItemToken();
        rVal.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        rVal.setCashlessTagId(cursor.getLong(cursor.getColumnIndexOrThrow(CASHLESS_TAG_ID_COLUMN)));
        rVal.setPromotionId(cursor.getLong(cursor.getColumnIndexOrThrow(PROMOTION_ID_COLUMN)));
        rVal.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(EMAIL_COLUMN)));
        rVal.setQuantity(cursor.getInt(cursor.getColumnIndexOrThrow(QUANTITY_COLUMN)));
        return rVal;
    }

    @Override
    protected void loadChildren(ItemToken object) {
        // No children
    }

    @Override
    protected void saveChildren(ItemToken object, SQLiteDatabase db) throws SQLiteException {
        // No children
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ItemToken object) {
        SqlRestrictionsWrapper sqlRestrictionsWrapper = new SqlRestrictionsWrapper();
        // A positive id takes precedence: only the id condition is added, and the tag and
        // promotion ids are ignored. Otherwise each positive tag or promotion id adds a condition;
        // zero or a negative value counts as unset. For example, id 0, tag 7 and promotion 3 give
        // two conditions with the values "7" and "3", while all zeros give no condition.
        if (object.getId() > 0) {
            sqlRestrictionsWrapper.addRestriction("id" + " = ?");
            sqlRestrictionsWrapper.addRestrictionValue(Long.toString(object.getId()));
        } else {
            if (object.getCashlessTagId() > 0) {
                sqlRestrictionsWrapper.addRestriction(CASHLESS_TAG_ID_COLUMN + " = ?");
                sqlRestrictionsWrapper.addRestrictionValue(Long.toString(object.getCashlessTagId()));
            }

            if (object.getPromotionId() > 0) {
                sqlRestrictionsWrapper.addRestriction(PROMOTION_ID_COLUMN + " = ?");
                sqlRestrictionsWrapper.addRestrictionValue(Long.toString(object.getPromotionId()));
            }
        }
        return sqlRestrictionsWrapper;
    }
}
