/*
 * Recreates the MENU delete trigger so that deleting a menu first removes the PRODUCT, CATEGORY,
 * LOCATIONS_MENUS, MENU_RECEIPT_OPTIONS, MENU_TENDER_TYPES and TAB rows whose menu_id matches it.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class UpdateDeleteMenuTrigger extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Dropped first because CREATE TRIGGER fails if delete_menu already exists.
        String sql = "DROP TRIGGER IF EXISTS delete_menu;";
        db.execSQL(sql);

        sql = "CREATE TRIGGER delete_menu BEFORE DELETE ON MENU BEGIN" +
            "  DELETE FROM PRODUCT WHERE menu_id = old.id;" +
            "  DELETE FROM CATEGORY WHERE menu_id = old.id;" +
            "  DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id;" +
            "  DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id;" +
            "  DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id;" +
            "  DELETE FROM TAB WHERE menu_id = old.id;" +
            " END;";
        db.execSQL(sql);
    }

}
