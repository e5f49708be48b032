/*
 * Stores one balance per row of the CASHLESS_TAG_PATRON_LOADED_FUNDS table, linked to a cashless
 * tag id, for the BaseDao machinery. The balance is written as BigDecimal text and parsed back
 * with new BigDecimal(String), so the decimal value survives unchanged. Updates only rewrite the
 * balance, and getQueryRestrictions filters by id, by tag id, or by both.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.PatronLoadedFunds;

import java.math.BigDecimal;

public class PatronLoadedFundsDao extends BaseDao<PatronLoadedFunds>  {

    private static final String BALANCE_COLUMN = "balance";
    private static final String CASHLESS_TAG_ID = "cashless_tag_id";

    public PatronLoadedFundsDao(Context context) {
        super(context);
    }

    public PatronLoadedFundsDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }


    @Override
    protected String getTableName() {
        return "CASHLESS_TAG_PATRON_LOADED_FUNDS";
    }

    @Override
    protected String getInsertStatementString() {
        // REPLACE INTO is SQLite's short form of INSERT OR REPLACE, so a row with an existing key
        // is replaced.
        return "REPLACE INTO " + getTableName() + " (id,cashless_tag_id,balance) VALUES (?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(PatronLoadedFunds object, SQLiteStatement statement) {
        statement.bindLong(1,object.getId());
        statement.bindLong(2,object.getCashlessTagId());
        // getBalance must not be null on this path. Its toString text, for example "12.50", is
        // what getObject parses back, so the scale of 2 is kept.
        statement.bindString(3,object.getBalance().toString());
    }

    @Override
    protected String getUpdateStatementString(){
        // Only the balance changes. The tag link set at insert time stays as it was.
        return  "UPDATE " + getTableName() + " SET balance = ?  WHERE id = ? ";
    }


    @Override
    protected void fillInUpdateStatement(PatronLoadedFunds object, SQLiteStatement statement) {
        statement.bindString(1,object.getBalance().toString());
        statement.bindLong(2,object.getId());
    }

    @Override
    protected PatronLoadedFunds getObject(Cursor cursor) {
        PatronLoadedFunds object = new PatronLoadedFunds();

        object.setId(cursor.getLong(cursor.getColumnIndexOrThrow(
                "id")));
        object.setCashlessTagId(cursor.getLong(cursor.getColumnIndexOrThrow(
                CASHLESS_TAG_ID)));
        // new BigDecimal throws NumberFormatException if the stored text is not a decimal number.
        object.setBalance(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(
                BALANCE_COLUMN))));

        return object;
    }

    @Override
    protected void loadChildren(PatronLoadedFunds object) {
    }

    @Override
    protected void saveChildren(PatronLoadedFunds object, SQLiteDatabase db) throws SQLiteException {

    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(PatronLoadedFunds example) {

        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();

        // Each positive field adds one restriction and appends its value in the same order. With
        // id 3 and tag id 8 the wrapper holds "id = ?" and "cashless_tag_id = ?" with values "3"
        // and "8". With both at zero, nothing is added.
        if (example.getId() > 0L ) {
            wrapper.addRestriction("id = ?");
            wrapper.addRestrictionValue(Long.toString(example.getId()));
        }

        if (example.getCashlessTagId() > 0L ) {
            wrapper.addRestriction(CASHLESS_TAG_ID + " = ?");
            wrapper.addRestrictionValue(Long.toString(example.getCashlessTagId()));
        }

        return wrapper;
    }

}
