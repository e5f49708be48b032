/*
 * Binds each product of a combo choice to a TextView tile showing the product's toString text,
 * reusing a recycled tile when the grid offers one.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Product;

import java.util.List;

/**
 * The products a kiosk combo selection offers, as tiles of a single-choice grid; the grid marks
 * the checked tile as activated, which highlights it.
 */
public class ComboSelectionProductAdapter extends ArrayAdapter<Product> {

    public ComboSelectionProductAdapter(Context context, List<Product> products) {
        super(context, R.layout.item_standalone_combo_product, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView, because both a recycled and a freshly inflated
        // view are cast to one; inflating with attachToRoot false leaves attaching to the grid.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_standalone_combo_product, parent, false));
        // Name plus any positive price change, e.g. "Fries +1.50".
        textView.setText(getItem(position).toString());
        return textView;
    }
}
