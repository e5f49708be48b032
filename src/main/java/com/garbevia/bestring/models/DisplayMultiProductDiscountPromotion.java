/*
 * Bundles a group of display products with one multi-product discount promotion and works out, on
 * demand, the group's product ids, summed display price and discount. The computed getters check
 * calculationCacheValid and rebuild only when it is false. Replacing the promotion or the group,
 * or calling invalidateCache, clears the flag. Editing the list from getDisplayProductGroup in
 * place leaves the flag alone, so after such edits callers must call invalidateCache before
 * reading computed values.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.PromotionAmountType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class DisplayMultiProductDiscountPromotion {
    private int counter;
    private MultiProductDiscountPromotion multiProductDiscountPromotion;
    private List<DisplayProduct> displayProductGroup;

    /**
     * Set to wall-clock milliseconds at construction. Clone does not carry it over, so a clone
     * gets its own creation time.
     */
    private Long groupCreationTimestamp;

    private List<Long> cachedProductIds;
    private BigDecimal cachedGroupTotalPrice;
    private BigDecimal cachedDiscountAmount;
    /**
     * Only the total/discount computation sets this to true. While it is false, every computed
     * getter recalculates.
     */
    private boolean calculationCacheValid;

    public DisplayMultiProductDiscountPromotion(MultiProductDiscountPromotion multiProductDiscountPromotion) {
        counter = 0;
        this.multiProductDiscountPromotion = multiProductDiscountPromotion;
        displayProductGroup = new ArrayList<>();

        this.calculationCacheValid = false;
        this.groupCreationTimestamp = System.currentTimeMillis();
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * Building the ids does not set the flag. This list is therefore rebuilt on each call until a
     * total or discount read marks the cache valid.
     */
    public List<Long> getProductIds() {
        if (!calculationCacheValid || cachedProductIds == null) {
            calculateAndCacheProductIds();
        }
        return cachedProductIds;
    }

    public MultiProductDiscountPromotion getMultiProductDiscountPromotion() {
        return multiProductDiscountPromotion;
    }

    public void setMultiProductDiscountPromotion(MultiProductDiscountPromotion multiProductDiscountPromotion) {
        this.multiProductDiscountPromotion = multiProductDiscountPromotion;
        this.calculationCacheValid = false;
    }

    public List<DisplayProduct> getDisplayProductGroup() {
        return displayProductGroup;
    }

    /**
     * Keeps the caller's list object rather than a copy. It also drops the cached ids so the next
     * read rebuilds them.
     */
    public void setDisplayProductGroup(List<DisplayProduct> displayProductGroup) {
        this.displayProductGroup = displayProductGroup;
        this.calculationCacheValid = false;
        this.cachedProductIds = null;
    }

    public Long getGroupCreationTimestamp() {
        return groupCreationTimestamp;
    }

    public void setGroupCreationTimestamp(Long groupCreationTimestamp) {
        this.groupCreationTimestamp = groupCreationTimestamp;
    }

    public BigDecimal getCachedGroupTotalPrice() {
        if (!calculationCacheValid) {
            calculateAndCacheGroupTotalPriceAndDiscountAmount();
        }
        return cachedGroupTotalPrice;
    }

    public BigDecimal getCachedDiscountAmount() {
        if (!calculationCacheValid) {
            calculateAndCacheGroupTotalPriceAndDiscountAmount();
        }
        return cachedDiscountAmount;
    }

    public void invalidateCache() {
        this.calculationCacheValid = false;
        this.cachedProductIds = null;
    }

    private void calculateAndCacheProductIds() {
        List<Long> productIds = new ArrayList<>();
        if (displayProductGroup != null) {
            for (DisplayProduct item : displayProductGroup) {
                if (item != null && item.getProduct() != null) {
                    productIds.add(item.getProduct().getId());
                }
            }
        }
        this.cachedProductIds = productIds;
    }

    // 计算并缓存总价和折扣金额
    private void calculateAndCacheGroupTotalPriceAndDiscountAmount() {
        // Null entries and entries without a product are skipped, so a null or empty group totals
        // zero and any discount below becomes zero.
        BigDecimal totalPrice = BigDecimal.ZERO;
        if (displayProductGroup != null) {
            for (DisplayProduct item : displayProductGroup) {
                if (item != null && item.getProduct() != null) {
                    totalPrice = totalPrice.add(item.getProduct().getDisplayPrice());
                }
            }
        }

        BigDecimal discount = BigDecimal.ZERO;
        // A positive fixed amount wins. Otherwise a positive percentage applies, including when
        // the type is fixed but the amount is null or non-positive. Example: fixed 5.00 on a total
        // of 3.50 gives 3.50, and 15 percent of 19.99 is 2.9985, rounded half-up to 3.00. The
        // promotion is read without a null check, so it must be set first.
        if (multiProductDiscountPromotion.getAmountType() == PromotionAmountType.FIXED_AMOUNT && multiProductDiscountPromotion.getAmount() != null && multiProductDiscountPromotion.getAmount().compareTo(BigDecimal.ZERO) > 0) {
            discount = multiProductDiscountPromotion.getAmount();
            if (discount.compareTo(totalPrice) > 0) { // 折扣不能超过总价
                discount = totalPrice;
            }
        } else if (multiProductDiscountPromotion.getPercentage() > 0) {
            discount = totalPrice.multiply(BigDecimal.valueOf(multiProductDiscountPromotion.getPercentage() / 100.0)).setScale(2, RoundingMode.HALF_UP);
        }

        this.cachedGroupTotalPrice = totalPrice;
        this.cachedDiscountAmount = discount;
        this.calculationCacheValid = true;
    }


    /**
     * The copy shares the same promotion and the same DisplayProduct objects, held in a new list.
     * It keeps the counter and starts with an invalid cache.
     */
    @Override
    public DisplayMultiProductDiscountPromotion clone() {
        DisplayMultiProductDiscountPromotion cloned = new DisplayMultiProductDiscountPromotion(this.multiProductDiscountPromotion);
        cloned.setCounter(this.counter);
        List<DisplayProduct> newDisplayProductGroup = new ArrayList<>();
        if (this.displayProductGroup != null) {
            newDisplayProductGroup.addAll(this.displayProductGroup);
        }
        cloned.setDisplayProductGroup(newDisplayProductGroup);

        return cloned;
    }


}
