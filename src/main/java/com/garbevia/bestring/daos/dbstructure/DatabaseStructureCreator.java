/*
 * Creates the first version of the whole schema. upgradeTables creates companies, location groups,
 * users and locations with their link tables, then menus with their receipt and tender settings,
 * products, wristbands, cards, tabs, menu pages, and the order tables, each parent before the
 * tables that reference it. upgradeTriggers adds BEFORE DELETE triggers that remove dependent
 * rows. Later classes in this package alter or rebuild several of these tables.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseStructureCreator extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {

        // COMPANY is the root of the schema: deleting a company fires delete_company, which
        // empties most other tables.
        String sql = "CREATE TABLE COMPANY (" +
                "id integer primary key, " +
                "name text not null);";
        sqlDatabase.execSQL(sql);

        // LOCATION_GROUP ids are referenced by LAST_UPDATED_DATE, COMPANIES_LOCATION_GROUPS and
        // CREDIT_CARD.
        sql = "CREATE TABLE LOCATION_GROUP ("
                + "id integer primary key, "
                + "name text not null, "
                + "type integer not null, "
                + "logo text);";
        sqlDatabase.execSQL(sql);

        // The composite primary key allows one row per company and location group pair.
        // credit_card_list is declared int, but SQLite's type affinity lets FixCreditCardTable
        // later store '' in it as text.
        sql = "CREATE TABLE LAST_UPDATED_DATE ("
                + "company_id integer not null, "
                + "location_group_id integer not null, "
                + "users text not null, "
                + "credit_card_list int not null, "
                + "FOREIGN KEY (company_id)"
                + " REFERENCES COMPANY(id), "
                + "FOREIGN KEY (location_group_id)"
                + " REFERENCES LOCATION_GROUP(id), "
                + "PRIMARY KEY (company_id, location_group_id));";
        sqlDatabase.execSQL(sql);

        // Links companies to location groups many-to-many; the composite key rejects a second row
        // for the same pair.
        sql = "CREATE TABLE COMPANIES_LOCATION_GROUPS ("
                + "company_id integer not null, "
                + "location_group_id integer not null, "
                + "FOREIGN KEY (company_id)"
                + " REFERENCES COMPANY(id),"
                + "FOREIGN KEY (location_group_id)"
                + " REFERENCES LOCATION_GROUP(id),"
                + "PRIMARY KEY (company_id, location_group_id));";
        sqlDatabase.execSQL(sql);

        // Each user belongs to exactly one company through company_id.
        sql="CREATE TABLE USER ("
                + "id integer primary key, "
                + "username text not null, "
                + "password text not null, "
                + "company_id integer not null, "
                + "FOREIGN KEY(company_id)"
                + " REFERENCES COMPANY(id)"
                + ");";
        sqlDatabase.execSQL(sql);

        sql="CREATE TABLE LOCATION (" +
                "id integer primary key, " +
                "name text not null, " +
                "logo_url text," +
                "company_id integer not null, " +
                "FOREIGN KEY(company_id)"
                + " REFERENCES COMPANY(id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // Links location groups to locations; each pair can appear only once.
        sql="CREATE TABLE "
                + "LOCATION_GROUPS_LOCATIONS ("
                + "location_group_id integer not null, "
                + "location_id integer not null, "
                + "FOREIGN KEY (location_group_id)"
                + " REFERENCES LOCATION_GROUP (id), "
                + "FOREIGN KEY (location_id)"
                + " REFERENCES LOCATION (id), "
                + "PRIMARY KEY (location_group_id, location_id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // Links locations to users; inserting the same location and user pair twice fails on the
        // primary key.
        sql="CREATE TABLE "
                + "LOCATIONS_USERS ("
                + "location_id integer not null, "
                + "user_id integer not null, "
                + "FOREIGN KEY (location_id)"
                + " REFERENCES LOCATION(id), "
                + "FOREIGN KEY (user_id)"
                + " REFERENCES USER(id), "
                + "PRIMARY KEY (location_id, user_id)"
                + ");";
        sqlDatabase.execSQL(sql);

        // Links locations to menus, with one row per location and menu pair.
        sql="CREATE TABLE "
                + "LOCATIONS_MENUS ("
                + "location_id integer not null, "
                + "menu_id integer not null, "
                + "FOREIGN KEY (location_id)"
                + " REFERENCES LOCATION(id), "
                + "FOREIGN KEY (menu_id)"
                + " REFERENCES LOCATION(id), "
                + "PRIMARY KEY (location_id, menu_id)"
                + ");";
        sqlDatabase.execSQL(sql);

        // This is the original MENU shape; AddTaxTypeByPayment later rebuilds it and replaces
        // tax_inclusive with menu_tax_type.
        sql = "CREATE TABLE MENU (" +
                "id integer primary key, " +
                "name text not null, " +
                "tip_enabled integer not null, " +
                "tip_display_type integer not null, " +
                "tab_enabled integer not null, " +
                "coupon_enabled integer not null, " +
                "service_fee_enabled integer not null, " +
                "service_fee_tax_rate real, " +
                "currency integer not null, " +
                "employee_discount_percentage real not null, " +
                "tax_inclusive integer not null, " +
                "inclusive_tax_rate real, " +
                "order_sending_type integer not null, " +
                "open_cash_drawer_payment_type text not null, " +
                "admin_code text not null, " +
                "cashless_admin_code text not null, " +
                "version integer not null);";
        sqlDatabase.execSQL(sql);

        // menu_id is both the primary key and the foreign key, so a menu has at most one receipt
        // options row.
        sql = "CREATE TABLE MENU_RECEIPT_OPTIONS (" +
                "menu_id integer primary key, " +
                "enabled integer not null, " +
                "address1 text, " +
                "address2 text, " +
                "header text, " +
                "footer text, " +
                "logo text, " +
                "default_receipt_type integer not null, " +
                "printable_payment_type text not null," +
                "merchant_copies integer not null, " +
                "customer_copies integer not null, " +
                "FOREIGN KEY(menu_id) REFERENCES MENU(id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // Holds one set of tender switches per location and menu pair, with each switch stored as
        // an integer.
        sql="CREATE TABLE "
                + "MENU_TENDER_TYPES ("
                + "location_id integer not null, "
                + "menu_id integer not null, "
                + "cash_enabled integer not null, "
                + "fast_cash_enabled integer not null, "
                + "credit_manual_enabled integer not null, "
                + "credit_manual_signature_enabled integer not null, "
                + "credit_swipe_enabled integer not null, "
                + "credit_swipe_signature_enabled integer not null, "
                + "credit_chip_enabled integer not null, "
                + "credit_chip_validation_method integer not null, "
                + "cashless_enabled integer not null, "
                + "cashless_signature_enabled not null, "
                + "FOREIGN KEY (menu_id) "
                + "REFERENCES MENU(id), "
                + "FOREIGN KEY (location_id) "
                + "REFERENCES LOCATION(id), "
                + "PRIMARY KEY (location_id, menu_id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // Each product belongs to one menu; delete_menu removes a menu's products when the menu is
        // deleted.
        sql="CREATE TABLE PRODUCT (" +
                "id integer primary key, " +
                "menu_id int not null, " +
                "display_name text not null, " +
                "description text, " +
                "price double not null, " +
                "tax_rate double not null, " +
                "custom integer not null, " +
                "version int not null, " +
                "FOREIGN KEY(menu_id)" +
                " REFERENCES MENU(id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // Each wristband row points to a location and carries its own status text and a timestamp.
        sql = "CREATE TABLE WRISTBAND (" +
                "id integer primary key, " +
                "tag_uid text not null, " +
                "location_id int not null, " +
                "email text not null, " +
                "status text not null, " +
                "timestamp int not null, " +
                "FOREIGN KEY(location_id)" +
                " REFERENCES LOCATION(id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // A card is identified by its location group plus its first six and last four digits, so
        // the same digits cannot be stored twice in one group. FixCreditCardTable later adds the
        // expiry to this key.
        sql = "CREATE TABLE CREDIT_CARD (" +
                "location_group_id integer not null, " +
                "first_six text not null, " +
                "last_four text not null, " +
                "email text, " +
                "status integer not null, " +
                "FOREIGN KEY(location_group_id)" +
                " REFERENCES LOCATION_GROUP(id), " +
                "PRIMARY KEY(location_group_id, first_six, last_four)"
                + ");";
        sqlDatabase.execSQL(sql);

        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after a tab is
        // deleted.
        sql="CREATE TABLE TAB (" +
                "id integer primary key autoincrement, " +
                "location_id integer not null, " +
                "menu_id integer not null, " +
                "name text not null, " +
                "status integer not null, " +
                "tips real not null, " +
                "service_fee_rate integer not null, " +
                "service_fee_tax_rate real not null, " +
                "coupon real, " +
                "tab_total real, " +
                "items_total_count integer, " +
                "magtek_payment text, " +
                "emv_payment text, " +
                "open_timestamp integer not null, " +
                "close_timestamp integer, " +
                "FOREIGN KEY(menu_id)" +
                " REFERENCES MENU(id), " +
                "FOREIGN KEY(location_id)" +
                " REFERENCES LOCATION(id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // Besides product_id, each line stores the product's version, display name, price and tax
        // rate in its own columns. delete_tab removes lines by tab_id.
        sql="CREATE TABLE TAB_PRODUCTS (" +
                "id integer primary key autoincrement, " +
                "tab_id integer not null, " +
                "product_id integer not null, " +
                "product_version integer not null, " +
                "product_display_name text not null, " +
                "product_price double not null, " +
                "product_tax_rate double not null, " +
                "counter integer not null, " +
                "status integer not null, " +
                "discount_percentage not null, " +
                "unit_price double not null, " +
                "FOREIGN KEY(tab_id)" +
                " REFERENCES TAB(id), " +
                "FOREIGN KEY(product_id)" +
                " REFERENCES PRODUCT(id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // Categories belong to a menu and own pages; deleting a category fires delete_category.
        sql = "CREATE TABLE CATEGORY (" +
                "id integer primary key, " +
                "name text not null, " +
                "menu_id integer not null, " +
                "FOREIGN KEY(menu_id) " +
                "REFERENCES MENU(id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // Each page belongs to one category, and its product placements are removed by
        // delete_page.
        sql = "CREATE TABLE PAGE (" +
                "id integer primary key, " +
                "name text not null, " +
                "category_id integer not null, " +
                "FOREIGN KEY(category_id) " +
                "REFERENCES CATEGORY(id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // UNIQUE(page_id, product_id) lets a product appear at most once on a page; a duplicate
        // insert fails.
        sql = "CREATE TABLE PAGES_PRODUCTS (" +
                "id integer primary key autoincrement, " +
                "page_id integer not null, " +
                "product_id integer not null, " +
                "FOREIGN KEY (page_id) " +
                "REFERENCES PAGE(id), " +
                "FOREIGN KEY (product_id) " +
                "REFERENCES PRODUCT(id), " +
                "UNIQUE (page_id, product_id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // Batched orders hold their full order as JSON and have no foreign keys; order_id must be
        // unique.
        sql = "CREATE TABLE BATCHED_ORDER (" +
                "id integer primary key autoincrement, " +
                "order_id text not null unique, " +
                "order_json text not null, " +
                "menu_id integer not null, " +
                "location_id integer not null" +
                ");";
        sqlDatabase.execSQL(sql);

        // Historical orders add status, timestamp and total to the batched order columns, and have
        // foreign keys to menu and location.
        sql = "CREATE TABLE HISTORICAL_ORDER (" +
                "id integer primary key autoincrement, " +
                "order_id text not null unique, " +
                "order_json text not null, " +
                "menu_id integer not null, " +
                "location_id integer not null, " +
                "status integer not null, " +
                "timestamp integer not null, " +
                "total real not null, " +
                "FOREIGN KEY(menu_id) REFERENCES MENU(id), " +
                "FOREIGN KEY(location_id) REFERENCES LOCATION(id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // COLLATE NOCASE makes comparisons on email, uid and card name ignore ASCII letter case.
        sql = "CREATE TABLE HISTORICAL_ORDER_PAYMENT (" +
                "id integer primary key autoincrement, " +
                "historical_order_id integer not null, " +
                "type integer not null, " +
                "amount real not null, " +
                "email text collate nocase, " +
                "uid text collate nocase, " +
                "credit_card_name text collate nocase, " +
                "credit_card_last_four text, " +
                "signature text," +
                "FOREIGN KEY (historical_order_id) " +
                "REFERENCES HISTORICAL_ORDER(order_id)" +
                ");";
        sqlDatabase.execSQL(sql);

        // VOIDED_ORDER has the same columns as BATCHED_ORDER; AddVoidReason later adds
        // void_reason.
        sql = "CREATE TABLE VOIDED_ORDER (" +
                "id integer primary key autoincrement, " +
                "order_id text not null unique, " +
                "order_json text not null, " +
                "menu_id integer not null, " +
                "location_id integer not null" +
                ");";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {
        // The deletes have no WHERE, so deleting any company empties every listed table. Children
        // go before parents, for example PAGES_PRODUCTS, then PAGE, then CATEGORY. BATCHED_ORDER
        // and VOIDED_ORDER are not listed and keep their rows.
        String sql = "CREATE TRIGGER delete_company BEFORE DELETE ON " +
                "COMPANY BEGIN " +
                " DELETE FROM PAGES_PRODUCTS;" +
                " DELETE FROM PAGE;" +
                " DELETE FROM CATEGORY;" +
                " DELETE FROM HISTORICAL_ORDER_PAYMENT;" +
                " DELETE FROM HISTORICAL_ORDER;" +
                " DELETE FROM TAB_PRODUCTS;" +
                " DELETE FROM TAB;" +
                " DELETE FROM CREDIT_CARD;" +
                " DELETE FROM WRISTBAND;" +
                " DELETE FROM PRODUCT;" +
                " DELETE FROM MENU_TENDER_TYPES;" +
                " DELETE FROM MENU_RECEIPT_OPTIONS;" +
                " DELETE FROM MENU;" +
                " DELETE FROM LOCATIONS_MENUS;" +
                " DELETE FROM LOCATIONS_USERS;" +
                " DELETE FROM LOCATION_GROUPS_LOCATIONS;" +
                " DELETE FROM LOCATION;" +
                " DELETE FROM USER;" +
                " DELETE FROM COMPANIES_LOCATION_GROUPS;" +
                " DELETE FROM LAST_UPDATED_DATE;" +
                " DELETE FROM LOCATION_GROUP;" +
                " END;";
        sqlDatabase.execSQL(sql);

        // SQLite fires triggers from inside other triggers. For example, deleting menu 7 removes
        // PRODUCT and CATEGORY rows with menu_id 7, each category removal fires delete_category,
        // and that in turn fires delete_page.
        sql = "CREATE TRIGGER delete_menu BEFORE DELETE ON " +
                "MENU BEGIN " +
                " DELETE FROM PRODUCT WHERE " +
                "menu_id = old.id;" +
                " DELETE FROM CATEGORY WHERE " +
                "menu_id = old.id;" +
                " END;";
        sqlDatabase.execSQL(sql);

        // Removes a category's pages, and each page removal then fires delete_page.
        sql = "CREATE TRIGGER delete_category BEFORE DELETE ON " +
                "CATEGORY BEGIN " +
                " DELETE FROM PAGE WHERE " +
                "category_id = old.id;" +
                " END;";
        sqlDatabase.execSQL(sql);

        // Removes the product placements of the page being deleted.
        sql = "CREATE TRIGGER delete_page BEFORE DELETE ON " +
                "PAGE BEGIN " +
                " DELETE FROM PAGES_PRODUCTS WHERE " +
                "page_id = old.id;" +
                " END;";
        sqlDatabase.execSQL(sql);

        // Removes a tab's lines before the tab row itself is deleted.
        sql = "CREATE TRIGGER delete_tab BEFORE DELETE ON " +
                "TAB BEGIN " +
                " DELETE FROM TAB_PRODUCTS WHERE " +
                "tab_id = old.id;" +
                " END;";
        sqlDatabase.execSQL(sql);
    }
}
