/*
 * Maps sponsor-loaded fund records for cashless tags to and from the
 * CASHLESS_TAG_SPONSOR_LOADED_FUNDS table, supplying the SQL text, parameter binding, row decoding
 * and search filters that BaseDao drives. Amounts travel as decimal strings so each BigDecimal
 * keeps its exact digits and scale. A null email is written as an empty string and is read back as
 * that empty string, not as null. There are no child records, so both child hooks do nothing.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.SponsorLoadedFunds;

import java.math.BigDecimal;

public class SponsorLoadedFundsDao extends BaseDao<SponsorLoadedFunds> {

    private static final String CASHLESS_TAG_ID = "cashless_tag_id";
    private static final String SPONSOR_ID_COLUMN = "sponsor_id";
    private static final String EMAIL_COLUMN = "email";
    private static final String ORIGINAL_AMOUNT_COLUMN = "original_amount";
    private static final String BALANCE_COLUMN = "balance";

    public SponsorLoadedFundsDao(Context context) {
        super(context);
    }

    public SponsorLoadedFundsDao(Context context, FetchType type) {
        super(context, type);
    }

    @Override
    protected String getTableName() {
        return "CASHLESS_TAG_SPONSOR_LOADED_FUNDS";
    }

    @Override
    protected String getInsertStatementString() {
        // Six parameters are numbered in this column order, which fillInInsertStatement must
        // follow; REPLACE overwrites a row that clashes on a unique or primary key instead of
        // failing.
        return "REPLACE INTO " + getTableName() + " (id,cashless_tag_id,sponsor_id,email,original_amount,balance) VALUES (?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(SponsorLoadedFunds item, SQLiteStatement insertStatement) {
        insertStatement.bindLong(1, item.getId());
        insertStatement.bindLong(2, item.getCashlessTagId());
        insertStatement.bindLong(3, item.getSponsorId());
        insertStatement.bindString(4, item.getEmail() == null ? "" : item.getEmail());
        // Stored as text: a balance of 12.50 is written as "12.50" and getObject rebuilds exactly
        // 12.50 with scale 2. getOriginalAmount and getBalance must be non-null here, since
        // toString is called on them directly.
        insertStatement.bindString(5, item.getOriginalAmount().toString());
        insertStatement.bindString(6, item.getBalance().toString());
    }

    @Override
    protected String getUpdateStatementString() {
        // Only email and the two amounts change; cashless_tag_id and sponsor_id keep their
        // inserted values, and the id, bound last as parameter 4, selects the row.
        return "UPDATE " + getTableName() + " SET email = ?, original_amount = ?, balance = ?  WHERE id = ? ";
    }

    @Override
    protected void fillInUpdateStatement(SponsorLoadedFunds item, SQLiteStatement updateStatement) {
        updateStatement.bindString(1, item.getEmail() == null ? "" : item.getEmail());
        updateStatement.bindString(2, item.getOriginalAmount().toString());
        updateStatement.bindString(3, item.getBalance().toString());
        updateStatement.bindLong(4, item.getId());
    }

    @Override
    protected SponsorLoadedFunds getObject(Cursor cursor) {
        SponsorLoadedFunds sponsorLoadedFunds = new SponsorLoadedFunds();
        sponsorLoadedFunds.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        sponsorLoadedFunds.setCashlessTagId(cursor.getLong(cursor.getColumnIndexOrThrow(CASHLESS_TAG_ID)));
        sponsorLoadedFunds.setSponsorId(cursor.getLong(cursor.getColumnIndexOrThrow(SPONSOR_ID_COLUMN)));
        sponsorLoadedFunds.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(EMAIL_COLUMN)));
        // new BigDecimal throws NumberFormatException if the stored text is not a number, so these
        // columns are expected to hold text written by BigDecimal.toString.
        sponsorLoadedFunds.setOriginalAmount(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(ORIGINAL_AMOUNT_COLUMN))));
        sponsorLoadedFunds.setBalance(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(BALANCE_COLUMN))));

        return sponsorLoadedFunds;
    }

    @Override
    protected void loadChildren(SponsorLoadedFunds entity) { }

    @Override
    protected void saveChildren(SponsorLoadedFunds entity, SQLiteDatabase database) throws SQLiteException { }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(SponsorLoadedFunds searchObject) {
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();

        if (searchObject.getId() > 0L) {
            wrapper.addRestriction("id = ?");
            wrapper.addRestrictionValue(Long.toString(searchObject.getId()));
        } else {
            if (searchObject.getCashlessTagId() > 0L) {
                wrapper.addRestriction(CASHLESS_TAG_ID + " = ?");
                wrapper.addRestrictionValue(Long.toString(searchObject.getCashlessTagId()));
            }
            if (searchObject.getSponsorId() > 0L) {
                wrapper.addRestriction(SPONSOR_ID_COLUMN + " = ?");
                wrapper.addRestrictionValue(Long.toString(searchObject.getSponsorId()));
            }
        }

        return wrapper;
    }
}
