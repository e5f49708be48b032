/*
 * Adds cash_round_up_donation_enabled to MENU_TENDER_TYPES as a NOT NULL integer defaulting to 0,
 * so existing rows read 0.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddRoundUpDonationColumnForCash extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        String sqlStatement = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN " +
                "cash_round_up_donation_enabled integer not null default 0";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
