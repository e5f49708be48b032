/*
 * Whether a card was accepted or declined, from codes 0 and 1.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum CreditCardStatus {
	@SerializedName("0")
	ACCEPTED,
	@SerializedName("1")
	DECLINED
}
