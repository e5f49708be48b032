/*
 * Model of a menu product group that holds display text, a Long array named products, its
 * ProductGroupAttributeSet links, a button color and an image URL. copy produces a partial
 * duplicate, and equality depends on the id alone.
 */
package com.garbevia.bestring.models;

import java.util.List;

public class ProductGroup extends BaseModel {

    private long menuId;
    private String displayName;
    private String description;
    private Long[] products;
    private List<ProductGroupAttributeSet> attributeSets;
    private String buttonColor;
    private String imageURL;

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long[] getProducts() {
        return products;
    }

    public void setProducts(Long[] products) {
        this.products = products;
    }

    public List<ProductGroupAttributeSet> getAttributeSets() {
        return attributeSets;
    }

    public void setAttributeSets(List<ProductGroupAttributeSet> attributeSets) {
        this.attributeSets = attributeSets;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Copies only the display name, description, products and attributeSets. menuId, buttonColor,
     * imageURL and the id keep their defaults in the new object. The products array and the
     * attributeSets list are shared references, not new collections, so changing an element
     * through either group changes both.
     */
    public ProductGroup copy() {
        ProductGroup productGroupCopy = new ProductGroup();
        productGroupCopy.setDisplayName(getDisplayName());
        productGroupCopy.setDescription(getDescription());
        productGroupCopy.setProducts(getProducts());
        productGroupCopy.setAttributeSets(getAttributeSets());
        return productGroupCopy;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ProductGroup) {
            ProductGroup productGroup = (ProductGroup) o;
            // Compares ids only, so two groups with the same id but different names or products
            // are equal; Product, by contrast, also compares name and price.
            return productGroup.getId() == getId();
        } else {
            return false;
        }
    }
}
