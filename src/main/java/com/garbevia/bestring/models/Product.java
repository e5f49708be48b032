/*
 * Menu product model whose prices depend on the tax type of the menu held by the ShoppingCart
 * singleton. getPrice returns displayPrice unchanged, or, for an INCLUSIVE menu, the figure from
 * getTaxInclusivePrice; the two adjusted getters apply the same formula to priceChange and the
 * catalog suggested price, using a tax rate the caller passes in. equals and toString read the
 * cart as well, so their results can change when the cart's menu changes. copy builds a partial
 * new Product that shares its collections with the source.
 */
package com.garbevia.bestring.models;

import android.util.Pair;

import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;
import java.util.Stack;

public class Product extends BaseModel {

    private long menuId;
    private String displayName;
    private String description;
    /**
     * Gson maps the JSON key "price" to this field, so the serialized name differs from the Java
     * name.
     */
    @SerializedName("price")
    private BigDecimal displayPrice;
    private BigDecimal priceChange;
    private BigDecimal productCatalogSuggestedPrice;
    /**
     * Used as a percentage: the tax formulas add it to the hundred constant.
     */
    private double taxRate;
    private PrinterType printerType;
    private Long[] attributes;
    private Stack<Pair<String, String>> attributesSelected;
    private List<ComboSelection> selections;
    private ProductClass productClass;
    private List<Long> modifierIds;
    private List<Modifier> modifiers;
    private List<Modifier> selectedModifiers;
    private String buttonColor;
    private long productCatalogId;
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

    public BigDecimal getDisplayPrice() {
        return displayPrice;
    }

    /**
     * A null menu, or any tax type other than INCLUSIVE, returns displayPrice unchanged.
     */
    public BigDecimal getPrice() {
        if (ShoppingCart.getInstance().getMenu() != null && ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE) {
            return getTaxInclusivePrice();
        } else {
            return displayPrice;
        }
    }

    /**
     * Computes displayPrice × H ÷ (H + taxRate), where H is Constants.BIG_DECIMAL_HUNDRED, rounded
     * half-up to 6 decimal places. For example, with H = 100, a displayPrice of 11.00 and a
     * taxRate of 10 give 1100 ÷ 110 = 10.000000. BigDecimal.valueOf goes through the double's
     * string form, so 7.5 enters as exactly 7.5. A null displayPrice throws.
     */
    public BigDecimal getTaxInclusivePrice() {
        BigDecimal totalPercentage = Constants.BIG_DECIMAL_HUNDRED.add(BigDecimal.valueOf(taxRate));
        return displayPrice.multiply(Constants.BIG_DECIMAL_HUNDRED).divide(totalPercentage, 6, BigDecimal.ROUND_HALF_UP);
    }

    public void setDisplayPrice(BigDecimal price) {
        displayPrice = price;
    }

    /**
     * Same formula as getTaxInclusivePrice, but applied to priceChange with the caller's
     * comboTaxRate instead of this product's taxRate. Unlike getPrice there is no null check on
     * the cart's menu, so a cart must already hold a menu when this is called.
     */
    public BigDecimal getAdjustedPriceChange(double comboTaxRate) {
        if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE) {
            BigDecimal totalPercentage = Constants.BIG_DECIMAL_HUNDRED.add(BigDecimal.valueOf(comboTaxRate));
            return priceChange.multiply(Constants.BIG_DECIMAL_HUNDRED).divide(totalPercentage, 6, BigDecimal.ROUND_HALF_UP);
        } else {
            return priceChange;
        }
    }

    public BigDecimal getPriceChange() {
        return priceChange;
    }

    public void setPriceChange(BigDecimal priceChange) {
        this.priceChange = priceChange;
    }

    public BigDecimal getProductCatalogSuggestedPrice() {
        return productCatalogSuggestedPrice;
    }

    /**
     * Mirrors getAdjustedPriceChange for productCatalogSuggestedPrice: it divides by (H +
     * comboTaxRate) only for an INCLUSIVE menu and needs a non-null menu in the cart.
     */
    public BigDecimal getAdjustedSuggestedPrice(double comboTaxRate) {
        if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE) {
            BigDecimal totalPercentage = Constants.BIG_DECIMAL_HUNDRED.add(BigDecimal.valueOf(comboTaxRate));
            return productCatalogSuggestedPrice.multiply(Constants.BIG_DECIMAL_HUNDRED).divide(totalPercentage, 6, BigDecimal.ROUND_HALF_UP);
        } else {
            return productCatalogSuggestedPrice;
        }
    }

    public void setProductCatalogSuggestedPrice(BigDecimal productCatalogSuggestedPrice) {
        this.productCatalogSuggestedPrice = productCatalogSuggestedPrice;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public ProductClass getProductClass() {
        return productClass;
    }

    public void setProductClass(ProductClass productClass) {
        this.productClass = productClass;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public PrinterType getPrinterType() {
        return printerType;
    }

    public void setPrinterType(PrinterType printerType) {
        this.printerType = printerType;
    }

    public Long[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Long[] attributes) {
        this.attributes = attributes;
    }

    public Stack<Pair<String, String>> getAttributesSelected() {
        return attributesSelected;
    }

    public void setAttributesSelected(Stack<Pair<String, String>> attributesSelected) {
        this.attributesSelected = attributesSelected;
    }

    public List<ComboSelection> getSelections() {
        return selections;
    }

    public void setSelections(List<ComboSelection> selections) {
        this.selections = selections;
    }

    public List<Long> getModifierIds() {
        return modifierIds;
    }

    public void setModifierIds(List<Long> modifierIds) {
        this.modifierIds = modifierIds;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<Modifier> modifiers) {
        this.modifiers = modifiers;
    }

    public List<Modifier> getSelectedModifiers() {
        return selectedModifiers;
    }

    public void setSelectedModifiers(List<Modifier> selectedModifiers) {
        this.selectedModifiers = selectedModifiers;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public long getProductCatalogId() {
        return productCatalogId;
    }

    public void setProductCatalogId(long productCatalogId) {
        this.productCatalogId = productCatalogId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Carries over only the fields set below. The id, modifierIds, modifiers, selectedModifiers,
     * buttonColor, productCatalogId and imageURL are not set, so they keep their defaults. The
     * attributes array, the attributesSelected stack and the selections list are the same objects
     * in both products, so pushing onto the copy's stack also changes the original.
     */
    public Product copy() {
        Product productCopy = new Product();
        productCopy.setDescription(getDescription());
        productCopy.setDisplayName(getDisplayName());
        productCopy.setDisplayPrice(getDisplayPrice());
        productCopy.setPriceChange(getPriceChange());
        productCopy.setProductCatalogSuggestedPrice(getProductCatalogSuggestedPrice());
        productCopy.setMenuId(getMenuId());
        productCopy.setTaxRate(getTaxRate());
        productCopy.setPrinterType(getPrinterType());
        productCopy.setAttributes(getAttributes());
        productCopy.setAttributesSelected(getAttributesSelected());
        productCopy.setProductClass(getProductClass());
        productCopy.setSelections(getSelections());
        return productCopy;
    }

    /**
     * True only for another Product with the same id, an equal displayName and an equal getPrice.
     * getPrice reads the cart's tax type at call time. BigDecimal.equals is scale-sensitive, so
     * 10.0 and 10.00 count as different prices. A null displayName on o throws.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Product) {
            Product product = (Product) o;
            return product.getId() == getId()
                    && product.getDisplayName().equals(getDisplayName())
                    && product.getPrice().equals(getPrice());
        } else {
            return false;
        }
    }

    /**
     * Appends " +" and the price change, formatted in the cart's currency, only when priceChange
     * is above zero; a zero or negative change shows the display name alone. A null priceChange
     * throws NullPointerException.
     */
    @Override
    public String toString() {
        String priceString = "";
        if (priceChange.compareTo(BigDecimal.ZERO) > 0) {
            priceString = " +" + DisplayPriceFormatter.format(priceChange, ShoppingCart.getInstance().getShoppingCartCurrency());
        }
        return displayName + priceString;
    }
}
