/*
 * Schema upgrade step for combo products. It adds product_class and gives custom products class 2.
 * It then rebuilds PRODUCT by renaming, recreating, copying and dropping, so that price becomes
 * text and new pricing columns appear. Finally it creates COMBO_SELECTION, whose rows each belong
 * to one product, and upgradeTriggers adds a trigger that deletes a product's combo selections
 * before the product row goes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCombos extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String statement = "ALTER TABLE PRODUCT ADD COLUMN product_class integer not null default 0";
        db.execSQL(statement);
        // This must run before the rebuild, because the copy below reads product_class from the
        // old table and does not carry the custom column over.
        statement = "UPDATE PRODUCT SET product_class = 2 where custom = 1";
        db.execSQL(statement);

        statement = "ALTER TABLE PRODUCT RENAME TO PRODUCT_OLD;";
        db.execSQL(statement);

        statement = "CREATE TABLE PRODUCT (id integer primary key, menu_id int not null, "
            + "display_name text not null, description text, price text not null, tax_rate double not null, "
            + "printer_type integer not null default 1, attributes text, product_class integer not null default 0, "
            + "price_change text not null default '0',pc_suggested_price text not null default '0', "
            + "FOREIGN KEY(menu_id) REFERENCES MENU(id));";
        db.execSQL(statement);

        // price_change, pc_suggested_price and attributes are left out, so copied rows take '0',
        // '0' and NULL. CAST turns each old numeric price into text, for example 4.5 becomes
        // '4.5'.
        statement = "INSERT INTO PRODUCT (id,menu_id,display_name,description,price,tax_rate,product_class,printer_type) "
            + "SELECT id,menu_id,display_name,description,CAST(price AS TEXT),tax_rate,product_class,printer_type "
            + "FROM PRODUCT_OLD;";
        db.execSQL(statement);

        statement = "DROP TABLE PRODUCT_OLD;";
        db.execSQL(statement);
        
        statement = "CREATE TABLE COMBO_SELECTION ("
            + "id integer primary key, "
            + "product_id integer not null, "
            + "display_text text not null, "
            + "position integer not null, "
            + "products text not null, "
            + "FOREIGN KEY(product_id) REFERENCES PRODUCT(id));";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        String statement = "CREATE TRIGGER delete_product BEFORE DELETE ON PRODUCT "
            + "BEGIN "
            + " DELETE FROM COMBO_SELECTION WHERE product_id = old.id; "
            + "END;";
        db.execSQL(statement);
    }

}
