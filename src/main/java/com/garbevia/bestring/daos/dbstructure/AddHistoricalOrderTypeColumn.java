/*
 * Adds an integer type column to HISTORICAL_ORDER and provides a separate static pass that sets
 * that column for past orders. upgradeTables only runs the ALTER. updatePastOrdersType writes to
 * the new column, so it can only run after that ALTER. It reads every row's order_json, parses it
 * with Gson into an Order, and collects the ids of orders whose isTab() is true. A second loop
 * then sets those rows to the LOCAL ordinal, and every other row keeps the default 0.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.enums.HistoricalOrderType;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.Order;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddHistoricalOrderTypeColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // SQLite only accepts a not null column on a table with existing rows when a default is
        // supplied, so every existing order starts with type 0.
        String sql = "ALTER TABLE HISTORICAL_ORDER ADD COLUMN type integer not null default 0;";
        db.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
    }

    public static void updatePastOrdersType(Context context, SQLiteDatabase db) {
        Gson gson = new Gson();
        new HistoricalOrderDao(context);
        List<HistoricalOrder> historicalOrdersToUpdate = new ArrayList<>();

        Cursor c = db.rawQuery("SELECT * FROM HISTORICAL_ORDER", null);
        c.moveToFirst();
        // The cursor is read to the end before any UPDATE runs, and the list of ids found to be
        // tabs carries the result from the scan into the second loop.
        while (!c.isAfterLast()) {
            String orderStr = c.getString(c.getColumnIndexOrThrow("order_json"));
            Order temporalOrder = gson.fromJson(orderStr, Order.class);

            if (temporalOrder.isTab()) {
                HistoricalOrder historicalOrder = new HistoricalOrder();
                historicalOrder.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                historicalOrder.setType(HistoricalOrderType.LOCAL);
                historicalOrdersToUpdate.add(historicalOrder);
            }

            c.moveToNext();
        }

        for (HistoricalOrder historicalOrderToUpdate : historicalOrdersToUpdate) {
            // The column holds the enum ordinal, so reordering the HistoricalOrderType constants
            // would change what every stored value means.
            String sql = "UPDATE HISTORICAL_ORDER SET type = " +
                    historicalOrderToUpdate.getType().ordinal() + " WHERE id = " + historicalOrderToUpdate.getId() + ";";
            db.execSQL(sql);
        }

        c.close();
    }
}
