/*
 * Persists AttributeSet objects in the PRODUCT_ATTRIBUTE_SET table for BaseDao, providing the
 * table name, insert and update SQL with binders, row mapping and example restrictions; sets have
 * no children. The set's attribute ids are kept as text in one column: they are written with
 * Arrays.toString and read back by parsing that text with Gson as a JSON array of longs.
 * findMapByExample queries through BaseDao and maps rows by id, closing the cursor in every case.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.AttributeSet;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AttributeSetDao extends BaseDao<AttributeSet> {

    private static final String NAME_COLUMN = "name";
    private static final String ATTRIBUTES_COLUMN = "attributes";
    private static final String MENU_ID_COLUMN = "menu_id";

    public AttributeSetDao(Context context) {
        super(context);
    }

    public AttributeSetDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "PRODUCT_ATTRIBUTE_SET";
    }

    @Override
    protected String getInsertStatementString() {
        return "INSERT OR REPLACE INTO " + this.getTableName() + " (id,menu_id,name,attributes) VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(AttributeSet object, SQLiteStatement stmt) {
        stmt.bindLong(1, object.getId());
        stmt.bindLong(2, object.getMenuId());
        stmt.bindString(3, object.getName());
        // Arrays.toString renders ids 4 and 9 as [4, 9], which is also a valid JSON array, so
        // getObject can parse it back; a change to either side must keep that format.
        stmt.bindString(4, Arrays.toString(object.getAttributes()));
    }

    @Override
    protected String getUpdateStatementString() {
        // Updates the name and attribute list by id; menu_id is left untouched.
        return "UPDATE " + this.getTableName() + " SET " + NAME_COLUMN + " = ?, " + ATTRIBUTES_COLUMN + " = ?  WHERE id = ? ";
    }

    @Override
    protected void fillInUpdateStatement(AttributeSet object, SQLiteStatement stmt) {
        stmt.bindString(1, object.getName());
        stmt.bindString(2, Arrays.toString(object.getAttributes()));
        stmt.bindLong(3, object.getId());
    }

    @Override
    protected AttributeSet getObject(Cursor c) {
        AttributeSet attrSet = new AttributeSet();

        attrSet.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        attrSet.setMenuId(c.getLong(c.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        attrSet.setName(c.getString(c.getColumnIndexOrThrow(NAME_COLUMN)));

        // A new Gson is made for each row. Column text such as [4, 9] becomes a Long array holding
        // 4 and 9.
        Gson gson = new Gson();
        String data = c.getString(c.getColumnIndexOrThrow(ATTRIBUTES_COLUMN));
        attrSet.setAttributes(gson.fromJson(data, Long[].class));

        return attrSet;
    }

    @Override
    protected void loadChildren(AttributeSet object) {

    }

    @Override
    protected void saveChildren(AttributeSet object, SQLiteDatabase database) throws SQLiteException {

    }

    /**
     * Unlike AttributeDao, name is not a filter here: only an id or menu id above 0 adds an
     * equality clause.
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(AttributeSet example) {

        SqlRestrictionsWrapper srw = new SqlRestrictionsWrapper();

        if (example.getId() > 0L) {
            srw.addRestriction("id = ?");
            srw.addRestrictionValue(Long.toString(example.getId()));
        }
        if (example.getMenuId() > 0L) {
            srw.addRestriction(MENU_ID_COLUMN + " = ?");
            srw.addRestrictionValue(Long.toString(example.getMenuId()));
        }

        return srw;
    }

    public synchronized Map<Long, AttributeSet> findMapByExample(AttributeSet example) {

        SqlRestrictionsWrapper srw = this.getQueryRestrictions(example);
        Cursor c = this.getCursor(null, srw.getRestrictions(), srw.getRestrictionValues(), null, null, null, null);

        try {
            return this.getMap(c);
        } finally {
            c.close();
        }
    }

    protected synchronized Map<Long, AttributeSet> getMap(Cursor c) {

        Map<Long, AttributeSet> m = new HashMap<>();

        // Reads from the cursor's current row onward without calling moveToFirst, so the cursor
        // must already be on its first row; for duplicate ids, the last row wins.
        while (!c.isAfterLast()) {
            AttributeSet obj = this.getObject(c);

            m.put(obj.getId(), obj);

            c.moveToNext();
        }

        return m;
    }
}
