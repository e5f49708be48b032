/*
 * Replaces the LOCATION_GROUP delete trigger so that removing a group also removes its CLOUD_TAB
 * rows along with its CASHLESS_TAG rows, and drops the delete_location trigger without recreating
 * it; no table changes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class FixDeleteLocationTriggerForCloudTabs extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        String sql = "DROP TRIGGER IF EXISTS delete_location;";
        db.execSQL(sql);

        sql = "DROP TRIGGER IF EXISTS delete_location_group;";
        db.execSQL(sql);

        // Both triggers are dropped above because this CREATE TRIGGER has no IF NOT EXISTS and
        // would fail if delete_location_group were still present.
        sql = "CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP BEGIN" +
            "  DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id;" +
            "  DELETE FROM CLOUD_TAB WHERE location_group_id = old.id;" +
            " END;";
        db.execSQL(sql);
    }

}
