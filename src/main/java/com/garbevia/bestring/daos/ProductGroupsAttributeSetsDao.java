/*
 * Stores the link rows between product groups and attribute sets, each with a priority, in
 * PRODUCT_GROUPS_ATTRIBUTE_SETS. A row is identified by the pair of group id and attribute set id,
 * and updates change only the priority for that pair. Queries can filter only by group id.
 * deleteByProductGroupId clears all links of one group on a database handle the caller passes in.
 * ProductGroupDao drives this class, loading links by example and replacing them wholesale on
 * save.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.models.ProductGroupAttributeSet;

public class ProductGroupsAttributeSetsDao extends
        BaseDao<ProductGroupAttributeSet> {

    private static final String PRODUCT_GROUP_ID_COLUMN = "product_group_id";
    private static final String ATTRIBUTE_SET_ID_COLUMN = "attribute_set_id";
    private static final String PRIORITY_COLUMN = "priority";
    /**
     * The log tag is the fully qualified class name.
     */
    private static final String TAG = ProductGroupsAttributeSetsDao.class
            .getName();


    public ProductGroupsAttributeSetsDao(Context context) {
        super(context);
    }


    @Override
    protected String getTableName() {
        return "PRODUCT_GROUPS_ATTRIBUTE_SETS";
    }


    @Override
    protected String getInsertStatementString() {
        // Used both here and by ProductGroupDao, which compiles it once and reuses it for every
        // link of a group.
        return "INSERT OR REPLACE INTO " + this.getTableName()
                + " (product_group_id,attribute_set_id,priority) VALUES (?,?,?)";
    }


    @Override
    protected void fillInInsertStatement(ProductGroupAttributeSet object,
                                         SQLiteStatement statement) {
        statement.bindLong(1, object.getProductGroupId());
        statement.bindLong(2, object.getAttributeSetId());
        statement.bindLong(3, object.getPriority());
    }


    @Override
    protected String getUpdateStatementString() {
        // The two ids form the WHERE clause, so an update can change the priority but cannot
        // re-point a link to another group or set.
        return "UPDATE " + this.getTableName()
                + " SET priority = ? WHERE product_group_id = ? AND attribute_set_id = ?";
    }


    @Override
    protected void fillInUpdateStatement(ProductGroupAttributeSet object,
                                         SQLiteStatement statement) {
        statement.bindLong(1, object.getPriority());
        statement.bindLong(2, object.getProductGroupId());
        statement.bindLong(3, object.getAttributeSetId());
    }


    @Override
    protected ProductGroupAttributeSet getObject(Cursor cursor) {
        ProductGroupAttributeSet attributeSet = new ProductGroupAttributeSet();
        attributeSet.setProductGroupId(cursor.getLong(cursor
                .getColumnIndexOrThrow(PRODUCT_GROUP_ID_COLUMN)));
        attributeSet.setAttributeSetId(cursor.getLong(cursor
                .getColumnIndexOrThrow(ATTRIBUTE_SET_ID_COLUMN)));
        attributeSet.setPriority(cursor.getInt(cursor
                .getColumnIndexOrThrow(PRIORITY_COLUMN)));

        return attributeSet;
    }


    @Override
    protected void loadChildren(ProductGroupAttributeSet object) {
        // Nothing to do here
    }


    @Override
    protected void saveChildren(ProductGroupAttributeSet object,
                                SQLiteDatabase database) throws SQLiteException {
        // Nothing to do here
    }


    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(
            ProductGroupAttributeSet example) {
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();
        // Group id is the only supported filter, and a zero or negative id adds no restriction.
        // Attribute set id and priority in the example are always ignored.
        if (example.getProductGroupId() > 0) {
            wrapper.addRestriction("product_group_id = ?");
            wrapper.addRestrictionValue(Long.toString(example
                    .getProductGroupId()));
        }
        return wrapper;
    }


    /**
     * Runs on the caller's handle instead of opening its own, so the delete and the inserts in
     * ProductGroupDao.saveChildren share one database. Any exception is logged and swallowed, and
     * the caller goes on inserting links as if the delete had succeeded.
     */
    public void deleteByProductGroupId(SQLiteDatabase database, long id) {
        try {
            database.delete(this.getTableName(), "product_group_id = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

}
