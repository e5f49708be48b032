/*
 * Binds the response envelope's content to a list of EXOStation models.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.EXOStation;

import java.util.List;

public class EXOStationsResponse extends FCSResponse<List<EXOStation>>
{

}
