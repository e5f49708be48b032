/*
 * Schema upgrade step that adds a non-null dining_preference_selection_enabled column to MENU, so
 * every existing menu reads 0; no triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddDiningPreferenceSelectionEnabledColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String statement = "ALTER TABLE MENU ADD COLUMN dining_preference_selection_enabled integer not null default 0";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //no action
    }
}
