/*
 * Schema upgrade that creates the BATCHED_LOGS table, where each row has an autoincrement id, a
 * required integer type and required JSON text. It adds no triggers.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddBatchedLogsTable extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        String newBatchedLogs = "CREATE TABLE BATCHED_LOGS (" +
                "id integer primary key autoincrement, " +
                "type integer not null, " +
                "json text not null" +
                ");";

        db.execSQL(newBatchedLogs);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }
}
