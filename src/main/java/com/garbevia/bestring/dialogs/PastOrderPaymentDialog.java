/*
 * Shows one past order payment in a read-only alert dialog. The payment travels as a Parcelable in
 * the fragment arguments and is read back in onCreate, before onCreateDialog uses it.
 * onCreateDialog inflates the layout, binds its views through ButterKnife and fills them in. It
 * shows the email, card, UID and signature rows only when the payment has data for them.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.HistoricalOrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

public class PastOrderPaymentDialog extends DialogFragment {
    /**
     * Bundle key for the payment; newInstance writes the same literal "payment", so the two must
     * stay equal or onCreate reads null.
     */
    private static final String ARG_PAYMENT = "payment";


    @BindView(R.id.type)
    TextView typeView;
    @BindView(R.id.amount)
    TextView amountView;
    @BindView(R.id.label_last_name)
    TextView labelLastName;
    @BindView(R.id.last_name)
    TextView lastNameView;
    @BindView(R.id.label_last_four)
    TextView labelLastFour;
    @BindView(R.id.last_four)
    TextView lastFourView;
    @BindView(R.id.label_email)
    TextView labelEmail;
    @BindView(R.id.email)
    TextView emailView;
    @BindView(R.id.label_uid)
    TextView labelUid;
    @BindView(R.id.uid)
    TextView uidView;
    @BindView(R.id.label_signature)
    TextView labelSignature;
    @BindView(R.id.signature)
    ImageView signatureView;


    /**
     * Set in onCreate; onCreateDialog dereferences it and its type unchecked, so both must be
     * non-null.
     */
    private HistoricalOrderPayment mPayment;

    /**
     * Create a new instance of this fragment.
     * @param payment The payment shown by this dialog fragment.
     * @return A new instance
     */
    public static PastOrderPaymentDialog newInstance(HistoricalOrderPayment payment) {
        PastOrderPaymentDialog dialog = new PastOrderPaymentDialog();
        // Lets a back press or an outside tap dismiss the dialog; the builder below repeats this
        // on the AlertDialog itself.
        dialog.setCancelable(true);
        Bundle args = new Bundle();
        args.putParcelable("payment", payment);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in onCreateDialog because onCreate runs first in the fragment
        // lifecycle.
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because AlertDialog places the view through setView.
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_past_order_payment, null);
        // Fills the @BindView fields above; every later view access depends on this running first.
        ButterKnife.bind(this, dialogContent);
        typeView.setText(mPayment.getType().toString());
        // The currency comes from the current ShoppingCart singleton, not from the payment, so
        // amounts show in the cart's present currency.
        amountView.setText(DisplayPriceFormatter.format(mPayment.getAmount(), ShoppingCart.getInstance().getShoppingCartCurrency()));
        // Null and empty email are treated alike; the email row is only ever made visible here and
        // otherwise keeps the layout's visibility.
        if (mPayment.getEmail() != null && !mPayment.getEmail().isEmpty()) {
            emailView.setText(mPayment.getEmail());
            labelEmail.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.VISIBLE);
        }

        // Payment types other than the three cases show neither the card rows nor the UID row.
        switch (mPayment.getType()) {
            case CREDIT_SWIPE:
            case CREDIT_MANUAL:
                labelLastName.setVisibility(View.VISIBLE);
                lastNameView.setVisibility(View.VISIBLE);
                labelLastFour.setVisibility(View.VISIBLE);
                lastFourView.setVisibility(View.VISIBLE);
                lastNameView.setText(mPayment.getCreditCardName());
                lastFourView.setText(mPayment.getCreditCardLastFour());
                break;
            case OPEN_LOOP:
                labelUid.setVisibility(View.VISIBLE);
                uidView.setVisibility(View.VISIBLE);
                uidView.setText(mPayment.getUid());
                break;
        }

        // Base64.DEFAULT decoding throws IllegalArgumentException on malformed input; if the bytes
        // are not a decodable image, decodeByteArray returns null and the ImageView shows no
        // bitmap.
        if (mPayment.getSignature() != null && !mPayment.getSignature().isEmpty()) {
            labelSignature.setVisibility(View.VISIBLE);
            signatureView.setVisibility(View.VISIBLE);
            byte[] decodedString = Base64.decode(mPayment.getSignature(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            signatureView.setImageBitmap(decodedByte);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_payment_details)
                .setView(dialogContent)
                .setCancelable(true);

        return builder.create();
    }
}
