/*
 * Stores summarized cloud tabs in CLOUD_TAB and reads them back in two forms: as full
 * SummarizedCloudTab objects through the BaseDao hooks, or as lighter DisplayTab rows for one menu
 * and location group. Status and icon are kept as enum ordinals and turned back through values(),
 * so the order of constants in TabStatus and CloudTabIcon is part of the stored format. Both query
 * methods open their own readable database and close it before returning. Tabs have no child
 * records, so the child hooks do nothing.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CloudTabDao extends BaseDao<SummarizedCloudTab> {

    private static final String ID_COLUMN = "id";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String NAME_COLUMN = "name";
    private static final String TOTAL_ITEMS_COUNT_COLUMN = "total_items_count";
    private static final String TOTAL_COLUMN = "total";
    private static final String STATUS_COLUMN = "status";
    private static final String LOCKED_COLUMN = "locked";
    private static final String ICON_ID_COLUMN = "icon_id";
    private static final String ORDER_ID_COLUMN = "order_id";

    public CloudTabDao(Context context) {
        super(context);
    }

    public CloudTabDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "CLOUD_TAB";
    }

    @Override
    protected String getInsertStatementString() {
        // REPLACE INTO overwrites the whole row when the id already exists. The ten placeholders
        // map to id, location group, menu, name, status, items count, total, locked, order id and
        // icon, and fillInInsertStatement binds in exactly that order.
        return String.format("REPLACE INTO %s (" +
                        "id,%s,%s," +
                        "%s,%s,%s," +
                        "%s,%s,%s," +
                        "%s)" +
                        " VALUES" +
                        " (?,?,?," +
                        "?,?,?," +
                        "?,?,?," +
                        "?)"
                , getTableName(),
                LOCATION_GROUP_ID_COLUMN, MENU_ID_COLUMN,
                NAME_COLUMN, STATUS_COLUMN, TOTAL_ITEMS_COUNT_COLUMN,
                TOTAL_COLUMN, LOCKED_COLUMN, ORDER_ID_COLUMN,
                ICON_ID_COLUMN);
    }

    @Override
    protected void fillInInsertStatement(SummarizedCloudTab object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        statement.bindLong(2, object.getLocationGroupId());
        statement.bindLong(3, object.getMenuId());
        statement.bindString(4, object.getName());
        // Stored as the enum's ordinal, so reordering the TabStatus constants would change what
        // existing rows mean.
        statement.bindLong(5, object.getStatus().ordinal());
        statement.bindLong(6, object.getTotalItemsCount());
        statement.bindDouble(7, object.getGrandTotal());
        // Booleans are stored as 1 or 0 and read back as "not zero".
        statement.bindLong(8, object.isLocked() ? 1 : 0);
        statement.bindDouble(9, object.getOrderId());
        statement.bindLong(10, object.getIcon().ordinal());
    }

    @Override
    protected String getUpdateStatementString() {
        // Location group, menu and order id keep their stored values. Only the six display fields
        // change, and the row is matched by id in the seventh placeholder.
        return String.format("UPDATE %s SET %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ? WHERE %s = ?"
                , getTableName(),
                NAME_COLUMN, STATUS_COLUMN, TOTAL_ITEMS_COUNT_COLUMN,
                TOTAL_COLUMN, LOCKED_COLUMN, ICON_ID_COLUMN,
                ID_COLUMN);
    }

    @Override
    protected void fillInUpdateStatement(SummarizedCloudTab object, SQLiteStatement statement) {
        statement.bindString(1, object.getName());
        statement.bindLong(2, object.getStatus().ordinal());
        statement.bindLong(3, object.getTotalItemsCount());
        statement.bindDouble(4, object.getGrandTotal());
        statement.bindLong(5, object.isLocked() ? 1 : 0);
        statement.bindLong(6, object.getIcon().ordinal());
        statement.bindLong(7, object.getId());
    }

    @Override
    protected SummarizedCloudTab getObject(Cursor c) {
        SummarizedCloudTab cloudTab = new SummarizedCloudTab();
        cloudTab.setId(c.getLong(c.getColumnIndexOrThrow(ID_COLUMN)));
        cloudTab.setLocationGroupId(c.getLong(c.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        cloudTab.setMenuId(c.getLong(c.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        cloudTab.setName(c.getString(c.getColumnIndexOrThrow(NAME_COLUMN)));
        // An ordinal outside TabStatus.values() throws ArrayIndexOutOfBoundsException rather than
        // falling back to a default.
        cloudTab.setStatus(TabStatus.values()[c.getInt(c.getColumnIndexOrThrow(STATUS_COLUMN))]);
        cloudTab.setTotalItemsCount(c.getInt(c.getColumnIndexOrThrow(TOTAL_ITEMS_COUNT_COLUMN)));
        cloudTab.setGrandTotal(c.getDouble(c.getColumnIndexOrThrow(TOTAL_COLUMN)));
        cloudTab.setLocked(c.getInt(c.getColumnIndexOrThrow(LOCKED_COLUMN)) != 0);
        cloudTab.setIcon(CloudTabIcon.values()[c.getInt(c.getColumnIndexOrThrow(ICON_ID_COLUMN))]);
        cloudTab.setOrderId(c.getLong(c.getColumnIndexOrThrow(ORDER_ID_COLUMN)));
        return cloudTab;
    }

    @Override
    protected void loadChildren(SummarizedCloudTab object) {
        //no children
    }

    @Override
    protected void saveChildren(SummarizedCloudTab object, SQLiteDatabase db) throws SQLiteException {
        //no children
    }

    /**
     * Returns the tabs of one menu and location group sorted by name ignoring case, so "apple"
     * sorts before "Banana". An empty result gives an empty list, because an empty cursor already
     * reports being after the last row.
     */
    public List<DisplayTab> getDisplayTabs(long menuId, long locationGroupId){
        String rawQuery = "SELECT id, name, status, total, total_items_count, icon_id, locked FROM " + getTableName() +
                " WHERE " + MENU_ID_COLUMN + " = ? AND " + LOCATION_GROUP_ID_COLUMN + " = ? " +
                "ORDER BY " + NAME_COLUMN + " COLLATE NOCASE ASC";
        SQLiteDatabase db = getReadableDatabase();
        List<DisplayTab> displayTabs = new ArrayList<>();
        Cursor cursor = db.rawQuery(rawQuery, new String[]{String.valueOf(menuId), String.valueOf(locationGroupId)});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            DisplayTab newDisplayTab = new DisplayTab();
            // Marks the tab as read from this cloud table rather than from local storage.
            newDisplayTab.setLocal(false);
            newDisplayTab.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN)));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN));
            // An empty stored name becomes null, so callers handle a missing name the same way in
            // both cases.
            newDisplayTab.setTabName(name.isEmpty() ? null : name);
            newDisplayTab.setStatus(TabStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
            // The total is parsed from the column's text into a BigDecimal, so the value keeps the
            // digits SQLite renders instead of passing through a Java double.
            newDisplayTab.setGrandTotal(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(TOTAL_COLUMN))));
            newDisplayTab.setTotalItemsCount(cursor.getInt(cursor.getColumnIndexOrThrow(TOTAL_ITEMS_COUNT_COLUMN)));
            newDisplayTab.setIcon(CloudTabIcon.values()[cursor.getInt(cursor.getColumnIndexOrThrow(ICON_ID_COLUMN))]);
            newDisplayTab.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow(LOCKED_COLUMN)) != 0);
            displayTabs.add(newDisplayTab);
            cursor.moveToNext();
        }
        cursor.close();
        // The database is closed here, so the caller receives plain objects with no open handle.
        db.close();
        return displayTabs;
    }

    public long getTabsCount(long menuId, long locationGroupId){
        // Locking on the class serializes counts across all CloudTabDao instances, not only this
        // one.
        synchronized (CloudTabDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            String selection = MENU_ID_COLUMN + " = ? AND " + LOCATION_GROUP_ID_COLUMN + " = ?";
            String[] args = {String.valueOf(menuId), String.valueOf(locationGroupId)};
            // Counts the matching rows in SQL without loading them; the result is zero when the
            // menu and group have no tabs.
            long count = DatabaseUtils.queryNumEntries(db, getTableName(), selection, args);
            db.close();
            return count;
        }
    }
}
