/*
 * Binds the response envelope's content field to a CloudTabListContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class CloudTabListResponse extends FCSResponse<CloudTabListContent>
{
}
