/*
 * Adds percentage and amount_type to SPONSOR_LOADED_FUNDS_PROMOTIONS, both NOT NULL and defaulting
 * to 0.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddSponsorLoadedFundsPromotionAmountType extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase database) {

        // SQLite gives a double declaration real affinity. Each existing promotion reads
        // percentage 0 and amount_type 0.
        String sqlStatement = "ALTER TABLE SPONSOR_LOADED_FUNDS_PROMOTIONS ADD COLUMN " +
                "percentage double not null default 0";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE SPONSOR_LOADED_FUNDS_PROMOTIONS ADD COLUMN " +
                "amount_type integer not null default 0";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
