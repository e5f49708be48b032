/*
 * Rebuilds CREDIT_CARD with expiry month and year columns added to the primary key, which discards
 * every stored card. It also blanks the card list value in LAST_UPDATED_DATE to match the emptied
 * table.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class FixCreditCardTable extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        String sql = "DROP TABLE CREDIT_CARD;";
        sqlDatabase.execSQL(sql);

        // This has no WHERE, so every LAST_UPDATED_DATE row gets '', kept as text despite the int
        // declaration.
        sql = "UPDATE LAST_UPDATED_DATE SET " +
                "credit_card_list = '';";
        sqlDatabase.execSQL(sql);

        // With expiry in the key, two cards with the same first six and last four digits but
        // expiry 01/25 and 02/26 become separate rows instead of conflicting.
        sql = "CREATE TABLE CREDIT_CARD (" +
                "location_group_id integer not null, " +
                "first_six text not null, " +
                "last_four text not null, " +
                "expiry_month text not null, " +
                "expiry_year text not null, " +
                "email text, " +
                "status integer not null, " +
                "FOREIGN KEY(location_group_id)" +
                " REFERENCES LOCATION_GROUP(id), " +
                "PRIMARY KEY(location_group_id, first_six, last_four, expiry_month, expiry_year)"
                + ");";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {

    }
}
