/*
 * Outcomes of validating a card read, from VALID to BAD_READ. These constants carry no JSON codes.
 */
package com.garbevia.bestring.enums;

public enum CreditCardValidationResult{
	VALID,
	BAD_SWIPE,
	INVALID_CARD,
	EXPIRED,
	UNKNOWN_TYPE,
	TEST_CARD,
	ONLINE_ONLY_CARD,
	NON_BANK_CARD,
	DECLINED,
	MALFORMED_EXPIRATION_DATE,
	MALFORMED_NUMBER,
	MALFORMED_SERVICE_CODE,
	CLOSED_LOOP,
	ATM_CARD,
	PIN_REQUIRED,
	CASH_ONLY_CARD,
	BAD_READ
}
