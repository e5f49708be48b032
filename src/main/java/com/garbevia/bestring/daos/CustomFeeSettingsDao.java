/*
 * Stores on/off settings for custom fees, one row per location id, menu id and custom fee id, in
 * CUSTOM_FEE_SETTINGS. It supplies the BaseDao hooks for saving, updating, reading and filtering
 * these rows. The update locates a row by those three ids and changes only the enabled flag.
 * getCustomFeeSettingsByMenuLocationAsMap runs its own query for one location and menu, reads each
 * row through getObject, and gathers the results into a map keyed by custom fee id.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.CustomFeeSettings;

import java.util.HashMap;
import java.util.Map;

public class CustomFeeSettingsDao extends BaseDao<CustomFeeSettings> {

    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String CUSTOM_FEE_ID_COLUMN = "custom_fee_id";
    private static final String ENABLED_COLUMN = "enabled";

    public CustomFeeSettingsDao(Context context) {
        super(context);
    }

    public CustomFeeSettingsDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "CUSTOM_FEE_SETTINGS";
    }

    @Override
    protected String getInsertStatementString() {
        return "INSERT OR REPLACE INTO " + this.getTableName() + " (" + LOCATION_ID_COLUMN + ","
                + MENU_ID_COLUMN + "," + CUSTOM_FEE_ID_COLUMN + "," + ENABLED_COLUMN
                + ") VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(CustomFeeSettings o, SQLiteStatement statement) {
        // All four values are primitives bound with bindLong, so no field needs a null fallback.
        statement.bindLong(1, o.getLocationId());
        statement.bindLong(2, o.getMenuId());
        statement.bindLong(3, o.getCustomFeeId());
        statement.bindLong(4, o.isEnabled() ? 1 : 0);
    }

    @Override
    protected String getUpdateStatementString() {
        // The three id columns appear only in the WHERE clause, so enabled is the only value this
        // statement can change. Its placeholder comes first, followed by the ids.
        return "UPDATE " + this.getTableName() + " SET " + ENABLED_COLUMN + " = ? WHERE " + LOCATION_ID_COLUMN
                + " = ? AND " + MENU_ID_COLUMN + " = ? AND " + CUSTOM_FEE_ID_COLUMN + " = ?";
    }

    @Override
    protected void fillInUpdateStatement(CustomFeeSettings o, SQLiteStatement statement) {
        statement.bindLong(1, o.isEnabled() ? 1 : 0);
        statement.bindLong(2, o.getLocationId());
        statement.bindLong(3, o.getMenuId());
        statement.bindLong(4, o.getCustomFeeId());
    }

    @Override
    protected CustomFeeSettings getObject(Cursor cursor) {
        CustomFeeSettings customFee =  new CustomFeeSettings();
        customFee.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(CustomFeeSettingsDao.LOCATION_ID_COLUMN)));
        customFee.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(CustomFeeSettingsDao.MENU_ID_COLUMN)));
        customFee.setCustomFeeId(cursor.getLong(cursor.getColumnIndexOrThrow(CustomFeeSettingsDao.CUSTOM_FEE_ID_COLUMN)));
        // Any nonzero stored value reads as enabled, not only 1.
        customFee.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CustomFeeSettingsDao.ENABLED_COLUMN))!=0);
        return customFee;
    }

    @Override
    protected void loadChildren(CustomFeeSettings o) {
        //no op
    }

    @Override
    protected void saveChildren(CustomFeeSettings o, SQLiteDatabase wdb) throws SQLiteException {
        //no op
    }

    /**
     * Each id filters only when it is above 0, so 0 acts as "any". For example, location 5, menu 0
     * and fee 9 give two clauses with the values "5" and "9".
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(CustomFeeSettings o) {
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();

        if (o.getLocationId() > 0) {
            restrictions.addRestriction(LOCATION_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(o.getLocationId()));
        }
        if (o.getMenuId() > 0) {
            restrictions.addRestriction(MENU_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(o.getMenuId()));
        }
        if (o.getCustomFeeId() > 0) {
            restrictions.addRestriction(CUSTOM_FEE_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(o.getCustomFeeId()));
        }

        return restrictions;
    }

    /**
     * Returns every setting for the given location and menu, keyed by custom fee id. If two rows
     * share a custom fee id, the row read later overwrites the earlier one in the map.
     */
    public Map<Long, CustomFeeSettings> getCustomFeeSettingsByMenuLocationAsMap(long locationId, long menuId) {
        String query = "select * from " + getTableName() +
                " where " + LOCATION_ID_COLUMN + " = ?" +
                " AND " + MENU_ID_COLUMN + " = ?;";
        String[] queryParams = new String[]{String.valueOf(locationId), String.valueOf(menuId)};

        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, queryParams);
            // On an empty result, isAfterLast is already true, so the loop is skipped and an empty
            // map is returned.
            cursor.moveToFirst();

            Map<Long, CustomFeeSettings> customFeeSettingsMap = new HashMap<>();
            while (!cursor.isAfterLast()) {
                CustomFeeSettings customFeeSettings = getObject(cursor);
                customFeeSettingsMap.put(customFeeSettings.getCustomFeeId(), customFeeSettings);
                cursor.moveToNext();
            }

            // The cursor is closed before returning, and the database is closed in finally, so the
            // returned map holds plain objects that outlive both.
            cursor.close();
            return customFeeSettingsMap;
        } finally {
            db.close();
        }
    }
}
