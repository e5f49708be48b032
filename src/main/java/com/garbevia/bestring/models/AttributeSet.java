/*
 * Plain data holder that ties a set name to the ids of its attributes within one menu.
 */
package com.garbevia.bestring.models;

/**
 * A named group of attributes (for example "Size"); attributes holds the ids of its options.
 */
public class AttributeSet extends BaseModel {
    private long menuId;
    private String name;
    /**
     * The array is kept and returned as given, without a copy, so a caller that changes it changes
     * this set too; since it is Long[], entries can be null.
     */
    private Long[] attributes;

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

    public Long[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Long[] attributes) {
        this.attributes = attributes;
    }
}
