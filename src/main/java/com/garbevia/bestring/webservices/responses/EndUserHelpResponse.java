/*
 * Binds the response envelope's content to an EndUserHelpContent model.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.EndUserHelpContent;

public class EndUserHelpResponse extends FCSResponse<EndUserHelpContent>
{

}
