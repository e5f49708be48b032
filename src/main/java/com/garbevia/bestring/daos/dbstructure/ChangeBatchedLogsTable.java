/*
 * Replaces BATCHED_LOGS with a table of autoincrement ids and json text. Dropping the table
 * discards every log already stored.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class ChangeBatchedLogsTable extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        // There is no IF EXISTS, so this statement fails unless BATCHED_LOGS exists when the
        // upgrade runs.
        String sql = "DROP TABLE BATCHED_LOGS;";
        sqlDatabase.execSQL(sql);

        sql = "CREATE TABLE BATCHED_LOGS (" +
                "id integer primary key autoincrement, " +
                "json text not null" + ");";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {

    }
}
