/*
 * Card brands decoded from codes 0–6, each with an icon resource id.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum CreditCardType{
	@SerializedName("0")
	VISA (R.drawable.ic_visa),
	@SerializedName("1")
	MASTER_CARD (R.drawable.ic_mastercard),
	@SerializedName("2")
	DISCOVER (R.drawable.ic_discover),
	@SerializedName("3")
	AMERICAN_EXPRESS (R.drawable.ic_amex),
	/**
	 * UNKNOWN uses the cash icon. VENMO holds 0, which is no valid resource, so a caller must
	 * check for 0 before loading it.
	 */
	@SerializedName("4")
	UNKNOWN (R.drawable.ic_cash),
	@SerializedName("5")
	PAYPAL (R.drawable.ic_paypal),
	@SerializedName("6")
	VENMO (0);

	private final int iconResourceId;

	CreditCardType(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}
}
