/*
 * Stores log entries as JSON text rows in BATCHED_LOGS and keeps the table to at most 500 rows.
 * Every single save inserts the row and then deletes the oldest rows above the cap. Counting,
 * trimming and single saves lock on the class object. That lock is separate from the instance lock
 * that BaseDao's synchronized methods take. Reads go through BaseDao's finder, with a row limit
 * and no ORDER BY.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.BatchedLog;

import java.util.List;

public class BatchedLogDao extends BaseDao<BatchedLog> {

    private static final String JSON_COLUMN = "json";
    /**
     * The number of newest rows that trimToCap keeps.
     */
    private static final int MAX_BATCHED_LOGS = 500;

    public BatchedLogDao(Context context) {
        super(context);
    }

    public BatchedLogDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "BATCHED_LOGS";
    }

    @Override
    protected String getInsertStatementString() {
        return "INSERT INTO " + getTableName() + " (" + JSON_COLUMN + ") VALUES (?)";
    }

    @Override
    protected void fillInInsertStatement(BatchedLog model, SQLiteStatement insertStatement) {
        insertStatement.bindString(1, model.getJson());
    }

    @Override
    protected String getUpdateStatementString() {
        return "UPDATE " + getTableName() + " SET "
                + JSON_COLUMN + " = ? "
                + " WHERE " + ID_COLUMN + " = ? ";
    }

    @Override
    protected void fillInUpdateStatement(BatchedLog model, SQLiteStatement updateStatement) {
        updateStatement.bindString(1, model.getJson());
        updateStatement.bindLong(2, model.getId());
    }

    @Override
    protected BatchedLog getObject(Cursor c) {
        BatchedLog model = new BatchedLog();
        model.setId(c.getLong(c.getColumnIndexOrThrow(ID_COLUMN)));
        model.setJson(c.getString(c.getColumnIndexOrThrow(JSON_COLUMN)));
        return model;
    }

    @Override
    protected void loadChildren(BatchedLog model) {

    }

    @Override
    protected void saveChildren(BatchedLog model, SQLiteDatabase database) throws SQLiteException {

    }

    public long getBatchedLogsCount() {
        // Locking on the class object keeps the count from running at the same time as a trim or
        // save made through any BatchedLogDao instance.
        synchronized (BatchedLogDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            long count = DatabaseUtils.queryNumEntries(db, getTableName());
            db.close();
            return count;
        }
    }

    public List<BatchedLog> find20() {
        return findN(20);
    }

    /**
     * No ORDER BY is passed, so SQLite picks which rows fill the limit.
     */
    public List<BatchedLog> findN(int limit) {
        return find(new SqlRestrictionsWrapper(), null, limit);
    }

    public void trimToCap() {
        synchronized (BatchedLogDao.class) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                // Finds the id of the 501st newest row and deletes it along with every older row.
                // For example, with ids 1 to 502 the subquery returns 2, so ids 1 and 2 go and 500
                // rows remain. With 500 rows or fewer, the subquery yields NULL and nothing is
                // deleted.
                database.execSQL("DELETE FROM " + getTableName() + " WHERE " + ID_COLUMN
                        + " <= (SELECT " + ID_COLUMN + " FROM " + getTableName()
                        + " ORDER BY " + ID_COLUMN + " DESC LIMIT 1 OFFSET " + MAX_BATCHED_LOGS + ")");
            } finally {
                database.close();
            }
        }
    }

    @Override
    public void save(BatchedLog model) throws SQLiteException {
        synchronized (BatchedLogDao.class) {
            super.save(model);
            trimToCap();
        }
    }

}
