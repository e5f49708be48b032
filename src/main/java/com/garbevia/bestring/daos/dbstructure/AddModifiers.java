/*
 * Adds modifier support to the schema. PRODUCT gets a modifier_ids text column, and new TRAIT and
 * MODIFIER tables are created. upgradeTriggers drops and recreates delete_menu and delete_company
 * so that deleting a menu or company also removes modifier data. Each trigger is recreated with
 * its full list of tables, so the list written here becomes the whole definition of that trigger.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddModifiers extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // Adding new column modifier_ids to PRODUCT
        String sql = "ALTER TABLE PRODUCT ADD COLUMN modifier_ids text not null default '[]'";
        db.execSQL(sql);

        // Create new table TRAIT
        sql = "CREATE TABLE TRAIT (id integer primary key, " +
                "name text not null);";
        db.execSQL(sql);

        // Create new table MODIFIER
        sql = "CREATE TABLE MODIFIER (id integer primary key, " +
                "menu_id integer not null, trait_id integer not null, " +
                "modifier_action integer not null, price text not null, placement integer not null, " +
                "FOREIGN KEY(menu_id) REFERENCES MENU(id));";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        String sql = "DROP TRIGGER IF EXISTS delete_menu;";
        db.execSQL(sql);

        // Trigger for MODIFIER
        sql = "CREATE TRIGGER delete_menu BEFORE DELETE ON MENU " +
                "BEGIN " +
                " DELETE FROM PRODUCT " +
                "WHERE menu_id = old.id; " +

                " DELETE FROM CATEGORY " +
                "WHERE menu_id = old.id; " +

                " DELETE FROM LOCATIONS_MENUS " +
                "WHERE menu_id = old.id; " +

                " DELETE FROM MENU_RECEIPT_OPTIONS " +
                "WHERE menu_id = old.id; " +

                " DELETE FROM MENU_TENDER_TYPES " +
                "WHERE menu_id = old.id; " +

                " DELETE FROM TAB " +
                "WHERE menu_id = old.id; " +

                " DELETE FROM CLOUD_TAB " +
                "WHERE menu_id = old.id; " +

                " DELETE FROM MODIFIER " +
                "WHERE menu_id = old.id; " +
                "END;";
        db.execSQL(sql);

        sql = "DROP TRIGGER IF EXISTS delete_company;";
        db.execSQL(sql);

        // Trigger for TRAIT and MODIFIER
        sql = "CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY " +
                "BEGIN " +
                " DELETE FROM LOADED_FUNDS_SPONSOR; " +

                " DELETE FROM CASHLESS_TAG_OPEN_LOOP; " +

                " DELETE FROM CASHLESS_TAG_PATRON_LOADED_FUNDS; " +

                " DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS; " +

                " DELETE FROM CASHLESS_TAG_ITEM_TOKEN; " +

                " DELETE FROM CASHLESS_TAG; " +

                " DELETE FROM PAGES_PRODUCTS; " +

                " DELETE FROM PAGE; " +

                " DELETE FROM CATEGORY; " +

                " DELETE FROM HISTORICAL_ORDER_PAYMENT; " +

                " DELETE FROM HISTORICAL_ORDER; " +

                " DELETE FROM TAB_PRODUCTS; " +

                " DELETE FROM TAB; " +

                " DELETE FROM CREDIT_CARD; " +

                " DELETE FROM PRODUCT_ATTRIBUTE; " +
                " DELETE FROM PRODUCT_ATTRIBUTE_SET; " +
                " DELETE FROM PRODUCT_GROUP; " +

                " DELETE FROM PRODUCT; " +

                " DELETE FROM MENU_TENDER_TYPES; " +

                " DELETE FROM MENU_RECEIPT_OPTIONS; " +

                " DELETE FROM MENU; " +

                " DELETE FROM LOCATIONS_MENUS; " +

                " DELETE FROM LOCATIONS_USERS; " +

                " DELETE FROM LOCATION_GROUPS_LOCATIONS; " +

                " DELETE FROM LOCATION; " +

                " DELETE FROM USER; " +

                " DELETE FROM COMPANIES_LOCATION_GROUPS; " +

                " DELETE FROM LAST_UPDATED_DATE; " +

                " DELETE FROM LOCATION_GROUP; " +

                " DELETE FROM MODIFIER; " +

                " DELETE FROM TRAIT; " +
                "END;";
        db.execSQL(sql);
    }
}
