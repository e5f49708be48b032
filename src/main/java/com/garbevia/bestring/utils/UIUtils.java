/*
 * Builds a two-state background for product buttons. When pressed it uses a fixed color resource,
 * and in every other state it uses the caller's color string. Both states share the stroke width,
 * transparent stroke and corner radius taken from dimension resources.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.garbevia.bestring.R;

public class UIUtils {

    public static StateListDrawable getProductButtonSelector(Context context, String productButtonColor) {
        GradientDrawable pressedDrawable = new GradientDrawable();
        // The cast to int drops any fractional pixels from the dimension.
        pressedDrawable.setStroke((int) context.getResources().getDimension(R.dimen.product_background_stroke),
                Color.TRANSPARENT);
        pressedDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.product_background_corner_radius));
        pressedDrawable.setColor(context.getResources().getColor(R.color.btn_product_background_pressed));

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setStroke((int) context.getResources().getDimension(R.dimen.product_background_stroke),
                Color.TRANSPARENT);
        defaultDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.product_background_corner_radius));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading '#' that is not a known color name.
        defaultDrawable.setColor(Color.parseColor(productButtonColor));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first entry that matches. The empty state set matches every
        // state, so it has to be added after the pressed entry, or the pressed look never shows.
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[] {}, defaultDrawable);

        return stateListDrawable;
    }
}
