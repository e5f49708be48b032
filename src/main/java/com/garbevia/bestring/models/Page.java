/*
 * Models a page of a category. It holds the raw entries that link products to positions, and a
 * separate display list for showing them. Both lists are plain references set from outside.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * A page of a category. products are the page entries with their positions; displayProducts is
 * the ready-to-show list built from them when the menu is loaded.
 */
public class Page extends BaseModel {
    private String name;
    private long categoryId;
    private List<PageProduct> products;
    private List<DisplayProduct> displayProducts;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public List<PageProduct> getProducts() {
        return products;
    }

    public void setProducts(List<PageProduct> products) {
        this.products = products;
    }

    public List<DisplayProduct> getDisplayProducts() {
        return displayProducts;
    }

    /**
     * Set independently of setProducts; nothing here rebuilds this list when products change, so
     * the two must be set together.
     */
    public void setDisplayProducts(List<DisplayProduct> displayProducts) {
        this.displayProducts = displayProducts;
    }
}
