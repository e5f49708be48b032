// Stands in for Keyczar's org.keyczar.exceptions.KeyczarException (Keyczar is not served by any registry).
package org.keyczar.exceptions;

public class KeyczarException extends Exception {
    public KeyczarException(String message) {
        super(message);
    }

    public KeyczarException(String message, Throwable cause) {
        super(message, cause);
    }
}
