/*
 * Adds an active flag to LOCATION_GROUP. It defaults to 1, so every existing group starts as
 * active, and the triggers are left unchanged.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddLocationGroupActiveColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String sql = "ALTER TABLE LOCATION_GROUP ADD COLUMN active integer not null default 1;";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
