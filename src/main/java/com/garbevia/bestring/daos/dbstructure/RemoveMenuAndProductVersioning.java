/*
 * Rebuilds MENU, PRODUCT and TAB_PRODUCTS with SQLite's rename-copy-drop pattern: each table is
 * renamed to an _OLD name, recreated, refilled with the listed columns with ids preserved, and the
 * _OLD copy dropped. Old columns not named in the new definitions are discarded by the copy. The
 * tables are handled as MENU, then PRODUCT, which references MENU, then TAB_PRODUCTS, which
 * references PRODUCT and TAB. No triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class RemoveMenuAndProductVersioning extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // SQLite's ALTER TABLE cannot drop columns, so each table is renamed aside, recreated and
        // refilled.
        String sql = "ALTER TABLE MENU RENAME TO MENU_OLD;";
        db.execSQL(sql);

        sql = "CREATE TABLE MENU (id integer primary key, name text not null, tip_enabled integer not null," +
                " tip_display_type integer not null, tip_button_values text not null default '[1,5,10]'," +
                "tip_percentage_values text not null default '[15,20,25]'," +
                "tab_enabled integer not null, cloud_tab_enabled integer not null default 0," +
                " coupon_enabled integer not null, service_fee_enabled integer not null," +
                " service_fee_tax_rate real, currency integer not null," +
                " employee_discount_percentage real not null, tax_inclusive integer not null," +
                " inclusive_tax_rate real, order_sending_type integer not null," +
                " open_cash_drawer_payment_type text not null, admin_code text not null," +
                " cashless_admin_code text not null, void_admin_code text not null default '');";
        db.execSQL(sql);

        // Both lists name the same twenty columns in the same order, since INSERT ... SELECT
        // matches by position; a name missing from either table makes the statement fail.
        sql = "INSERT INTO MENU (id,name,tip_enabled,tip_display_type,tip_button_values," +
                "tip_percentage_values,tab_enabled,cloud_tab_enabled,coupon_enabled," +
                "service_fee_enabled,service_fee_tax_rate,currency," +
                "employee_discount_percentage,tax_inclusive,inclusive_tax_rate,order_sending_type," +
                "open_cash_drawer_payment_type,admin_code,cashless_admin_code,void_admin_code) " +
                "SELECT id,name,tip_enabled,tip_display_type,tip_button_values," +
                "tip_percentage_values,tab_enabled,cloud_tab_enabled," +
                "coupon_enabled,service_fee_enabled,service_fee_tax_rate," +
                "currency,employee_discount_percentage,tax_inclusive,inclusive_tax_rate," +
                "order_sending_type,open_cash_drawer_payment_type,admin_code," +
                "cashless_admin_code,void_admin_code FROM MENU_OLD;";
        db.execSQL(sql);

        sql = "DROP TABLE MENU_OLD;";
        db.execSQL(sql);

        sql = "ALTER TABLE PRODUCT RENAME TO PRODUCT_OLD;";
        db.execSQL(sql);

        // Copying ids unchanged keeps each product's menu_id pointing at the same menu in the
        // rebuilt MENU.
        sql = "CREATE TABLE PRODUCT (id integer primary key, menu_id int not null," +
                " display_name text not null, description text," +
                " price double not null, tax_rate double not null, " +
                "custom integer not null, printer_type integer not null default 1," +
                " FOREIGN KEY(menu_id) REFERENCES MENU(id));";
        db.execSQL(sql);

        sql = "INSERT INTO PRODUCT (id,menu_id,display_name,description," +
                "price,tax_rate,custom,printer_type) " +
                "SELECT id,menu_id,display_name,description," +
                "price,tax_rate,custom,printer_type FROM PRODUCT_OLD;";
        db.execSQL(sql);

        sql = "DROP TABLE PRODUCT_OLD;";
        db.execSQL(sql);

        sql = "ALTER TABLE TAB_PRODUCTS RENAME TO TAB_PRODUCTS_OLD;";
        db.execSQL(sql);

        // With AUTOINCREMENT, inserting the explicit ids below also moves SQLite's sequence
        // counter past the highest copied id, so later inserts get ids above it.
        sql = "CREATE TABLE TAB_PRODUCTS (id integer primary key autoincrement," +
                " tab_id integer not null, product_id integer not null," +
                " product_display_name text not null, product_price double not null," +
                " product_tax_rate double not null, counter integer not null," +
                " status integer not null, discount_percentage not null," +
                " unit_price double not null," +
                " FOREIGN KEY(tab_id) REFERENCES TAB(id)," +
                " FOREIGN KEY(product_id) REFERENCES PRODUCT(id));";
        db.execSQL(sql);

        // product_id values are copied unchanged and match the PRODUCT ids preserved above.
        sql = "INSERT INTO TAB_PRODUCTS (id,tab_id,product_id,product_display_name," +
                "product_price,product_tax_rate,counter,status,discount_percentage," +
                "unit_price) " +
                "SELECT id,tab_id,product_id,product_display_name," +
                "product_price,product_tax_rate,counter,status,discount_percentage," +
                "unit_price FROM TAB_PRODUCTS_OLD;";
        db.execSQL(sql);

        sql = "DROP TABLE TAB_PRODUCTS_OLD;";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }

}
