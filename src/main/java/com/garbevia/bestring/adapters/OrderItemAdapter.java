/*
 * Renders each OrderItem as a list row showing quantity and description, a status text, the
 * formatted total price and, for discounted items, a discount summary. getView reuses a recycled
 * row when it gets one, keeping the row's ViewHolder in the view tag; otherwise it inflates
 * resourceId and binds a new holder through ButterKnife. Prices use the currency of the
 * ShoppingCart singleton, so that cart must be set up before rows are drawn.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.OrderItemDiscount;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.List;

public class OrderItemAdapter extends ArrayAdapter<OrderItem> {

    private static final String TAG = OrderItemAdapter.class.getName();

    /**
     * Rows are inflated from this id in getView, so the layout must contain the four ids that
     * ViewHolder binds.
     */
    private int resourceId;
    private String cashDiscountName;
    /**
     * When true, rows alternate their background: odd positions get the dark colour and even
     * positions the light one, so position 3 is dark. When false, the background is never touched.
     */
    private boolean changeRowColor;

    public OrderItemAdapter(Context context, int resource, List<OrderItem> objects, String cashDiscountName, boolean changeRowColor) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.cashDiscountName = cashDiscountName;
        this.changeRowColor = changeRowColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The row is inflated with no parent, so the inflate call generates no layout params
            // for the root.
            convertView = inflater.inflate(resourceId, null, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // This works for both new and recycled rows, because the holder was stored in the tag when
        // the row was first inflated.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        OrderItem item = getItem(position);

        if (changeRowColor) {
            if (position % 2 == 1) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.shopping_cart_item_background_dark));
            } else {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.shopping_cart_item_background_light));
            }
        }

        holder.itemName.setText(getContext().getString(R.string.shopping_cart_item_name, item.getQuantity(), item.getCustomDescription()));

        if (item.getStatus() == ProductStatus.DISCOUNTED) {
            // Do we want to hide all discounts? Only do this when there is 1 discount and it is a 0 dollar Bundle Discount
            boolean hideAllDiscounts = false;
            // Only a single BUNDLE_DISCOUNTED discount with a zero amount hides the line.
            // compareTo treats 0.00 and 0 as equal. Two discounts, a discount of another type, or
            // a null amount all show the summary.
            if (item.getDiscounts() != null && item.getDiscounts().size() == 1) {
                OrderItemDiscount discount = item.getDiscounts().get(0);
                if (discount.getType() == DiscountType.BUNDLE_DISCOUNTED && discount.getAmount() != null && discount.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                    hideAllDiscounts = true;
                }
            }

            if (hideAllDiscounts) {
                holder.itemDiscounts.setVisibility(View.GONE);
            } else {
                holder.itemDiscounts.setVisibility(View.VISIBLE);
                holder.itemDiscounts.setText(item.getDiscountsAsString(getContext(), cashDiscountName));
            }
        } else {
            // GONE is set explicitly so that a recycled row does not keep an earlier item's
            // discount text visible.
            holder.itemDiscounts.setVisibility(View.GONE);
        }
        int statusResId = item.getStatus().getStringResourceId();
        // An id of 0 means the status has no string. Any other id that fails to resolve is caught
        // and shown as Unknown, so the list does not crash.
        if (statusResId == 0) {
            // Statuses without a string resource are shown as deleted
            holder.itemStatus.setText("Deleted");
        } else {
            try {
                String status = getContext().getString(statusResId);
                holder.itemStatus.setText(status);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "String resource ID not found: " + statusResId);
                holder.itemStatus.setText("Unknown");
            }
        }
        String priceString = DisplayPriceFormatter.format(item.getTotalPrice(), ShoppingCart.getInstance().getShoppingCartCurrency());
        holder.itemPrice.setText(priceString);

        return convertView;
    }

    class ViewHolder {

        @BindView(R.id.item_name)       TextView itemName;
        @BindView(R.id.item_status)     TextView itemStatus;
        @BindView(R.id.item_price)      TextView itemPrice;
        @BindView(R.id.item_discounts)  TextView itemDiscounts;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
