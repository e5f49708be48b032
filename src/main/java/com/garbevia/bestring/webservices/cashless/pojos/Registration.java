/*
 * Holds the pieces of one cashless registration as four independent references: a wristband, a
 * patron, the patron's loaded funds and an open-loop registration. Each getter returns exactly
 * what its setter last stored, and every field starts as null, so any part a caller never sets
 * stays null.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

import com.garbevia.bestring.models.cashlessapp.OpenLoopRegistration;

public class Registration
{
    private Wristband wristband;
    private Patron patron;
    private PatronLoadedFunds patronLoadedFunds;
    private OpenLoopRegistration openLoopRegistration;

    public Wristband getWristband()
    {
        return wristband;
    }

    public void setWristband( Wristband wristband )
    {
        this.wristband = wristband;
    }

    public Patron getPatron()
    {
        return patron;
    }

    public void setPatron( Patron patron )
    {
        this.patron = patron;
    }

    public PatronLoadedFunds getPatronLoadedFunds()
    {
        return patronLoadedFunds;
    }

    public void setPatronLoadedFunds( PatronLoadedFunds patronLoadedFunds )
    {
        this.patronLoadedFunds = patronLoadedFunds;
    }

    public OpenLoopRegistration getOpenLoopRegistration()
    {
        return openLoopRegistration;
    }

    public void setOpenLoopRegistration( OpenLoopRegistration openLoopRegistration )
    {
        this.openLoopRegistration = openLoopRegistration;
    }
}
