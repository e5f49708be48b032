/*
 * Adds sponsor_id and sponsor_name to HISTORICAL_ORDER_PAYMENT as NOT NULL columns.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddSponsorInfoToHistoricalPayments extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase database) {

        // Existing payments read sponsor_id 0 and sponsor_name 'N/A' from the defaults, since NOT
        // NULL columns added by ALTER TABLE need a non-null default.
        String sqlStatement = "ALTER TABLE HISTORICAL_ORDER_PAYMENT ADD COLUMN " +
                "sponsor_id integer not null default 0";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE HISTORICAL_ORDER_PAYMENT ADD COLUMN " +
                "sponsor_name text not null default 'N/A'";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
