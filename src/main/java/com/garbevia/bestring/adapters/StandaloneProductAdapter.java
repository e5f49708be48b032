/*
 * Binds each DisplayProduct to a recycled or newly inflated tile, using the wrapped Product for
 * the display name, the display price and the picture URL. The price is formatted with the
 * currency of the menu held by the ShoppingCart singleton, read again on every bind.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Kiosk product grid: picture (when the product has one), name and price. Taps are handled by
 * the grid's item click listener, so the tiles themselves are not clickable.
 */
public class StandaloneProductAdapter extends ArrayAdapter<DisplayProduct> {

    public StandaloneProductAdapter(Context context, List<DisplayProduct> displayProducts) {
        super(context, R.layout.item_standalone_product, displayProducts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile keeps whatever the previous product set, so every field below is set
        // again, including the image visibility.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_standalone_product, parent, false);
        Product product = getItem(position).getProduct();
        ((TextView) view.findViewById(R.id.product_name)).setText(product.getDisplayName());
        ((TextView) view.findViewById(R.id.product_price)).setText(DisplayPriceFormatter.format(product.getDisplayPrice(),
                ShoppingCart.getInstance().getMenu().getCurrency()));

        // A blank URL counts as no picture; a failed load shows the placeholder.
        ImageView imageView = view.findViewById(R.id.product_image);
        // Visibility is set in both branches because a recycled tile may come from a product that
        // had the other case.
        if (product.getImageURL() != null && !product.getImageURL().trim().isEmpty()) {
            // Picasso cancels any earlier request aimed at the same ImageView, so a recycled tile
            // does not get the previous product's picture late.
            Picasso.get().load(product.getImageURL()).error(R.drawable.placeholder_image_product).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the empty image takes no space in the tile.
            imageView.setVisibility(View.GONE);
        }
        return view;
    }
}
