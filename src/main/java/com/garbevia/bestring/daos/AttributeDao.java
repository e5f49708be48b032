/*
 * Persists Attribute objects in the PRODUCT_ATTRIBUTE table. It supplies BaseDao with the table
 * name, insert and update SQL with their parameter binders, a row-to-object mapper and
 * example-based WHERE restrictions. Attributes have no children, so both child hooks do nothing.
 * findMapByExample builds restrictions from an example, opens a cursor through BaseDao and turns
 * the rows into a map keyed by attribute id, closing the cursor whether or not mapping succeeds.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Attribute;

import java.util.HashMap;
import java.util.Map;

public class AttributeDao extends BaseDao<Attribute> {

    private static final String NAME_COLUMN = "name";
    private static final String POSITION_COLUMN = "position";
    private static final String MENU_ID_COLUMN = "menu_id";

    public AttributeDao(Context context) {
        super(context);
    }

    public AttributeDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "PRODUCT_ATTRIBUTE";
    }

    @Override
    protected String getInsertStatementString() {
        // With INSERT OR REPLACE, a row that violates a uniqueness constraint is replaced by
        // SQLite instead of failing the insert.
        return "INSERT OR REPLACE INTO " + this.getTableName() + " (id,menu_id,name,position) VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(Attribute object, SQLiteStatement stmt) {
        stmt.bindLong(1, object.getId());
        stmt.bindLong(2, object.getMenuId());
        stmt.bindString(3, object.getName());
        // A null position is stored as 0, so that attribute reads back with position 0.
        stmt.bindLong(4, (null != object.getPosition() ? object.getPosition() : 0));
    }

    @Override
    protected String getUpdateStatementString() {
        // Updates only name and position by id, leaving menu_id as inserted; fillInUpdateStatement
        // must bind in this placeholder order.
        return "UPDATE " + this.getTableName() + " SET " + NAME_COLUMN + " = ?," + POSITION_COLUMN + " = ?  WHERE id = ? ";
    }

    @Override
    protected void fillInUpdateStatement(Attribute object, SQLiteStatement stmt) {
        stmt.bindString(1, object.getName());
        stmt.bindLong(2, (null != object.getPosition() ? object.getPosition() : 0));
        stmt.bindLong(3, object.getId());
    }

    @Override
    protected Attribute getObject(Cursor c) {
        Attribute attr = new Attribute();

        attr.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        attr.setMenuId(c.getLong(c.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        attr.setName(c.getString(c.getColumnIndexOrThrow(NAME_COLUMN)));
        attr.setPosition(c.getInt(c.getColumnIndexOrThrow(POSITION_COLUMN)));

        return attr;
    }

    @Override
    protected void loadChildren(Attribute object) {

    }

    @Override
    protected void saveChildren(Attribute object, SQLiteDatabase database) throws SQLiteException {

    }

    /**
     * Only set fields narrow the query: an id or menu id above 0 and a non-empty name each add an
     * equality clause, with values in the same order. For example, id 0, menu id 7 and a null name
     * give just menu_id = ? with 7. An example with none of these set adds no clause.
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Attribute example) {

        SqlRestrictionsWrapper srw = new SqlRestrictionsWrapper();

        if (example.getId() > 0L) {
            srw.addRestriction("id = ?");
            srw.addRestrictionValue(Long.toString(example.getId()));
        }
        if (example.getMenuId() > 0L) {
            srw.addRestriction(MENU_ID_COLUMN + " = ?");
            srw.addRestrictionValue(Long.toString(example.getMenuId()));
        }
        if (null != example.getName() && !example.getName().isEmpty()) {
            srw.addRestriction(NAME_COLUMN + " = ?");
            srw.addRestrictionValue(example.getName());
        }

        return srw;
    }

    public synchronized Map<Long, Attribute> findMapByExample(Attribute example) {

        SqlRestrictionsWrapper srw = this.getQueryRestrictions(example);
        Cursor c = this.getCursor(null, srw.getRestrictions(), srw.getRestrictionValues(), null, null, null, null);

        try {
            return this.getMap(c);
        } finally {
            c.close();
        }
    }

    protected synchronized Map<Long, Attribute> getMap(Cursor c) {

        Map<Long, Attribute> m = new HashMap<>();

        // Starts from the cursor's current row without calling moveToFirst, so the cursor must
        // already be on its first row. A later row with the same id replaces the earlier entry.
        while (!c.isAfterLast()) {
            Attribute obj = this.getObject(c);

            m.put(obj.getId(), obj);

            c.moveToNext();
        }

        return m;
    }
}
