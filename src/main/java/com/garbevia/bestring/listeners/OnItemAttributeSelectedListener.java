/*
 * Callback that receives the Attribute a user picked for an item.
 */
package com.garbevia.bestring.listeners;

import com.garbevia.bestring.models.Attribute;

public interface OnItemAttributeSelectedListener {
    void onItemAttributeSelected(Attribute selectedAttribute);
}
