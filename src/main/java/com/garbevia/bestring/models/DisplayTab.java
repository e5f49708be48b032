/*
 * Summary of a tab for display: name, status, grand total, item count, local and locked flags and
 * icon. It also holds references to one card swipe's data and a transient selection flag. As a
 * Parcelable it can pass between Android components, but only the id and the display fields
 * travel; the card data and the checked flag do not. Tabs sort by name, are equal when id and name
 * match, and build hashCode from the same two values.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.TabStatus;

import java.math.BigDecimal;
import java.util.Objects;

public class DisplayTab extends BaseModel implements Parcelable, Comparable<DisplayTab> {

    private String tabName;
    private TabStatus status;
    private BigDecimal grandTotal;
    private int totalItemsCount;
    private boolean local;
    private boolean locked;

    private CloudTabIcon icon;

    //用来存储引用（单次刷卡的信息）
    private CreditCardInfo magtekPayment;
    private EmvSwipeData emvPayment;
    /**
     * Marked transient so Java serialization skips it. It is also absent from the parcel, so it
     * reads back false after a round trip.
     */
    private transient boolean checked;


    public DisplayTab() {

    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, or every later read shifts.
     * Booleans arrive as ints, where any nonzero value means true.
     */
    protected DisplayTab(Parcel in) {
        setId(in.readLong());
        tabName = in.readString();
        status = (TabStatus) in.readSerializable();
        grandTotal = (BigDecimal) in.readSerializable();
        totalItemsCount = in.readInt();
        local = in.readInt() != 0;
        locked = in.readInt() != 0;
        icon = (CloudTabIcon) in.readSerializable();
    }

    public static final Creator<DisplayTab> CREATOR = new Creator<DisplayTab>() {
        @Override
        public DisplayTab createFromParcel(Parcel in) {
            return new DisplayTab(in);
        }

        @Override
        public DisplayTab[] newArray(int size) {
            return new DisplayTab[size];
        }
    };

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public TabStatus getStatus() {
        return status;
    }

    public void setStatus(TabStatus status) {
        this.status = status;
    }

    public BigDecimal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public CloudTabIcon getIcon() {
        return icon;
    }

    public void setIcon(CloudTabIcon icon) {
        this.icon = icon;
    }

    public CreditCardInfo getMagtekPayment() {
        return magtekPayment;
    }

    public void setMagtekPayment(CreditCardInfo magtekPayment) {
        this.magtekPayment = magtekPayment;
    }

    public EmvSwipeData getEmvPayment() {
        return emvPayment;
    }

    public void setEmvPayment(EmvSwipeData emvPayment) {
        this.emvPayment = emvPayment;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor, so a new field must go at the
        // same position in both.
        dest.writeLong(getId());
        dest.writeString(tabName);
        dest.writeSerializable(status);
        dest.writeSerializable(grandTotal);
        dest.writeInt(totalItemsCount);
        dest.writeInt(local ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
        dest.writeSerializable(icon);
    }

    // 复制方法，创建一个新的 DisplayTab 对象
    public DisplayTab copy() {
        // Shallow copy: the payment objects and the grand total are the same references as in the
        // source.
        DisplayTab displayTabCopy = new DisplayTab();

        displayTabCopy.setId(this.getId());
        displayTabCopy.setTabName(this.tabName);
        displayTabCopy.setGrandTotal(this.grandTotal);
        displayTabCopy.setEmvPayment(this.emvPayment);
        displayTabCopy.setMagtekPayment(this.magtekPayment);
        displayTabCopy.setStatus(this.status);
        displayTabCopy.setTotalItemsCount(this.totalItemsCount);
        displayTabCopy.setLocal(this.local);
        displayTabCopy.setIcon(this.icon);
        displayTabCopy.setLocked(this.locked);

        // 注意：checked 字段不进行复制，创建新对象时保持默认值 false

        return displayTabCopy;
    }

    @Override
    public int compareTo(DisplayTab o) {
        // A null name on this tab sorts first, and a null name on the other tab sorts this one
        // after it. Otherwise String.compareTo orders case-sensitively, so "Zed" comes before
        // "apple".
        if (tabName == null) {
            return -1;
        }
        if (o.getTabName() == null) {
            return 1;
        }
        return this.tabName.compareTo(o.getTabName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DisplayTab that = (DisplayTab) o;
        // Total, status, counts and payment data are ignored. Two tabs with the same id and name
        // are equal even if their totals differ.
        return Objects.equals(getId(), that.getId()) &&
                Objects.equals(getTabName(), that.getTabName());
    }

    @Override
    public int hashCode() {
        // 计算哈希码时，使用相同的字段列表
        return Objects.hash(getId(), getTabName());
    }


}
