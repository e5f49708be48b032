/*
 * Collects the data returned for a tablet status report: a menu location update plus two device
 * settings objects and a config version string. Every field starts null and is set on its own, so
 * a reader cannot assume any part is present.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.MenuLocationUpdate;
import com.garbevia.bestring.models.WalkerC2XSettings;
import com.garbevia.bestring.models.WisePOSESettings;

public class TabletStatusReportContent
{
    private MenuLocationUpdate menuLocationSync;
    private WalkerC2XSettings walkerC2XSettings;
    private WisePOSESettings wisePOSESettings;
    /**
     * Kept as a plain String beside walkerC2XSettings; nothing here checks that the two match.
     */
    private String walkerC2XConfigVersion;

    public MenuLocationUpdate getMenuLocationSync()
    {
        return menuLocationSync;
    }

    public void setMenuLocationSync( MenuLocationUpdate menuLocationSync )
    {
        this.menuLocationSync = menuLocationSync;
    }

    public WalkerC2XSettings getWalkerC2XSettings()
    {
        return walkerC2XSettings;
    }

    public void setWalkerC2XSettings( WalkerC2XSettings walkerC2XSettings )
    {
        this.walkerC2XSettings = walkerC2XSettings;
    }

    public WisePOSESettings getWisePOSESettings()
    {
        return wisePOSESettings;
    }

    public void setWisePOSESettings( WisePOSESettings wisePOSESettings )
    {
        this.wisePOSESettings = wisePOSESettings;
    }

    public String getWalkerC2XConfigVersion()
    {
        return walkerC2XConfigVersion;
    }

    public void setWalkerC2XConfigVersion( String walkerC2XConfigVersion )
    {
        this.walkerC2XConfigVersion = walkerC2XConfigVersion;
    }
}
