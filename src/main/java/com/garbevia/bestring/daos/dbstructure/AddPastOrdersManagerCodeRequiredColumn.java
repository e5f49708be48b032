/*
 * Adds past_orders_manager_code_required to MENU as a NOT NULL integer defaulting to 0; existing
 * menus read 0 after the upgrade.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddPastOrdersManagerCodeRequiredColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        String sqlStatement = "ALTER TABLE MENU ADD COLUMN past_orders_manager_code_required " +
                "integer not null default 0";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
