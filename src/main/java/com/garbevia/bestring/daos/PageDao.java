/*
 * Saves and loads PAGE rows together with their page products, and builds each loaded page's list
 * of display products in position order. Before a page with products is loaded, a caller must hand
 * over two maps through the setters, one of display products and one of display product groups,
 * which loadChildren uses to turn each page product into something to show. Saving a page writes
 * its page products through PageProductDao with one compiled insert statement, after stamping each
 * with the page's id. Lookups by example can filter on id, name and category.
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
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Page;
import com.garbevia.bestring.models.PageProduct;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageDao extends BaseDao<Page>
{
    private static final String TAG = PageDao.class.getName();

    private static final String NAME_COLUMN = "name";
    private static final String CATEGORY_ID_COLUMN = "category_id";

    /**
     * Looked up by page product id for entries of type PRODUCT; must be set before loadChildren
     * runs on a page that has products.
     */
    private Map<Long, DisplayProduct> displayProducts;
    /**
     * Looked up the same way for page products of every other type.
     */
    private Map<Long, DisplayProduct> displayProductGroups;

    public PageDao(Context context)
    {
        super(context);
    }

    public PageDao(Context context, FetchType type)
    {
        super(context, type);
    }

    public void setDisplayProducts(Map<Long, DisplayProduct> displayProducts)
    {
        this.displayProducts = displayProducts;
    }

    public void setDisplayProductGroups(Map<Long, DisplayProduct> displayProductGroups)
    {
        this.displayProductGroups = displayProductGroups;
    }

    @Override
    protected String getTableName()
    {
        return "PAGE";
    }

    @Override
    protected String getInsertStatementString()
    {
        StringBuilder builder = new StringBuilder()
                .append("INSERT OR REPLACE INTO ").append(getTableName())
                .append(" (")
                .append("id,")
                .append(NAME_COLUMN).append(",")
                .append(CATEGORY_ID_COLUMN)
                .append(") VALUES (?,?,?)");
        return builder.toString();
    }

    @Override
    protected void fillInInsertStatement(Page page, SQLiteStatement statement)
    {
        statement.bindLong(1, page.getId());
        // The name must be non-null, since bindString rejects null.
        statement.bindString(2, page.getName());
        statement.bindLong(3, page.getCategoryId());
    }

    @Override
    protected String getUpdateStatementString()
    {
        StringBuilder builder = new StringBuilder()
                .append("UPDATE ").append(getTableName())
                // category_id is not allowed to be updated
                .append(" SET ")
                .append(NAME_COLUMN).append(" = ?")
                .append(" WHERE ")
                .append("id").append(" = ?");
        return builder.toString();
    }

    @Override
    protected void fillInUpdateStatement(Page page, SQLiteStatement statement)
    {
        statement.bindString(1, page.getName());
        statement.bindLong(2, page.getId());
    }

    @Override
    protected Page getObject(Cursor cursor)
    {
        Page page = new Page();
        page.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        page.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        page.setCategoryId(cursor.getLong(cursor.getColumnIndexOrThrow(CATEGORY_ID_COLUMN)));

        return page;
    }

    @Override
    protected void loadChildren(Page page)
    {
        // Get PageProducts ordered by position
        PageProductDao pageProductDao = new PageProductDao(getContext());
        PageProduct pageProduct = new PageProduct();
        pageProduct.setPageId(page.getId());
        // Products come back in ascending position, which the gap filling below relies on.
        page.setProducts(pageProductDao.find(pageProductDao.getQueryRestrictions(pageProduct), "position"));

        // Positions count from 1 unless the first one is 0, so the first expected slot is 1.
        int nextExpectedPositionIndex = 1;
        List<DisplayProduct> displayProducts = new ArrayList<>();

        // Positions starting at 0 are taken as they are, without filling gaps
        if(page.getProducts().size() > 0 && page.getProducts().get(0).getPosition() == 0)
        {
            for(PageProduct prod : page.getProducts())
            {
                if(prod.getType() == PageProductType.PRODUCT)
                    displayProducts.add(this.displayProducts.get(prod.getId()));
                else
                    displayProducts.add(this.displayProductGroups.get(prod.getId()));
            }
        }
        else
        {
            // Positions are 1-based slots here: positions 1, 3 and 4 give [product 1, empty
            // DisplayProduct, product 3, product 4]. A repeated position is simply appended, since
            // the expected index has already moved past it, and an id missing from its map adds
            // null.
            for (PageProduct prod : page.getProducts())
            {
                /*
                 * If the positions are not continuous, then fill up the missing ones with
                 * empty display products so that we don't mess up with the positions.
                 */
                if (nextExpectedPositionIndex == prod.getPosition())
                {
                    if (prod.getType() == PageProductType.PRODUCT)
                    {
                        displayProducts.add(this.displayProducts.get(prod.getId()));
                        nextExpectedPositionIndex++;
                    }
                    else
                    {
                        displayProducts.add(this.displayProductGroups.get(prod.getId()));
                        nextExpectedPositionIndex++;
                    }
                }
                else
                {
                    // Adds one empty placeholder per missing position before the current product,
                    // moving the expected index up to it.
                    while (nextExpectedPositionIndex < prod.getPosition())
                    {
                        displayProducts.add(new DisplayProduct());
                        nextExpectedPositionIndex++;
                    }
                    if (prod.getType() == PageProductType.PRODUCT)
                    {
                        displayProducts.add(this.displayProducts.get(prod.getId()));
                        nextExpectedPositionIndex++;
                    }
                    else
                    {
                        displayProducts.add(this.displayProductGroups.get(prod.getId()));
                        nextExpectedPositionIndex++;
                    }
                }
            }
        }
        page.setDisplayProducts(displayProducts);
    }

    @Override
    protected void saveChildren(Page page, SQLiteDatabase database) throws SQLiteException
    {
        if (page.getProducts() != null)
        {
            PageProductDao pageProductDao = new PageProductDao(getContext());
            // The insert statement is compiled once on the given database and reused for every
            // page product.
            SQLiteStatement sqLiteStatement = database.compileStatement(pageProductDao
                    .getInsertStatementString());

            for (PageProduct pageProduct : page.getProducts())
            {
                // Each product gets this page's id before saving, overwriting any page id it
                // already held.
                pageProduct.setPageId(page.getId());
                pageProductDao.save(sqLiteStatement, pageProduct, database);
            }
        }
        else
        {
            // A page without a product list is only logged to Crashlytics; no page products are
            // written for it.
            FirebaseCrashlytics.getInstance().log("Page " + page.getId() + " has no pageProducts");
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Page page)
    {
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();

        if (page.getId() > 0)
        {
            wrapper.addRestriction("id = ?");
            wrapper.addRestrictionValue(Long.toString(page.getId()));
        }

        // Any non-null name, including an empty string, becomes a restriction, whereas id and
        // category id filter only when positive.
        if (page.getName() != null)
        {
            wrapper.addRestriction(NAME_COLUMN + " = ?");
            wrapper.addRestrictionValue(page.getName());
        }

        if (page.getCategoryId() > 0)
        {
            wrapper.addRestriction(CATEGORY_ID_COLUMN + " = ?");
            wrapper.addRestrictionValue(Long.toString(page.getCategoryId()));
        }

        return wrapper;
    }
}
