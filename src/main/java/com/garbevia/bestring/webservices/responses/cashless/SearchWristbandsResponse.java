/*
 * Response wrapper whose payload is a list of CashlessTagSummary entries, adding no members.
 */
package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.models.cashlessapp.CashlessTagSummary;
import com.garbevia.bestring.webservices.responses.FCSResponse;

import java.util.ArrayList;

public class SearchWristbandsResponse extends FCSResponse<ArrayList<CashlessTagSummary>> {
}
