/*
 * Schema upgrade that replaces the WRISTBAND table with CASHLESS_TAG, keyed on a tag's uid
 * together with its location group. It also adds a reverse_uid_enabled flag to LOCATION_GROUP and
 * a cashless_tag_list text to LAST_UPDATED_DATE, and installs a trigger that removes a location
 * group's tags.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCashless extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String reverseUid = "ALTER TABLE LOCATION_GROUP ADD COLUMN reverse_uid_enabled integer not null default 0";
        db.execSQL(reverseUid);

        String cashlessTagList = "ALTER TABLE LAST_UPDATED_DATE ADD COLUMN cashless_tag_list text not null default ''";
        db.execSQL(cashlessTagList);

        // Because the key combines uid with location_group_id, the same uid can appear once in
        // each location group.
        String cashlessTag = "CREATE TABLE CASHLESS_TAG (" +
                "uid text not null, " +
                "location_group_id integer not null, " +
                "email text not null, " +
                "ol_status integer not null, " +
                "ol_pin text not null, " +
                "ol_patron_profile_id text, " +
                "FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id), " +
                "PRIMARY KEY (uid, location_group_id)" +
                ");";
        db.execSQL(cashlessTag);

        String dropWristband = "DROP TABLE WRISTBAND;";
        db.execSQL(dropWristband);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Firing BEFORE DELETE removes the tag rows that reference the group through the foreign
        // key before the group row itself goes.
        String deleteCashLessTag = "CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP " +
                "BEGIN " +
                " DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id; " +
                "END;";
        db.execSQL(deleteCashLessTag);
    }
}
