package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Serialized as "0" to "2". The order of the values does not matter to Gson.
 */
public enum ChipCardValidationType {
	@SerializedName("0")
	PIN,      // Request pin for transaction
	@SerializedName("1")
	SIGNATURE,// Request sign for transaction
	@SerializedName("2")
	NOT_AVAILABLE // Allow transaction without cardholder information
}
