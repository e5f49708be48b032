/*
 * Keeps voided orders as a queue in the VOIDED_ORDER table. Each row holds an order id, the
 * order's JSON, menu and location ids, the void reason stored as its enum ordinal, and an optional
 * error type and message. peek returns one row whose error_type is still null, and
 * markAsOrderError sets that column so later peeks skip the row. The public methods lock on the
 * class object, so they run one at a time across all instances, and each one closes its database
 * handle before returning.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.enums.OrderErrorType;
import com.garbevia.bestring.enums.VoidReason;
import com.garbevia.bestring.models.VoidedOrder;

public class VoidedOrderDao extends BaseDao<VoidedOrder> {
    private static final String ORDER_ID_COLUMN = "order_id";
    private static final String ORDER_JSON_COLUMN = "order_json";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String VOID_REASON_COLUMN = "void_reason";
    private static final String ERROR_TYPE_COLUMN = "error_type";
    private static final String ERROR_MESSAGE_COLUMN = "error_message";
    private static final String TAG = VoidedOrderDao.class.getName();

    public VoidedOrderDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "VOIDED_ORDER";
    }

    @Override
    protected String getInsertStatementString() {
        return "INSERT INTO " + this.getTableName() + " (order_id,order_json,menu_id,location_id,void_reason,error_type,error_message) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(VoidedOrder object, SQLiteStatement statement) {
        statement.bindString(1, object.getOrderId());
        statement.bindString(2, object.getOrderJson());
        statement.bindLong(3, object.getMenuId());
        statement.bindLong(4, object.getLocationId());
        // The void reason is stored as its ordinal, so reordering VoidReason constants, or
        // inserting new ones, changes what existing rows decode to in getObject.
        statement.bindLong(5, object.getVoidReason().ordinal());

        // The error type is stored by its name and the message as plain text; either one is bound
        // as SQL NULL when absent, and a NULL error_type is what peek uses to select pending rows.
        if (object.getErrorType() != null) {
            statement.bindString(6, object.getErrorType().name());
        } else {
            statement.bindNull(6);
        }

        if (object.getErrorMessage() != null) {
            statement.bindString(7, object.getErrorMessage());
        } else {
            statement.bindNull(7);
        }
    }

    @Override
    protected String getUpdateStatementString() {
        return null;
    }

    @Override
    protected void fillInUpdateStatement(VoidedOrder object, SQLiteStatement statement) {
    }

    @Override
    protected VoidedOrder getObject(Cursor cursor) {
        VoidedOrder object = new VoidedOrder();
        object.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        object.setOrderId(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_ID_COLUMN)));
        object.setOrderJson(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_JSON_COLUMN)));
        object.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        object.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        // The stored ordinal indexes VoidReason.values(); a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        object.setVoidReason(VoidReason.values()[cursor.getInt(cursor.getColumnIndexOrThrow(VOID_REASON_COLUMN))]);

        String errorType = cursor.getString(cursor.getColumnIndexOrThrow(ERROR_TYPE_COLUMN));
        // A NULL column comes back as null and leaves the error type unset, while a stored name
        // that matches no OrderErrorType constant makes valueOf throw IllegalArgumentException.
        if (errorType != null) {
            object.setErrorType(OrderErrorType.valueOf(errorType));
        }

        object.setErrorMessage(cursor.getString(cursor.getColumnIndexOrThrow(ERROR_MESSAGE_COLUMN)));
        return object;
    }

    @Override
    protected void loadChildren(VoidedOrder object) {
    }

    @Override
    protected void saveChildren(VoidedOrder object, SQLiteDatabase db) throws SQLiteException {
    }

    public long getBatchedVoidsCount() {
        // Counts every row, including rows already marked with an error, using
        // DatabaseUtils.queryNumEntries.
        synchronized (VoidedOrderDao.class) {
            SQLiteDatabase db = this.getReadableDatabase();
            long res = DatabaseUtils.queryNumEntries(db, this.getTableName());
            db.close();

            return res;
        }
    }

    public VoidedOrder peek() {
        synchronized (VoidedOrderDao.class) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;

            try {
                String query = "SELECT * FROM " + this.getTableName() + " WHERE error_type IS NULL LIMIT 1";
                cursor = db.rawQuery(query, null);
                // When no pending row exists, moveToFirst returns false and reading the cursor in
                // getObject throws; the catch logs the exception and the method then returns null.
                cursor.moveToFirst();

                return this.getObject(cursor);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            } finally {
                // Runs on every path, including the return inside try, so the cursor is always
                // closed before the database handle.
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }

            return null;
        }
    }

    public void markAsOrderError(VoidedOrder voidedOrder, OrderErrorType errorType, String errorMessage) {
        synchronized (VoidedOrderDao.class) {
            SQLiteDatabase db = this.getWritableDatabase();

            try {
                // The match is on order_id, not id, so every row with that order id is marked. A
                // null errorType throws NullPointerException at name(), and the finally block
                // still closes the database.
                String update = "UPDATE " + this.getTableName() + " SET error_type = ?, error_message = ? WHERE order_id = ?";
                db.execSQL(update, new String[]{errorType.name(), errorMessage, voidedOrder.getOrderId()});
            } finally {
                db.close();
            }
        }
    }
}
