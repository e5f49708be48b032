package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CustomFeeType;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.utils.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Model to store Tab data.
 */
public class Tab extends BaseModel {

    /* Properties */
    private String name;
    private BigDecimal tips = BigDecimal.ZERO;
    private CreditCardInfo creditCardInfo;
    private EmvSwipeData emvPayment;

    private int serviceFeeRate;
    private long menuId;
    private long locationId;

    private long openTimestamp;
    private long closeTimestamp;

    private List<TabProduct> tabProducts;
    private List<DisplayMultiProductDiscountPromotion> displayMultiProductDiscountPromotions = new ArrayList<>();
    private TabStatus status = TabStatus.REGULAR_PRICE;
    private double serviceFeeTaxRate;
    private boolean local;
    private DiningPreference diningPreference = DiningPreference.NOT_SPECIFIED;
    private String orderNote;

    /* Getters / Setters */
    public String getName() {

        return name;
    }
    public void setName(String name) {

        this.name = name;
    }
    public BigDecimal getTips() {

        return tips;
    }
    public void setTips(BigDecimal tips) {

        this.tips = tips;
    }
    public int getServiceFeeRate() {

        return serviceFeeRate;
    }
    public void setServiceFeeRate(int serviceFeeRate) {

        this.serviceFeeRate = serviceFeeRate;
    }
    public double getServiceFeeTaxRate() {

        return serviceFeeTaxRate;
    }
    public void setServiceFeeTaxRate(double serviceFeeTaxRate) {

        this.serviceFeeTaxRate = serviceFeeTaxRate;
    }
    public long getMenuId() {

        return menuId;
    }
    public void setMenuId(long menuId) {

        this.menuId = menuId;
    }
    public long getLocationId() {

        return locationId;
    }
    public void setLocationId(long locationId) {

        this.locationId = locationId;
    }
    public long getOpenTimestamp() {

        return openTimestamp;
    }
    public void setOpenTimestamp(long openTimestamp) {

        this.openTimestamp = openTimestamp;
    }
    public long getCloseTimestamp() {

        return closeTimestamp;
    }
    public void setCloseTimestamp(long closeTimestamp) {

        this.closeTimestamp = closeTimestamp;
    }
    public List<TabProduct> getTabProducts() {

        return tabProducts;
    }
    public void setTabProducts(List<TabProduct> tabProducts) {

        this.tabProducts = tabProducts;
    }
    public TabStatus getStatus() {

        return status;
    }
    public void setStatus(TabStatus status) {

        this.status = status;
    }
    public CreditCardInfo getCreditCardInfo() {

        return creditCardInfo;
    }
    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {

        this.creditCardInfo = creditCardInfo;
    }
    public EmvSwipeData getEmvPayment() {

        return emvPayment;
    }
    public void setEmvPayment(EmvSwipeData emvPayment) {

        this.emvPayment = emvPayment;
    }
    public boolean isLocal() {

        return local;
    }
    public void setLocal(boolean local) {

        this.local = local;
    }
    public DiningPreference getDiningPreference() {

        return diningPreference;
    }

    public void setDiningPreference(DiningPreference diningPreference) {

        this.diningPreference = diningPreference;
    }

    public String getOrderNote() {

        return orderNote;
    }

    public void setOrderNote(String orderNote) {

        this.orderNote = orderNote;
    }

    public List<DisplayMultiProductDiscountPromotion> getDisplayMultiProductDiscountPromotions() {

        return displayMultiProductDiscountPromotions;
    }

    public void setDisplayMultiProductDiscountPromotions(List<DisplayMultiProductDiscountPromotion> displayMultiProductDiscountPromotions) {

        this.displayMultiProductDiscountPromotions = displayMultiProductDiscountPromotions;
    }

    public int getProductsCounter() {

        int counter = 0;
        for (TabProduct tabProduct : tabProducts) {
            counter += tabProduct.getQuantity();
        }
        return counter;
    }

    public BigDecimal getServiceFee() {

        // Service fee is the items subtotal times an integer percentage, rounded to cents. For
        // example 45.50 at a rate of 10 gives 455.00 / 100 = 4.55.
        BigDecimal serviceFee = getItemsTotal().multiply(BigDecimal.valueOf(serviceFeeRate));
        return serviceFee.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    public BigDecimal getServiceFeeTax() {

        // The tax is computed on the already rounded service fee, so the two roundings compound.
        // For example a fee of 4.55 at 8.25% gives 37.5375 / 100, which rounds to 0.38.
        BigDecimal serviceFeeTax = getServiceFee().multiply(BigDecimal.valueOf(serviceFeeTaxRate));
        return serviceFeeTax.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /**
     * Sums the total price of every tab product and rounds once at the end. An empty list gives
     * 0.00, but a null list throws, as do the other totals and the counter.
     */
    public BigDecimal getItemsTotal() {

        BigDecimal total = BigDecimal.ZERO;
        for (TabProduct item : tabProducts) {
            total = total.add(item.getTotalPrice());
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Item taxes plus the service fee tax, so the service fee tax is already part of the order
     * total and is not added again anywhere else.
     */
    public BigDecimal getTaxesTotal() {

        BigDecimal total = BigDecimal.ZERO;
        for (TabProduct item : tabProducts) {
            total = total.add(item.getTotalTax());
        }
        total = total.add(getServiceFeeTax());
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Chain of totals: items, then plus taxes (order total), then plus service fee (total without
     * tip), then plus tips (grand total). Each step rounds to two decimals.
     */
    public BigDecimal getGrandTotal() {

        BigDecimal totalWithoutTip = getTotalWithoutTip();
        // A null tips value throws here, since the field is only defaulted to zero and the setter
        // accepts anything.
        return totalWithoutTip.add(tips).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getTotalWithoutTip() {

        BigDecimal orderTotal = getOrderTotal();
        return orderTotal.add(getServiceFee()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getOrderTotal() {

        BigDecimal itemsTotal = getItemsTotal();
        return itemsTotal.add(getTaxesTotal()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getGrandTotalWithCustomFees() {

        BigDecimal grandTotal = getGrandTotal();
        // Custom fees are only added when the grand total is positive, so an empty or fully
        // discounted tab never gets fixed fees. A throwaway list is passed because only the sum is
        // needed here.
        if (grandTotal.compareTo(BigDecimal.ZERO) > 0) {
            grandTotal = grandTotal.add(getCustomFeesAmount(new ArrayList<>()));
        }
        return grandTotal;
    }


    /**
     * Method to return the total amount corresponding to the custom fees applied to the tab.
     * @param customFeesApplied list that is cleared and then filled with the applied custom fees
     * @return the sum of the applied custom fee amounts
     */
    public BigDecimal getCustomFeesAmount(List<AppliedCustomFee> customFeesApplied) {
        BigDecimal customFeesAmount = BigDecimal.ZERO;

        // The caller's list is reset first, so it always holds exactly the fees counted in the
        // returned sum.
        customFeesApplied.clear();

        //Here we add the amounts corresponding to the custom fees added to the tab.
        if (ShoppingCart.getInstance().getEnabledCustomFees() != null) {
            // The enabled fees, and whether each one is applied, come from the ShoppingCart
            // singleton, not from this tab. The result therefore depends on the cart's current
            // state.
            for (CustomFee customFee : ShoppingCart.getInstance().getEnabledCustomFees()) {
                //We add the custom fee amount if it is enabled, not deleted and value is greater than zero, then we
                //check if the custom fee has been applied or included to the tab, and if it is ok, we add the corresponding amount.
                if (customFee.getEnabled() && !customFee.getDeleted() && customFee.getValue().compareTo(BigDecimal.ZERO) > 0 &&
                        ShoppingCart.getInstance().isCustomFeesApplied(customFee)) {
                    if (customFee.getType() == CustomFeeType.PERCENTAGE) {
                        BigDecimal originalAmount = null;

                        //We calculate the amount, depending what origin amount uses for this fee.
                        switch (customFee.getAppliesTo()) {
                            case SUBTOTAL:
                                originalAmount = getItemsTotal();
                                break;

                            case SUBTOTAL_WITH_TAX:
                                originalAmount = getOrderTotal();
                                break;

                            case SUBTOTAL_WITH_TAX_AND_TIP:
                                // Tips count toward this base but not toward the other two.
                                originalAmount = getOrderTotal().add(tips);
                                break;
                        }

                        if (originalAmount != null) {
                            // Percentage fees round half down, unlike the half-up rounding used
                            // for the totals. For example 10.05 at 5% gives 0.5025, which rounds
                            // to 0.50.
                            BigDecimal feeAmount = originalAmount.multiply(customFee.getValue()).divide(Constants.BIG_DECIMAL_HUNDRED, 2, BigDecimal.ROUND_HALF_DOWN);

                            customFeesAmount = customFeesAmount.add(feeAmount);

                            //We add it to the list, to keep it as an applied custom fee.
                            customFeesApplied.add(new AppliedCustomFee(customFee, feeAmount));
                        }

                    } else if (customFee.getType() == CustomFeeType.FIXED_AMOUNT) {
                        // Fixed amounts are added as stored, with no rescaling to two decimals.
                        customFeesAmount = customFeesAmount.add(customFee.getValue());

                        //We add it to the list, to keep it as an applied custom fee.
                        customFeesApplied.add(new AppliedCustomFee(customFee, customFee.getValue()));
                    }
                }
            }
        }

        return customFeesAmount;
    }

    /**
     * Method to add current ShoppingCart items and the promotions applied.
     *
     * @param shoppingCartItemsList items to add; matching items only increase the quantity
     */
    public void addCurrentShoppingCartItemsToTab(List<ShoppingCartItem> shoppingCartItemsList) {
        for (ShoppingCartItem shoppingCartItem : shoppingCartItemsList) {
            // Matching relies on the equals of the item types, since a ShoppingCartItem is looked
            // up in a list of TabProduct. A match merges quantity and timestamps, and no new line
            // is added.
            int tabProductIndex = tabProducts.indexOf(shoppingCartItem);

            if (tabProductIndex > -1) {
                TabProduct oldTabProduct = tabProducts.get(tabProductIndex);

                oldTabProduct.setQuantity(oldTabProduct.getQuantity() + shoppingCartItem.getQuantity());
                oldTabProduct.getAddingTimestamps().addAll(shoppingCartItem.getAddingTimestamps());

                // The product was mutated in place, so this set only rewrites the same reference.
                tabProducts.set(tabProductIndex, oldTabProduct);
            } else {
                TabProduct newTabProduct = new TabProduct(shoppingCartItem);
                newTabProduct.setTabId(getId());
                // New lines are cloned from the cart item, so later changes to the cart do not
                // reach the tab.
                tabProducts.add(newTabProduct);
            }
        }

        //We need to add the multi product discount promotions applied, replacing the previous ones.
        if (ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions() != null &&
                !ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions().isEmpty()) {
            // The promotions are replaced only when the cart has some applied. An empty or null
            // cart list keeps the tab's previous promotions.
            displayMultiProductDiscountPromotions.clear();
            displayMultiProductDiscountPromotions.addAll(ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions());
        }
    }

    /**
     * Method to add current given tab items to the tab, it is used when merging tabs.
     *
     * @param mergeTabProducts items of the tab being merged in
     */
    public void addTabItemsToTab(List<TabProduct> mergeTabProducts) {
        for (TabProduct tabProduct : mergeTabProducts) {
            int tabProductIndex = tabProducts.indexOf(tabProduct);

            if (tabProductIndex > -1) {
                TabProduct oldTabProduct = tabProducts.get(tabProductIndex);
                oldTabProduct.setQuantity(oldTabProduct.getQuantity() + tabProduct.getQuantity());
                oldTabProduct.getAddingTimestamps().addAll(tabProduct.getAddingTimestamps());

                //Recalculate percentages and amounts based on subproducts prices
                oldTabProduct.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(!local);

                tabProducts.set(tabProductIndex, oldTabProduct);
            } else {
                // This clone goes through the ShoppingCartItem constructor, not TabProduct.clone,
                // so tabId is reset by the next line.
                TabProduct newTabProduct = new TabProduct(tabProduct);
                newTabProduct.setTabId(getId());
                tabProducts.add(newTabProduct);
            }
        }
    }

    /**
     * Method to change tab products status based on this tab current status
     */
    public void changeTabProductsStatus() {
        this.changeTabProductsStatus(status);
    }

    /**
     * Method to change tab products status to the status received
     *
     * @param tabStatus status the tab products are changed to
     */
    public void changeTabProductsStatus(TabStatus tabStatus) {

        // DELETED and WALKED overwrite product status directly. Every other status goes through
        // the discount path below.
        if (tabStatus == TabStatus.DELETED) {
            //Set DELETED to all Tab Products
            for (TabProduct tabProduct : getTabProducts()) {
                tabProduct.setStatus(ProductStatus.DELETED);

                //Set subproducts as deleted too
                if (tabProduct.getSubShoppingCartItems() != null) {
                    for (SubShoppingCartItem subShoppingCartItem : tabProduct.getSubShoppingCartItems()) {
                        subShoppingCartItem.setStatus(ProductStatus.DELETED);
                    }
                }
            }
        } else if (tabStatus == TabStatus.WALKED) {
            //Set VOIDED with zero price to all Tab Products and their subproducts
            for (TabProduct tabProduct : getTabProducts()) {
                tabProduct.setStatus(ProductStatus.VOIDED);
                // Walked tabs zero the prices of the product, its subproducts and their modifiers,
                // so every total built from them drops to zero.
                tabProduct.setFinalPrice(BigDecimal.ZERO);

                //Set subproducts as voided too
                if (tabProduct.getSubShoppingCartItems() != null) {
                    for (SubShoppingCartItem subShoppingCartItem : tabProduct.getSubShoppingCartItems()) {
                        subShoppingCartItem.setStatus(ProductStatus.VOIDED);
                        subShoppingCartItem.setFinalPrice(BigDecimal.ZERO);
                        subShoppingCartItem.setFinalPriceChange(BigDecimal.ZERO);
                        //Zero the subproduct modifiers' prices as well.
                        if (subShoppingCartItem.getModifiers() != null) {
                            for (ShoppingCartItemModifier modifier : subShoppingCartItem.getModifiers()) {
                                modifier.setFinalPrice(BigDecimal.ZERO);
                            }
                        }
                    }
                }

                //Zero the modifiers' prices as well.
                if (tabProduct.getModifiers() != null) {

                    for (ShoppingCartItemModifier modifier : tabProduct.getModifiers()) {
                        modifier.setFinalPrice(BigDecimal.ZERO);
                    }
                }
            }
        } else {
            // For statuses other than COMPLEMENTARY and SPILLED, the discount type stays null and
            // is still passed to addDiscount for every product.
            DiscountType discountType = null;
            if (tabStatus == TabStatus.COMPLEMENTARY) {
                discountType = DiscountType.COMPLIMENTARY;
            } else if (tabStatus == TabStatus.SPILLED) {
                discountType = DiscountType.SPILLED;
            }

            for (TabProduct tabProduct : getTabProducts()) {
                //First remove previous discounts for products and subproducts if they had a change
                if (tabProduct.getStatus() == ProductStatus.DISCOUNTED) {
                    if (!local) {
                        for (OrderItemDiscount discount : tabProduct.getDiscounts()) {
                            discount.setCurrent(false);
                        }
                    } else {

                        tabProduct.getDiscounts().clear();
                    }
                    tabProduct.setStatus(ProductStatus.REGULAR_PRICE);

                    //Recalculate Final Price of Item and Subproducts.
                    tabProduct.recalculateFinalPrice(!local);
                    // Prices are recalculated after the status reset and before the new 100
                    // percent discount is applied.
                    tabProduct.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(!local);
                }

                //Add Discount type
                tabProduct.addDiscount(discountType, Constants.BIG_DECIMAL_HUNDRED, !local);
            }
        }
    }
}
