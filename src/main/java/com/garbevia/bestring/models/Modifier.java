/*
 * Represents one modifier, a trait paired with an action, a placement and a price, that can be
 * shown as text and moved between Android components as a Parcel. The pricing and text methods
 * read the ShoppingCart singleton for the current menu's tax type and the cart currency, so they
 * need that cart to hold a menu before they are called. Its CharSequence methods work on the
 * toString() text, which lets the object be handed to views that take text. Ordering and equality
 * both depend only on the inherited id.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.ModifierAction;
import com.garbevia.bestring.enums.ModifierPlacement;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;

public class Modifier extends BaseModel implements CharSequence, Parcelable, Comparable<Modifier> {
    private long menuId;
    private long traitId;
    private Trait trait;
    private ModifierAction action;
    private BigDecimal price;
    private ModifierPlacement placement;
    private boolean checked;

    public Modifier() {

    }

    /**
     * Must read values in exactly the order writeToParcel writes them: id, menuId, trait, action,
     * price, placement, checked; any change to one side must be made to the other.
     */
    public Modifier(Parcel in) {
        setId(in.readLong());
        menuId = in.readLong();
        trait = in.readParcelable(Trait.class.getClassLoader());
        action = (ModifierAction) in.readSerializable();
        price = (BigDecimal) in.readSerializable();
        placement = (ModifierPlacement) in.readSerializable();
        // The checked flag travels as an int, and any nonzero value reads back as true.
        checked = (in.readInt() != 0);
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public long getTraitId() {
        return traitId;
    }

    public void setTraitId(long traitId) {
        this.traitId = traitId;
    }

    public Trait getTrait() {
        return trait;
    }

    public void setTrait(Trait trait) {
        this.trait = trait;
    }

    public ModifierAction getAction() {
        return action;
    }

    public void setAction(ModifierAction action) {
        this.action = action;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public ModifierPlacement getPlacement() {
        return placement;
    }

    public void setPlacement(ModifierPlacement placement) {
        this.placement = placement;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the price with tax taken out when the current menu prices tax as inclusive;
     * comboTaxRate is a percentage, so 7 means 7%.
     */
    public BigDecimal getAdjustedPrice(double comboTaxRate) {
        if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE) {
            BigDecimal totalPercentage = Constants.BIG_DECIMAL_HUNDRED.add(BigDecimal.valueOf(comboTaxRate));
            // Splits out the pre-tax part as price times 100 divided by (100 + rate), rounded half
            // up to 6 decimals; with price 10.70 and rate 7 this gives 1070 / 107 = 10.000000.
            return price.multiply(Constants.BIG_DECIMAL_HUNDRED).divide(totalPercentage, 6, BigDecimal.ROUND_HALF_UP);
        } else {
            // For any other tax type, including null, the stored price is returned as it is.
            return price;
        }
    }

    @Override
    public String toString() {
        String priceString = "";
        // Only a price above zero is shown, as " +" and the formatted amount; a zero or negative
        // price leaves just the description.
        if (price.compareTo(BigDecimal.ZERO) > 0) {
            priceString = " +" + DisplayPriceFormatter.format(price, ShoppingCart.getInstance().getShoppingCartCurrency());
        }
        return toDescriptionString() + priceString;
    }

    public String toDescriptionString() {
        // Joins the action text, trait name and placement text directly, with nothing added
        // between them, so any spacing has to come from those texts.
        return action.getText() + trait.getName() + placement.getText();
    }

    @Override
    public int length() {
        return toString().length();
    }

    @Override
    public char charAt(int index) {
        return toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return toString().subSequence(start, end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(menuId);
        dest.writeParcelable(trait, flags);
        dest.writeSerializable(action);
        dest.writeSerializable(price);
        dest.writeSerializable(placement);
        dest.writeInt(checked ? 1 : 0);
    }

    public static final Parcelable.Creator<Modifier> CREATOR = new Parcelable.Creator<Modifier>() {
        public Modifier createFromParcel(Parcel in) {
            return new Modifier(in);
        }

        public Modifier[] newArray(int size) {
            return new Modifier[size];
        }
    };

    @Override
    public int compareTo(Modifier o) {
        return Long.compare(getId(), o.getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Modifier modifier = (Modifier) o;

        return getId() == modifier.getId();
    }
}
