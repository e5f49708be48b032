/*
 * Maps station records, with rows located by id, to and from the EXO_STATION table through the
 * BaseDao hooks. It also adds direct queries and bulk deletes that split stations by tablet id. A
 * tablet id of 0 is the value findUnassociatedStations and clearUnassociatedStations select, and
 * clearAssociatedStations removes rows with any other value. The read methods close both the
 * cursor and the database before returning, and the write methods open a writable database, run
 * one DELETE and close it.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.EXOStation;

import java.util.List;

public class EXOStationDao extends BaseDao<EXOStation> {

    private static final String NAME_COLUMN = "name";
    private static final String PERMANENT_ID_COLUMN = "permanent_id";
    private static final String COMPANY_ID_COLUMN = "company_id";
    private static final String TABLET_ID_COLUMN = "tablet_id";
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String USER_ID_COLUMN = "user_id";

    public EXOStationDao(Context context) {
        super(context);
    }

    public EXOStationDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "EXO_STATION";
    }

    @Override
    protected String getInsertStatementString() {
        // The nine placeholders are bound in this column order, and the id is supplied by the
        // caller at position 1. With INSERT OR REPLACE, a clash on a unique constraint replaces
        // the existing row.
        return "INSERT OR REPLACE INTO " + this.getTableName() + " (id,"
                + NAME_COLUMN + "," + PERMANENT_ID_COLUMN + "," + COMPANY_ID_COLUMN + ","
                + TABLET_ID_COLUMN + "," + LOCATION_ID_COLUMN + ","
                + LOCATION_GROUP_ID_COLUMN + "," + MENU_ID_COLUMN + ","
                + USER_ID_COLUMN
                + ") VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(EXOStation o, SQLiteStatement statement) {
        statement.bindLong(1, o.getId());
        // bindString rejects null, so the name and permanent id must be set before saving.
        statement.bindString(2, o.getName());
        statement.bindString(3, o.getPermanentId());
        statement.bindLong(4, o.getCompanyId());
        statement.bindLong(5, o.getTabletId());
        statement.bindLong(6, o.getLocationId());
        statement.bindLong(7, o.getLocationGroupId());
        statement.bindLong(8, o.getMenuId());
        statement.bindLong(9, o.getUserId());
    }

    @Override
    protected String getUpdateStatementString() {
        // Every non-id column is overwritten. The row is found by id, which fillInUpdateStatement
        // binds last, at position 9.
        return "UPDATE " + this.getTableName() + " SET "
                + NAME_COLUMN + " = ? , "
                + PERMANENT_ID_COLUMN + " = ? , "
                + COMPANY_ID_COLUMN + " = ? , "
                + TABLET_ID_COLUMN + " = ? , "
                + LOCATION_ID_COLUMN + " = ? , "
                + LOCATION_GROUP_ID_COLUMN + " = ? , "
                + MENU_ID_COLUMN + " = ? , "
                + USER_ID_COLUMN + " = ? "
                + " WHERE id = ?";
    }

    @Override
    protected void fillInUpdateStatement(EXOStation o, SQLiteStatement statement) {
        statement.bindString(1, o.getName());
        statement.bindString(2, o.getPermanentId());
        statement.bindLong(3, o.getCompanyId());
        statement.bindLong(4, o.getTabletId());
        statement.bindLong(5, o.getLocationId());
        statement.bindLong(6, o.getLocationGroupId());
        statement.bindLong(7, o.getMenuId());
        statement.bindLong(8, o.getUserId());
        statement.bindLong(9, o.getId());
    }

    @Override
    protected EXOStation getObject(Cursor cursor) {
        // Each column is looked up by name with getColumnIndexOrThrow, so a query missing any of
        // these columns throws IllegalArgumentException instead of leaving the field at its
        // default.
        EXOStation station = new EXOStation();
        station.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        station.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        station.setPermanentId(cursor.getString(cursor.getColumnIndexOrThrow(PERMANENT_ID_COLUMN)));
        station.setCompanyId(cursor.getLong(cursor.getColumnIndexOrThrow(COMPANY_ID_COLUMN)));
        station.setTabletId(cursor.getLong(cursor.getColumnIndexOrThrow(TABLET_ID_COLUMN)));
        station.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        station.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        station.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        station.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow(USER_ID_COLUMN)));
        return station;
    }

    @Override
    protected void loadChildren(EXOStation entity) {
        //no op
    }

    @Override
    protected void saveChildren(EXOStation entity, SQLiteDatabase wdb) throws SQLiteException {
        //no op
    }

    /**
     * Returns the station whose tablet id matches, or null when none does. LIMIT 1 keeps the
     * result to at most one row, so if several stations share the tablet id, only the first one
     * SQLite returns is used.
     */
    public EXOStation findByTabletId(long tabletId) {
        String query = "select * from " + getTableName() +
                " where " + TABLET_ID_COLUMN + " = ?" +
                " LIMIT 1";
        String[] queryParams = new String[] {String.valueOf(tabletId)};

        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, queryParams);
            // The cursor is placed on its first row before it is handed to getList, in the same
            // way findUnassociatedStations does it.
            cursor.moveToFirst();
            List<EXOStation> stations = getList(cursor);
            cursor.close();
            return !stations.isEmpty() ? stations.get(0) : null;
        } finally {
            db.close();
        }
    }

    /**
     * Lists every station whose tablet id is exactly 0. The query has no placeholders, so an empty
     * parameter array is passed.
     */
    public List<EXOStation> findUnassociatedStations() {
        String query = "select * from " + getTableName() +
                " where " + TABLET_ID_COLUMN + " = 0";
        String[] queryParams = new String[] {};

        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, queryParams);
            cursor.moveToFirst();
            List<EXOStation> stations = getList(cursor);
            cursor.close();
            return stations;
        } finally {
            db.close();
        }
    }

    /**
     * Deletes every station with a nonzero tablet id. A row with a NULL tablet id matches neither
     * this delete nor the "= 0" delete, because SQL comparisons with NULL are never true, so only
     * clearAllStations removes such a row.
     */
    public void clearAssociatedStations() {
        SQLiteDatabase db = getWritableDatabase();
        String deleteQuery = "DELETE FROM " + getTableName() + " WHERE " + TABLET_ID_COLUMN + " != 0";
        // execSQL returns nothing, so the number of deleted rows is not reported to the caller.
        db.execSQL(deleteQuery);
        db.close();
    }

    public void clearUnassociatedStations() {
        SQLiteDatabase db = getWritableDatabase();
        String deleteQuery = "DELETE FROM " + getTableName() + " WHERE " + TABLET_ID_COLUMN + " = 0";
        db.execSQL(deleteQuery);
        db.close();
    }

    /**
     * Empties the whole table, whatever the tablet ids.
     */
    public void clearAllStations() {
        SQLiteDatabase db = getWritableDatabase();
        String deleteQuery = "DELETE FROM " + getTableName();
        db.execSQL(deleteQuery);
        db.close();
    }
}
