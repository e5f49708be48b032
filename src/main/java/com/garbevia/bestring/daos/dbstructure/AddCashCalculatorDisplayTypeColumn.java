/*
 * Schema upgrade that adds cash_calculator_display_type to MENU_TENDER_TYPES; existing rows take
 * the default of 0, so the NOT NULL constraint holds. No triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCashCalculatorDisplayTypeColumn extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase db) {
		String cashEnabledUpdate = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_calculator_display_type integer not null default 0";
		db.execSQL(cashEnabledUpdate);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase db) {
	}
}
