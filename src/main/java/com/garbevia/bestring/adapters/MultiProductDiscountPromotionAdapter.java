/*
 * Renders a grid or list of multi-product discount promotions. Each entry shows the promotion
 * name, a counter button, and a clickable area that passes the promotion to the listener. getView
 * reuses the holder kept in the view tag and then fills it from the item. How the counter is
 * displayed depends on the portrait_only resource flag and on whether the counter is above zero.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.OnMultiProductDiscountPromotionClickListener;
import com.garbevia.bestring.models.DisplayMultiProductDiscountPromotion;

import java.util.List;

public class MultiProductDiscountPromotionAdapter extends ArrayAdapter<DisplayMultiProductDiscountPromotion> {

    private int resourceId;
    private OnMultiProductDiscountPromotionClickListener onMultiProductDiscountPromotionClickListener;

    public MultiProductDiscountPromotionAdapter (Context context, int resource, List<DisplayMultiProductDiscountPromotion> objects, OnMultiProductDiscountPromotionClickListener onMultiProductDiscountPromotionClickListener) {
        super(context, resource, objects);
        resourceId = resource;
        this.onMultiProductDiscountPromotionClickListener = onMultiProductDiscountPromotionClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MultiProductDiscountPromotionAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null, false);
            holder = new MultiProductDiscountPromotionAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MultiProductDiscountPromotionAdapter.ViewHolder) convertView.getTag();
        }

        final DisplayMultiProductDiscountPromotion displayMultiProductDiscountPromotion = getItem(position);

        // An entry with no item or no promotion is left untouched, including a recycled row's
        // visibility and click handler.
        if (displayMultiProductDiscountPromotion != null && displayMultiProductDiscountPromotion.getMultiProductDiscountPromotion() != null) {

            holder.multiProductDiscountPromotionLayout.setVisibility(View.VISIBLE);

            holder.multiProductDiscountPromotionName.setText(displayMultiProductDiscountPromotion.getMultiProductDiscountPromotion().getName());

            holder.multiProductDiscountPromotionName.setGravity(Gravity.CENTER);

            // The counter is always written as text, so zero shows as "0".
            holder.btnGroupCount.setText(String.valueOf(displayMultiProductDiscountPromotion.getCounter()));

            // The button is disabled when the counter is zero or below.
            holder.btnGroupCount.setEnabled(displayMultiProductDiscountPromotion.getCounter() > 0);

            // On devices flagged portrait_only, the counter's text size comes from a dimension
            // given in pixels, which replaces the size from the layout.
            if (getContext().getResources().getBoolean(R.bool.portrait_only)) {

                float textSize = getContext().getResources().getDimension(R.dimen.multi_product_discount_promotion_counter_text_size);

                holder.btnGroupCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            }

            // Devices flagged portrait_only hide the counter at zero, using GONE so it takes no
            // space. Other devices always show it, disabled when it is zero.
            if (getContext().getResources().getBoolean(R.bool.portrait_only)) {

                if (displayMultiProductDiscountPromotion.getCounter() > 0) {

                    holder.btnGroupCount.setVisibility(View.VISIBLE);

                } else {

                    holder.btnGroupCount.setVisibility(View.GONE);

                }

            } else {

                holder.btnGroupCount.setVisibility(View.VISIBLE);

            }

            // A new click listener is set on each bind, so a recycled row reports the promotion at
            // its current position rather than an older one.
            holder.btnMultiProductDiscountPromotion.setOnClickListener(v -> onMultiProductDiscountPromotionClickListener.onMultiProductDiscountPromotionClick(displayMultiProductDiscountPromotion));

        }

        return convertView;
    }

    class ViewHolder
    {

        @BindView(R.id.multi_product_discount_promotion_layout)
        LinearLayout multiProductDiscountPromotionLayout;

        @BindView(R.id.multi_product_discount_promotion_name)
        TextView multiProductDiscountPromotionName;

        @BindView(R.id.group_count)
        Button btnGroupCount;

        @BindView(R.id.btn_multi_product_discount_promotion)
        LinearLayout btnMultiProductDiscountPromotion;

        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
