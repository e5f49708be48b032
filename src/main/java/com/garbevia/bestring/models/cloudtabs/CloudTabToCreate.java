/*
 * Carries the data used to create a cloud tab: identifiers for the tab, its location, menu, user
 * and tablet, the items and payments, and the money totals. It is a plain holder with no logic;
 * callers fill it through setters and read it back through getters. Money totals start at
 * BigDecimal zero and the dining preference at NOT_SPECIFIED, so those fields are non-null unless
 * a setter stores null. The other reference fields start null, including the item and payment
 * lists and the round-up donation total.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.OrderPayment;

import java.math.BigDecimal;
import java.util.List;

/**
 * The object we use to represent CloudTabs when they are created.
 *
 */
public class CloudTabToCreate {
    /* ---------------------------------------- ATTRIBUTES ----------------------------------------*/
    private String                 tabletGeneratedId;
    private String                 name;
    private long                   menuId;
    private long                   locationId;
    private long                   locationGroupId;
    private long                   userId;
    private int                    totalItemsCount;
    private CloudTabIcon           icon;
    private List<CloudTabItem>     items;
    private long                   openTimestamp;
    private TabStatus              tabStatus;
    /**
     * Money amounts default to zero here, so a tab created without fees, taxes or tip carries 0
     * rather than null; serviceFee, serviceFeeTax, taxesTotal, subtotal, grandTotal and tip all
     * follow this rule.
     */
    private BigDecimal             serviceFee                    = BigDecimal.ZERO;
    /**
     * The fee rate is an int while the fee tax rate below is a double, so only the tax rate can
     * hold a fractional value such as 7.25.
     */
    private int                    serviceFeeRate;
    private BigDecimal             serviceFeeTax                 = BigDecimal.ZERO;
    private double                 serviceFeeTaxRate;
    private BigDecimal             taxesTotal                    = BigDecimal.ZERO;
    private BigDecimal             subtotal                      = BigDecimal.ZERO;
    private BigDecimal             grandTotal                    = BigDecimal.ZERO;
    private BigDecimal             tip                           = BigDecimal.ZERO;
    private String                 orderNote;
    private long                   tabletId;
    /**
     * Typed as the base OrderPayment, so the list can hold CloudTabPayment instances or any other
     * OrderPayment subtype.
     */
    private List<OrderPayment> payments;
    private DiningPreference       diningPreference              = DiningPreference.NOT_SPECIFIED;
    /**
     * Unlike the other totals it has no default and stays null until setRoundUpDonationTotal is
     * called.
     */
    private BigDecimal             roundUpDonationTotal;
    /**
     * Initialized to the same literal string that CloudTabToUpdate assigns in both of its
     * constructors.
     */
    private String                 appVersion                    = "6.1.60-542";

    public String getTabletGeneratedId() {
        return tabletGeneratedId;
    }

    /* ---------------------------------------- GETTERS AND SETTERS -------------------------------*/

    public void setTabletGeneratedId(String tabletGeneratedId) {
        // Stored as given; nothing here checks it for null or uniqueness.
        this.tabletGeneratedId = tabletGeneratedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTabletId() {
        return tabletId;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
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

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getOpenTimestamp() {
        return openTimestamp;
    }

    /**
     * Stored as given; the class does not fill it from the clock.
     */
    public void setOpenTimestamp(long openTimestamp) {
        this.openTimestamp = openTimestamp;
    }

    public TabStatus getTabStatus() {
        return tabStatus;
    }

    /**
     * No default, so the status is null until set.
     */
    public void setTabStatus(TabStatus tabStatus) {
        this.tabStatus = tabStatus;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    /**
     * Accepts null, which would replace the zero default.
     */
    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(int serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public BigDecimal getServiceFeeTax() {
        return serviceFeeTax;
    }

    public void setServiceFeeTax(BigDecimal serviceFeeTax) {
        this.serviceFeeTax = serviceFeeTax;
    }

    public double getServiceFeeTaxRate() {
        return serviceFeeTaxRate;
    }

    public void setServiceFeeTaxRate(double serviceFeeTaxRate) {
        this.serviceFeeTaxRate = serviceFeeTaxRate;
    }

    public BigDecimal getTaxesTotal() {
        return taxesTotal;
    }

    public void setTaxesTotal(BigDecimal taxesTotal) {
        this.taxesTotal = taxesTotal;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    /**
     * Stored independently of items; nothing here keeps it equal to the size of the items list.
     */
    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public CloudTabIcon getIcon() {
        return icon;
    }

    public void setIcon(CloudTabIcon icon) {
        this.icon = icon;
    }

    public List<CloudTabItem> getItems() {
        return items;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getItems.
     */
    public void setItems(List<CloudTabItem> items) {
        this.items = items;
    }

    public List<OrderPayment> getPayments() {
        return payments;
    }

    /**
     * As with setItems, the list is kept by reference rather than copied.
     */
    public void setPayments(List<OrderPayment> payments) {
        this.payments = payments;
    }

    public DiningPreference getDiningPreference() {
        return diningPreference;
    }

    /**
     * Passing null replaces the NOT_SPECIFIED default.
     */
    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }

    public BigDecimal getRoundUpDonationTotal() {
        return roundUpDonationTotal;
    }

    public void setRoundUpDonationTotal(BigDecimal roundUpDonationTotal) {
        this.roundUpDonationTotal = roundUpDonationTotal;
    }
}
