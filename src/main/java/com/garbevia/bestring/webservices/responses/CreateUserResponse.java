/*
 * Binds the response envelope's content directly to a User model.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.User;

public class CreateUserResponse extends FCSResponse<User>
{
}
