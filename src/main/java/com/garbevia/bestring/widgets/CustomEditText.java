/*
 * Adds an input filter without dropping any already set. The current array is copied one slot
 * longer and then set back, since filters can only be replaced as a whole array.
 */
package com.garbevia.bestring.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

/** EditText whose input filters can be added one at a time, keeping those set before. */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFilter(InputFilter filter) {
        InputFilter[] filters = getFilters();
        // With two filters already set, this gives an array of three that keeps the old ones at
        // indexes 0 and 1 and puts the new one at index 2.
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[filters.length] = filter;
        setFilters(newFilters);
    }
}
