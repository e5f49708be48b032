/*
 * Groups a list of menus, their menu location options, and archivedMenus, which holds Long values
 * rather than Menu objects. All three lists start null and each setter keeps the caller's list
 * reference without copying it.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.MenuLocationOptions;

import java.util.List;

public class MenusResponseContent
{
    private List<MenuLocationOptions> menuLocationOptions;
    private List<Menu> menus;
    private List<Long> archivedMenus;

    public List<MenuLocationOptions> getMenuLocationOptions()
    {
        return menuLocationOptions;
    }

    public void setMenuLocationOptions( List<MenuLocationOptions> menuLocationOptions )
    {
        this.menuLocationOptions = menuLocationOptions;
    }

    public List<Menu> getMenus()
    {
        return menus;
    }

    public void setMenus( List<Menu> menus )
    {
        this.menus = menus;
    }

    public List<Long> getArchivedMenus()
    {
        return archivedMenus;
    }

    public void setArchivedMenus( List<Long> archivedMenus )
    {
        this.archivedMenus = archivedMenus;
    }
}
