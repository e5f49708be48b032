/*
 * Adds an adding_timestamps text column to TAB_PRODUCTS that defaults to '[]', so existing tab
 * lines start with an empty bracketed list; there are no trigger changes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddTimestampsToTabProducts extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        String sql = "ALTER TABLE TAB_PRODUCTS ADD COLUMN adding_timestamps" +
                " text not null default '[]'";
        sqlDatabase.execSQL(sql);

    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {}
}
