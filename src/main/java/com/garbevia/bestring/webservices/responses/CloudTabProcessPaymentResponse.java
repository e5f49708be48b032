/*
 * Binds the response envelope's content to a ProcessCloudTabPaymentResponseContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class CloudTabProcessPaymentResponse extends FCSResponse<ProcessCloudTabPaymentResponseContent>
{
}
