/*
 * Adds the SPONSOR_LOADED_FUNDS_PROMOTIONS table and replaces the delete_location_group trigger so
 * that rows in the new table are removed along with their location group. upgradeTables creates
 * the table with a foreign key to LOCATION_GROUP. upgradeTriggers rebuilds the trigger body to
 * cover the new table as well as the ones it already cleared.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddSponsorLoadedFundsPromotions extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        // Several values that look numeric or list-like (catalog ids, minimum spent total, amount,
        // bins, images) are stored as text, so whatever writes them decides their format;
        // location_group_id is what the trigger below matches on.
        String sql = "CREATE TABLE SPONSOR_LOADED_FUNDS_PROMOTIONS" +
                " (id integer primary key, " +
                "name text not null, " +
                "status integer not null default 0, " +
                "location_group_id integer not null, " +
                "product_catalog_ids text not null, " +
                "card_type text not null, " +
                "trigger_type text not null, " +
                "redemption_rule integer not null, " +
                "minimum_spent_total text not null, " +
                "amount text not null, " +
                "promotion_bins text not null, " +
                "promotion_images text not null, " +
                "redemption_max_count integer not null, " +
                "FOREIGN KEY(location_group_id) " +
                "REFERENCES LOCATION_GROUP(id)" +
                ");";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {
        // SQLite has no CREATE OR REPLACE TRIGGER, so the old trigger is dropped first; IF EXISTS
        // keeps this from failing when no trigger by that name exists yet.
        String sql="DROP TRIGGER IF EXISTS delete_location_group;";
        sqlDatabase.execSQL(sql);

        // The body must repeat every earlier DELETE as well as the new one, because it replaces
        // the old trigger entirely; any table left out here would no longer be cleared when a
        // location group is deleted.
        sql = "CREATE TRIGGER delete_location_group BEFORE DELETE ON " +
                "LOCATION_GROUP BEGIN " +
                " DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id;" +
                " DELETE FROM CLOUD_TAB WHERE location_group_id = old.id;" +
                " DELETE FROM LOADED_FUNDS_SPONSOR WHERE location_group_id = old.id;" +
                " DELETE FROM PROMOTION_COUPON_CONFIG WHERE location_group_id = old.id;" +
                " DELETE FROM ITEM_TOKEN_PROMOTIONS WHERE location_group_id = old.id;" +
                " DELETE FROM CUSTOM_FEE WHERE location_group_id = old.id;" +
                " DELETE FROM SPONSOR_LOADED_FUNDS_PROMOTIONS WHERE location_group_id = old.id;" +
                " END;";
        sqlDatabase.execSQL(sql);
    }
}
