/*
 * Schema upgrade step for cloud tabs. upgradeTables adds an opt-in flag column to MENU and creates
 * CLOUD_TAB, which points at LOCATION and MENU. upgradeTriggers installs BEFORE DELETE triggers so
 * that removing a location or a menu first removes its CLOUD_TAB rows. Each statement goes through
 * its own execSQL call, so one that fails throws and the later ones do not run.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCloudTabs extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // SQLite only lets a NOT NULL column be added when it has a non-null default, so existing
        // menus get 0.
        String statement = "ALTER TABLE MENU ADD COLUMN cloud_tab_enabled integer not null default 0";
        db.execSQL(statement);
        
        statement = "CREATE TABLE CLOUD_TAB (id integer primary key, order_id integer not null, location_id integer not null, menu_id integer not null, name text not null, status integer not null, icon_id integer not null, total_items_count integer not null, total number not null, locked number not null, FOREIGN KEY (location_id) REFERENCES LOCATION(id), FOREIGN KEY (menu_id) REFERENCES MENU(id));";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        String statement = "CREATE TRIGGER delete_location BEFORE DELETE ON LOCATION "
            + "BEGIN "
            + " DELETE FROM CLOUD_TAB WHERE location_id = old.id; "
            + "END;";
        db.execSQL(statement);

        // Dropping first lets the new body replace the old delete_menu; the six earlier deletes
        // are repeated so menus still clear their other children.
        statement = "DROP TRIGGER IF EXISTS delete_menu;";
        db.execSQL(statement);
        
        statement = "CREATE TRIGGER delete_menu BEFORE DELETE ON MENU "
            + "BEGIN "
            + " DELETE FROM PRODUCT WHERE menu_id = old.id; "
            + " DELETE FROM CATEGORY WHERE menu_id = old.id; "
            + " DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id; "
            + " DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id; "
            + " DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id; "
            + " DELETE FROM TAB WHERE menu_id = old.id; "
            + " DELETE FROM CLOUD_TAB WHERE menu_id = old.id; "
            + "END;";
        db.execSQL(statement);
    }
}
