/*
 * A read-only response holder with no constructor or setters; each getter returns its field as it
 * is, or null while that field is unset.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.CreditCard;

import java.util.List;

/**
 * One page of the location group's card list, plus the lastUpdate value to ask for changes since.
 */
public class CreditCardInfoContent
{
    private List<CreditCard> creditCards;
    /**
     * Kept as the raw string from the response; no date parsing happens here.
     */
    private String lastUpdate;

    /**
     * Returns the held list itself, not a copy, so changes made through it alter this object.
     */
    public List<CreditCard> getCreditCards()
    {
        return creditCards;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }
}
