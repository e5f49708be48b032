/*
 * Pairs a tab id with an order id as the content of AddCloudTabResponse; both are primitive longs,
 * so an unset id reads as 0.
 */
package com.garbevia.bestring.webservices.responses;

public class AddCloudTabContent
{
    private long tabId;
    private long orderId;

    public long getTabId()
    {
        return tabId;
    }

    public void setTabId( long tabId )
    {
        this.tabId = tabId;
    }

    public long getOrderId()
    {
        return orderId;
    }

    public void setOrderId( long orderId )
    {
        this.orderId = orderId;
    }
}
