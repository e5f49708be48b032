/*
 * Renders one row per applied multi-product discount promotion, showing its name and the discount
 * amount in the shopping cart's currency. Percentage promotions also show the rate. A recycled
 * row's holder is reused through the view tag.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.models.DisplayMultiProductDiscountPromotion;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.List;

public class MultiProductDiscountAdapter extends ArrayAdapter<DisplayMultiProductDiscountPromotion> {

    private int resourceId;

    public MultiProductDiscountAdapter(Context context, int resource, List<DisplayMultiProductDiscountPromotion> objects) {

        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // Inflated with no parent, as in the other list adapters here.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        DisplayMultiProductDiscountPromotion displayMultiProductDiscountPromotion = getItem(position);

        // A null item leaves a recycled row's old text in place.
        if (displayMultiProductDiscountPromotion != null) {

            // getMultiProductDiscountPromotion() must not be null here. Only the name may be null,
            // and then a fixed label is used instead.
            String displayMultiProductDiscountPromotionName = displayMultiProductDiscountPromotion.getMultiProductDiscountPromotion().getName();

            holder.label.setText(displayMultiProductDiscountPromotionName != null ? displayMultiProductDiscountPromotionName : "Multi Product Discount");

            // The amount shown is the cached value held on the display object. It is not worked
            // out again here.
            BigDecimal discountAmount = displayMultiProductDiscountPromotion.getCachedDiscountAmount();

            PromotionAmountType promotionAmountType = displayMultiProductDiscountPromotion.getMultiProductDiscountPromotion().getAmountType();

            // For a percentage promotion, the formatted amount is followed by the rate, so a
            // percentage of 10 shows as the amount then "(10%)". Any other amount type shows only
            // the amount.
            if (promotionAmountType == PromotionAmountType.PERCENTAGE) {
                holder.amount.setText(DisplayPriceFormatter.format(discountAmount, ShoppingCart.getInstance().getShoppingCartCurrency()) + " (" + displayMultiProductDiscountPromotion.getMultiProductDiscountPromotion().getPercentage() + "%)");
            } else {
                holder.amount.setText(DisplayPriceFormatter.format(discountAmount, ShoppingCart.getInstance().getShoppingCartCurrency()));
            }

        }

        return convertView;
    }

    class ViewHolder {

        @BindView(R.id.multi_product_discount_item_label)
        TextView label;

        @BindView(R.id.multi_product_discount_item_amount)
        TextView amount;

        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
