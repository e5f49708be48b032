package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.enums.ServerStatus;

/**
 * This one is special, the content is the actual value.
 */
public class ServerHealthResponse
{
    /**
     * Does not extend FCSResponse, so there is no code, message or content wrapper; status is the
     * whole body.
     */
    public ServerStatus status;
}
