/*
 * Binds the response envelope's content to a MenusResponseContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class MenusResponse extends FCSResponse<MenusResponseContent>
{

}
