/*
 * Renders each payment of a split sale as a label and an amount in the cart's currency. The label
 * prefers the card a payment was made with, as produced by cardNotation. It falls back to
 * splitPaymentLabel's tender name when there is no usable card number. Both helpers are public and
 * static so other payment lists can label payments the same way without an adapter.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

/**
 * Lists the payments already taken in a split sale, one row per payment with its label and
 * amount. The two static helpers name a payment the same way wherever payments are listed.
 */
public class ShoppingCartPaymentAdapter extends ArrayAdapter<OrderPayment> {
    /**
     * Row layout supplied by the caller; it must hold TextViews with ids label and amount.
     */
    private final int resourceId;

    public ShoppingCartPaymentAdapter(Context context, int resourceId, List<OrderPayment> payments) {
        super(context, resourceId, payments);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        OrderPayment payment = getItem(position);
        TextView label = view.findViewById(R.id.label);
        TextView amount = view.findViewById(R.id.amount);
        // A non-null card notation wins over every other label, so a card payment with a known
        // number never shows its tender name.
        String card = cardNotation(payment);
        // The adapter's context is cast to Activity for splitPaymentLabel, so the adapter has to
        // be built with an activity as its context.
        label.setText(getContext().getString(R.string.generic_label,
                card != null ? card : splitPaymentLabel((Activity) getContext(), payment)));
        amount.setText(DisplayPriceFormatter.format(payment.getAmount(), ShoppingCart.getInstance().getShoppingCartCurrency()));
        return view;
    }

    /**
     * The last four digits of the card a payment was made with, e.g. "•••• 1234", or null when the
     * payment is not a card payment or its card number is unknown.
     */
    public static String cardNotation(OrderPayment payment) {
        String number = null;
        // The first type in this order whose card data is non-null supplies the number; a matching
        // type with null card data falls through to the later checks. EMV and swipe data give a
        // masked card number, the other two only the last four digits.
        if (payment instanceof OrderPaymentEMV && ((OrderPaymentEMV) payment).getEmvData() != null) {
            number = ((OrderPaymentEMV) payment).getEmvData().getMaskedPAN();
        } else if (payment instanceof OrderPaymentAnywhereCommerce && ((OrderPaymentAnywhereCommerce) payment).getEmvSwipeData() != null) {
            number = ((OrderPaymentAnywhereCommerce) payment).getEmvSwipeData().getMaskedPAN();
        } else if (payment instanceof OrderPaymentCreditCard && ((OrderPaymentCreditCard) payment).getCreditCardInfo() != null) {
            number = ((OrderPaymentCreditCard) payment).getCreditCardInfo().getLastFour();
        } else if (payment instanceof CloudTabPayment && ((CloudTabPayment) payment).getCreditCardInfo() != null) {
            number = ((CloudTabPayment) payment).getCreditCardInfo().getLastFour();
        }
        // Either kind of number works because only the last four characters are kept: a masked
        // number ending in 1234 and a last four of 1234 give the same result, and anything shorter
        // than four characters returns null.
        if (number == null || number.length() < 4) {
            return null;
        }
        return "\u2022\u2022\u2022\u2022 " + number.substring(number.length() - 4);
    }

    /**
     * The name of the tender a payment was made with: the sponsor for sponsor loaded funds, the
     * promotion for a multi-product discount on a cloud tab, otherwise the tender's display name.
     */
    public static String splitPaymentLabel(Activity activity, OrderPayment payment) {
        // The sponsor name is used only when both the information and the name are present;
        // otherwise the later checks decide.
        if (payment instanceof OrderPaymentSponsorLoadedFunds
                && ((OrderPaymentSponsorLoadedFunds) payment).getSponsorLoadedFundsInformation() != null
                && ((OrderPaymentSponsorLoadedFunds) payment).getSponsorLoadedFundsInformation().getSponsorName() != null) {
            return ((OrderPaymentSponsorLoadedFunds) payment).getSponsorLoadedFundsInformation().getSponsorName();
        }
        if (payment instanceof CloudTabPayment && ((CloudTabPayment) payment).getMultiProductDiscountInformation() != null
                && ((CloudTabPayment) payment).getMultiProductDiscountInformation().getPromotionName() != null) {
            return ((CloudTabPayment) payment).getMultiProductDiscountInformation().getPromotionName();
        }
        // These two tenders take their labels from string resources, while every other type uses
        // its enum display name.
        if (payment.getType() == TenderType.SOLANA_PAY_TOKEN) {
            return activity.getString(R.string.tender_solana_pay);
        }
        if (payment.getType() == TenderType.NO_PAYMENT_NEEDED) {
            return activity.getString(R.string.tender_no_payment_needed);
        }
        return payment.getType().getDisplayName();
    }
}
