package com.garbevia.bestring.webservices.responses;

/**
 * Content of OrderStatusResponse. No code reads any field of it, so it declares none.
 */
public class OrderStatusResponseContent
{
}
