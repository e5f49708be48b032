/*
 * Response wrapper carrying a single CashlessTag payload; it declares nothing beyond the generic
 * parent.
 */
package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.webservices.responses.FCSResponse;

public class SearchUidResponse extends FCSResponse<CashlessTag> {
}
