/*
 * Gives each row of an array-backed list a striped background: the base adapter builds the row
 * exactly as usual, then odd positions get the light list color and even positions the dark one.
 * Every constructor passes its arguments straight to the matching base constructor.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garbevia.bestring.R;

import java.util.List;

public class AlternateColorAdapter<T> extends ArrayAdapter<T> {

    public AlternateColorAdapter(Context context, int resource) {
        super(context, resource);
    }

    public AlternateColorAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public AlternateColorAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public AlternateColorAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public AlternateColorAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public AlternateColorAdapter(Context context, int resource, int textViewResourceId,
                                 List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both branches set a background because the base adapter may hand back a recycled row
        // that still carries the other color. For example, position 0 gets dark, position 1 light
        // and position 2 dark.
        View view = super.getView(position, convertView, parent);
        if (position % 2 == 1) {
            view.setBackgroundResource(R.color.list_view_item_background_light);
        } else {
            view.setBackgroundResource(R.color.list_view_item_background_dark);
        }
        return view;
    }
}
