/*
 * Holds one order's identity, line items, money totals, payments, custom fees and promotion data,
 * and passes part of it between Android components through Parcelable. Line items are built by
 * replacing the whole list with entries from shopping cart items, cash-discounted clones of them,
 * or tab products. Remaining balances are worked out on request by subtracting every payment
 * amount from the grand total, so the grand total must already be set. writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order, and the nullable gwp
 * values are encoded as MIN_VALUE sentinels.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.OrderSource;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Order implements Parcelable {

    private String orderId;
    private String orderNote;
    private long menuId;
    private MenuCurrency currency;
    private long userId;
    private String username;
    private boolean isTab;
    private long locationId;
    private long locationGroupId;
    private long timestamp;
    private long tabletId;
    private SendType sendType;
    private long transactionStartTime;

    private OrderTab tab;

    private BigDecimal subtotal;
    /**
     * Marked transient, so Java serialization and Gson's default JSON handling skip it.
     * writeToParcel still writes it, and the Parcel constructor reads it back.
     */
    private transient BigDecimal orderTotal;
    private BigDecimal taxesTotal;
    private BigDecimal tip;
    private BigDecimal serviceFee;
    private BigDecimal serviceFeeTax;
    private BigDecimal customFeeTotal;
    private BigDecimal surchargeTotal;
    private BigDecimal roundUpDonationTotal;
    /**
     * Left null by the no-arg constructor, unlike the other totals. getRemainingBalance and
     * getRemainingBalanceWithoutTip use it directly, so it has to be set before either is called.
     */
    private BigDecimal grandTotal;
    private BigDecimal grandTotalBeforeVariableCharges;

    private int itemsCounter; //total items added on order!.
    /**
     * Null until setItemsFromShoppingCart, setCashDiscountedItemsFromShoppingCart or
     * setItemsFromTab runs; each of those replaces the whole list rather than appending to it.
     */
    private ArrayList<OrderItem> items;

    private ArrayList<OrderPayment> payments;
    private ArrayList<AppliedCustomFee> customFees;

    private OrderCoupon coupon;
    private int serviceFeeRate;
    private double serviceFeeTaxRate;
    private boolean roundUpDonationEnabled;

    private String exoOrderId;
    /**
     * The field initializer runs for both constructors, so an order restored from a parcel also
     * starts as NOT_SPECIFIED.
     */
    private DiningPreference diningPreference = DiningPreference.NOT_SPECIFIED;
    private String uniqueServingNumber;
    private String appVersion;

    private OrderSource source;

    private SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion;
    private ItemTokenPromotion itemTokenPromotion;
    /**
     * Boxed so that null can mean absent; when parceled, null is stored as Long.MIN_VALUE, or
     * Integer.MIN_VALUE for gwpClerkResponse.
     */
    private Long gwpPromotionId;
    private Long gwpGiftProductCatalogId;
    private Integer gwpClerkResponse;

    /**
     * Starts every amount except grandTotal at zero, so totals can be added or subtracted without
     * null checks, and sets up empty payment and custom-fee lists and the NORMAL source.
     */
    public Order() {
        payments = new ArrayList<>();
        customFees = new ArrayList<>();
        appVersion = "6.1.60-542";

        subtotal = BigDecimal.ZERO;
        orderTotal = BigDecimal.ZERO;
        taxesTotal = BigDecimal.ZERO;
        tip = BigDecimal.ZERO;
        serviceFee = BigDecimal.ZERO;
        serviceFeeTax = BigDecimal.ZERO;
        customFeeTotal = BigDecimal.ZERO;
        surchargeTotal = BigDecimal.ZERO;
        roundUpDonationTotal = BigDecimal.ZERO;
        grandTotalBeforeVariableCharges = BigDecimal.ZERO;
        source = OrderSource.NORMAL;

        sponsorLoadedFundsPromotion = null;
        itemTokenPromotion = null;
        transactionStartTime = 0;
    }

    /**
     * Rebuilds an order by reading values in exactly the order writeToParcel wrote them;
     * reordering either side shifts every later read onto the wrong field. Fields that are never
     * written, such as orderId, items, tab, serviceFee and serviceFeeTax, stay null or zero after
     * this constructor.
     */
    protected Order(Parcel in) {
        subtotal = (BigDecimal) in.readSerializable();
        taxesTotal = (BigDecimal) in.readSerializable();
        tip = (BigDecimal) in.readSerializable();
        customFeeTotal = (BigDecimal) in.readSerializable();
        surchargeTotal = (BigDecimal) in.readSerializable();
        roundUpDonationTotal = (BigDecimal) in.readSerializable();
        grandTotal = (BigDecimal) in.readSerializable();
        grandTotalBeforeVariableCharges = (BigDecimal) in.readSerializable();
        orderTotal = (BigDecimal) in.readSerializable();
        itemsCounter = in.readInt();

        payments = in.readArrayList(OrderPayment.class.getClassLoader());
        customFees = in.readArrayList(AppliedCustomFee.class.getClassLoader());

        appVersion = in.readString();

        source = (OrderSource) in.readSerializable();
        sponsorLoadedFundsPromotion = in.readParcelable(SponsorLoadedFundsPromotion.class.getClassLoader());
        itemTokenPromotion = in.readParcelable(ItemTokenPromotion.class.getClassLoader());
        transactionStartTime = in.readLong();
        // Long.MIN_VALUE is the sentinel for null: a gwpPromotionId written as null arrives as
        // MIN_VALUE and is turned back into null here, so that value itself cannot be carried as
        // an id.
        long readLongVal = in.readLong();
        gwpPromotionId = readLongVal == Long.MIN_VALUE ? null : readLongVal;
        readLongVal = in.readLong();
        gwpGiftProductCatalogId = readLongVal == Long.MIN_VALUE ? null : readLongVal;
        int readIntVal = in.readInt();
        gwpClerkResponse = readIntVal == Integer.MIN_VALUE ? null : readIntVal;
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single orders and arrays of
     * orders from a Parcel.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public MenuCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(MenuCurrency currency) {
        this.currency = currency;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isTab() {
        return isTab;
    }

    /**
     * Sets only the boolean flag; the OrderTab object handled by setTab is a separate field and is
     * not touched.
     */
    public void setIsTab(boolean tab) {
        isTab = tab;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTabletId() {
        return tabletId;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public SendType getSendType() {
        return sendType;
    }

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }

    public OrderTab getTab() {
        return tab;
    }

    public void setTab(OrderTab tab) {
        this.tab = tab;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(BigDecimal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public BigDecimal getTaxesTotal() {
        return taxesTotal;
    }

    public void setTaxesTotal(BigDecimal taxesTotal) {
        this.taxesTotal = taxesTotal;
    }

    public BigDecimal getCustomFeeTotal() {
        return customFeeTotal;
    }

    public void setCustomFeeTotal(BigDecimal customFeeTotal) {
        this.customFeeTotal = customFeeTotal;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public int getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(int serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public double getServiceFeeTaxRate() {
        return serviceFeeTaxRate;
    }

    public void setServiceFeeTaxRate(double serviceFeeTaxRate) {
        this.serviceFeeTaxRate = serviceFeeTaxRate;
    }

    public BigDecimal getServiceFeeTax() {
        return serviceFeeTax;
    }

    public void setServiceFeeTax(BigDecimal serviceFeeTax) {
        this.serviceFeeTax = serviceFeeTax;
    }

    public BigDecimal getSurchargeTotal() {
        return surchargeTotal;
    }

    public void setSurchargeTotal(BigDecimal surchargeTotal) {
        this.surchargeTotal = surchargeTotal;
    }

    public boolean isRoundUpDonationEnabled() {
        return roundUpDonationEnabled;
    }

    public void setRoundUpDonationEnabled(boolean roundUpDonationEnabled) {
        this.roundUpDonationEnabled = roundUpDonationEnabled;
    }

    public BigDecimal getRoundUpDonationTotal() {
        return roundUpDonationTotal;
    }

    public void setRoundUpDonationTotal(BigDecimal roundUpDonationTotal) {
        this.roundUpDonationTotal = roundUpDonationTotal;
    }

    public BigDecimal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    public BigDecimal getGrandTotalBeforeVariableCharges() {
        return grandTotalBeforeVariableCharges;
    }

    public void setGrandTotalBeforeVariableCharges(BigDecimal grandTotalBeforeVariableCharges) {
        this.grandTotalBeforeVariableCharges = grandTotalBeforeVariableCharges;
    }

    public int getItemsCounter() {
        return itemsCounter;
    }

    public void setItemsCounter(int itemsCounter) {
        this.itemsCounter = itemsCounter;
    }

    public OrderSource getSource() {
        return source;
    }

    public void setSource(OrderSource source) {
        this.source = source;
    }

    public String getUniqueServingNumber() {
        return uniqueServingNumber;
    }

    public void setUniqueServingNumber(String uniqueServingNumber) {
        this.uniqueServingNumber = uniqueServingNumber;
    }

    public DiningPreference getDiningPreference() {
        return diningPreference;
    }

    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    /**
     * Each cart item recalculates its sub-item, modifier and discount prices before it is copied
     * into an OrderItem, so the cart items passed in are updated as well. An empty list leaves
     * items empty, not null.
     */
    public void setItemsFromShoppingCart(List<ShoppingCartItem> shoppingCartItemList) {
        items = new ArrayList<>();
        for (ShoppingCartItem shoppingCartItem : shoppingCartItemList) {
            shoppingCartItem.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();

            OrderItem orderItem = new OrderItem(shoppingCartItem);
            items.add(orderItem);
        }
    }

    /**
     * Package-private. The discount is added to each item's clone rather than to the item in the
     * caller's list. Items priced above zero get a CASH_DISCOUNTED discount at the cash tender's
     * percentage, read from the ShoppingCart singleton's menu. Items at zero or below are copied
     * as they are, so that menu lookup runs only when some item is positive.
     */
    void setCashDiscountedItemsFromShoppingCart(List<ShoppingCartItem> shoppingCartItemList) {
        items = new ArrayList<>();
        for (ShoppingCartItem item : shoppingCartItemList) {
            ShoppingCartItem shoppingCartItem = item.clone();
            // compareTo is used instead of equals so that scale does not matter: 0.00 and 0 both
            // count as not positive.
            if (shoppingCartItem.getTotalPrice().compareTo(BigDecimal.ZERO) > 0) {
                shoppingCartItem.addDiscount(DiscountType.CASH_DISCOUNTED, BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().getCashDiscountPercentage()));
            }
            OrderItem orderItem = new OrderItem(shoppingCartItem);
            items.add(orderItem);
        }
    }

    /**
     * Builds one OrderItem per TabProduct in list order and replaces any earlier items.
     */
    public void setItemsFromTab(List<TabProduct> tabItemList) {
        items = new ArrayList<>();
        for (TabProduct tabItem : tabItemList) {
            OrderItem item = new OrderItem(tabItem);
            items.add(item);
        }
    }

    public ArrayList<OrderPayment> getPayments() {
        return payments;
    }

    public void setPayments(ArrayList<OrderPayment> payments) {
        this.payments = payments;
    }

    public ArrayList<AppliedCustomFee> getCustomFees() {
        return customFees;
    }

    public void setCustomFees(ArrayList<AppliedCustomFee> customFees) {
        this.customFees = customFees;
    }

    public OrderCoupon getCoupon() {
        return coupon;
    }

    public void setCoupon(OrderCoupon coupon) {
        this.coupon = coupon;
    }

    public String getExoOrderId() {
        return exoOrderId;
    }

    public void setExoOrderId(String exoOrderId) {
        this.exoOrderId = exoOrderId;
    }

    /**
     * Subtracts each payment amount from grandTotal, then rounds to two places with HALF_UP.
     * Example: grandTotal 10.00 with payments of 4.005 and 3.00 leaves 2.995, which is returned as
     * 3.00. An overpayment gives a negative result; with no payments the result is grandTotal
     * rounded.
     */
    public BigDecimal getRemainingBalance() {
        BigDecimal total = getGrandTotal();
        for (OrderPayment payment : payments) {
            total = total.subtract(payment.getAmount());
        }
        return total.setScale(2, BigDecimal.ROUND_HALF_UP); //rounding in case cash value is like 0.0000003123
    }

    public SponsorLoadedFundsPromotion getSponsorLoadedFundsPromotion() {
        return sponsorLoadedFundsPromotion;
    }

    public void setSponsorLoadedFundsPromotion(SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion) {
        this.sponsorLoadedFundsPromotion = sponsorLoadedFundsPromotion;
    }

    public ItemTokenPromotion getItemTokenPromotion() {
        return itemTokenPromotion;
    }

    public void setItemTokenPromotion(ItemTokenPromotion itemTokenPromotion) {
        this.itemTokenPromotion = itemTokenPromotion;
    }

    /**
     * Does the same subtraction as getRemainingBalance, then also removes tip before rounding.
     * Example: grandTotal 20.00 with one payment of 5.00 leaves 15.00, and a tip of 2.50 brings it
     * to 12.50.
     */
    public BigDecimal getRemainingBalanceWithoutTip() {
        BigDecimal total = getGrandTotal();
        for (OrderPayment payment : payments) {
            total = total.subtract(payment.getAmount());
        }
        return total.subtract(tip).setScale(2, BigDecimal.ROUND_HALF_UP); //rounding in case cash value is like 0.0000003123
    }


    public long getTransactionStartTime() {
        return transactionStartTime;
    }

    public void setTransactionStartTime(long transactionStartTime) {
        this.transactionStartTime = transactionStartTime;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, so a new field must go at the
     * same position in both. BigDecimal totals and the source enum go through Java serialization,
     * payments and custom fees through writeList, and promotions as nested Parcelables, which may
     * be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(subtotal);
        dest.writeSerializable(taxesTotal);
        dest.writeSerializable(tip);
        dest.writeSerializable(customFeeTotal);
        dest.writeSerializable(surchargeTotal);
        dest.writeSerializable(roundUpDonationTotal);
        dest.writeSerializable(grandTotal);
        dest.writeSerializable(grandTotalBeforeVariableCharges);
        dest.writeSerializable(orderTotal);
        dest.writeInt(itemsCounter);
        dest.writeList(payments);
        dest.writeList(customFees);
        dest.writeString(appVersion);
        dest.writeSerializable(source);

        dest.writeParcelable(sponsorLoadedFundsPromotion, flags);
        dest.writeParcelable(itemTokenPromotion, flags);
        dest.writeLong(transactionStartTime);
        // Null gwp values are written as their type's MIN_VALUE, so a primitive slot is always
        // written and the reader stays aligned.
        dest.writeLong(gwpPromotionId == null ? Long.MIN_VALUE : gwpPromotionId);
        dest.writeLong(gwpGiftProductCatalogId == null ? Long.MIN_VALUE : gwpGiftProductCatalogId);
        dest.writeInt(gwpClerkResponse == null ? Integer.MIN_VALUE : gwpClerkResponse);
    }

    /**
     * Gson writes and reads these constants as the strings "0", "1" and "2" instead of their
     * names. Renaming a constant leaves the JSON unchanged, but changing one of those strings
     * changes it.
     */
    public enum SendType {
        @SerializedName("0")
        REAL_TIME,
        @SerializedName("1")
        BATCHED,
        @SerializedName("2")
        STORE_ONLY
    }

    public Long getGwpPromotionId() {
        return gwpPromotionId;
    }

    public void setGwpPromotionId(Long gwpPromotionId) {
        this.gwpPromotionId = gwpPromotionId;
    }

    public Long getGwpGiftProductCatalogId() {
        return gwpGiftProductCatalogId;
    }

    public void setGwpGiftProductCatalogId(Long gwpGiftProductCatalogId) {
        this.gwpGiftProductCatalogId = gwpGiftProductCatalogId;
    }

    public Integer getGwpClerkResponse() {
        return gwpClerkResponse;
    }

    public void setGwpClerkResponse(Integer gwpClerkResponse) {
        this.gwpClerkResponse = gwpClerkResponse;
    }
}
