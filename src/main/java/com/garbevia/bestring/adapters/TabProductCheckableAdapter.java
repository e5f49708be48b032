/*
 * Shows each TabProduct as a checkbox whose label is the product's toString text and whose state
 * comes from isChecked. Rows are recycled, and each bind sets both values again from the model.
 * The checkbox state is only read from the product here and never written back to it.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.TabProduct;

import java.util.List;

public class TabProductCheckableAdapter extends ArrayAdapter<TabProduct> {

    public TabProductCheckableAdapter(Context context, List<TabProduct> tabProducts) {
        super(context, R.layout.item_select_print_product, tabProducts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the root layout params of the inflated view are not applied
            // against the list.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_print_product, null, false);
        }
        CheckBox checkBox = convertView.findViewById(R.id.check_box);
        TabProduct product = getItem(position);
        // A null item leaves the recycled row with its previous text and check state.
        if (product != null) {
            checkBox.setText(product.toString());
            checkBox.setChecked(product.isChecked());

        }
        return convertView;
    }
}
