/*
 * Schema upgrade step for custom fees. It creates CUSTOM_FEE per location group and
 * CUSTOM_FEE_SETTINGS, which turns each fee on or off for one location and menu pair.
 * upgradeTriggers then redefines the delete triggers for location groups, locations and menus so
 * that each one also deletes CUSTOM_FEE rows, while keeping the deletes from earlier definitions.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCustomFees extends AndroidDatabaseUpgrade {
    
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String statement = "CREATE TABLE CUSTOM_FEE ("
            + "id integer primary key, "
            + "name text not null, "
            + "type integer not null, "
            + "applies_to integer not null, "
            + "value real not null, "
            + "taxable integer not null, "
            + "enabled integer not null, "
            + "deleted integer not null, "
            + "location_group_id integer not null, "
            + "FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id));";
        db.execSQL(statement);

        // The composite primary key allows one row per location, menu and fee; inserting the same
        // triple again fails with a constraint error unless a conflict clause is given.
        statement = "CREATE TABLE CUSTOM_FEE_SETTINGS ("
            + "location_id integer not null, "
            + "menu_id integer not null, "
            + "custom_fee_id integer not null, "
            + "enabled integer not null, "
            + "FOREIGN KEY (location_id) REFERENCES LOCATION(id), "
            + "FOREIGN KEY (menu_id) REFERENCES MENU(id), "
            + "FOREIGN KEY (custom_fee_id) REFERENCES CUSTOM_FEE(id),"
            + "PRIMARY KEY (location_id, menu_id, custom_fee_id));";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Because the old body is discarded by the drop, the new one must repeat every delete it
        // still needs; here that is the four earlier tables plus ITEM_TOKEN_PROMOTIONS and
        // CUSTOM_FEE.
        String statement = "DROP TRIGGER IF EXISTS delete_location_group;";
        db.execSQL(statement);
        
        statement = "CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP "
            + "BEGIN "
            + " DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id; "
            + " DELETE FROM CLOUD_TAB WHERE location_group_id = old.id; "
            + " DELETE FROM LOADED_FUNDS_SPONSOR WHERE location_group_id = old.id; "
            + " DELETE FROM PROMOTION_COUPON_CONFIG WHERE location_group_id = old.id; "
            + " DELETE FROM ITEM_TOKEN_PROMOTIONS WHERE location_group_id = old.id; "
            + " DELETE FROM CUSTOM_FEE WHERE location_group_id = old.id; "
            + "END;";
        db.execSQL(statement);

        // The body keeps the CLOUD_TAB delete from the AddCloudTabs definition and adds the
        // CUSTOM_FEE one.
        statement = "DROP TRIGGER IF EXISTS delete_location;";
        db.execSQL(statement);
        
        statement = "CREATE TRIGGER delete_location BEFORE DELETE ON LOCATION "
            + "BEGIN "
            + " DELETE FROM CLOUD_TAB WHERE location_id = old.id; "
            + " DELETE FROM CUSTOM_FEE WHERE location_id = old.id; "
            + "END;";
        db.execSQL(statement);

        statement = "DROP TRIGGER IF EXISTS delete_menu;";
        db.execSQL(statement);
        
        // Compared with the AddCloudTabs definition, this adds MODIFIER and CUSTOM_FEE. The whole
        // list runs in order for each menu row being deleted.
        statement = "CREATE TRIGGER delete_menu BEFORE DELETE ON MENU "
            + "BEGIN "
            + " DELETE FROM PRODUCT WHERE menu_id = old.id; "
            + " DELETE FROM CATEGORY WHERE menu_id = old.id; "
            + " DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id; "
            + " DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id; "
            + " DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id; "
            + " DELETE FROM TAB WHERE menu_id = old.id; "
            + " DELETE FROM CLOUD_TAB WHERE menu_id = old.id; "
            + " DELETE FROM MODIFIER WHERE menu_id = old.id; "
            + " DELETE FROM CUSTOM_FEE WHERE menu_id = old.id; "
            + "END;";
        db.execSQL(statement);
    }

}
