/*
 * Reasons an order failed: validation, or finalize declined or refused.
 */
package com.garbevia.bestring.enums;

public enum OrderErrorType {
	VALIDATION_FAILED,
	FINALIZE_DECLINED,
	FINALIZE_REFUSED
}
