/*
 * Binds the response envelope's content to a UsersResponseContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class UsersResponse extends FCSResponse<UsersResponseContent>
{
}
