/*
 * Represents one cart line: a product, its quantity, its chosen modifiers, its combo sub-items and
 * the discounts applied to it. The per-unit price in finalPrice is seeded by setProduct or rebuilt
 * by recalculateFinalPrice from the product price plus modifier and combo adjustments. The
 * addDiscount overloads lower finalPrice and set status, then call
 * recalculateSubItemsPriceAndModifiersPriceAndDiscounts to push the same percentages into the
 * modifier and sub-item prices. The total and tax getters multiply the unit price by quantity
 * unless an allocated subtotal or tax has been set; the cash variants read the cash discount
 * percentage from the ShoppingCart singleton's menu. equals matches lines by product, price, name,
 * group, discounts and modifiers, and clone copies the nested lists element by element.
 */
package com.garbevia.bestring.models;

import android.content.Context;

import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.utils.Constants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Prices are held per unit in finalPrice and are multiplied by quantity only in the total and tax
 * getters. Most methods read product without a null check, so setProduct must run before them.
 */
public class ShoppingCartItem extends BaseModel implements Comparable<ShoppingCartItem>
{

    private int quantity;
    /**
     * Starts as REGULAR_PRICE. Within this class it is read and written only through its
     * accessors; the discount methods change status, not this field.
     */
    private ProductStatus originalStatus;
    /**
     * Set to DISCOUNTED by addDiscount. DELETED and VOIDED make the sub-item recalculation return
     * early. REGULAR_PRICE selects the inclusive-tax branch of getTotalTax.
     */
    private ProductStatus status;
    private Product product;

    /**
     * Ordered list of discounts. The full-value types replace it with a single entry, the
     * percentage types append to it, and equals looks only at element 0 when both lines are
     * discounted.
     */
    private List<OrderItemDiscount> discounts;

    /**
     * Filled by setProduct from the product's selected modifiers. Each entry's own finalPrice is
     * reset and discounted by the recalculation methods.
     */
    private List<ShoppingCartItemModifier> modifiers;

    /**
     * When non-null, this and allocatedTax take priority over the computed values in getTotalPrice
     * and getTotalTax. They are marked transient so serializers that honour the modifier skip
     * them.
     */
    private transient BigDecimal allocatedSubtotal;
    private transient BigDecimal allocatedTax;

    /**
     * Two lines are equal only if both of these are null or both hold the same value.
     */
    private Long groupCreationTimestamp;
    /**
     * Stays null until setProduct sees a COMBO product or the setter is called. clone always gives
     * the copy a non-null list.
     */
    private List<SubShoppingCartItem> subShoppingCartItems;
    /**
     * Per-unit price after modifiers, combo price changes and discounts. It is zero after a
     * complimentary, spilled, token or SFT discount.
     */
    private BigDecimal finalPrice;
    /**
     * Only the constructor and the accessors touch this field.
     */
    private BigDecimal finalPriceBeforeDiscounts;

    /**
     * The lists start empty and the prices start at zero. subShoppingCartItems stays null,
     * quantity is 0 and product is null until they are set.
     */
    public ShoppingCartItem()
    {
        originalStatus = ProductStatus.REGULAR_PRICE;
        status = ProductStatus.REGULAR_PRICE;
        discounts = new ArrayList<>();
        modifiers = new ArrayList<>();
        finalPrice = BigDecimal.ZERO;
        finalPriceBeforeDiscounts = BigDecimal.ZERO;
        // Must be non-null because clone appends the source's timestamps into the new item's list.
        addingTimestamps = new ArrayList<>();
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public ProductStatus getStatus()
    {
        return status;
    }

    public void setStatus(ProductStatus status)
    {
        this.status = status;
    }

    public ProductStatus getOriginalStatus() {
        return originalStatus;
    }

    public void setOriginalStatus(ProductStatus originalStatus) {
        this.originalStatus = originalStatus;
    }

    public Product getProduct()
    {
        return product;
    }

    /**
     * Rebuilds finalPrice from scratch without touching discounts. It takes the product price,
     * adds each selected modifier's tax-adjusted price, and for combos adds each chosen product's
     * price change and that product's modifiers. Example: price 5.00 with modifiers adjusted to
     * 0.50 and 1.00 gives a finalPrice of 6.50.
     */
    public void setProduct(Product product)
    {
        this.product = product;
        this.finalPrice = product.getPrice();
        // If the product has no selected modifiers, the existing modifiers list is kept, but its
        // prices are not added to finalPrice.
        if (product.getSelectedModifiers() != null && product.getSelectedModifiers().size() > 0)
        {
            // Cleared first so that calling setProduct again does not duplicate modifiers.
            modifiers.clear();
            for (Modifier modifier: product.getSelectedModifiers())
            {
                ShoppingCartItemModifier shoppingCartItemModifier =
                        new ShoppingCartItemModifier(modifier, product.getTaxRate());
                modifiers.add(shoppingCartItemModifier);
                setFinalPrice(getFinalPrice().add(
                        modifier.getAdjustedPrice(product.getTaxRate())));
            }
        }
        if (product.getProductClass() == ProductClass.COMBO)
        {
            // Combos get a fresh list on every call; a non-combo product leaves any earlier list
            // in place.
            subShoppingCartItems = new ArrayList<>();
            if (product.getSelections() != null)
            {
                for (ComboSelection comboSelection : product.getSelections())
                {
                    // Selections with no chosen product add neither a sub-item nor a price.
                    if (comboSelection.getSelectedProduct() != null)
                    {
                        // The sub-item stores the parent's tax rate, and every combo adjustment
                        // here is computed with that same parent rate.
                        SubShoppingCartItem subItem =
                                new SubShoppingCartItem(product.getTaxRate());
                        subItem.setProduct(comboSelection.getSelectedProduct());
                        // Only the selected product's price change is added, not its full price;
                        // the combo's own price comes from product.getPrice().
                        setFinalPrice(getFinalPrice().add(
                                subItem.getProduct().getAdjustedPriceChange(product.getTaxRate())));
                        if (comboSelection.getSelectedProduct().getSelectedModifiers() != null)
                        {
                            for (Modifier modifier: comboSelection.getSelectedProduct().getSelectedModifiers())
                            {
                                subItem.getModifiers().add(new ShoppingCartItemModifier(modifier, product.getTaxRate()));
                                setFinalPrice(getFinalPrice().add(
                                        modifier.getAdjustedPrice(product.getTaxRate())));
                            }
                        }
                        subShoppingCartItems.add(subItem);
                    }
                }
            }
        }
    }

    /**
     * Returns the product's single rate; no separate cash rate exists in this class.
     */
    public double getDefaultAndCashTaxRate() {
        return product.getTaxRate();
    }

    public BigDecimal getFinalPrice()
    {
        return finalPrice;
    }

    public void setFinalPrice(BigDecimal finalPrice)
    {
        this.finalPrice = finalPrice;
    }

    public BigDecimal getFinalPriceBeforeDiscounts()
    {
        return finalPriceBeforeDiscounts;
    }

    public void setFinalPriceBeforeDiscounts(BigDecimal finalPriceBeforeDiscounts)
    {
        this.finalPriceBeforeDiscounts = finalPriceBeforeDiscounts;
    }

    public BigDecimal getAllocatedTax() {
        return allocatedTax;
    }

    public void setAllocatedTax(BigDecimal allocatedTax) {
        this.allocatedTax = allocatedTax;
    }

    public BigDecimal getAllocatedSubtotal() {
        return allocatedSubtotal;
    }

    public void setAllocatedSubtotal(BigDecimal allocatedSubtotal) {
        this.allocatedSubtotal = allocatedSubtotal;
    }

    /**
     * Recomputes the undiscounted unit price from the product and the stored modifiers and
     * sub-items, without changing finalPrice. Sub-item price changes use each sub-item's stored
     * parent tax rate; modifiers use the product's rate.
     */
    public BigDecimal getOriginalComboPrice()
    {
        BigDecimal price = product.getPrice();
        if (modifiers != null)
        {
            for (ShoppingCartItemModifier modifier: modifiers)
            {
                price = price.add(modifier.getModifier().getAdjustedPrice(product.getTaxRate()));
            }
        }
        if (subShoppingCartItems != null)
        {
            for (SubShoppingCartItem comboProduct: subShoppingCartItems)
            {
                price = price.add(comboProduct.getProduct().getAdjustedPriceChange(comboProduct.getParentTaxRate()));
                if (comboProduct.getModifiers() != null)
                {
                    for (ShoppingCartItemModifier modifier: comboProduct.getModifiers())
                    {
                        price = price.add(modifier.getModifier().getAdjustedPrice(product.getTaxRate()));
                    }
                }
            }
        }
        return price;
    }

    /**
     * Scales finalPrice by (100 - cash%) / 100, with the factor rounded to 6 places. Example: a
     * cash discount of 3.5 gives 0.965000, so a finalPrice of 10.00 becomes 9.65000000. The menu
     * and its cash tender type must be present on the cart singleton.
     */
    public BigDecimal getCashDiscountedUnitPrice()
    {
        BigDecimal percentage = Constants.BIG_DECIMAL_HUNDRED.subtract(
                BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getTenderTypes().getCash()
                        .getCashDiscountPercentage()));
        percentage = percentage.divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
        return getFinalPrice().multiply(percentage);
    }

    public List<OrderItemDiscount> getDiscounts()
    {
        return discounts;
    }

    public void setDiscounts(List<OrderItemDiscount> discounts)
    {
        this.discounts = discounts;
    }

    public List<SubShoppingCartItem> getSubShoppingCartItems()
    {
        return subShoppingCartItems;
    }

    public void setSubShoppingCartItems(List<SubShoppingCartItem> subShoppingCartItems)
    {
        this.subShoppingCartItems = subShoppingCartItems;
    }

    public List<ShoppingCartItemModifier> getModifiers()
    {
        return modifiers;
    }

    public void setModifiers(List<ShoppingCartItemModifier> modifiers)
    {
        this.modifiers = modifiers;
    }

    /**
     * Unwraps each entry to its Modifier, in order, into a new list. The modifiers list must be
     * non-null.
     */
    public ArrayList<Modifier> getModifiersList()
    {
        ArrayList<Modifier> list = new ArrayList<>();
        for (ShoppingCartItemModifier shoppingCartItemModifier: modifiers)
        {
            list.add(shoppingCartItemModifier.getModifier());
        }
        return list;
    }

    private ArrayList<Long> addingTimestamps;

    public ArrayList<Long> getAddingTimestamps() {
        return addingTimestamps;
    }

    public void setAddingTimestamps(ArrayList<Long> addingTimestamps) {
        this.addingTimestamps = addingTimestamps;
    }

    /**
     * An allocated subtotal is returned as is. Otherwise the result is finalPrice times quantity,
     * rounded half-up to 2 places. Example: 3.335 × 2 = 6.670, which gives 6.67.
     */
    public BigDecimal getTotalPrice()
    {
        if (allocatedSubtotal != null)
        {
            return allocatedSubtotal;
        }
        return getFinalPrice().multiply(new BigDecimal(quantity)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Ignores allocatedSubtotal and always derives the total from the cash unit price, rounded to
     * 2 places.
     */
    public BigDecimal getCashDiscountedTotalPrice()
    {
        return getCashDiscountedUnitPrice().multiply(new BigDecimal(quantity)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * An allocated tax wins outright. For a REGULAR_PRICE line on an INCLUSIVE menu, the tax is
     * the display-price total minus getTotalPrice. Every other case, including discounted lines on
     * inclusive menus, uses total × rate / 100. Example: a total of 10.00 at rate 8.25 gives
     * 82.5000 / 100 = 0.8250.
     */
    public BigDecimal getTotalTax() {
        if (allocatedTax != null) {
            return allocatedTax;
        }
        BigDecimal tax;
        if (ShoppingCart.getInstance().getMenu() != null &&
                ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE &&
                status == ProductStatus.REGULAR_PRICE) {
            BigDecimal originalPrice = getDisplayPriceTotal();
            tax = originalPrice.subtract(getTotalPrice());
            return tax.setScale(4, BigDecimal.ROUND_HALF_UP);
        } else {
            tax = getTotalPrice().multiply(BigDecimal.valueOf(product.getTaxRate()));
            // The two-argument divide keeps the dividend's scale (4 in the example), and setScale
            // then fixes it at 4.
            return tax.divide(Constants.BIG_DECIMAL_HUNDRED, BigDecimal.ROUND_HALF_UP)
                    .setScale(4, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Adds the raw display price, combo price changes and modifier getPrice values, not the
     * tax-adjusted ones, then multiplies by quantity without rounding. Example: display price 5.00
     * with one 0.50 modifier and quantity 2 gives 11.00.
     */
    public BigDecimal getDisplayPriceTotal() {
        BigDecimal originalPrice = getProduct().getDisplayPrice();
        if (product.getProductClass() == ProductClass.COMBO && subShoppingCartItems != null) {
            for (SubShoppingCartItem comboProduct : subShoppingCartItems) {
                originalPrice = originalPrice.add(comboProduct.getProduct().getPriceChange());
                if (comboProduct.getModifiers() != null && comboProduct.getModifiers().size() > 0) {
                    for (ShoppingCartItemModifier modifier : comboProduct.getModifiers()) {
                        originalPrice = originalPrice.add(modifier.getModifier().getPrice());
                    }
                }
            }
        }

        if (modifiers != null && modifiers.size() > 0) {
            for (ShoppingCartItemModifier modifier : modifiers) {
                originalPrice = originalPrice.add(modifier.getModifier().getPrice());
            }
        }
        return originalPrice.multiply(new BigDecimal(quantity));
    }

    /**
     * Uses the cash total and rounds to 2 places, unlike getTotalTax's 4. It takes no account of
     * allocatedTax or the menu tax type.
     */
    public BigDecimal getCashDiscountedTotalTax()
    {
        BigDecimal tax = getCashDiscountedTotalPrice().multiply(BigDecimal.valueOf(product.getTaxRate()));
        return tax.divide(Constants.BIG_DECIMAL_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Orders lines first by the ordinal of the status enum, then by product display name within
     * the same status.
     */
    @Override
    public int compareTo(ShoppingCartItem another)
    {
        if (status == another.getStatus())
        {
            return product.getDisplayName().compareTo(another.getProduct().getDisplayName());
        }
        else
        {
            if (status.equals(another.getStatus()))
            {
                return 0;
            }
            return status.ordinal() < another.getStatus().ordinal() ? -1 : 1;
        }
    }

    /**
     * Expects a ShoppingCartItem that has a product. It first matches on product id, status,
     * display price and display name, and on a group timestamp that is either null on both sides
     * or equal. Prices are compared with compareTo, so 5.0 and 5.00 match. Discount and modifier
     * checks follow only if all of these pass.
     */
    @Override
    public boolean equals(Object object)
    {
        ShoppingCartItem item = (ShoppingCartItem)object;
        boolean equal = getProduct().getId() == item.getProduct().getId() && getStatus() == item.getStatus() &&
                getProduct().getDisplayPrice().compareTo(item.getProduct().getDisplayPrice()) == 0 &&
                getProduct().getDisplayName().equals(item.getProduct().getDisplayName()) &&
                ((getGroupCreationTimestamp() == null && item.getGroupCreationTimestamp() == null) ||
                        (getGroupCreationTimestamp() != null && getGroupCreationTimestamp().equals(item.getGroupCreationTimestamp())));
        if (!equal)
        {
            return equal;
        }
        else
        {
            // When both lines are discounted, only the first discount is compared: its type, and
            // for token discounts the cashless tag promotion id. Both lists must then hold at
            // least one entry.
            if (status == ProductStatus.DISCOUNTED && item.getStatus() == ProductStatus.DISCOUNTED)
            {
                if (discounts.get(0).getType() != item.getDiscounts().get(0).getType())
                {
                    return false;
                }
                if (discounts.get(0).getType() == DiscountType.TOKEN_DISCOUNTED)
                {
                    if (discounts.get(0).getAppliedCashlessTagPromotionId() !=
                            item.getDiscounts().get(0).getAppliedCashlessTagPromotionId())
                    {
                        return false;
                    }
                }
            }
            // Combo sub-items are compared position by position, so the same selections in a
            // different order are not equal. The combo branch returns without comparing the
            // top-level modifiers.
            if (getProduct().getProductClass() == ProductClass.COMBO)
            {
                boolean allComboSelectionsEqual = true;
                // Both sub-item lists must be non-null for a combo, because the sizes are read
                // directly.
                if (item.getSubShoppingCartItems().size() != getSubShoppingCartItems().size())
                {
                    return false;
                }
                for (int i = 0; i < item.getSubShoppingCartItems().size(); i++)
                {
                    SubShoppingCartItem itemComboProduct1 = item.getSubShoppingCartItems().get(i);
                    SubShoppingCartItem itemComboProduct2 = getSubShoppingCartItems().get(i);
                    if (itemComboProduct1.getProduct().getId() != itemComboProduct2.getProduct().getId())
                    {
                        return false;
                    }
                    // When both sides have modifiers, the counts must match and every modifier of
                    // this line must be contained in the other line's list. A null list and an
                    // empty list count as the same.
                    if (itemComboProduct1.getModifiers() != null && itemComboProduct1.getModifiers().size() > 0
                            && itemComboProduct2.getModifiers() != null && itemComboProduct2.getModifiers().size() > 0)
                    {
                        if (itemComboProduct1.getModifiers().size() != itemComboProduct2.getModifiers().size())
                        {
                            return false;
                        }
                        for (ShoppingCartItemModifier modifier : itemComboProduct2.getModifiers())
                        {
                            if (!itemComboProduct1.getModifiers().contains(modifier))
                            {
                                // mismatch is remembered, the remaining selections are still checked
                                allComboSelectionsEqual = false;
                                break;
                            }
                        }
                    }
                    else if ((itemComboProduct1.getModifiers() != null && itemComboProduct1.getModifiers().size() > 0)
                            ||
                            (itemComboProduct2.getModifiers() != null && itemComboProduct2.getModifiers().size() > 0))
                    {
                        return false;
                    }
                }
                return allComboSelectionsEqual;
            }
            // For non-combo lines this is the same check: equal counts, and each of this line's
            // modifiers must be contained in the other's list.
            if (item.getModifiers() != null && item.getModifiers().size() > 0 &&
                    modifiers != null && modifiers.size() > 0)
            {
                if (item.getModifiers().size() != modifiers.size())
                {
                    return false;
                }
                for (ShoppingCartItemModifier modifier: modifiers)
                {
                    if (!item.getModifiers().contains(modifier))
                    {
                        return false;
                    }
                }
                return true;
            }
            // Reached when at least one side has no modifiers, so the lines are equal only if
            // neither side has any.
            return (modifiers == null || modifiers.size() == 0) &&
                    (item.getModifiers() == null || item.getModifiers().size() == 0);
        }
    }

    /**
     * Returns the first coupon discount whose applied promotion id equals id, or null when there
     * is none.
     */
    public OrderItemDiscount getCouponDiscount(long id)
    {
        for (OrderItemDiscount discount: discounts)
        {
            if (discount.getType() == DiscountType.COUPON_DISCOUNTED
                    && discount.getAppliedPromotionId() == id)
            {
                return discount;
            }
        }
        return null;
    }

    /**
     * Builds one line per discount with newlines between them and none at the end. Cash discounts
     * use the caller-supplied name; every other type resolves its enum's string resource through
     * the context.
     */
    public String getDiscountsAsString(Context context, String cashDiscountName)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < getDiscounts().size(); i++)
        {
            OrderItemDiscount orderItemDiscount = getDiscounts().get(i);
            if (orderItemDiscount.getType() == DiscountType.CASH_DISCOUNTED)
            {
                builder.append(cashDiscountName);
            }
            else
            {
                builder.append(context.getString(orderItemDiscount.
                        getType().getStringResourceId()));
            }
            if (i + 1 < getDiscounts().size())
            {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Joins each modifier's cart text with newlines and drops the final newline. Example:
     * modifiers "A" and "B" give "A\nB".
     */
    public String getModifiersAsString()
    {
        StringBuilder stringBuilder = new StringBuilder("");
        for (ShoppingCartItemModifier modifier : getModifiers())
        {
            stringBuilder.append(modifier.toStringForCart());
            stringBuilder.append("\n");
        }
        // Without this guard, an empty builder would reach substring(0, -1) and throw.
        if (stringBuilder.length() == 0)
        {
            return "";
        }
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    /**
     * Recalculates without keeping the old discount ids.
     */
    public void recalculateFinalPrice()
    {
        recalculateFinalPrice(false);
    }

    /**
     * Rebuilds the unit price from the product price, the modifiers (resetting each modifier's
     * finalPrice on the way), the combo price changes and the sub-item modifiers. It then replays
     * every current discount in sorted order through addDiscount, so each one is applied to the
     * already-reduced price. Example: 10.00 with employee 10% then cash 5% gives 9.00, then 8.55.
     */
    public void recalculateFinalPrice(boolean preserveDiscountIds) {
        BigDecimal newUnitPrice = product.getPrice();
        if (modifiers != null && modifiers.size() > 0) {
            for (ShoppingCartItemModifier modifier : modifiers) {
                BigDecimal modifierOriginalPrice = modifier.getModifier().getAdjustedPrice(product.getTaxRate());
                modifier.setFinalPrice(modifierOriginalPrice);
                newUnitPrice = newUnitPrice.add(modifierOriginalPrice);
            }
        }
        if (subShoppingCartItems != null && subShoppingCartItems.size() > 0) {
            for (SubShoppingCartItem item : subShoppingCartItems) {
                newUnitPrice = newUnitPrice.add(item.getProduct().getAdjustedPriceChange(product.getTaxRate()));
                // Sub-item modifier lists are iterated without a null check, so they must be
                // non-null.
                for (ShoppingCartItemModifier modifier : item.getModifiers()) {
                    newUnitPrice = newUnitPrice.add(modifier.getModifier().getAdjustedPrice(product.getTaxRate()));
                }
            }
        }
        // Assigned before the replay because addDiscount derives every amount from the current
        // finalPrice.
        this.finalPrice = newUnitPrice;
        // The old list is copied and sorted before discounts is replaced. The replay then follows
        // OrderItemDiscount's natural order, and the source list is never modified during
        // iteration.
        List<OrderItemDiscount> oldDiscounts = new ArrayList<>(discounts);
        Collections.sort(oldDiscounts);
        discounts = new ArrayList<>();
        List<OrderItemDiscount> deletedDiscounts = new ArrayList<>();
        for (OrderItemDiscount orderDiscount : oldDiscounts)
        {
            if (orderDiscount.isCurrent())
            {
                // Bundle discounts are replayed from the full object so their promotion, wristband
                // and tag ids carry over. The others are rebuilt from type and percentage alone. A
                // full-value type replaces the list, dropping anything replayed before it.
                if (orderDiscount.getType() == DiscountType.BUNDLE_DISCOUNTED) {
                    addDiscount(orderDiscount, preserveDiscountIds);
                } else {
                    addDiscount(orderDiscount.getType(), orderDiscount.getPercentage(), preserveDiscountIds);
                }
            }
            else if (preserveDiscountIds)
            {
                deletedDiscounts.add(orderDiscount);
            }
        }
        // After sorting, ids are paired by position: the i-th discount takes the id of the i-th
        // old sorted discount. This relies on the rebuilt list being no longer than oldDiscounts
        // and sorting the same way.
        if (preserveDiscountIds)
        {
            discounts.addAll(deletedDiscounts);
            Collections.sort(discounts);
            for (int i = 0; i < discounts.size(); i++)
            {
                discounts.get(i).setId(oldDiscounts.get(i).getId());
            }
        }
    }

    public void recalculateSubItemsPriceAndModifiersPriceAndDiscounts() {
        recalculateSubItemsPriceAndModifiersPriceAndDiscounts(false);
    }

    /**
     * For combos, the combo price is spread across the sub-items in proportion to their suggested
     * prices, and the shortfall is recorded as a COMBO_DISCOUNTED entry. Example: a combo priced 8
     * with suggested prices 6 and 4 and no price changes gives a factor of 0.800000, sub-item
     * prices of 4.800000 and 3.200000, and a combo discount percentage of 20. For plain items,
     * only the modifier prices are recomputed.
     */
    public void recalculateSubItemsPriceAndModifiersPriceAndDiscounts(boolean preserveDiscountIds) {
        // deleted and voided items are left untouched
        if (status == ProductStatus.DELETED || status == ProductStatus.VOIDED) {
            return;
        }

        // item is combo
        if (subShoppingCartItems != null && subShoppingCartItems.size() > 0) {
            BigDecimal originalTotal = BigDecimal.ZERO;
            BigDecimal comboTotal = product.getPrice();
            for (SubShoppingCartItem item : subShoppingCartItems) {
                // Sub-items always mirror the parent's quantity, because the discount amounts
                // below are multiplied by it.
                item.setQuantity(quantity);
                originalTotal = originalTotal.add(
                        item.getProduct().getAdjustedSuggestedPrice(product.getTaxRate()));
                comboTotal = comboTotal.add(item.getProduct().getAdjustedPriceChange(product.getTaxRate()));
                // The old sub-item discounts are kept and sorted so their ids can be paired by
                // position after the rebuild.
                if (preserveDiscountIds) {
                    item.setBackupDiscounts(new ArrayList<>(item.getDiscounts()));
                    Collections.sort(item.getBackupDiscounts());
                }
                // Sub-item discounts are rebuilt from scratch on every call.
                item.getDiscounts().clear();
                for (ShoppingCartItemModifier modifier : item.getModifiers()) {
                    // Modifier prices are reset to undiscounted values so that repeated calls do
                    // not compound the percentages.
                    modifier.setFinalPrice(modifier.getModifier().getAdjustedPrice(product.getTaxRate()));
                }
            }

            BigDecimal percentage = BigDecimal.ONE;
            BigDecimal finalPriceIfOriginalTotalZero = null;
            // If the suggested prices sum to zero, the combo total is split evenly instead, and
            // the factor stays 1. Example: a combo total of 9 across 3 sub-items gives 3.000000
            // each.
            if (originalTotal.compareTo(BigDecimal.ZERO) > 0)
            {
                percentage = comboTotal.divide(originalTotal, 6, BigDecimal.ROUND_HALF_UP);
            }
            else
            {
                finalPriceIfOriginalTotalZero = comboTotal.divide(
                        new BigDecimal(subShoppingCartItems.size()), 6, BigDecimal.ROUND_HALF_UP);
            }
            for (SubShoppingCartItem item : subShoppingCartItems)
            {
                BigDecimal subItemPrice = item.getProduct().getAdjustedSuggestedPrice(product.getTaxRate());
                if (originalTotal.compareTo(BigDecimal.ZERO) > 0) {
                    subItemPrice = subItemPrice.multiply(percentage).setScale(6, BigDecimal.ROUND_HALF_UP);
                }
                else
                {
                    subItemPrice = finalPriceIfOriginalTotalZero;
                }
                item.setFinalPrice(subItemPrice);
                // Starts from the undiscounted price change; the parent's discounts below reduce
                // it.
                item.setFinalPriceChange(item.getProduct().getAdjustedPriceChange(product.getTaxRate()));
                OrderItemDiscount comboDiscount = new OrderItemDiscount();
                comboDiscount.setType(DiscountType.COMBO_DISCOUNTED);
                comboDiscount.setAmount(item.getProduct().getAdjustedSuggestedPrice(product.getTaxRate())
                        .subtract(item.getFinalPrice()).multiply(new BigDecimal(quantity)));
                comboDiscount.setAmountRedeemed(comboDiscount.getAmount());
                comboDiscount.setCurrent(true);
                comboDiscount.setPercentage(Constants.BIG_DECIMAL_HUNDRED
                        .subtract(percentage.multiply(Constants.BIG_DECIMAL_HUNDRED)));
                // The combo split is always sequence 1; the parent's current discounts follow from
                // 2 upward.
                comboDiscount.setSequence(1);
                item.getDiscounts().add(comboDiscount);
                // Each current parent discount is applied in turn to the already-reduced sub-item
                // price, so the percentages compound. Example: 4.80 at 10% becomes 4.32, and a
                // further 5% takes 0.216, leaving 4.104. The sub-item's modifiers and price change
                // are reduced the same way.
                if (status == ProductStatus.DISCOUNTED)
                {
                    int sequence = 2;
                    for (OrderItemDiscount parentDiscount: discounts)
                    {
                        if (parentDiscount.isCurrent())
                        {
                            OrderItemDiscount discount = new OrderItemDiscount();
                            discount.setType(parentDiscount.getType());
                            discount.setSequence(sequence);
                            discount.setPercentage(parentDiscount.getPercentage());
                            discount.setCurrent(true);
                            BigDecimal discountAmount = item.getFinalPrice().multiply(parentDiscount.getPercentage());
                            discountAmount = discountAmount.divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);

                            // The redeemed amount is the per-unit amount times quantity; the
                            // amount field copies it.
                            discount.setAmountRedeemed(discountAmount.multiply(new BigDecimal(quantity)));
                            discount.setAmount(discount.getAmountRedeemed());

                            item.setFinalPrice(item.getFinalPrice().subtract(discountAmount));
                            item.getDiscounts().add(discount);
                            BigDecimal priceChangeDiscount = item.getFinalPriceChange()
                                    .multiply(parentDiscount.getPercentage());
                            priceChangeDiscount = priceChangeDiscount
                                    .divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
                            item.setFinalPriceChange(item.getFinalPriceChange().subtract(priceChangeDiscount));
                            sequence++;

                            for (ShoppingCartItemModifier modifier: item.getModifiers())
                            {
                                BigDecimal modifierDiscountAmount =
                                        modifier.getFinalPrice().multiply(discount.getPercentage());
                                modifierDiscountAmount =
                                        modifierDiscountAmount.divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
                                modifier.setFinalPrice(modifier.getFinalPrice().subtract(modifierDiscountAmount));
                            }
                        }
                    }
                }
                // Old ids are restored by position. When the counts match, every id is copied.
                // When there are more new entries, the extras keep their own ids. When there are
                // fewer, old entries with a positive id are kept, marked not current and appended.
                if (preserveDiscountIds && !item.getBackupDiscounts().isEmpty()) {
                    if (item.getBackupDiscounts().size() == item.getDiscounts().size()) {
                        for (int i = 0; i < item.getDiscounts().size(); i++) {
                            item.getDiscounts().get(i).setId(item.getBackupDiscounts().get(i).getId());
                        }
                    } else if (item.getDiscounts().size() > item.getBackupDiscounts().size()) {
                        for (int i = 0; i < item.getBackupDiscounts().size(); i++) {
                            item.getDiscounts().get(i).setId(item.getBackupDiscounts().get(i).getId());
                        }
                    } else {
                        for (int i = 0; i < item.getBackupDiscounts().size(); i++) {
                            if (i < item.getDiscounts().size()) {
                                item.getDiscounts().get(i).setId(item.getBackupDiscounts().get(i).getId());
                            } else {
                                if (item.getBackupDiscounts().get(i).getId() > 0) {
                                    item.getBackupDiscounts().get(i).setCurrent(false);
                                    item.getDiscounts().add(item.getBackupDiscounts().get(i));
                                }
                            }
                        }
                    }
                    // Sorted again because of the appended old entries. The backup is then cleared
                    // so it does not carry into the next call.
                    Collections.sort(item.getDiscounts());
                    item.setBackupDiscounts(null);
                }
            }
        }
        else
        {
            // Each modifier is reset to its adjusted price, then reduced by every entry in
            // discounts in order, with no isCurrent check. COMPLIMENTARY and SPILLED zero it.
            // Example: 2.00 at 10% then 5% gives 1.80, then 1.71.
            if (modifiers != null && modifiers.size() > 0) {
                for (ShoppingCartItemModifier modifier : modifiers) {
                    modifier.setFinalPrice(modifier.getModifier().getAdjustedPrice(product.getTaxRate()));
                    for (OrderItemDiscount parentDiscount : discounts) {
                        if (parentDiscount.getType() != DiscountType.COMPLIMENTARY &&
                                parentDiscount.getType() != DiscountType.SPILLED) {
                            BigDecimal modifierDiscountAncount =
                                    modifier.getFinalPrice().multiply(parentDiscount.getPercentage());
                            modifierDiscountAncount =
                                    modifierDiscountAncount.divide(Constants.BIG_DECIMAL_HUNDRED, 6,
                                            BigDecimal.ROUND_HALF_UP);
                            modifier.setFinalPrice(modifier.getFinalPrice().subtract(modifierDiscountAncount));
                        } else {
                            modifier.setFinalPrice(BigDecimal.ZERO);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles only BUNDLE_DISCOUNTED; any other type is ignored. The amount is stored per unit,
     * not per line. Example: a finalPrice of 12.00 at 25% gives 3.000000 and a new finalPrice of
     * 9.000000.
     */
    public void addDiscount(OrderItemDiscount ordersDiscount, boolean preserveDiscountIds)
    {
        if (ordersDiscount.getType() == DiscountType.BUNDLE_DISCOUNTED) {
            BigDecimal unitDiscountAmount = finalPrice.multiply(ordersDiscount.getPercentage())
                    .divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);

            OrderItemDiscount discount = new OrderItemDiscount();
            discount.setType(DiscountType.BUNDLE_DISCOUNTED);
            discount.setPercentage(ordersDiscount.getPercentage());
            discount.setAppliedPromotionId(ordersDiscount.getAppliedPromotionId());
            discount.setAppliedWristbandId(ordersDiscount.getAppliedWristbandId());
            discount.setAppliedCashlessTagPromotionId(ordersDiscount.getAppliedCashlessTagPromotionId());
            discount.setCurrent(true);
            discount.setSequence(1);
            discount.setAmount(unitDiscountAmount);
            discount.setAmountRedeemed(unitDiscountAmount);

            finalPrice = finalPrice.subtract(unitDiscountAmount);
            // finalPrice is floored at zero so the unit price never goes negative.
            if (finalPrice.compareTo(BigDecimal.ZERO) < 0) {
                finalPrice = BigDecimal.ZERO;
            }
            // A zero percentage produces a zero amount, which sets the status to REGULAR_PRICE.
            status = unitDiscountAmount.compareTo(BigDecimal.ZERO) > 0 ? ProductStatus.DISCOUNTED : ProductStatus.REGULAR_PRICE;

            discounts.add(discount);
            recalculateSubItemsPriceAndModifiersPriceAndDiscounts(preserveDiscountIds);
        }
    }

    /**
     * Adds the discount without keeping the old discount ids.
     */
    public void addDiscount(DiscountType discountType, BigDecimal discountPercentage)
    {
        addDiscount(discountType, discountPercentage, false);
    }

    /**
     * Full-value types zero the price and replace the discount list with a single 100% entry.
     * EMPLOYEE, TAB and CASH take their percentage from the current finalPrice, so repeated calls
     * compound. Any other type changes nothing.
     */
    public void addDiscount(DiscountType discountType, BigDecimal discountPercentage,
                            boolean preserveDiscountIds)
    {
        // For these types, discountPercentage is ignored and 100 is recorded instead.
        if (discountType == DiscountType.COMPLIMENTARY
                || discountType == DiscountType.SPILLED
                || discountType == DiscountType.TOKEN_DISCOUNTED
                || discountType == DiscountType.SFT_DISCOUNTED)
        {
            OrderItemDiscount discount = new OrderItemDiscount();
            // When ids are preserved, the existing entries are flagged not current before the list
            // is replaced.
            if (preserveDiscountIds && discounts.size() > 0)
            {
                for (OrderItemDiscount orderDiscount: discounts)
                {
                    orderDiscount.setCurrent(false);
                }
            }
            discount.setType(discountType);
            discount.setPercentage(Constants.BIG_DECIMAL_HUNDRED);
            // Read before finalPrice is zeroed, so the amount is the pre-discount line total, or
            // the allocated subtotal if set. Example: 4.50 × 2 gives 9.00.
            discount.setAmount(getTotalPrice());
            discount.setAmountRedeemed(discount.getAmount());
            discount.setCurrent(true);
            discount.setSequence(1);
            finalPrice = BigDecimal.ZERO;
            status = ProductStatus.DISCOUNTED;
            discounts = new ArrayList<>();
            discounts.add(discount);
            recalculateSubItemsPriceAndModifiersPriceAndDiscounts(preserveDiscountIds);
        }
        else if (discountType == DiscountType.EMPLOYEE_DISCOUNTED
                || discountType == DiscountType.TAB_DISCOUNTED
                || discountType == DiscountType.CASH_DISCOUNTED)
        {
            // Example: a finalPrice of 10.00 at 20% gives 2.000000 and a new price of 8.000000; a
            // later cash discount of 5% then takes 0.400000.
            BigDecimal discountAmount = finalPrice.multiply(discountPercentage);
            discountAmount = discountAmount.divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
            OrderItemDiscount orderItemDiscount = new OrderItemDiscount();
            orderItemDiscount.setType(discountType);
            orderItemDiscount.setPercentage(discountPercentage);
            orderItemDiscount.setAmount(discountAmount);
            orderItemDiscount.setAmountRedeemed(discountAmount);
            orderItemDiscount.setCurrent(true);
            // The sequence is one more than the number of current discounts, so the first discount
            // gets 1 and the next gets 2.
            int i = 0;
            for (OrderItemDiscount d: discounts)
            {
                if (d.isCurrent())
                {
                    i++;
                }
            }
            orderItemDiscount.setSequence(i + 1);
            finalPrice = finalPrice.subtract(discountAmount);
            status = ProductStatus.DISCOUNTED;
            discounts.add(orderItemDiscount);
            recalculateSubItemsPriceAndModifiersPriceAndDiscounts(preserveDiscountIds);
        }
    }

    /**
     * Reduces, by the percentage once, the current final prices of the modifiers, the sub-items,
     * their price changes and their modifiers. Nothing is reset first, so calling it twice
     * compounds. This item's own finalPrice and discounts list are not touched.
     */
    public void applyDiscountToSubItems(OrderItemDiscount parentDiscount)
    {
        if (modifiers != null && modifiers.size() > 0) {
            for (ShoppingCartItemModifier modifier : modifiers) {
                BigDecimal modifierDiscountAmount =
                        modifier.getFinalPrice().multiply(parentDiscount.getPercentage());
                modifierDiscountAmount =
                        modifierDiscountAmount.divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
                modifier.setFinalPrice(modifier.getFinalPrice().subtract(modifierDiscountAmount));
            }
        }
        if (subShoppingCartItems != null && subShoppingCartItems.size() > 0)
        {
            for (SubShoppingCartItem item: subShoppingCartItems) {
                BigDecimal discountAmount = item.getFinalPrice().multiply(parentDiscount.getPercentage());
                discountAmount = discountAmount.divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
                item.setFinalPrice(item.getFinalPrice().subtract(discountAmount));
                BigDecimal priceChangeDiscountAmount =
                        item.getFinalPriceChange().multiply(parentDiscount.getPercentage());
                priceChangeDiscountAmount =
                        priceChangeDiscountAmount.divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
                item.setFinalPriceChange(item.getFinalPriceChange().subtract(priceChangeDiscountAmount));
                for (ShoppingCartItemModifier modifier : item.getModifiers()) {
                    BigDecimal modifierDiscountAmount =
                            modifier.getFinalPrice().multiply(parentDiscount.getPercentage());
                    modifierDiscountAmount =
                            modifierDiscountAmount.divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
                    modifier.setFinalPrice(modifier.getFinalPrice().subtract(modifierDiscountAmount));
                }
            }
        }
    }

    public Long getGroupCreationTimestamp() {
        return groupCreationTimestamp;
    }

    public void setGroupCreationTimestamp(Long groupCreationTimestamp) {
        this.groupCreationTimestamp = groupCreationTimestamp;
    }

    /**
     * setProduct re-derives the price and combo sub-items, and the lines after it overwrite that
     * result. The product reference is shared, while modifiers, sub-items and discounts are copied
     * element by element. originalStatus, finalPriceBeforeDiscounts and the allocated values keep
     * their constructor defaults.
     */
    @Override
    public ShoppingCartItem clone()
    {
        ShoppingCartItem clone = new ShoppingCartItem();
        clone.setProduct(product);
        clone.setStatus(status);
        clone.setQuantity(quantity);
        // Must follow setProduct, which would otherwise leave the freshly derived price in place
        // of the source's price.
        clone.setFinalPrice(finalPrice);
        clone.setModifiers(new ArrayList<ShoppingCartItemModifier>());
        if (modifiers != null && modifiers.size() > 0)
        {
            for (ShoppingCartItemModifier modifier: modifiers)
            {
                clone.modifiers.add(modifier.clone());
            }
        }
        clone.setSubShoppingCartItems(new ArrayList<SubShoppingCartItem>());
        if (subShoppingCartItems != null && subShoppingCartItems.size() > 0)
        {
            for (SubShoppingCartItem comboProduct: subShoppingCartItems)
            {
                clone.subShoppingCartItems.add(comboProduct.clone());
            }
        }
        clone.setDiscounts(new ArrayList<OrderItemDiscount>());
        if (discounts != null && discounts.size() > 0)
        {
            for (OrderItemDiscount discount: discounts)
            {
                clone.getDiscounts().add(discount.clone());
            }
        }
        // The timestamps go into the clone's own list, so later additions to either list do not
        // affect the other.
        clone.getAddingTimestamps().addAll(addingTimestamps);
        clone.setGroupCreationTimestamp(groupCreationTimestamp);
        return clone;
    }
}
