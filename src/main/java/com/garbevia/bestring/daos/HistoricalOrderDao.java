/*
 * Stores order-history rows and their payments, and runs the paged history and search queries.
 * Status and type are stored by ordinal, the error type by enum name, and the total as a decimal
 * string. Updates match on order_id rather than the row id, and change only status, type and the
 * two error columns. Payments are children: loadChildren fetches them through a payment DAO using
 * the order id string, and saveChildren writes each one through a single compiled insert on the
 * caller's database handle. markAsOrderError writes the error columns directly, outside the update
 * path.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.HistoricalOrderType;
import com.garbevia.bestring.enums.OrderErrorType;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.HistoricalOrderPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HistoricalOrderDao extends BaseDao<HistoricalOrder> {
    private static final String ORDER_ID_COLUMN = "order_id";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String ORDER_JSON_COLUMN = "order_json";
    private static final String STATUS_COLUMN = "status";
    private static final String TIMESTAMP_COLUMN = "timestamp";
    private static final String TOTAL_COLUMN = "total";
    private static final String TYPE_COLUMN = "type";
    private static final String ERROR_TYPE_COLUMN = "error_type";
    private static final String ERROR_MESSAGE_COLUMN = "error_message";

    public HistoricalOrderDao(Context context) {
        super(context);
    }

    public HistoricalOrderDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "HISTORICAL_ORDER";
    }

    @Override
    protected String getInsertStatementString() {
        // A plain INSERT with no id column; getObject still reads an id, so that value is whatever
        // the table assigns. The ten columns here fix the bind indexes 1 to 10.
        return new StringBuilder()
                .append("INSERT INTO ").append(getTableName()).append(" (")
                .append(ORDER_ID_COLUMN).append(",")
                .append(ORDER_JSON_COLUMN).append(",")
                .append(MENU_ID_COLUMN).append(",")
                .append(LOCATION_ID_COLUMN).append(",")
                .append(STATUS_COLUMN).append(",")
                .append(TIMESTAMP_COLUMN).append(",")
                .append(TOTAL_COLUMN).append(",")
                .append(TYPE_COLUMN).append(",")
                .append(ERROR_TYPE_COLUMN).append(",")
                .append(ERROR_MESSAGE_COLUMN)
                .append(") VALUES (?,?,?,?,?,?,?,?,?,?)")
                .toString();
    }

    @Override
    protected void fillInInsertStatement(HistoricalOrder object, SQLiteStatement insertStatement) {
        // Order id, JSON, status, total and type are used without null checks, so each must be set
        // before saving.
        insertStatement.bindString(1, object.getOrderId());
        insertStatement.bindString(2, object.getOrderJson());
        insertStatement.bindLong(3, object.getMenuId());
        insertStatement.bindLong(4, object.getLocationId());
        insertStatement.bindLong(5, object.getStatus().ordinal());
        insertStatement.bindLong(6, object.getTimestamp());
        // The total is stored as text, e.g. 23.40 as "23.40", and getObject rebuilds it with new
        // BigDecimal, keeping the scale.
        insertStatement.bindString(7, object.getTotal().toString());
        insertStatement.bindLong(8, object.getType().ordinal());

        // The error type is stored by name rather than ordinal, so reordering OrderErrorType is
        // harmless but renaming a constant makes valueOf throw when the row is read; null becomes
        // a SQL NULL.
        if (object.getErrorType() != null) {
            insertStatement.bindString(9, object.getErrorType().name());
        } else {
            insertStatement.bindNull(9);
        }

        if (object.getErrorMessage() != null) {
            insertStatement.bindString(10, object.getErrorMessage());
        } else {
            insertStatement.bindNull(10);
        }
    }

    @Override
    protected String getUpdateStatementString() {
        // Only status, type and the error columns change; the WHERE is on order_id, so every row
        // sharing that order id is updated.
        return new StringBuilder()
                .append("UPDATE ").append(getTableName()).append(" SET ")
                .append(STATUS_COLUMN).append(" = ?, ")
                .append(TYPE_COLUMN).append(" = ?, ")
                .append(ERROR_TYPE_COLUMN).append(" = ?, ")
                .append(ERROR_MESSAGE_COLUMN).append(" = ? ")
                .append(" WHERE order_id = ?")
                .toString();
    }

    @Override
    protected void fillInUpdateStatement(HistoricalOrder object, SQLiteStatement updateStatement) {
        // Parameters follow the SET order, with the order id bound last at 5 for the WHERE clause.
        updateStatement.bindLong(1, object.getStatus().ordinal());
        updateStatement.bindLong(2, object.getType().ordinal());

        if (object.getErrorType() != null) {
            updateStatement.bindString(3, object.getErrorType().name());
        } else {
            updateStatement.bindNull(3);
        }

        if (object.getErrorMessage() != null) {
            updateStatement.bindString(4, object.getErrorMessage());
        } else {
            updateStatement.bindNull(4);
        }

        updateStatement.bindString(5, object.getOrderId());
    }

    @Override
    protected HistoricalOrder getObject(Cursor cursor) {
        HistoricalOrder order = new HistoricalOrder();
        order.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        order.setOrderId(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_ID_COLUMN)));
        order.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        order.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        order.setOrderJson(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_JSON_COLUMN)));
        order.setStatus(OrderStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        order.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP_COLUMN)));
        order.setTotal(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(TOTAL_COLUMN))));
        order.setType(HistoricalOrderType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TYPE_COLUMN))]);

        // A NULL column yields a null string, leaving the error type unset instead of calling
        // valueOf.
        String errorTypeString = cursor.getString(cursor.getColumnIndexOrThrow(ERROR_TYPE_COLUMN));
        if (errorTypeString != null) {
            order.setErrorType(OrderErrorType.valueOf(errorTypeString));
        }

        order.setErrorMessage(cursor.getString(cursor.getColumnIndexOrThrow(ERROR_MESSAGE_COLUMN)));

        return order;
    }

    @Override
    protected void loadChildren(HistoricalOrder object) {
        HistoricalOrderPaymentDao paymentDao = new HistoricalOrderPaymentDao(getContext());

        // The example carries only the order id string, so payments are matched by that value and
        // not by this row's numeric id.
        HistoricalOrderPayment paymentSearchTemplate = new HistoricalOrderPayment();
        paymentSearchTemplate.setHistoricalOrderId(object.getOrderId());

        object.setPayments(paymentDao.findByExample(paymentSearchTemplate));
    }

    @Override
    protected void saveChildren(HistoricalOrder object, SQLiteDatabase db) throws SQLiteException {
        HistoricalOrderPaymentDao paymentDao = new HistoricalOrderPaymentDao(getContext());

        // The payment insert is compiled once against the passed database and reused for each
        // payment, so payments go through the same handle as the order; with a null list nothing
        // is saved.
        SQLiteStatement insertPaymentStatement = db.compileStatement(paymentDao.getInsertStatementString());

        if (object.getPayments() != null) {
            for (HistoricalOrderPayment payment : object.getPayments()) {
                paymentDao.save(insertPaymentStatement, payment, db);
            }
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(HistoricalOrder example) {
        SqlRestrictionsWrapper queryRestrictions = new SqlRestrictionsWrapper();

        if (example.getId() > 0) {
            queryRestrictions.addRestriction("id = ?");
            queryRestrictions.addRestrictionValue(Long.toString(example.getId()));
        }

        if (example.getOrderId() != null) {
            queryRestrictions.addRestriction("order_id = ?");
            queryRestrictions.addRestrictionValue(example.getOrderId());
        }

        return queryRestrictions;
    }

    /**
     * Newest first by timestamp; the args follow the placeholder order (menu, location, limit,
     * offset), e.g. limit 20 with offset 40 returns the third page of 20.
     */
    public List<HistoricalOrder> getPastOrders(long locationId, long menuId, int limit, int offset) {
        String queryString = "SELECT * FROM " + getTableName() + " WHERE " + MENU_ID_COLUMN + " = ? AND " + LOCATION_ID_COLUMN + " = ? ORDER BY " + TIMESTAMP_COLUMN + " DESC LIMIT ? OFFSET ?";

        String[] args = {String.valueOf(menuId), String.valueOf(locationId), String.valueOf(limit), String.valueOf(offset)};

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(queryString, args);
        cursor.moveToFirst();
        List<HistoricalOrder> list = getList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    public List<HistoricalOrder> getSearchPastOrders(long locationId, long menuId, String email, String name, String creditCardLastFour, String uid, long startDate, long endDate, int limit, int offset, List<HistoricalOrderType> historicalOrderTypes) {
        List<String> queryParameters = new ArrayList<>();

        boolean usedWhere = true;

        // The base clause already filters by menu and location, so every filter below is joined
        // to it with its own "and".
        String queryString = "select * from " + getTableName()
                + " where " + MENU_ID_COLUMN + " = ? and " + LOCATION_ID_COLUMN + " = ? ";

        queryParameters.add(String.valueOf(menuId));
        queryParameters.add(String.valueOf(locationId));

        // The ordinals are written straight into the SQL instead of bound, e.g. types with
        // ordinals 0 and 2 give " and type in (0,2) ".
        if (historicalOrderTypes != null) {
            queryString += " and " + TYPE_COLUMN + " in (";
            usedWhere = true;
            for (int i = 0; i < historicalOrderTypes.size(); ++i) {
                if (i > 0) {
                    queryString += ",";
                }
                queryString += historicalOrderTypes.get(i).ordinal();
            }
            queryString += ") ";
        }

        // Each payment filter is a separate subquery linking historical_order_id to order_id, so
        // with several filters each must match some payment of the order, not necessarily the same
        // one.
        if (email != null) {
            if (usedWhere) {
                queryString += " and ";
            }

            queryString += ORDER_ID_COLUMN + " in  (select historical_order_id from HISTORICAL_ORDER_PAYMENT"
                    + " where email = ? ) ";
            queryParameters.add(email);
            usedWhere = true;
        }

        if (name != null) {
            if (usedWhere) {
                queryString += " and ";
            }

            // Trimming and wrapping in % makes LIKE match a substring, e.g. " Ann " becomes
            // "%Ann%"; SQLite's LIKE ignores ASCII case by default.
            name = "%" + name.trim() + "%";

            queryString += ORDER_ID_COLUMN + " in  (select historical_order_id from HISTORICAL_ORDER_PAYMENT"
                    + " where credit_card_name like ?) ";
            queryParameters.add(name);
            usedWhere = true;
        }

        if (creditCardLastFour != null) {
            if (usedWhere) {
                queryString += " and ";
            }

            queryString += ORDER_ID_COLUMN + " in  (select historical_order_id from HISTORICAL_ORDER_PAYMENT"
                    + " where credit_card_last_four = ?) ";
            queryParameters.add(creditCardLastFour);
            usedWhere = true;
        }

        if (uid != null) {
            if (usedWhere) {
                queryString += " and ";
            }

            queryString += ORDER_ID_COLUMN + " in  (select historical_order_id from HISTORICAL_ORDER_PAYMENT"
                    + " where uid = ?) ";
            queryParameters.add(uid);
            usedWhere = true;
        }

        // The range applies only when both bounds are positive and includes both ends; if either
        // is 0, no date filter is added.
        if (startDate > 0 && endDate > 0) {
            if (usedWhere) {
                queryString += " and ";
            }

            queryString += TIMESTAMP_COLUMN + " >= ? and " + TIMESTAMP_COLUMN + " <= ? ";
            queryParameters.add(String.valueOf(startDate));
            queryParameters.add(String.valueOf(endDate));
        }

        // Limit and offset are added last because queryParameters must follow the order of the ?
        // marks in the string.
        queryString += " order by " + TIMESTAMP_COLUMN + " DESC limit ? offset ? ";
        queryParameters.add(String.valueOf(limit));
        queryParameters.add(String.valueOf(offset));

        String[] args = queryParameters.toArray(new String[queryParameters.size()]);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(queryString, args);
        cursor.moveToFirst();
        List<HistoricalOrder> list = getList(cursor);
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Locks on the class so concurrent calls to this method run one at a time; it writes only the
     * error columns, matched by order id, and does not change the passed order object.
     */
    public void markAsOrderError(HistoricalOrder order, OrderErrorType orderErrorType, String errorMessage) {
        synchronized (HistoricalOrderDao.class) {
            String queryString = "UPDATE " + getTableName() + " SET " + ERROR_TYPE_COLUMN + " = ?, " + ERROR_MESSAGE_COLUMN + " = ? WHERE " + ORDER_ID_COLUMN + " = ?";
            SQLiteDatabase db = getWritableDatabase();

            try {
                db.execSQL(queryString, new String[]{orderErrorType.name(), errorMessage, order.getOrderId()});
            } finally {
                // The database is closed even when execSQL throws.
                db.close();
            }
        }
    }
}
