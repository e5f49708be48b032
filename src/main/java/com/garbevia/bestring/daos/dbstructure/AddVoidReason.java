/*
 * Adds void_reason to VOIDED_ORDER as an integer, defaulting to 0 for orders already stored.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddVoidReason extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        String sql = "ALTER TABLE VOIDED_ORDER ADD COLUMN void_reason" +
                " integer not null default 0";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {}
}
