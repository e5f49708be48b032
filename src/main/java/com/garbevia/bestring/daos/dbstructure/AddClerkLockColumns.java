package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddClerkLockColumns extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String clerkLockEnabled = "ALTER TABLE MENU ADD COLUMN clerk_lock_enabled integer not null default 0";
        db.execSQL(clerkLockEnabled);

        // Nullable with no default, so existing menus have no code.
        String clerkLockCode = "ALTER TABLE MENU ADD COLUMN clerk_lock_code text";
        db.execSQL(clerkLockCode);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
