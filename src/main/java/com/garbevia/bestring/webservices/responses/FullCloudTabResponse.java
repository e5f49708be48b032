/*
 * Binds the response envelope's content to one FullCloudTabContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class FullCloudTabResponse extends FCSResponse<FullCloudTabContent>
{
}
