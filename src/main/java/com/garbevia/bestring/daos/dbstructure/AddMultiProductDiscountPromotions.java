/*
 * Adds multi-product discount promotions. It creates a promotions table owned by location groups
 * and adds columns to MENU_TENDER_TYPES, TAB and TAB_PRODUCTS. Every schema change first checks
 * whether its target already exists, so running upgradeTables again on a database that has them
 * skips those steps. upgradeTriggers then redefines delete_location_group so that the new
 * promotions are removed with their group.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddMultiProductDiscountPromotions extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // Create new table MULTI_PRODUCT_DISCOUNT_PROMOTIONS
        String sql = "CREATE TABLE IF NOT EXISTS MULTI_PRODUCT_DISCOUNT_PROMOTIONS (id integer primary key, " +
                "name text not null, status integer not null default 0, " +
                "location_group_id integer not null, product_catalog_ids text not null, " +
                "trigger_type integer not null, redemption_rule integer not null, " +
                "amount text not null default 0, percentage real not null default 0, " +
                "amount_type integer not null, payment_type text not null, " +
                "application_type integer not null, promotion_images text not null, " +
                "redemption_max_count integer not null, group_size integer not null, " +
                "FOREIGN KEY(location_group_id) REFERENCES LOCATION_GROUP(id));";
        db.execSQL(sql);

        // Create new column multi_product_discount_enabled to MENU_TENDER_TYPES
        if (!columnExists(db, "MENU_TENDER_TYPES", "multi_product_discount_enabled")){
            sql = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN " +
                    "multi_product_discount_enabled integer not null default 0;";
            db.execSQL(sql);
        }

        // Create new column allowed_multi_product_discount_ids to MENU_TENDER_TYPES
        if (!columnExists(db, "MENU_TENDER_TYPES", "allowed_multi_product_discount_ids")) {
            sql = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN " +
                    "allowed_multi_product_discount_ids text not null default '';";
            db.execSQL(sql);
        }

        // Create new column multi_product_discount_promotions to TAB
        if (!columnExists(db, "TAB", "multi_product_discount_promotions")){
            // Existing tabs start with an empty JSON array of promotions.
            sql = "ALTER TABLE TAB ADD COLUMN " +
                    "multi_product_discount_promotions text not null default '[]'";
            db.execSQL(sql);
        }

        // Create new column group_creation_timestamp to TAB_PRODUCTS
        if (!columnExists(db, "TAB_PRODUCTS", "group_creation_timestamp")){
            // No not null constraint is given, so existing tab product rows get NULL for
            // group_creation_timestamp.
            sql = "ALTER TABLE TAB_PRODUCTS ADD COLUMN " +
                    "group_creation_timestamp integer default null";
            db.execSQL(sql);
        }
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // delete_location_group
        String sql = "DROP TRIGGER IF EXISTS delete_location_group;";
        db.execSQL(sql);

        // Trigger for MULTI_PRODUCT_DISCOUNT_PROMOTIONS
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

                " DELETE FROM CUSTOM_FEE " +
                "WHERE location_group_id = old.id; " +

                " DELETE FROM SPONSOR_LOADED_FUNDS_PROMOTIONS " +
                "WHERE location_group_id = old.id; " +

                " DELETE FROM MULTI_PRODUCT_DISCOUNT_PROMOTIONS " +
                "WHERE location_group_id = old.id; " +
                "END;";
        db.execSQL(sql);
    }
}
