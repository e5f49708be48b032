/*
 * Adds order_note to TAB as NOT NULL text with default '', so every existing tab gets an empty
 * note rather than NULL.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddOrderNoteToTab extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        String sqlStatement = "ALTER TABLE TAB ADD COLUMN order_note text not " +
                "null default ''";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
