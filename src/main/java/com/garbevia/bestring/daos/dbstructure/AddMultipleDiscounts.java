/*
 * Migrates money columns in several tables from numeric to text storage and adds cash-discount
 * settings to the tender-type and location-group tables. upgradeTables first adds four NOT NULL
 * columns with default values. It then rebuilds six tables one after another:
 * PROMOTION_COUPON_CONFIG, HISTORICAL_ORDER, HISTORICAL_ORDER_PAYMENT,
 * CASHLESS_TAG_SPONSOR_LOADED_FUNDS, TAB and TAB_PRODUCTS. Each rebuild renames the table, creates
 * it again with text amount columns, copies the rows with CAST, and drops the old copy.
 * HISTORICAL_ORDER is rebuilt before HISTORICAL_ORDER_PAYMENT, and TAB before TAB_PRODUCTS, so the
 * referenced table always exists under its final name. upgradeTriggers changes nothing.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddMultipleDiscounts extends AndroidDatabaseUpgrade {
    /**
     * Statements run strictly in order, and each execSQL throws SQLException on failure. Nothing
     * after a failed statement runs, so a failure midway leaves some tables altered and others
     * not.
     */
    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        // SQLite only accepts a NOT NULL column in ADD COLUMN if it has a non-null default. Every
        // existing tender-type row therefore reads cash_discount_enabled = 0 and
        // cash_discount_percentage = 0.
        String sqlStatement = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_discount_enabled integer " +
                "not null default 0";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_discount_percentage real " +
                "not null default 0";
        database.execSQL(sqlStatement);

        // Both LOCATION_GROUP columns follow the same NOT NULL default 0 rule, so existing
        // location groups start with 0 in each.
        sqlStatement = "ALTER TABLE LOCATION_GROUP ADD COLUMN " +
                "cash_discount_display_name_enabled integer not null default 0";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE LOCATION_GROUP ADD COLUMN cash_discount_display_name " +
                "real not null default 0";
        database.execSQL(sqlStatement);

        /**
         * PromotionCouponConfig
         */
        sqlStatement = "ALTER TABLE PROMOTION_COUPON_CONFIG RENAME TO PROMOTION_COUPON_CONFIG_OLD;";
        // SQLite's ALTER TABLE cannot change a column's declared type, so the table is rebuilt
        // instead. The rename frees the name PROMOTION_COUPON_CONFIG for the new definition, and
        // the old rows stay readable under the _OLD name until they are copied.
        database.execSQL(sqlStatement);

        // The new definition is the same except that amount is declared as text.
        sqlStatement = "CREATE TABLE PROMOTION_COUPON_CONFIG (" +
                "id integer primary key, location_group_id integer not null, name text not null, " +
                "amount text not null, FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id));";
        database.execSQL(sqlStatement);

        // CAST turns each stored number into its text form, for example 12.5 becomes '12.5' and 3
        // becomes '3'. The id is copied explicitly, so every coupon keeps its primary key.
        sqlStatement = "INSERT INTO PROMOTION_COUPON_CONFIG (id, location_group_id, name, " +
                "amount) SELECT id, location_group_id, name, " +
                "CAST(amount AS TEXT) FROM  PROMOTION_COUPON_CONFIG_OLD;";
        database.execSQL(sqlStatement);

        // The drop comes last, so if the copy above throws, PROMOTION_COUPON_CONFIG_OLD still
        // holds the original rows.
        sqlStatement = "DROP TABLE PROMOTION_COUPON_CONFIG_OLD;";
        database.execSQL(sqlStatement);

        /**
         * HistoricalOrder
         */
        sqlStatement = "ALTER TABLE HISTORICAL_ORDER RENAME TO HISTORICAL_ORDER_OLD;";
        database.execSQL(sqlStatement);

        // total is now text. order_id stays unique, so the copy below fails with a constraint
        // error if the old table holds two rows with the same order_id.
        sqlStatement = "CREATE TABLE HISTORICAL_ORDER (" +
                "id integer primary key autoincrement, order_id text not null unique, " +
                "order_json text not null, menu_id integer not null, location_id integer not null, " +
                "status integer not null, timestamp integer not null, total text not null, " +
                "type integer not null default 0 , FOREIGN KEY(menu_id) REFERENCES MENU(id), " +
                "FOREIGN KEY(location_id) REFERENCES LOCATION(id));";
        database.execSQL(sqlStatement);

        // The ids are inserted explicitly, so the rows keep their keys, and AUTOINCREMENT
        // continues above the highest copied id.
        sqlStatement = "INSERT INTO HISTORICAL_ORDER (id, order_id, " +
                "order_json, menu_id, location_id, status, timestamp, total, type) " +
                "SELECT id, order_id, order_json, menu_id, location_id, status, timestamp, " +
                "CAST(total AS TEXT), type FROM  HISTORICAL_ORDER_OLD;";
        database.execSQL(sqlStatement);

        sqlStatement = "DROP TABLE HISTORICAL_ORDER_OLD;";
        database.execSQL(sqlStatement);

        /**
         * HistoricalOrderPayment
         */
        sqlStatement = "ALTER TABLE HISTORICAL_ORDER_PAYMENT RENAME TO HISTORICAL_ORDER_PAYMENT_OLD;";
        database.execSQL(sqlStatement);

        // This table is rebuilt after HISTORICAL_ORDER has been recreated. The collate nocase
        // columns (email, uid, credit_card_name) compare without regard to letter case, so 'A@x'
        // equals 'a@x' in queries.
        sqlStatement = "CREATE TABLE HISTORICAL_ORDER_PAYMENT (" +
                "id integer primary key autoincrement, historical_order_id integer not null, " +
                "type integer not null, amount text not null, email text collate nocase, " +
                "uid text collate nocase, credit_card_name text collate nocase, " +
                "credit_card_last_four text, signature text," +
                "FOREIGN KEY (historical_order_id) REFERENCES HISTORICAL_ORDER(order_id));";
        database.execSQL(sqlStatement);

        // Only amount is converted. The other columns, including nullable ones, are copied as they
        // are, and NULL stays NULL.
        sqlStatement = "INSERT INTO HISTORICAL_ORDER_PAYMENT " +
                "(id, historical_order_id, type, amount, email, uid, credit_card_name, " +
                "credit_card_last_four, signature) SELECT id, historical_order_id, type, " +
                "CAST(amount AS TEXT), email, uid, credit_card_name, credit_card_last_four, " +
                "signature FROM  HISTORICAL_ORDER_PAYMENT_OLD;";
        database.execSQL(sqlStatement);

        sqlStatement = "DROP TABLE HISTORICAL_ORDER_PAYMENT_OLD;";
        database.execSQL(sqlStatement);

        /**
         * Cashless Tag Sponsor Loaded Funds
         */
        sqlStatement = "ALTER TABLE CASHLESS_TAG_SPONSOR_LOADED_FUNDS RENAME TO " +
                "CASHLESS_TAG_SPONSOR_LOADED_FUNDS_OLD;";
        database.execSQL(sqlStatement);

        // Two money columns, original_amount and balance, change to text here.
        sqlStatement = "CREATE TABLE CASHLESS_TAG_SPONSOR_LOADED_FUNDS (" +
                "id integer primary key, cashless_tag_id integer not null, " +
                "sponsor_id integer not null, email text not null, " +
                "original_amount text not null, balance text not null, " +
                "FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id));";
        database.execSQL(sqlStatement);

        // Both values are cast separately, for example an original_amount of 20 and a balance of
        // 7.5 become '20' and '7.5'.
        sqlStatement = "INSERT INTO CASHLESS_TAG_SPONSOR_LOADED_FUNDS " +
                "(id, cashless_tag_id, sponsor_id, email, original_amount, " +
                "balance) SELECT id, cashless_tag_id, sponsor_id, email, " +
                "CAST(original_amount AS TEXT), CAST(balance AS TEXT) " +
                "FROM  CASHLESS_TAG_SPONSOR_LOADED_FUNDS_OLD;";
        database.execSQL(sqlStatement);

        sqlStatement = "DROP TABLE CASHLESS_TAG_SPONSOR_LOADED_FUNDS_OLD;";
        database.execSQL(sqlStatement);

        /**
         * Tab
         */
        sqlStatement = "ALTER TABLE TAB RENAME TO TAB_OLD;";
        database.execSQL(sqlStatement);

        // tab_total becomes text and stays nullable. The other columns keep their types.
        sqlStatement = "CREATE TABLE TAB (id integer primary key autoincrement, location_id " +
                "integer not null, menu_id integer not null, name text not null, status integer " +
                "not null, tips real not null, service_fee_rate integer not null, " +
                "service_fee_tax_rate real not null, tab_total text, items_total_count " +
                "integer, magtek_payment text, emv_payment text, open_timestamp integer " +
                "not null, close_timestamp integer, FOREIGN KEY(menu_id) " +
                "REFERENCES MENU(id), FOREIGN KEY(location_id) REFERENCES LOCATION(id));";
        database.execSQL(sqlStatement);

        // tab_total is nullable, and CAST(NULL AS TEXT) is NULL, so tabs without a total copy over
        // with no error.
        sqlStatement = "INSERT INTO TAB (id, location_id, menu_id, name, status, tips, " +
                "service_fee_rate, service_fee_tax_rate, tab_total, items_total_count, " +
                "magtek_payment, emv_payment, open_timestamp, close_timestamp) SELECT " +
                "id, location_id, menu_id, name, status, CAST(tips AS TEXT), service_fee_rate, " +
                "service_fee_tax_rate, CAST(tab_total AS TEXT), items_total_count, magtek_payment, " +
                "emv_payment, open_timestamp, close_timestamp FROM  TAB_OLD;";
        database.execSQL(sqlStatement);

        sqlStatement = "DROP TABLE TAB_OLD;";
        database.execSQL(sqlStatement);

        /**
         * TabProducts
         */
        sqlStatement = "ALTER TABLE TAB_PRODUCTS RENAME TO TAB_PRODUCTS_OLD;";
        database.execSQL(sqlStatement);

        // Besides the text price columns, the new definition adds discounts, which is NOT NULL
        // with a default of '[]'.
        sqlStatement = "CREATE TABLE TAB_PRODUCTS (id integer primary key autoincrement, tab_id " +
                "integer not null, product_id integer not null, product_display_name text not " +
                "null, product_price text not null, product_tax_rate real not null, counter " +
                "integer not null, status integer not null, discount_percentage real default 0, " +
                "discounts text not null default '[]', unit_price text not null, adding_timestamps " +
                "text not null, FOREIGN KEY(tab_id) REFERENCES TAB(id), FOREIGN KEY(product_id) " +
                "REFERENCES PRODUCT(id));";
        database.execSQL(sqlStatement);

        // discounts is not in the column list, so every copied row receives the default '[]'.
        // product_price and unit_price are cast, so a price of 4.5 is stored as '4.5'.
        sqlStatement = "INSERT INTO TAB_PRODUCTS (id, tab_id, product_id, " +
                "product_display_name, product_price, product_tax_rate, counter, status, " +
                "discount_percentage, unit_price, adding_timestamps) SELECT id, tab_id, " +
                "product_id, product_display_name, CAST(product_price AS TEXT), product_tax_rate, " +
                "counter, status, discount_percentage, CAST(unit_price AS TEXT), adding_timestamps " +
                "FROM  TAB_PRODUCTS_OLD;";
        database.execSQL(sqlStatement);

        sqlStatement = "DROP TABLE TAB_PRODUCTS_OLD;";
        database.execSQL(sqlStatement);
    }

    /**
     * No trigger is created or dropped for the rebuilt tables.
     */
    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
