/*
 * Binds the response envelope's content directly to one Location model.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.Location;

public class LocationResponse extends FCSResponse<Location>
{

}
