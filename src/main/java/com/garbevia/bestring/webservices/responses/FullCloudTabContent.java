/*
 * Flat data holder for one cloud tab in full, with its ids, timing, status, fee and tip amounts,
 * and its item and payment lists. Every getter returns the value its setter last stored, with no
 * validation and nothing derived, so figures such as the item count and fees are only what the
 * caller sets and are never recomputed from the items or payments. The two lists start as null,
 * while the BigDecimal money fields start at zero, so code reading a fresh instance must
 * null-check the lists but not the amounts.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.StoredCloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.FullCloudTabItem;

import java.math.BigDecimal;
import java.util.List;

public class FullCloudTabContent
{
    private long id;
    private long orderId;
    /**
     * Kept as a String beside the numeric orderId; the two are separate fields and neither is
     * derived from the other.
     */
    private String orderTabletGeneratedId;
    private String name;
    private long openTimestamp;
    private TabStatus tabStatus;
    private String orderNote;
    /**
     * Starts at BigDecimal.ZERO rather than null, so readers can add it without a null check
     * unless setServiceFee is later given null.
     */
    private BigDecimal serviceFee = BigDecimal.ZERO;
    /**
     * Stored as an int, unlike the double tax figures below; nothing in this class computes
     * serviceFee from it, so each value is only what was set.
     */
    private int serviceFeeRate;
    private double serviceFeeTax;
    private double serviceFeeTaxRate;
    /**
     * Also defaults to BigDecimal.ZERO, so an unset tip reads as zero instead of null.
     */
    private BigDecimal tip = BigDecimal.ZERO;
    /**
     * Set on its own through setTotalItemsCount; it is not taken from the size of items.
     */
    private int totalItemsCount;
    private CloudTabIcon icon;
    private List<FullCloudTabItem> items;
    private List<StoredCloudTabPayment> payments;
    private DiningPreference diningPreference;
    /**
     * Primitive long, so an unset value reads as 0 rather than null.
     */
    private long updatedAt;

    public long getId()
    {
        return id;
    }

    public void setId( long id )
    {
        this.id = id;
    }

    public long getOrderId()
    {
        return orderId;
    }

    public void setOrderId( long orderId )
    {
        this.orderId = orderId;
    }

    public String getOrderTabletGeneratedId()
    {
        return orderTabletGeneratedId;
    }

    public void setOrderTabletGeneratedId( String orderTabletGeneratedId )
    {
        this.orderTabletGeneratedId = orderTabletGeneratedId;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public long getOpenTimestamp()
    {
        return openTimestamp;
    }

    public void setOpenTimestamp( long openTimestamp )
    {
        this.openTimestamp = openTimestamp;
    }

    public TabStatus getTabStatus()
    {
        return tabStatus;
    }

    public void setTabStatus( TabStatus tabStatus )
    {
        this.tabStatus = tabStatus;
    }

    public String getOrderNote()
    {
        return orderNote;
    }

    public void setOrderNote( String orderNote )
    {
        this.orderNote = orderNote;
    }

    public BigDecimal getServiceFee()
    {
        return serviceFee;
    }

    public void setServiceFee( BigDecimal serviceFee )
    {
        this.serviceFee = serviceFee;
    }

    public int getServiceFeeRate()
    {
        return serviceFeeRate;
    }

    public void setServiceFeeRate( int serviceFeeRate )
    {
        this.serviceFeeRate = serviceFeeRate;
    }

    public double getServiceFeeTax()
    {
        return serviceFeeTax;
    }

    public void setServiceFeeTax( double serviceFeeTax )
    {
        this.serviceFeeTax = serviceFeeTax;
    }

    public double getServiceFeeTaxRate()
    {
        return serviceFeeTaxRate;
    }

    public void setServiceFeeTaxRate( double serviceFeeTaxRate )
    {
        this.serviceFeeTaxRate = serviceFeeTaxRate;
    }

    public BigDecimal getTip()
    {
        return tip;
    }

    public void setTip( BigDecimal tip )
    {
        this.tip = tip;
    }

    public int getTotalItemsCount()
    {
        return totalItemsCount;
    }

    public void setTotalItemsCount( int totalItemsCount )
    {
        this.totalItemsCount = totalItemsCount;
    }

    public CloudTabIcon getIcon()
    {
        return icon;
    }

    public void setIcon( CloudTabIcon icon )
    {
        this.icon = icon;
    }

    public List<FullCloudTabItem> getItems()
    {
        return items;
    }

    public void setItems( List<FullCloudTabItem> items )
    {
        this.items = items;
    }

    public List<StoredCloudTabPayment> getPayments()
    {
        return payments;
    }

    public void setPayments( List<StoredCloudTabPayment> payments )
    {
        this.payments = payments;
    }

    public DiningPreference getDiningPreference()
    {
        return diningPreference;
    }

    public void setDiningPreference( DiningPreference diningPreference )
    {
        this.diningPreference = diningPreference;
    }

    public long getUpdatedAt()
    {
        return updatedAt;
    }

    public void setUpdatedAt( long updatedAt )
    {
        this.updatedAt = updatedAt;
    }
}
