/*
 * Keeps Location rows in the LOCATION table together with their link rows: one group link in
 * LOCATION_GROUPS_LOCATIONS, plus menu and user links in LOCATIONS_MENUS and LOCATIONS_USERS. The
 * base class works through the overridden hooks. Each statement string pairs with a fill method
 * that binds values by position, getObject maps a cursor row back, and saveChildren writes the
 * link rows. Two finders select a company's locations through those link tables.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.models.Location;

import java.util.List;

public class LocationDao extends BaseDao<Location> {

    private static final String NAME_COLUMN = "name";
    private static final String COMPANY_ID_COLUMN = "company_id";

    public LocationDao(Context context) {
        super(context);

    }

    @Override
    protected String getTableName() {

        return "LOCATION";
    }

    @Override
    public String getInsertStatementString() {
        // Bind positions 1 to 3 in fillInInsertStatement follow this column order; OR REPLACE
        // makes a row that conflicts on a unique key get replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO " + getTableName() + " (id,name,company_id) VALUES (?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(Location object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        // name must be non-null, because SQLiteStatement.bindString throws
        // IllegalArgumentException on null.
        statement.bindString(2, object.getName());
        statement.bindLong(3, object.getCompanyId());
    }

    @Override
    protected String getUpdateStatementString() {
        // Only name is rewritten; company_id keeps its stored value. Parameter 1 is the name and 2
        // the id, matching fillInUpdateStatement.
        return "UPDATE " + getTableName() + " SET name = ? WHERE id = ?";
    }

    @Override
    protected void fillInUpdateStatement(Location object, SQLiteStatement statement) {
        statement.bindString(1, object.getName());
        statement.bindLong(2,object.getId());
    }

    @Override
    protected Location getObject(Cursor cursor) {
        Location location = new Location();
        location.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        location.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        location.setCompanyId(cursor.getLong(cursor.getColumnIndexOrThrow(COMPANY_ID_COLUMN)));
        return location;
    }

    @Override
    protected void loadChildren(Location object) {

    }

    @Override
    protected void saveChildren(Location object, SQLiteDatabase writeableDatabase) throws SQLiteException {

        // The group link is written with OR REPLACE on every save, so a link row that conflicts on
        // a unique key is replaced rather than failing the save.
        SQLiteStatement linkStatement = writeableDatabase.compileStatement("INSERT OR REPLACE INTO LOCATION_GROUPS_LOCATIONS (location_group_id, location_id) VALUES (?,?)");
        linkStatement.bindLong(1,object.getLocationGroupId());
        linkStatement.bindLong(2,object.getId());
        linkStatement.executeInsert();
        linkStatement.clearBindings();

        // A null menu list leaves stored menu links untouched. A non-null list, even an empty one,
        // first deletes every link for this location and then inserts one row per entry. Example:
        // stored menus {1,2} and list [2,3] leave exactly (id,2) and (id,3).
        if (object.getMenus() != null) {
            SQLiteStatement removeStatement = writeableDatabase.compileStatement("DELETE FROM LOCATIONS_MENUS WHERE location_id = ?");
            removeStatement.bindLong(1,object.getId());
            removeStatement.executeUpdateDelete();

            SQLiteStatement statement = writeableDatabase.compileStatement("INSERT INTO LOCATIONS_MENUS (location_id, menu_id) VALUES (?,?)");
            for (long menuId : object.getMenus()) {
                statement.bindLong(1,object.getId());
                statement.bindLong(2,menuId);
                statement.executeInsert();
                statement.clearBindings();
            }
        }

        // Same replace-all rule as menus: null skips, and non-null resets the user links to
        // exactly the list.
        if (object.getUsers() != null) {
            SQLiteStatement removeStatement = writeableDatabase.compileStatement("DELETE FROM LOCATIONS_USERS WHERE location_id = ?");
            removeStatement.bindLong(1,object.getId());
            removeStatement.executeUpdateDelete();

            SQLiteStatement statement = writeableDatabase.compileStatement("INSERT INTO LOCATIONS_USERS (location_id, user_id) VALUES (?,?)");
            for (long userId : object.getUsers()) {
                statement.bindLong(1,object.getId());
                statement.bindLong(2,userId);
                statement.executeInsert();
                statement.clearBindings();
            }
        }
    }

    public List<Location> findByCompanyByLocationGroupByUserId(long companyId, long locationGroupId, long userId) {
        SQLiteDatabase db = getReadableDatabase();

        // A location qualifies only if it belongs to the company and has link rows for both the
        // group and the user. Example: companyId 5, locationGroupId 2, userId 9 keeps a row with
        // company_id 5 only if (2, its id) and (its id, 9) exist in the link tables.
        String query = "select * from LOCATION where company_id = ? and id in (select location_id from LOCATION_GROUPS_LOCATIONS where location_group_id = ?) and id in (select location_id from LOCATIONS_USERS where user_id = ?);";

        String[] selectionArgs = new String[] {String.valueOf(companyId), String.valueOf(locationGroupId), String.valueOf(userId)};

        List<Location> locations;

        try
        {
            Cursor cursor = db.rawQuery(query,selectionArgs);
            // The cursor is positioned on its first row before it is handed to getList.
            cursor.moveToFirst();
            locations =  getList(cursor);
            cursor.close();
        }
        finally
        {
            // Runs even when the query throws, so the database handle is closed either way.
            db.close();
        }

        return locations;
    }

    public List<Location> findByCompanyByLocationGroup(long companyId, long locationGroupId) {
        SQLiteDatabase db = getReadableDatabase();

        String query = "select * from LOCATION where company_id = ? and id in (select location_id from LOCATION_GROUPS_LOCATIONS where location_group_id = ?);";

        String[] selectionArgs = new String[] {String.valueOf(companyId), String.valueOf(locationGroupId)};

        List<Location> locations;

        try
        {
            Cursor cursor = db.rawQuery(query,selectionArgs);
            cursor.moveToFirst();
            locations =  getList(cursor);
            cursor.close();
        }
        finally
        {
            db.close();
        }

        return locations;
    }
}
