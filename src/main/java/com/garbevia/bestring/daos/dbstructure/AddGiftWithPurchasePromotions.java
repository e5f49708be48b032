/*
 * Schema upgrade step for gift-with-purchase promotions. It creates GIFT_WITH_PURCHASE_PROMOTIONS,
 * keyed to a location group, if it is absent. It adds two tender-type settings only where
 * columnExists reports them missing, and redefines delete_location_group. Guarding the table and
 * column changes lets this part run on a database that already has some of it.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddGiftWithPurchasePromotions extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // gift_product_id is the only nullable column in this table. minimum_spent_total is text
        // defaulting to '0', the same form PRODUCT uses for price.
        String statement = "CREATE TABLE IF NOT EXISTS GIFT_WITH_PURCHASE_PROMOTIONS ("
            + "id integer primary key, "
            + "name text not null, "
            + "status integer not null default 0, "
            + "location_group_id integer not null, "
            + "product_catalog_ids text not null, "
            + "trigger_type integer not null, "
            + "redemption_rule integer not null, "
            + "minimum_spent_total text not null default '0', "
            + "gift_product_id integer, "
            + "promotion_images text not null, "
            + "redemption_max_count integer not null, "
            + "FOREIGN KEY(location_group_id) REFERENCES LOCATION_GROUP(id));";
        db.execSQL(statement);

        if (!columnExists(db, "MENU_TENDER_TYPES", "gift_with_purchase_enabled")) {
            db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN gift_with_purchase_enabled integer not null default 0;");
        }
        if (!columnExists(db, "MENU_TENDER_TYPES", "allowed_gift_with_purchase_ids")) {
            db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN allowed_gift_with_purchase_ids text not null default '';");
        }
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Unlike the guarded table changes, this runs every time. Dropping first lets the CREATE
        // succeed, and the body repeats the six deletes from AddCustomFees before adding three
        // promotion tables.
        db.execSQL("DROP TRIGGER IF EXISTS delete_location_group;");

        db.execSQL("CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP "
            + "BEGIN "
            + " DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id; "
            + " DELETE FROM CLOUD_TAB WHERE location_group_id = old.id; "
            + " DELETE FROM LOADED_FUNDS_SPONSOR WHERE location_group_id = old.id; "
            + " DELETE FROM PROMOTION_COUPON_CONFIG WHERE location_group_id = old.id; "
            + " DELETE FROM ITEM_TOKEN_PROMOTIONS WHERE location_group_id = old.id; "
            + " DELETE FROM CUSTOM_FEE WHERE location_group_id = old.id; "
            + " DELETE FROM SPONSOR_LOADED_FUNDS_PROMOTIONS WHERE location_group_id = old.id; "
            + " DELETE FROM MULTI_PRODUCT_DISCOUNT_PROMOTIONS WHERE location_group_id = old.id; "
            + " DELETE FROM GIFT_WITH_PURCHASE_PROMOTIONS WHERE location_group_id = old.id; "
            + "END;");
    }
}
