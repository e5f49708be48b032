/*
 * Maps rows of the PAGES_PRODUCTS table to PageProduct objects and back for the shared BaseDao
 * machinery. The insert and update SQL strings are paired with binders that fill their
 * placeholders in the same order, getObject rebuilds one object from the current cursor row, and
 * getQueryRestrictions turns an example object into filter conditions. The type is stored as its
 * enum ordinal, so the order of the PageProductType constants is part of the stored data. The row
 * has no child records, so both child hooks do nothing.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.PageProductType;
import com.garbevia.bestring.models.PageProduct;

public class PageProductDao extends BaseDao<PageProduct>  {

    /**
     * Unlike the other column names this one is package-visible, so other classes in this package
     * can refer to the position column by the same constant.
     */
    static final String POSITION_COLUMN = "position";
    private static final String PAGE_ID_COLUMN = "page_id";
    private static final String TYPE_COLUMN = "type";

    public PageProductDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "PAGES_PRODUCTS";
    }

    @Override
    protected String getInsertStatementString() {
        // INSERT OR REPLACE means that saving an object whose key already exists replaces that row
        // instead of failing on the conflict.
        return "INSERT OR REPLACE INTO " + getTableName() + " (id,page_id,position,type) VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(PageProduct object, SQLiteStatement statement) {
        statement.bindLong(1,object.getId());
        statement.bindLong(2,object.getPageId());
        statement.bindLong(3,object.getPosition());
        // Reordering or inserting PageProductType constants would change which type every stored
        // number maps to.
        statement.bindLong(4,object.getType().ordinal());
    }

    @Override
    protected String getUpdateStatementString(){
        // Id, page and type together select the row, and position is the only column the update
        // changes.
        return  "UPDATE " + getTableName() + " SET position = ? WHERE id = ? AND page_id = ? AND type = ?";
    }


    @Override
    protected void fillInUpdateStatement(PageProduct object, SQLiteStatement statement) {
        statement.bindLong(1,object.getPosition());
        statement.bindLong(2,object.getId());
        statement.bindLong(3,object.getPageId());
        statement.bindLong(4,object.getType().ordinal());
    }

    @Override
    protected PageProduct getObject(Cursor cursor) {
        PageProduct object = new PageProduct();

        object.setId(cursor.getLong(cursor.getColumnIndexOrThrow(
                "id")));
        object.setPageId(cursor.getLong(cursor.getColumnIndexOrThrow(
                PAGE_ID_COLUMN)));
        object.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(
                POSITION_COLUMN)));
        // A stored number at or beyond the current count of PageProductType constants makes
        // values()[...] throw ArrayIndexOutOfBoundsException.
        object.setType(PageProductType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(
                TYPE_COLUMN))]);

        return object;
    }

    @Override
    protected void loadChildren(PageProduct object) {
    }

    @Override
    protected void saveChildren(PageProduct object, SQLiteDatabase db) throws SQLiteException {

    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(PageProduct example) {

        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();

        // A page id of zero or less means unset: an example with pageId 0 adds no restriction and
        // matches every row, while pageId 7 adds "page_id = ?" with the value "7".
        if (example.getPageId() > 0L ) {
            wrapper.addRestriction(PAGE_ID_COLUMN + " = ?");
            wrapper.addRestrictionValue(Long.toString(example.getPageId()));
        }

        return wrapper;
    }

}
