/*
 * Stores one set of receipt settings per menu in MENU_RECEIPT_OPTIONS, keyed by menu id, for the
 * BaseDao machinery. Three encodings must stay in step between the writers and getObject: the
 * enabled flag as 0 or 1, the default receipt type as its enum ordinal, and the printable tender
 * list as a Gson JSON array. Insert and update bind the same twelve settings. The insert puts the
 * menu id first, and the update puts it last for its WHERE clause. Queries can filter only by menu
 * id, and there are no child rows.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.ReceiptType;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.ReceiptOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ReceiptOptionsDao extends BaseDao<ReceiptOptions> {

    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String ENABLED_COLUMN = "enabled";
    private static final String ADDRESS_1_COLUMN = "address1";
    private static final String ADDRESS_2_COLUMN = "address2";
    private static final String HEADER_COLUMN = "header";
    private static final String FOOTER_COLUMN = "footer";
    private static final String DEFAULT_RECEIPT_TYPE_COLUMN = "default_receipt_type";
    private static final String LOGO_COLUMN = "logo";
    private static final String PRINTABLE_PAYMENT_TYPE_COLUMN = "printable_payment_type";
    private static final String MERCHANT_COPIES_COLUMN = "merchant_copies";
    private static final String CUSTOMER_COPIES_COLUMN = "customer_copies";
    /**
     * These two constants lack the _COLUMN suffix but hold column names just like the others.
     */
    private static final String KITCHEN_PRINTER_COPIES = "kitchen_printer_copies";
    private static final String BAR_PRINTER_COPIES = "bar_printer_copies";


    public ReceiptOptionsDao(Context context) {
        super(context);
    }


    @Override
    protected String getTableName() {
        return "MENU_RECEIPT_OPTIONS";
    }


    @Override
    protected String getInsertStatementString() {
        // bar_printer_copies comes before kitchen_printer_copies here, matching bind indexes 12
        // and 13. Swapping one without the other would store each count in the other's column.
        return "INSERT OR REPLACE INTO " + this.getTableName()
                + " (menu_id,enabled,address1,address2,header,footer,logo,default_receipt_type,printable_payment_type,merchant_copies,customer_copies,bar_printer_copies,kitchen_printer_copies) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }


    @Override
    protected void fillInInsertStatement(ReceiptOptions object,
                                         SQLiteStatement statement) {
        statement.bindLong(1, object.getMenuId());
        statement.bindLong(2, object.isEnabled() ? 1L : 0L);
        // Both addresses, the header and the footer go through bindString, which rejects null, so
        // all four must be set. Only the logo has an empty-string fallback, so a missing logo
        // reads back as "".
        statement.bindString(3, object.getAddress1());
        statement.bindString(4, object.getAddress2());
        statement.bindString(5, object.getHeader());
        statement.bindString(6, object.getFooter());
        statement.bindString(7, object.getLogo() == null ? "" : object.getLogo());
        // The type is stored as its ordinal, and getObject indexes ReceiptType.values() with that
        // number. Reordering or inserting constants therefore changes what existing rows mean, and
        // an out-of-range value makes the read throw.
        statement.bindLong(8, object.getDefaultReceiptType().ordinal());
        Gson gson = new Gson();
        // Gson writes the tender list as a JSON array, and a null list becomes the text "null".
        statement.bindString(9, gson.toJson(object.getPrintableTenders()));
        statement.bindLong(10, object.getMerchantCopies());
        statement.bindLong(11, object.getCustomerCopies());
        statement.bindLong(12, object.getBarPrinterCopies());
        statement.bindLong(13, object.getKitchenPrinterCopies());
    }


    @Override
    protected String getUpdateStatementString() {
        // menu_id goes last because it fills the WHERE placeholder at bind index 13.
        return "UPDATE " + this.getTableName()
                + " SET enabled = ?, address1 = ?, address2 = ?, header = ?, footer = ?, logo = ?, default_receipt_type = ?, printable_payment_type = ?, merchant_copies = ?, customer_copies = ?, bar_printer_copies = ?, kitchen_printer_copies = ? WHERE menu_id = ?";
    }


    @Override
    protected void fillInUpdateStatement(ReceiptOptions object,
                                         SQLiteStatement statement) {
        statement.bindLong(1, object.isEnabled() ? 1L : 0L);
        statement.bindString(2, object.getAddress1());
        statement.bindString(3, object.getAddress2());
        statement.bindString(4, object.getHeader());
        statement.bindString(5, object.getFooter());
        statement.bindString(6, object.getLogo() == null ? "" : object.getLogo());
        statement.bindLong(7, object.getDefaultReceiptType().ordinal());
        Gson gson = new Gson();
        statement.bindString(8, gson.toJson(object.getPrintableTenders()));
        statement.bindLong(9, object.getMerchantCopies());
        statement.bindLong(10, object.getCustomerCopies());
        statement.bindLong(11, object.getBarPrinterCopies());
        statement.bindLong(12, object.getKitchenPrinterCopies());
        statement.bindLong(13, object.getMenuId());
    }


    @Override
    protected ReceiptOptions getObject(Cursor cursor) {
        ReceiptOptions receiptOptions = new ReceiptOptions();
        receiptOptions.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        // Any nonzero value reads back as true, which matches the 1 or 0 the writers store.
        receiptOptions.setEnabled(cursor.getLong(cursor.getColumnIndexOrThrow(ENABLED_COLUMN)) == 0L ? false : true);
        receiptOptions.setAddress1(cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS_1_COLUMN)));
        receiptOptions.setAddress2(cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS_2_COLUMN)));
        receiptOptions.setHeader(cursor.getString(cursor.getColumnIndexOrThrow(HEADER_COLUMN)));
        receiptOptions.setFooter(cursor.getString(cursor.getColumnIndexOrThrow(FOOTER_COLUMN)));
        receiptOptions.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(LOGO_COLUMN)));
        // A stored 1, for example, becomes ReceiptType.values()[1], the second declared constant.
        receiptOptions.setDefaultReceiptType(ReceiptType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(DEFAULT_RECEIPT_TYPE_COLUMN))]);
        Gson gson = new Gson();
        String data = cursor.getString(cursor.getColumnIndexOrThrow(PRINTABLE_PAYMENT_TYPE_COLUMN));
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // ArrayList.class would lose, so Gson builds TenderType values and not untyped elements. A
        // stored "null" gives a null list.
        ArrayList<TenderType> tenderTypes = gson.fromJson(data, new TypeToken<ArrayList<TenderType>>() {
        }.getType());
        receiptOptions.setPrintableTenders(tenderTypes);
        receiptOptions.setMerchantCopies(cursor.getInt(cursor.getColumnIndexOrThrow(MERCHANT_COPIES_COLUMN)));
        receiptOptions.setCustomerCopies(cursor.getInt(cursor.getColumnIndexOrThrow(CUSTOMER_COPIES_COLUMN)));
        receiptOptions.setKitchenPrinterCopies(cursor.getInt(cursor.getColumnIndexOrThrow(KITCHEN_PRINTER_COPIES)));
        receiptOptions.setBarPrinterCopies(cursor.getInt(cursor.getColumnIndexOrThrow(BAR_PRINTER_COPIES)));
        return receiptOptions;
    }


    @Override
    protected void loadChildren(ReceiptOptions object) {
        // Nothing to do here
    }


    @Override
    protected void saveChildren(ReceiptOptions object, SQLiteDatabase database)
            throws SQLiteException {

        // Nothing to do here
    }


    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(
            ReceiptOptions example) {
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();
        // Only a positive menu id adds a filter; otherwise the example puts no restriction on the
        // search.
        if (example.getMenuId() > 0) {
            wrapper.addRestriction("menu_id = ?");
            wrapper.addRestrictionValue(Long.toString(example
                    .getMenuId()));
        }
        return wrapper;
    }
}
