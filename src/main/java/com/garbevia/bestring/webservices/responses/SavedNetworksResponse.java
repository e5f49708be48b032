/*
 * Binds the response envelope's content to a list of SavedNetwork models.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.SavedNetwork;

import java.util.List;

public class SavedNetworksResponse extends FCSResponse<List<SavedNetwork>>
{

}
