/*
 * Bundles the result of a menu sync: two validity flags plus the location group, menu location
 * options and menu. The flags are plain booleans and this class never clears or checks the other
 * fields based on them, so a reader must test the flags itself before relying on the objects.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.MenuLocationOptions;

import java.util.List;

public class MenuSyncResponseContent
{
    /**
     * Defaults to false, so an unset flag reads as an invalid user; validLocation below behaves
     * the same way.
     */
    private boolean validUser;
    private boolean validLocation;
    private LocationGroup locationGroup;
    private List<MenuLocationOptions> menuLocationOptions;
    private Menu menu;

    public boolean isValidUser()
    {
        return validUser;
    }

    public void setValidUser( boolean validUser )
    {
        this.validUser = validUser;
    }

    public boolean isValidLocation()
    {
        return validLocation;
    }

    public void setValidLocation( boolean validLocation )
    {
        this.validLocation = validLocation;
    }

    public LocationGroup getLocationGroup()
    {
        return locationGroup;
    }

    public void setLocationGroup( LocationGroup locationGroup )
    {
        this.locationGroup = locationGroup;
    }

    public List<MenuLocationOptions> getMenuLocationOptions()
    {
        return menuLocationOptions;
    }

    public void setMenuLocationOptions( List<MenuLocationOptions> menuLocationOptions )
    {
        this.menuLocationOptions = menuLocationOptions;
    }

    public Menu getMenu()
    {
        return menu;
    }

    public void setMenu( Menu menu )
    {
        this.menu = menu;
    }
}
