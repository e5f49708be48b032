/*
 * Wraps a single list of item tokens behind a getter and setter, with no other logic; the list
 * stays null until set.
 */
package com.garbevia.bestring.models.cashlessapp;

import java.util.ArrayList;

public class SponsorItemTokenDetails {
    private ArrayList<ItemToken> itemTokenList;

    public ArrayList<ItemToken> getItemTokenList() {
        return itemTokenList;
    }

    public void setItemTokenList(ArrayList<ItemToken> itemTokenList) {
        this.itemTokenList = itemTokenList;
    }
}
