/*
 * Holds cash tendering settings on top of the shared GenericTenderAttributes: fast cash, the
 * calculator display type, coin rounding and a cash discount. It only stores these values; other
 * code applies them.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CashCalculatorDisplayType;
import com.garbevia.bestring.enums.CoinRoundingMode;
import com.garbevia.bestring.enums.CoinRoundingType;
import com.google.gson.annotations.SerializedName;

public class CashTenderType extends GenericTenderAttributes {
    private boolean fastCashEnabled;
    private CashCalculatorDisplayType displayType;
    /**
     * SerializedName maps the JSON keys that start with cash onto these shorter field names; Gson
     * matches the other fields by their own names.
     */
    @SerializedName(value = "cashCoinRoundingEnabled")
    private boolean coinRoundingEnabled;
    @SerializedName(value = "cashCoinRoundingType")
    private CoinRoundingType coinRoundingType;
    @SerializedName(value = "cashCoinRoundingMode")
    private CoinRoundingMode coinRoundingMode;
    /**
     * Gson sets only the keys it finds, so a missing key leaves these booleans false and the
     * percentage at 0.0.
     */
    private boolean cashDiscountEnabled;
    private double cashDiscountPercentage;

    public boolean isFastCashEnabled() {
        return fastCashEnabled;
    }

    public void setFastCashEnabled(boolean fastCashEnabled) {
        this.fastCashEnabled = fastCashEnabled;
    }

    public CashCalculatorDisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(CashCalculatorDisplayType displayType) {
        this.displayType = displayType;
    }

    public boolean isCoinRoundingEnabled() {
        return coinRoundingEnabled;
    }

    public void setCoinRoundingEnabled(boolean coinRoundingEnabled) {
        this.coinRoundingEnabled = coinRoundingEnabled;
    }

    public CoinRoundingType getCoinRoundingType() {
        return coinRoundingType;
    }

    public void setCoinRoundingType(CoinRoundingType coinRoundingType) {
        this.coinRoundingType = coinRoundingType;
    }

    public CoinRoundingMode getCoinRoundingMode() {
        return coinRoundingMode;
    }

    public void setCoinRoundingMode(CoinRoundingMode coinRoundingMode) {
        this.coinRoundingMode = coinRoundingMode;
    }

    public boolean isCashDiscountEnabled() {
        return cashDiscountEnabled;
    }

    public void setCashDiscountEnabled(boolean cashDiscountEnabled) {
        this.cashDiscountEnabled = cashDiscountEnabled;
    }

    public double getCashDiscountPercentage() {
        return cashDiscountPercentage;
    }

    public void setCashDiscountPercentage(double cashDiscountPercentage) {
        this.cashDiscountPercentage = cashDiscountPercentage;
    }
}
