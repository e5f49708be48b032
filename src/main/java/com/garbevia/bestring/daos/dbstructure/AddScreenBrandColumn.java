/*
 * Adds three nullable text brand columns and one enable flag to LOCATION_GROUP.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddScreenBrandColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        // The three brand columns have no default, so existing groups read NULL for each.
        String sqlStatement = "ALTER TABLE LOCATION_GROUP ADD COLUMN cashless_screen_brand TEXT;";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE LOCATION_GROUP ADD COLUMN tip_screen_brand TEXT;";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE LOCATION_GROUP ADD COLUMN thank_you_screen_brand TEXT;";
        database.execSQL(sqlStatement);

        // SQLite gives a BOOLEAN declaration numeric affinity. The column is nullable, but
        // existing and new rows get 0 unless a value is given.
        sqlStatement = "ALTER TABLE LOCATION_GROUP ADD COLUMN enable_banner_branding BOOLEAN DEFAULT 0;";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
