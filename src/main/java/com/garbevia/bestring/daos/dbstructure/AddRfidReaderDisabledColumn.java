/*
 * Adds rfid_reader_disabled to MENU_TENDER_TYPES as a NOT NULL integer defaulting to 0, so
 * existing rows read 0.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddRfidReaderDisabledColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        String sqlStatement = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN rfid_reader_disabled integer not null default 0";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
