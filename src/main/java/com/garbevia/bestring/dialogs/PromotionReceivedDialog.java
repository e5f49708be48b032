/*
 * Builds an alert dialog around an inflated layout. The message and the banner image location
 * travel in the fragment arguments, ButterKnife binds the layout's views to the fields, and
 * onCreateDialog fills them before handing the view to an AlertDialog.Builder. The bound OK button
 * only dismisses.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.squareup.picasso.Picasso;

/**
 * Tells the customer that a promotion was received during payment: the promotion's banner image
 * (when it has one) above its message, closed with OK.
 */
public class PromotionReceivedDialog extends DialogFragment {
    private static final String ARG_BANNER_IMAGE = "banner_image";
    private static final String ARG_MESSAGE = "message";

    @BindView(R.id.btn_ok)
    Button btnOK;
    @BindView(R.id.message)
    TextView messageView;
    @BindView(R.id.banner_branding)
    ImageView imgBannerBranding;

    /**
     * Either argument may be null. A null or empty banner hides the image, and the message goes to
     * setText as given.
     */
    public static PromotionReceivedDialog newInstance(String bannerImage, String message) {
        PromotionReceivedDialog dialog = new PromotionReceivedDialog();
        Bundle args = new Bundle();
        args.putString(ARG_BANNER_IMAGE, bannerImage);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_promotion_received, null);
        ButterKnife.bind(this, view);

        messageView.setText(getArguments().getString(ARG_MESSAGE));
        String bannerImage = getArguments().getString(ARG_BANNER_IMAGE);
        // Picasso loads the image asynchronously, and if the load fails the product placeholder
        // drawable is shown in its place.
        if (bannerImage != null && !bannerImage.isEmpty()) {
            imgBannerBranding.setVisibility(View.VISIBLE);
            Picasso.get().load(bannerImage).error(R.drawable.placeholder_image_product).into(imgBannerBranding);
        } else {
            // GONE rather than INVISIBLE, so a missing banner takes no space above the message.
            imgBannerBranding.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        dismiss();
    }
}
