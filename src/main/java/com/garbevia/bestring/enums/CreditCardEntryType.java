/*
 * How card data was entered, by hand or by swipe head, from codes 0–2.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum CreditCardEntryType {
	@SerializedName("0")
	CREDIT_MANUAL,
	@SerializedName("1")
	CREDIT_SWIPE_ENCRYPTED_HEAD, // SwipeHead Encrypted
	@SerializedName("2")
	CREDIT_SWIPE_UNENCRYPTED_HEAD // SwipeHead Unencrypted
}
