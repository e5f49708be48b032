/*
 * Schema upgrade step that adds a nullable type column to CREDIT_CARD and a nullable first_six
 * column to CASHLESS_TAG_OPEN_LOOP; existing rows read NULL in both.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCreditCardType extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String statement1 = "ALTER TABLE CREDIT_CARD ADD COLUMN type text default null";

        db.execSQL(statement1);

        String statement2 = "ALTER TABLE CASHLESS_TAG_OPEN_LOOP ADD COLUMN first_six text default null";
        db.execSQL(statement2);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //no action
    }
}
