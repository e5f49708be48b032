/*
 * Plain data holder for one attribute option, tied to the menu it came from.
 */
package com.garbevia.bestring.models;

/**
 * One option of an attribute set (for example "Large" in "Size"). A null position sorts first.
 */
public class Attribute extends BaseModel {
    private long menuId;
    private String name;
    /**
     * Boxed, so the position stays null until setPosition is called.
     */
    private Long position;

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

    public Long getPosition() {
        return position;
    }

    /**
     * Takes a primitive, so once a position is set this setter cannot put it back to null.
     */
    public void setPosition(long position) {
        this.position = position;
    }
}
