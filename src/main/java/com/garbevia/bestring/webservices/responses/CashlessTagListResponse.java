/*
 * Binds the response envelope's content field to a CashlessTagListContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class CashlessTagListResponse extends FCSResponse<CashlessTagListContent>
{
}
