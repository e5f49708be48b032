/*
 * Response wrapper whose payload type is AuthenticationContent, adding no members.
 */
package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.webservices.responses.FCSResponse;

public class AuthenticationResponse extends FCSResponse<AuthenticationContent> {
}
