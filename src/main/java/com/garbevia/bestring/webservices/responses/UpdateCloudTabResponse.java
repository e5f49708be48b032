/*
 * Binds the envelope's content to a single boxed Long, which can be null.
 */
package com.garbevia.bestring.webservices.responses;

public class UpdateCloudTabResponse extends FCSResponse<Long>
{
}
