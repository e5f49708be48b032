/*
 * A flat, mutable record of twelve values: id, two timestamps, an action, a quantity, a promotion
 * id and name, a tabletGeneratedId, menu and order item names, a username and a reason. It can be
 * sent through an Android Parcel. It does not extend BaseModel, so it keeps its own id field, and
 * writeToParcel writes that id first. The Parcel constructor, called through CREATOR, reads all
 * twelve values back in the same order.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.cashless.ItemTokenLogAction;

public class ItemTokenLog implements Parcelable {
    /**
     * Declared here rather than inherited, so getId and setId below only read and write this
     * field.
     */
    private long id;
    /**
     * Neither this timestamp nor occurrenceTimestamp is converted or compared anywhere in this
     * class. Both are carried as raw longs.
     */
    private long processedTimestamp;
    /**
     * Sent with writeSerializable, so a null action comes back as null.
     */
    private ItemTokenLogAction action;

    /**
     * An int, so it is written with writeInt and read with readInt. Mixing it up with the long
     * calls around it would make later reads take the wrong bytes.
     */
    private int quantity;

    private long promotionId;
    private String promotionName;

    private long occurrenceTimestamp;
    private String tabletGeneratedId;

    private String menuName;
    private String orderItemName;

    private String username;
    private String reason;

    public ItemTokenLog() {
    }

    /**
     * Every read must match the type and position of its write in writeToParcel: three values,
     * then the int, then a long, a string, a long and five strings. Inserting a field in only one
     * of the two methods shifts every value after it.
     */
    public ItemTokenLog(Parcel in) {
        this.id = in.readLong();
        this.processedTimestamp = in.readLong();
        // The enum comes back through Java serialization and is cast to its type. The cast fails
        // only if the parcel held some other serialized value at this spot.
        this.action = (ItemTokenLogAction) in.readSerializable();

        this.quantity = in.readInt();

        this.promotionId = in.readLong();
        this.promotionName = in.readString();

        this.occurrenceTimestamp = in.readLong();
        this.tabletGeneratedId = in.readString();

        this.menuName = in.readString();
        this.orderItemName = in.readString();

        this.username = in.readString();
        this.reason = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProcessedTimestamp() {
        return processedTimestamp;
    }

    public void setProcessedTimestamp(long processedTimestamp) {
        this.processedTimestamp = processedTimestamp;
    }

    public ItemTokenLogAction getAction() {
        return action;
    }

    public void setAction(ItemTokenLogAction action) {
        this.action = action;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public long getOccurrenceTimestamp() {
        return occurrenceTimestamp;
    }

    public void setOccurrenceTimestamp(long occurrenceTimestamp) {
        this.occurrenceTimestamp = occurrenceTimestamp;
    }

    public String getTabletGeneratedId() {
        return tabletGeneratedId;
    }

    public void setTabletGeneratedId(String tabletGeneratedId) {
        this.tabletGeneratedId = tabletGeneratedId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getOrderItemName() {
        return orderItemName;
    }

    public void setOrderItemName(String orderItemName) {
        this.orderItemName = orderItemName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the record's own id first, so a reader that expects this order finds it at the
        // very start.
        dest.writeLong(this.id);
        dest.writeLong(this.processedTimestamp);
        // The action is serialized here, in third place, which matches the readSerializable in the
        // constructor.
        dest.writeSerializable(this.action);

        dest.writeInt(this.quantity);

        dest.writeLong(this.promotionId);
        dest.writeString(this.promotionName);

        dest.writeLong(this.occurrenceTimestamp);
        dest.writeString(this.tabletGeneratedId);

        dest.writeString(this.menuName);
        dest.writeString(this.orderItemName);

        dest.writeString(this.username);
        dest.writeString(this.reason);
    }

    /**
     * Android finds this static field by name when it rebuilds a log entry. It creates one through
     * the Parcel constructor, and newArray returns an array of null slots.
     */
    public static final Parcelable.Creator<ItemTokenLog> CREATOR = new Parcelable.Creator<ItemTokenLog>() {
        public ItemTokenLog createFromParcel(Parcel in) {
            return new ItemTokenLog(in);
        }

        public ItemTokenLog[] newArray(int size) {
            return new ItemTokenLog[size];
        }
    };
}
