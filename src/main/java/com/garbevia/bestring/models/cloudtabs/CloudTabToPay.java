/*
 * Request body for paying a cloud tab, which the caller fills through setters with identifiers,
 * payments, totals and the tab's updatedAt before sending. Most fields are write-only here. Only
 * id, payments, updatedAt, the grand total before variable charges, the custom fee total and tip
 * can be read back. Nothing in the class checks that grandTotal agrees with tip, surcharge, custom
 * fees and donation; that consistency rests with whoever sets them.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.OrderPayment;

import java.math.BigDecimal;
import java.util.List;

/**
 * The object we use to pay a cloud tab. updatedAt must match the tab's value on the server, or the
 * payment is refused as made on an outdated tab.
 */
public class CloudTabToPay {
    /* ---------------------------------------- ATTRIBUTES ----------------------------------------*/
    private long               id;
    private long               orderId;
    private long               tabletId;
    private long               userId;
    private List<OrderPayment> payments;
    /**
     * Separate from timestamp; nothing here derives one from the other, so each must be set on its
     * own.
     */
    private long               updatedAt;
    private BigDecimal         roundUpDonationTotal;
    private BigDecimal         grandTotalBeforeVariableCharges;
    private BigDecimal         customFeeTotal;
    private List<AppliedCustomFee> customFees;
    private long               timestamp;
    private BigDecimal         tip;
    private BigDecimal         surchargeTotal;
    /**
     * The BigDecimal totals stay null until set; nothing here defaults them to zero.
     */
    private BigDecimal         grandTotal;

    /* ---------------------------------------- GETTERS AND SETTERS -------------------------------*/

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public List<OrderPayment> getPayments() {
        return payments;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in this
     * object too.
     */
    public void setPayments(List<OrderPayment> payments) {
        this.payments = payments;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setRoundUpDonationTotal(BigDecimal roundUpDonationTotal) {
        this.roundUpDonationTotal = roundUpDonationTotal;
    }

    public BigDecimal getGrandTotalBeforeVariableCharges() {
        return grandTotalBeforeVariableCharges;
    }

    public void setGrandTotalBeforeVariableCharges(BigDecimal grandTotalBeforeVariableCharges) {
        this.grandTotalBeforeVariableCharges = grandTotalBeforeVariableCharges;
    }

    public BigDecimal getCustomFeeTotal() {
        return customFeeTotal;
    }

    public void setCustomFeeTotal(BigDecimal customFeeTotal) {
        this.customFeeTotal = customFeeTotal;
    }

    public void setCustomFees(List<AppliedCustomFee> customFees) {
        this.customFees = customFees;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public void setTip(BigDecimal tip) {
        this.tip = tip;
    }

    public void setSurchargeTotal(BigDecimal surchargeTotal) {
        this.surchargeTotal = surchargeTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }
}
