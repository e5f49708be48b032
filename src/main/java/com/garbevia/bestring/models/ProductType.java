/*
 * Names a product type and holds its tax rate and the menu group it belongs to.
 */
package com.garbevia.bestring.models;

/**
 * A product type with its tax rate; menuGroupId is stored in the location_id column.
 */
public class ProductType extends BaseModel {
    private String name;
    /**
     * Held as a double, so any tax arithmetic done on it is binary floating point, unlike the
     * BigDecimal prices in the order models.
     */
    private double taxRate;
    private long menuGroupId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public long getMenuGroupId() {
        return menuGroupId;
    }

    public void setMenuGroupId(long menuGroupId) {
        this.menuGroupId = menuGroupId;
    }
}
