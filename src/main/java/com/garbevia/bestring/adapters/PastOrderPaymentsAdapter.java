/*
 * Lists HistoricalOrderPayment entries in a RecyclerView, each row showing the payment type's
 * display name and its amount formatted in the ShoppingCart singleton's currency. Tapping a row
 * passes the holder's adapter position to a listener created in onCreateViewHolder. That listener
 * looks the payment up in the same list and opens a PastOrderPaymentDialog for it.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.dialogs.PastOrderPaymentDialog;
import com.garbevia.bestring.models.HistoricalOrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

public class PastOrderPaymentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The list is kept by reference, so changes the caller makes to it appear once the adapter is
     * notified.
     */
    private List<HistoricalOrderPayment> mPayments;

    public PastOrderPaymentsAdapter(Context context, List<HistoricalOrderPayment> payments) {
        mContext = context;
        mPayments = payments;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_past_order_payment, parent, false);
        // The payment is looked up from the position at click time, not when the holder is
        // created, so a recycled holder opens the payment it currently shows. mContext must be an
        // Activity for the cast that reaches its fragment manager.
        ViewHolder vh = new ViewHolder(v, position -> {
            HistoricalOrderPayment payment = mPayments.get(position);
            PastOrderPaymentDialog paymentDialog = PastOrderPaymentDialog.newInstance(payment);
            paymentDialog.show(((Activity) mContext).getFragmentManager(), "PastOrderPaymentDialog");
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoricalOrderPayment payment = mPayments.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.mTypeView.setText(payment.getType().getDisplayName());
        vh.mAmountView.setText(mContext.getString(R.string.label_amount_value, DisplayPriceFormatter.format(payment.getAmount(), ShoppingCart.getInstance().getShoppingCartCurrency())));
    }

    @Override
    public int getItemCount() {
        return mPayments.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.type)    TextView mTypeView;
        @BindView(R.id.amount)  TextView mAmountView;

        OnPaymentClickListener mListener;

        public ViewHolder(View v, OnPaymentClickListener listener) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(this);
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current position in the adapter, which the
            // listener uses as an index into mPayments.
            mListener.onPaymentClick(getAdapterPosition());
        }

        interface OnPaymentClickListener {
            void onPaymentClick(int position);
        }

    }

}
