/*
 * Creates CASHLESS_TAG_ITEM_TOKEN, which stores a quantity per cashless tag, promotion and email.
 * It adds two item token settings to MENU_TENDER_TYPES. upgradeTriggers then redefines
 * delete_cashless_tag so that token rows are removed together with their tag.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemTokens extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String sql = "CREATE TABLE CASHLESS_TAG_ITEM_TOKEN (id integer primary key, " +
                "cashless_tag_id integer not null, promotion_id integer not null, email text not null, " +
                "quantity integer not null, " +
                "FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id));";
        db.execSQL(sql);

        // The setting is stored as an integer and defaults to 0 for every existing tender type
        // row.
        sql = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN item_token_enabled integer not null default 0";
        db.execSQL(sql);

        // The allowed promotion ids are kept in one text value, and existing rows start with an
        // empty string.
        sql = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN allowed_item_token_promo_ids text not null default ''";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // delete_cashless_tag
        String sql = "DROP TRIGGER IF EXISTS " + "delete_cashless_tag;";
        db.execSQL(sql);

        // Deleting a tag first clears its open loop, loaded funds and item token rows, matched on
        // cashless_tag_id.
        sql = "CREATE TRIGGER delete_cashless_tag BEFORE DELETE ON CASHLESS_TAG " +
                "BEGIN " +
                " DELETE FROM CASHLESS_TAG_OPEN_LOOP " +
                "WHERE cashless_tag_id = old.id; " +

                " DELETE FROM CASLESS_TAG_PATRON_LOADED_FUNDS " +
                "WHERE cashless_tag_id = old.id; " +

                " DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS " +
                "WHERE cashless_tag_id = old.id; " +

                " DELETE FROM CASHLESS_TAG_ITEM_TOKEN " +
                "WHERE cashless_tag_id = old.id; " +
                "END;";
        db.execSQL(sql);
    }
}
