/*
 * Adds round-up donation settings: three columns on LOCATION_GROUP and two per-tender flags on
 * MENU_TENDER_TYPES.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddRoundUpDonationColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        // round_up_donation_enabled is NOT NULL with default 0. The banner and display-name text
        // columns that follow are nullable with no default, so existing groups read 0, NULL and
        // NULL.
        String sqlStatement = "ALTER TABLE LOCATION_GROUP ADD COLUMN round_up_donation_enabled integer not null default 0";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE LOCATION_GROUP ADD COLUMN round_up_donation_banner text";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE LOCATION_GROUP ADD COLUMN round_up_donation_display_name text";
        database.execSQL(sqlStatement);

        // The credit-card and cashless flags are added separately, each NOT NULL with default 0,
        // so existing tender-type rows read 0 for both.
        sqlStatement = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN credit_card_round_up_donation_enabled " +
                "integer not null default 0";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cashless_round_up_donation_enabled " +
                "integer not null default 0";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
