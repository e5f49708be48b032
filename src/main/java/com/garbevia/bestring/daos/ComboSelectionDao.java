/*
 * Persists ComboSelection records in COMBO_SELECTION through the BaseDao hooks, keeping each
 * selection's list of product ids in one text column as JSON. Writes serialize the list with Gson
 * and reads parse it back into a list of Long, so both sides must agree on that JSON shape.
 * Queries by example can filter only on id and owning product id. Selections have no child
 * records.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.ComboSelection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ComboSelectionDao extends BaseDao<ComboSelection> {
    private static final String PRODUCT_ID_COLUMN = "product_id";
    private static final String DISPLAY_TEXT_COLUMN = "display_text";
    private static final String POSITION_COLUMN = "position";
    private static final String PRODUCTS_COLUMN = "products";

    public ComboSelectionDao(Context context) {
        super(context);
    }

    public ComboSelectionDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "COMBO_SELECTION";
    }

    @Override
    protected String getInsertStatementString() {
        return String.format("INSERT OR REPLACE INTO %s (id,%s,%s,%s,%s) VALUES (?,?,?,?,?)"
                , getTableName(), PRODUCT_ID_COLUMN, DISPLAY_TEXT_COLUMN, POSITION_COLUMN, PRODUCTS_COLUMN);
    }

    @Override
    protected void fillInInsertStatement(ComboSelection object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        statement.bindLong(2, object.getProductId());
        statement.bindString(3, object.getDisplayText());
        statement.bindLong(4, object.getPosition());

        Gson gson = new Gson();
        // The product id list is written as a JSON array, for example [3,7]. A null list is
        // written as the text null and reads back as null.
        statement.bindString(5, gson.toJson(object.getProducts()));
    }

    @Override
    protected String getUpdateStatementString() {
        // product_id is not in the SET list, so an update never moves a selection to another
        // product.
        return String.format("UPDATE %s SET %s = ?, %s = ?, %s = ? WHERE %s = ?"
                , getTableName(), DISPLAY_TEXT_COLUMN, POSITION_COLUMN, PRODUCTS_COLUMN, ID_COLUMN);
    }

    @Override
    protected void fillInUpdateStatement(ComboSelection object, SQLiteStatement statement) {
        statement.bindString(1, object.getDisplayText());
        statement.bindLong(2, object.getPosition());

        Gson gson = new Gson();
        statement.bindString(3, gson.toJson(object.getProducts()));

        statement.bindLong(4, object.getId());
    }

    @Override
    protected ComboSelection getObject(Cursor c) {
        ComboSelection comboSelection = new ComboSelection();
        comboSelection.setId(c.getLong(c.getColumnIndexOrThrow(ID_COLUMN)));
        comboSelection.setProductId(c.getLong(c.getColumnIndexOrThrow(PRODUCT_ID_COLUMN)));
        comboSelection.setDisplayText(c.getString(c.getColumnIndexOrThrow(DISPLAY_TEXT_COLUMN)));
        comboSelection.setPosition(c.getInt(c.getColumnIndexOrThrow(POSITION_COLUMN)));

        String productIdsString = c.getString(c.getColumnIndexOrThrow(PRODUCTS_COLUMN));
        Gson gson = new Gson();
        // The TypeToken keeps the element type, so Gson builds Long values. Without it the numbers
        // would come back as Double inside a raw list.
        List<Long> products = gson.fromJson(productIdsString, new TypeToken<ArrayList<Long>>(){}.getType());
        comboSelection.setProducts(products);

        comboSelection.setId(c.getLong(c.getColumnIndexOrThrow(ID_COLUMN)));
        return comboSelection;
    }

    @Override
    protected void loadChildren(ComboSelection object) {
        //no children
    }

    @Override
    protected void saveChildren(ComboSelection object, SQLiteDatabase db) throws SQLiteException {
        //no children
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ComboSelection object) {
        // A zero or negative id or product id adds no clause. For example, id 0 with product id 12
        // gives only "product_id = ?" bound to "12", and with both at zero there is no filter at
        // all.
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();
        if (object.getId() > 0) {
            restrictions.addRestriction(ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(object.getId()));
        }
        if (object.getProductId() > 0) {
            restrictions.addRestriction(PRODUCT_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(object.getProductId()));
        }

        return restrictions;
    }
}
