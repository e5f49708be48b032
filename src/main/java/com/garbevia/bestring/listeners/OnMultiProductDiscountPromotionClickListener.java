/*
 * Callback that receives the multi-product discount promotion that was clicked in a displayed
 * list.
 */
package com.garbevia.bestring.listeners;

import com.garbevia.bestring.models.DisplayMultiProductDiscountPromotion;

public interface OnMultiProductDiscountPromotionClickListener {
    void onMultiProductDiscountPromotionClick(DisplayMultiProductDiscountPromotion displayMultiProductDiscountPromotion);
}
