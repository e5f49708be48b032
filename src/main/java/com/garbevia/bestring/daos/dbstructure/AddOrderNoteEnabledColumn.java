/*
 * Adds order_note_enabled to MENU as a NOT NULL integer defaulting to 1, so every existing menu
 * reads 1 and new rows get 1 unless set.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddOrderNoteEnabledColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        String sqlStatement = "ALTER TABLE MENU ADD COLUMN order_note_enabled integer not " +
                "null default 1";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
