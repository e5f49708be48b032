/*
 * Rebuilds the cashless tag tables around a new PATRON table: CASHLESS_TAG is recreated with a
 * patron_id column, its open-loop and patron-loaded-funds child tables are recreated referencing
 * it, and PATRON is created. Tag data is not carried over; the item-token and sponsor-funds tables
 * are emptied and the cashless_tag_list value in LAST_UPDATED_DATE is reset. No triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class PatronLoadedFundsRefactoring extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // Dropping rather than altering discards every existing tag row; patron_id is NOT NULL
        // with no default, and SQLite's ALTER TABLE ADD COLUMN rejects such a column.
        String sql = "DROP TABLE CASHLESS_TAG;";
        db.execSQL(sql);

        sql = "CREATE TABLE CASHLESS_TAG (id integer primary key, uid text not null," +
                " location_group_id integer not null, status integer not null," +
                " human_readable_number text not null, pin text not null," +
                " patron_id integer not null," +
                " FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id));";
        db.execSQL(sql);

        sql = "DROP TABLE CASHLESS_TAG_OPEN_LOOP;";
        db.execSQL(sql);

        sql = "CREATE TABLE CASHLESS_TAG_OPEN_LOOP (cashless_tag_id integer primary key," +
                " status integer not null, patron_payment_profile_id integer not null," +
                " credit_card_type integer not null," +
                " FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id));";
        db.execSQL(sql);

        sql = "DROP TABLE CASLESS_TAG_PATRON_LOADED_FUNDS;";
        db.execSQL(sql);

        sql = "CREATE TABLE CASHLESS_TAG_PATRON_LOADED_FUNDS (id integer primary key," +
                " cashless_tag_id integer not null, balance text not null," +
                " FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id));";
        db.execSQL(sql);

        sql = "CREATE TABLE PATRON (id integer primary key, first_name text not null," +
                " last_name text not null, email text not null," +
                " phone text not null, emergency_contact_name text not null," +
                " emergency_contact_phone text not null, allergies text not null," +
                "last_updated integer not null);";
        db.execSQL(sql);

        // Emptied together with the rebuilt tag tables, so no cashless rows from before the
        // rebuild remain in these tables.
        sql = "DELETE FROM CASHLESS_TAG_ITEM_TOKEN;";
        db.execSQL(sql);

        sql = "DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS;";
        db.execSQL(sql);

        // Applies to every LAST_UPDATED_DATE row, resetting the stored cashless_tag_list value.
        sql = "UPDATE LAST_UPDATED_DATE SET cashless_tag_list = '';";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {

    }

}
