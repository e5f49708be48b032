/*
 * Data for a gift-with-purchase promotion: name, status, minimum spend, one gift product id plus a
 * list of them, and the catalog and group ids it applies to. It also holds the trigger type,
 * redemption rule, images and optional count limits. Beyond accessors, its only work is Parcelable
 * support. Nullable numbers travel as primitives with sentinel values, and the Parcel constructor
 * must read in the exact order writeToParcel writes.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.PromotionTriggerType;
import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GiftWithPurchasePromotion extends BaseModel implements Parcelable {

    private String name;

    private PromotionStatus status;

    private BigDecimal minimumSpentTotal;

    private Long giftProductId;

    private List<Long> giftProductIds;

    private List<Long> productCatalogIds;

    private List<Long> productGroupIds;

    private long locationGroupId;

    private PromotionTriggerType triggerType;

    private RedemptionRule redemptionRule;

    private List<PromotionImage> promotionImages;

    private Integer redemptionMaxCount;

    private Integer qualifyingTriggerType;

    private Integer minimumQuantity;

    /**
     * Starts giftProductIds and productGroupIds as empty lists but leaves productCatalogIds and
     * promotionImages null. Callers of those two getters must allow for null on a freshly built
     * instance.
     */
    public GiftWithPurchasePromotion() {
        this.giftProductIds = new ArrayList<>();
        this.productGroupIds = new ArrayList<>();
    }

    /**
     * Field order mirrors writeToParcel one for one. Every list is created fresh here, so a
     * parceled instance never has null lists.
     */
    public GiftWithPurchasePromotion(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        status = (PromotionStatus) in.readSerializable();
        minimumSpentTotal = (BigDecimal) in.readSerializable();
        long tempGiftProductId = in.readLong();
        // -1 stands for a missing gift product id, so a stored id of -1 also reads back as null.
        giftProductId = tempGiftProductId == -1L ? null : Long.valueOf(tempGiftProductId);
        giftProductIds = new ArrayList<>();
        // readList fills the list just created, using Long's class loader for the elements.
        in.readList(giftProductIds, Long.class.getClassLoader());
        productCatalogIds = new ArrayList<>();
        in.readList(productCatalogIds, Long.class.getClassLoader());
        productGroupIds = new ArrayList<>();
        in.readList(productGroupIds, Long.class.getClassLoader());
        locationGroupId = in.readLong();
        triggerType = (PromotionTriggerType) in.readSerializable();
        redemptionRule = (RedemptionRule) in.readSerializable();
        promotionImages = new ArrayList<>();
        in.readList(promotionImages, PromotionImage.class.getClassLoader());
        // Reads the value as is: a null limit was written as 0, so it comes back as 0, not null.
        redemptionMaxCount = in.readInt();
        int tempQualifyingTriggerType = in.readInt();
        // Integer.MIN_VALUE marks null here and for minimumQuantity. For example, null is written
        // as MIN_VALUE and read back as null, while 3 round-trips as 3.
        this.qualifyingTriggerType = tempQualifyingTriggerType == Integer.MIN_VALUE ? null : tempQualifyingTriggerType;
        int tempMinimumQuantity = in.readInt();
        this.minimumQuantity = tempMinimumQuantity == Integer.MIN_VALUE ? null : tempMinimumQuantity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format shared with the Parcel constructor. Changing one side
        // without the other misreads every later field.
        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeSerializable(status);
        dest.writeSerializable(minimumSpentTotal);
        // Writes -1 in place of a null id so the long slot is always filled.
        dest.writeLong(giftProductId == null ? -1L : giftProductId);
        dest.writeList(giftProductIds);
        dest.writeList(productCatalogIds);
        dest.writeList(productGroupIds);
        dest.writeLong(locationGroupId);
        dest.writeSerializable(triggerType);
        dest.writeSerializable(redemptionRule);
        dest.writeList(promotionImages);
        // Unlike the two fields after it, null here is written as 0 with no marker.
        dest.writeInt(redemptionMaxCount == null ? 0 : redemptionMaxCount.intValue());
        dest.writeInt(qualifyingTriggerType == null ? Integer.MIN_VALUE : qualifyingTriggerType.intValue());
        dest.writeInt(minimumQuantity == null ? Integer.MIN_VALUE : minimumQuantity.intValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PromotionStatus getStatus() {
        return status;
    }

    public void setStatus(PromotionStatus status) {
        this.status = status;
    }

    public BigDecimal getMinimumSpentTotal() {
        return minimumSpentTotal;
    }

    public void setMinimumSpentTotal(BigDecimal minimumSpentTotal) {
        this.minimumSpentTotal = minimumSpentTotal;
    }

    public Long getGiftProductId() {
        return giftProductId;
    }

    public void setGiftProductId(Long giftProductId) {
        this.giftProductId = giftProductId;
    }

    public List<Long> getGiftProductIds() {
        return giftProductIds;
    }

    public void setGiftProductIds(List<Long> giftProductIds) {
        this.giftProductIds = giftProductIds;
    }

    public List<Long> getProductCatalogIds() {
        return productCatalogIds;
    }

    public void setProductCatalogIds(List<Long> productCatalogIds) {
        this.productCatalogIds = productCatalogIds;
    }

    public List<Long> getProductGroupIds() {
        return productGroupIds;
    }

    public void setProductGroupIds(List<Long> productGroupIds) {
        this.productGroupIds = productGroupIds;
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

    public Integer getRedemptionMaxCount() {
        return redemptionMaxCount;
    }

    public void setRedemptionMaxCount(Integer redemptionMaxCount) {
        this.redemptionMaxCount = redemptionMaxCount;
    }

    public Integer getQualifyingTriggerType() {
        return qualifyingTriggerType;
    }

    public void setQualifyingTriggerType(Integer qualifyingTriggerType) {
        this.qualifyingTriggerType = qualifyingTriggerType;
    }

    public Integer getMinimumQuantity() {
        return minimumQuantity;
    }

    public void setMinimumQuantity(Integer minimumQuantity) {
        this.minimumQuantity = minimumQuantity;
    }


    /**
     * Lets Android rebuild promotions, or arrays of them, from a parcel through the Parcel
     * constructor.
     */
    public static final Creator<GiftWithPurchasePromotion> CREATOR = new Creator<GiftWithPurchasePromotion>() {
        @Override
        public GiftWithPurchasePromotion createFromParcel(Parcel in) {
            return new GiftWithPurchasePromotion(in);
        }

        @Override
        public GiftWithPurchasePromotion[] newArray(int size) {
            return new GiftWithPurchasePromotion[size];
        }
    };
}
