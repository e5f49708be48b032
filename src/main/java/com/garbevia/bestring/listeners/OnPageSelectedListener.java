/*
 * Page selection callback that receives either a Category or a FlattenCategory, depending on the
 * caller.
 */
package com.garbevia.bestring.listeners;

import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.FlattenCategory;

public interface OnPageSelectedListener {
    void onPageSelected(Category category);

    void onPageSelected(FlattenCategory flattenCategory);
}
