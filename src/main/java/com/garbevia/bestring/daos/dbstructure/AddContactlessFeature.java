/*
 * Schema upgrade step that adds tip and signature settings to LOCATION_GROUP and redefines two
 * cascading delete triggers. delete_cashless_tag clears four per-tag child tables before a tag row
 * is removed. delete_company empties every listed table, with no WHERE clause, before a COMPANY
 * row is deleted.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddContactlessFeature extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // Each new column is NOT NULL with a default, as SQLite requires for ADD COLUMN, so
        // existing groups read 0 for all three settings.
        String statement = "ALTER TABLE LOCATION_GROUP ADD COLUMN fixed_tip_enabled integer not null default 0";
        db.execSQL(statement);
        statement = "ALTER TABLE LOCATION_GROUP ADD COLUMN fixed_tip_percentage real not null default 0";
        db.execSQL(statement);
        statement = "ALTER TABLE LOCATION_GROUP ADD COLUMN force_disable_signature integer not null default 0";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Each trigger is dropped before it is created, because CREATE TRIGGER fails on a name
        // already in use.
        String statement = "DROP TRIGGER IF EXISTS delete_cashless_tag;";
        db.execSQL(statement);
        
        statement = "CREATE TRIGGER delete_cashless_tag BEFORE DELETE ON CASHLESS_TAG "
            + "BEGIN "
            + " DELETE FROM CASHLESS_TAG_OPEN_LOOP WHERE cashless_tag_id = old.id; "
            + " DELETE FROM CASHLESS_TAG_PATRON_LOADED_FUNDS WHERE cashless_tag_id = old.id; "
            + " DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS WHERE cashless_tag_id = old.id; "
            + " DELETE FROM CASHLESS_TAG_ITEM_TOKEN WHERE cashless_tag_id = old.id; "
            + "END;";
        db.execSQL(statement);

        statement = "DROP TRIGGER IF EXISTS delete_company;";
        db.execSQL(statement);
        
        // The deletes run in the order listed, with most child tables emptied before the tables
        // they point to, for example CASHLESS_TAG_ITEM_TOKEN before CASHLESS_TAG and PRODUCT
        // before MENU. A newly added dependent table belongs ahead of its parent in this list.
        statement = "CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY "
            + "BEGIN "
            + " DELETE FROM LOADED_FUNDS_SPONSOR; "
            + " DELETE FROM CASHLESS_TAG_OPEN_LOOP; "
            + " DELETE FROM CASHLESS_TAG_PATRON_LOADED_FUNDS; "
            + " DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS; "
            + " DELETE FROM CASHLESS_TAG_ITEM_TOKEN; "
            + " DELETE FROM CASHLESS_TAG; "
            + " DELETE FROM PAGES_PRODUCTS; "
            + " DELETE FROM PAGE; "
            + " DELETE FROM CATEGORY; "
            + " DELETE FROM HISTORICAL_ORDER_PAYMENT; "
            + " DELETE FROM HISTORICAL_ORDER; "
            + " DELETE FROM TAB_PRODUCTS; "
            + " DELETE FROM TAB; "
            + " DELETE FROM CREDIT_CARD; "
            + " DELETE FROM PRODUCT_ATTRIBUTE; "
            + " DELETE FROM PRODUCT_ATTRIBUTE_SET; "
            + " DELETE FROM PRODUCT_GROUP; "
            + " DELETE FROM PRODUCT; "
            + " DELETE FROM MENU_TENDER_TYPES; "
            + " DELETE FROM MENU_RECEIPT_OPTIONS; "
            + " DELETE FROM MENU; "
            + " DELETE FROM LOCATIONS_MENUS; "
            + " DELETE FROM LOCATIONS_USERS; "
            + " DELETE FROM LOCATION_GROUPS_LOCATIONS; "
            + " DELETE FROM LOCATION; "
            + " DELETE FROM USER; "
            + " DELETE FROM COMPANIES_LOCATION_GROUPS; "
            + " DELETE FROM LAST_UPDATED_DATE; "
            + " DELETE FROM LOCATION_GROUP; "
            + "END;";
        db.execSQL(statement);
    }

}
