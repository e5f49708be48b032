/*
 * Adds four integer columns that default to 0: two surcharge switches on MENU_TENDER_TYPES and two
 * surcharge display-name columns on LOCATION_GROUP, so existing rows read as off or 0.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddSurchargeCustomizableName extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        // SQLite's ALTER TABLE adds one column per statement, hence four separate execSQL calls; a
        // NOT NULL column added this way needs a non-null default so existing rows get a value.
        String sql = "ALTER TABLE MENU_TENDER_TYPES" +
                " ADD COLUMN credit_surcharge_enabled" +
                " integer not null default 0";
        sqlDatabase.execSQL(sql);

        sql = "ALTER TABLE MENU_TENDER_TYPES" +
                " ADD COLUMN open_loop_surcharge_enabled" +
                " integer not null default 0";
        sqlDatabase.execSQL(sql);

        sql = "ALTER TABLE LOCATION_GROUP" +
                " ADD COLUMN surcharge_display_name_enabled" +
                " integer not null default 0";
        sqlDatabase.execSQL(sql);

        sql = "ALTER TABLE LOCATION_GROUP" +
                " ADD COLUMN surcharge_display_name" +
                " integer not null default 0";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {}
}
