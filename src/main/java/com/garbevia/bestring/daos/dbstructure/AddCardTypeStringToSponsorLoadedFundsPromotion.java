/*
 * Schema upgrade that adds a required text column, card_type_string, to
 * SPONSOR_LOADED_FUNDS_PROMOTIONS.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCardTypeStringToSponsorLoadedFundsPromotion extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // The existence check lets this step run on a table that already has the column, where ADD
        // COLUMN would fail with a duplicate-column error.
        if (!this.columnExists(db, "SPONSOR_LOADED_FUNDS_PROMOTIONS", "card_type_string")) {
            String sql = "ALTER TABLE SPONSOR_LOADED_FUNDS_PROMOTIONS ADD COLUMN card_type_string text " +
                    "not null default ''";

            db.execSQL(sql);
        }
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
