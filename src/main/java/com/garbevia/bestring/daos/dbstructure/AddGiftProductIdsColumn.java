/*
 * Each ALTER runs only when columnExists reports that the column is missing. The step therefore
 * works on a table that already has some or all of these columns, and running it a second time
 * changes nothing.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds gift_product_ids column to GIFT_WITH_PURCHASE_PROMOTIONS table.
 * Also adds product_group_ids, qualifying_trigger_type, and minimum_quantity
 * columns if they don't exist.
 */
public class AddGiftProductIdsColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // The id-list columns default to the text '[]' and the two integer columns to 0, so
        // existing promotions get valid values without any data copy.
        if (!columnExists(db, "GIFT_WITH_PURCHASE_PROMOTIONS", "gift_product_ids")) {
            db.execSQL("ALTER TABLE GIFT_WITH_PURCHASE_PROMOTIONS ADD COLUMN gift_product_ids text not null default '[]';");
        }
        if (!columnExists(db, "GIFT_WITH_PURCHASE_PROMOTIONS", "product_group_ids")) {
            db.execSQL("ALTER TABLE GIFT_WITH_PURCHASE_PROMOTIONS ADD COLUMN product_group_ids text not null default '[]';");
        }
        if (!columnExists(db, "GIFT_WITH_PURCHASE_PROMOTIONS", "qualifying_trigger_type")) {
            db.execSQL("ALTER TABLE GIFT_WITH_PURCHASE_PROMOTIONS ADD COLUMN qualifying_trigger_type integer not null default 0;");
        }
        if (!columnExists(db, "GIFT_WITH_PURCHASE_PROMOTIONS", "minimum_quantity")) {
            db.execSQL("ALTER TABLE GIFT_WITH_PURCHASE_PROMOTIONS ADD COLUMN minimum_quantity integer not null default 0;");
        }
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // No triggers needed for this change
    }
}
