/*
 * Binds the envelope's content to a list of ProcessPaymentResponseContent results, one object per
 * entry.
 */
package com.garbevia.bestring.webservices.responses;

import java.util.List;

public class OpenOrderFinalizeResponse extends FCSResponse<List<ProcessPaymentResponseContent>>
{
}
