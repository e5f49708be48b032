/*
 * Display mode of the cash calculator, from JSON codes 0 and 1.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum CashCalculatorDisplayType {
	@SerializedName("0")INPUT,
	@SerializedName("1")DENOMINATION_BUTTONS
}
