/*
 * Adds printer_type to PRODUCT as a NOT NULL integer defaulting to 1, so every existing product
 * reads 1.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddProductPrinterType extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        String sqlStatement = "ALTER TABLE PRODUCT ADD COLUMN printer_type integer not null default 1";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
