/*
 * Data holder for one order waiting for upload. It stores the order as JSON next to the menu and
 * location ids it belongs to. The error and split sale fields are plain values with no checks; the
 * code that sets them decides what they mean.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.OrderErrorType;

/**
 * An order kept as JSON for later upload. A null errorType means it is still queued; a set one
 * marks it as failed. finalizeOpenOrder and expiresAt belong to split sales whose open order must
 * be finalized on the server.
 */
public class BatchedOrder extends BaseModel {
    /**
     * The order's text id, separate from the numeric row id that comes from BaseModel.
     */
    private String orderId;
    private String orderJson;
    private long menuId;
    private long locationId;
    /**
     * Nothing here keeps errorType and errorMessage in step, so the caller must set or clear both
     * together.
     */
    private OrderErrorType errorType;
    private String errorMessage;
    private boolean finalizeOpenOrder;
    /**
     * Primitive long that reads 0 when it was never set; the class fixes no unit for it.
     */
    private long expiresAt;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderJson() {
        return orderJson;
    }

    public void setOrderJson(String orderJson) {
        this.orderJson = orderJson;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public OrderErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(OrderErrorType errorType) {
        this.errorType = errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isFinalizeOpenOrder() {
        return finalizeOpenOrder;
    }

    public void setFinalizeOpenOrder(boolean finalizeOpenOrder) {
        this.finalizeOpenOrder = finalizeOpenOrder;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
