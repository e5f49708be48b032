/*
 * Replaces MENU's single tip_enabled/tip_display_type pair with separate flags for amount buttons,
 * percentage buttons, manual entry and plus/minus-one buttons. Uses SQLite's rename-copy-drop
 * pattern: the old table becomes MENU_OLD, the new MENU is created, shared columns are copied, the
 * flags are set from the old tip settings, and MENU_OLD is dropped last because the flag updates
 * still read from it. No triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class RefactorMenuTips extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // SQLite's ALTER TABLE cannot drop or redefine columns, so the table is renamed aside and
        // rebuilt.
        String sql = "ALTER TABLE MENU RENAME TO MENU_OLD;";
        db.execSQL(sql);


        // Every new column is NOT NULL with a default, so rows copied without it still insert; the
        // tip flags start at 0 and the updates below switch them on.
        sql = "CREATE TABLE MENU (id integer primary key, name text not null," +
                " tab_enabled integer not null, cloud_tab_enabled integer not null default 0," +
                " service_fee_enabled integer not null, service_fee_tax_rate real," +
                " currency integer not null, employee_discount_percentage real not null," +
                " menu_tax_type integer not null, order_sending_type integer not null," +
                " open_cash_drawer_payment_type text not null, admin_code text not null," +
                " cashless_admin_code text not null, void_admin_code text not null default ''," +
                " past_orders_manager_code_required integer not null default 0," +
                " standalone_enabled integer not null default 0," +
                " dining_preference_selection_enabled integer not null default 0," +
                " order_note_enabled integer not null default 1," +
                " button_color_enabled integer not null default 1," +
                " tip_amount_buttons_enabled integer not null default 0," +
                " tip_amount_values text not null default '[1,5,10]'," +
                " tip_percentage_buttons_enabled integer not null default 0," +
                " tip_percentage_values text not null default '[15,20,25]'," +
                " tip_manual_entry_enabled integer not null default 0," +
                " tip_minus_plus_one_buttons_enabled integer not null default 0);";
        db.execSQL(sql);

        // INSERT ... SELECT matches columns by position, so old tip_button_values lands in
        // tip_amount_values; ids are kept so rows referring to a menu id still match. The four tip
        // flags are not listed and take their default of 0.
        sql = "INSERT INTO MENU (id,name,tab_enabled,cloud_tab_enabled," +
                "service_fee_enabled,service_fee_tax_rate,currency," +
                "employee_discount_percentage,menu_tax_type,order_sending_type," +
                "open_cash_drawer_payment_type,admin_code,cashless_admin_code," +
                "void_admin_code,past_orders_manager_code_required,standalone_enabled," +
                "dining_preference_selection_enabled,order_note_enabled,button_color_enabled," +
                "tip_amount_values,tip_percentage_values) " +
                "SELECT id,name,tab_enabled,cloud_tab_enabled,service_fee_enabled," +
                "service_fee_tax_rate,currency,employee_discount_percentage,menu_tax_type," +
                "order_sending_type,open_cash_drawer_payment_type,admin_code," +
                "cashless_admin_code,void_admin_code,past_orders_manager_code_required," +
                "standalone_enabled,dining_preference_selection_enabled," +
                "order_note_enabled,button_color_enabled,tip_button_values,tip_percentage_values" +
                " FROM MENU_OLD;";
        db.execSQL(sql);

        // The three updates map each old tip_display_type to flags: 0 enables amount, percentage
        // and plus/minus-one buttons; 1 enables manual entry, percentage and plus/minus-one; 2
        // enables percentage and plus/minus-one. A menu with tip_enabled 1 and tip_display_type 1
        // ends with manual entry, percentage and plus/minus-one at 1 and amount buttons at 0;
        // tip_enabled 0 or any other display type leaves every flag at 0.
        sql = "UPDATE MENU SET " +
              "tip_amount_buttons_enabled = 1, " +
              "tip_percentage_buttons_enabled = 1, " +
              "tip_minus_plus_one_buttons_enabled = 1 " +
              "WHERE id IN (SELECT id FROM MENU_OLD " +
                             "             WHERE tip_enabled = 1 AND tip_display_type = 0);";
        db.execSQL(sql);

        sql = "UPDATE MENU SET " +
                "tip_manual_entry_enabled = 1, " +
                "tip_percentage_buttons_enabled = 1, " +
                "tip_minus_plus_one_buttons_enabled = 1 " +
                "WHERE id IN (SELECT id FROM MENU_OLD " +
                             "             WHERE MENU_OLD.tip_enabled = 1 AND MENU_OLD.tip_display_type = 1);";
        db.execSQL(sql);

        sql = "UPDATE MENU SET " +
                "tip_percentage_buttons_enabled = 1, " +
                "tip_minus_plus_one_buttons_enabled = 1 " +
                "WHERE id IN (SELECT id FROM MENU_OLD " +
                "             WHERE MENU_OLD.tip_enabled = 1 AND MENU_OLD.tip_display_type = 2);";
        db.execSQL(sql);

        // Dropped only after the updates, which select ids from MENU_OLD.
        sql = "DROP TABLE MENU_OLD;";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }

}
