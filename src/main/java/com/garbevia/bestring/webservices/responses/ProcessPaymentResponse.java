/*
 * Binds the envelope's content to ProcessPaymentResponseContent; VoidOrderResponse reuses it by
 * subclassing.
 */
package com.garbevia.bestring.webservices.responses;

public class ProcessPaymentResponse extends FCSResponse<ProcessPaymentResponseContent>
{

}
