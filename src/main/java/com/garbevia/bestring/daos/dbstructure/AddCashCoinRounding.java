/*
 * Schema upgrade that adds cash_coin_rounding_enabled and cash_coin_rounding_type to
 * MENU_TENDER_TYPES; both are NOT NULL integers with a default of 0.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCashCoinRounding extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase db) {
       String cashCoinRoundingEnabled = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_coin_rounding_enabled integer not null default 0";
        db.execSQL(cashCoinRoundingEnabled);

        // SQLite's ALTER TABLE adds only one column per statement, so each column needs its own
        // execSQL call.
        String cashCoinRoundingType = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_coin_rounding_type integer not null default 0";
        db.execSQL(cashCoinRoundingType);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase db) {
	}
}
