/*
 * Carries a change set for an existing cloud tab: the tab's current totals and status, three lists
 * of items to create, update and delete, and any applied custom fees. One constructor starts an
 * empty update with zeroed money fields. The other seeds the totals, status, note and dining
 * preference from a CloudTab for a given tablet and user. Both create empty, mutable item lists,
 * so callers can add items directly to the lists returned by the getters.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.AppliedCustomFee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The object we use to represent CloudTabs when they are updated.
 *
 */
public class CloudTabToUpdate {
    /* ---------------------------------------- ATTRIBUTES ----------------------------------------*/
    private long               tabletId;
    private long               userId;
    private TabStatus          status;
    /**
     * No inline defaults here; each constructor sets these money fields itself, and the two
     * constructors do not set the same ones.
     */
    private BigDecimal         serviceFee;
    private int                serviceFeeRate;
    private BigDecimal         serviceFeeTax;
    private double             serviceFeeTaxRate;
    private BigDecimal         tip;
    private BigDecimal         taxesTotal;
    private BigDecimal         subTotal;
    private BigDecimal         grandTotal;
    private BigDecimal         customFeeTotal;
    private int                totalItemsCount;
    private long               timestamp;
    private long               updatedAt;
    private DiningPreference   diningPreference    = DiningPreference.NOT_SPECIFIED;
    private String             orderNote;
    private String appVersion;
    /**
     * The three item lists split the tab's changes by operation; both constructors start each one
     * as an empty ArrayList rather than null.
     */
    private List<CloudTabItem> itemsToUpdate;
    private List<CloudTabItem> itemsToDelete;
    private List<CloudTabItem> itemsToCreate;
    /**
     * Neither constructor sets this, so it is null until setCustomFees is called.
     */
    private List<AppliedCustomFee> customFees;
    private BigDecimal             roundUpDonationTotal;
    private long                   transactionStartTime;

    /* ------------------------------------------ CONSTRUCTORS ------------------------------------*/

    public CloudTabToUpdate () {
        this.serviceFee = BigDecimal.ZERO;
        this.serviceFeeTax = BigDecimal.ZERO;
        this.tip = BigDecimal.ZERO;
        this.taxesTotal = BigDecimal.ZERO;
        this.subTotal = BigDecimal.ZERO;
        this.grandTotal = BigDecimal.ZERO;
        this.customFeeTotal = BigDecimal.ZERO;
        this.appVersion = "6.1.60-542";
        this.itemsToCreate = new ArrayList<>();
        this.itemsToUpdate = new ArrayList<>();
        this.itemsToDelete = new ArrayList<>();
        this.roundUpDonationTotal = BigDecimal.ZERO;
        // Explicitly 0, the same as a long field's default.
        this.transactionStartTime = 0;
    }

    /**
     * Copies the tab's current state so an update starts from it; subTotal comes from
     * getItemsTotal, tip from getTips and totalItemsCount from getProductsCounter. Unlike the
     * no-argument constructor, this one does not assign customFeeTotal or roundUpDonationTotal, so
     * they stay null. timestamp and transactionStartTime stay 0 and customFees stays null.
     */
    public CloudTabToUpdate(CloudTab cloudTab, long tabletId, long userId) {
        this.tabletId = tabletId;
        this.userId = userId;
        this.status = cloudTab.getStatus();
        this.totalItemsCount = cloudTab.getProductsCounter();
        this.subTotal = cloudTab.getItemsTotal();
        this.grandTotal = cloudTab.getGrandTotal();
        this.taxesTotal = cloudTab.getTaxesTotal();
        this.serviceFee = cloudTab.getServiceFee();
        this.serviceFeeTax = cloudTab.getServiceFeeTax();
        this.serviceFeeRate = cloudTab.getServiceFeeRate();
        this.serviceFeeTaxRate = cloudTab.getServiceFeeTaxRate();
        this.tip = cloudTab.getTips();
        // Carries the tab's own updatedAt unchanged; timestamp is a separate field, left at 0
        // here.
        this.updatedAt = cloudTab.getUpdatedAt();
        this.itemsToCreate = new ArrayList<>();
        this.itemsToUpdate = new ArrayList<>();
        this.itemsToDelete = new ArrayList<>();

        // Keeps the NOT_SPECIFIED field default when the tab has no preference, so this
        // constructor never leaves diningPreference null.
        if (cloudTab.getDiningPreference() != null) {
            this.diningPreference = cloudTab.getDiningPreference();
        }

        this.orderNote = cloudTab.getOrderNote();
        // The same literal the no-argument constructor assigns.
        this.appVersion = "6.1.60-542";
    }

    /* ---------------------------------------- GETTERS AND SETTERS -------------------------------*/
    public long getTabletId() {
        return tabletId;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public TabStatus getStatus() {
        return status;
    }

    public void setStatus(TabStatus status) {
        this.status = status;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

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

    public BigDecimal getTip() {
        return tip;
    }

    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public BigDecimal getTaxesTotal() {
        return taxesTotal;
    }

    public void setTaxesTotal(BigDecimal taxesTotal) {
        this.taxesTotal = taxesTotal;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public BigDecimal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    public BigDecimal getCustomFeeTotal() {
        return customFeeTotal;
    }

    /**
     * Not derived from customFees; nothing here keeps the two in step.
     */
    public void setCustomFeeTotal(BigDecimal customFeeTotal) {
        this.customFeeTotal = customFeeTotal;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        // Stored independently of the item lists; nothing here recalculates it.
        this.totalItemsCount = totalItemsCount;
    }

    /**
     * Returns the live list, not a copy, so items added to it become part of this update.
     */
    public List<CloudTabItem> getItemsToUpdate() {
        return itemsToUpdate;
    }

    /**
     * Replaces the list wholesale; a null argument would undo the empty-list guarantee the
     * constructors give.
     */
    public void setItemsToUpdate(List<CloudTabItem> itemsToUpdate) {
        this.itemsToUpdate = itemsToUpdate;
    }

    public List<CloudTabItem> getItemsToDelete() {
        return itemsToDelete;
    }

    public void setItemsToDelete(List<CloudTabItem> itemsToDelete) {
        // Like the other item lists, the given list is kept by reference.
        this.itemsToDelete = itemsToDelete;
    }

    public List<CloudTabItem> getItemsToCreate() {
        return itemsToCreate;
    }

    public void setItemsToCreate(List<CloudTabItem> itemsToCreate) {
        this.itemsToCreate = itemsToCreate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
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

    public List<AppliedCustomFee> getCustomFees() {
        return customFees;
    }

    public void setCustomFees(List<AppliedCustomFee> customFees) {
        // Stored by reference, like the item lists.
        this.customFees = customFees;
    }

    public BigDecimal getRoundUpDonationTotal() {
        return roundUpDonationTotal;
    }

    public void setRoundUpDonationTotal(BigDecimal roundUpDonationTotal) {
        this.roundUpDonationTotal = roundUpDonationTotal;
    }

    public long getTransactionStartTime() {
        return transactionStartTime;
    }

    public void setTransactionStartTime(long transactionStartTime) {
        this.transactionStartTime = transactionStartTime;
    }
}
