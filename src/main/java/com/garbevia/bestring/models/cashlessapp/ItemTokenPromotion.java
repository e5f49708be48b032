/*
 * Holds one item-token promotion: a name, a quantity, status and redemption rule, the product
 * catalog ids and location group it applies to, images tagged by placement, a matched flag and a
 * message. Besides getters and setters, getPromotionImage picks an image URL by placement, and the
 * Parcelable members copy the object across an Android Parcel. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them, because a Parcel carries no field names.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.PromotionImagePlacement;
import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.BaseModel;
import com.garbevia.bestring.models.PromotionImage;

import java.util.ArrayList;
import java.util.List;

public class ItemTokenPromotion extends BaseModel implements Parcelable {
    private String name;
    private int quantity;
    private PromotionStatus status;
    private RedemptionRule redemptionRule;
    private List<Long> productCatalogIds;
    private long locationGroupId;
    private List<PromotionImage> promotionImages;
    /**
     * Neither writeToParcel nor the Parcel constructor touches this flag, so an object rebuilt
     * from a parcel has matched false whatever the sender held.
     */
    private boolean matched;
    private String message;

    public ItemTokenPromotion() { }

    /**
     * Reads id, name, quantity, status, redemption rule, catalog ids, location group id, images
     * and message, the same sequence writeToParcel writes. Each list is allocated fresh before
     * readList fills it, so both lists are non-null afterwards, even when the sender's list was
     * empty.
     */
    public ItemTokenPromotion(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        quantity = in.readInt();
        status = (PromotionStatus) in.readSerializable();
        redemptionRule = (RedemptionRule) in.readSerializable();
        productCatalogIds = new ArrayList<>();
        in.readList(productCatalogIds, Long.class.getClassLoader());
        locationGroupId = in.readLong();
        promotionImages = new ArrayList<>();
        in.readList(promotionImages, PromotionImage.class.getClassLoader());
        message = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public PromotionStatus getStatus() {
        return status;
    }

    public void setStatus(PromotionStatus status) {
        this.status = status;
    }

    public RedemptionRule getRedemptionRule() {
        return redemptionRule;
    }

    public void setRedemptionRule(RedemptionRule redemptionRule) {
        this.redemptionRule = redemptionRule;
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

    public List<PromotionImage> getPromotionImages() {
        return promotionImages;
    }

    public void setPromotionImages(List<PromotionImage> promotionImages) {
        this.promotionImages = promotionImages;
    }

    /**
     * Scans promotionImages in list order and returns the URL of the first image whose placement
     * equals the argument, so a later image with the same placement is never reached; returns null
     * when none matches. The list must be non-null.
     */
    public String getPromotionImage(PromotionImagePlacement promotionImagePlacement) {
        for (PromotionImage promotionImage: promotionImages) {
            if (promotionImage.getImagePlacement() == promotionImagePlacement) {
                return promotionImage.getImageURL();
            }
        }

        return null;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The enum fields go through Java serialization, so a null status or redemption rule is
     * written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeInt(quantity);
        dest.writeSerializable(status);
        dest.writeSerializable(redemptionRule);
        dest.writeList(productCatalogIds);
        dest.writeLong(locationGroupId);
        dest.writeList(promotionImages);
        dest.writeString(message);
    }

    /**
     * Android uses this to rebuild instances from a parcel, including list elements such as those
     * LocationGroup reads back; newArray only sizes an empty array.
     */
    public static final Creator<ItemTokenPromotion> CREATOR = new Creator<ItemTokenPromotion>() {
        @Override
        public ItemTokenPromotion createFromParcel(Parcel in) {
            return new ItemTokenPromotion(in);
        }

        @Override
        public ItemTokenPromotion[] newArray(int size) {
            return new ItemTokenPromotion[size];
        }
    };
}
