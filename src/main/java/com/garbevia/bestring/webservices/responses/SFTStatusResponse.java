/*
 * Binds the response envelope's content to an SFTStatusResponseContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class SFTStatusResponse extends FCSResponse<SFTStatusResponseContent>
{

}
