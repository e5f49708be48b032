/*
 * Adds void_admin_code to MENU, then fills it for every existing menu from that menu's admin_code.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddVoidAdminCode extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        String sql = "ALTER TABLE MENU ADD COLUMN void_admin_code text not null default ''";
        sqlDatabase.execSQL(sql);

        // The empty default only satisfies NOT NULL; this UPDATE has no WHERE, so each row's void
        // code starts equal to its admin code.
        sql = "UPDATE MENU SET void_admin_code = admin_code";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {}
}
