/*
 * Data holder for one combo choice. compareTo lets a list of choices be sorted into display order
 * with Collections.sort or List.sort.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * One choice of a combo product (for example "Pick a side"). products holds the ids offered;
 * loadedProducts and selectedProduct are filled by the combo screens. Ordered by position.
 */
public class ComboSelection extends BaseModel implements Comparable<ComboSelection> {
    private long productId;
    private String displayText;
    private int position;
    /**
     * Ids only. The matching Product objects go into loadedProducts, and nothing here keeps the
     * two lists the same length or order.
     */
    private List<Long> products;
    private List<Product> loadedProducts;
    /**
     * Starts null.
     */
    private Product selectedProduct;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Long> getProducts() {
        return products;
    }

    public void setProducts(List<Long> products) {
        this.products = products;
    }

    public List<Product> getLoadedProducts() {
        return loadedProducts;
    }

    public void setLoadedProducts(List<Product> loadedProducts) {
        this.loadedProducts = loadedProducts;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    /**
     * Only position is compared, so two choices with the same position compare as equal while
     * equals still uses identity. For example, positions 2 and 5 give a negative result, so 2
     * sorts first. Integer.compare cannot overflow the way a subtraction could.
     */
    @Override
    public int compareTo(ComboSelection another) {
        return Integer.compare(position, another.position);
    }
}
