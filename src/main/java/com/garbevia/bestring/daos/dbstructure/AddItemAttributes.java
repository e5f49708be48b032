/*
 * Adds product attribute support to the schema. It creates attribute, attribute set, product group
 * and group-to-set tables, and gives PRODUCT an attributes text column. It also rebuilds
 * PAGES_PRODUCTS so that a type column becomes part of its primary key. upgradeTriggers then
 * redefines the page, menu and company cascade triggers and adds one for product groups, so that
 * deletes also reach the new tables.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemAttributes extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // PRODUCT_ATTRIBUTE_SET table
        String sql = "CREATE TABLE PRODUCT_ATTRIBUTE_SET (id integer not null, menu_id integer not null, name text, " +
                "priority integer not null default 0, attributes text, " +
                "PRIMARY KEY (id, menu_id)," +
                "FOREIGN KEY(menu_id) REFERENCES MENU(id));";
        // The key is (id, menu_id), so the same attribute set id can appear once under each menu.
        db.execSQL(sql);

        // PRODUCT_ATTRIBUTE table
        sql = "CREATE TABLE PRODUCT_ATTRIBUTE (id integer not null, menu_id integer not null, name text, " +
                "PRIMARY KEY (id, menu_id)," +
                "FOREIGN KEY(menu_id) REFERENCES MENU(id));";
        db.execSQL(sql);

        // PRODUCT_GROUP table
        sql = "CREATE TABLE PRODUCT_GROUP (id integer primary key, menu_id integer not null, " +
                "display_name text, description text, products text, " +
                "FOREIGN KEY(menu_id) REFERENCES MENU(id));";
        // This table gets a single-column primary key, unlike the two attribute tables above that
        // are keyed per menu.
        db.execSQL(sql);

        // PRODUCT_GROUPS_ATTRIBUTE_SETS table
        sql = "CREATE TABLE PRODUCT_GROUPS_ATTRIBUTE_SETS (product_group_id integer not null, attribute_set_id integer not null, " +
                "priority integer not null, FOREIGN KEY (product_group_id) REFERENCES PRODUCT_GROUP(id)," +
                "PRIMARY KEY (product_group_id, attribute_set_id));";
        db.execSQL(sql);

        // Add attributes to PRODUCT
        sql = "ALTER TABLE PRODUCT ADD COLUMN attributes text;";
        db.execSQL(sql);

        // Rename PAGES_PRODUCTS to PAGES_PRODUCTS_OLD
        sql = "ALTER TABLE PAGES_PRODUCTS RENAME TO PAGES_PRODUCTS_OLD;";
        db.execSQL(sql);

        // PAGES_PRODUCTS table, now with a type column that is part of the primary key
        sql = "CREATE TABLE PAGES_PRODUCTS (id integer not null, page_id integer not null, " +
                "position integer not null, type integer not null default 0, " +
                "FOREIGN KEY (page_id) REFERENCES PAGE(id), " +
                "PRIMARY KEY (id, page_id, type));";
        db.execSQL(sql);

        // Move all PAGES_PRODUCTS_OLD to PAGES_PRODUCTS
        sql = "INSERT INTO PAGES_PRODUCTS (id, page_id, position) SELECT product_id, page_id, position FROM PAGES_PRODUCTS_OLD;";
        db.execSQL(sql);

        // Drop the now duplicated table
        sql = "DROP TABLE PAGES_PRODUCTS_OLD;";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // delete_page
        String sql = "DROP TRIGGER IF EXISTS delete_page;";
        db.execSQL(sql);

        sql = "CREATE TRIGGER delete_page BEFORE DELETE ON PAGE " +
                "BEGIN " +
                " DELETE FROM PAGES_PRODUCTS " +
                "WHERE page_id = old.id; " +
                "END;";
        db.execSQL(sql);

        // delete_product_group
        sql = "CREATE TRIGGER delete_product_group BEFORE DELETE ON PRODUCT_GROUP " +
                "BEGIN " +
                " DELETE FROM PRODUCT_GROUPS_ATTRIBUTE_SETS " +
                "WHERE product_group_id = old.id; " +
                "END;";
        db.execSQL(sql);

        // delete_menu
        sql = "DROP TRIGGER IF EXISTS delete_menu;";
        db.execSQL(sql);

        // Before a MENU row is removed, every listed child table loses the rows whose menu_id
        // matches it, including the three attribute and group tables added by this upgrade.
        sql = "CREATE TRIGGER delete_menu BEFORE DELETE ON MENU " +
                "BEGIN " +
                " DELETE FROM PRODUCT_ATTRIBUTE " +
                "WHERE menu_id = old.id; " +

                " DELETE FROM PRODUCT_ATTRIBUTE_SET " +
                "WHERE menu_id = old.id; " +

                 " DELETE FROM PRODUCT_GROUP " +
                "WHERE menu_id = old.id; " +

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
                "END;";
        db.execSQL(sql);

        // delete_company
        sql = "DROP TRIGGER IF EXISTS delete_company;";
        db.execSQL(sql);

        // None of these deletes has a WHERE clause, so deleting any COMPANY row empties every
        // listed table. Child tables are listed before the tables they reference, for example
        // PRODUCT_ATTRIBUTE before PRODUCT and PRODUCT before MENU.
        sql = "CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY " +
                "BEGIN " +
                " DELETE FROM LOADED_FUNDS_SPONSOR; " +

                " DELETE FROM CASHLESS_TAG_OPEN_LOOP; " +

                " DELETE FROM CASLESS_TAG_PATRON_LOADED_FUNDS; " +

                " DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS; " +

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
                "END;";
        db.execSQL(sql);
    }
}
