/*
 * Redefines the LOCATION and MENU delete triggers so that deleting either row also deletes the
 * CUSTOM_FEE_SETTINGS rows tied to it by location_id or menu_id; no table changes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class FixDeleteTriggersForCustomFees extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Each trigger is dropped before it is created because CREATE TRIGGER without IF NOT
        // EXISTS fails when the name is already taken.
        String sql = "DROP TRIGGER IF EXISTS delete_location;";
        db.execSQL(sql);

        sql = "CREATE TRIGGER delete_location BEFORE DELETE ON LOCATION BEGIN" +
            "  DELETE FROM CUSTOM_FEE_SETTINGS WHERE location_id = old.id;" +
            " END;";
        db.execSQL(sql);

        sql = "DROP TRIGGER IF EXISTS delete_menu;";
        db.execSQL(sql);

        // BEFORE DELETE runs the child deletes while old.id still names the menu being removed;
        // this list repeats the one in UpdateDeleteMenuTrigger and adds CLOUD_TAB, MODIFIER and
        // CUSTOM_FEE_SETTINGS.
        sql = "CREATE TRIGGER delete_menu BEFORE DELETE ON MENU BEGIN" +
                "  DELETE FROM PRODUCT WHERE menu_id = old.id;" +
                "  DELETE FROM CATEGORY WHERE menu_id = old.id;" +
                "  DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id;" +
                "  DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id;" +
                "  DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id;" +
                "  DELETE FROM TAB WHERE menu_id = old.id;" +
                "  DELETE FROM CLOUD_TAB WHERE menu_id = old.id;" +
                "  DELETE FROM MODIFIER WHERE menu_id = old.id;" +
                "  DELETE FROM CUSTOM_FEE_SETTINGS WHERE menu_id = old.id;" +
            " END;";
        db.execSQL(sql);
    }

}
