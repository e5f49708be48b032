/*
 * Schema upgrade step that adds a non-null dining_preference column to TAB, so every existing tab
 * reads 0; no triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddDiningPreferenceColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String statement = "ALTER TABLE TAB ADD COLUMN dining_preference integer not null default 0";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //no action
    }
}
