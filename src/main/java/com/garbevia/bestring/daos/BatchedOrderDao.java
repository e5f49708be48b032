/*
 * Persists batched orders as rows of one SQLite table and serves them back as a work queue. save
 * and delete change rows and then broadcast the new total row count so listeners can refresh. peek
 * returns the first order with no recorded error, and findFinalize returns the lowest-id order
 * flagged to finalize an open order. markAsOrderError records a failure on an order, after which
 * peek skips it. Every method that touches the database locks on the class object, and save and
 * delete also lock the instance, so writes from different DAO instances are serialised; each opens
 * its own database handle and closes it before returning.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.enums.OrderErrorType;
import com.garbevia.bestring.models.BatchedOrder;

/**
 * Data access object for the BATCHED_ORDER table
 */
public class BatchedOrderDao extends BaseDao<BatchedOrder> {


    private static final String TAG = BatchedOrderDao.class.getName();
    /**
     * Column names are used both to build SQL and to look up cursor columns in getObject, so they
     * must match the table schema exactly.
     */
    private static final String ORDER_ID_COLUMN = "order_id";
    private static final String ORDER_JSON_COLUMN = "order_json";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String FINALIZE_OPEN_ORDER_COLUMN = "finalize_open_order";
    private static final String ERROR_TYPE_COLUMN = "error_type";
    private static final String ERROR_MESSAGE_COLUMN = "error_message";
    private static final String EXPIRES_AT_COLUMN = "expires_at";


    public BatchedOrderDao(Context context) {
        super(context);
    }


    @Override
    protected String getTableName() {
        return "BATCHED_ORDER";
    }


    @Override
    public void save(BatchedOrder object) throws SQLiteException {
        // The class lock serialises this write with the queue methods below, which lock only on
        // the class; the instance lock nests inside it.
        synchronized (BatchedOrderDao.class) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    // The compiled insert is handed, together with the open handle, to the base
                    // class save, so the row is written inside this transaction.
                    SQLiteStatement save = db.compileStatement(getInsertStatementString());
                    super.save(save, object, db);
                    db.setTransactionSuccessful();
                    Intent intent = new Intent();
                    intent.setAction("com.garbevia.bestring.broadcast.BATCHED_COUNT_CHANGED");
                    // The count is read after setTransactionSuccessful but before endTransaction,
                    // on the same handle, so it already includes the new row; if the broadcast
                    // throws, the insert still commits because the transaction is already marked
                    // successful.
                    long count = DatabaseUtils.queryNumEntries(db, getTableName());
                    intent.putExtra("com.garbevia.bestring.extra.BATCHED_ORDERS_COUNT", count);
                    getContext().sendBroadcast(intent);
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }


    @Override
    public void delete(BatchedOrder object) {
        synchronized (BatchedOrderDao.class) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                try {
                    // Matches on order id rather than row id, so every row carrying that order id
                    // is removed.
                    int rowsDeleted = db.delete(getTableName(), ORDER_ID_COLUMN + " = ?", new String[]{object.getOrderId()});
                    // A broadcast goes out only when a row was actually removed, so deleting an
                    // unknown order is silent.
                    if (rowsDeleted > 0) {
                        Intent intent = new Intent();
                        intent.setAction("com.garbevia.bestring.broadcast.BATCHED_COUNT_CHANGED");
                        long count = DatabaseUtils.queryNumEntries(db, getTableName());
                        intent.putExtra("com.garbevia.bestring.extra.BATCHED_ORDERS_COUNT", count);
                        getContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // Errors are logged and swallowed; the caller is not told that the delete
                    // failed.
                    Log.e(TAG, e.toString());
                } finally {
                    db.close();
                }
            }
        }
    }


    @Override
    protected String getInsertStatementString() {
        // The id column is left out, so the database assigns it; the column order here fixes the
        // bind indexes used in fillInInsertStatement.
        String sql = "INSERT INTO " + getTableName()
                + " (" + ORDER_ID_COLUMN + ","
                + ORDER_JSON_COLUMN + ","
                + MENU_ID_COLUMN + ","
                + LOCATION_ID_COLUMN + ","
                + ERROR_TYPE_COLUMN + ","
                + ERROR_MESSAGE_COLUMN + ","
                + FINALIZE_OPEN_ORDER_COLUMN + ","
                + EXPIRES_AT_COLUMN
                + ") VALUES (?,?,?,?,?,?,?,?)";

        return sql;
    }


    @Override
    protected void fillInInsertStatement(BatchedOrder object, SQLiteStatement save) {
        // Order id and order JSON must be non-null, because SQLiteStatement.bindString rejects
        // null.
        save.bindString(1, object.getOrderId());
        save.bindString(2, object.getOrderJson());
        save.bindLong(3, object.getMenuId());
        save.bindLong(4, object.getLocationId());
        if (object.getErrorType() != null) {
            // The enum is stored by its constant name and read back with valueOf, so renaming a
            // constant makes existing rows unreadable.
            save.bindString(5, object.getErrorType().name());
        } else {
            save.bindNull(5);
        }
        if (object.getErrorMessage() != null) {
            save.bindString(6, object.getErrorMessage());
        } else {
            save.bindNull(6);
        }
        // The flag is stored as 1 for true and 0 for false, which getObject and findFinalize
        // compare against.
        save.bindLong(7, object.isFinalizeOpenOrder() ? (long) 1 : (long) 0);
        save.bindLong(8, object.getExpiresAt());
    }


    @Override
    protected String getUpdateStatementString() {
        // No update SQL is provided; rows change only through markAsOrderError or by the
        // delete-and-insert in moveOrderToEnd.
        return null;
    }


    @Override
    protected void fillInUpdateStatement(BatchedOrder object, SQLiteStatement save) {
    }


    @Override
    protected BatchedOrder getObject(Cursor cursor) {
        BatchedOrder batchedOrder = new BatchedOrder();
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column, so a
        // SELECT that omits one fails here.
        batchedOrder.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        batchedOrder.setOrderId(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_ID_COLUMN)));
        batchedOrder.setOrderJson(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_JSON_COLUMN)));
        batchedOrder.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        batchedOrder.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        String errorTypeString = cursor.getString(cursor.getColumnIndexOrThrow(ERROR_TYPE_COLUMN));
        if (errorTypeString != null) {
            // valueOf throws IllegalArgumentException for a stored name that is no longer a
            // constant; a NULL column leaves the error type unset.
            batchedOrder.setErrorType(OrderErrorType.valueOf(errorTypeString));
        }
        batchedOrder.setErrorMessage(cursor.getString(cursor.getColumnIndexOrThrow(ERROR_MESSAGE_COLUMN)));
        // Only a stored value of exactly 1 reads back as true.
        batchedOrder.setFinalizeOpenOrder(cursor.getInt(cursor.getColumnIndexOrThrow(FINALIZE_OPEN_ORDER_COLUMN)) == 1 ? true : false);
        batchedOrder.setExpiresAt(cursor.getLong(cursor.getColumnIndexOrThrow(EXPIRES_AT_COLUMN)));

        return batchedOrder;
    }


    /**
     * Batched orders have no child rows, so loading and saving children do nothing.
     */
    @Override
    protected void loadChildren(BatchedOrder object) {
    }


    @Override
    protected void saveChildren(BatchedOrder object, SQLiteDatabase db) throws SQLiteException {
    }


    public long getBatchedOrdersCount() {
        // Locks on the class rather than the instance, so these queue methods serialise with each
        // other and with save and delete across DAO instances.
        synchronized (BatchedOrderDao.class) {
            // Counts all rows, including those marked with an error, so the result can exceed the
            // number of orders peek will hand out.
            SQLiteDatabase db = getReadableDatabase();
            long count = DatabaseUtils.queryNumEntries(db, getTableName());
            db.close();

            return count;
        }
    }


    /**
     * Retrieves but does not remove items from the top of the queue.
     *
     * @return BatchedOrder
     */
    public BatchedOrder peek() {
        synchronized (BatchedOrderDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            // Rows with an error type are excluded; LIMIT 1 takes whichever matching row the query
            // yields first.
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE " + ERROR_TYPE_COLUMN + " IS NULL" + " LIMIT 1", null)) {
                // On an empty result moveToFirst returns false and the first read in getObject
                // throws, which the catch turns into null.
                cursor.moveToFirst();
                return getObject(cursor);
            } catch (Exception e) {
                // Unlike findFinalize, the failure is not logged, so null here covers both an
                // empty queue and any query error.
                return null;
            } finally {
                db.close();
            }
        }
    }


    /**
     * Saves a BatchedOrder object to the end of the line.
     *
     * @param orderLast BatchedOrder object to be saved
     */
    public void moveOrderToEnd(BatchedOrder orderLast) throws SQLiteException {
        synchronized (BatchedOrderDao.class) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                // The delete and the re-insert share one transaction, so other readers never see
                // the order missing or doubled.
                db.beginTransaction();
                db.delete(getTableName(), ORDER_ID_COLUMN + " = ?", new String[]{orderLast.getOrderId()});
                // Clears the old key on the object; since the insert does not list id, the new row
                // receives an id from the database.
                orderLast.setId(0);
                SQLiteStatement saveLast = db.compileStatement(getInsertStatementString());
                super.save(saveLast, orderLast, db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }


    /**
     * Finds the first batched order that is marked to finalize an open order.
     *
     * @return The next batched order to finalize, or null if there is none.
     */
    public BatchedOrder findFinalize() {
        synchronized (BatchedOrderDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            // Does not filter on error type, so an order already marked failed can still be
            // returned here; ORDER BY id picks the lowest id.
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE " + FINALIZE_OPEN_ORDER_COLUMN + " = 1 ORDER BY id LIMIT 1", null)) {
                return cursor.moveToFirst() ? getObject(cursor) : null;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return null;
            } finally {
                db.close();
            }
        }
    }


    public void markAsOrderError(BatchedOrder orderFailed, OrderErrorType errorType, String errorMessage) {
        synchronized (BatchedOrderDao.class) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                String sql = "UPDATE " + getTableName()
                        + " SET " + ERROR_TYPE_COLUMN + " = ?, " + ERROR_MESSAGE_COLUMN + " = ?" + " WHERE " + ORDER_ID_COLUMN + " = ?";
                // errorType must be non-null because name() is called on it; the update matches by
                // order id, and once error_type is set, peek no longer returns that order.
                db.execSQL(sql, new String[]{errorType.name(), errorMessage, orderFailed.getOrderId()});
            } finally {
                db.close();
            }
        }

    }
}
