/*
 * Builds a local Tab from a FullCloudTabContent response and lets cart items be merged into it.
 * The constructor copies header fields and payments, derives card details from the first created
 * card payment, then turns each cloud item into a TabProduct with a synthetic Product, modifiers
 * and sub-items. It backs modifier and sub-item prices out of the display price so the item looks
 * like a local cart line. Once products exist, bundle-discounted items are regrouped into display
 * promotions looked up in the local database. addCurrentShoppingCartItemsToCloudTab later merges
 * cart items into the same product list, adjusting quantities and discount amounts.
 */
package com.garbevia.bestring.models.cloudtabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garbevia.bestring.daos.MultiProductDiscountPromotionDao;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.StoredCloudTabPaymentStatus;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.DisplayMultiProductDiscountPromotion;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.MultiProductDiscountPromotion;
import com.garbevia.bestring.models.OrderItemDiscount;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.ShoppingCartItemModifier;
import com.garbevia.bestring.models.StoredCloudTabPayment;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;
import com.garbevia.bestring.models.Trait;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.webservices.responses.FullCloudTabContent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Local copy of a Cloud Tab.
 *
 */
public class CloudTab extends Tab {


    private long orderId;

    private String orderTabletGeneratedId;

    private List<StoredCloudTabPayment> payments;

    private long updatedAt;

    private CreditCardInfo creditCardInfo;

    /**
     * Marked transient, so default Java serialization skips this value and it comes back as 0.0.
     */
    private transient double coupon;

    public CloudTab(Context context, FullCloudTabContent fullCloudTabContent) {
        // Copy over generated id and order Id
        orderTabletGeneratedId = fullCloudTabContent.getOrderTabletGeneratedId();
        // The generated id and order id are set directly on this subclass's fields before the
        // inherited Tab setters run.
        orderId = fullCloudTabContent.getOrderId();
        // Then populate remaining fields
        setId(fullCloudTabContent.getId());

        setName(fullCloudTabContent.getName());
        setOrderNote(fullCloudTabContent.getOrderNote());

        setStatus(fullCloudTabContent.getTabStatus());

        setOpenTimestamp(fullCloudTabContent.getOpenTimestamp());
        setServiceFeeRate(fullCloudTabContent.getServiceFeeRate());
        setServiceFeeTaxRate(fullCloudTabContent.getServiceFeeTaxRate());

        setTips(fullCloudTabContent.getTip());

        // A tab built from backend content is flagged as not local.
        setLocal(false);

        setPayments(fullCloudTabContent.getPayments());

        setDiningPreference(fullCloudTabContent.getDiningPreference());

        // Cloud tab may already have a created payment on it
        if(payments != null && payments.size() > 0) {
            for(StoredCloudTabPayment storedCloudTabPayment : payments) {
                // Only a payment with a card type and CREATED status qualifies, and the break
                // below means only the first such payment supplies the card info.
                if(storedCloudTabPayment.getCreditCardType() != null && storedCloudTabPayment.getStatus() == StoredCloudTabPaymentStatus.CREATED) {
                    CreditCardInfo creditCardInfo = new CreditCardInfo();
                    creditCardInfo.setType(storedCloudTabPayment.getCreditCardType());
                    creditCardInfo.setLastFour(storedCloudTabPayment.getLastFourDigits());
                    creditCardInfo.setFirstSix(storedCloudTabPayment.getFirstSixDigits());
                    try {
                        Crypter crypter = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
                        creditCardInfo.setNumber(crypter.encrypt(storedCloudTabPayment.getLastFourDigits()));
                        // The expiration string is cut as characters 0-1 for the month and 3-4 for
                        // the year, so it must be at least five characters long or substring
                        // throws.
                        creditCardInfo.setEncryptedExpirationMonth(crypter.encrypt(storedCloudTabPayment.getExpirationDate().substring(0, 2)));
                        creditCardInfo.setEncryptedExpirationYear(crypter.encrypt(storedCloudTabPayment.getExpirationDate().substring(3, 5)));

                        if(storedCloudTabPayment.getNameOnCard() != null) {
                            creditCardInfo.setCardholderName(crypter.encrypt(storedCloudTabPayment.getNameOnCard()));
                        }
                    } catch (KeyczarException e) {
                        // On an encryption failure the partly filled card info is still stored
                        // below, with whichever encrypted fields were set before the exception.
                        Log.wtf("CloudTab", "Unable to encrypt exp date");
                    }
                    this.creditCardInfo = creditCardInfo;
                    break;
                }
            }
        }


        setUpdatedAt(fullCloudTabContent.getUpdatedAt());

        // Just to prevent null pointer exceptions when adding to list
        setTabProducts(new ArrayList<TabProduct>());


        // Fetch cloud tab products
        if (fullCloudTabContent.getItems() != null) {
            // Each backend item becomes one TabProduct built around a synthetic Product, since the
            // cloud content carries no full product record.
            for (FullCloudTabItem fullCloudTabItem : fullCloudTabContent.getItems()) {
                // Generate a fake product
                Product p = new Product();
                p.setId(fullCloudTabItem.getProductId());
                p.setProductClass(fullCloudTabItem.getProductClass());
                p.setDescription(fullCloudTabItem.getCustomDescription());
                p.setDisplayName(fullCloudTabItem.getCustomDescription());
                p.setTaxRate(fullCloudTabItem.getTaxRate());
                // With inclusive tax the display price contains the tax
                if(ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE && fullCloudTabItem.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal price = fullCloudTabItem.getPrice();
                    BigDecimal taxAmount = price.multiply(BigDecimal.valueOf(fullCloudTabItem.getTaxRate()));
                    // divide with only a rounding mode keeps the dividend's scale, so the result
                    // is rounded to two places only by the setScale on the next step.
                    BigDecimal taxAdjust = taxAmount.divide(Constants.BIG_DECIMAL_HUNDRED, BigDecimal.ROUND_HALF_UP);
                    BigDecimal itemPriceWithTax = price.add(taxAdjust);
                    p.setDisplayPrice(itemPriceWithTax.setScale(2, BigDecimal.ROUND_HALF_UP));
                } else {
                    p.setDisplayPrice(fullCloudTabItem.getPrice());
                }

                // Generate a fake CloudTabItem (TabProduct)
                TabProduct cloudTabProduct = new TabProduct();
                cloudTabProduct.setId(fullCloudTabItem.getId());
                cloudTabProduct.setStatus(fullCloudTabItem.getStatus());
                cloudTabProduct.setProduct(p);

                if (fullCloudTabItem.getDiscounts() != null) {
                    cloudTabProduct.getDiscounts().addAll(fullCloudTabItem.getDiscounts());
                    // Sorts by OrderItemDiscount's natural ordering so discounts appear in a fixed
                    // order whatever order the backend sent them in.
                    Collections.sort(cloudTabProduct.getDiscounts());
                }

                cloudTabProduct.setFinalPrice(fullCloudTabItem.getExtendedFinalPrice());
                cloudTabProduct.setStatus(fullCloudTabItem.getStatus());
                cloudTabProduct.setQuantity(fullCloudTabItem.getQuantity());
                // Adds one timestamp per unit, all set to the current time, so the count of adding
                // timestamps equals the quantity; a quantity of zero adds none.
                for (int j = 0; j < cloudTabProduct.getQuantity(); ++j) {
                    cloudTabProduct.getAddingTimestamps().add(Calendar.getInstance().getTimeInMillis());
                }
                cloudTabProduct.setGroupCreationTimestamp(fullCloudTabItem.getGroupCreationTimestamp());

                if (fullCloudTabItem.getModifiers() != null) {
                    cloudTabProduct.setModifiers(new ArrayList<ShoppingCartItemModifier>());
                    for (CloudTabItemModifier cloudTabItemModifier : fullCloudTabItem.getModifiers()) {
                        ShoppingCartItemModifier shoppingCartItemModifier = new ShoppingCartItemModifier();


                        Modifier modifier = new Modifier();
                        modifier.setId(cloudTabItemModifier.getModifierId());
                        modifier.setPlacement(cloudTabItemModifier.getPlacement());
                        modifier.setAction(cloudTabItemModifier.getAction());
                        // Modifier prices are rounded to two places before being subtracted, so
                        // the display price stays at cents.
                        modifier.setPrice(cloudTabItemModifier.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP));
                        // Subtract this modifier price from display price
                        p.setDisplayPrice(p.getDisplayPrice().subtract(modifier.getPrice()));

                        modifier.setTrait(new Trait());
                        modifier.getTrait().setId(cloudTabItemModifier.getTraitId());
                        modifier.getTrait().setName(cloudTabItemModifier.getTraitName());

                        shoppingCartItemModifier.setModifier(modifier);
                        shoppingCartItemModifier.setFinalPrice(cloudTabItemModifier.getFinalPrice());
                        cloudTabProduct.getModifiers().add(shoppingCartItemModifier);
                    }
                }

                // The sub-item list is always set, even when the backend sends none, so callers
                // can iterate it without a null check.
                cloudTabProduct.setSubShoppingCartItems(new ArrayList<SubShoppingCartItem>());
                if (fullCloudTabItem.getSubItems() != null) {
                    for (FullCloudTabSubItem fullCloudTabSubItem : fullCloudTabItem.getSubItems()) {
                        // Generate a fake subProduct
                        Product subProduct = new Product();
                        subProduct.setId(fullCloudTabSubItem.getProductId());
                        subProduct.setDescription(fullCloudTabSubItem.getProductDescription());
                        subProduct.setDisplayName(fullCloudTabSubItem.getProductDescription());

                        BigDecimal subProductPrice = fullCloudTabSubItem.getPrice();

                        // Backend price change is summed up from total price change.  Divide out based on quantity to get the correct subproduct
                        BigDecimal subItemPriceChange = fullCloudTabSubItem.getPriceChange().divide(new BigDecimal(fullCloudTabItem.getQuantity()), 6, BigDecimal.ROUND_HALF_UP);
                        // With inclusive tax the prices contain the tax
                        if(ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE) {
                            // Under INCLUSIVE tax the parent item's tax rate is applied to both
                            // the per-unit change and the sub-product price, but only when each is
                            // positive.
                            if (subItemPriceChange.compareTo(BigDecimal.ZERO) > 0) {
                                BigDecimal taxAmount = subItemPriceChange.multiply(BigDecimal.valueOf(fullCloudTabItem.getTaxRate()));
                                taxAmount = taxAmount.divide(Constants.BIG_DECIMAL_HUNDRED, BigDecimal.ROUND_HALF_UP);
                                subItemPriceChange = subItemPriceChange.add(taxAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
                            }
                            if(subProductPrice.compareTo(BigDecimal.ZERO) > 0) {
                                BigDecimal taxAmount2 = subProductPrice.multiply(BigDecimal.valueOf(fullCloudTabItem.getTaxRate()));
                                taxAmount2 = taxAmount2.divide(Constants.BIG_DECIMAL_HUNDRED, BigDecimal.ROUND_HALF_UP);
                                subProductPrice = subProductPrice.add(taxAmount2).setScale(2, BigDecimal.ROUND_HALF_UP);
                            }
                        }

                        // Adjust overall product's display price
                        p.setDisplayPrice(p.getDisplayPrice().subtract(subItemPriceChange));

                        // Sub products carry no display price of their own
                        subProduct.setDisplayPrice(BigDecimal.ZERO);

                        subProduct.setProductCatalogSuggestedPrice(subProductPrice);

                        subProduct.setPriceChange(subItemPriceChange);
                        subProduct.setTaxRate(fullCloudTabItem.getTaxRate());

                        // Generate a fake Subshopping cart item
                        SubShoppingCartItem subShoppingCartItem = new SubShoppingCartItem(fullCloudTabItem.getTaxRate());
                        subShoppingCartItem.setProduct(subProduct);

                        subShoppingCartItem.setId(fullCloudTabSubItem.getId());
                        // Every rebuilt sub-item is marked DISCOUNTED, whatever status the backend
                        // reported.
                        subShoppingCartItem.setStatus(ProductStatus.DISCOUNTED);
                        subShoppingCartItem.setFinalPrice(fullCloudTabSubItem.getFinalPrice());
                        subShoppingCartItem.setQuantity(fullCloudTabSubItem.getQuantity());

                        subShoppingCartItem.setParentTaxRate(fullCloudTabItem.getTaxRate());

                        subShoppingCartItem.setDiscounts(new ArrayList<OrderItemDiscount>());
                        subShoppingCartItem.getDiscounts().addAll(fullCloudTabSubItem.getDiscounts());

                        subShoppingCartItem.setFinalPriceChange(fullCloudTabSubItem.getFinalPriceChange());

                        if (fullCloudTabSubItem.getModifiers() != null) {
                            subShoppingCartItem.setModifiers(new ArrayList<ShoppingCartItemModifier>());
                            for (CloudTabItemModifier cloudTabItemModifier : fullCloudTabSubItem.getModifiers()) {
                                Modifier modifier = new Modifier();
                                modifier.setId(cloudTabItemModifier.getModifierId());
                                modifier.setPlacement(cloudTabItemModifier.getPlacement());
                                modifier.setAction(cloudTabItemModifier.getAction());
                                modifier.setPrice(cloudTabItemModifier.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP));
                                // Sub-item modifier prices are also taken out of the parent
                                // product's display price, not out of the sub-product's own price.
                                p.setDisplayPrice(p.getDisplayPrice().subtract(modifier.getPrice()));

                                modifier.setTrait(new Trait());
                                modifier.getTrait().setId(cloudTabItemModifier.getTraitId());
                                modifier.getTrait().setName(cloudTabItemModifier.getTraitName());

                                ShoppingCartItemModifier shoppingCartItemModifier = new ShoppingCartItemModifier();
                                shoppingCartItemModifier.setModifier(modifier);
                                shoppingCartItemModifier.setFinalPrice(cloudTabItemModifier.getFinalPrice());
                                subShoppingCartItem.getModifiers().add(shoppingCartItemModifier);
                            }
                        }

                        cloudTabProduct.getSubShoppingCartItems().add(subShoppingCartItem);
                    }
                }

                // Add to list
                getTabProducts().add(cloudTabProduct);
            }
        }

        // Rebuild multi product discount promotions for BUNDLE_DISCOUNTED products
        rebuildMultiProductDiscountPromotions(context);
    }

    // Reconstruct displayMultiProductDiscountPromotions from tab products
    // Promotions are looked up in the local database
    private void rebuildMultiProductDiscountPromotions(Context context) {
        // Groups tab products that carry a BUNDLE_DISCOUNTED discount, first by promotion id and
        // then by group creation timestamp, and builds one display promotion per group from the
        // promotion stored in the local database. Only the first bundle discount of a product is
        // used. A discount whose promotion id is 0 is given an id matched by percentage, and that
        // id is written back onto the discount. If nothing can be rebuilt, the existing display
        // promotions are left untouched.
        Log.d("CloudTab", "rebuildMultiProductDiscountPromotions called");

        if (getTabProducts() == null || getTabProducts().isEmpty()) {
            Log.d("CloudTab", "TabProducts is null or empty, cannot rebuild promotions");
            return;
        }

        Log.d("CloudTab", "TabProducts size: " + getTabProducts().size());

        // Collect promotion IDs and their associated tab products
        // Map: promotionId -> Map: groupCreationTimestamp -> List<TabProduct>
        Map<Long, Map<Long, List<TabProduct>>> promotionGroups = new HashMap<>();

        for (TabProduct tabProduct : getTabProducts()) {
            if (tabProduct.getDiscounts() == null || tabProduct.getDiscounts().isEmpty()) {
                Log.d("CloudTab", "TabProduct has no discounts, skipping");
                continue;
            }

            Log.d("CloudTab", "TabProduct has " + tabProduct.getDiscounts().size() + " discounts");

            for (OrderItemDiscount discount : tabProduct.getDiscounts()) {
                Log.d("CloudTab", "Discount type: " + discount.getType() + ", promotionId: " + discount.getAppliedPromotionId());

                if (discount.getType() == DiscountType.BUNDLE_DISCOUNTED) {
                    // Old data may have appliedPromotionId = 0, need to find correct value by percentage
                    if (discount.getAppliedPromotionId() == 0) {
                        Log.w("CloudTab", "BUNDLE_DISCOUNTED has no promotionId, trying to match by percentage: " + discount.getPercentage());
                        // Try to find promotion by percentage
                        long foundPromotionId = findPromotionIdByPercentage(context, discount.getPercentage());
                        if (foundPromotionId != 0) {
                            discount.setAppliedPromotionId(foundPromotionId);
                            Log.d("CloudTab", "Matched promotionId=" + foundPromotionId + " by percentage");
                        } else {
                            Log.w("CloudTab", "Could not match discount to any promotion, skipping");
                            // When no promotion matches, the loop over this product's discounts
                            // stops, so the product joins no group.
                            break;
                        }
                    }

                    long promotionId = discount.getAppliedPromotionId();
                    // A missing group timestamp is grouped under 0, so all such products sharing a
                    // promotion end up in one group.
                    Long groupTimestamp = tabProduct.getGroupCreationTimestamp() != null ? tabProduct.getGroupCreationTimestamp() : 0L;

                    Log.d("CloudTab", "Found BUNDLE_DISCOUNTED: promotionId=" + promotionId + ", groupTimestamp=" + groupTimestamp);

                    if (!promotionGroups.containsKey(promotionId)) {
                        promotionGroups.put(promotionId, new HashMap<>());
                    }

                    if (!promotionGroups.get(promotionId).containsKey(groupTimestamp)) {
                        promotionGroups.get(promotionId).put(groupTimestamp, new ArrayList<>());
                    }

                    promotionGroups.get(promotionId).get(groupTimestamp).add(tabProduct);
                    break; // Each TabProduct should only have one multi product discount
                }
            }
        }

        if (promotionGroups.isEmpty()) {
            Log.d("CloudTab", "No BUNDLE_DISCOUNTED promotions found in tab products");
            return;
        }

        Log.d("CloudTab", "Found " + promotionGroups.size() + " unique promotions to rebuild");

        try {
            // Query local database for MultiProductDiscountPromotions
            MultiProductDiscountPromotionDao promotionDao = new MultiProductDiscountPromotionDao(context);
            List<DisplayMultiProductDiscountPromotion> rebuiltPromotions = new ArrayList<>();

            for (Map.Entry<Long, Map<Long, List<TabProduct>>> promotionEntry : promotionGroups.entrySet()) {
                long promotionId = promotionEntry.getKey();

                // Query local database for this promotion by ID
                MultiProductDiscountPromotion example = new MultiProductDiscountPromotion();
                example.setId(promotionId);
                // The lookup is by example with only the id set; a promotion missing locally is
                // skipped, and its groups are dropped.
                MultiProductDiscountPromotion promotion = promotionDao.findOneByExample(example);

                if (promotion == null) {
                    Log.w("CloudTab", "Promotion not found in local DB: " + promotionId);
                    continue;
                }

                // Create DisplayMultiProductDiscountPromotion for each group
                for (Map.Entry<Long, List<TabProduct>> groupEntry : promotionEntry.getValue().entrySet()) {
                    Long groupTimestamp = groupEntry.getKey();
                    List<TabProduct> groupProducts = groupEntry.getValue();

                    DisplayMultiProductDiscountPromotion displayPromotion = new DisplayMultiProductDiscountPromotion(promotion);
                    displayPromotion.setGroupCreationTimestamp(groupTimestamp);

                    // Create DisplayProducts for this group
                    List<DisplayProduct> displayProductGroup = new ArrayList<>();
                    for (TabProduct tp : groupProducts) {
                        // Each unit becomes its own DisplayProduct; products with quantities 2 and
                        // 1 in one group give three entries.
                        for (int i = 0; i < tp.getQuantity(); i++) {
                            DisplayProduct dp = new DisplayProduct();
                            dp.setProduct(tp.getProduct());
                            displayProductGroup.add(dp);
                        }
                    }
                    displayPromotion.setDisplayProductGroup(displayProductGroup);

                    rebuiltPromotions.add(displayPromotion);
                }
            }

            if (!rebuiltPromotions.isEmpty()) {
                // The result replaces the display promotions only when at least one was rebuilt;
                // any exception above discards the partial list because this line is then never
                // reached.
                setDisplayMultiProductDiscountPromotions(rebuiltPromotions);
                Log.d("CloudTab", "Rebuilt " + rebuiltPromotions.size() + " multi product discount promotions");
            }
        } catch (Exception e) {
            Log.e("CloudTab", "Failed to rebuild multi product discount promotions", e);
        }
    }

    // Find promotion ID by percentage value (for old data that doesn't have appliedPromotionId)
    private long findPromotionIdByPercentage(Context context, BigDecimal percentage) {
        // Returns the id of the first PERCENTAGE promotion in the location group's map, in the
        // map's iteration order, whose percentage lies within 0.01 of the target. A null
        // percentage, no match or any exception yields 0, which the caller treats as not found.
        try {
            MultiProductDiscountPromotionDao promotionDao = new MultiProductDiscountPromotionDao(context);

            // Get locationGroupId from SharedPreferences
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // The location group id defaults to 0 when the preference has not been stored.
            long locationGroupId = sharedPreferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

            Map<Long, MultiProductDiscountPromotion> promotionMap = promotionDao.getPromotionsByLocationGroupIdAsMap(locationGroupId);

            // Try to match by percentage
            if (percentage != null) {
                double targetPercentage = percentage.doubleValue();
                for (MultiProductDiscountPromotion promotion : promotionMap.values()) {
                    if (promotion.getAmountType() == PromotionAmountType.PERCENTAGE) {
                        double promotionPercentage = promotion.getPercentage();
                        if (Math.abs(promotionPercentage - targetPercentage) < 0.01) {
                            Log.d("CloudTab", "Matched promotion by percentage: " + targetPercentage + "% -> " + promotion.getId());
                            return promotion.getId();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CloudTab", "Error finding promotion by percentage", e);
        }
        return 0;
    }

    public String getOrderTabletGeneratedId() {
        return orderTabletGeneratedId;
    }

    public void setOrderTabletGeneratedId(String orderTabletGeneratedId) {
        this.orderTabletGeneratedId = orderTabletGeneratedId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }


    public double getCoupon() {
        return coupon;
    }

    public void setCoupon(double coupon) {
        this.coupon = coupon;
    }

    public List<StoredCloudTabPayment> getPayments() {
        return payments;
    }

    public void setPayments(List<StoredCloudTabPayment> payments) {
        this.payments = payments;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Merges each cart item into this tab and returns the tab products that were changed or added,
     * in input order. A cart item that appears twice in the input list can put the same tab
     * product into the result twice.
     */
    public List<TabProduct> addCurrentShoppingCartItemsToCloudTab(List<ShoppingCartItem> shoppingCartItemsList) {
        List<TabProduct> tabItemsToUpdate = new ArrayList<>();

        for (ShoppingCartItem shoppingCartItem : shoppingCartItemsList) {
            // Check if it is already contained
            int tabProductIndex = getTabProducts().indexOf(shoppingCartItem);
            if (tabProductIndex > -1 ) {
                TabProduct oldTabProduct = getTabProducts().get(tabProductIndex);
                // The quantity is captured before the update because the combo sub-item scaling
                // below needs the per-unit amount from the old quantity.
                int oldQuantity = oldTabProduct.getQuantity();
                oldTabProduct.setQuantity(oldTabProduct.getQuantity() + shoppingCartItem.getQuantity());
                oldTabProduct.getAddingTimestamps().addAll(shoppingCartItem.getAddingTimestamps());
                if (oldTabProduct.getStatus() == ProductStatus.DISCOUNTED) {
                    // The whole discount is recomputed for the new quantity; for example, a combo
                    // price of 10.00 at quantity 3 with a total of 27.00 gives 3.00, stored on the
                    // first discount, which must exist.
                    BigDecimal originalPrice = oldTabProduct.getOriginalComboPrice().multiply(new BigDecimal(oldTabProduct.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal amount = originalPrice.subtract(oldTabProduct.getTotalPrice());
                    OrderItemDiscount orderItemDiscount = oldTabProduct.getDiscounts().get(0);
                    orderItemDiscount.setAmount(amount);
                    orderItemDiscount.setAmountRedeemed(amount);
                }

                if(oldTabProduct.getProduct().getProductClass() == ProductClass.COMBO && oldTabProduct.getSubShoppingCartItems() != null) {
                    for(SubShoppingCartItem subShoppingCartItem : oldTabProduct.getSubShoppingCartItems()) {
                        for(OrderItemDiscount orderItemDiscount : subShoppingCartItem.getDiscounts()) {
                            // Per-unit amounts use ten decimals and are then scaled to the new
                            // quantity; a redeemed 2.00 at old quantity 2 becomes 5.00 at quantity
                            // 5. Quantities of 1 or less skip the division, which also avoids
                            // dividing by zero.
                            BigDecimal amountPerItem = oldQuantity > 1 ? orderItemDiscount.getAmountRedeemed().divide(new BigDecimal(oldQuantity), 10, BigDecimal.ROUND_HALF_UP) : orderItemDiscount.getAmountRedeemed();
                            BigDecimal multAmount = amountPerItem.multiply(new BigDecimal(oldTabProduct.getQuantity()));
                            orderItemDiscount.setAmount(multAmount);
                            orderItemDiscount.setAmountRedeemed(multAmount);
                        }
                    }
                }

                tabItemsToUpdate.add(oldTabProduct);
            } else {
                // A new line is built from the cart item, has its sub-item, modifier and discount
                // amounts recalculated, and is tied to this tab's id before being appended.
                TabProduct newTabProduct = new TabProduct(shoppingCartItem);
                newTabProduct.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();

                newTabProduct.setTabId(getId());
                getTabProducts().add(newTabProduct);
                tabItemsToUpdate.add(newTabProduct);
            }
        }
        return tabItemsToUpdate;
    }

    @Override
    public CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }

    @Override
    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }
}
