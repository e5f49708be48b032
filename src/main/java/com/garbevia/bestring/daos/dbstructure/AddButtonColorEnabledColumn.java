/*
 * Schema upgrade that adds button_color_enabled to MENU. Because the column is NOT NULL, existing
 * menu rows take the default of 1.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddButtonColorEnabledColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String sql = "ALTER TABLE MENU ADD COLUMN button_color_enabled integer not null default 1";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
