/*
 * Binds the response envelope's content to an OrderStatusResponseContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class OrderStatusResponse extends FCSResponse<OrderStatusResponseContent>
{

}
