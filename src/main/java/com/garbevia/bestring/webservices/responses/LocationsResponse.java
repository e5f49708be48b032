/*
 * Binds the response envelope's content to a list of Location models.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.Location;

import java.util.List;

public class LocationsResponse extends FCSResponse<List<Location>>
{

}
