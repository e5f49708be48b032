/*
 * Rebuilds MENU to add tax-by-payment settings, using SQLite's rename, create, copy and drop
 * sequence, because ALTER TABLE cannot change an existing column's constraints. The old
 * tax_inclusive value moves into the new menu_tax_type column, and MENU_TENDER_TYPES gets two
 * surcharge percentage columns. Because the SELECT reads cloud_tab_enabled, the tip value columns,
 * void_admin_code and past_orders_manager_code_required from the old table, those columns must
 * already exist before this upgrade runs.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddTaxTypeByPayment extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        // Renaming keeps the existing rows available to copy from while a new table takes the MENU
        // name.
        String sql = "ALTER TABLE MENU RENAME TO MENU_OLD;";
        sqlDatabase.execSQL(sql);

        // Columns left out of the INSERT below take these defaults: tax_by_payment_enabled becomes
        // 0 and both tax calculation types become -1. menu_tax_type has no default, so the copy
        // must fill it.
        sql="CREATE TABLE MENU (" +
                "id integer primary key, " +
                "name text not null, " +
                "tip_enabled integer not null, " +
                "tip_display_type integer not null, " +
                "tip_button_values text not null default '[1,5,10]'," +
                "tip_percentage_values text not null default '[15,20,25]'," +
                "tab_enabled integer not null, " +
                "cloud_tab_enabled integer not null default 0, " +
                "service_fee_enabled integer not null, " +
                "service_fee_tax_rate real, " +
                "currency integer not null, " +
                "employee_discount_percentage real not null, " +
                "tax_by_payment_enabled integer not null default 0, " +
                "menu_tax_type integer not null, " +
                "cash_tax_calculation_type integer not null default -1, " +
                "digital_tax_calculation_type integer not null default -1, " +
                "order_sending_type integer not null, " +
                "open_cash_drawer_payment_type text not null, " +
                "admin_code text not null, " +
                "cashless_admin_code text not null, " +
                "void_admin_code text not null default '', " +
                "past_orders_manager_code_required integer not null default 0);";

        // Any MENU_OLD column not named in the copy, such as coupon_enabled, inclusive_tax_rate or
        // version from the first schema, is lost when MENU_OLD is dropped.
        sqlDatabase.execSQL(sql);

        // The old tax_inclusive column is copied into menu_tax_type
        sql = "INSERT INTO MENU" +
                " (id,"
                + "name,"
                + "tip_enabled,"
                + "tip_display_type,"
                + "tip_button_values,"
                + "tip_percentage_values,"
                + "tab_enabled,"
                + "cloud_tab_enabled,"
                + "service_fee_enabled,"
                + "service_fee_tax_rate,"
                + "currency,"
                + "employee_discount_percentage,"
                + "menu_tax_type,"
                + "order_sending_type,"
                + "open_cash_drawer_payment_type,"
                + "admin_code,"
                + "cashless_admin_code,"
                + "void_admin_code,"
                + "past_orders_manager_code_required)"

                + " SELECT "
                + "id,"
                + "name,"
                + "tip_enabled,"
                + "tip_display_type,"
                + "tip_button_values,"
                + "tip_percentage_values,"
                + "tab_enabled,"
                + "cloud_tab_enabled,"
                + "service_fee_enabled,"
                + "service_fee_tax_rate,"
                + "currency,"
                + "employee_discount_percentage,"
                + "tax_inclusive" + ","
                + "order_sending_type,"
                + "open_cash_drawer_payment_type,"
                + "admin_code,"
                + "cashless_admin_code,"
                + "void_admin_code,"
                + "past_orders_manager_code_required"

                +" FROM MENU_OLD;";

        // The SELECT list matches the INSERT list by position. For example, an old row with
        // tax_inclusive 1 becomes a row with menu_tax_type 1, tax_by_payment_enabled 0 and both
        // calculation types -1.
        sqlDatabase.execSQL(sql);

        // The old table is dropped only after the copy statement has run.
        sql = "DROP TABLE MENU_OLD;";
        sqlDatabase.execSQL(sql);

        // Existing tender rows get 0 for both surcharge percentages through the NOT NULL defaults.
        sql = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN credit_surcharge_percentage real not null default 0;";
        sqlDatabase.execSQL(sql);

        sql = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN open_loop_surcharge_percentage real not null default 0;";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {

    }
}
