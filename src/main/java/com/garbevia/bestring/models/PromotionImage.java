/*
 * Parcelable promotion image with a placement and an image URL. Unlike ProductGroupAttributeSet,
 * it also writes the BaseModel id into the Parcel, so the id survives the trip between components.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.PromotionImagePlacement;

public class PromotionImage extends BaseModel implements Parcelable {

    private PromotionImagePlacement imagePlacement;
    private String imageURL;

    public PromotionImage() {

    }

    /**
     * Reads the id first, then the serialized placement, then the URL, mirroring writeToParcel.
     * The id goes through setId because the field lives in BaseModel.
     */
    protected PromotionImage(Parcel in) {
        setId(in.readLong());
        imagePlacement = (PromotionImagePlacement) in.readSerializable();
        imageURL = in.readString();
    }

    /**
     * Android's required CREATOR; it calls the protected Parcel constructor, which other code
     * outside the package and its subclasses cannot reach directly.
     */
    public static final Creator<PromotionImage> CREATOR = new Creator<PromotionImage>() {
        @Override
        public PromotionImage createFromParcel(Parcel in) {
            return new PromotionImage(in);
        }

        @Override
        public PromotionImage[] newArray(int size) {
            return new PromotionImage[size];
        }
    };

    public PromotionImagePlacement getImagePlacement() {
        return imagePlacement;
    }

    public void setImagePlacement(PromotionImagePlacement imagePlacement) {
        this.imagePlacement = imagePlacement;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, placement, URL) is the read order the Parcel constructor
        // relies on; change both together.
        dest.writeLong(getId());
        dest.writeSerializable(imagePlacement);
        dest.writeString(imageURL);
    }
}
