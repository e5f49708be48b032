/*
 * Maps Category rows of the CATEGORY table (id, name, menu id) to and from objects through the
 * BaseDao hooks, and cascades to pages. Loading builds each category's pages with an eager PageDao
 * that receives the two display-product maps set here. Those setters must therefore run before
 * categories are loaded, or the pages get null maps. Saving writes each attached page through a
 * PageDao after stamping it with this category's id.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Page;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

public class CategoryDao extends BaseDao<Category> {
    private static final String TAG = CategoryDao.class.getName();

    private static final String NAME_COLUMN = "name";
    private static final String MENU_ID_COLUMN = "menu_id";

    /**
     * Lookup tables handed unchanged to the PageDao in loadChildren; they stay null until the
     * setters run and are then passed on as null.
     */
    private Map<Long, DisplayProduct> displayProducts;
    private Map<Long, DisplayProduct> displayProductGroups;

    public CategoryDao(Context context) {
        super(context);
    }

    public CategoryDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    public void setDisplayProducts(Map<Long, DisplayProduct> displayProducts) {
        this.displayProducts = displayProducts;
    }

    public void setDisplayProductGroups(Map<Long, DisplayProduct> displayProductGroups) {
        this.displayProductGroups = displayProductGroups;
    }

    @Override
    protected String getTableName() {
        return "CATEGORY";
    }

    @Override
    protected String getInsertStatementString() {
        // INSERT OR REPLACE lets a save of an existing id overwrite the row instead of failing on
        // the key. The bind order in fillInInsertStatement must follow this column list.
        return String.format("INSERT OR REPLACE INTO %s (id,%s,%s) VALUES (?,?,?)"
                , getTableName(), NAME_COLUMN, MENU_ID_COLUMN);
    }

    @Override
    protected void fillInInsertStatement(Category object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        statement.bindString(2, object.getName());
        statement.bindLong(3, object.getMenuId());
    }

    @Override
    protected String getUpdateStatementString() {
        // Only the name is updated; menu_id keeps its stored value.
        return String.format("UPDATE %s SET %s = ? WHERE %s = ?"
                , getTableName(), NAME_COLUMN, ID_COLUMN);
    }

    @Override
    protected void fillInUpdateStatement(Category object, SQLiteStatement statement) {
        statement.bindString(1, object.getName());
        statement.bindLong(2, object.getId());
    }

    @Override
    protected Category getObject(Cursor c) {
        Category category = new Category();
        category.setId(c.getLong(c.getColumnIndexOrThrow(ID_COLUMN)));
        category.setName(c.getString(c.getColumnIndexOrThrow(NAME_COLUMN)));
        category.setMenuId(c.getLong(c.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        return category;
    }

    @Override
    protected void loadChildren(Category category) {
        PageDao pageDao = new PageDao(getContext(), FetchType.EAGER);
        // Pass more dependencies to get all children elements
        pageDao.setDisplayProducts(displayProducts);
        pageDao.setDisplayProductGroups(displayProductGroups);
        // The example page carries only the category id, the sole field set here, so that id is
        // what the page lookup has to go on.
        Page filter = new Page();
        filter.setCategoryId(category.getId());
        category.setPages(pageDao.findByExample(filter));
    }

    @Override
    protected void saveChildren(Category category, SQLiteDatabase db) throws SQLiteException {
        if (category.getPages() != null) {
            PageDao pageDao = new PageDao(getContext());
            // Compiled once and reused for every page instead of being compiled per page.
            SQLiteStatement insertStatement = db.compileStatement(pageDao.getInsertStatementString());
            for (Page page : category.getPages()) {
                // Stamped before saving so each page row points at this category, even if the page
                // arrived without the id.
                page.setCategoryId(category.getId());
                pageDao.save(insertStatement, page, db);
            }
        } else {
            // A null page list only leaves a Crashlytics log line. An empty list saves nothing and
            // logs nothing.
            FirebaseCrashlytics.getInstance().log("Category " + category.getId() + " has no pages");
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Category object) {
        // Each field adds a clause only when set: an id or menu id above zero, or a non-null name.
        // For example, id 0, name null and menu id 5 give the single clause "menu_id = ?" with
        // value "5". Clauses and values are added in the same order, so the placeholders line up.
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();
        if (object.getId() > 0) {
            restrictions.addRestriction(ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(object.getId()));
        }
        if (object.getName() != null) {
            restrictions.addRestriction(NAME_COLUMN + " = ?");
            restrictions.addRestrictionValue(object.getName());
        }
        if (object.getMenuId() > 0) {
            restrictions.addRestriction(MENU_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(object.getMenuId()));
        }

        return restrictions;
    }

    /**
     * Runs on the caller's database, which it leaves open. Any failure is logged under TAG and
     * swallowed, so the caller cannot tell whether rows were removed.
     */
    public void deleteByMenuId(SQLiteDatabase db, long menuId) {
        try {
            String whereClause = MENU_ID_COLUMN + " = ?";
            String whereArg[] = {String.valueOf(menuId)};
            db.delete(getTableName(), whereClause, whereArg);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }
}
