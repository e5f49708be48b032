/*
 * Adds a standalone_enabled integer column to MENU, defaulting to 0 so existing menus read as off;
 * there are no trigger changes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddStandaloneEnabledColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        String sql = "ALTER TABLE MENU ADD COLUMN standalone_enabled" +
                " integer not null default 0";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {}
}
