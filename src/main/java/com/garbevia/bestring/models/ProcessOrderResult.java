/*
 * Reports how an order or payment send ended. The type is always set, and each constructor fills
 * one shape of extra data: none, a message, or an approved order's id and reference.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.ProcessOrderResultType;

/**
 * Outcome of sending an order or payment. message carries the server's text, or for an approved
 * chip payment the Base64 EMV response for the card; orderId and reference are the server's ids
 * of an approved order.
 */
public class ProcessOrderResult {
    /**
     * Final and set by every constructor, so a result's type never changes.
     */
    private final ProcessOrderResultType type;
    private String message;
    private long orderId;
    private String reference;

    /**
     * Carries only the type; message stays null, orderId 0 and reference null.
     */
    public ProcessOrderResult(ProcessOrderResultType type) {
        this.type = type;
    }

    /**
     * Carries a message; orderId stays 0 and reference null.
     */
    public ProcessOrderResult(ProcessOrderResultType type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Carries an approved order's ids; message stays null.
     */
    public ProcessOrderResult(ProcessOrderResultType type, long orderId, String reference) {
        this.type = type;
        this.orderId = orderId;
        this.reference = reference;
    }

    public ProcessOrderResultType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
