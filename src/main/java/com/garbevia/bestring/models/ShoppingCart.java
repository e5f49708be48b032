/*
 * Holds the one sale in progress for the whole app as a singleton: line items, tip settings,
 * service fee rate, coupon, bundle and gift-with-purchase promotions, dining preference and an
 * open tab. Items enter through the add methods, and promotions and coupons rewrite each line's
 * discounts and final price. The total getters recompute subtotal, tax, service fee, tip, round-up
 * donation and custom fees from this state on every call instead of caching them. getItemsTotal,
 * getTaxesTotal and generateOrder call recalculateTaxAllocation first, so each line's allocated
 * tax and subtotal match the current cart. generateOrder or generateCashDiscountedOrder copy the
 * cart into an Order, and clear resets it for the next sale.
 */
package com.garbevia.bestring.models;

import static com.garbevia.bestring.utils.Constants.BIG_DECIMAL_HUNDRED;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garbevia.bestring.daos.SponsorLoadedFundsPromotionDao;
import com.garbevia.bestring.enums.CustomFeeType;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.exceptions.DataIntegrityException;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.utils.MathUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every caller shares the one instance, so state left by one screen is still there for the next
 * until clear runs.
 */
public class ShoppingCart {

    /**
     * Created when the class loads. The constructor is private, so getInstance is the only way to
     * reach the cart.
     */
    private static final ShoppingCart instance = new ShoppingCart();


    /**
     * Supplies tax type, service-fee tax rate, currency, location, product map and cash tender
     * settings. getCashDiscountedServiceFeeTax, applyCashDiscountToItems and
     * generateCommonOrderInfo read it directly, so initialize must run before them.
     */
    private Menu menu;

    /**
     * Fee definitions set by initialize. getCustomFeesAmount filters them on each call, and a null
     * list yields no fees.
     */
    private List<CustomFee> enabledCustomFees;
    private String orderNote;
    private List<ShoppingCartItem> shoppingCartItems;
    /**
     * Together with fixedTipPercentage, this makes getTip enforce a minimum tip unless
     * fixedTipDisabledByManager is set. clear resets only the manager override, not this flag or
     * the percentage.
     */
    private boolean fixedTipEnabled;
    /**
     * True while the cart holds a reopened tab. addTab sets it and clear resets it. While it is
     * true, addProductItem does not restart the timer and generateCommonOrderInfo adds tab and
     * service-fee data.
     */
    private boolean currentlyTab;
    private boolean fixedTipDisabledByManager;
    private double fixedTipPercentage;
    private Tab tab;
    /**
     * The tip entered for the order. getTip returns either this value or the fixed tip, whichever
     * is larger.
     */
    private BigDecimal gratuity;
    private Coupon coupon;
    /**
     * A whole-number percentage of the items total, charged as a service fee. It comes from a tab
     * or the setter, and clear sets it to 0.
     */
    private int serviceFeeRate;
    private TenderType tenderType;
    private DiningPreference diningPreference;
    private String exoOrderId;
    /**
     * Bundle promotions whose cached group totals and discount amounts give each line its share of
     * the discount. Adding or removing items invalidates those caches.
     */
    private List<DisplayMultiProductDiscountPromotion> appliedMultiProductDiscountPromotions;
    
    /**
     * Maps a gift-with-purchase promotion id to the product id of the free line it added. It is
     * used to find and remove that line and to keep it out of its own qualification count.
     */
    private Map<Long, Long> appliedGiftWithPurchasePromotionToProductId;
    /**
     * Promotion ids the clerk turned down for this sale. They are read only through
     * hasDeclinedGiftWithPurchase and emptied by clear.
     */
    private Set<Long> declinedGiftWithPurchasePromotionIds;

    private boolean roundUpDonationEnabled;
    /**
     * The last round-up amount computed by calculateRoundUpDonation. It is added into totals only
     * while roundUpDonationEnabled is true.
     */
    private BigDecimal roundUpDonationTotal = BigDecimal.ZERO;

    /**
     * Epoch milliseconds when the sale began, where 0 means not started. startTransactionTiming
     * sets it only while it is 0, and each generated order copies it.
     */
    private long transactionStartTime;

    /**
     * The collections start empty and the gratuity at zero, so totals can be summed before
     * anything is added. Menu and fees stay null until initialize runs.
     */
    private ShoppingCart() {
        shoppingCartItems = new ArrayList<>();
        gratuity = BigDecimal.ZERO;
        appliedMultiProductDiscountPromotions = new ArrayList<>();
        appliedGiftWithPurchasePromotionToProductId = new HashMap<>();
        declinedGiftWithPurchasePromotionIds = new HashSet<>();
        this.transactionStartTime = 0;
    }

    public static ShoppingCart getInstance() {
        return instance;
    }

    public Menu getMenu() {
        // Reads through the singleton field, which is this same object because only one instance
        // exists.
        return instance.menu;
    }

    public List<CustomFee> getEnabledCustomFees() {
        return enabledCustomFees;
    }

    /**
     * Call this once a menu is loaded. It replaces the menu and the fee list but leaves the items
     * untouched.
     */
    public void initialize(Menu menu, List<CustomFee> enabledCustomFees) {
        instance.menu = menu;
        instance.enabledCustomFees = enabledCustomFees;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public void setTenderType(TenderType tenderType) {
        this.tenderType = tenderType;
    }

    public TenderType getTenderType() {
        return tenderType;
    }

    /**
     * The fixed tip is a percentage of getTotalWithoutTip, so it includes tax, service fee and any
     * round-up donation, and the larger of it and the entered gratuity wins. Example: a total of
     * 20.00 at 18 percent gives 3.60. With a gratuity of 5.00 the method returns 5.00; with a
     * gratuity of 2.00 it returns 3.60.
     */
    public BigDecimal getTip() {
        if (fixedTipEnabled && !fixedTipDisabledByManager) {
            BigDecimal fixedTip = getTotalWithoutTip().multiply(BigDecimal.valueOf(fixedTipPercentage));
            // Rounded half up to two decimals: 20.00 × 18 = 360.00, and 360.00 / 100 = 3.60.
            fixedTip = fixedTip.divide(BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
            if (fixedTip.compareTo(gratuity) > 0) {
                return fixedTip;
            }
            return gratuity;
        }
        return gratuity;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public boolean isFixedTipEnabled() {
        return fixedTipEnabled;
    }

    public void setFixedTipEnabled(boolean fixedTipEnabled) {
        this.fixedTipEnabled = fixedTipEnabled;
    }

    public boolean isRoundUpDonationEnabled() {
        return roundUpDonationEnabled;
    }

    /**
     * Turning the donation off zeroes the stored amount. Otherwise a later re-enable would add a
     * stale figure before calculateRoundUpDonation runs again.
     */
    public void setRoundUpDonationEnabled(boolean roundUpDonationEnabled) {
        this.roundUpDonationEnabled = roundUpDonationEnabled;
        if (!roundUpDonationEnabled) {
            roundUpDonationTotal = BigDecimal.ZERO;
        }

    }

    public double getFixedTipPercentage() {
        return fixedTipPercentage;
    }

    public void setFixedTipPercentage(double fixedTipPercentage) {
        this.fixedTipPercentage = fixedTipPercentage;
    }

    public boolean isFixedTipDisabledByManager() {
        return fixedTipDisabledByManager;
    }

    public void setFixedTipDisabledByManager(boolean fixedTipDisabledByManager) {
        this.fixedTipDisabledByManager = fixedTipDisabledByManager;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public int getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(int serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    /**
     * Charged on getItemsTotal, so it also triggers tax reallocation. Example: items of 45.67 at
     * rate 10 give 456.70 / 100 = 4.567, rounded half up to 4.57.
     */
    public BigDecimal getServiceFee() {
        BigDecimal serviceFee = getItemsTotal().multiply(BigDecimal.valueOf(serviceFeeRate));
        return serviceFee.divide(BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /**
     * Same formula applied to the cash-discounted items total, also rounded half up to cents.
     */
    public BigDecimal getCashDiscountedServiceFee() {
        BigDecimal serviceFee = getCashDiscountedItemsTotal().multiply(BigDecimal.valueOf(serviceFeeRate));
        return serviceFee.divide(BIG_DECIMAL_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Taxes the rounded service fee at the menu's service-fee tax rate, and the tax is zero when
     * there is no menu. Example: a fee of 4.57 at 8 percent gives 36.56 / 100 = 0.3656, rounded to
     * 0.37.
     */
    public BigDecimal getServiceFeeTax() {
        BigDecimal serviceFeeTax;

        if (menu != null) {
            serviceFeeTax = getServiceFee().multiply(BigDecimal.valueOf(menu.getServiceFeeTaxRate()));
        } else {
            serviceFeeTax = BigDecimal.ZERO;
        }
        return serviceFeeTax.divide(BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /**
     * Uses the cash-discounted fee and reads the rate straight from menu, so a menu is required
     * here.
     */
    public BigDecimal getCashDiscountedServiceFeeTax() {
        BigDecimal serviceFeeTax;

        serviceFeeTax = getCashDiscountedServiceFee().multiply(BigDecimal.valueOf(menu.getServiceFeeTaxRate()));
        return serviceFeeTax.divide(BIG_DECIMAL_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Counts units, not lines: lines with quantities 2 and 3 give 5.
     */
    public int getItemsCounter() {
        int counter = 0;
        for (ShoppingCartItem item : shoppingCartItems) {
            counter += item.getQuantity();
        }
        return counter;
    }

    /**
     * Returns the live list, so callers that modify it change the cart directly.
     */
    public List<ShoppingCartItem> getShoppingCartItems() {
        return shoppingCartItems;
    }

    public void addProductItem(DisplayProduct displayProduct) {
        addProductItem(displayProduct, 1);
    }

    /**
     * Starts the timer only for the first item of a sale that is not a tab, because addTab starts
     * it for tabs. A new line is built for the product and matched against existing lines with
     * ShoppingCartItem.equals; a match absorbs the quantity instead of adding a line. Each call
     * records one timestamp, however many units it adds. The promotion caches are invalidated
     * because the lines may have changed.
     */
    public void addProductItem(DisplayProduct product, int quantity) {
        boolean wasEmpty = shoppingCartItems.isEmpty();
        boolean wasCurrentlyTab = currentlyTab;

        if (wasEmpty && !wasCurrentlyTab) {
            startTransactionTiming();
        }

            ShoppingCartItem newItem = new ShoppingCartItem();
            newItem.setProduct(product.getProduct());
            newItem.setQuantity(quantity);

            if (shoppingCartItems.contains(newItem)) {
                int index = shoppingCartItems.indexOf(newItem);

                shoppingCartItems.get(index).setQuantity(shoppingCartItems.get(index).getQuantity() + quantity);
                shoppingCartItems.get(index).getAddingTimestamps().add(Calendar.getInstance().getTimeInMillis());
            } else {
                newItem.getAddingTimestamps().add(Calendar.getInstance().getTimeInMillis());
                shoppingCartItems.add(newItem);
                // Restores the natural order after an insert. A merge does not re-sort.
                Collections.sort(shoppingCartItems);
            }

        invalidateMultiProductDiscountCache();
    }

    /**
     * Always appends a separate line, never merges, and prices it with a bundle discount sized to
     * this product's share of the promotion. A percentage promotion takes that percentage of the
     * line. A fixed-amount promotion splits the promotion amount in the ratio of this line's base
     * price to the summed base prices of productGroup. The discount, its percentage and the
     * per-unit final price are stored on the line.
     */
    public void addMultiProductItem(DisplayProduct product, List<DisplayProduct> productGroup, DisplayMultiProductDiscountPromotion promotion, int quantity) {
        ShoppingCartItem newItem = new ShoppingCartItem();
        newItem.setProduct(product.getProduct());
        newItem.setQuantity(quantity);

        newItem.getAddingTimestamps().add(Calendar.getInstance().getTimeInMillis());

        long groupTimestamp;
        // Lines of one bundle share the promotion's group timestamp when it has one, which tells
        // them apart from regular lines of the same product. Otherwise the current time is used.
        if (promotion.getGroupCreationTimestamp() != null) {
            groupTimestamp = promotion.getGroupCreationTimestamp();
        } else {
            groupTimestamp = Calendar.getInstance().getTimeInMillis();
        }
        newItem.setGroupCreationTimestamp(groupTimestamp);

        BigDecimal totalAmount = product.getProduct().getPrice().multiply(BigDecimal.valueOf(quantity));
        BigDecimal discountAmount;
        OrderItemDiscount discount = new OrderItemDiscount();
        discount.setType(DiscountType.BUNDLE_DISCOUNTED);

        if (promotion.getMultiProductDiscountPromotion().getAmountType() == PromotionAmountType.PERCENTAGE) {
            BigDecimal percentage = BigDecimal.valueOf(promotion.getMultiProductDiscountPromotion().getPercentage());

            // On a tax-inclusive menu, the percentage is applied to the tax-inclusive display
            // price and the tax is then taken back out, so the stored discount is pre-tax.
            // Example: display price 10.80, quantity 2, 20 percent off, tax 8 percent: 21.60 × 20
            // / 100 = 4.32, and 4.32 / 1.08 = 4.000000.
            if (menu != null && menu.getMenuTaxType() == TaxType.INCLUSIVE) {
                BigDecimal displayTotalAmount = product.getProduct().getDisplayPrice().multiply(BigDecimal.valueOf(quantity));
                BigDecimal discountDisplayAmount = displayTotalAmount.multiply(percentage).divide(BIG_DECIMAL_HUNDRED, 6, RoundingMode.HALF_UP);

                BigDecimal taxDivisor = BigDecimal.ONE.add(
                    BigDecimal.valueOf(product.getProduct().getTaxRate()).divide(BIG_DECIMAL_HUNDRED, 6, RoundingMode.HALF_UP)
                );

                // Guards the division. With a non-negative tax rate the divisor is at least 1.
                if (taxDivisor.compareTo(BigDecimal.ZERO) > 0) {
                    discountAmount = discountDisplayAmount.divide(taxDivisor, 6, RoundingMode.HALF_UP);
                } else {
                    discountAmount = discountDisplayAmount;
                }
            } else {
                discountAmount = totalAmount.multiply(percentage).divide(BIG_DECIMAL_HUNDRED, 6, RoundingMode.HALF_UP);
            }

            // Keeps the percentage discount between zero and the line total, so a percentage over
            // 100 cannot push the line below zero.
            if (discountAmount.compareTo(totalAmount) > 0) {
                discountAmount = totalAmount;
            } else if (discountAmount.compareTo(BigDecimal.ZERO) < 0) {
                discountAmount = BigDecimal.ZERO;
            }
        } else {
            // Sums the group's base prices, one entry per listed product, skipping null products
            // or prices. Example: group prices of 6.00 and 4.00 total 10.00, so a 6.00 line gets
            // the ratio 0.600000 and a 3.00 promotion gives it 1.80. A zero group total yields no
            // discount.
            BigDecimal groupTotal = BigDecimal.ZERO;
            for (DisplayProduct groupProduct : productGroup) {
                if (groupProduct != null && groupProduct.getProduct() != null && groupProduct.getProduct().getPrice() != null) {
                    groupTotal = groupTotal.add(groupProduct.getProduct().getPrice());
                }
            }

            if (groupTotal.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal proportionRatio = totalAmount.divide(groupTotal, 6, RoundingMode.HALF_UP);
                discountAmount = promotion.getMultiProductDiscountPromotion().getAmount().multiply(proportionRatio);
            } else {
                discountAmount = BigDecimal.ZERO;
            }
        }

        // Works the effective percentage back from the amount: 1.80 / 6.00 = 0.300000, and × 100 =
        // 30. A zero line total yields 0 so there is no division by zero.
        BigDecimal percentage;
        if (totalAmount.compareTo(BigDecimal.ZERO) > 0) {
            percentage = discountAmount.divide(totalAmount, 6, RoundingMode.HALF_UP).multiply(BIG_DECIMAL_HUNDRED);
        } else {
            percentage = BigDecimal.ZERO;
        }

        discount.setPercentage(percentage);
        discount.setAmount(discountAmount);
        discount.setAmountRedeemed(discountAmount);
        discount.setSequence(1);
        discount.setAppliedPromotionId(promotion.getMultiProductDiscountPromotion().getId());

        newItem.setStatus(discountAmount.compareTo(BigDecimal.ZERO) > 0 ? ProductStatus.DISCOUNTED : ProductStatus.REGULAR_PRICE);
        newItem.getDiscounts().add(discount);

        // The per-unit price after the discount, at six decimals and never below zero.
        // finalPriceBeforeDiscounts keeps the undiscounted unit price.
        BigDecimal finalAmount = totalAmount.subtract(discountAmount);
        newItem.setFinalPrice(finalAmount.divide(BigDecimal.valueOf(quantity), 6, RoundingMode.HALF_UP));

        if (newItem.getFinalPrice().compareTo(BigDecimal.ZERO) < 0) {
            newItem.setFinalPrice(BigDecimal.ZERO);
        }

        newItem.setFinalPriceBeforeDiscounts(product.getProduct().getPrice());

        shoppingCartItems.add(newItem);
        Collections.sort(shoppingCartItems);
    }



    /**
     * Removes one unit of the product, preferring a regular-price line that is not in a bundle.
     * Only when no such line exists does it take the first matching discounted or bundled line.
     * Each removed unit also drops the newest adding timestamp, and a line at quantity 1 is
     * removed entirely. A null product or no match changes nothing except invalidating the
     * promotion caches.
     */
    public void removeItem(DisplayProduct product) {
        ArrayList<ShoppingCartItem> tempList = new ArrayList<>();
        boolean foundRegular = false;

        for (ShoppingCartItem oldItem : shoppingCartItems) {
            if (oldItem.getProduct() != null && product != null && product.getProduct() != null &&
                oldItem.getProduct().getId() == product.getProduct().getId()) {

                if (oldItem.getStatus() == ProductStatus.REGULAR_PRICE && oldItem.getGroupCreationTimestamp() == null) {
                    foundRegular = true;
                    if (oldItem.getQuantity() > 1) {
                        oldItem.setQuantity(oldItem.getQuantity() - 1);
                        if (oldItem.getAddingTimestamps() != null && oldItem.getAddingTimestamps().size() > 0) {
                            oldItem.getAddingTimestamps().remove(oldItem.getAddingTimestamps().size() - 1);
                        }
                    } else {
                        // The removal inside the for-each is followed at once by break, so the
                        // iterator never advances over the changed list.
                        shoppingCartItems.remove(oldItem);
                    }
                    break;
                } else {
                    tempList.add(oldItem);
                }
            }
        }

        if (!foundRegular && tempList.size() > 0) {
            ShoppingCartItem oldItem = tempList.get(0);

            if (oldItem.getQuantity() > 1) {
                oldItem.setQuantity(oldItem.getQuantity() - 1);
                if (oldItem.getAddingTimestamps() != null && oldItem.getAddingTimestamps().size() > 0) {
                    oldItem.getAddingTimestamps().remove(oldItem.getAddingTimestamps().size() - 1);
                }

                // For a discounted line, the first discount's amount is recomputed as the gap
                // between the same product and quantity priced with no discounts and the line's
                // current total.
                if (oldItem.getStatus() == ProductStatus.DISCOUNTED) {
                    OrderItemDiscount discount = oldItem.getDiscounts().get(0);

                    ShoppingCartItem tempItem = new ShoppingCartItem();
                    tempItem.setProduct(oldItem.getProduct());
                    tempItem.setQuantity(oldItem.getQuantity());

                    BigDecimal difference = tempItem.getTotalPrice().subtract(oldItem.getTotalPrice());
                    discount.setAmount(difference);
                    discount.setAmountRedeemed(difference);
                }
            } else {
                shoppingCartItems.remove(oldItem);
            }
        }
        invalidateMultiProductDiscountCache();
    }



    /**
     * Resets the sale, including tab link, coupon, tip, service fee, promotions,
     * gift-with-purchase state and timer. It keeps the menu, custom fees and the fixed-tip flag
     * and percentage. Bundle caches are invalidated before their list is emptied, and every menu
     * product's counter is set back to 0.
     */
    public void clear() {
        orderNote = null;
        shoppingCartItems.clear();
        gratuity = BigDecimal.ZERO;
        coupon = null;
        serviceFeeRate = 0;
        currentlyTab = false;
        tab = null;
        fixedTipDisabledByManager = false;
        tenderType = null;
        exoOrderId = null;
        transactionStartTime = 0;
        roundUpDonationEnabled = false;
        roundUpDonationTotal = BigDecimal.ZERO;

        if (appliedMultiProductDiscountPromotions != null) {
            for (DisplayMultiProductDiscountPromotion promotion : appliedMultiProductDiscountPromotions) {
                promotion.invalidateCache();
            }
            appliedMultiProductDiscountPromotions.clear();
        }

        if (appliedGiftWithPurchasePromotionToProductId != null) {
            appliedGiftWithPurchasePromotionToProductId.clear();
        }

        if (declinedGiftWithPurchasePromotionIds != null) {
            declinedGiftWithPurchasePromotionIds.clear();
        }

        // Returns to the no-clerk-response state that the order builders check for.
        lastGwpPromotionId = -1L;
        lastGwpGiftProductCatalogId = -1L;
        lastGwpClerkResponse = null;

        if (menu != null && menu.getProductMap() != null) {
            Collection<DisplayProduct> displayProductList = menu.getProductMap().values();
            for (DisplayProduct displayProduct : displayProductList) {
                displayProduct.setCounter(0);
            }
        }

        // Reset dine-in/carry-out to the default value when the menu has dine-in/carry-out enabled
        if (menu != null && menu.isDiningPreferenceSelectionEnabled()) {
            diningPreference = DiningPreference.DINE_IN;
        } else {
            diningPreference = null;
        }
    }

    /**
     * Custom fees are added only when the grand total is positive, so an empty or fully discounted
     * cart carries no fixed fee. A throwaway list is passed because only the sum is needed here.
     */
    public BigDecimal getGrandTotalWithTipAndCustomFees() {
        BigDecimal grandTotal = getGrandTotalWithTip();
        if (grandTotal.compareTo(BigDecimal.ZERO) > 0) {
            grandTotal = grandTotal.add(getCustomFeesAmount(new ArrayList<AppliedCustomFee>()));
        }
        return grandTotal;
    }

    /**
     * Sums each applied promotion's configured amount, whatever its amount type.
     */
    public BigDecimal getMultiProductDiscountTotal() {
        BigDecimal multiProductDiscountTotal = BigDecimal.ZERO;
        for (DisplayMultiProductDiscountPromotion displayMultiProductDiscountPromotion : appliedMultiProductDiscountPromotions) {
            multiProductDiscountTotal = multiProductDiscountTotal.add(
                    displayMultiProductDiscountPromotion.getMultiProductDiscountPromotion().getAmount()
            );
        }
        return multiProductDiscountTotal;
    }

    /**
     * Calculate original subtotal before applying any discounts
     */
    public BigDecimal getOriginalItemsTotal() {
        // Adds each line's tax-inclusive display total before any discounts and rounds the sum to
        // cents.
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            total = total.add(item.getDisplayPriceTotal());
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Calculate discounted subtotal using cached values with proportional distribution
     */
    private BigDecimal getItemDiscountedDisplayPrice(ShoppingCartItem item) {
        // The summed shares of all applied promotions' cached discounts are capped at the line's
        // display total, so the result is never negative.
        BigDecimal originalDisplayPrice = item.getDisplayPriceTotal();
        BigDecimal totalDiscount = BigDecimal.ZERO;

        for (DisplayMultiProductDiscountPromotion displayPromotion : appliedMultiProductDiscountPromotions) {
            BigDecimal itemDiscount = calculateItemDiscountFromPromotionUsingCache(item, displayPromotion);
            totalDiscount = totalDiscount.add(itemDiscount);
        }

        if (totalDiscount.compareTo(originalDisplayPrice) > 0) {
            totalDiscount = originalDisplayPrice;
        }

        return originalDisplayPrice.subtract(totalDiscount);
    }

    /**
     * Calculate discount for a specific item based on cached promotion data
     */
    private BigDecimal calculateItemDiscountFromPromotionUsingCache(ShoppingCartItem item, DisplayMultiProductDiscountPromotion displayPromotion) {
        // Verify if the item is part of the promotion
        BigDecimal itemPriceInPromotion = BigDecimal.ZERO;
        // A product listed more than once in the group adds its display price once per listing,
        // which gives it a larger share.
        for (DisplayProduct product : displayPromotion.getDisplayProductGroup()) {
            if (product != null && product.getProduct() != null && product.getProduct().getId() == item.getProduct().getId()) {
                itemPriceInPromotion = itemPriceInPromotion.add(product.getProduct().getDisplayPrice());
            }
        }

        // If the item is not in the promotion, return zero
        if (itemPriceInPromotion.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // Use cached values from the promotion
        BigDecimal groupTotal = displayPromotion.getCachedGroupTotalPrice();
        // Example: item display price 6.00, cached group total 10.00 and cached discount 3.00 give
        // a proportion of 0.6000 at four decimals and a share of 1.80. The cached values are used
        // as stored.
        BigDecimal promotionDiscount = displayPromotion.getCachedDiscountAmount();

        // Avoid division by zero
        if (groupTotal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // Calculate the proportion of the item concerning the group total
        BigDecimal itemProportion = itemPriceInPromotion.divide(groupTotal, 4, RoundingMode.HALF_UP);

        // Apply the proportion to the discount
        return promotionDiscount.multiply(itemProportion).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Returns the first line with that product id, or null. Bundle and gift lines of the same
     * product can also match, so the line returned is not always the regular one.
     */
    public ShoppingCartItem findShoppingCartItemByProductId(long productId) {
        for (ShoppingCartItem item : shoppingCartItems) {
            if (item.getProduct().getId() == productId) {
                return item;
            }
        }
        return null;
    }


    private ShoppingCartItem findShoppingCartItem(long productId) {
        return findShoppingCartItemByProductId(productId);
    }

    /**
     * A fee applies when its payment-type string contains the code for the current tender type;
     * for example, "0,1" applies to credit card because it contains "1". With no tender type, or
     * an unmapped one, the code is empty and no fee applies. Each check logs an event through
     * FirebaseLogUtils with the inputs and the result.
     */
    public boolean isCustomFeesApplied(CustomFee customFee) {
        String paymentType = customFee.getPaymentType();
        String tenderTypeToPaymentType = mapTenderTypeToPaymentType(tenderType);
        boolean applied = !tenderTypeToPaymentType.isEmpty() &&
                paymentType != null && paymentType.contains(tenderTypeToPaymentType);

        Map<String, Object> extraData = new HashMap<>();
        extraData.put("paymentType", paymentType);
        extraData.put("tenderType", tenderType != null ? tenderType.getDisplayName() : null);
        extraData.put("applied", applied);
        FirebaseLogUtils.getInstance().logEvent("ShoppingCart_isCustomFeesApplied", extraData);

        return applied;
    }

    /**
     * Matches on display-name text, and any other name gets the empty code. The codes are Cash 0,
     * Credit Card 1, Open Loop 2, Sponsor Loaded Funds 3 and Patron Loaded Funds 4.
     */
    private String mapTenderTypeToPaymentType(TenderType tenderType) {
        if (tenderType == null) {
            return "";
        }

        switch (tenderType.getDisplayName()) {
            case "Cash":
                return "0";
            case "Credit Card":
                return "1";
            case "Open Loop":
                return "2";
            case "Sponsor Loaded Funds":
                return "3";
            case "Patron Loaded Funds":
                return "4";
            default:
                return "";
        }
    }


    /**
     * Uses customFeesApplied as an output list: it is cleared first, then gets one entry per
     * charged fee, and the method returns their sum. Only fees that are enabled, not deleted, have
     * a positive value and match the tender type count. A percentage fee uses a base chosen by
     * appliesTo, and a fixed fee adds its value directly.
     */
    public BigDecimal getCustomFeesAmount(List<AppliedCustomFee> customFeesApplied) {
        BigDecimal customFeesAmount = BigDecimal.ZERO;


        customFeesApplied.clear();

        if (enabledCustomFees != null) {
            for (CustomFee customFee : enabledCustomFees) {
                if (customFee.getEnabled() && !customFee.getDeleted() && customFee.getValue().compareTo(BigDecimal.ZERO) > 0) {
                    if (isCustomFeesApplied(customFee)) {
                        if (customFee.getType() == CustomFeeType.PERCENTAGE) {
                            BigDecimal originalAmount = null;

                            // The bases are the items total, items plus tax, or items plus tax
                            // plus tip. An appliesTo value not listed here leaves the base null,
                            // and the fee is skipped.
                            switch (customFee.getAppliesTo()) {
                                case SUBTOTAL:
                                    originalAmount = getItemsTotal();
                                    break;
                                case SUBTOTAL_WITH_TAX:
                                    originalAmount = getOrderTotal();
                                    break;
                                case SUBTOTAL_WITH_TAX_AND_TIP:
                                    originalAmount = getOrderTotal().add(getTip());
                                    break;
                            }

                            if (originalAmount != null) {
                                // Rounds half down: 10 percent of 25.05 is 2.505, which becomes
                                // 2.50.
                                BigDecimal feeAmount = originalAmount.multiply(customFee.getValue())
                                        .divide(BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_DOWN);
                                customFeesAmount = customFeesAmount.add(feeAmount);

                                customFeesApplied.add(new AppliedCustomFee(customFee, feeAmount));
                            }
                        } else if (customFee.getType() == CustomFeeType.FIXED_AMOUNT) {
                            customFeesAmount = customFeesAmount.add(customFee.getValue());
                            customFeesApplied.add(new AppliedCustomFee(customFee, customFee.getValue()));
                        }
                    }
                }
            }
        }

        return customFeesAmount;
    }

    /**
     * The total without tip plus getTip, rounded to cents. getTip recomputes the total itself, so
     * the cart totals are computed twice.
     */
    public BigDecimal getGrandTotalWithTip() {
        BigDecimal totalWithoutTip = getTotalWithoutTip();
        return totalWithoutTip.add(getTip()).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Cash-discounted items, their taxes and the cash-discounted service fee, with no tip,
     * donation or custom fees.
     */
    public BigDecimal getCashDiscountedGrandTotal() {
        BigDecimal orderTotal = getCashDiscountedOrderTotal();
        BigDecimal grandTotal = orderTotal.add(getCashDiscountedServiceFee());

        return grandTotal.setScale(2, RoundingMode.HALF_UP);
    }
    /**
     * Same as getCashDiscountedGrandTotal, but custom fees are added when the sum is positive.
     */
    public BigDecimal getCashDiscountedGrandTotalWithCustomFees() {
        BigDecimal orderTotal = getCashDiscountedOrderTotal();
        BigDecimal grandTotal = orderTotal.add(getCashDiscountedServiceFee());
        if (grandTotal.compareTo(BigDecimal.ZERO) > 0) {
            grandTotal = grandTotal.add(getCustomFeesAmount(new ArrayList<AppliedCustomFee>()));
        }
        return grandTotal.setScale(2, RoundingMode.HALF_UP);
    }
    public BigDecimal getRemainingBalance() {
        BigDecimal totalWithoutTip = getBalanceWithoutTip();
        return totalWithoutTip.add(getTip()).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Items plus taxes plus service fee, rounded to cents, then the stored round-up amount if
     * enabled. This is the base for the fixed tip.
     */
    public BigDecimal getTotalWithoutTip() {
        BigDecimal orderTotal = getOrderTotal();
        BigDecimal total = orderTotal.add(getServiceFee()).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (roundUpDonationEnabled) {
            return total.add(getRoundUpDonationTotal());
        }
        return total;
    }

    /**
     * Adds custom fees whatever the total, unlike getGrandTotalWithTipAndCustomFees, which skips
     * them at a zero total.
     */
    public BigDecimal getTotalWithoutTipWithCustomFees() {
        BigDecimal total = getTotalWithoutTip();
        total = total.add(getCustomFeesAmount(new ArrayList<AppliedCustomFee>()));
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getBalanceWithoutTip() {
        BigDecimal orderTotal = getOrderTotal();
        BigDecimal total = orderTotal.add(getServiceFee()).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (roundUpDonationEnabled) {
            return total.add(getRoundUpDonationTotal());
        }
        return total;
    }

    /**
     * Rounds once at the end, while getBalanceWithoutTip rounds before the donation is added.
     */
    public BigDecimal getBalanceWithoutTipWithCustomFees() {
        BigDecimal orderTotal = getOrderTotal();
        BigDecimal balance = orderTotal.add(getServiceFee());
        if (roundUpDonationEnabled) {
            balance = balance.add(getRoundUpDonationTotal());
        }
        return balance.add(getCustomFeesAmount(new ArrayList<AppliedCustomFee>())).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Tax is rounded to cents here, although getTaxesTotal keeps four decimals.
     */
    public BigDecimal getOrderTotal() {
        BigDecimal itemsTotal = getItemsTotal();
        return itemsTotal.add(getTaxesTotal().setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    /**
     * Cash-discounted taxes are added at their four-decimal scale, and getCashDiscountedGrandTotal
     * rounds the sum.
     */
    private BigDecimal getCashDiscountedOrderTotal() {
        BigDecimal itemsTotal = getCashDiscountedItemsTotal();
        return itemsTotal.add(getCashDiscountedTaxesTotal());
    }

    public BigDecimal getItemsTotal() {
        // Recalculate allocation at the order level across all items
        // in each tax rate group.
        recalculateTaxAllocation();

        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            total = total.add(item.getTotalPrice());
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * With an order, the stored amount is reused when the order already carries the same positive
     * donation. Otherwise the donation is the gap from the order's remaining balance up to
     * MathUtils.ceilToDollar of that balance. Without an order, it is
     * getGrandTotalWithRoundUpDonation minus the cart total with service fee and tip. The result
     * is stored and returned, but it is added to totals only while the donation is enabled.
     */
    public BigDecimal calculateRoundUpDonation(Order tempOrder, BigDecimal userTip) {
        if (tempOrder != null) {
            if (tempOrder.isRoundUpDonationEnabled() && tempOrder.getRoundUpDonationTotal().compareTo(BigDecimal.ZERO) > 0) {
                if (tempOrder.getRoundUpDonationTotal().compareTo(roundUpDonationTotal) == 0) {
                    return roundUpDonationTotal;
                }
            }
            BigDecimal balanceWithTip = tempOrder.getRemainingBalance();
            roundUpDonationTotal = MathUtils.ceilToDollar(balanceWithTip).subtract(balanceWithTip);
        } else {
            BigDecimal balance = getTotalWithServiceFeeAndTip(userTip);
            roundUpDonationTotal = getGrandTotalWithRoundUpDonation(userTip).subtract(balance);
        }
        return roundUpDonationTotal;
    }

    public BigDecimal getRoundUpDonationTotal() {
        return roundUpDonationTotal;
    }

    /**
     * The dollar-rounded total including service fee and tip, where userTip replaces the cart tip
     * only when positive.
     */
    public BigDecimal getGrandTotalWithRoundUpDonation(BigDecimal userTip) {
        BigDecimal total = getTotalWithServiceFeeAndTip(userTip);
        return MathUtils.ceilToDollar(total);
    }

    private BigDecimal getTotalWithServiceFee() {
        BigDecimal orderTotal = getOrderTotal();
        BigDecimal total = orderTotal.add(getServiceFee());
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    private BigDecimal getTotalWithServiceFeeAndTip(BigDecimal userTip) {
        BigDecimal orderTotal = getOrderTotal();
        BigDecimal total;
        // A null, zero or negative userTip means the cart's own tip from getTip is used.
        if (userTip != null && userTip.compareTo(BigDecimal.ZERO) > 0) {
            total = orderTotal.add(getServiceFee()).add(userTip);
        } else {
            total = orderTotal.add(getServiceFee()).add(getTip());
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Sums each line's cash-discounted total without running tax reallocation first.
     */
    public BigDecimal getCashDiscountedItemsTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            total = total.add(item.getCashDiscountedTotalPrice());
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Counts only untouched lines. Any discounted line, bundles included, is left out.
     */
    public BigDecimal getRegularPriceItemsTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            if (item.getStatus() == ProductStatus.REGULAR_PRICE) {
                total = total.add(item.getTotalPrice());
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Regular-price lines plus discounted lines that carry a bundle discount, so a coupon can
     * stack on a bundle but not on other discounts. applyCoupon divides by this total.
     */
    public BigDecimal getCouponEligibleItemsTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            if (item.getStatus() == ProductStatus.REGULAR_PRICE ||
                    (item.getStatus() == ProductStatus.DISCOUNTED && hasMultiProductDiscountPromotion(item))) {

                total = total.add(item.getTotalPrice());
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getTaxesTotal() {
        // Recalculate allocation at the order level before summing up the tax,
        // so all items in the same tax rate group share one group-level tax.
        recalculateTaxAllocation();

        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            total = total.add(item.getTotalTax());
        }
        total = total.add(getServiceFeeTax());
        // Kept at four decimals, and callers do the rounding; getOrderTotal rounds it to cents.
        return total.setScale(4, RoundingMode.HALF_UP);
    }

    /**
     * Recompute allocatedTax (and allocatedSubtotal for inclusive items)
     * across every ShoppingCartItem in the cart, grouping items by
     * taxRate and splitting each group's tax proportionally across its items.
     */
    public void recalculateTaxAllocation() {
        if (shoppingCartItems == null) return;

        // Reset allocation fields so a previous cart state doesn't leak back
        // in when items are added/removed between calls.
        for (ShoppingCartItem item : shoppingCartItems) {
            item.setAllocatedTax(null);
            item.setAllocatedSubtotal(null);
        }

        // After the reset above, an empty cart is left with nothing allocated.
        if (shoppingCartItems.isEmpty()) return;

        boolean inclusiveMenu = (menu != null && menu.getMenuTaxType() == TaxType.INCLUSIVE);

        // Group items by taxRate, preserving a stable iteration order.
        LinkedHashMap<Double, List<ShoppingCartItem>> exclusiveByRate = new LinkedHashMap<>();
        LinkedHashMap<Double, List<ShoppingCartItem>> inclusiveByRate = new LinkedHashMap<>();

        for (ShoppingCartItem item : shoppingCartItems) {
            // Only regular-price lines on an inclusive menu take the inclusive path. Discounted
            // lines, even on an inclusive menu, are grouped with exclusive items and taxed on
            // getTotalPrice. Lines are keyed by the double tax rate, so rates must be exactly
            // equal to share a group.
            boolean isIncGroup = inclusiveMenu
                    && item.getStatus() == ProductStatus.REGULAR_PRICE;
            double rate = item.getProduct().getTaxRate();
            LinkedHashMap<Double, List<ShoppingCartItem>> target = isIncGroup ? inclusiveByRate : exclusiveByRate;
            List<ShoppingCartItem> group = target.get(rate);
            if (group == null) {
                group = new ArrayList<>();
                target.put(rate, group);
            }
            group.add(item);
        }

        // ── Exclusive rate groups ──
        // Sum the full group subtotal, compute the order tax once at 2 decimals,
        // then split proportionally.
        for (Map.Entry<Double, List<ShoppingCartItem>> entry : exclusiveByRate.entrySet()) {
            double rate = entry.getKey();
            List<ShoppingCartItem> items = entry.getValue();

            BigDecimal baseSum = BigDecimal.ZERO;
            for (ShoppingCartItem item : items) {
                baseSum = baseSum.add(item.getTotalPrice());
            }

            // Tax is computed and rounded once per rate group. Example: lines of 9.99 and 5.01 at
            // 8.25 percent sum to 15.00 and give 1.2375, rounded to 1.24, which is then split
            // between the two lines by their totals.
            BigDecimal orderTaxForRate = baseSum
                    .multiply(BigDecimal.valueOf(rate))
                    .divide(BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

            // Index keys let the split be read back to the same positions in items.
            LinkedHashMap<Integer, BigDecimal> weights = new LinkedHashMap<>();
            for (int i = 0; i < items.size(); i++) {
                weights.put(i, items.get(i).getTotalPrice());
            }
            Map<Integer, BigDecimal> allocation =
                    com.garbevia.bestring.utils.MathUtils.splitProportionally(orderTaxForRate, weights);

            for (int i = 0; i < items.size(); i++) {
                items.get(i).setAllocatedTax(allocation.get(i));
            }
        }

        // ── Inclusive rate groups ──
        // Apply the same per-rate grouping to inclusive items; this sets each item's allocatedTax.
        for (Map.Entry<Double, List<ShoppingCartItem>> entry : inclusiveByRate.entrySet()) {
            double rate = entry.getKey();
            List<ShoppingCartItem> items = entry.getValue();

            // Sum the displayed (tax-inclusive) totals to calculate the total tax
            BigDecimal displaySum = BigDecimal.ZERO;
            for (ShoppingCartItem item : items) {
                displaySum = displaySum.add(item.getDisplayPriceTotal());
            }
            displaySum = displaySum.setScale(2, RoundingMode.HALF_UP);

            // Takes the tax out of a tax-inclusive amount as displaySum × rate / (100 + rate).
            // Example: 10.70 at 7 percent gives 74.90 / 107 = 0.70.
            BigDecimal orderTaxForRate = displaySum
                    .multiply(BigDecimal.valueOf(rate))
                    .divide(BigDecimal.valueOf(100.0 + rate), 2, RoundingMode.HALF_UP);

            // Distribute this group's order-level tax across its items.
            LinkedHashMap<Integer, BigDecimal> weights = new LinkedHashMap<>();
            for (int i = 0; i < items.size(); i++) {
                weights.put(i, items.get(i).getDisplayPriceTotal());
            }
            Map<Integer, BigDecimal> allocation =
                    com.garbevia.bestring.utils.MathUtils.splitProportionally(orderTaxForRate, weights);

            // Store the balanced tax (allocatedTax) and set up the net subtotal (allocatedSubtotal).
            for (int i = 0; i < items.size(); i++) {
                ShoppingCartItem item = items.get(i);
                BigDecimal tax = allocation.get(i);
                item.setAllocatedTax(tax);
                // Guarantee exact reversibility (subtotal = full price − tax)
                BigDecimal lineDisplay = item.getDisplayPriceTotal().setScale(2, RoundingMode.HALF_UP);
                // The subtotal is the display total minus the allocated tax, so subtotal plus tax
                // gives back the rounded display total exactly: 10.70 − 0.70 = 10.00.
                item.setAllocatedSubtotal(lineDisplay.subtract(tax));
            }
        }
    }


    /**
     * Adds the bundle-aware tax of every line plus the service-fee tax, rounded to cents.
     */
    private BigDecimal getDiscountedTaxesTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            BigDecimal itemDiscountedTax = getItemDiscountedTax(item);
            total = total.add(itemDiscountedTax);
        }
        total = total.add(getServiceFeeTax());
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Taxes the line's display total minus its bundle share. Inclusive menus take the tax out of
     * the price: 10.80 at 8 percent gives 10.80 / 1.08 = 10.0000 and a tax of 0.80. Otherwise the
     * discounted price is treated as pre-tax and multiplied by the rate over 100.
     */
    private BigDecimal getItemDiscountedTax(ShoppingCartItem item) {
        if (menu != null && menu.getMenuTaxType() == TaxType.INCLUSIVE) {
            BigDecimal discountedDisplayPrice = getItemDiscountedDisplayPrice(item);
            BigDecimal discountedPreTaxPrice = discountedDisplayPrice.divide(
                    BigDecimal.ONE.add(BigDecimal.valueOf(item.getProduct().getTaxRate() / 100)),
                    4, RoundingMode.HALF_UP);
            BigDecimal tax = discountedDisplayPrice.subtract(discountedPreTaxPrice);

            return tax.setScale(4, RoundingMode.HALF_UP);
        } else {
            BigDecimal discountedPreTaxPrice = getItemDiscountedDisplayPrice(item);
            BigDecimal tax = discountedPreTaxPrice.multiply(BigDecimal.valueOf(item.getProduct().getTaxRate()));
            // This divide keeps the dividend's scale, and the result is then widened to four
            // decimals.
            tax = tax.divide(BIG_DECIMAL_HUNDRED, RoundingMode.HALF_UP);
            return tax.setScale(4, RoundingMode.HALF_UP);
        }
    }


    /**
     * Sums only the per-line cash-discounted taxes; the service-fee tax is not included.
     */
    public BigDecimal getCashDiscountedTaxesTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ShoppingCartItem item : shoppingCartItems) {
            total = total.add(item.getCashDiscountedTotalTax());
        }
        return total.setScale(4, RoundingMode.HALF_UP);
    }

    /**
     * Without a menu it logs an error and falls back to USD, so callers always get a currency.
     */
    public MenuCurrency getShoppingCartCurrency() {
        if (menu != null) {
            return menu.getCurrency();
        }

        Log.e("ShoppingCart", "Menu is null, returning default currency USD");
        return MenuCurrency.USD;
    }

    public boolean isCurrentlyTab() {
        return currentlyTab;
    }

    /**
     * Loads a tab into a freshly cleared cart. clear zeroes the timer, so the timer starts now.
     * The tab's items, tip, service fee rate, dining preference, note and bundle promotions
     * replace the cart's own.
     */
    public void addTab(final Tab tab) {
        clear();
        this.tab = tab;
        currentlyTab = true;
        
        startTransactionTiming();
        
        // Re-sorted so the tab's lines follow the cart's natural order.
        shoppingCartItems.addAll(tab.getTabProducts());
        Collections.sort(shoppingCartItems);
        this.gratuity = tab.getTips();
        this.serviceFeeRate = tab.getServiceFeeRate();
        this.diningPreference = tab.getDiningPreference();
        orderNote = tab.getOrderNote();
        if (tab.getDisplayMultiProductDiscountPromotions() != null && !tab.getDisplayMultiProductDiscountPromotions().isEmpty()) {
            appliedMultiProductDiscountPromotions.clear();
            appliedMultiProductDiscountPromotions.addAll(tab.getDisplayMultiProductDiscountPromotions());
        }
    }

    public Tab getTab() {
        return tab;
    }

    public DiningPreference getDiningPreference() {
        return diningPreference;
    }

    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }

    /**
     * The order of steps matters. Tax allocation is refreshed first, then the common fields and
     * order id are set, then totals are read from the same cart state. getCustomFeesAmount fills
     * appliedCustomFees, which is copied into the order. Gift-with-purchase fields are set only
     * when a clerk response was recorded.
     */
    public Order generateOrder(Context context) throws DataIntegrityException {
        // Ensure tax allocation is current before building the order.
        recalculateTaxAllocation();

        Order order = generateCommonOrderInfo(context);
        order.setRoundUpDonationEnabled(isRoundUpDonationEnabled());
        order.setRoundUpDonationTotal(isRoundUpDonationEnabled() ? getRoundUpDonationTotal() : BigDecimal.ZERO);
        order.setGrandTotal(getGrandTotalWithTipAndCustomFees());
        order.setGrandTotalBeforeVariableCharges(getTotalWithoutTip());
        order.setTaxesTotal(getTaxesTotal());
        order.setSubtotal(getItemsTotal());

        ArrayList<AppliedCustomFee> appliedCustomFees = new ArrayList<>();
        order.setCustomFeeTotal(getCustomFeesAmount(appliedCustomFees));
        order.setCustomFees(new ArrayList<>(appliedCustomFees));
        order.setOrderTotal(getOrderTotal());
        order.setItemsFromShoppingCart(getShoppingCartItems());
        order.setTip(getTip());
        
        // Capture transaction start time
        order.setTransactionStartTime(transactionStartTime);
        
        // Capture GWP answer if clerk responded during checkout
        if (lastGwpClerkResponse != null) {
            order.setGwpPromotionId(lastGwpPromotionId);
            // A catalog id of zero or less, including the default of -1, is stored as null.
            order.setGwpGiftProductCatalogId(lastGwpGiftProductCatalogId > 0 ? lastGwpGiftProductCatalogId : null);
            order.setGwpClerkResponse(lastGwpClerkResponse);
        }
        
        return order;
    }

    /**
     * Uses the cash-discounted totals and item prices, and no tip is set. The total before
     * variable charges equals the grand total, custom fees included.
     */
    public Order generateCashDiscountedOrder(Context context) throws DataIntegrityException {
        Order order = generateCommonOrderInfo(context);
        order.setRoundUpDonationEnabled(isRoundUpDonationEnabled());
        order.setRoundUpDonationTotal(isRoundUpDonationEnabled() ? getRoundUpDonationTotal() : BigDecimal.ZERO);
        order.setGrandTotal(getCashDiscountedGrandTotalWithCustomFees());
        List<AppliedCustomFee> customFees = new ArrayList<>();
        order.setCustomFeeTotal(getCustomFeesAmount(customFees));
        order.setCustomFees(new ArrayList<>(customFees));
        order.setGrandTotalBeforeVariableCharges(order.getGrandTotal());
        order.setTaxesTotal(getCashDiscountedTaxesTotal());
        order.setSubtotal(getCashDiscountedItemsTotal());
        order.setOrderTotal(getCashDiscountedOrderTotal());
        order.setCashDiscountedItemsFromShoppingCart(getShoppingCartItems());
        
        // Capture transaction start time
        order.setTransactionStartTime(transactionStartTime);
        
        // Capture GWP answer if clerk responded during checkout
        if (lastGwpClerkResponse != null) {
            order.setGwpPromotionId(lastGwpPromotionId);
            order.setGwpGiftProductCatalogId(lastGwpGiftProductCatalogId > 0 ? lastGwpGiftProductCatalogId : null);
            order.setGwpClerkResponse(lastGwpClerkResponse);
        }
        
        return order;
    }

    /**
     * Builds the order id from the tablet id, the stored timestamp string and the order counter,
     * joined by dashes: tablet 7, counter 5 and a stored value ts give 7-ts-5. The counter is
     * advanced with an asynchronous apply before any check, so a call that then throws still uses
     * up that number. A location group id of zero throws DataIntegrityException. Menu id and
     * location come from menu, which must be set.
     */
    private Order generateCommonOrderInfo(Context context) throws DataIntegrityException {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        Order order = new Order();

        long tabletId = sharedPref.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        long counter = sharedPref.getLong("com.garbevia.bestring.pref.ORDER_COUNTER", 0);
        String orderId = tabletId + "-" + sharedPref.getString("com.garbevia.bestring.pref.TIMESTAMP", "0")
                + "-" + counter;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("com.garbevia.bestring.pref.ORDER_COUNTER", (counter + 1));
        editor.apply();

        order.setOrderId(orderId);
        order.setOrderNote(getOrderNote());
        if (getDiningPreference() != null) {
            order.setDiningPreference(getDiningPreference());
        }
        order.setMenuId(menu.getId());
        order.setCurrency(getShoppingCartCurrency());
        order.setLocationId(menu.getLocationId());
        order.setLocationGroupId(
                sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        if (order.getLocationGroupId() == 0) {
            throw new DataIntegrityException("Location group ID can not be null");
        }
        order.setTabletId(tabletId);
        order.setIsTab(isCurrentlyTab());
        // Tab details, the service fee and its tax are copied only for tab orders.
        if (order.isTab()) {
            order.setIsTab(true);
            order.setTab(new OrderTab(tab.getName(), tab.getStatus(),
                    tab.getOpenTimestamp(), tab.getCloseTimestamp(), tab.isLocal()));
            order.setServiceFeeRate(getServiceFeeRate());
            order.setServiceFee(getServiceFee());
            order.setServiceFeeTaxRate(menu.getServiceFeeTaxRate());
            order.setServiceFeeTax(getServiceFeeTax());
        }
        order.setPayments(new ArrayList<>());
        order.setItemsCounter(getItemsCounter());
        order.setUserId(sharedPref.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        order.setUsername(sharedPref.getString("com.garbevia.bestring.pref.USER_NAME", ""));

        // Only the coupon's id and face amount are copied. How it was split across lines is kept
        // in the item discounts.
        if (coupon != null) {
            order.setCoupon(new OrderCoupon());
            order.getCoupon().setId(coupon.getId());
            order.getCoupon().setAmount(coupon.getAmount());
        }
        return order;
    }

    /**
     * Spreads the coupon over the eligible lines in proportion to their totals. When the coupon
     * covers the whole eligible total, each eligible line is discounted to zero. Otherwise each
     * line loses the coupon's share of the eligible total, rounded to cents, and any rounding gap
     * goes to the line with the highest per-unit final price. Example: a 5.00 coupon on an
     * eligible 20.00 gives a share of 0.25, so lines of 12.00 and 8.00 lose 3.00 and 2.00.
     */
    public void applyCoupon(Coupon coupon) {
        this.coupon = coupon;


        BigDecimal percentage = BigDecimal.ONE;
        BigDecimal couponBD = coupon.getAmount();

        BigDecimal couponEligibleTotal = getCouponEligibleItemsTotal();

        // A coupon at or above the eligible total, which includes an eligible total of zero,
        // leaves the share at exactly 1.
        if (coupon.getAmount().compareTo(couponEligibleTotal) < 0) {
            percentage = couponBD.divide(couponEligibleTotal, 20, RoundingMode.HALF_UP);
        }

        if (percentage.compareTo(BigDecimal.ONE) == 0) {
            for (ShoppingCartItem item : shoppingCartItems) {
                if (item.getStatus() == ProductStatus.REGULAR_PRICE ||
                    (item.getStatus() == ProductStatus.DISCOUNTED && hasMultiProductDiscountPromotion(item))) {

                    OrderItemDiscount discount = new OrderItemDiscount();
                    discount.setType(DiscountType.COUPON_DISCOUNTED);
                    // The redeemed amount is read before the final price is set to zero, so it
                    // records the whole line total.
                    discount.setAmountRedeemed(item.getTotalPrice());
                    discount.setAmount(coupon.getAmount());
                    discount.setPercentage(BIG_DECIMAL_HUNDRED);
                    discount.setAppliedPromotionId(coupon.getId());
                    discount.setSequence(item.getDiscounts().size() + 1);

                    item.getDiscounts().add(discount);
                    item.setStatus(ProductStatus.DISCOUNTED);
                    item.setFinalPrice(BigDecimal.ZERO);
                    item.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
                }
            }
        } else {
            BigDecimal couponAmountApplied = BigDecimal.ZERO;
            ShoppingCartItem mostSignificantItem = null;
            OrderItemDiscount mostSignificantDiscount = null;

            for (ShoppingCartItem item : shoppingCartItems) {
                if (item.getStatus() == ProductStatus.REGULAR_PRICE ||
                    (item.getStatus() == ProductStatus.DISCOUNTED && hasMultiProductDiscountPromotion(item))) {

                    item.setStatus(ProductStatus.DISCOUNTED);

                    OrderItemDiscount discount = new OrderItemDiscount();
                    discount.setType(DiscountType.COUPON_DISCOUNTED);
                    discount.setAmount(coupon.getAmount());
                    discount.setSequence(item.getDiscounts().size() + 1);
                    discount.setAppliedPromotionId(coupon.getId());

                    // The share as a percentage at six decimals; for example, 0.25 becomes
                    // 25.000000.
                    BigDecimal discountPercentage = percentage.multiply(BIG_DECIMAL_HUNDRED).setScale(6, BigDecimal.ROUND_HALF_UP);
                    discount.setPercentage(discountPercentage);

                    BigDecimal amountToDeduct = item.getTotalPrice().multiply(percentage);
                    amountToDeduct = amountToDeduct.setScale(2, RoundingMode.HALF_UP);
                    discount.setAmountRedeemed(amountToDeduct);

                    item.getDiscounts().add(discount);

                    BigDecimal newTotalPrice = item.getTotalPrice().subtract(amountToDeduct);
                    item.setFinalPrice(newTotalPrice.divide(new BigDecimal(item.getQuantity()), 6, RoundingMode.HALF_UP));
                    item.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();

                    couponAmountApplied = couponAmountApplied.add(amountToDeduct);

                    // Keeps the line with the highest per-unit final price, and on a tie the
                    // earlier line stays.
                    if (mostSignificantItem == null) {
                        mostSignificantItem = item;
                        mostSignificantDiscount = discount;
                    } else if (mostSignificantItem.getFinalPrice().compareTo(item.getFinalPrice()) < 0) {
                        mostSignificantItem = item;
                        mostSignificantDiscount = discount;
                    }
                }
            }

            // Example: a 10.00 coupon over three 10.00 lines takes 3.33 from each, 9.99 in all.
            // The difference of −0.01 is divided by that line's quantity and added to its unit
            // price, and subtracted from its redeemed amount, so the redeemed amounts add up to
            // the coupon exactly.
            if (couponAmountApplied.compareTo(couponBD) != 0 && mostSignificantItem != null) {
                BigDecimal difference = couponAmountApplied.subtract(couponBD);

                BigDecimal differenceByUnit = difference.divide(new BigDecimal(mostSignificantItem.getQuantity()), 6, RoundingMode.HALF_UP);
                mostSignificantItem.setFinalPrice(mostSignificantItem.getFinalPrice().add(differenceByUnit));

                mostSignificantDiscount.setAmountRedeemed(mostSignificantDiscount.getAmountRedeemed().subtract(difference));
            }
        }
    }


    /**
     * Strips coupon discounts from every discounted line. A line left with no discounts goes back
     * to regular price and is recalculated. A line with other discounts gets a fresh list, and
     * each remaining discount is re-added through addDiscount by type and percentage, in its
     * existing order.
     */
    public void removeCoupon() {
        coupon = null;

        for (ShoppingCartItem item : shoppingCartItems) {
            if (item.getStatus() == ProductStatus.DISCOUNTED) {

                List<OrderItemDiscount> discountsToRemove = new ArrayList<>();

                for (OrderItemDiscount discount : item.getDiscounts()) {
                    if (discount.getType() == DiscountType.COUPON_DISCOUNTED) {
                        discountsToRemove.add(discount);
                    }
                }

                if (discountsToRemove.size() > 0) {
                    item.getDiscounts().removeAll(discountsToRemove);

                    if (item.getDiscounts().size() == 0) {
                        item.setStatus(ProductStatus.REGULAR_PRICE);
                        item.recalculateFinalPrice();
                        item.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
                    } else {
                        List<OrderItemDiscount> existingDiscounts = item.getDiscounts();
                        item.setDiscounts(new ArrayList<OrderItemDiscount>());

                        for (OrderItemDiscount existingDiscount : existingDiscounts) {
                            item.addDiscount(existingDiscount.getType(), existingDiscount.getPercentage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the menu's cash discount percentage to each line with a positive total. Lines whose
     * newest discount is already a cash discount are skipped, so repeated calls do not stack. The
     * menu is read through the singleton, so a menu is required.
     */
    public void applyCashDiscountToItems() {
        for (ShoppingCartItem item : shoppingCartItems) {
            if (item.getTotalPrice().compareTo(BigDecimal.ZERO) > 0 &&
                (item.getDiscounts().size() == 0 ||
                item.getDiscounts().get(item.getDiscounts().size() - 1).getType() != DiscountType.CASH_DISCOUNTED)) {
                item.addDiscount(DiscountType.CASH_DISCOUNTED, BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().getCashDiscountPercentage()));
            }
        }
    }

    /**
     * Adds a 100 percent SFT discount to every line, whatever its price or existing discounts.
     */
    public void applySFTDiscountToItems() {
        for (ShoppingCartItem item : shoppingCartItems) {
            item.addDiscount(DiscountType.SFT_DISCOUNTED, Constants.BIG_DECIMAL_HUNDRED);
        }
    }

    public String getExoOrderId() {
        return exoOrderId;
    }

    public void setExoOrderId(String exoOrderId) {
        this.exoOrderId = exoOrderId;
    }

    /**
     * Looks up the promotion with an example object that carries only the id, building a new DAO
     * on each call.
     */
    public SponsorLoadedFundsPromotion getSponsorLoadedFundsPromotion(final Context context,
                                                                      final Long promotionId) {
        SponsorLoadedFundsPromotionDao sponsorLoadedFundsPromotionDao =
                new SponsorLoadedFundsPromotionDao(context);
        SponsorLoadedFundsPromotion example = new SponsorLoadedFundsPromotion();
        example.setId(promotionId);
        return sponsorLoadedFundsPromotionDao.findOneByExample(example);
    }

    /**
     * Returns distinct catalog ids in the order their lines appear. Lines without a product or a
     * catalog id are skipped.
     */
    public List<Long> getItemProductCatalogIds() {

        List<Long> shoppingCartItemProductCatalogIds = new ArrayList<>();

        for (ShoppingCartItem shoppingCartItem : getInstance().getShoppingCartItems()) {

            if (shoppingCartItem.getProduct() != null) {
                Long productCatalogId = shoppingCartItem.getProduct().getProductCatalogId();
                if (productCatalogId != null && !shoppingCartItemProductCatalogIds.contains(productCatalogId)) {
                    shoppingCartItemProductCatalogIds.add(productCatalogId);
                }
            }

        }

        return shoppingCartItemProductCatalogIds;
    }

    public List<DisplayMultiProductDiscountPromotion> getAppliedMultiProductDiscountPromotions() {
        return appliedMultiProductDiscountPromotions;
    }

    public void setAppliedMultiProductDiscountPromotions(List<DisplayMultiProductDiscountPromotion> appliedMultiProductDiscountPromotions) {
        this.appliedMultiProductDiscountPromotions = appliedMultiProductDiscountPromotions;
    }

    /**
     * Tells each applied bundle to drop its cached group total and discount after the items
     * change.
     */
    public void invalidateMultiProductDiscountCache() {
        if (appliedMultiProductDiscountPromotions != null) {
            for (DisplayMultiProductDiscountPromotion promotion : appliedMultiProductDiscountPromotions) {
                promotion.invalidateCache();
            }
        }
    }
    
    public boolean hasGiftWithPurchaseApplied(long promotionId) {
        return appliedGiftWithPurchasePromotionToProductId.containsKey(promotionId);
    }
    
    public void declineGiftWithPurchase(long promotionId) {
        declinedGiftWithPurchasePromotionIds.add(promotionId);
    }
    
    public boolean hasDeclinedGiftWithPurchase(long promotionId) {
        return declinedGiftWithPurchasePromotionIds.contains(promotionId);
    }
    
    /**
     * -1 and null mean no gift-with-purchase answer was recorded. setGwpClerkResponse fills all
     * three and clear restores them. Only whether the response is non-null is checked when orders
     * are built.
     */
    private long lastGwpPromotionId = -1L;
    private long lastGwpGiftProductCatalogId = -1L;
    private Integer lastGwpClerkResponse = null;
    
    public void setGwpClerkResponse(long promotionId, long giftProductCatalogId, int clerkResponse) {
        this.lastGwpPromotionId = promotionId;
        this.lastGwpGiftProductCatalogId = giftProductCatalogId;
        this.lastGwpClerkResponse = clerkResponse;
    }
    
    /**
     * Adds a separate one-unit line priced at zero, with a 100 percent gift discount that carries
     * the promotion id; isGiftItem and removeGiftWithPurchaseItem use that discount to recognise
     * the line. A null product is ignored. The put replaces any earlier mapping for the same
     * promotion.
     */
    public void addGiftWithPurchaseItem(Product giftProduct, long promotionId) {
        if (giftProduct == null) {
            return;
        }
        
        ShoppingCartItem giftItem = new ShoppingCartItem();
        giftItem.setProduct(giftProduct);
        giftItem.setQuantity(1);
        giftItem.getAddingTimestamps().add(Calendar.getInstance().getTimeInMillis());
        
        OrderItemDiscount discount = new OrderItemDiscount();
        discount.setType(DiscountType.GIFT_WITH_PURCHASE_DISCOUNTED);
        discount.setAmount(giftProduct.getPrice());
        discount.setAmountRedeemed(giftProduct.getPrice());
        discount.setPercentage(BigDecimal.valueOf(100));
        discount.setSequence(1);
        discount.setAppliedPromotionId(promotionId);
        
        giftItem.getDiscounts().add(discount);
        giftItem.setStatus(ProductStatus.DISCOUNTED);
        giftItem.setFinalPrice(BigDecimal.ZERO);
        giftItem.setFinalPriceBeforeDiscounts(giftProduct.getPrice());
        
        shoppingCartItems.add(giftItem);
        Collections.sort(shoppingCartItems);
        
        appliedGiftWithPurchasePromotionToProductId.put(promotionId, giftProduct.getId());
    }
    
    /**
     * Removes at most one line: the first with the mapped product id and a discount carrying this
     * promotion id, so a regular line of the same product stays. The mapping is dropped even when
     * no such line is found.
     */
    public void removeGiftWithPurchaseItem(long promotionId) {
        Long giftProductId = appliedGiftWithPurchasePromotionToProductId.get(promotionId);
        if (giftProductId == null) {
            return;
        }
        
        Iterator<ShoppingCartItem> iterator = shoppingCartItems.iterator();
        while (iterator.hasNext()) {
            ShoppingCartItem item = iterator.next();
            if (item.getProduct() != null && item.getProduct().getId() == giftProductId) {
                boolean isGiftItem = false;
                for (OrderItemDiscount d : item.getDiscounts()) {
                    if (d.getAppliedPromotionId() == promotionId) {
                        isGiftItem = true;
                        break;
                    }
                }
                if (isGiftItem) {
                    iterator.remove();
                    break;
                }
            }
        }
        
        appliedGiftWithPurchasePromotionToProductId.remove(promotionId);
    }
    
    /**
     * Returns false when there is no promotion or no qualifying catalogs or groups. This
     * promotion's gift line is excluded, so the free item never counts toward its own threshold. A
     * trigger type of 1 counts qualifying units against minimumQuantity, which must be positive.
     * Any other type sums qualifying base price times quantity against minimumSpentTotal.
     */
    public boolean qualifiesForGiftWithPurchase(GiftWithPurchasePromotion promotion) {
        if (promotion == null) {
            return false;
        }
        
        List<Long> qualifyingCatalogs = promotion.getProductCatalogIds();
        List<Long> qualifyingGroups = promotion.getProductGroupIds();
        
        // Check if promotion has qualifying product configuration
        boolean hasQualifyingConfig = (qualifyingCatalogs != null && !qualifyingCatalogs.isEmpty()) ||
                                      (qualifyingGroups != null && !qualifyingGroups.isEmpty());
        if (!hasQualifyingConfig) {
            return false;
        }
        
        Long appliedGiftProductId = appliedGiftWithPurchasePromotionToProductId.get(promotion.getId());
        
        // Check if using quantity-based qualification
        boolean quantityBased = promotion.getQualifyingTriggerType() != null 
            && promotion.getQualifyingTriggerType() == 1;
        
        if (quantityBased) {
            // Quantity-based: count qualifying units
            if (promotion.getMinimumQuantity() == null || promotion.getMinimumQuantity() <= 0) {
                return false;
            }

            BigDecimal countValue = BigDecimal.ZERO;
            for (ShoppingCartItem item : shoppingCartItems) {
                if (item.getProduct() == null) {
                    continue;
                }

                if (isGiftItem(item, promotion.getId(), appliedGiftProductId)) {
                    continue;
                }

                if (isQualifyingItem(item, qualifyingCatalogs, qualifyingGroups)) {
                    countValue = countValue.add(BigDecimal.valueOf(item.getQuantity()));
                }
            }

            // Example: lines with 2 and 1 qualifying units against a minimum of 3 give a count of
            // 3, which qualifies.
            return countValue.compareTo(BigDecimal.valueOf(promotion.getMinimumQuantity())) >= 0;
        } else {
            // Total-based: amount-based promotions
            if (promotion.getMinimumSpentTotal() == null) {
                return false;
            }
            
            BigDecimal qualifyingTotal = BigDecimal.ZERO;
            for (ShoppingCartItem item : shoppingCartItems) {
                if (item.getProduct() == null) {
                    continue;
                }
                
                if (isGiftItem(item, promotion.getId(), appliedGiftProductId)) {
                    continue;
                }
                
                if (isQualifyingItem(item, qualifyingCatalogs, qualifyingGroups)) {
                    // Uses the product's base price, not the discounted line total, so coupons and
                    // bundles do not lower the qualifying spend.
                    qualifyingTotal = qualifyingTotal.add(
                        item.getProduct().getPrice().multiply(BigDecimal.valueOf(item.getQuantity()))
                    );
                }
            }
            
            return qualifyingTotal.compareTo(promotion.getMinimumSpentTotal()) >= 0;
        }
    }
    
    /**
     * Identifies if a line item instance is the generated gift for this promotion.
     */
    private boolean isGiftItem(ShoppingCartItem item, long promotionId, Long appliedGiftProductId) {
        // When this promotion has no applied gift, no line is treated as its gift.
        if (appliedGiftProductId == null) {
            return false;
        }
        
        if (item.getProduct() == null) {
            return false;
        }
        
        if (item.getProduct().getId() != appliedGiftProductId) {
            return false;
        }
        
        for (OrderItemDiscount d : item.getDiscounts()) {
            if (d.getAppliedPromotionId() == promotionId) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Helper method to check if a shopping cart item qualifies for promotion
     * based on catalog IDs or product group IDs.
     */
    private boolean isQualifyingItem(ShoppingCartItem item, List<Long> catalogs, List<Long> groups) {
        Product product = item.getProduct();
        if (product == null) {
            return false;
        }
        
        // A catalog match is enough. Groups are checked only when the catalog list does not match.
        if (catalogs != null && catalogs.contains(product.getProductCatalogId())) {
            return true;
        }
        
        if (groups != null && !groups.isEmpty() && menu != null && menu.getProductMap() != null) {
            // Group membership is looked up through the menu's product map (keyed by product id).
            // Without a menu, only catalog ids can qualify.
            DisplayProduct displayProduct = menu.getProductMap().get(product.getId());
            if (displayProduct != null && displayProduct.getProductGroup() != null) {
                if (groups.contains(displayProduct.getProductGroup().getId())) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * True when any discount on the line is a bundle discount, wherever it sits in the list.
     */
    private boolean hasMultiProductDiscountPromotion(ShoppingCartItem item) {
        if (item == null || item.getDiscounts() == null || item.getDiscounts().isEmpty()) {
            return false;
        }
        for (OrderItemDiscount discount : item.getDiscounts()) {
            if (discount.getType() == DiscountType.BUNDLE_DISCOUNTED) {
                return true;
            }
        }
        return false;
    }

    public long getTransactionStartTime() {
        return transactionStartTime;
    }

    public void setTransactionStartTime(long startTime) {
        this.transactionStartTime = startTime;
    }
    
    /**
     * Start tracking transaction time if it has not been started yet.
     */
    public void startTransactionTiming() {
        // Once running, later calls keep the first start time until clear or
        // setTransactionStartTime resets it to 0.
        if (this.transactionStartTime == 0) {
            this.transactionStartTime = System.currentTimeMillis();
        }
    }
}
