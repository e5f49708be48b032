/*
 * Base for one schema migration step: a subclass supplies its table statements and its trigger
 * statements, and executeUpgradeStatements runs them in that order on the given database.
 * columnExists lets a step check for a column before it acts on it.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * One schema migration step. BaseDao runs the steps in version order inside the transaction of
 * SQLiteOpenHelper, so a failing statement rolls the whole upgrade back.
 */
public abstract class AndroidDatabaseUpgrade {

    /**
     * Tables first, so the triggers of a step can refer to the tables the same step creates.
     */
    public void executeUpgradeStatements(SQLiteDatabase db) {
        upgradeTables(db);
        upgradeTriggers(db);
    }

    protected abstract void upgradeTables(SQLiteDatabase db);

    protected abstract void upgradeTriggers(SQLiteDatabase db);

    /**
     * Whether the table has a column of that name (SQLite compares names without case).
     */
    protected boolean columnExists(SQLiteDatabase db, String table, String column) {
        return DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM pragma_table_info(?) WHERE name = ? COLLATE NOCASE",
                new String[]{table, column}) > 0;
    }
}
