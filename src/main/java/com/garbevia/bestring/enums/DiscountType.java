/*
 * Discount kinds decoded from codes 0–11, each mapped to a label string resource.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum DiscountType {
	//comp, spilled , employee discount
	@SerializedName("0") COMPLIMENTARY(R.string.discount_type_comp),
	/**
	 * Declaration order matches the codes, so each ordinal equals its JSON code; e.g.
	 * BUNDLE_DISCOUNTED is 10 both ways.
	 */
	@SerializedName("1") SPILLED(R.string.discount_type_spill),
	@SerializedName("2") EMPLOYEE_DISCOUNTED(R.string.discount_type_employee_discount),
	@SerializedName("3") TAB_DISCOUNTED(R.string.discount_type_tab_discount),
	@SerializedName("4") TOKEN_DISCOUNTED(R.string.discount_type_token_discount),
	@SerializedName("5") COUPON_DISCOUNTED(R.string.discount_type_coupon_discount),
	@SerializedName("6") CASH_DISCOUNTED(R.string.discount_type_cash_discount),
	/**
	 * NO_DISCOUNT holds 0 instead of a string resource, so a caller must check for 0 before
	 * looking up its label.
	 */
	@SerializedName("7") NO_DISCOUNT(0),
	@SerializedName("8") COMBO_DISCOUNTED(R.string.discount_type_combo_discount),
	@SerializedName("9") SFT_DISCOUNTED(R.string.discount_type_sft_discount),
	@SerializedName("10") BUNDLE_DISCOUNTED(R.string.discount_type_multi_product_discount),
	@SerializedName("11") GIFT_WITH_PURCHASE_DISCOUNTED(R.string.discount_type_gwp);

	private final int stringResourceId;

	DiscountType(int stringResourceId) {
		this.stringResourceId = stringResourceId;
	}

	public int getStringResourceId() {
		return stringResourceId;
	}
}
