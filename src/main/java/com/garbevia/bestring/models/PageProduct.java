/*
 * Places one product or product group on a page. The inherited id gives the entry, the type says
 * which kind it is, and the position says where it sits.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.PageProductType;

/**
 * An entry on a page: the id of a product or of a product group (type tells which) and its
 * position on the page.
 */
public class PageProduct extends BaseModel {
    /**
     * Points back to the owning Page, the reverse of Page's products list.
     */
    private long pageId;
    private int position;
    private PageProductType type;

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public PageProductType getType() {
        return type;
    }

    public void setType(PageProductType type) {
        this.type = type;
    }
}
