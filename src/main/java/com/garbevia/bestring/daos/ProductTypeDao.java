/*
 * Persists product types, each with a name, a tax rate and an owning group id, in PRODUCT_TYPE for
 * the BaseDao machinery. The model's menu group id is written to and read from the location_id
 * column, and that same column backs the second query filter. Updates change only the name and the
 * tax rate, so the owning id stays as first inserted.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.ProductType;

public class ProductTypeDao extends BaseDao<ProductType> {

    private static final String NAME_COLUMN = "name";
    /**
     * This column holds the value the model exposes as its menu group id.
     */
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String TAX_RATE_COLUMN = "tax_rate";


    public ProductTypeDao(Context context) {
        super(context);
    }


    public ProductTypeDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }


    @Override
    protected String getTableName() {
        return "PRODUCT_TYPE";
    }


    @Override
    public String getInsertStatementString() {
        // Unlike the other hooks, the insert string and its binder are public. The column order
        // id, name, tax_rate, location_id matches bind indexes 1 to 4.
        return "INSERT OR REPLACE INTO " + this.getTableName()
                + " (id, name, tax_rate, location_id) VALUES (?,?,?,?)";
    }


    @Override
    public void fillInInsertStatement(ProductType object,
                                      SQLiteStatement insertStatement) {
        insertStatement.bindLong(1, object.getId());
        // bindString rejects null, so a product type must have a name before it is saved.
        insertStatement.bindString(2, object.getName());
        // The tax rate is stored with bindDouble and read back with getDouble, with no scaling
        // either way.
        insertStatement.bindDouble(3, object.getTaxRate());
        insertStatement.bindLong(4, object.getMenuGroupId());
    }


    @Override
    protected String getUpdateStatementString() {
        // location_id is missing from SET, so an existing type keeps its owning id when updated.
        return "UPDATE " + this.getTableName()
                + " SET name = ?, tax_rate = ? WHERE id = ?";
    }


    @Override
    protected void fillInUpdateStatement(ProductType object,
                                         SQLiteStatement updateStatement) {
        updateStatement.bindString(1, object.getName());
        updateStatement.bindDouble(2, object.getTaxRate());
        updateStatement.bindLong(3, object.getId());
    }


    @Override
    protected ProductType getObject(Cursor cursor) {
        ProductType item = new ProductType();
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        item.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        item.setTaxRate(cursor.getDouble(cursor
                .getColumnIndexOrThrow(TAX_RATE_COLUMN)));
        item.setMenuGroupId(cursor.getLong(cursor
                .getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        return item;
    }


    @Override
    protected void loadChildren(ProductType item) {
        // Nothing to do here
    }


    @Override
    protected void saveChildren(ProductType rootObject,
                                SQLiteDatabase database) throws SQLiteException {
        // Nothing to do here
    }


    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(
            ProductType productType) {
        SqlRestrictionsWrapper whereWrapper = new SqlRestrictionsWrapper();
        // Both filters need positive values. An example with id 0 and menu group id 4 yields
        // "location_id = ?" with "4", and with both zero no restriction is added.
        if (productType.getId() > 0) {
            whereWrapper.addRestriction("id = ?");
            whereWrapper.addRestrictionValue(Long.toString(productType.getId()));
        }

        if (productType.getMenuGroupId() > 0) {
            whereWrapper.addRestriction("location_id = ?");
            whereWrapper.addRestrictionValue(Long.toString(productType
                    .getMenuGroupId()));
        }

        return whereWrapper;
    }
}
