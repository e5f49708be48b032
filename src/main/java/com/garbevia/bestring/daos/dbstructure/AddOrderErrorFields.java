/*
 * Adds nullable text columns error_type and error_message to BATCHED_ORDER, VOIDED_ORDER and
 * HISTORICAL_ORDER.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddOrderErrorFields extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        String[] tablesToUpdate = {"BATCHED_ORDER", "VOIDED_ORDER", "HISTORICAL_ORDER"};
        String sqlStatement;

        // Each table gets both columns before the loop moves to the next table, and existing rows
        // read NULL for both. If an ALTER throws, the loop stops, and the tables later in the
        // array are left unchanged.
        for (String table : tablesToUpdate) {
            sqlStatement = "ALTER TABLE " + table + " ADD COLUMN error_type TEXT";
            database.execSQL(sqlStatement);

            sqlStatement = "ALTER TABLE " + table + " ADD COLUMN error_message TEXT";
            database.execSQL(sqlStatement);
        }
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
