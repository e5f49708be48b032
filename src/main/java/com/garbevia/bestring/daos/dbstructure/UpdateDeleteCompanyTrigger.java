/*
 * Redefines the COMPANY delete trigger so that deleting any COMPANY row empties twenty other
 * tables completely.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class UpdateDeleteCompanyTrigger extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        String sql = "DROP TRIGGER IF EXISTS delete_company;";
        db.execSQL(sql);

        // No delete filters on old.id, so each table loses all its rows, not only rows linked to
        // the deleted company. The list empties PAGES_PRODUCTS before PAGE,
        // HISTORICAL_ORDER_PAYMENT before HISTORICAL_ORDER and TAB_PRODUCTS before TAB.
        sql = "CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY BEGIN" +
            "  DELETE FROM PAGES_PRODUCTS;" +
            "  DELETE FROM PAGE;" +
            "  DELETE FROM CATEGORY;" +
            "  DELETE FROM HISTORICAL_ORDER_PAYMENT;" +
            "  DELETE FROM HISTORICAL_ORDER;" +
            "  DELETE FROM TAB_PRODUCTS;" +
            "  DELETE FROM TAB;" +
            "  DELETE FROM CREDIT_CARD;" +
            "  DELETE FROM PRODUCT;" +
            "  DELETE FROM MENU_TENDER_TYPES;" +
            "  DELETE FROM MENU_RECEIPT_OPTIONS;" +
            "  DELETE FROM MENU;" +
            "  DELETE FROM LOCATIONS_MENUS;" +
            "  DELETE FROM LOCATIONS_USERS;" +
            "  DELETE FROM LOCATION_GROUPS_LOCATIONS;" +
            "  DELETE FROM LOCATION;" +
            "  DELETE FROM USER;" +
            "  DELETE FROM COMPANIES_LOCATION_GROUPS;" +
            "  DELETE FROM LAST_UPDATED_DATE;" +
            "  DELETE FROM LOCATION_GROUP;" +
            " END;";
        db.execSQL(sql);
    }

}
