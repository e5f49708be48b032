/*
 * Subclasses ProcessPaymentResponse, so a void returns the same payment result content.
 */
package com.garbevia.bestring.webservices.responses;

public class VoidOrderResponse extends ProcessPaymentResponse
{
}
