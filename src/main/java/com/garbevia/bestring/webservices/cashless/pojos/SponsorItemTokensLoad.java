/*
 * A request built field by field through setters. Only the wristband can be read back, and
 * getWristband returns the object that is held, so changes made to it show up in this request.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

/**
 * Request to load the item tokens of a promotion onto a wristband. id is the tag's item token row
 * for that promotion, or 0 when it has none yet.
 */
public class SponsorItemTokensLoad
{
    /**
     * id, quantity and promotionId are primitives, so any of them that is never set holds 0 rather
     * than null.
     */
    private long id;
    private Wristband wristband;
    private int quantity;
    private long promotionId;
    /**
     * reason stays null until setReason is called.
     */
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

    public void setQuantity( int quantity )
    {
        this.quantity = quantity;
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
