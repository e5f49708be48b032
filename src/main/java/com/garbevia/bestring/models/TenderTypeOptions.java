/*
 * Groups the tender settings for one location and menu. It holds one object per tender kind (cash,
 * credit, open loop, closed loop, coupon, multi-product discount and gift with purchase), plus a
 * list of custom fee settings, an update checkpoint and the round-up donation and split payment
 * flags. Accessors read and write the fields directly. The only derived value is
 * isCashlessEnabled, which reads the open loop tender. Everything BaseModel provides is inherited
 * unchanged.
 */
package com.garbevia.bestring.models;

import java.util.List;

public class TenderTypeOptions extends BaseModel {
    /**
     * Primitive ids default to 0, not null, when they are never set.
     */
    private long locationId;
    private long menuId;
    /**
     * The tender objects stay null until their setters run, so code that reads them must handle
     * null.
     */
    private CashTenderType cash;
    private CreditTenderType credit;
    private OpenLoopTenderType openLoop;
    private ClosedLoopTenderType closedLoop;
    private CouponTenderType coupon;
    private MultiProductDiscountTender multiProductDiscount;
    private GiftWithPurchaseTender giftWithPurchase;
    /**
     * A plain int stored as given; this class never increments or compares it.
     */
    private int updateCheckpoint;
    private List<CustomFeeSettings> customFeeSettingsList;
    /**
     * The credit card, cashless and cash round-up flags are independent, so enabling one changes
     * none of the others.
     */
    private boolean creditCardRoundUpDonationEnabled;
    private boolean cashlessRoundUpDonationEnabled;
    private boolean cashRoundUpDonationEnabled;
    private boolean splitPaymentEnabled;

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public CashTenderType getCash() {
        return cash;
    }

    public void setCash(CashTenderType cash) {
        this.cash = cash;
    }

    public CreditTenderType getCredit() {
        return credit;
    }

    public void setCredit(CreditTenderType credit) {
        this.credit = credit;
    }

    public OpenLoopTenderType getOpenLoop() {
        return openLoop;
    }

    public void setOpenLoop(OpenLoopTenderType openLoop) {
        this.openLoop = openLoop;
    }

    public ClosedLoopTenderType getClosedLoop() {
        return closedLoop;
    }

    public void setClosedLoop(ClosedLoopTenderType closedLoop) {
        this.closedLoop = closedLoop;
    }

    public CouponTenderType getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponTenderType coupon) {
        this.coupon = coupon;
    }

    public MultiProductDiscountTender getMultiProductDiscount() {
        return multiProductDiscount;
    }

    public void setMultiProductDiscount(MultiProductDiscountTender multiProductDiscount) {
        this.multiProductDiscount = multiProductDiscount;
    }

    public GiftWithPurchaseTender getGiftWithPurchase() {
        return giftWithPurchase;
    }

    public void setGiftWithPurchase(GiftWithPurchaseTender giftWithPurchase) {
        this.giftWithPurchase = giftWithPurchase;
    }

    public int getUpdateCheckpoint() {
        return updateCheckpoint;
    }

    public void setUpdateCheckpoint(int updateCheckpoint) {
        this.updateCheckpoint = updateCheckpoint;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * object. The setter likewise keeps the caller's list rather than copying it.
     */
    public List<CustomFeeSettings> getCustomFeeSettingsList() {
        return customFeeSettingsList;
    }

    public void setCustomFeeSettingsList(List<CustomFeeSettings> customFeeSettingsList) {
        this.customFeeSettingsList = customFeeSettingsList;
    }

    /**
     * Depends only on openLoop; neither closedLoop nor the cashless round-up flag is consulted.
     * openLoop must be set first, because a null openLoop makes this call throw
     * NullPointerException.
     */
    public boolean isCashlessEnabled() {
        return openLoop.isEnabled();
    }

    public boolean isCreditCardRoundUpDonationEnabled() {
        return creditCardRoundUpDonationEnabled;
    }

    public void setCreditCardRoundUpDonationEnabled(boolean creditCardRoundUpDonationEnabled) {
        this.creditCardRoundUpDonationEnabled = creditCardRoundUpDonationEnabled;
    }

    public boolean isCashlessRoundUpDonationEnabled() {
        return cashlessRoundUpDonationEnabled;
    }

    public void setCashlessRoundUpDonationEnabled(boolean cashlessRoundUpDonationEnabled) {
        this.cashlessRoundUpDonationEnabled = cashlessRoundUpDonationEnabled;
    }

    public boolean isCashRoundUpDonationEnabled() {
        return cashRoundUpDonationEnabled;
    }

    public void setCashRoundUpDonationEnabled(boolean cashRoundUpDonationEnabled) {
        this.cashRoundUpDonationEnabled = cashRoundUpDonationEnabled;
    }

    public boolean isSplitPaymentEnabled() {
        return splitPaymentEnabled;
    }

    public void setSplitPaymentEnabled(boolean splitPaymentEnabled) {
        this.splitPaymentEnabled = splitPaymentEnabled;
    }
}
