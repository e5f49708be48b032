/*
 * One entry of a product listing, holding a product and/or a product group, its page product type,
 * a counter and a disabled flag. copy() yields an independent entry by copying the product and
 * group through their own copy methods.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.PageProductType;

public class DisplayProduct {

    private int counter;
    private Product product;
    private ProductGroup productGroup;
    private PageProductType pageProductType;
    private boolean isDisabled;

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ProductGroup getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(ProductGroup productGroup) {
        this.productGroup = productGroup;
    }

    public PageProductType getPageProductType() {
        return pageProductType;
    }

    public void setPageProductType(PageProductType pageProductType) {
        this.pageProductType = pageProductType;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    // 复制方法，创建一个新的 DisplayProduct 对象
    public DisplayProduct copy() {
        // A missing product or group stays null in the copy. The page product type value and the
        // primitive fields are carried over as they are.
        DisplayProduct displayProductCopy = new DisplayProduct();
        displayProductCopy.setCounter(this.getCounter());
        if (this.product != null) {
            displayProductCopy.setProduct(this.product.copy());
        }
        if (this.productGroup != null) {
            displayProductCopy.setProductGroup(this.productGroup.copy());
        }
        displayProductCopy.setPageProductType(this.pageProductType);
        displayProductCopy.setDisabled(this.isDisabled);
        return displayProductCopy;
    }
}
