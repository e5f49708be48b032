/*
 * Shows a receipt-style dialog once an order is paid: its items, subtotal, taxes, tip, fees,
 * surcharge, service fee, round-up donation, payments or split payments, multi-product discounts,
 * a total and branding images. newInstance packs the order into the arguments, onCreate reads it
 * back, and onCreateDialog inflates and binds the layout and fills it, taking currency, menu and
 * promotions from the ShoppingCart singleton and the location group from shared preferences and
 * its DAO. A posted task later sizes the product and payment sections by item count. Any dismissal
 * is reported to the host activity through the listener interface.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.OrderItemAdapter;
import com.garbevia.bestring.adapters.ShoppingCartCustomFeeAdapter;
import com.garbevia.bestring.adapters.ShoppingCartPaymentAdapter;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.PromotionImagePlacement;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.DisplayMultiProductDiscountPromotion;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.utils.BrandingUtils;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PaymentCompleteDialog extends DialogFragment {
    /**
     * Bundle key shared by newInstance, which stores the order, and onCreate, which reads it back;
     * both must use the same key.
     */
    private static final String ARG_PROCESSED_ORDER = "processed_order";

    /**
     * These views are filled in only after ButterKnife.bind runs in onCreateDialog, so no code may
     * touch them before that call.
     */
    @BindView(R.id.items_list) ListView itemsListView;
    @BindView(R.id.subtotal) TextView subtotalView;
    @BindView(R.id.taxes) TextView taxesView;
    @BindView(R.id.row_tip) TableRow rowTip;
    @BindView(R.id.tip) TextView tipView;
    @BindView(R.id.row_coupon) TableRow rowCoupon;
    @BindView(R.id.coupon) TextView couponView;
    @BindView(R.id.label_grand_total) TextView grandTotalLabelView;
    @BindView(R.id.grand_total) TextView grandTotalView;
    @BindView(R.id.custom_fee_list) ListView customFeesListView;
    @BindView(R.id.surcharge_total) TextView surchargeTotalView;
    @BindView(R.id.surcharge_label) TextView labelSurcharge;
    @BindView(R.id.row_surcharge_total) TableRow surchargeTotalRow;
    @BindView(R.id.row_service_fee) TableRow rowServiceFee;
    @BindView(R.id.label_service_fee) TextView labelServiceFee;
    @BindView(R.id.service_fee) TextView serviceFeeView;
    @BindView(R.id.round_up_donation_row) View roundUpDonationView;
    @BindView(R.id.round_up_donation) TextView roundUpDonationTextView;
    @BindView(R.id.split_payments_column) LinearLayout splitPaymentsColumn;
    @BindView(R.id.payments_container) LinearLayout paymentsContainer;
    @BindView(R.id.split_payments_rows) LinearLayout splitPaymentsRows;
    @BindView(R.id.total_paid) TextView totalPaidView;
    @BindView(R.id.left_branding) ImageView imgLeftBranding;
    @BindView(R.id.banner_branding) ImageView imgBannerBranding;
    @BindView(R.id.right_branding) ImageView imgRightBranding;
    @BindView(R.id.btn_dismiss) Button btnDismiss;
    @BindView(R.id.products_section_container) LinearLayout productsSectionContainer;
    @BindView(R.id.payment_details_section_container) LinearLayout paymentDetailsSectionContainer;
    @BindView(R.id.grand_total_table) View grandTotalTable;

    /**
     * Set in onAttach from the host activity and used in onDismiss, so the dialog must be attached
     * before it can be dismissed.
     */
    private PaymentCompleteDialogListener mListener;
    /**
     * The order being shown, taken from the arguments in onCreate and read by onCreateDialog and
     * by the posted height task.
     */
    private Order processedOrder;

    /**
     * Implemented by the host activity so it learns when the dialog goes away, whether by the
     * dismiss button or by cancelling.
     */
    public interface PaymentCompleteDialogListener {
        void onPaymentCompleteDialogDismiss();
    }

    /**
     * Keeping the order in the arguments Bundle rather than a field means the platform hands it
     * back when it rebuilds the fragment, for example after a rotation.
     */
    public static PaymentCompleteDialog newInstance(Order processedOrder) {
        PaymentCompleteDialog dialog = new PaymentCompleteDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROCESSED_ORDER, processedOrder);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment calls onCreate before onCreateDialog, so processedOrder is set before any
        // view is filled.
        this.processedOrder = getArguments().getParcelable(ARG_PROCESSED_ORDER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inflate call gets no parent because the view becomes the AlertDialog's content,
        // which attaches it later.
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_payment_complete, null);
        ButterKnife.bind(this, dialogContent);

        // The cart's currency is used to format every figure except the round-up donation further
        // down.
        final MenuCurrency currency = ShoppingCart.getInstance().getShoppingCartCurrency();

        subtotalView.setText(DisplayPriceFormatter.format(processedOrder.getSubtotal(), currency));
        taxesView.setText(DisplayPriceFormatter.format(processedOrder.getTaxesTotal(), currency));
        BigDecimal tip = processedOrder.getTip();
        // The tip row appears only for a positive tip; a zero tip leaves the row as the layout
        // defines it.
        if(tip.compareTo(BigDecimal.ZERO) > 0){
            rowTip.setVisibility(View.VISIBLE);
            tipView.setText(DisplayPriceFormatter.format(tip, currency));
        }

        // grandTotal may be lowered in the loop below by sponsor funds, while coinRoundedTotal is
        // built up from payment amounts; which of the two is shown is decided later by
        // coinRoundingUsed.
        BigDecimal grandTotal = processedOrder.getGrandTotal();
        List<OrderPayment> paymentsUsed = new ArrayList<>();
        boolean coinRoundingUsed = false;
        BigDecimal coinRoundedTotal = BigDecimal.ZERO;
        final List<DisplayMultiProductDiscountPromotion> multiProductDiscountPromotions = ShoppingCart.getInstance().getAppliedMultiProductDiscountPromotions();
        final boolean isSplitSale = isSplitSale(processedOrder);

        // Example without a split sale: grand total 10.00, sponsor funds 3.00, card 7.00 with no
        // coin rounding gives a shown total of 7.00 and one listed payment for the sponsor. If the
        // card had a nonzero coin-rounded amount and an amount of 6.95, the label switches to the
        // rounded total and shows 6.95.
        for(OrderPayment orderPayment : processedOrder.getPayments()) {
            // In a split sale every payment except NO_PAYMENT_NEEDED is listed, and every amount,
            // that one included, is added to coinRoundedTotal.
            if(isSplitSale) {
                if(orderPayment.getType() != TenderType.NO_PAYMENT_NEEDED) {
                    paymentsUsed.add(orderPayment);
                }
                if(orderPayment.getCoinRoundedAmount().compareTo(BigDecimal.ZERO) != 0) {
                    coinRoundingUsed = true;
                }
                coinRoundedTotal = coinRoundedTotal.add(orderPayment.getAmount());
            } else {
                // Without a split sale only sponsor loaded funds are listed; those are taken off
                // the grand total and left out of coinRoundedTotal.
                if(orderPayment.getType() == TenderType.SPONSOR_LOADED_FUNDS) {
                    paymentsUsed.add(orderPayment);
                    // subtract sponsor funds from total due
                    grandTotal = grandTotal.subtract(orderPayment.getAmount());
                } else {
                    // Both branches add the amount; they differ only in raising the coin rounding
                    // flag.
                    if(orderPayment.getCoinRoundedAmount().compareTo(BigDecimal.ZERO) != 0) {
                        coinRoundingUsed = true;
                        coinRoundedTotal = coinRoundedTotal.add(orderPayment.getAmount());
                    } else {
                        coinRoundedTotal = coinRoundedTotal.add(orderPayment.getAmount());
                    }
                }
            }
        }

        final List<AppliedCustomFee> appliedCustomFees = processedOrder.getCustomFees();
        // Fees
        if(appliedCustomFees != null) {
            final ShoppingCartCustomFeeAdapter customFeeAdapter = new ShoppingCartCustomFeeAdapter(getActivity(), R.layout.item_payment_complete_custom_fee, appliedCustomFees);
            customFeesListView.setAdapter(customFeeAdapter);
        }


        // A split sale hides the single payments container and instead builds one row per tender
        // in the split column, followed by the sum actually paid.
        if(isSplitSale) {
            paymentsContainer.setVisibility(View.GONE);
            splitPaymentsColumn.setVisibility(View.VISIBLE);
            // Rows are rebuilt from scratch, so any children the layout held beforehand are
            // cleared first.
            splitPaymentsRows.removeAllViews();
            BigDecimal totalPaid = BigDecimal.ZERO;
            for(OrderPayment orderPayment : paymentsUsed) {
                View paymentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_payment_complete_payment, splitPaymentsRows, false);
                TextView paymentTypeView = paymentView.findViewById(R.id.label);
                TextView paymentAmountView = paymentView.findViewById(R.id.amount);

                // A card notation wins when there is one; otherwise the split label from the
                // adapter names the tender.
                String card = ShoppingCartPaymentAdapter.cardNotation(orderPayment);
                paymentTypeView.setText(getString(R.string.generic_label,
                                            card != null ? card : ShoppingCartPaymentAdapter.splitPaymentLabel(getActivity(), orderPayment)));

                paymentAmountView.setText(DisplayPriceFormatter.format(orderPayment.getAmount(), currency));
                splitPaymentsRows.addView(paymentView);
                totalPaid = totalPaid.add(orderPayment.getAmount());
            }

            totalPaidView.setText(DisplayPriceFormatter.format(totalPaid, currency));
            // This runs after all split rows exist, so the widest figure measured includes every
            // payment row and the total paid.
            compactFigures((ViewGroup) splitPaymentsColumn.getParent());
        } else {
            // In the non-split case only sponsor fund payments reach this list, so a sale without
            // them hides the container.
            if(paymentsUsed.size() > 0) {
                paymentsContainer.setVisibility(View.VISIBLE);
                paymentsContainer.removeAllViews();
                for(OrderPayment orderPayment : paymentsUsed) {
                    View paymentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_payment_complete_payment, paymentsContainer, false);
                    TextView paymentTypeView = paymentView.findViewById(R.id.label);
                    TextView paymentAmountView = paymentView.findViewById(R.id.amount);
                    // A row is still added when its layout lacks the label or amount view; it is
                    // then just left blank.
                    if(paymentTypeView != null && paymentAmountView != null){
                        String paymentName;
                        if(isSplitSale) {
                            paymentName = ShoppingCartPaymentAdapter.splitPaymentLabel(getActivity(), orderPayment);
                        } else {
                            paymentName = getPaymentDisplayName(orderPayment);
                        }
                        paymentTypeView.setText(paymentName);
                        paymentAmountView.setText(DisplayPriceFormatter.format(orderPayment.getAmount(), currency));
                    }
                    paymentsContainer.addView(paymentView);
                }
            } else {
                paymentsContainer.setVisibility(View.GONE);
            }
        }

        // show multi-product discount promotions in dialog
        if(multiProductDiscountPromotions != null && !multiProductDiscountPromotions.isEmpty()) {
            List<DisplayMultiProductDiscountPromotion> validPromotions = new ArrayList<>();
            
            for(DisplayMultiProductDiscountPromotion promotion : multiProductDiscountPromotions) {
                // A promotion with a null or non-positive cached amount gave no discount and is
                // not shown.
                if(promotion.getCachedDiscountAmount() != null && promotion.getCachedDiscountAmount().compareTo(BigDecimal.ZERO) > 0) {
                    validPromotions.add(promotion);
                }
            }
            
            if(!validPromotions.isEmpty()) {
                // This makes the container visible again even when the payment branch above hid
                // it, which includes every split sale.
                paymentsContainer.setVisibility(View.VISIBLE);
                
                for(DisplayMultiProductDiscountPromotion multiProductPromotion : validPromotions) {
                    View promotionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_payment_complete_payment, paymentsContainer, false);
                    TextView promotionTypeView = promotionView.findViewById(R.id.label);
                    TextView promotionAmountView = promotionView.findViewById(R.id.amount);
                    
                    if(promotionTypeView != null && promotionAmountView != null){
                        String promotionName = multiProductPromotion.getMultiProductDiscountPromotion().getName();
                        // Without a promotion name a fixed fallback text, formatted through the
                        // generic label string, is used instead.
                        if(promotionName == null) {
                            promotionName = getString(R.string.generic_label, "Multi Product Discount");
                        }
                        promotionTypeView.setText(promotionName);
                        BigDecimal discountAmount = multiProductPromotion.getCachedDiscountAmount();
                        // The amount is shown as a deduction; a cached 2.50 appears as a minus
                        // sign before the formatted 2.50.
                        promotionAmountView.setText("-" + DisplayPriceFormatter.format(discountAmount, currency));
                    }
                    paymentsContainer.addView(promotionView);
                }
            }
        }

        // Surcharge
        if(processedOrder.getSurchargeTotal().compareTo(BigDecimal.ZERO) > 0) {
            surchargeTotalRow.setVisibility(View.VISIBLE);
            labelSurcharge.setText(BrandingUtils.getSurchargeLabel(getActivity()));
            surchargeTotalView.setText(DisplayPriceFormatter.format(processedOrder.getSurchargeTotal(), currency));
        }
        
        // When any payment was coin rounded, the label changes and the sum of payment amounts
        // replaces the computed grand total.
        if(coinRoundingUsed) {
            grandTotalLabelView.setText(R.string.label_rounded_total);
            grandTotalView.setText(DisplayPriceFormatter.format(coinRoundedTotal, currency));
        } else {
            grandTotalLabelView.setText(R.string.label_total);
            grandTotalView.setText(DisplayPriceFormatter.format(grandTotal, currency));
        }

        // Service Fee
        if(processedOrder.getServiceFeeRate() > 0) {
            rowServiceFee.setVisibility(View.VISIBLE);
            labelServiceFee.setText(getString(R.string.label_service_fee_rate, processedOrder.getServiceFeeRate()));
            serviceFeeView.setText(DisplayPriceFormatter.format(processedOrder.getServiceFee(), currency));
        }

        // Look up the current location group for its cash discount name and branding
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE);

        LocationGroupDao locationGroupDao = new LocationGroupDao(getActivity());
        LocationGroup example = new LocationGroup();

        // When no group id has been stored the lookup runs with id 0, and a null result keeps the
        // default cash discount name and skips location branding.
        long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        example.setId(locationGroupId);
        LocationGroup locationGroup = locationGroupDao.findOneByExample(example);

        String cashDiscountName = getString(R.string.discount_type_cash_discount);

        if(locationGroup != null) {
            // The custom display name replaces the default only when the group enables it.
            if (locationGroup.isCashDiscountDisplayNameEnabled() == true) {
                cashDiscountName = locationGroup.getCashDiscountDisplayName();
            }
        }

        // Products
        OrderItemAdapter adapter =
                new OrderItemAdapter(
                        getActivity(),
                        R.layout.item_order_item,
                        processedOrder.getItems() != null ? processedOrder.getItems() : new ArrayList<>(),
                        cashDiscountName,
                        true);

        itemsListView.setAdapter(adapter);
        
        // Must run after the adapter is set, since the posted task measures against the laid-out
        // list.
        setupDynamicHeightAllocation();

        // Round Up Donation
        if(processedOrder.getRoundUpDonationTotal().compareTo(BigDecimal.ZERO) > 0) {
            roundUpDonationView.setVisibility(View.VISIBLE);
            roundUpDonationTextView.setText(
                    DisplayPriceFormatter.format(processedOrder.getRoundUpDonationTotal(), MenuCurrency.USD)); // Always USD
        } else {
            roundUpDonationView.setVisibility(View.GONE);
        }

        // Portrait-only or banner layouts show a single banner image; otherwise branding goes left and right
        if (getActivity().getResources().getBoolean(R.bool.portrait_only) || BrandingUtils.useBanner(getActivity())) {
            //TODO handle situations where both sponsor and item token used on very same order
            String imageUrl = null;

            if (processedOrder.getSponsorLoadedFundsPromotion() != null &&
                    processedOrder.getSponsorLoadedFundsPromotion().isMatched()) {

                imageUrl = processedOrder.getSponsorLoadedFundsPromotion().getPromotionImage(
                        PromotionImagePlacement.THANK_YOU_SCREEN_MATCH_SPONSOR);

            } else if (processedOrder.getItemTokenPromotion() != null &&
                    processedOrder.getItemTokenPromotion().isMatched()) {

                imageUrl = processedOrder.getItemTokenPromotion().getPromotionImage(
                        PromotionImagePlacement.THANK_YOU_SCREEN_MATCH_SPONSOR);

            } else if (processedOrder.getSponsorLoadedFundsPromotion() != null &&
                    !processedOrder.getSponsorLoadedFundsPromotion().isMatched()) {

                imageUrl = processedOrder.getSponsorLoadedFundsPromotion().getPromotionImage(
                        PromotionImagePlacement.THANK_YOU_SCREEN_MISMATCH_SPONSOR);

            } else if (processedOrder.getItemTokenPromotion() != null &&
                    !processedOrder.getItemTokenPromotion().isMatched()) {

                imageUrl = processedOrder.getItemTokenPromotion().getPromotionImage(
                        PromotionImagePlacement.THANK_YOU_SCREEN_MISMATCH_SPONSOR);
            }

            if (imageUrl != null) {
                imgBannerBranding.setVisibility(View.VISIBLE);
                // Picasso loads the image in the background; a failed load shows the product
                // placeholder drawable.
                Picasso.get()
                        .load(imageUrl)
                        .error(R.drawable.placeholder_image_product)
                        .into(imgBannerBranding);
            } else if(locationGroup != null && locationGroup.getThankYouScreenBrand() != null &&
                    !locationGroup.getThankYouScreenBrand().isEmpty()) {
                    // The brand string is turned into a bitmap by BrandingUtils; if that throws
                    // IOException the error is logged and the banner keeps its layout visibility.
                    String thankYouScreenBrand = locationGroup.getThankYouScreenBrand();
                    try {
                        Bitmap thankYouScreenBrandBitmap = BrandingUtils.getImgAsBitmap(thankYouScreenBrand);
                        imgBannerBranding.setVisibility(View.VISIBLE);
                        imgBannerBranding.setImageBitmap(thankYouScreenBrandBitmap);
                    } catch (IOException ex) {
                        Log.e("PaymentCompleteDialog", "Unable to print thank you screen brand", ex);
                    }
            }
        } else {
            // Outside banner layouts the same brand bitmap fills both the left and the right
            // image.
            if(locationGroup != null && locationGroup.getThankYouScreenBrand() != null &&
                    !locationGroup.getThankYouScreenBrand().isEmpty()) {
                    String thankYouScreenBrand = locationGroup.getThankYouScreenBrand();
                    try {
                        Bitmap thankYouScreenBrandBitmap = BrandingUtils.getImgAsBitmap(thankYouScreenBrand);
                        imgLeftBranding.setVisibility(View.VISIBLE);
                        imgLeftBranding.setImageBitmap(thankYouScreenBrandBitmap);
                        imgRightBranding.setVisibility(View.VISIBLE);
                        imgRightBranding.setImageBitmap(thankYouScreenBrandBitmap);
                    } catch (IOException ex) {
                        Log.e("PaymentCompleteDialog", "Unable to print thank you screen brand", ex);
                    }
            }
        }

        // Only portrait-only layouts show a dismiss button; elsewhere the dialog is closed by
        // cancelling it.
        if(getResources().getBoolean(R.bool.portrait_only)){
            btnDismiss.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With setCancelable(true), back or an outside touch dismisses the dialog and still
        // reaches onDismiss.
        builder.setView(dialogContent)
                .setCancelable(true);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast fails at attach time when the host does not implement the listener, rather than
        // later at dismissal.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            mListener = (PaymentCompleteDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        // Runs for every dismissal, button or cancel, and depends on mListener having been set in
        // onAttach.
        mListener.onPaymentCompleteDialogDismiss();
    }

    @OnClick(R.id.btn_dismiss)
    void onDismissClick(){
        // dismiss() leads to onDismiss, which notifies the host.
        dismiss();
    }

    /**
     * Gives every label/figure row in the tables below the given view a shared,
     * right-aligned figure column sized to the widest figure, so labels keep
     * their room and the figures line up across all tables.
     */
    private void compactFigures(ViewGroup columns) {
        // Only called for split sales, with the parent of the split column, so it covers every
        // table under that parent.
        final List<TableLayout> tables = new ArrayList<>();
        findTables(columns, tables);

        // measureText returns the text width in pixels. Example: if the widest figure is 93.4
        // wide, figureDp becomes ceil(93.4) + 1 = 95.
        float widestDp = 0f;
        for (TableLayout table : tables) {
            for (TextView figure : figures(table)) {
                widestDp = Math.max(widestDp,
                        figure.getPaint().measureText(figure.getText().toString()));
            }
        }
        // One right-guide for the whole grid: every figure is budgeted to this
        // size and right-aligned, so the column lines up across every table.
        int figureDp = (int) Math.ceil(widestDp) + 1;
        // Both values scale with screen density; at density 2.0 the right padding is 32 and the
        // label gap 24.
        final int figurePadDp = Math.round(16 * getResources().getDisplayMetrics().density);
        final int minGapDp = Math.round(12 * getResources().getDisplayMetrics().density);

        for (TableLayout table : tables) {
            // Only the label column stretches; the figure column gets the fixed
            // width computed above and the table is padded on the right.
            table.setStretchAllColumns(false);
            // Turning off stretching for all columns first means the label column alone takes up
            // the spare width.
            table.setColumnStretchable(0, true);

            ViewGroup.LayoutParams tableLp = table.getLayoutParams();
            tableLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            table.setLayoutParams(tableLp);
            // Only the right padding changes; the other sides keep what the layout set.
            table.setPadding(table.getPaddingLeft(), table.getPaddingTop(),
                    figurePadDp, table.getPaddingBottom());

            for (TextView figure : figures(table)) {
                ViewGroup.LayoutParams figureCell = figure.getLayoutParams();
                if (figureCell instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) figureCell).setMargins(0, 0, 0, 0);
                }
                // The cell adds the figure's own horizontal padding to the shared width, so each
                // figure's text area is the same size.
                figureCell.width = figureDp + figure.getPaddingLeft() + figure.getPaddingRight();
                figure.setLayoutParams(figureCell);
                // END gravity right-aligns each figure inside its fixed cell, so figures of
                // different lengths line up on their right edges.
                figure.setGravity(Gravity.END);

                // figures() only returns the second child of a TableRow, so this cast and
                // getChildAt(0) always reach the row's label.
                TableRow row = (TableRow) figure.getParent();
                View labelCell = row.getChildAt(0);
                ViewGroup.LayoutParams labelLp = labelCell.getLayoutParams();
                if (labelLp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) labelLp).setMargins(0, 0, 0, 0);
                }
                // The right padding keeps a gap of at least minGapDp between label and figure.
                labelCell.setPadding(labelCell.getPaddingLeft(), labelCell.getPaddingTop(),
                        minGapDp, labelCell.getPaddingBottom());
                labelLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                labelCell.setLayoutParams(labelLp);
            }
        }
    }

    /**
     * Depth-first search that collects tables in child order and does not look inside a table once
     * found.
     */
    private static void findTables(ViewGroup group, List<TableLayout> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TableLayout) {
                found.add((TableLayout) child);
            } else if (child instanceof ViewGroup
                    && !(child instanceof AdapterView<?>)) {
                findTables((ViewGroup) child, found);
            }
        }
    }

    /** The figure TextView of every label/figure row in a table. */
    private static List<TextView> figures(TableLayout table) {
        // A row counts only when it has exactly two children and the second is a TextView; other
        // rows, and non-row children, are skipped.
        List<TextView> out = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            if (!(table.getChildAt(r) instanceof TableRow)) {
                continue;
            }
            TableRow row = (TableRow) table.getChildAt(r);
            if (row.getChildCount() == 2 && row.getChildAt(1) instanceof TextView) {
                out.add((TextView) row.getChildAt(1));
            }
        }
        return out;
    }

    /**
     * True when the order is not a tab, the menu has split payments enabled
     * and more than one payment actually needed a tender.
     */
    private static boolean isSplitSale(Order order) {
        // A tab order is never a split sale, whatever its payments.
        if (order.isTab()) {
            return false;
        }
        // Each step is null-checked, so a cart with no menu or no tender types means no split
        // sale.
        if (ShoppingCart.getInstance().getMenu() != null
                && ShoppingCart.getInstance().getMenu().getTenderTypes() != null
                && ShoppingCart.getInstance().getMenu().getTenderTypes().isSplitPaymentEnabled()) {
            // Example: card, cash and NO_PAYMENT_NEEDED counts two tenders, so the result is true;
            // one card plus NO_PAYMENT_NEEDED counts one and gives false.
            int payments = 0;
            for (OrderPayment p : order.getPayments()) {
                if (p.getType() != TenderType.NO_PAYMENT_NEEDED) {
                    payments++;
                }
            }
            return payments > 1;
        }
        return false;
    }

    /**
     * Every branch formats its name through the same generic label string, so all payment rows
     * look the same.
     */
    private String getPaymentDisplayName(OrderPayment orderPayment) {
        // Check if this is a Sponsor Loaded Funds payment
        if (orderPayment instanceof OrderPaymentSponsorLoadedFunds) {
            OrderPaymentSponsorLoadedFunds castedPayment = (OrderPaymentSponsorLoadedFunds) orderPayment;
            // A null sponsor name falls back to the tender type's display name.
            String sponsorName = castedPayment.getSponsorLoadedFundsInformation().getSponsorName();

            if(sponsorName != null) {
                return getString(R.string.generic_label, sponsorName);
            } else {
                // Fallback to default name if sponsor name not found
                return getString(R.string.generic_label, orderPayment.getType().getDisplayName());
            }
        }
        // Check if this is a CloudTab Multi-Product Discount payment
        else if (orderPayment instanceof CloudTabPayment) {
            CloudTabPayment cloudTabPayment = (CloudTabPayment) orderPayment;
            // A CloudTab payment without discount details or without a promotion name falls
            // through to the default name below.
            if (cloudTabPayment.getMultiProductDiscountInformation() != null) {
                String promotionName = cloudTabPayment.getMultiProductDiscountInformation().getPromotionName();
                if (promotionName != null) {
                    return getString(R.string.generic_label, promotionName);
                }
            }
        }

        // Default behavior for all other payment types
        return getString(R.string.generic_label, orderPayment.getType().getDisplayName());
    }
    
    /**
     * Sets up dynamic height allocation for products and payment details sections.
     * Once the list is laid out, picks a layout based on the item count.
     */
    private void setupDynamicHeightAllocation() {
        // Posting defers the work until the list has been laid out, so calculateSingleItemHeight
        // can use a nonzero width.
        itemsListView.post(new Runnable() {
            @Override
            public void run() {
                int itemCount = 0;
                if (processedOrder.getItems() != null) {
                    itemCount = processedOrder.getItems().size();
                }
                
                // A null item list counts as zero items and gets the compact layout.
                if (itemCount <= 2) {
                    setupProductsSectionForFewItems();
                } else {
                    setupProductsSectionForManyItems();
                }
            }
        });
    }
    
    /**
     * Configures layout when there are 2 or fewer items.
     * Products and payment details sections both take only the space they need.
     */
    private void setupProductsSectionForFewItems() {
        // Set products section to wrap content height
        LinearLayout.LayoutParams productsLayoutParams = (LinearLayout.LayoutParams) productsSectionContainer.getLayoutParams();
        // With height WRAP_CONTENT and weight 0 each section takes only the height of its content.
        productsLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        productsLayoutParams.weight = 0; // No fixed weight
        productsSectionContainer.setLayoutParams(productsLayoutParams);
        
        // Set payment details section to wrap content height
        LinearLayout.LayoutParams paymentLayoutParams = (LinearLayout.LayoutParams) paymentDetailsSectionContainer.getLayoutParams();
        paymentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        paymentLayoutParams.weight = 0; // No fixed weight
        paymentDetailsSectionContainer.setLayoutParams(paymentLayoutParams);
    }
    
    /**
     * Configures layout when there are 3 or more items.
     * Products section gets fixed height for 2.5 items, payment details fills remaining space.
     */
    private void setupProductsSectionForManyItems() {
        // Calculate height for single item
        int singleItemHeight = calculateSingleItemHeight();
        // The product area shows two and a half rows, hinting that the list scrolls; a measured
        // row height of 75 gives (int) 187.5 = 187.
        int productsHeight = (int) (singleItemHeight * 2.5);
        
        // Set products section to fixed height
        LinearLayout.LayoutParams productsLayoutParams = (LinearLayout.LayoutParams) productsSectionContainer.getLayoutParams();
        productsLayoutParams.height = productsHeight;
        productsSectionContainer.setLayoutParams(productsLayoutParams);
        
        // Payment details section takes remaining space
        LinearLayout.LayoutParams paymentLayoutParams = (LinearLayout.LayoutParams) paymentDetailsSectionContainer.getLayoutParams();
        // Height 0 with weight 1 lets the LinearLayout give the payment section all the height the
        // products section leaves.
        paymentLayoutParams.height = 0;
        paymentLayoutParams.weight = 1.0f; // Fill remaining space
        paymentDetailsSectionContainer.setLayoutParams(paymentLayoutParams);
    }
    
    /**
     * Measures and returns the height of a single order item.
     * 
     * @return Height of a single order item in pixels
     */
    private int calculateSingleItemHeight() {
        // Create a temporary view to measure item height
        View tempView = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_item, null);
        // The width is fixed to the list's width and the height left unspecified, so
        // getMeasuredHeight gives the row's natural height.
        tempView.measure(
            View.MeasureSpec.makeMeasureSpec(itemsListView.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        return tempView.getMeasuredHeight();
    }
}
