/*
 * Lists the coupons passed to newInstance and lets the user pick one. The pick is reported to the
 * hosting activity, which must implement CouponDialogListener. Tapping a row enables OK. OK
 * reports the chosen coupon without dismissing, while Cancel reports and then dismisses.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Coupon;

import java.util.ArrayList;

public class CouponDialog extends DialogFragment {

    /**
     * Bundle key for the coupon list, which is stored as fragment arguments so it is still there
     * when the dialog is recreated.
     */
    private static final String ARG_COUPONS = "coupons";
    private CouponDialogListener mListener;

    @BindView(R.id.coupons)
    ListView couponsView;
    @BindView(R.id.btn_ok)
    Button positiveButton;

    /**
     * Stays null until a row is tapped.
     */
    private Coupon selectedPromotion;

    public static CouponDialog newInstance(ArrayList<Coupon> coupons) {
        CouponDialog frag = new CouponDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_COUPONS, coupons);
        frag.setArguments(args);
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_coupon, null);
        ButterKnife.bind(this, dialogView);

        // ArrayAdapter renders each Coupon with its toString() in the item_coupon_promotion row
        // layout.
        final ArrayList<Coupon> allowedCoupons = getArguments().getParcelableArrayList(ARG_COUPONS);
        ArrayAdapter<Coupon> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_coupon_promotion, allowedCoupons);
        couponsView.setAdapter(adapter);
        couponsView.setOnItemClickListener((parent, view, position, id) -> {
            selectedPromotion = allowedCoupons.get(position);
            // Enables OK once a row is chosen. Later taps replace the selection.
            positiveButton.setEnabled(true);
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_coupon_title)
                .setView(dialogView);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement CouponDialogListener.
        mListener = (CouponDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Passes this fragment along with the coupon. Unlike Cancel, this path does not dismiss
        // the dialog.
        mListener.onCouponPositiveClick(this, selectedPromotion);
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        mListener.onCouponNegativeClick();
        dismiss();
    }

    public interface CouponDialogListener {
        void onCouponPositiveClick(DialogFragment fragment, Coupon coupon);

        void onCouponNegativeClick();
    }
}
