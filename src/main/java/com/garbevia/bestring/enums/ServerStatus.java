package com.garbevia.bestring.enums;

/**
 * Connection state between the tablet and the server.
 */
public enum ServerStatus {
    /**
     * Server or tablet internet is not reachable.
     */
    DOWN,
    /**
     * Server out of service.
     */
    OUT_OF_SERVICE,
    /**
     * Server status is unknown.
     */
    UNKNOWN,
    /**
     * Server and tablet internet are working.
     */
    UP
}
