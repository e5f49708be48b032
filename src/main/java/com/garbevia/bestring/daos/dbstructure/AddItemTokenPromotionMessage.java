/*
 * Adds a nullable message text column to ITEM_TOKEN_PROMOTIONS with no default, so existing
 * promotions get NULL, and leaves the triggers unchanged.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemTokenPromotionMessage extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String sql = "ALTER TABLE ITEM_TOKEN_PROMOTIONS ADD COLUMN message text";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
