/*
 * Schema upgrade step that creates EXO_STATION, whose company, tablet, location, group, menu and
 * user id columns may be NULL and declare no foreign keys.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddEXOStationTable extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // IF NOT EXISTS makes a rerun leave an existing table and its rows untouched instead of
        // failing.
        String statement = "CREATE TABLE IF NOT EXISTS EXO_STATION ("
            + "id integer primary key, "
            + "name text not null, "
            + "permanent_id text not null, "
            + "company_id integer, "
            + "tablet_id integer, "
            + "location_id integer, "
            + "location_group_id integer, "
            + "menu_id integer, "
            + "user_id integer);";
        db.execSQL(statement);        
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //no triggers for this change
    }
}
