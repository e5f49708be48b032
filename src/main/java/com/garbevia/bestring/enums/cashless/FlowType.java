/*
 * Cashless flow being run: open-loop registration or removal, or adding or refunding patron funds.
 */
package com.garbevia.bestring.enums.cashless;

public enum FlowType {
    REGISTER_OPEN_LOPP,
    DE_REGISTER_OPEN_LOOP,
    ADD_PATRON_LOADED_FUNDS,
    REFUND_PATRON_LOADED_FUNDS
}
