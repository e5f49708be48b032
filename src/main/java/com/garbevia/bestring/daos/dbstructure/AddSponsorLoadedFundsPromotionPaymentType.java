/*
 * Adds payment_type and application_type to SPONSOR_LOADED_FUNDS_PROMOTIONS. It also adds
 * percentage and amount_type, but only when they are absent.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddSponsorLoadedFundsPromotionPaymentType extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase database) {

        String sqlStatement;

        // percentage is added only when columnExists reports it missing. This lets the method run
        // on a database that already has the column and one that does not, without ADD COLUMN
        // failing on a duplicate name.
        if (!columnExists(database, "SPONSOR_LOADED_FUNDS_PROMOTIONS", "percentage")) {
            sqlStatement = "ALTER TABLE SPONSOR_LOADED_FUNDS_PROMOTIONS ADD COLUMN " +
                    "percentage double not null default 0";
            database.execSQL(sqlStatement);
        }

        // amount_type is checked on its own, so a table with percentage but without amount_type
        // gets only amount_type here.
        if (!columnExists(database, "SPONSOR_LOADED_FUNDS_PROMOTIONS", "amount_type")) {
            sqlStatement = "ALTER TABLE SPONSOR_LOADED_FUNDS_PROMOTIONS ADD COLUMN " +
                    "amount_type integer not null default 0";
            database.execSQL(sqlStatement);
        }

        // payment_type and application_type are added without a check. If either column already
        // exists, execSQL throws and the statements after it do not run.
        sqlStatement = "ALTER TABLE SPONSOR_LOADED_FUNDS_PROMOTIONS ADD COLUMN " +
                "payment_type text not null default ''";
        database.execSQL(sqlStatement);

        // application_type defaults to 0, just as payment_type defaults to '', so existing
        // promotions read 0 and an empty string after the upgrade.
        sqlStatement = "ALTER TABLE SPONSOR_LOADED_FUNDS_PROMOTIONS ADD COLUMN " +
                "application_type integer not null default 0";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
