/*
 * Schema upgrade step that adds a non-null generate_qrc_enabled column to LOCATION_GROUP, so
 * existing groups read 0; no triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddGenerateQRCEnabledColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String statement = "ALTER TABLE LOCATION_GROUP ADD COLUMN generate_qrc_enabled integer not null default 0;";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
       //no action
    }
}
