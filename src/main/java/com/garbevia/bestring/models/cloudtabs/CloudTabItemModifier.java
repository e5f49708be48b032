/*
 * Read-only holder for one modifier in the modifiers lists of FullCloudTabItem and
 * FullCloudTabSubItem. It has no setters or constructor arguments, so its fields are filled by
 * whatever writes them directly, and an instance built in code keeps zero ids and null references.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.ModifierAction;
import com.garbevia.bestring.enums.ModifierPlacement;

import java.math.BigDecimal;

/**
 * A modifier of a cloud tab item as the server returns it, with its trait given by id and name.
 */
public class CloudTabItemModifier {
    private long modifierId;
    private long traitId;
    private String traitName;
    private ModifierAction action;
    private ModifierPlacement placement;
    /**
     * price and finalPrice may be null when absent; compare them with compareTo rather than
     * equals, because BigDecimal.equals also compares scale (2.5 and 2.50 differ).
     */
    private BigDecimal price;
    private BigDecimal finalPrice;

    public long getModifierId() {
        return modifierId;
    }

    public long getTraitId() {
        return traitId;
    }

    public String getTraitName() {
        return traitName;
    }

    public ModifierAction getAction() {
        return action;
    }

    public ModifierPlacement getPlacement() {
        return placement;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }
}
