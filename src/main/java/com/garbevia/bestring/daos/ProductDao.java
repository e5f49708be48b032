/*
 * Persists Product rows in the PRODUCT table and rebuilds them, along with their combo selections
 * and modifiers as child objects. The insert binder fills 15 columns and the update binder 14,
 * storing enums as ordinals, money as BigDecimal text and id lists as JSON. getObject parses these
 * back into a Product whose modifier list starts empty. With eager fetch, loadChildren pulls combo
 * selections through ComboSelectionDao and each modifier through ModifierDao, and saveChildren
 * writes combo selections on the caller's database handle. findDisplayProductMapByExample runs an
 * example's restrictions and wraps each row in a DisplayProduct keyed by product id.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.PageProductType;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Product;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDao extends BaseDao<Product>  {

    /**
     * getObject and getQueryRestrictions use these names, but the insert and update strings spell
     * the columns out literally, so renaming a column means changing both places.
     */
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String DISPLAY_NAME_COLUMN = "display_name";
    private static final String DESCRIPTION_COLUMN = "description";
    private static final String PRICE_COLUMN = "price";
    private static final String PRODUCT_CLASS_COLUMN = "product_class";
    private static final String PRINTER_TYPE_COLUMN = "printer_type";
    private static final String TAX_RATE_COLUMN = "tax_rate";
    private static final String ATTRIBUTES_COLUMN = "attributes";
    private static final String PRICE_CHANGE_COLUMN = "price_change";
    private static final String PRODUCT_CATALOG_SUGGESTED_PRICE_COLUMN = "pc_suggested_price";
    private static final String MODIFIER_IDS_COLUMN = "modifier_ids";
    private static final String BUTTON_COLOR_COLUMN = "button_color";
    private static final String PRODUCT_CATALOG_ID_COLUMN = "product_catalog_id";
    private static final String IMAGE_URL_COLUMN = "image_url";

    public ProductDao(Context context) {
        super(context);
    }

    public ProductDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "PRODUCT";
    }

    @Override
    protected String getInsertStatementString() {
        // Placeholders are grouped in fives only for readability. Their order must match binder
        // positions 1 to 15 below.
        return "INSERT OR REPLACE INTO " + getTableName() + " (id,menu_id,display_name,description,price,"
                + "tax_rate,product_class,printer_type,attributes,price_change,pc_suggested_price,modifier_ids,button_color,product_catalog_id,image_url) " +
                "VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(Product object, SQLiteStatement statement) {
        statement.bindLong(1,object.getId());
        statement.bindLong(2,object.getMenuId());
        // Display name gets no fallback here, unlike description, so it must be non-null because
        // bindString rejects null.
        statement.bindString(3,object.getDisplayName());
        statement.bindString(4,object.getDescription() != null ? object.getDescription() : "");
        // Null money fields are stored as "0". That way getObject's new BigDecimal(String) always
        // receives parseable text, and a null price comes back as zero.
        statement.bindString(5, object.getDisplayPrice() != null ? object.getDisplayPrice().toString() : "0");
        statement.bindDouble(6,object.getTaxRate());
        statement.bindLong(7,object.getProductClass().ordinal());
        // A null printer type is stored as ordinal 1, so it is read back as whichever PrinterType
        // constant is second.
        statement.bindLong(8,object.getPrinterType() == null ? 1L : object.getPrinterType().ordinal());
        // For attributes {3, 5} Arrays.toString gives "[3, 5]", which is valid JSON, so
        // getObject's gson.fromJson reads it back as a Long array.
        statement.bindString(9,Arrays.toString(object.getAttributes()));
        statement.bindString(10,object.getPriceChange() != null ? object.getPriceChange().toString() : "0");
        statement.bindString(11,object.getProductCatalogSuggestedPrice() != null ? object.getProductCatalogSuggestedPrice().toString() : "0");
        Gson gson = new Gson();
        // Modifier ids are stored as a JSON array such as "[4,9]", which getObject parses back
        // into a List of Long.
        statement.bindString(12,gson.toJson(object.getModifierIds()));
        statement.bindString(13,object.getButtonColor() != null ? object.getButtonColor() : "");
        statement.bindLong(14, object.getProductCatalogId());
        statement.bindString(15,object.getImageURL() != null ? object.getImageURL() : "");
    }

    @Override
    protected String getUpdateStatementString() {
        // menu_id is not in the SET list, so an update never moves a product to another menu. The
        // id is bound last for the WHERE clause.
        return "UPDATE " + getTableName() + " SET " +
                "display_name = ?, description = ?, price = ?, " +
                "tax_rate = ?, product_class = ?, printer_type = ?, attributes = ?, price_change = ?, pc_suggested_price = ?," +
                " modifier_ids = ?, button_color = ?, product_catalog_id = ?, image_url = ? " +
                "WHERE id = ?";
    }


    @Override
    protected void fillInUpdateStatement(Product object, SQLiteStatement statement) {
        statement.bindString(1, object.getDisplayName());
        statement.bindString(2, object.getDescription() != null ? object.getDescription() : "");
        statement.bindString(3, object.getDisplayPrice() != null ? object.getDisplayPrice().toString() : "0");
        statement.bindDouble(4, object.getTaxRate());
        statement.bindLong(5, object.getProductClass().ordinal());
        statement.bindLong(6,object.getPrinterType() == null ? 1L : object.getPrinterType().ordinal());
        Gson gson = new Gson();
        // Gson writes {3, 5} as "[3,5]". That differs from the insert path's "[3, 5]" only in
        // spacing, and both parse the same way in getObject.
        statement.bindString(7,gson.toJson(object.getAttributes()));
        statement.bindString(8,object.getPriceChange() != null ? object.getPriceChange().toString() : "0");
        statement.bindString(9,object.getProductCatalogSuggestedPrice() != null ? object.getProductCatalogSuggestedPrice().toString() : "0");
        statement.bindString(10,gson.toJson(object.getModifierIds()));
        statement.bindString(11,object.getButtonColor() != null ? object.getButtonColor() : "");
        statement.bindLong(12,object.getProductCatalogId());
        statement.bindString(13,object.getImageURL() != null ? object.getImageURL() : "");
        // Id goes last because it fills the WHERE placeholder that follows the 13 SET values.
        statement.bindLong(14, object.getId());
    }


    @Override
    protected Product getObject(Cursor cursor) {
        Product object = new Product();

        object.setId(cursor.getLong(cursor.getColumnIndexOrThrow(
                "id")));
        object.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(
                MENU_ID_COLUMN)));
        object.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(
                DISPLAY_NAME_COLUMN)));
        object.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(
                DESCRIPTION_COLUMN)));
        // The stored text keeps the price's exact decimal value. "0" written for a null price
        // becomes BigDecimal zero.
        object.setDisplayPrice(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(
                PRICE_COLUMN))));
        object.setTaxRate(cursor.getDouble(cursor.getColumnIndexOrThrow(
                TAX_RATE_COLUMN)));
        // Both enum columns hold ordinals. A stored value at or beyond the current constant count
        // throws ArrayIndexOutOfBoundsException.
        object.setProductClass(ProductClass.values()[cursor.getInt(cursor.getColumnIndexOrThrow(
                PRODUCT_CLASS_COLUMN))]);
        object.setPrinterType(PrinterType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(
                PRINTER_TYPE_COLUMN))]);
        Gson gson = new Gson();
        String sJSONAttributes = cursor.getString(cursor.getColumnIndexOrThrow(
                ATTRIBUTES_COLUMN));
        object.setAttributes(gson.fromJson(sJSONAttributes, Long[].class));
        object.setPriceChange(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(
                PRICE_CHANGE_COLUMN))));
        object.setProductCatalogSuggestedPrice(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(
                PRODUCT_CATALOG_SUGGESTED_PRICE_COLUMN))));
        // See if there are modifiers.
        String sJSONModifierIds = cursor.getString(cursor.getColumnIndexOrThrow(
                MODIFIER_IDS_COLUMN));
        // The TypeToken keeps the Long element type, which erasure would otherwise lose. Gson then
        // returns Long values instead of its default numeric type.
        List<Long> modifierIds = gson.fromJson(sJSONModifierIds, new TypeToken<ArrayList<Long>>(){}.getType());
        object.setModifierIds(modifierIds);
        // loadChildren appends to this list with getModifiers().add, so it must exist before
        // children load. A lazy fetch leaves it empty.
        object.setModifiers(new ArrayList<Modifier>()); // empty until eager load
        object.setButtonColor(cursor.getString(cursor.getColumnIndexOrThrow(
                BUTTON_COLOR_COLUMN)));
        object.setProductCatalogId(cursor.getLong(cursor.getColumnIndexOrThrow(
                PRODUCT_CATALOG_ID_COLUMN)));
        object.setImageURL(cursor.getString(cursor.getColumnIndexOrThrow(
                IMAGE_URL_COLUMN)));

        return object;
    }

    @Override
    protected void loadChildren(Product object) {
        // A combo's selections are found by matching their productId to this product. They are
        // fetched eagerly and then ordered by ComboSelection's natural ordering.
        if (object.getProductClass() == ProductClass.COMBO) {
            ComboSelectionDao selectionDao = new ComboSelectionDao(getContext(), FetchType.EAGER);
            ComboSelection cSelectionExample = new ComboSelection();
            cSelectionExample.setProductId(object.getId());
            object.setSelections(selectionDao.findByExample(cSelectionExample));
            Collections.sort(object.getSelections());
        }
        // See if there are modifiers
        if (object.getModifierIds() != null && object.getModifierIds().size() > 0) {
            ModifierDao modifierDao = new ModifierDao(getContext(),FetchType.EAGER);
            Modifier mExample = new Modifier();
            // One example object is reused and only its id changes. Each modifier costs one query,
            // and the modifiers are appended in the same order as modifierIds.
            for(Long id : object.getModifierIds()) {
                mExample.setId(id);
                object.getModifiers().add(modifierDao.findOneByExample(mExample));
            }
        }
    }

    @Override
    protected void saveChildren(Product object, SQLiteDatabase db) throws SQLiteException {
        // Only combos have child rows written here. Other product classes save just their own row.
        if (object.getProductClass() == ProductClass.COMBO) {
            if (object.getSelections() != null) {
                ComboSelectionDao selectionDao = new ComboSelectionDao(getContext());
                // One statement compiled from ComboSelectionDao's insert SQL is reused for every
                // selection on the caller's db, so selections are written through the same
                // connection as the product.
                SQLiteStatement selectionSaveStatement = db.compileStatement(selectionDao.getInsertStatementString());
                for (ComboSelection selection : object.getSelections()) {
                    // Stamping the product id onto each selection is what lets loadChildren's
                    // productId lookup find them again.
                    selection.setProductId(object.getId());
                    selectionDao.save(selectionSaveStatement, selection, db);
                }
            } else {
                // A combo without selections is only logged. Its product row is still saved, and
                // it will load with no selections.
                FirebaseCrashlytics.getInstance().log("Combo " + object.getId() + " has no selections");
            }
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Product example) {

        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();

        // Id and menu id are independent filters. An example with both at zero adds no restriction
        // and so matches every product.
        if (example.getId() > 0L ) {
            wrapper.addRestriction("id = ?");
            wrapper.addRestrictionValue(Long.toString(example.getId()));
        }

        if (example.getMenuId() > 0L ) {
            wrapper.addRestriction(MENU_ID_COLUMN + " = ?");
            wrapper.addRestrictionValue(Long.toString(example.getMenuId()));
        }

        return wrapper;
    }

    public synchronized Map<Long, DisplayProduct> findDisplayProductMapByExample(Product example) {
        SqlRestrictionsWrapper restrictionsWrapper = getQueryRestrictions(example);
        // Only the example's restrictions and values are passed, and the remaining arguments are
        // null. The finally block closes the cursor even if building the map throws.
        Cursor cursor = getCursor(null,restrictionsWrapper.getRestrictions(),restrictionsWrapper.getRestrictionValues(),null,null,null,null);
        try {
            return getMap(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The loop reads from the cursor's current position without moving to the first row itself, so
     * the cursor must already be on its first row. An empty cursor reports isAfterLast as true,
     * which yields an empty map.
     */
    protected synchronized Map<Long, DisplayProduct> getMap(Cursor cursor) {
        Map<Long, DisplayProduct> map = new HashMap<>();
        while (!cursor.isAfterLast()) {
            DisplayProduct dProduct = new DisplayProduct();
            dProduct.setPageProductType(PageProductType.PRODUCT);
            dProduct.setProduct(getObject(cursor));
            // Products are keyed by id, so a later row with the same id replaces the earlier
            // entry. The product is stored before its children load, but it is the same object, so
            // the map entry gains the loaded children too.
            map.put(dProduct.getProduct().getId(),dProduct);
            // fetchType comes from the constructor. Only EAGER daos load combo selections and
            // modifiers for each mapped product.
            if (fetchType == FetchType.EAGER) {
                loadChildren(dProduct.getProduct());
            }
            cursor.moveToNext();
        }
        return map;
    }
}
