/*
 * Pairs a tablet's string asset id with its numeric id; the id reads as 0 and the asset id as null
 * until set.
 */
package com.garbevia.bestring.webservices.responses;

public class TabletContent
{
    private String assetId;
    private long tabletId;

    public String getAssetId()
    {
        return assetId;
    }

    public void setAssetId( String assetId )
    {
        this.assetId = assetId;
    }

    public long getTabletId()
    {
        return tabletId;
    }

    public void setTabletId( long tabletId )
    {
        this.tabletId = tabletId;
    }
}
