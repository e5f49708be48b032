/*
 * Stores the open-loop record of a cashless tag in CASHLESS_TAG_OPEN_LOOP, using the cashless tag
 * id as the row key in place of a separate id. The insert and update text list their columns in
 * the order their binders fill them, with the tag id first on insert and last, as the WHERE value,
 * on update. Status and card type are stored as enum ordinals and decoded with values()[n]. There
 * are no child records, and lookups by example filter on the tag id only.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.models.cashless.OpenLoop;

public class OpenLoopDao extends BaseDao<OpenLoop>
{
    private static final String CASHLESS_TAG_ID = "cashless_tag_id";
    private static final String STATUS_COLUMN = "status";
    private static final String CREDIT_CARD_TYPE_COLUMN = "credit_card_type";
    private static final String PATRON_PAYMENT_PROFILE_ID = "patron_payment_profile_id";
    private static final String FIRST_SIX_COLUMN = "first_six";

    public OpenLoopDao(Context context)
    {
        super(context);
    }

    public OpenLoopDao(Context context, FetchType type)
    {
        super(context, type);
    }

    @Override
    protected String getTableName()
    {
        return "CASHLESS_TAG_OPEN_LOOP";
    }

    @Override
    protected String getInsertStatementString()
    {
        // REPLACE INTO is SQLite's short form of INSERT OR REPLACE: a row with a conflicting key
        // is removed and this one inserted instead of the save failing.
        StringBuilder builder = new StringBuilder()
                .append("REPLACE INTO ").append(getTableName())
                .append(" (")
                .append(CASHLESS_TAG_ID).append(",")
                .append(STATUS_COLUMN).append(",")
                .append(CREDIT_CARD_TYPE_COLUMN).append(",")
                .append(PATRON_PAYMENT_PROFILE_ID).append(",")
                .append(FIRST_SIX_COLUMN)
                .append(") VALUES (?,?,?,?,?)");
        return builder.toString();
    }

    @Override
    protected void fillInInsertStatement(OpenLoop openLoop, SQLiteStatement statement)
    {
        statement.bindLong(1, openLoop.getCashlessTagId());
        // The status has no null default, so an OpenLoop must have a status before it is saved.
        statement.bindLong(2, openLoop.getStatus().ordinal());
        // A missing card type is written as ordinal 4 and reads back as whichever CreditCardType
        // constant sits at index 4, so that enum needs at least five constants for such rows to
        // load.
        statement.bindLong(3, openLoop.getCreditCardType() == null ? 4 : openLoop.getCreditCardType().ordinal());
        statement.bindLong(4, openLoop.getPatronPaymentProfileId());
        // A null first-six value is stored as an empty string, and getObject then returns ""
        // rather than null.
        statement.bindString(5, openLoop.getFirstSix() == null ? "" : openLoop.getFirstSix());
    }

    @Override
    protected String getUpdateStatementString()
    {
        StringBuilder builder = new StringBuilder()
                .append("UPDATE ").append(getTableName())
                // BaseModel cashless_tag_id is not allowed to be updated
                .append(" SET ")
                .append(STATUS_COLUMN).append(" = ?, ")
                .append(CREDIT_CARD_TYPE_COLUMN).append(" = ?, ")
                .append(PATRON_PAYMENT_PROFILE_ID).append(" = ?, ")
                .append(FIRST_SIX_COLUMN).append(" = ? ")
                .append(" WHERE ")
                .append(CASHLESS_TAG_ID).append(" = ? ");
        return builder.toString();
    }

    @Override
    protected void fillInUpdateStatement(OpenLoop openLoop, SQLiteStatement statement)
    {
        statement.bindLong(1, openLoop.getStatus().ordinal());
        statement.bindLong(2, openLoop.getCreditCardType() == null ? 4 : openLoop.getCreditCardType().ordinal());
        statement.bindLong(3, openLoop.getPatronPaymentProfileId());
        statement.bindString(4, openLoop.getFirstSix() == null ? "" : openLoop.getFirstSix());
        // The tag id fills the WHERE placeholder, so it is bound after the four SET values.
        statement.bindLong(5, openLoop.getCashlessTagId());
    }

    @Override
    protected OpenLoop getObject(Cursor cursor)
    {
        OpenLoop openLoop = new OpenLoop();
        openLoop.setCashlessTagId(cursor.getLong(cursor.getColumnIndexOrThrow(CASHLESS_TAG_ID)));
        // values()[n] throws for an ordinal beyond the current constants, and reordering either
        // enum changes what stored rows decode to.
        openLoop.setStatus(OpenLoopStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        openLoop.setCreditCardType(CreditCardType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_CARD_TYPE_COLUMN))]);
        openLoop.setPatronPaymentProfileId(cursor.getLong(cursor.getColumnIndexOrThrow(PATRON_PAYMENT_PROFILE_ID)));
        openLoop.setFirstSix(cursor.getString(cursor.getColumnIndexOrThrow(FIRST_SIX_COLUMN)));
        return openLoop;
    }

    @Override
    protected void loadChildren(OpenLoop openLoop)
    {
    }

    @Override
    protected void saveChildren(OpenLoop openLoop, SQLiteDatabase database) throws SQLiteException
    {
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(OpenLoop openLoop)
    {
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();

        // Only a positive tag id adds a restriction; an example without one yields an empty
        // wrapper.
        if (openLoop.getCashlessTagId() > 0)
        {
            wrapper.addRestriction(CASHLESS_TAG_ID + " = ?");
            wrapper.addRestrictionValue(Long.toString(openLoop.getCashlessTagId()));
        }

        return wrapper;
    }

}
