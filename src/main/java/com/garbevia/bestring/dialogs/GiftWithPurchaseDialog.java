package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

/**
 * Non-cancelable gift prompt. With several gift IDs it offers radio choices and Refill; otherwise
 * it shows a single "added to cart" message.
 */
public class GiftWithPurchaseDialog extends DialogFragment {
    private static final String ARG_PROMOTION_NAME = "promotionName";
    private static final String ARG_PRODUCT_NAME = "productName";
    private static final String ARG_GIFT_PRODUCT_IDS = "giftProductIds";
    private static final String ARG_GIFT_PRODUCT_NAMES = "giftProductNames";

    @BindView(R.id.message)
    TextView messageView;
    @BindView(R.id.radio_group_gifts)
    RadioGroup radioGroupGifts;
    @BindView(R.id.btn_no_thanks)
    Button btnNoThanks;
    @BindView(R.id.btn_refill)
    Button btnRefill;
    @BindView(R.id.btn_accept)
    Button btnAccept;

    /**
     * The listener stays null when the host activity does not implement the interface; the buttons
     * then only dismiss.
     */
    private GiftWithPurchaseDialogListener listener;

    public interface GiftWithPurchaseDialogListener {
        /** giftProductId is the product ID of the gift to add to cart, or -1 if none. */
        void onGiftAccepted(long giftProductId);
        void onGiftDeclined();
        /** giftProductId is the product ID of the gift to refill, or -1 if none. */
        void onGiftRefilled(long giftProductId);
    }

    /**
     * Creates a new dialog for one or more gifts.
     * When giftProductIds has more than one entry, the user selects one gift via radio buttons.
     */
    public static GiftWithPurchaseDialog newInstance(String promotionName, long[] giftProductIds, String[] giftProductNames) {
        GiftWithPurchaseDialog fragment = new GiftWithPurchaseDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PROMOTION_NAME, promotionName);
        // Ids and names are paired by index; a missing name shows as empty text.
        args.putLongArray(ARG_GIFT_PRODUCT_IDS, giftProductIds);
        args.putStringArray(ARG_GIFT_PRODUCT_NAMES, giftProductNames);
        fragment.setArguments(args);
        // The user must answer with one of the buttons.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Creates a new dialog for a single gift shown by name.
     * @param productName name of the single gift product
     */
    @Deprecated
    public static GiftWithPurchaseDialog newInstance(String promotionName, String productName) {
        GiftWithPurchaseDialog fragment = new GiftWithPurchaseDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PROMOTION_NAME, promotionName);
        args.putString(ARG_PRODUCT_NAME, productName);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GiftWithPurchaseDialogListener) {
            listener = (GiftWithPurchaseDialogListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_gift_with_purchase, null);
        ButterKnife.bind(this, view);

        Bundle args = getArguments();
        long[] giftProductIds = args.getLongArray(ARG_GIFT_PRODUCT_IDS);
        String[] giftProductNames = args.getStringArray(ARG_GIFT_PRODUCT_NAMES);

        // Multi-gift mode applies only with more than one ID; a single ID or none uses the message
        // path.
        if (giftProductIds != null && giftProductIds.length > 1) {
            // Multi-gift mode: show radio buttons and the refill button, hide the static message
            messageView.setVisibility(View.GONE);
            radioGroupGifts.setVisibility(View.VISIBLE);
            // Refill is shown only in multi-gift mode.
            btnRefill.setVisibility(View.VISIBLE);

            for (int i = 0; i < giftProductIds.length; i++) {
                RadioButton rb = new RadioButton(getActivity());
                // Each product ID is cast to int and used as the radio button's view ID, so the
                // checked ID maps back to the product. IDs beyond int range would be truncated,
                // and two equal IDs would collide.
                rb.setId((int) giftProductIds[i]);
                rb.setText(giftProductNames != null && i < giftProductNames.length
                        ? giftProductNames[i] : "");
                rb.setTextSize(24);
                radioGroupGifts.addView(rb);
            }
            // Pre-select the first gift
            radioGroupGifts.check((int) giftProductIds[0]);
        } else {
            // Single-gift mode: falls back to productName from args (deprecated newInstance path).
            String giftName = (giftProductIds != null && giftProductIds.length == 1)
                    ? (giftProductNames != null && giftProductNames.length > 0 ? giftProductNames[0] : "")
                    : args.getString(ARG_PRODUCT_NAME, "");
            messageView.setText(giftName + " " + getString(R.string.gift_with_purchase_added_to_cart));
        }

        builder.setView(view);

        AlertDialog dialog = builder.create();
        // The width is set once the dialog shows, at 80% of the screen; for example, 1280px gives
        // 1024px.
        dialog.setOnShowListener(dialogInterface -> {
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.8);
                dialog.getWindow().setAttributes(params);
            }
        });
        return dialog;
    }

    @OnClick(R.id.btn_accept)
    void onAcceptClick() {
        if (listener != null) {
            // The listener is called before dismiss, while the fragment's arguments and views are
            // still available.
            listener.onGiftAccepted(resolveSelectedGiftId());
        }
        dismiss();
    }

    @OnClick(R.id.btn_refill)
    void onRefillClick() {
        if (listener != null) {
            listener.onGiftRefilled(resolveSelectedGiftId());
        }
        dismiss();
    }

    @OnClick(R.id.btn_no_thanks)
    void onNoThanksClick() {
        if (listener != null) {
            listener.onGiftDeclined();
        }
        dismiss();
    }

    /** Returns the selected gift product ID: radio result in multi-gift mode, the only gift's ID
     *  in single-gift mode, -1 when no gift IDs were given. */
    private long resolveSelectedGiftId() {
        long[] giftProductIds = getArguments().getLongArray(ARG_GIFT_PRODUCT_IDS);
        if (giftProductIds != null && giftProductIds.length > 1) {
            // The checked view ID is widened back to long; it is the int-cast product ID.
            return (long) radioGroupGifts.getCheckedRadioButtonId();
        }
        return (giftProductIds != null && giftProductIds.length == 1)
                ? giftProductIds[0] : -1L;
    }
}
