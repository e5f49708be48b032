/*
 * Describes a sponsor loaded-funds promotion: what triggers it, which card types, payment types
 * and location group it applies to, the spend threshold, its reward as a BigDecimal amount or a
 * percentage, images by placement, and a redemption cap. Two helpers turn stored strings into
 * checks: matchesCardType tests a card against a comma-separated list of enum ordinals or a single
 * card type, and getPaymentTypes decodes payment type ids. The Parcel constructor reads every
 * parceled field in the order writeToParcel writes them, so any change must touch both.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.PromotionApplicationType;
import com.garbevia.bestring.enums.PromotionImagePlacement;
import com.garbevia.bestring.enums.PromotionPaymentType;
import com.garbevia.bestring.enums.PromotionTriggerType;
import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.BaseModel;
import com.garbevia.bestring.models.PromotionImage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SponsorLoadedFundsPromotion extends BaseModel implements Parcelable {
    private String name;
    private PromotionStatus status;
    private List<Long> productCatalogIds;
    private long locationGroupId;
    private PromotionTriggerType triggerType;
    private RedemptionRule redemptionRule;
    private CreditCardType cardType;
    /**
     * Comma-separated CreditCardType ordinals stored as text; when non-empty it takes precedence
     * over cardType in matchesCardType.
     */
    private String cardTypeString;
    private BigDecimal minimumSpentTotal;
    private List<PromotionImage> promotionImages;
    private BigDecimal amount;
    /**
     * Held alongside amount; this class stores both values and applies neither of them.
     */
    private double percentage;
    private PromotionAmountType amountType;
    private String paymentType; // format is about, <Payment Type id>,<Payment Type id>
    private PromotionApplicationType appliesTo;
    private List<String> promotionBins;
    /**
     * Boxed so that it can be null when set directly.
     */
    private Integer redemptionMaxCount;

    /**
     * Not parceled, so a copy rebuilt from a parcel starts with matched false.
     */
    private boolean matched;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getProductCatalogIds() {
        return productCatalogIds;
    }

    public void setProductCatalogIds(List<Long> productCatalogIds) {
        this.productCatalogIds = productCatalogIds;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public SponsorLoadedFundsPromotion() { }

    /**
     * Each list is allocated fresh before it is read, so productCatalogIds, promotionBins and
     * promotionImages are never null after unparcelling, only possibly empty.
     */
    public SponsorLoadedFundsPromotion(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        status = (PromotionStatus) in.readSerializable();
        productCatalogIds = new ArrayList<>();
        in.readList(productCatalogIds, Long.class.getClassLoader());
        locationGroupId = in.readLong();
        triggerType = (PromotionTriggerType) in.readSerializable();
        redemptionRule = (RedemptionRule) in.readSerializable();
        cardType = (CreditCardType) in.readSerializable();
        cardTypeString = in.readString();
        minimumSpentTotal = (BigDecimal) in.readSerializable();
        amount = (BigDecimal) in.readSerializable();
        percentage = in.readDouble();
        amountType = (PromotionAmountType) in.readSerializable();
        paymentType = in.readString();
        appliesTo = (PromotionApplicationType) in.readSerializable();
        // Read back with readStringList to match writeStringList. Both store a length and then
        // the elements, so a change to either side needs the other changed too.
        promotionBins = new ArrayList<>();
        in.readStringList(promotionBins);
        promotionImages = new ArrayList<>();
        in.readList(promotionImages, PromotionImage.class.getClassLoader());
        redemptionMaxCount = in.readInt();
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public PromotionTriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(PromotionTriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public RedemptionRule getRedemptionRule() {
        return redemptionRule;
    }

    public void setRedemptionRule(RedemptionRule redemptionRule) {
        this.redemptionRule = redemptionRule;
    }

    public CreditCardType getCardType() {
        return cardType;
    }

    public void setCardType(CreditCardType cardType) {
        this.cardType = cardType;
    }

    public String getCardTypeString() {
        return cardTypeString;
    }

    public void setCardTypeString(String cardTypeString) {
        this.cardTypeString = cardTypeString;
    }

    /**
     * Returns false for a null card. When cardTypeString has content, the card's enum ordinal is
     * turned into decimal text and compared with each comma-separated entry after trimming spaces:
     * with cardTypeString "0, 2", a card whose ordinal is 2 matches the entry " 2". In that branch
     * cardType is never consulted, even when no entry matches. Only when cardTypeString is null or
     * empty does the check fall back to identity with cardType, which is false if cardType is
     * null. Matching by ordinal ties the stored string to the declaration order of CreditCardType.
     */
    public boolean matchesCardType(CreditCardType creditCardType) {
        if (creditCardType == null) {
            return false;
        }

        if (cardTypeString != null && !cardTypeString.isEmpty()) {
            String cardTypeId = String.valueOf(creditCardType.ordinal());
            String[] cardTypeIds = cardTypeString.split(",");
            for (String id : cardTypeIds) {
                if (id.trim().equals(cardTypeId)) {
                    return true;
                }
            }

            return false;
        }

        return cardType != null && cardType == creditCardType;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public BigDecimal getMinimumSpentTotal() {
        return minimumSpentTotal;
    }

    public void setMinimumSpentTotal(BigDecimal minimumSpentTotal) {
        this.minimumSpentTotal = minimumSpentTotal;
    }

    public List<String> getPromotionBins() {
        return promotionBins;
    }

    public void setPromotionBins(List<String> promotionBins) {
        this.promotionBins = promotionBins;
    }

    public List<PromotionImage> getPromotionImages() {
        return promotionImages;
    }

    public void setPromotionImages(List<PromotionImage> promotionImages) {
        this.promotionImages = promotionImages;
    }

    /**
     * Returns the URL of the first image in list order whose placement equals the argument, or
     * null when none does; the list must be non-null.
     */
    public String getPromotionImage(PromotionImagePlacement promotionImagePlacement) {
        for (PromotionImage promotionImage: promotionImages) {
            if (promotionImage.getImagePlacement() == promotionImagePlacement) {
                return promotionImage.getImageURL();
            }
        }

        return null;
    }

    public Integer getRedemptionMaxCount() {
        return redemptionMaxCount;
    }

    public void setRedemptionMaxCount(Integer redemptionMaxCount) {
        this.redemptionMaxCount = redemptionMaxCount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public PromotionStatus getStatus() {
        return status;
    }

    public void setStatus(PromotionStatus status) {
        this.status = status;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public PromotionAmountType getAmountType() {
        return amountType;
    }

    public void setAmountType(PromotionAmountType amountType) {
        this.amountType = amountType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    /**
     * Decodes paymentType by splitting on commas: "0" becomes Credit_Card, "1" becomes
     * RFID_Open_Loop, and any other token is dropped. Tokens are not trimmed, so "0,1" yields both
     * types while "0, 1" yields only Credit_Card. Repeated ids add repeated entries, and a null
     * paymentType gives an empty list. Each call builds a new list.
     */
    public List<PromotionPaymentType> getPaymentTypes() {
        List<PromotionPaymentType> paymentTypes = new ArrayList<>();
        if (paymentType != null) {
            String[] types = paymentType.split(",");
            for (String t: types) {
                if (t.equals("0")) {
                    paymentTypes.add(PromotionPaymentType.Credit_Card);
                } else if (t.equals("1")) {
                    paymentTypes.add(PromotionPaymentType.RFID_Open_Loop);
                }
            }
        }
        return paymentTypes;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public PromotionApplicationType getAppliesTo() {
        return appliesTo;
    }

    public void setAppliesTo(PromotionApplicationType appliesTo) {
        this.appliesTo = appliesTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field sequence is what the Parcel constructor reads back, one for one.
        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeSerializable(status);
        dest.writeList(productCatalogIds);
        dest.writeLong(locationGroupId);
        dest.writeSerializable(triggerType);
        dest.writeSerializable(redemptionRule);
        dest.writeSerializable(cardType);
        dest.writeString(cardTypeString);
        dest.writeSerializable(minimumSpentTotal);
        dest.writeSerializable(amount);
        dest.writeDouble(percentage);
        dest.writeSerializable(amountType);
        dest.writeString(paymentType);
        dest.writeSerializable(appliesTo);
        dest.writeStringList(promotionBins);
        dest.writeList(promotionImages);
        // writeInt needs a primitive, so a null cap is written as 0; after a round trip a null cap
        // and a cap of 0 both come back as 0.
        dest.writeInt(redemptionMaxCount == null ? 0 : redemptionMaxCount);
    }

    public static final Creator<SponsorLoadedFundsPromotion> CREATOR = new Creator<SponsorLoadedFundsPromotion>() {
        @Override
        public SponsorLoadedFundsPromotion createFromParcel(Parcel in) {
            return new SponsorLoadedFundsPromotion(in);
        }

        @Override
        public SponsorLoadedFundsPromotion[] newArray(int size) {
            return new SponsorLoadedFundsPromotion[size];
        }
    };
}
