/*
 * Holds a list of summarized cloud tabs beside a lastUpdated string; both start null, and the
 * setter keeps the caller's list reference, so later changes to that list show through getTabList.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;

import java.util.List;

public class CloudTabListContent
{
    private String lastUpdated;
    private List<SummarizedCloudTab> tabList;

    public String getLastUpdated()
    {
        return lastUpdated;
    }

    public void setLastUpdated( String lastUpdated )
    {
        this.lastUpdated = lastUpdated;
    }

    public List<SummarizedCloudTab> getTabList()
    {
        return tabList;
    }

    public void setTabList( List<SummarizedCloudTab> tabList )
    {
        this.tabList = tabList;
    }
}
