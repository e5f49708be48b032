/*
 * Carries a wristband's UID plus an optional PIN and status. The two-argument constructor sets UID
 * and PIN and leaves status null; the no-argument one leaves all three null for the setters to
 * fill. Only the UID has a getter.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

import com.garbevia.bestring.enums.CashlessTagStatus;

/**
 * Wristband part of a cashless request, identified by its UID. A null pin or status is left
 * unchanged on the server.
 */
public class Wristband
{
    private String uid;
    private String pin;
    private CashlessTagStatus status;

    public Wristband()
    {
    }

    public Wristband( String uid, String pin )
    {
        this.uid = uid;
        this.pin = pin;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid( String uid )
    {
        this.uid = uid;
    }

    public void setPin( String pin )
    {
        this.pin = pin;
    }

    public void setStatus( CashlessTagStatus status )
    {
        this.status = status;
    }
}
