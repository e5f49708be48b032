/*
 * Adds user_creation_enabled to LOCATION_GROUP as an integer that defaults to 0, so existing
 * groups read as disabled.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddUserCreationEnabledColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        String sql = "ALTER TABLE LOCATION_GROUP ADD COLUMN user_creation_enabled" +
                " integer not null default 0";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {}
}
