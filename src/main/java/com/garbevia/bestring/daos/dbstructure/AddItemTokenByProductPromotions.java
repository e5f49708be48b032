/*
 * Creates ITEM_TOKEN_PROMOTIONS, whose rows belong to a location group, and adds a
 * product_catalog_id column to PRODUCT. upgradeTriggers then redefines delete_location_group to
 * add ITEM_TOKEN_PROMOTIONS to the tables it clears. Without that change, deleting a location
 * group would leave its promotions behind.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemTokenByProductPromotions extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // Create new table ITEM_TOKEN_PROMOTIONS
        String sql = "CREATE TABLE ITEM_TOKEN_PROMOTIONS (id integer primary key, " +
                "location_group_id integer not null, name text not null, status integer not null default 0," +
                " redemption_rule integer not null, product_catalog_ids text not null, " +
                "FOREIGN KEY(location_group_id) REFERENCES LOCATION_GROUP(id));";
        db.execSQL(sql);

        // Adding new column product_catalog_id to PRODUCT
        sql = "ALTER TABLE PRODUCT ADD COLUMN product_catalog_id text not null default 0;";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // delete_location_group
        String sql = "DROP TRIGGER IF EXISTS delete_location_group;";
        db.execSQL(sql);

        // Before a LOCATION_GROUP row is deleted, rows tied to it through location_group_id are
        // removed from each listed table, now including ITEM_TOKEN_PROMOTIONS.
        sql = "CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP " +
                "BEGIN " +
                " DELETE FROM CASHLESS_TAG " +
                "WHERE location_group_id = old.id; " +

                " DELETE FROM CLOUD_TAB " +
                "WHERE location_group_id = old.id; " +

                " DELETE FROM LOADED_FUNDS_SPONSOR " +
                "WHERE location_group_id = old.id; " +

                " DELETE FROM PROMOTION_COUPON_CONFIG " +
                "WHERE location_group_id = old.id; " +

                " DELETE FROM ITEM_TOKEN_PROMOTIONS " +
                "WHERE location_group_id = old.id; " +
                "END;";
        db.execSQL(sql);
    }
}
