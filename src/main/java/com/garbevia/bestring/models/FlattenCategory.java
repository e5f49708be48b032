/*
 * Immutable pair of a category and one of its pages. toString chooses the label from how many
 * pages the category has. equals and hashCode depend on the equality of Category and Page;
 * Category as shown keeps Object identity, so only the same Category instance matches.
 */
package com.garbevia.bestring.models;

import java.util.Objects;

/**
 * One page of a category as its own entry in a flat category strip. Shown as the category name,
 * plus the page name when the category has more than one page. Two entries for the same category
 * and page are equal, so a page picked elsewhere can be found in the strip.
 */
public class FlattenCategory {
    private final Category category;
    private final Page page;

    public FlattenCategory(Category category, Page page) {
        this.category = category;
        this.page = page;
    }

    public Category getCategory() {
        return category;
    }

    public Page getPage() {
        return page;
    }

    @Override
    public String toString() {
        // A null or one-page list shows just the name. For example, "Drinks" with pages "Hot" and
        // "Cold" gives "Drinks - Hot" for the first page.
        if (category.getPages() != null && category.getPages().size() > 1) {
            return category.getName() + " - " + page.getName();
        }
        return category.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FlattenCategory that = (FlattenCategory) o;
        // Objects.equals lets either part be null on both sides.
        return Objects.equals(category, that.category) && Objects.equals(page, that.page);
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, page);
    }
}
