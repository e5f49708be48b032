/*
 * Describes a promotion that discounts a group of catalog products and can be sent between Android
 * components as a Parcel. Besides its accessors, it turns a comma-separated payment type string
 * into enum values and looks up an image URL by placement. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, because a Parcel carries values by
 * position and not by name. The lists are built fresh when read from a Parcel, while the setters
 * store whatever list they are given.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.PromotionApplicationType;
import com.garbevia.bestring.enums.PromotionImagePlacement;
import com.garbevia.bestring.enums.PromotionPaymentType;
import com.garbevia.bestring.enums.PromotionTriggerType;
import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MultiProductDiscountPromotion extends BaseModel implements Parcelable {
    private String name;
    private PromotionStatus status;
    private List<Long> productCatalogIds;
    private long locationGroupId;
    private PromotionTriggerType triggerType;
    private RedemptionRule redemptionRule;
    private BigDecimal amount;
    private double percentage;
    private PromotionAmountType amountType;
    private String paymentType;
    private PromotionApplicationType appliesTo;
    private List<PromotionImage> promotionImages;
    private Integer redemptionMaxCount;
    private int groupSize;

    public MultiProductDiscountPromotion() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them; the two lists are created here
     * first, because readList adds into an existing list.
     */
    public MultiProductDiscountPromotion(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        status = (PromotionStatus) in.readSerializable();
        productCatalogIds = new ArrayList<>();
        in.readList(productCatalogIds, Long.class.getClassLoader());
        locationGroupId = in.readLong();
        triggerType = (PromotionTriggerType) in.readSerializable();
        redemptionRule = (RedemptionRule) in.readSerializable();
        amount = (BigDecimal) in.readSerializable();
        percentage = in.readDouble();
        amountType = (PromotionAmountType) in.readSerializable();
        paymentType = in.readString();
        appliesTo = (PromotionApplicationType) in.readSerializable();
        promotionImages = new ArrayList<>();
        in.readList(promotionImages, PromotionImage.class.getClassLoader());
        // A null redemptionMaxCount is written as 0, so a promotion read from a Parcel holds 0
        // there and never null.
        redemptionMaxCount = in.readInt();
        groupSize = in.readInt();
    }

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

    public List<PromotionImage> getPromotionImages() {
        return promotionImages;
    }

    public void setPromotionImages(List<PromotionImage> promotionImages) {
        this.promotionImages = promotionImages;
    }

    /**
     * Returns the URL of the first image whose placement matches, or null when none does; if two
     * images share a placement, the later one is never returned.
     */
    public String getPromotionImage(PromotionImagePlacement promotionImagePlacement) {
        for (PromotionImage promotionImage : promotionImages) {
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
     * Always returns a new list, which is empty when paymentType is null.
     */
    public List<PromotionPaymentType> getPaymentTypes() {
        List<PromotionPaymentType> paymentTypes = new ArrayList<>();
        if (this.paymentType != null) {
            // Splits on commas with no trimming, so only exact "0" and "1" tokens are kept, in
            // input order. For example, "0,1" gives Credit_Card then RFID_Open_Loop, while " 1"
            // and "2" are skipped and "0,0" adds Credit_Card twice.
            for (String type : this.paymentType.split(",")) {
                if (type.equals("0")) {
                    paymentTypes.add(PromotionPaymentType.Credit_Card);
                } else if (type.equals("1")) {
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

    public int getGroupSize() {
        return groupSize;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeSerializable(status);
        dest.writeList(productCatalogIds);
        dest.writeLong(locationGroupId);
        dest.writeSerializable(triggerType);
        dest.writeSerializable(redemptionRule);
        dest.writeSerializable(amount);
        dest.writeDouble(percentage);
        dest.writeSerializable(amountType);
        dest.writeString(paymentType);
        dest.writeSerializable(appliesTo);
        dest.writeList(promotionImages);
        dest.writeInt(redemptionMaxCount == null ? 0 : redemptionMaxCount);
        dest.writeInt(groupSize);
    }

    public static final Creator<MultiProductDiscountPromotion> CREATOR = new Creator<MultiProductDiscountPromotion>() {
        public MultiProductDiscountPromotion createFromParcel(Parcel in) {
            return new MultiProductDiscountPromotion(in);
        }

        public MultiProductDiscountPromotion[] newArray(int size) {
            return new MultiProductDiscountPromotion[size];
        }
    };
}
