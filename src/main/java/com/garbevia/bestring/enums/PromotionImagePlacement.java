/*
 * Screen and sponsor-match case for showing a promotion image; Gson codes the tip-screen cases "0"
 * and "1" and the thank-you-screen cases "2" and "3".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum PromotionImagePlacement {
    @SerializedName("0")
    TIP_SCREEN_MISMATCH_SPONSOR,
    @SerializedName("1")
    TIP_SCREEN_MATCH_SPONSOR,
    @SerializedName("2")
    THANK_YOU_SCREEN_MISMATCH_SPONSOR,
    @SerializedName("3")
    THANK_YOU_SCREEN_MATCH_SPONSOR


}
