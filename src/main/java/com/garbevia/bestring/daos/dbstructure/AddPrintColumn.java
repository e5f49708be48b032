/*
 * Adds nullable integer columns bar_printer_copies and kitchen_printer_copies to
 * MENU_RECEIPT_OPTIONS.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddPrintColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        // Neither column has a default, so existing receipt-option rows read NULL for both copy
        // counts, not 0.
        String sqlStatement = "ALTER TABLE MENU_RECEIPT_OPTIONS ADD COLUMN bar_printer_copies INTEGER;";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE MENU_RECEIPT_OPTIONS ADD COLUMN kitchen_printer_copies INTEGER;";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
