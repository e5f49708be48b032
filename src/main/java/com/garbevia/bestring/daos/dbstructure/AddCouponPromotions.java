/*
 * Schema upgrade step for coupon promotions. It creates PROMOTION_COUPON_CONFIG, keyed to a
 * location group, and rebuilds MENU by renaming, recreating, copying and dropping. It also adds
 * coupon settings to MENU_TENDER_TYPES. upgradeTriggers replaces delete_location_group so that
 * deleting a group first removes rows from four dependent tables, including the new coupon
 * configs.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCouponPromotions extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String statement = "CREATE TABLE PROMOTION_COUPON_CONFIG ("
            + "id integer primary key, "
            + "location_group_id integer not null, "
            + "name text not null, "
            + "amount real not null, "
            + "FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id));";
        db.execSQL(statement);

        // The rebuild keeps each menu's id and copies all nineteen columns of the new definition.
        // Any column that existed only in the old MENU is not carried over and is lost when
        // MENU_OLD is dropped.
        statement = "ALTER TABLE MENU RENAME TO MENU_OLD;";
        db.execSQL(statement);

        statement = "CREATE TABLE MENU (id integer primary key, name text not null, tip_enabled integer not null, tip_display_type integer not null, tip_button_values text not null default '[1,5,10]',"
            + "tip_percentage_values text not null default '[15,20,25]',"
            + "tab_enabled integer not null, cloud_tab_enabled integer not null default 0, "
            + "service_fee_enabled integer not null, service_fee_tax_rate real, "
            + "currency integer not null, employee_discount_percentage real not null, "
            + "tax_inclusive integer not null, inclusive_tax_rate real, order_sending_type integer not null, "
            + "open_cash_drawer_payment_type text not null, admin_code text not null, "
            + "cashless_admin_code text not null, void_admin_code text not null default '');";
        db.execSQL(statement);

        // The SELECT names each source column, so MENU_OLD must already have all nineteen,
        // including cloud_tab_enabled and void_admin_code. If one is missing, execSQL throws and
        // the remaining steps do not run.
        statement = "INSERT INTO MENU (id,name,tip_enabled,tip_display_type,tip_button_values,tip_percentage_values,tab_enabled,cloud_tab_enabled,service_fee_enabled,service_fee_tax_rate,currency,"
            + "employee_discount_percentage,tax_inclusive,inclusive_tax_rate,order_sending_type,open_cash_drawer_payment_type,admin_code,cashless_admin_code,void_admin_code) "
            + "SELECT id,name,tip_enabled,tip_display_type,tip_button_values,tip_percentage_values,tab_enabled,cloud_tab_enabled,service_fee_enabled,service_fee_tax_rate,currency,"
            + "employee_discount_percentage,tax_inclusive,inclusive_tax_rate,order_sending_type,open_cash_drawer_payment_type,admin_code,cashless_admin_code,void_admin_code FROM MENU_OLD;";
        db.execSQL(statement);

        statement = "DROP TABLE MENU_OLD;";
        db.execSQL(statement);
        
        // Existing tender types start with coupons at 0 and an empty allowed-id list.
        statement = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN coupon_enabled integer not null default 0";
        db.execSQL(statement);
        statement = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN allowed_coupon_ids text not null default ''";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Dropping first lets this definition replace an earlier delete_location_group instead of
        // failing on the duplicate name.
        String statement = "DROP TRIGGER IF EXISTS delete_location_group;";
        db.execSQL(statement);
        
        statement = "CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP "
            + "BEGIN "
            + " DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id; "
            + " DELETE FROM CLOUD_TAB WHERE location_group_id = old.id; "
            + " DELETE FROM LOADED_FUNDS_SPONSOR WHERE location_group_id = old.id; "
            + " DELETE FROM PROMOTION_COUPON_CONFIG WHERE location_group_id = old.id; "
            + "END;";
        db.execSQL(statement);
    }

}
