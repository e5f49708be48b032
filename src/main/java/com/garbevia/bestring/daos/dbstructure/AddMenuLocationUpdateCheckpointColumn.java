/*
 * Adds an integer update_checkpoint column to MENU_TENDER_TYPES, where existing rows start at 0,
 * and leaves the triggers unchanged.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddMenuLocationUpdateCheckpointColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String sql = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN update_checkpoint integer not null default 0;";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
