/*
 * Wraps an OrderItem with the timestamp at which it was added, so that a list of these can be
 * sorted into adding order for printing.
 */
package com.garbevia.bestring.models;

public class PrintSortedOrderItem implements Comparable<PrintSortedOrderItem> {

    private Long addingTimestamp;
    private OrderItem orderItem;

    public Long getAddingTimestamp() {
        return addingTimestamp;
    }

    public void setAddingTimestamp(Long addingTimestamp) {
        this.addingTimestamp = addingTimestamp;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    /**
     * Sorts ascending by boxed Long timestamp, earliest first, e.g. 1200 comes before 1500. A null
     * addingTimestamp on this item throws NullPointerException, and so does a null timestamp on o.
     */
    @Override
    public int compareTo(PrintSortedOrderItem o) {
        return addingTimestamp.compareTo(o.getAddingTimestamp());
    }
}
