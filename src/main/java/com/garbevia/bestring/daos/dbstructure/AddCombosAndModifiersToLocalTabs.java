/*
 * Schema upgrade step that rebuilds TAB_PRODUCTS with three text columns for product, sub-product
 * and modifier JSON, keeping every existing row and id. The old table is renamed aside, the new
 * one is created and filled from it, and then the old one is dropped. upgradeTriggers replaces
 * delete_tab so that deleting a tab still removes its product rows first.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCombosAndModifiersToLocalTabs extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String statement = "ALTER TABLE TAB_PRODUCTS RENAME TO TAB_PRODUCTS_OLD;";
        db.execSQL(statement);

        // With AUTOINCREMENT, copying the explicit old ids moves the stored sequence up to the
        // highest copied id, so new rows never reuse one.
        statement = "CREATE TABLE TAB_PRODUCTS ("
            + "id integer primary key autoincrement, "
            + "tab_id integer not null, "
            + "product_id integer not null, "
            + "product_display_name text not null, "
            + "product_price text not null, "
            + "product_tax_rate real not null, "
            + "counter integer not null, "
            + "status integer not null, "
            + "discount_percentage real default 0, "
            + "discounts text not null default '[]', "
            + "unit_price text not null, "
            + "product_json text not null default 'null', "
            + "sub_products_json text not null default '[]', "
            + "modifiers_json text not null default '[]', "
            + "FOREIGN KEY(tab_id) REFERENCES TAB(id));";
        db.execSQL(statement);
        
        // The three JSON columns are not in the copy list, so old rows receive the defaults:
        // 'null' for product_json and '[]' for the other two.
        statement = "INSERT INTO TAB_PRODUCTS (id, tab_id, product_id, product_display_name, product_price, product_tax_rate, counter, status, discount_percentage, discounts,unit_price) "
            + "SELECT id, tab_id, product_id, product_display_name, product_price, product_tax_rate, counter, status, discount_percentage, discounts,unit_price "
            + "FROM  TAB_PRODUCTS_OLD;";
        db.execSQL(statement);
        
        statement = "DROP TABLE TAB_PRODUCTS_OLD;";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Dropping first lets the CREATE below succeed whether or not delete_tab already exists.
        String statement = "DROP TRIGGER IF EXISTS delete_tab;";
        db.execSQL(statement);
        
        statement = "CREATE TRIGGER delete_tab BEFORE DELETE ON TAB "
            + "BEGIN "
            + " DELETE FROM TAB_PRODUCTS WHERE tab_id = old.id; "
            + "END;";
        db.execSQL(statement);

    }

}
