/*
 * Maps each payment of a historical order to and from one row of HISTORICAL_ORDER_PAYMENT. The
 * overrides give the base DAO the insert SQL and its positional binding, a Cursor-to-model
 * mapping, and a query filter built from whichever fields of a probe object are set. The column
 * list in the insert string and the bind calls in fillInInsertStatement must stay in the same
 * order, because parameters are matched by position only. No child rows are loaded or saved.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.HistoricalOrderPayment;

import java.math.BigDecimal;

public class HistoricalOrderPaymentDao extends BaseDao<HistoricalOrderPayment> {

    /**
     * The table name and the id, email, uid and card columns have no private modifier, so other
     * classes in com.garbevia.bestring.daos can refer to them; the remaining columns are visible
     * only in this class.
     */
    static final String TABLE_NAME = "HISTORICAL_ORDER_PAYMENT";
    static final String HISTORICAL_ORDER_ID_COLUMN = "historical_order_id";
    private static final String TYPE_COLUMN = "type";
    private static final String AMOUNT_COLUMN = "amount";
    static final String EMAIL_COLUMN = "email";
    static final String UID_COLUMN = "uid";
    private static final String SPONSOR_ID_COLUMN = "sponsor_id";
    private static final String SPONSOR_NAME_COLUMN = "sponsor_name";
    static final String CREDIT_CARD_NAME_COLUMN = "credit_card_name";
    static final String CREDIT_CARD_LAST_FOUR_COLUMN = "credit_card_last_four";
    private static final String SIGNATURE_COLUMN = "signature";

    public HistoricalOrderPaymentDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getInsertStatementString() {
        // The ten columns line up one-to-one with the ten bind calls. The id column is not listed,
        // so this statement never sets it, yet getObject reads it back.
        return "INSERT INTO " + getTableName() +
                " (" +
                HISTORICAL_ORDER_ID_COLUMN + "," +
                TYPE_COLUMN + "," +
                AMOUNT_COLUMN + "," +
                EMAIL_COLUMN + "," +
                UID_COLUMN + "," +
                SPONSOR_ID_COLUMN + "," +
                SPONSOR_NAME_COLUMN + "," +
                CREDIT_CARD_NAME_COLUMN + "," +
                CREDIT_CARD_LAST_FOUR_COLUMN + "," +
                SIGNATURE_COLUMN +
                ")" +
                " VALUES " +
                "(?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(HistoricalOrderPayment beanCopy, SQLiteStatement statement) {
        // SQLite statement parameters are 1-based, so the counter runs from 1 to 10, ending with
        // the signature.
        int parameterPosition = 1;
        statement.bindString(parameterPosition++, beanCopy.getHistoricalOrderId());
        // The tender type is stored as its enum ordinal and read back with TenderType.values()[n].
        // Reordering or inserting TenderType constants therefore changes the meaning of rows
        // already saved.
        statement.bindLong(parameterPosition++, beanCopy.getType().ordinal());
        // The amount is kept as BigDecimal text, so its scale survives exactly; for example 12.50
        // is stored as "12.50" and parsed back to the same value by getObject.
        statement.bindString(parameterPosition++, beanCopy.getAmount().toString());
        // Null optional strings are written as "" because Android's bindString throws
        // IllegalArgumentException on null. These fields therefore come back as "" rather than
        // null, and a probe built from such a row filters on "" in getQueryRestrictions.
        statement.bindString(parameterPosition++, beanCopy.getEmail() == null ? "" : beanCopy.getEmail());
        statement.bindString(parameterPosition++, beanCopy.getUid() == null ? "" : beanCopy.getUid());
        statement.bindLong(parameterPosition++, beanCopy.getSponsorId());
        statement.bindString(parameterPosition++, beanCopy.getSponsorName() == null ? "" : beanCopy.getSponsorName());
        statement.bindString(parameterPosition++, beanCopy.getCreditCardName() == null ? "" : beanCopy.getCreditCardName());
        statement.bindString(parameterPosition++, beanCopy.getCreditCardLastFour() == null ? "" : beanCopy.getCreditCardLastFour());
        statement.bindString(parameterPosition++, beanCopy.getSignature() != null ? beanCopy.getSignature() : "");
    }

    @Override
    protected String getUpdateStatementString() {
        return null;
    }

    @Override
    protected void fillInUpdateStatement(HistoricalOrderPayment beanCopy, SQLiteStatement statement) {

    }

    @Override
    protected HistoricalOrderPayment getObject(Cursor cursor) {
        HistoricalOrderPayment rVal = new HistoricalOrderPayment();
        // Reads the row id, which the insert leaves to the table to assign.
        rVal.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        rVal.setHistoricalOrderId(cursor.getString(cursor.getColumnIndexOrThrow(HISTORICAL_ORDER_ID_COLUMN)));
        // An ordinal outside the range of TenderType.values() throws
        // ArrayIndexOutOfBoundsException here.
        rVal.setType(TenderType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TYPE_COLUMN))]);
        rVal.setAmount(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(AMOUNT_COLUMN))));
        rVal.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(EMAIL_COLUMN)));
        rVal.setUid(cursor.getString(cursor.getColumnIndexOrThrow(UID_COLUMN)));
        rVal.setSponsorId(cursor.getLong(cursor.getColumnIndexOrThrow(SPONSOR_ID_COLUMN)));
        rVal.setSponsorName(cursor.getString(cursor.getColumnIndexOrThrow(SPONSOR_NAME_COLUMN)));
        rVal.setCreditCardName(cursor.getString(cursor.getColumnIndexOrThrow(CREDIT_CARD_NAME_COLUMN)));
        rVal.setCreditCardLastFour(cursor.getString(cursor.getColumnIndexOrThrow(CREDIT_CARD_LAST_FOUR_COLUMN)));
        rVal.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(SIGNATURE_COLUMN)));
        return rVal;
    }

    @Override
    protected void loadChildren(HistoricalOrderPayment object) {

    }

    @Override
    protected void saveChildren(HistoricalOrderPayment object, SQLiteDatabase db) throws SQLiteException {

    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(HistoricalOrderPayment object) {
        // Each non-null field adds one condition and its value, in the same order, so the nth ?
        // receives the nth value. Null fields add nothing, and a probe with all fields null adds
        // no condition at all. For example, order id "A1" with last four "4242" yields
        // historical_order_id = ? and credit_card_last_four = ?, with the values A1 and 4242.
        SqlRestrictionsWrapper sqlRestrictionsWrapper = new SqlRestrictionsWrapper();

        if (object.getHistoricalOrderId() != null) {
            sqlRestrictionsWrapper.addRestriction(HISTORICAL_ORDER_ID_COLUMN + " = " + "?");
            sqlRestrictionsWrapper.addRestrictionValue(object.getHistoricalOrderId());
        }

        if (object.getEmail() != null) {
            sqlRestrictionsWrapper.addRestriction(EMAIL_COLUMN + " = " + "?");
            sqlRestrictionsWrapper.addRestrictionValue(object.getEmail());
        }

        if (object.getUid() != null) {
            sqlRestrictionsWrapper.addRestriction(UID_COLUMN + " = " + "?");
            sqlRestrictionsWrapper.addRestrictionValue(object.getUid());
        }

        // Substring match on the card holder name
        if (object.getCreditCardName() != null) {
            // The name is still bound as a parameter, and SQLite's || wraps it in % wildcards. For
            // example, "SMITH" matches "JOHN SMITH". SQLite's LIKE ignores ASCII case by default,
            // and any % or _ inside the name also acts as a wildcard.
            sqlRestrictionsWrapper.addRestriction(CREDIT_CARD_NAME_COLUMN + " like '%' || ? || '%'");
            sqlRestrictionsWrapper.addRestrictionValue(object.getCreditCardName());
        }

        if (object.getCreditCardLastFour() != null) {
            sqlRestrictionsWrapper.addRestriction(CREDIT_CARD_LAST_FOUR_COLUMN + " = " + "?");
            sqlRestrictionsWrapper.addRestrictionValue(object.getCreditCardLastFour());
        }

        return sqlRestrictionsWrapper;
    }
}
