/*
 * Holds a location group's settings as a plain data model: name and type, branding strings,
 * feature flags for tips, surcharges, cash discounts, signatures, round-up donations and user
 * creation, and lists of promotions, coupons and custom fees. The SerializedName annotation shows
 * the fields are mapped by Gson, with one field under a different JSON key. Groups sort and
 * display by name alone through compareTo and toString.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationGroup extends BaseModel implements Comparable<LocationGroup>
{
	/**
	 * Drives both ordering and display, so it must be non-null on any group that is sorted.
	 */
	private String name;
	private LocationGroupType type;
	private String logo;
	private String thankYouScreenBrand;
	private String cashlessScreenBrand;
	private String tipScreenBrand;
	/**
	 * Read through getEnableBannerBranding rather than an is-prefixed getter.
	 */
	private boolean enableBannerBranding;
	private boolean reverseUIDEnabled;
	/**
	 * Nothing here initializes the lists, so any list missing from the JSON stays null and callers
	 * must check before iterating.
	 */
	private List<Promotion> promotions;
	private List<ItemTokenPromotion> sponsorItemTokenPromotions;
	private List<SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotions;
	private List<Coupon> coupons;
	private List<CustomFee> customFees;
	/**
	 * Like every primitive flag here, false when Gson finds no value for it.
	 */
	private boolean active;
	private boolean generateQRCEnabled;
	/**
	 * Each display name and its enable flag are separate fields; nothing in this class ties one to
	 * the other.
	 */
	private String surchargeDisplayName;
	private boolean surchargeDisplayNameEnabled;
	private boolean cashDiscountDisplayNameEnabled;
	private String cashDiscountDisplayName;
	private boolean fixedTipEnabled;
	/**
	 * A double with no range check here, stored apart from fixedTipEnabled.
	 */
	private double fixedTipPercentage;
	private boolean forceDisableSignature;
	/**
	 * Round-up donation settings: a flag, a display name and a banner string, exposed by the
	 * accessors at the end of the class.
	 */
	private boolean roundUpDonationEnabled;
	private String roundUpDonationDisplayName;
	private String roundUpDonationBanner;
	private List<MultiProductDiscountPromotion> multiProductDiscountPromotions;
	private List<GiftWithPurchasePromotion> giftWithPurchasePromotions;

	/**
	 * Gson reads and writes this field under the JSON key userCreationFromTabletEnabled, so
	 * renaming the Java field does not change that key, and a JSON key named userCreationEnabled
	 * would be ignored.
	 */
	@SerializedName(value = "userCreationFromTabletEnabled")
	private boolean userCreationEnabled;
				
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Null when the JSON has no type.
	 */
	public LocationGroupType getType()
	{
		return type;
	}

	public void setType(LocationGroupType type)
	{
		this.type = type;
	}

	public String getLogo()
	{
		return logo;
	}

	public void setLogo(String logo)
	{
		this.logo = logo;
	}

	public String getThankYouScreenBrand()
	{
		return thankYouScreenBrand;
	}

	public void setThankYouScreenBrand(String thankYouScreenBrand)
	{
		this.thankYouScreenBrand = thankYouScreenBrand;
	}

	public String getCashlessScreenBrand()
	{
		return cashlessScreenBrand;
	}

	public void setCashlessScreenBrand(String cashlessScreenBrand)
	{
		this.cashlessScreenBrand = cashlessScreenBrand;
	}

	public String getTipScreenBrand()
	{
		return tipScreenBrand;
	}

	public void setTipScreenBrand(String tipScreenBrand)
	{
		this.tipScreenBrand = tipScreenBrand;
	}

	public boolean getEnableBannerBranding()
	{
		return enableBannerBranding;
	}

	public void setEnableBannerBranding(boolean enableBannerBranding)
	{
		this.enableBannerBranding = enableBannerBranding;
	}

	public boolean isReverseUIDEnabled()
	{
		return reverseUIDEnabled;
	}

	public void setReverseUIDEnabled(boolean reverseUIDEnabled)
	{
		this.reverseUIDEnabled = reverseUIDEnabled;
	}

	public List<Promotion> getPromotions()
	{
		return promotions;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through this
	 * group.
	 */
	public void setPromotions(List<Promotion> promotions)
	{
		this.promotions = promotions;
	}

	public List<ItemTokenPromotion> getSponsorItemTokenPromotions()
	{
		return sponsorItemTokenPromotions;
	}

	public void setSponsorItemTokenPromotions(List<ItemTokenPromotion> sponsorItemTokenPromotions)
	{
		this.sponsorItemTokenPromotions = sponsorItemTokenPromotions;
	}

	public List<Coupon> getCoupons()
	{
		return coupons;
	}

	public void setCoupons(List<Coupon> coupons)
	{
		this.coupons = coupons;
	}

	public List<CustomFee> getCustomFees()
	{
		return customFees;
	}

	public void setCustomFees(List<CustomFee> customFees)
	{
		this.customFees = customFees;
	}

	public boolean isUserCreationEnabled()
	{
		return userCreationEnabled;
	}

	public void setUserCreationEnabled(boolean userCreationEnabled)
	{
		this.userCreationEnabled = userCreationEnabled;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public String getSurchargeDisplayName()
	{
		return surchargeDisplayName;
	}

	public void setSurchargeDisplayName(String surchargeDisplayName)
	{
		this.surchargeDisplayName = surchargeDisplayName;
	}

	public boolean isSurchargeDisplayNameEnabled()
	{
		return surchargeDisplayNameEnabled;
	}

	public void setSurchargeDisplayNameEnabled(boolean surchargeDisplayNameEnabled)
	{
		this.surchargeDisplayNameEnabled = surchargeDisplayNameEnabled;
	}

	public boolean isCashDiscountDisplayNameEnabled()
	{
		return cashDiscountDisplayNameEnabled;
	}

	public void setCashDiscountDisplayNameEnabled(boolean cashDiscountDisplayNameEnabled)
	{
		this.cashDiscountDisplayNameEnabled = cashDiscountDisplayNameEnabled;
	}

	public String getCashDiscountDisplayName()
	{
		return cashDiscountDisplayName;
	}

	public void setCashDiscountDisplayName(String cashDiscountDisplayName)
	{
		this.cashDiscountDisplayName = cashDiscountDisplayName;
	}

	public boolean isFixedTipEnabled()
	{
		return fixedTipEnabled;
	}

	public void setFixedTipEnabled(boolean fixedTipEnabled)
	{
		this.fixedTipEnabled = fixedTipEnabled;
	}

	public double getFixedTipPercentage()
	{
		return fixedTipPercentage;
	}

	public void setFixedTipPercentage(double fixedTipPercentage)
	{
		this.fixedTipPercentage = fixedTipPercentage;
	}

	public boolean isForceDisableSignature()
	{
		return forceDisableSignature;
	}

	public void setForceDisableSignature(boolean forceDisableSignature)
	{
		this.forceDisableSignature = forceDisableSignature;
	}

	public boolean isGenerateQRCEnabled()
	{
		return generateQRCEnabled;
	}

	public void setGenerateQRCEnabled(boolean generateQRCEnabled)
	{
		this.generateQRCEnabled = generateQRCEnabled;
	}

	public List<SponsorLoadedFundsPromotion> getSponsorLoadedFundsPromotions()
	{
		return sponsorLoadedFundsPromotions;
	}

	public void setSponsorLoadedFundsPromotions(List<SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotions)
	{
		this.sponsorLoadedFundsPromotions = sponsorLoadedFundsPromotions;
	}

	public List<MultiProductDiscountPromotion> getMultiProductDiscountPromotions()
	{
		return multiProductDiscountPromotions;
	}

	public void setMultiProductDiscountPromotions(List<MultiProductDiscountPromotion> multiProductDiscountPromotions)
	{
		this.multiProductDiscountPromotions = multiProductDiscountPromotions;
	}

	public List<GiftWithPurchasePromotion> getGiftWithPurchasePromotions()
	{
		return giftWithPurchasePromotions;
	}

	public void setGiftWithPurchasePromotions(List<GiftWithPurchasePromotion> giftWithPurchasePromotions)
	{
		this.giftWithPurchasePromotions = giftWithPurchasePromotions;
	}

	/**
	 * Uses String.compareTo, which is case-sensitive and compares UTF-16 code units: "Zeta" sorts
	 * before "alpha" because 'Z' is 90 and 'a' is 97. A null name on either group throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(LocationGroup another)
	{
		return this.name.compareTo(another.name);
	}

	/**
	 * Returns the name alone, which can be null; anything that renders the group through toString
	 * shows only this value.
	 */
	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * False when the JSON has no value for it; the flag is not checked against the donation name
	 * or banner.
	 */
	public boolean isRoundUpDonationEnabled() {
		return roundUpDonationEnabled;
	}

	public void setRoundUpDonationEnabled(boolean roundUpDonationEnabled) {
		this.roundUpDonationEnabled = roundUpDonationEnabled;
	}

	public String getRoundUpDonationDisplayName() {
		return roundUpDonationDisplayName;
	}

	public void setRoundUpDonationDisplayName(String roundUpDonationDisplayName) {
		this.roundUpDonationDisplayName = roundUpDonationDisplayName;
	}

	/**
	 * Returns the banner string as stored, null when absent.
	 */
	public String getRoundUpDonationBanner() {
		return roundUpDonationBanner;
	}

	public void setRoundUpDonationBanner(String roundUpDonationBanner) {
		this.roundUpDonationBanner = roundUpDonationBanner;
	}

}
