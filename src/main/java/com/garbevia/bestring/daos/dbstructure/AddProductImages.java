/*
 * Adds product_image_enabled to MENU and image_url to PRODUCT, both NOT NULL integers defaulting
 * to 0.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddProductImages extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        // The MENU column is added first; if it throws, PRODUCT is not altered.
        String sqlStatement = "ALTER TABLE MENU ADD COLUMN product_image_enabled integer not null default 0";
        database.execSQL(sqlStatement);

        sqlStatement = "ALTER TABLE PRODUCT ADD COLUMN image_url integer not null default 0";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // No trigger updates
    }
}
