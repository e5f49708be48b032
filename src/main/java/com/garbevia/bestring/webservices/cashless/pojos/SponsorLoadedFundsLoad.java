/*
 * A request built field by field through setters, the funds counterpart of the item-token load.
 * Only the wristband can be read back, and it is the held object itself, so changes to it reach
 * this request.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

import java.math.BigDecimal;

/**
 * Request to load a sponsor loaded funds promotion onto a wristband. id is the tag's funds row for
 * that sponsor, or 0 when it has none yet.
 */
public class SponsorLoadedFundsLoad
{
    private long id;
    private Wristband wristband;
    /**
     * amount stays null until setAmount is called, unlike the primitive id and promotionId, which
     * hold 0 when never set.
     */
    private BigDecimal amount;
    private long promotionId;
    private String reason;

    public void setId( long id )
    {
        this.id = id;
    }

    public Wristband getWristband()
    {
        return wristband;
    }

    public void setWristband( Wristband wristband )
    {
        this.wristband = wristband;
    }

    public void setAmount( BigDecimal amount )
    {
        this.amount = amount;
    }

    public void setPromotionId( long promotionId )
    {
        this.promotionId = promotionId;
    }

    public void setReason( String reason )
    {
        this.reason = reason;
    }
}
