/*
 * Adds a required promotion_images text column to ITEM_TOKEN_PROMOTIONS, and existing promotions
 * receive an empty string through the default.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemTokenPromotionImages extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String sql = "ALTER TABLE ITEM_TOKEN_PROMOTIONS ADD COLUMN promotion_images text default '' not null";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
