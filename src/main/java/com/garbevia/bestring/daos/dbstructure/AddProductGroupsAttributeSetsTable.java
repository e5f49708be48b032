/*
 * Creates the PRODUCT_GROUPS_ATTRIBUTE_SETS link table and a trigger that removes its rows when
 * their product group is deleted.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddProductGroupsAttributeSetsTable extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase database) {
        // The composite primary key allows each attribute set to be linked once per group, so
        // inserting the same pair twice fails. priority is NOT NULL with no default, so every
        // insert must supply it.
        String sqlStatement = "CREATE TABLE PRODUCT_GROUPS_ATTRIBUTE_SETS (product_group_id " +
                "integer not null, attribute_set_id integer not null, priority integer not null, " +
                "FOREIGN KEY (product_group_id) REFERENCES PRODUCT_GROUP(id)," +
                "PRIMARY KEY (product_group_id, attribute_set_id));";
        database.execSQL(sqlStatement);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase database) {
        // The BEFORE DELETE trigger clears the link rows for old.id before the PRODUCT_GROUP row
        // goes. For example, deleting group 5 first removes every row with product_group_id = 5.
        final String sqlStatement = "CREATE TRIGGER " +
                "delete_product_group BEFORE DELETE ON PRODUCT_GROUP " +
                "BEGIN" +
                "  DELETE FROM PRODUCT_GROUPS_ATTRIBUTE_SETS WHERE " +
                "product_group_id = old.id; " +
                "END;";
        database.execSQL(sqlStatement);
    }
}
