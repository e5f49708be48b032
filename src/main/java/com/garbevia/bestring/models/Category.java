/*
 * Data holder for a menu category, its list of pages and the page now on screen.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * Menu category with its pages of products. selectedPageIndex is screen state only.
 */
public class Category extends BaseModel {
    private long menuId;
    private String name;
    /**
     * May be null; FlattenCategory checks for null before counting pages.
     */
    private List<Page> pages;
    /**
     * Starts at 0. Nothing here checks it against the size of pages, so callers must keep it in
     * range when the pages change.
     */
    private int selectedPageIndex;

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public int getSelectedPageIndex() {
        return selectedPageIndex;
    }

    public void setSelectedPageIndex(int selectedPageIndex) {
        this.selectedPageIndex = selectedPageIndex;
    }
}
