/*
 * Holds a reduced set of a cloud tab's details, enough to show its name, status, icon, item count
 * and total and whether it is locked, on top of whatever BaseModel provides. It is a plain holder
 * with accessors only.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.BaseModel;

/**
 * A summarized version of the CloudTab object, containing some useful information about tab.
 *
 */
@SuppressWarnings("FieldCanBeLocal")
public class SummarizedCloudTab extends BaseModel {
    /* ---------------------------------------- ATTRIBUTES ----------------------------------------*/
    private long       menuId;
    private long       locationGroupId;
    /**
     * Defaults to 0 when not set, as do menuId and locationGroupId.
     */
    private long       orderId;
    private String     name;
    private TabStatus  status;
    private int        totalItemsCount;
    /**
     * Stored as a double, unlike the BigDecimal totals in CloudTabToCreate and CloudTabToUpdate,
     * so it cannot hold every decimal amount exactly; 0.1, for example, is held only
     * approximately.
     */
    private double     grandTotal;
    /**
     * Defaults to false until setLocked is called.
     */
    private boolean    locked;
    private CloudTabIcon icon;

    /* ---------------------------------------- GETTERS AND SETTERS -------------------------------*/
    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TabStatus getStatus() {
        return status;
    }

    public void setStatus(TabStatus status) {
        this.status = status;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        // A BigDecimal total must be converted, for example with doubleValue, before it can be
        // stored here.
        this.grandTotal = grandTotal;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public CloudTabIcon getIcon() {
        return icon;
    }

    public void setIcon(CloudTabIcon icon) {
        this.icon = icon;
    }

}
