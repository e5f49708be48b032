/*
 * Collects order validation errors. Any added message turns the result invalid for good, and all
 * messages can be joined into one line.
 */
package com.garbevia.bestring.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of checking an order before it is sent: valid, or the list of problems found.
 */
public class ValidationResult {
    private boolean valid;
    private final List<String> errorMessages;

    public ValidationResult() {
        // Starts valid with an empty ArrayList, which addErrorMessage can append to.
        this(true, new ArrayList<>());
    }

    /**
     * The list is kept, not copied, and addErrorMessage appends to it, so it must be mutable.
     * Passing false with an empty list gives an invalid result with no messages.
     */
    public ValidationResult(boolean valid, List<String> errorMessages) {
        this.valid = valid;
        this.errorMessages = errorMessages;
    }

    /**
     * Any error makes the result invalid.
     */
    public void addErrorMessage(String errorMessage) {
        errorMessages.add(errorMessage);
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * All messages in one line, separated by "; ".
     */
    public String getAllErrorMessages() {
        // Messages "Card expired" and "No items" give "Card expired; No items".
        return String.join("; ", errorMessages);
    }
}
