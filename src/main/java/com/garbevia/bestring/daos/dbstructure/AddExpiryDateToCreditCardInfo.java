/*
 * Schema upgrade step that empties CREDIT_CARD, sets cashless_tag_list in LAST_UPDATED_DATE to
 * empty text, then adds expiry month and year columns that default to '00'.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddExpiryDateToCreditCardInfo extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String statement = "DELETE FROM CREDIT_CARD";
        db.execSQL(statement);
        
        // OR IGNORE skips any row whose update would violate a constraint instead of aborting the
        // statement.
        statement = "UPDATE OR IGNORE LAST_UPDATED_DATE SET cashless_tag_list = ''";
        db.execSQL(statement);
        
        statement = "ALTER TABLE CREDIT_CARD ADD COLUMN expiry_month text not null default '00'";
        db.execSQL(statement);
        
        statement = "ALTER TABLE CREDIT_CARD ADD COLUMN expiry_year text not null default '00'";
        db.execSQL(statement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //no triggers for this change
    }

}
