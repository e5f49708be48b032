/*
 * Schema upgrade that adds two integer columns, finalize_open_order and expires_at, to
 * BATCHED_ORDER; it changes no triggers.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddBatchedOrderFinalizeColumns extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // SQLite requires a non-null default when ALTER TABLE adds a NOT NULL column, so existing
        // rows get 0 in both columns.
        String addFinalizeOpenOrderColumn = "ALTER TABLE BATCHED_ORDER ADD COLUMN finalize_open_order integer not null default 0";
        db.execSQL(addFinalizeOpenOrderColumn);

        String addExpiresAtColumn = "ALTER TABLE BATCHED_ORDER ADD COLUMN expires_at integer not null default 0";
        db.execSQL(addExpiresAtColumn);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
