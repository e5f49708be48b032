/*
 * Log entry categories, from automatic reports to user help requests.
 */
package com.garbevia.bestring.enums;

public enum LogType {
	AUTOMATIC_REPORT,
	CASHLESS_REGISTRATION,
	RFID_SCAN_FAILED,
	CARD_READ_FAILED,
	ORDER_PROCESSING,
	WALKER_FIRMWARE_UPDATED,
	NETWORK_EVENT,
	USER_HELP_REQUEST,
}
