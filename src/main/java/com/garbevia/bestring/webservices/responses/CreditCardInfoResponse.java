/*
 * Binds the response envelope's content to a CreditCardInfoContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class CreditCardInfoResponse extends FCSResponse<CreditCardInfoContent>
{
}
