/*
 * A read-only response holder: it has getters but no constructor or setters, so its fields are
 * filled from outside the class, and each getter returns null while its field is unset.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.cashless.CashlessTag;

import java.util.List;

/**
 * One page of the location group's tag list, plus the lastUpdate value to ask for changes since.
 */
public class CashlessTagListContent
{
    private List<CashlessTag> cashlessTagList;
    /**
     * Kept as the raw string from the response; no date parsing happens here.
     */
    private String lastUpdate;

    /**
     * Returns the held list itself, not a copy, so changes made through it alter this object.
     */
    public List<CashlessTag> getCashlessTagList()
    {
        return cashlessTagList;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }
}
