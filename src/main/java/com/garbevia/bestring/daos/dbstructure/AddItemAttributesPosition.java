/*
 * Adds a nullable position column to PRODUCT_ATTRIBUTE, which existing rows receive as NULL
 * because no default is given, and leaves the triggers unchanged.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemAttributesPosition extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String sql = "ALTER TABLE PRODUCT_ATTRIBUTE ADD COLUMN position integer;";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
