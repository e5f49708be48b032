/*
 * Adds two NOT NULL text columns to MENU that hold bracketed number lists. Existing menus get
 * '[1,5,10]' for tip buttons and '[15,20,25]' for tip percentages, the same defaults the rebuilt
 * MENU in AddTaxTypeByPayment declares.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddTipSettingsValues extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        String sql = "ALTER TABLE MENU ADD COLUMN tip_button_values text not null default '[1,5,10]'";
        sqlDatabase.execSQL(sql);

        sql = "ALTER TABLE MENU ADD COLUMN tip_percentage_values text not null default '[15,20,25]'";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {}
}
