/*
 * Fills each row of the filtered product list with the product's display name and its display
 * price, formatted in the shopping cart's current currency. The row layout comes from the caller
 * and is reused through convertView.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

/**
 * Rows of the products left after the attribute filters of ProductAttributeSetDialog: name and
 * price. The list view keeps the checked row, which the dialog reads back as the chosen product.
 */
public class FilteredProductListAdapter extends ArrayAdapter<Product> {
    /**
     * Row layout passed by the caller; it must contain the product_name and product_price
     * TextViews.
     */
    private final int resourceId;

    public FilteredProductListAdapter(Activity activity, int resource, List<Product> objects) {
        super(activity, resource, objects);
        this.resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Inflates only when the list has no recycled row to offer; otherwise the old row is
        // filled again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }

        Product product = getItem(position);
        TextView nameView = convertView.findViewById(R.id.product_name);
        TextView priceView = convertView.findViewById(R.id.product_price);
        nameView.setText(product.getDisplayName());
        // The currency is read from the ShoppingCart singleton on every bind.
        priceView.setText(DisplayPriceFormatter.format(product.getDisplayPrice(),
                ShoppingCart.getInstance().getShoppingCartCurrency()));

        return convertView;
    }
}
