/*
 * Picks sponsor-funded promotions for a shopping cart and builds the payment records that apply
 * them. calculateBestPromotionCombination walks the promotions in list order. For each one,
 * findBestApplicationForPromotion has generateQuantityCombinations list every quantity mix of that
 * promotion's products that are in the cart, prices each mix with calculateTotalSpent and
 * calculateDiscount, and keeps the largest discount that meets the minimum spend. The quantities a
 * chosen promotion uses are taken away before the next promotion is tried, so list order decides
 * who gets contested items. The other helpers rank promotions by value, choose one to display,
 * total the qualifying cart spend, look up sponsor names and turn a promotion into a capped
 * sponsor-loaded-funds payment.
 */
package com.garbevia.bestring.utils;

import android.content.Context;

import com.garbevia.bestring.daos.PromotionDao;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.PromotionApplicationType;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.Promotion;
import com.garbevia.bestring.models.PromotionApplication;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.SponsorLoadedFundsInformation;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionApplicationUtils {

    /**
     * Calcula la mejor combinación de promociones aplicables
     */
    public static List<PromotionApplication> calculateBestPromotionCombination(
            List<SponsorLoadedFundsPromotion> promotions,
            Map<Long, Integer> availableQuantities,
            Map<Long, BigDecimal> productPrices,
            Map<Long, ShoppingCartItem> shoppingCartItemMap) {

        List<PromotionApplication> result = new ArrayList<>();
        // The caller's map is copied, so the caller's map is left as it was; only this copy
        // shrinks as promotions claim items.
        Map<Long, Integer> remainingQty = new HashMap<>(availableQuantities);

        for (SponsorLoadedFundsPromotion promotion : promotions) {
            PromotionApplication bestApplication = findBestApplicationForPromotion(
                    promotion, remainingQty, productPrices, shoppingCartItemMap
            );

            // A promotion with no mix that reaches its minimum spend adds no entry, so the result
            // can be shorter than the promotion list.
            if (bestApplication != null) {
                result.add(bestApplication);

                // Actualizar cantidades restantes
                for (Map.Entry<Long, Integer> entry : bestApplication.getAppliedQuantities().entrySet()) {
                    Long productId = entry.getKey();
                    Integer usedQty = entry.getValue();
                    Integer remainQty = remainingQty.get(productId);
                    // Each applied quantity was generated within the remaining count, so this
                    // never goes below zero; for example, 3 left and 2 used leaves 1 for the
                    // promotions after it.
                    if (remainQty != null) {
                        remainingQty.put(productId, remainQty - usedQty);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds a sponsor-loaded-funds payment for one promotion. When a tag is given, its patron
     * must be non-null, because the patron's email is read directly.
     */
    public static OrderPaymentSponsorLoadedFunds createPromotionPayment(
            Context context, SponsorLoadedFundsPromotion promotion,
            Map<Long, Integer> appliedQuantities, BigDecimal totalSpent, BigDecimal remainingBalance, CashlessTag tag) {

        OrderPaymentSponsorLoadedFunds op = new OrderPaymentSponsorLoadedFunds();
        op.setSponsorLoadedFundsInformation(new SponsorLoadedFundsInformation());
        op.setType(TenderType.SPONSOR_LOADED_FUNDS);
        if (tag != null) {
            op.setEmail(tag.getPatron().getEmail());
            op.getSponsorLoadedFundsInformation().setCashlessTagId(tag.getId());
            op.setCashlessTag(tag);
            op.getSponsorLoadedFundsInformation().setUid(tag.getUid());
        }
        op.getSponsorLoadedFundsInformation().setOnUsageTriggered(true);
        op.getSponsorLoadedFundsInformation().setSponsorId(promotion.getId());
        op.getSponsorLoadedFundsInformation().setSponsorName(
                getSponsorName(promotion.getId(), context));
        BigDecimal promotionAmount = calculateDiscount(
                promotion, totalSpent);
        // The payment never exceeds the balance left; for example, a 6.00 discount against a 4.50
        // balance pays 4.50.
        promotionAmount = promotionAmount.min(remainingBalance);
        op.setAmount(promotionAmount);
        op.setAmountBeforeTip(promotionAmount);
        op.setSponsorLoadedFundsPromotion(promotion);
        return op;
    }

    /**
     * Sorts the given list in place, highest value first, and returns that same list. A promotion
     * with a positive percentage is valued at that percentage of the spend stored under its id. It
     * falls back to its fixed amount when the map has no entry for it. For example, 20 percent of
     * 30.00 spent ranks at 6.00, ahead of a fixed 5.00.
     */
    public static List<SponsorLoadedFundsPromotion> sortSLFPromotionsByAmountDesc(
            List<SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotions,
            Map<Long, BigDecimal> totalSpentInCartThatMeetProductCatalogIdsMap) {
        Collections.sort(sponsorLoadedFundsPromotions, (p1, p2) -> {
            BigDecimal amount1 = p1.getAmount();
            BigDecimal amount2 = p2.getAmount();

            if (p1.getPercentage() > 0) {
                BigDecimal amount1Spent = totalSpentInCartThatMeetProductCatalogIdsMap.get(p1.getId());
                if (amount1Spent != null) {
                    amount1 = amount1Spent.multiply(
                            BigDecimal.valueOf(p1.getPercentage())
                                    .divide(BigDecimal.valueOf(100))
                    );
                }
            }

            if (p2.getPercentage() > 0) {
                BigDecimal amount2Spent = totalSpentInCartThatMeetProductCatalogIdsMap.get(p2.getId());
                if (amount2Spent != null) {
                    amount2 = amount2Spent.multiply(
                            BigDecimal.valueOf(p2.getPercentage())
                                    .divide(BigDecimal.valueOf(100))
                    );
                }
            }

            // Comparamos para orden descendente
            return amount2.compareTo(amount1);
        });
        return sponsorLoadedFundsPromotions;
    }

    /**
     * Both lists are expected to be sorted highest first already, so index 0 is the best one. A
     * matched promotion is preferred over any other, and null comes back only when both lists are
     * empty.
     */
    public static SponsorLoadedFundsPromotion getOnUsageSLFPromotionToDisplay(
            List<SponsorLoadedFundsPromotion> matchedOnUsageSLFPromotionsSortedByAmountDesc,
            List<SponsorLoadedFundsPromotion> allOnUsageSLFPromotionsSortedByAmountDesc) {
        if (!matchedOnUsageSLFPromotionsSortedByAmountDesc.isEmpty()) {
            // we take the highest amount
            return matchedOnUsageSLFPromotionsSortedByAmountDesc.get(0);
        } else if (!allOnUsageSLFPromotionsSortedByAmountDesc.isEmpty()) {
            return allOnUsageSLFPromotionsSortedByAmountDesc.get(0);
        } else {
            return null;
        }
    }

    /**
     * Reads the shared cart directly, and only items at regular price whose product catalog id is
     * in the list count. A SUBTOTAL promotion counts each item's display total; any other kind
     * also adds the item's total tax.
     */
    public static BigDecimal getTotalSpentInCartThatMeetProductCatalogIds(
            List<Long> productCatalogIds,
            SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion) {
        BigDecimal totalSpent = BigDecimal.ZERO;
        for (ShoppingCartItem shoppingCartItem : ShoppingCart.getInstance().getShoppingCartItems()) {
            if (productCatalogIds.contains(shoppingCartItem.getProduct().getProductCatalogId()) &&
                    shoppingCartItem.getStatus() == ProductStatus.REGULAR_PRICE) {
                if (sponsorLoadedFundsPromotion.getAppliesTo() == PromotionApplicationType.SUBTOTAL) {
                    totalSpent = totalSpent.add(shoppingCartItem.getDisplayPriceTotal());
                } else {
                    totalSpent = totalSpent.add(
                            shoppingCartItem.getDisplayPriceTotal().add(shoppingCartItem.getTotalTax())
                    );
                }
            }
        }
        return totalSpent;
    }

    /**
     * Looks for the promotion with this id in the location group saved in preferences, using 0
     * when none is stored. It returns null when no row matches.
     */
    public static String getSponsorName(long sponsorId, Context context) {
        PromotionDao promotionDao = new PromotionDao(context);
        Promotion example = new Promotion();
        example.setId(sponsorId);
        example.setLocationGroupId(context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getLong(
                        "com.garbevia.bestring.pref.LOCATION_GROUP_ID",
                        0
                ));
        Promotion sponsor = promotionDao.findOneByExample(example);
        return sponsor != null ? sponsor.getName() : null;
    }

    /**
     * A fixed-amount promotion returns its amount unchanged, whatever the spend.
     */
    public static BigDecimal calculateDiscount(SponsorLoadedFundsPromotion promotion, BigDecimal totalSpent) {
        if (promotion.getAmountType() == PromotionAmountType.PERCENTAGE) {
            // The percentage becomes an exact fraction and only the discount is rounded. Example:
            // 15 becomes 0.15, and 40.00 spent gives 6.00; 12.5 becomes 0.125.
            BigDecimal percentage = BigDecimal.valueOf(promotion.getPercentage())
                    .divide(Constants.BIG_DECIMAL_HUNDRED);
            return totalSpent.multiply(percentage).setScale(2, RoundingMode.HALF_UP);
        } else {
            return promotion.getAmount();
        }
    }

    /**
     * Only the promotion's products that appear in the cart map are varied. Among the mixes that
     * meet the minimum spend, the first one found wins unless a later one gives a strictly larger
     * discount. So a tie keeps the earlier mix, and a qualifying mix with a zero discount can
     * still be returned.
     */
    private static PromotionApplication findBestApplicationForPromotion(
            SponsorLoadedFundsPromotion promotion,
            Map<Long, Integer> availableQuantities,
            Map<Long, BigDecimal> productPrices,
            Map<Long, ShoppingCartItem> shoppingCartItemMap) {

        List<PromotionApplication> possibleApplications = new ArrayList<>();

        // Generar todas las combinaciones posibles para esta promoción
        List<Long> productIds = promotion.getProductCatalogIds();
        List<Long> filteredProductIds = new ArrayList<>();
        for (Long id : productIds) {
            if (shoppingCartItemMap.containsKey(id)) {
                filteredProductIds.add(id);
            }
        }
        generateQuantityCombinations(
                promotion, availableQuantities, productPrices,
                new HashMap<>(), filteredProductIds, possibleApplications, shoppingCartItemMap
        );
        // Encontrar la mejor combinación para esta promoción
        PromotionApplication bestApplication = null;
        BigDecimal maxDiscount = BigDecimal.ZERO;
        for (PromotionApplication app : possibleApplications) {
            if (app.getTotalSpent().compareTo(promotion.getMinimumSpentTotal()) >= 0) {
                if (bestApplication == null || app.getDiscountAmount().compareTo(maxDiscount) > 0) {
                    bestApplication = app;
                    maxDiscount = app.getDiscountAmount();
                }
            }
        }
        return bestApplication;
    }

    /**
     * Backtracking search that takes the first remaining product, tries each quantity from 0 up to
     * its available count and recurses on the rest. When no products remain, the current mix is
     * priced and recorded. A product with zero or no available quantity is left out of the mix.
     * The number of results is the product of (count + 1) over the varied products; for example,
     * counts of 2 and 3 give 3 × 4 = 12 mixes, including the all-zero one.
     */
    private static void generateQuantityCombinations(
            SponsorLoadedFundsPromotion promotion,
            Map<Long, Integer> availableQuantities,
            Map<Long, BigDecimal> productPrices,
            Map<Long, Integer> currentCombination,
            List<Long> remainingProducts,
            List<PromotionApplication> results,
            Map<Long, ShoppingCartItem> shoppingCartItemMap) {

        if (remainingProducts.isEmpty()) {
            // Calcular resultado para esta combinación
            BigDecimal totalSpent = calculateTotalSpent(currentCombination, productPrices, promotion, shoppingCartItemMap);
            BigDecimal discount = calculateDiscount(promotion, totalSpent);

            PromotionApplication application = new PromotionApplication();
            application.setPromotion(promotion);
            // The map is copied because currentCombination keeps changing as the search continues.
            application.setAppliedQuantities(new HashMap<>(currentCombination));
            application.setTotalSpent(totalSpent);
            application.setDiscountAmount(discount);

            results.add(application);
            return;
        }

        Long currentProduct = remainingProducts.get(0);
        // This is a view of the same list, not a copy; the list is only read, so the views stay
        // valid.
        List<Long> nextProducts = remainingProducts.subList(1, remainingProducts.size());

        Integer maxQty = availableQuantities.containsKey(currentProduct)
                ? availableQuantities.get(currentProduct) : Integer.valueOf(0);

        if (maxQty != null && maxQty > 0) {
            // Probar todas las cantidades posibles desde 0 hasta maxQty
            for (int qty = 0; qty <= maxQty; qty++) {
                currentCombination.put(currentProduct, qty);
                generateQuantityCombinations(
                        promotion, availableQuantities, productPrices,
                        currentCombination, nextProducts, results, shoppingCartItemMap
                );
            }
        } else {
            generateQuantityCombinations(
                    promotion, availableQuantities, productPrices,
                    currentCombination, nextProducts, results, shoppingCartItemMap
            );
        }

        // Removing the product puts the map back as the caller passed it, so sibling branches do
        // not see this product's last quantity.
        currentCombination.remove(currentProduct);
    }

    /**
     * Sums price times quantity for each product in the mix and skips products with no price. For
     * a non-SUBTOTAL promotion, the line's total tax is split per unit, rounded half up at the
     * tax's own scale, and added for the chosen quantity. For example, 1.00 of tax on 3 units
     * gives 0.33 each, so 2 units add 0.66. Under that rule, a zero quantity or a product missing
     * from the cart map adds nothing.
     */
    private static BigDecimal calculateTotalSpent(Map<Long, Integer> quantities,
                                                  Map<Long, BigDecimal> prices,
                                                  SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion,
                                                  Map<Long, ShoppingCartItem> shoppingCartItemMap) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<Long, Integer> entry : quantities.entrySet()) {
            BigDecimal price = prices.get(entry.getKey());
            if (price != null) {
                BigDecimal quantity = new BigDecimal(entry.getValue());
                if (sponsorLoadedFundsPromotion.getAppliesTo() == PromotionApplicationType.SUBTOTAL) {
                    total = total.add(
                            price.multiply(quantity)
                    );
                } else {
                    ShoppingCartItem shoppingCartItem = shoppingCartItemMap.get(entry.getKey());
                    if (shoppingCartItem != null && quantity.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal itemTotalTax = shoppingCartItem.getTotalTax();
                        BigDecimal currentQtyTotalTax = itemTotalTax.divide(BigDecimal.valueOf(shoppingCartItem.getQuantity()), RoundingMode.HALF_UP).multiply(quantity);
                        total = total.add(
                                (price.multiply(quantity)).add(currentQtyTotalTax)
                        );
                    }
                }
            }
        }
        return total;
    }
}
