/*
 * Renders each applied custom fee as a label and amount row. A percentage fee gets its rate
 * appended to the name, and the label goes through the generic_label format. The amount is the fee
 * already worked out, formatted in the cart's currency.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CustomFeeType;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

/**
 * One row per custom fee charged on the order: its name (with the rate for a percentage fee)
 * and the amount it came to.
 */
public class ShoppingCartCustomFeeAdapter extends ArrayAdapter<AppliedCustomFee> {
    private final int resourceId;

    public ShoppingCartCustomFeeAdapter(Activity activity, int resourceId, List<AppliedCustomFee> customFees) {
        super(activity, resourceId, customFees);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        AppliedCustomFee customFee = getItem(position);
        TextView label = view.findViewById(R.id.label);
        TextView amount = view.findViewById(R.id.amount);
        String name = customFee.getName();
        // Only percentage fees show their rate; other types show the name alone.
        if (customFee.getType() == CustomFeeType.PERCENTAGE) {
            // stripTrailingZeros drops padding, so 7.50 shows as 7.5. toPlainString keeps 10.00 as
            // 10 instead of the 1E+1 that stripTrailingZeros alone would print.
            name = name + " (" + getContext().getString(R.string.decimal_percentage,
                    customFee.getValue().stripTrailingZeros().toPlainString()) + ")";
        }
        label.setText(getContext().getString(R.string.generic_label, name));
        amount.setText(DisplayPriceFormatter.format(customFee.getFeeAmount(), ShoppingCart.getInstance().getShoppingCartCurrency()));
        return view;
    }
}
