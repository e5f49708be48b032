/*
 * Models one sub-item of a cart entry: a product at a quantity, with a status, modifiers and
 * discounts, priced at the parent item's tax rate. Setting the product derives the unit finalPrice
 * and finalPriceChange from that rate, and the totals, tax and cash-discounted prices all build on
 * finalPrice. The cash discount and currency come from the ShoppingCart singleton, so those
 * methods need its menu and currency loaded. Sorting is by status then display name, and equality
 * compares product identity, status and the modifier set.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SubShoppingCartItem extends BaseModel implements Comparable<SubShoppingCartItem> {
    private Product product;
    private int quantity;
    private ProductStatus status = ProductStatus.REGULAR_PRICE;
    private double parentTaxRate;
    private List<OrderItemDiscount> discounts;
    private List<OrderItemDiscount> backupDiscounts;
    private List<ShoppingCartItemModifier> modifiers;

    private BigDecimal finalPrice;
    private BigDecimal finalPriceChange;

    /**
     * Used only by clone; it leaves the lists and prices null until clone fills them.
     */
    private SubShoppingCartItem() {
    }

    /**
     * Starts with empty discount and modifier lists and zero prices; backupDiscounts stays null
     * until set.
     */
    public SubShoppingCartItem(double parentTaxRate) {
        this.parentTaxRate = parentTaxRate;
        discounts = new ArrayList<>();
        modifiers = new ArrayList<>();
        finalPrice = BigDecimal.ZERO;
        finalPriceChange = BigDecimal.ZERO;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public ProductStatus getStatus() {
        return status;
    }

    public void setStatus(ProductStatus status) {
        this.status = status;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Overwrites finalPrice and finalPriceChange from the product at the current parentTaxRate, so
     * the tax rate must be set first; changing the rate later does not reprice. A null product
     * throws NullPointerException.
     */
    public void setProduct(Product product) {
        this.product = product;
        finalPrice = product.getAdjustedSuggestedPrice(parentTaxRate);
        finalPriceChange = product.getAdjustedPriceChange(parentTaxRate);
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(BigDecimal finalPrice) {
        this.finalPrice = finalPrice;
    }

    public BigDecimal getFinalPriceChange() {
        return finalPriceChange;
    }

    public void setFinalPriceChange(BigDecimal finalPriceChange) {
        this.finalPriceChange = finalPriceChange;
    }

    /**
     * Starts from product.getPrice() and adds each modifier's adjusted price, recomputed at
     * parentTaxRate rather than taken from its stored finalPrice, e.g. 5.00 + 0.50 + 1.00 = 6.50.
     */
    public BigDecimal getOriginalComboPrice() {
        BigDecimal price = product.getPrice();
        if (modifiers != null) {
            for (ShoppingCartItemModifier mod : modifiers) {
                price = price.add(mod.getModifier().getAdjustedPrice(parentTaxRate));
            }
        }
        return price;
    }

    /**
     * Scales finalPrice by (100 − cash discount %) / 100, with the factor rounded half-up to 6
     * places; with 10 % and a 4.00 price the factor is 0.900000, giving 3.60000000.
     */
    public BigDecimal getCashDiscountedUnitPrice() {
        BigDecimal percentage = Constants.BIG_DECIMAL_HUNDRED.subtract
                (BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().getCashDiscountPercentage()));
        percentage = percentage.divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
        return getFinalPrice().multiply(percentage);
    }

    public List<OrderItemDiscount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<OrderItemDiscount> discounts) {
        this.discounts = discounts;
    }

    public List<OrderItemDiscount> getBackupDiscounts() {
        return backupDiscounts;
    }

    public void setBackupDiscounts(List<OrderItemDiscount> backupDiscounts) {
        this.backupDiscounts = backupDiscounts;
    }

    public List<ShoppingCartItemModifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<ShoppingCartItemModifier> modifiers) {
        this.modifiers = modifiers;
    }

    public ArrayList<Modifier> getModifiersList() {
        ArrayList<Modifier> list = new ArrayList<>();
        for (ShoppingCartItemModifier shoppingCartItemModifier : this.modifiers) {
            list.add(shoppingCartItemModifier.getModifier());
        }
        return list;
    }

    public double getParentTaxRate() {
        return parentTaxRate;
    }

    public void setParentTaxRate(double parentTaxRate) {
        this.parentTaxRate = parentTaxRate;
    }

    /**
     * Rounded half-up to 6 places, e.g. 2.50 × 3 = 7.500000.
     */
    public BigDecimal getTotalPrice() {
        return getFinalPrice().multiply(new BigDecimal(quantity)).setScale(6, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getCashDiscountedTotalPrice() {

        return getCashDiscountedUnitPrice().multiply(new BigDecimal(quantity)).setScale(6, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Tax is total × rate / 100. This divide keeps the scale of the product before the final
     * 6-place rounding, e.g. 7.500000 × 8.25 = 61.87500000, then / 100 = 0.61875000, then
     * 0.618750.
     */
    public BigDecimal getTotalTax() {
        BigDecimal tax = getTotalPrice().multiply(BigDecimal.valueOf(parentTaxRate));
        return tax.divide(Constants.BIG_DECIMAL_HUNDRED, BigDecimal.ROUND_HALF_UP)
                .setScale(6, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Equal statuses sort by product display name; otherwise the status with the lower enum
     * ordinal comes first.
     */
    @Override
    public int compareTo(SubShoppingCartItem another) {
        if (status == another.getStatus()) {
            return product.getDisplayName().compareTo(another.getProduct().getDisplayName());
        }
        if (status.equals(another.getStatus())) {
            return 0;
        }
        return status.ordinal() < another.getStatus().ordinal() ? -1 : 1;
    }

    /**
     * Matches on product id, status, display price by value (2.0 equals 2.00) and display name,
     * then on modifiers; quantity, final prices and discounts play no part.
     */
    @Override
    public boolean equals(Object obj) {
        boolean res = true;
        SubShoppingCartItem other = (SubShoppingCartItem) obj;
        if (getProduct().getId() != other.getProduct().getId()
                || getStatus() != other.getStatus()
                || getProduct().getDisplayPrice().compareTo(other.getProduct().getDisplayPrice()) != 0
                || !getProduct().getDisplayName().equals(other.getProduct().getDisplayName())) {
            res = false;
        }

        if (res) {
            // When both lists are non-empty they must be the same size and each of ours must be
            // found in theirs via ShoppingCartItemModifier.equals, so ours [A, A] matches theirs
            // [A, B]. Both null or empty match, and a case where only one side is empty does not.
            if (other.getModifiers() != null && other.getModifiers().size() > 0 &&
                    modifiers != null && modifiers.size() > 0) {
                if (other.getModifiers().size() != modifiers.size()) {
                    res = false;
                } else {
                    for (ShoppingCartItemModifier myMod : modifiers) {
                        if (!other.getModifiers().contains(myMod)) {
                            res = false;
                            break;
                        }
                    }
                }
            } else if ((modifiers == null || modifiers.size() == 0)
                    && (other.getModifiers() == null || other.getModifiers().size() == 0)) {
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }

    /**
     * Builds one line per modifier, indented by two spaces, adding " +" and the formatted price
     * only for a positive finalPrice.
     */
    public String getModifiersAsString() {
        StringBuilder stringBuilder = new StringBuilder("");
        for (ShoppingCartItemModifier mod : getModifiers()) {
            stringBuilder.append("  ").append(mod.getModifier().toDescriptionString());
            if (mod.getFinalPrice().compareTo(BigDecimal.ZERO) > 0) {
                stringBuilder.append(" +").append(DisplayPriceFormatter.format(mod.getFinalPrice(),
                        ShoppingCart.getInstance().getShoppingCartCurrency()));
            }
            stringBuilder.append("\n");
        }
        // Drops the trailing newline. With no modifiers, an empty string is returned.
        return stringBuilder.length() == 0 ? "" : stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    /**
     * Shares the Product but gives the copy its own modifier and discount lists holding cloned
     * entries; backupDiscounts and the BaseModel id are not copied.
     */
    @Override
    public SubShoppingCartItem clone() {
        SubShoppingCartItem cloned = new SubShoppingCartItem();
        // setProduct prices the copy at the default 0 tax rate, so the next two lines must follow
        // it to restore the original prices.
        cloned.setProduct(this.product);
        cloned.setFinalPriceChange(finalPriceChange);
        cloned.setFinalPrice(finalPrice);
        cloned.setParentTaxRate(parentTaxRate);
        cloned.setQuantity(this.quantity);
        cloned.setStatus(this.status);
        cloned.setModifiers(new ArrayList<ShoppingCartItemModifier>());
        if (modifiers != null && modifiers.size() > 0) {
            for (ShoppingCartItemModifier modifier : modifiers) {
                cloned.getModifiers().add(modifier.clone());
            }
        }
        cloned.discounts = new ArrayList<OrderItemDiscount>();
        if (discounts != null && discounts.size() > 0) {
            for (OrderItemDiscount discount : discounts) {
                cloned.getDiscounts().add(discount.clone());
            }
        }
        return cloned;
    }
}
