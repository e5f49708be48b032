/*
 * Maps custom fee records to and from the CUSTOM_FEE table, with rows located by the id column, by
 * supplying the SQL, bindings, row reading and example filters that the BaseDao hooks use. The fee
 * amount is stored as a decimal string, so BigDecimal values keep their exact digits. Type and
 * applies-to are stored as enum ordinals. The nullable Boolean flags are written as 0 or 1. In an
 * example passed to getQueryRestrictions, a null flag means no filter on that column, while on
 * save a null flag counts as false.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CustomFeeApplicationType;
import com.garbevia.bestring.enums.CustomFeeType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.CustomFee;

import java.math.BigDecimal;

public class CustomFeeDao extends BaseDao<CustomFee> {

    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String NAME_COLUMN = "name";
    private static final String TYPE_COLUMN = "type";
    private static final String APPLIES_TO_COLUMN = "applies_to";
    private static final String VALUE_COLUMN = "value";
    private static final String TAXABLE_COLUMN = "taxable";
    private static final String ENABLED_COLUMN = "enabled";
    private static final String DELETED_COLUMN = "deleted";
    private static final String PAYMENT_TYPE_COLUMN = "payment_type";

    public CustomFeeDao(Context context) {
        super(context);
    }

    public CustomFeeDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "CUSTOM_FEE";
    }

    @Override
    protected String getInsertStatementString() {
        // The caller's id is bound at position 1, so the stored row keeps that id. With INSERT OR
        // REPLACE, a clash on a unique constraint replaces the old row instead of failing.
        return "INSERT OR REPLACE INTO " + this.getTableName() + " (id,"
                + NAME_COLUMN + "," + TYPE_COLUMN + "," + APPLIES_TO_COLUMN + "," + VALUE_COLUMN + ","
                + TAXABLE_COLUMN + "," + ENABLED_COLUMN + "," + DELETED_COLUMN + "," + LOCATION_GROUP_ID_COLUMN + ","
                + PAYMENT_TYPE_COLUMN
                + ") VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(CustomFee o, SQLiteStatement statement) {
        statement.bindLong(1, o.getId());
        statement.bindString(2, o.getName());
        statement.bindLong(3, o.getType().ordinal());
        statement.bindLong(4, o.getAppliesTo().ordinal());
        // The value must be non-null here. BigDecimal.toString keeps the scale, so 2.50 is stored
        // as "2.50" and is parsed back with the same scale.
        statement.bindString(5, o.getValue().toString());
        statement.bindLong(6, o.isTaxable() ? 1 : 0);
        // A null Boolean is written as 0, so after a reload it becomes false, not null.
        statement.bindLong(7, (o.getEnabled() != null && o.getEnabled()) ? 1 : 0);
        statement.bindLong(8, (o.getDeleted() != null && o.getDeleted()) ? 1 : 0);
        statement.bindLong(9, o.getLocationGroupId());
        // A null payment type is stored as an empty string, which getObject returns as "".
        statement.bindString(10, o.getPaymentType()==null?"":o.getPaymentType());
    }

    @Override
    protected String getUpdateStatementString() {
        // Every column except id is overwritten. The row is found by id, which
        // fillInUpdateStatement binds last, at position 10.
        return "UPDATE " + this.getTableName() + " SET " + NAME_COLUMN + " = ? , " + TYPE_COLUMN + " = ? , "
                + APPLIES_TO_COLUMN + " = ? , " + VALUE_COLUMN + " = ? , " + TAXABLE_COLUMN + " = ? , "
                + ENABLED_COLUMN + " = ? , " + DELETED_COLUMN + " = ? , " + LOCATION_GROUP_ID_COLUMN + " = ? , "
                + PAYMENT_TYPE_COLUMN + " = ? "
                + " WHERE id = ?";
    }

    @Override
    protected void fillInUpdateStatement(CustomFee o, SQLiteStatement statement) {
        statement.bindString(1, o.getName());
        statement.bindLong(2, o.getType().ordinal());
        statement.bindLong(3, o.getAppliesTo().ordinal());
        // A null value is stored as "0", which getObject parses to BigDecimal zero.
        statement.bindString(4, o.getValue()==null? "0" : o.getValue().toString());
        statement.bindLong(5, o.isTaxable() ? 1 : 0);
        statement.bindLong(6, (o.getEnabled() != null && o.getEnabled()) ? 1 : 0);
        statement.bindLong(7, (o.getDeleted() != null && o.getDeleted()) ? 1 : 0);
        statement.bindLong(8, o.getLocationGroupId());
        statement.bindString(9, o.getPaymentType()==null?"":o.getPaymentType());
        // The id fills the WHERE placeholder, so this binding must stay the final one.
        statement.bindLong(10, o.getId());
    }

    @Override
    protected CustomFee getObject(Cursor cursor) {
        CustomFee customFee =  new CustomFee();
        customFee.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        customFee.setName(cursor.getString(cursor.getColumnIndexOrThrow(CustomFeeDao.NAME_COLUMN)));
        customFee.setType(CustomFeeType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CustomFeeDao.TYPE_COLUMN))]);
        customFee.setAppliesTo(CustomFeeApplicationType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CustomFeeDao.APPLIES_TO_COLUMN))]);
        // Parsing throws NumberFormatException if the column holds text that is not a decimal
        // number.
        customFee.setValue(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(CustomFeeDao.VALUE_COLUMN))));
        // Only a stored 1 counts as true, and any other number loads as false, so the three flags
        // are never null after loading.
        customFee.setTaxable(cursor.getInt(cursor.getColumnIndexOrThrow(CustomFeeDao.TAXABLE_COLUMN)) == 1);
        customFee.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CustomFeeDao.ENABLED_COLUMN)) == 1);
        customFee.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow(CustomFeeDao.DELETED_COLUMN)) == 1);
        customFee.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(CustomFeeDao.LOCATION_GROUP_ID_COLUMN)));
        customFee.setPaymentType(cursor.getString(cursor.getColumnIndexOrThrow(PAYMENT_TYPE_COLUMN)));
        return customFee;
    }

    @Override
    protected void loadChildren(CustomFee o) {
        //no op
    }

    @Override
    protected void saveChildren(CustomFee o, SQLiteDatabase wdb) throws SQLiteException {
        //no op
    }

    /**
     * Adds one clause per set field. The id and location group id filter only when they are above
     * 0, and deleted and enabled filter only when they are non-null, bound as "1" or "0". For
     * example, an example with id 0, location group 3 and deleted false yields location_group_id =
     * ? and deleted = ? with the values "3" and "0". Name, type, applies-to, value and payment
     * type never filter.
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(CustomFee o) {
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();

        if (o.getId() > 0) {
            restrictions.addRestriction("id = ?");
            restrictions.addRestrictionValue(Long.toString(o.getId()));
        }
        if (o.getLocationGroupId() > 0) {
            restrictions.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(o.getLocationGroupId()));
        }
        if(o.getDeleted()!=null){
            restrictions.addRestriction(DELETED_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(o.getDeleted() ? 1 : 0));
        }
        if(o.getEnabled()!=null){
            restrictions.addRestriction(ENABLED_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(o.getEnabled() ? 1 : 0));
        }

        return restrictions;
    }
}
