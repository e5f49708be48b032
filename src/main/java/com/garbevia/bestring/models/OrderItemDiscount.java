/*
 * Holds one discount applied to an order item: its type, percentage, amount, redeemed amount, and
 * the promotion and wristband ids it came from, with a sequence number and a current flag.
 * compareTo orders discounts current-first, then by ascending sequence. clone gives the copy that
 * OrderItem takes when carrying discounts over from the cart.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.DiscountType;

import java.math.BigDecimal;

public class OrderItemDiscount implements Comparable<OrderItemDiscount>
{
    private long id;
    private DiscountType type;
    /**
     * Money fields start at zero rather than null, and current starts true, so a fresh discount
     * sorts among the current ones.
     */
    private BigDecimal percentage = BigDecimal.ZERO;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal amountRedeemed = BigDecimal.ZERO;
    /**
     * Transient, so Java and Gson default serialization leave it out, though clone still copies
     * it.
     */
    private transient long appliedCashlessTagPromotionId;
    private long appliedPromotionId;
    private long appliedWristbandId;
    private int sequence;
    private boolean current = true;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public DiscountType getType()
    {
        return type;
    }

    public void setType(DiscountType type)
    {
        this.type = type;
    }

    public BigDecimal getPercentage()
    {
        return percentage;
    }

    public void setPercentage(BigDecimal percentage)
    {
        this.percentage = percentage;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    public BigDecimal getAmountRedeemed()
    {
        return amountRedeemed;
    }

    public void setAmountRedeemed(BigDecimal amountRedeemed)
    {
        this.amountRedeemed = amountRedeemed;
    }

    public long getAppliedCashlessTagPromotionId()
    {
        return appliedCashlessTagPromotionId;
    }

    public void setAppliedCashlessTagPromotionId(long appliedCashlessTagPromotionId)
    {
        this.appliedCashlessTagPromotionId = appliedCashlessTagPromotionId;
    }

    public long getAppliedWristbandId()
    {
        return appliedWristbandId;
    }

    public void setAppliedWristbandId(long appliedWristbandId)
    {
        this.appliedWristbandId = appliedWristbandId;
    }

    public long getAppliedPromotionId()
    {
        return appliedPromotionId;
    }

    public void setAppliedPromotionId(long appliedPromotionId)
    {
        this.appliedPromotionId = appliedPromotionId;
    }

    public int getSequence()
    {
        return sequence;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public boolean isCurrent()
    {
        return current;
    }

    public void setCurrent(boolean current)
    {
        this.current = current;
    }

    @Override
    public String toString()
    {
        // Returns the type's string form, so type must be set before this is called.
        return type.toString();
    }

    /**
     * Example: a current discount with sequence 3 sorts before a non-current one with sequence 1.
     * Two current ones with sequences 2 and 5 sort 2 first, and equal flags with equal sequences
     * compare as 0.
     */
    @Override
    public int compareTo(OrderItemDiscount another)
    {
        // Current discounts come first, then by sequence
        if (this.isCurrent() == another.isCurrent())
        {
            return Integer.valueOf(this.sequence).compareTo(another.getSequence());
        }
        else if (this.isCurrent())
        {
            return -1;
        }
        else
        {
            return 1;
        }
    }

    /**
     * Copies every field except id, which stays 0 in the copy. The BigDecimal values are shared as
     * the same immutable instances.
     */
    @Override
    public OrderItemDiscount clone()
    {
        OrderItemDiscount result = new OrderItemDiscount();
        result.setAmount(amount);
        result.setAmountRedeemed(amountRedeemed);
        result.setCurrent(current);
        result.setPercentage(percentage);
        result.setType(type);
        result.setSequence(sequence);
        result.setAppliedCashlessTagPromotionId(appliedCashlessTagPromotionId);
        result.setAppliedPromotionId(appliedPromotionId);
        result.setAppliedWristbandId(appliedWristbandId);
        return result;
    }
}
