/*
 * Recreates CASHLESS_TAG with email and ol_* columns tied to a location group, which discards
 * every stored tag. It then blanks the cashless tag list value in LAST_UPDATED_DATE.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class ChangeCashlessTagTable extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        String sql = "DROP TABLE CASHLESS_TAG";
        sqlDatabase.execSQL(sql);

        sql = "CREATE TABLE CASHLESS_TAG ("
                + "id integer primary key, "
                + "uid text not null, "
                + "location_group_id integer not null, "
                + "email text not null, "
                + "ol_status integer not null, "
                + "ol_pin text, "
                + "ol_patron_profile_id integer, "
                + "FOREIGN KEY (location_group_id) "
                + "REFERENCES LOCATION_GROUP(id)"
                + ");";

        sqlDatabase.execSQL(sql);

        // This has no WHERE, so every company and location group row gets '' for
        // cashless_tag_list, matching the table that was just emptied.
        sql = "UPDATE LAST_UPDATED_DATE SET " +
                "cashless_tag_list = '';";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {

    }
}
