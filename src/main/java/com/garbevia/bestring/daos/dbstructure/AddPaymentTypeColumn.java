/*
 * Adds a nullable text column payment_type to CUSTOM_FEE; existing fee rows read NULL until a
 * value is written.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddPaymentTypeColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        String sqlStatement = "ALTER TABLE CUSTOM_FEE ADD COLUMN payment_type TEXT;";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
