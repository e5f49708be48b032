/*
 * Schema upgrade that adds cash_coin_rounding_mode to MENU_TENDER_TYPES, an integer column that
 * existing rows receive as 0 through its default.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCashCoinRoundingUp extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase db) {
       String cashCoinRoundingMode = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_coin_rounding_mode integer not null default 0";
        db.execSQL(cashCoinRoundingMode);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase db) {
	}
}
