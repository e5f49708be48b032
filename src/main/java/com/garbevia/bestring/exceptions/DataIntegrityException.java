/*
 * Checked exception, so callers must catch or declare it; it carries only a message.
 */
package com.garbevia.bestring.exceptions;

/**
 * Thrown when data needed to build an order is missing or inconsistent.
 */
public class DataIntegrityException extends Exception {

    public DataIntegrityException(String message) {
        super(message);
    }
}
