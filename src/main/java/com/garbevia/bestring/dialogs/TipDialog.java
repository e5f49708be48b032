/*
 * Shows a tip screen for one OrderPayment that cannot be cancelled by back or outside taps. The
 * patron can pick one of three fixed amounts, one of three percentages of the pre-tip order total,
 * or a typed custom amount, and for most tender types can choose a printed, emailed or no receipt.
 * onCreate reads the fragment arguments and the three-value presets. onCreateDialog builds the
 * view and works out the pre-tip total. After that, every button tap or text change rewrites the
 * shared paymentTip and calculatedPaymentAmountBeforeSurcharge fields before refreshAmounts
 * redraws the grand total and re-checks whether OK is allowed. The result goes to the host
 * activity, which must implement TipDialogListener, through onTipPositiveClick or onTipCancelled.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.PromotionImagePlacement;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TipSettings;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.BrandingUtils;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Dialog fragment that is both the TextWatcher of the custom tip field and the listener of the
 * receipt radio group, so its own callbacks drive the manual-entry and receipt-option paths.
 */
public class TipDialog extends DialogFragment implements TextWatcher, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = TipDialog.class.getName();

    private static final String ARG_TIP_SETTINGS = "tip_settings";
    private static final String ARG_PAYMENT = "payment";
    private static final String ARG_MAX_TIP = "max_tip";
    private static final String ARG_SUBTOTAL = "subtotal";
    private static final String ARG_SPONSOR_NAME = "sponsor_name";
    private static final String ARG_SPONSORSHIP = "sponsorship";
    private static final String ARG_SPONSOR_LOADED_FUNDS_PROMOTION = "sponsor_loaded_funds_promotion";
    private static final String ARG_ITEM_TOKEN_PROMOTION = "item_token_promotion";
    private static final String ARG_DISPLAY_ITEM_TOKEN_WINDOW_IF_AVAILABLE = "display_item_token_window_if_available";

    /**
     * Fallback presets used whenever the configured arrays are null or do not hold exactly three
     * values; a fallback array is always used whole, never merged with part of a configured one.
     */
    private static final int[] DEFAULT_TIP_AMOUNTS = {1, 5, 10};
    private static final int[] DEFAULT_PERCENTAGES = {15, 20, 25};

    @BindView(R.id.tip_amount) EditText inputTip;
    @BindView(R.id.custom_tip_holder) LinearLayout customTipHolder;
    @BindView(R.id.btn_first_amount) Button btnFirstAmount;
    @BindView(R.id.btn_second_amount) Button btnSecondAmount;
    @BindView(R.id.btn_third_amount) Button btnThirdAmount;
    @BindView(R.id.btn_first_percentage) RelativeLayout btnFirstPercentage;
    @BindView(R.id.btn_second_percentage) RelativeLayout btnSecondPercentage;
    @BindView(R.id.btn_third_percentage) RelativeLayout btnThirdPercentage;
    @BindView(R.id.btn_clear) Button btnClear;
    @BindView(R.id.btn_custom) Button btnCustom;
    @BindView(R.id.btn_ok) Button positiveButton;
    @BindView(R.id.banner_branding) ImageView imgBannerBranding;

    @BindView(R.id.first_percentage_amount) TextView firstPercentageAmountView;
    @BindView(R.id.second_percentage_amount) TextView secondPercentageAmountView;
    @BindView(R.id.third_percentage_amount) TextView thirdPercentageAmountView;

    @BindView(R.id.first_percentage) TextView firstPercentageView;
    @BindView(R.id.second_percentage) TextView secondPercentageView;
    @BindView(R.id.third_percentage) TextView thirdPercentageView;

    @BindView(R.id.grand_total) TextView grandTotalView;
    @BindView(R.id.label_amount) TextView labelAmount;

    @BindView(R.id.email_layout) LinearLayout emailLayout;
    @BindView(R.id.email_address_text) TextView emailAddressView;
    @BindView(R.id.email_address_input) EditText emailAddressInput;

    @BindView(R.id.print_options) RadioGroup printOptionsRadioGroup;
    @BindView(R.id.option_print) RadioButton optionPrint;
    @BindView(R.id.option_no_receipt) RadioButton optionNoReceipt;
    @BindView(R.id.option_email) RadioButton optionEmail;

    private TipDialogListener mListener;
    /**
     * Fixed tip presets built from int settings, so they carry no fraction digits and their button
     * labels can use intValue without loss.
     */
    private BigDecimal tipAmount1, tipAmount2, tipAmount3;
    /**
     * Whole-number percentages applied to orderTotalWithoutTip, both by the percentage buttons and
     * by their preview labels.
     */
    private int percentage1, percentage2, percentage3;
    /**
     * maxTip may be null, which turns off every max-tip check. orderTotalWithoutTip is set once in
     * onCreateDialog and is the base for percentage tips and for the over-total confirmation in
     * onOKClick.
     */
    private BigDecimal maxTip, orderTotalWithoutTip;
    /* calculatedPaymentAmountBeforeSurcharge field holds the calculated amount before surcharge. */
    private BigDecimal calculatedPaymentAmountBeforeSurcharge;

    /**
     * The preset currently shown as pressed. Tapping it again is ignored so the same tip is not
     * re-applied, and afterTextChanged sets this back to null after any manual edit.
     */
    private View selectedButton = null;
    /**
     * Alternates on repeated Clear taps, so every second tap only restores the pressed look
     * without resetting the tip again.
     */
    private boolean btnClearSelected = false;

    // default value is 0.00
    private String customTip = "0.00";
    /**
     * Tip currently chosen on screen, seeded from the payment's existing tip; it is what
     * applyTheTip reports and what the max-tip checks compare. customTip above holds the field
     * text in "0.00" form with a dot, and afterTextChanged parses that value.
     */
    private BigDecimal paymentTip;
    private OrderPayment mPayment;
    private MenuCurrency mCurrency;

    private SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion;
    private ItemTokenPromotion itemTokenPromotion;
    private boolean displayItemTokenWindowIfAvailable;
    private TipSettings tipSettings;

    public TipDialog() {
    }

    /**
     * Factory without subtotal or sponsorship; onCreateDialog then treats both as zero and derives
     * the pre-tip total from the payment. setCancelable(false) keeps back presses and outside taps
     * from dismissing the dialog, so it closes only through OK or Cancel.
     */
    public static TipDialog newInstance(TipSettings tipSettings, OrderPayment payment, BigDecimal maxTip,
                                        SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion, ItemTokenPromotion itemTokenPromotion, boolean displayItemTokenWindowIfAvailable) {
        TipDialog f = new TipDialog();
        f.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);
        args.putParcelable(ARG_TIP_SETTINGS, tipSettings);
        args.putSerializable(ARG_MAX_TIP, maxTip);
        args.putParcelable(ARG_SPONSOR_LOADED_FUNDS_PROMOTION, sponsorLoadedFundsPromotion);
        args.putParcelable(ARG_ITEM_TOKEN_PROMOTION, itemTokenPromotion);
        args.putBoolean(ARG_DISPLAY_ITEM_TOKEN_WINDOW_IF_AVAILABLE, displayItemTokenWindowIfAvailable);
        f.setArguments(args);
        return f;
    }

    /**
     * Same as the shorter factory plus subtotal and sponsorship. The subtotal becomes the base for
     * percentage tips only when both it and the sponsorship are above zero.
     */
    public static TipDialog newInstance(TipSettings tipSettings, OrderPayment payment, BigDecimal subtotal, String sponsorName, BigDecimal sponsorship,
                                        BigDecimal maxTip, SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion, ItemTokenPromotion itemTokenPromotion, boolean displayItemTokenWindowIfAvailable) {
        TipDialog f = new TipDialog();
        f.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);
        args.putParcelable(ARG_TIP_SETTINGS, tipSettings);
        args.putSerializable(ARG_SUBTOTAL, subtotal);
        args.putString(ARG_SPONSOR_NAME, sponsorName);
        args.putSerializable(ARG_SPONSORSHIP, sponsorship);
        args.putSerializable(ARG_MAX_TIP, maxTip);
        args.putParcelable(ARG_SPONSOR_LOADED_FUNDS_PROMOTION, sponsorLoadedFundsPromotion);
        args.putParcelable(ARG_ITEM_TOKEN_PROMOTION, itemTokenPromotion);
        args.putBoolean(ARG_DISPLAY_ITEM_TOKEN_WINDOW_IF_AVAILABLE, displayItemTokenWindowIfAvailable);
        f.setArguments(args);
        return f;
    }

    /**
     * Reads the arguments once per fragment instance, and tipSettings must be present because its
     * getters are called unguarded. Each preset group falls back on its own, so a configured
     * amount array with two entries yields {1, 5, 10} while configured percentages are still used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipSettings = getArguments().getParcelable(ARG_TIP_SETTINGS);
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
        this.maxTip = (BigDecimal) getArguments().getSerializable(ARG_MAX_TIP);
        int[] amountValues = tipSettings.getAmountValues();
        if (amountValues == null || amountValues.length != 3) {
            amountValues = TipDialog.DEFAULT_TIP_AMOUNTS;
        }
        this.tipAmount1 = new BigDecimal(amountValues[0]);
        this.tipAmount2 = new BigDecimal(amountValues[1]);
        this.tipAmount3 = new BigDecimal(amountValues[2]);
        int[] percentageValues = tipSettings.getPercentageValues();
        if (percentageValues == null || percentageValues.length != 3) {
            percentageValues = DEFAULT_PERCENTAGES;
        }
        this.percentage1 = percentageValues[0];
        this.percentage2 = percentageValues[1];
        this.percentage3 = percentageValues[2];
        this.sponsorLoadedFundsPromotion = getArguments().getParcelable(ARG_SPONSOR_LOADED_FUNDS_PROMOTION);
        this.itemTokenPromotion = getArguments().getParcelable(ARG_ITEM_TOKEN_PROMOTION);
        this.displayItemTokenWindowIfAvailable = getArguments().getBoolean(ARG_DISPLAY_ITEM_TOKEN_WINDOW_IF_AVAILABLE);

        FirebaseLogUtils.getInstance().logEvent("TipDialog_onCreate");
    }

    /**
     * Inflates and binds the layout, works out the pre-tip total, fills the preview labels,
     * applies visibility from tipSettings and the tender type, picks a banner and wraps it all in
     * an AlertDialog. refreshAmounts is called only after calculatedPaymentAmountBeforeSurcharge
     * and orderTotalWithoutTip are set, because it reads both.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FirebaseLogUtils.getInstance().logEvent("TipDialog_onCreateDialog");

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_tip, null);

        ButterKnife.bind(this, contentView);

        // split guest text
        SplitGuestLabel.show(getActivity(), (TextView) contentView.findViewById(R.id.split_guest));

        // Currency is read once from the cart singleton and used by refreshAmounts; the preview
        // labels below read it again directly.
        mCurrency = ShoppingCart.getInstance().getShoppingCartCurrency();
        paymentTip = mPayment.getTip();
        // The shorter factory does not supply this argument, so null is mapped to zero here, and
        // the same is done for sponsorship below.
        BigDecimal subtotal = (BigDecimal) getArguments().getSerializable(ARG_SUBTOTAL);
        if (subtotal == null) {
            subtotal = BigDecimal.ZERO;
        }

        BigDecimal sponsorship = (BigDecimal) getArguments().getSerializable(ARG_SPONSORSHIP);
        if (sponsorship == null) {
            sponsorship = BigDecimal.ZERO;
        }

        calculatedPaymentAmountBeforeSurcharge = mPayment.getTotalBeforeSurcharge();
        // With both a positive subtotal and a positive sponsorship, the passed subtotal is the
        // base. Otherwise the existing tip is taken off the payment's pre-surcharge total, so
        // 23.00 with a 3.00 tip gives a base of 20.00.
        if (subtotal.compareTo(BigDecimal.ZERO) > 0 && sponsorship.compareTo(BigDecimal.ZERO) > 0) {
            orderTotalWithoutTip = subtotal;
        } else {
            orderTotalWithoutTip = calculatedPaymentAmountBeforeSurcharge.subtract(this.paymentTip);
        }

        refreshAmounts();

        // Preview of the first percentage tip, rounded half-up to cents. If
        // Constants.BIG_DECIMAL_HUNDRED is 100, a base of 18.75 at 15 gives 281.25 / 100 = 2.8125,
        // shown as 2.81. The matching click handler uses the same formula, so the label and the
        // applied tip agree.
        BigDecimal tipPercentageAmount1 = orderTotalWithoutTip;
        tipPercentageAmount1 = tipPercentageAmount1.multiply(new BigDecimal(this.percentage1));
        tipPercentageAmount1 = tipPercentageAmount1.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
        firstPercentageAmountView.setText(DisplayPriceFormatter.format(tipPercentageAmount1, ShoppingCart.getInstance().getShoppingCartCurrency()));
        firstPercentageView.setText(getString(R.string.percentage_amount, percentage1));

        BigDecimal tipPercentageAmount2 = orderTotalWithoutTip;
        tipPercentageAmount2 = tipPercentageAmount2.multiply(new BigDecimal(this.percentage2));
        tipPercentageAmount2 = tipPercentageAmount2.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
        secondPercentageAmountView.setText(DisplayPriceFormatter.format(tipPercentageAmount2, ShoppingCart.getInstance().getShoppingCartCurrency()));
        secondPercentageView.setText(getString(R.string.percentage_amount, percentage2));

        BigDecimal tipPercentageAmount3 = orderTotalWithoutTip;
        tipPercentageAmount3 = tipPercentageAmount3.multiply(new BigDecimal(this.percentage3));
        tipPercentageAmount3 = tipPercentageAmount3.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
        thirdPercentageAmountView.setText(DisplayPriceFormatter.format(tipPercentageAmount3, ShoppingCart.getInstance().getShoppingCartCurrency()));
        thirdPercentageView.setText(getString(R.string.percentage_amount, percentage3));

        // Labels show whole units, which loses nothing because the presets come from ints.
        btnFirstAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount1.intValue()));
        btnSecondAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount2.intValue()));
        btnThirdAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount3.intValue()));

        if (tipSettings.isAmountButtonsEnabled()) {
            btnFirstAmount.setVisibility(View.VISIBLE);
            btnSecondAmount.setVisibility(View.VISIBLE);
            btnThirdAmount.setVisibility(View.VISIBLE);
        } else {
            btnFirstAmount.setVisibility(View.GONE);
            btnSecondAmount.setVisibility(View.GONE);
            btnThirdAmount.setVisibility(View.GONE);
        }
        if (tipSettings.isPercentageButtonsEnabled()) {
            btnFirstPercentage.setVisibility(View.VISIBLE);
            btnSecondPercentage.setVisibility(View.VISIBLE);
            btnThirdPercentage.setVisibility(View.VISIBLE);
        } else {
            btnFirstPercentage.setVisibility(View.GONE);
            btnSecondPercentage.setVisibility(View.GONE);
            btnThirdPercentage.setVisibility(View.GONE);
        }
        // The field is set to "0.00" before the watcher is attached, so that value is not parsed.
        // An existing tip is then written with the watcher on, so onTextChanged turns 2.5 into
        // "2.50", then "250", then 2.50 again, and stores it in customTip.
        if (tipSettings.isManualEntryButtonsEnabled()) {
            btnCustom.setVisibility(View.VISIBLE);

            inputTip.setText(customTip);
            inputTip.addTextChangedListener(this);

            if (this.paymentTip.compareTo(BigDecimal.ZERO) > 0) {
                inputTip.setText(String.valueOf(this.paymentTip.setScale(2, RoundingMode.HALF_UP)));
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout. resetTip only
            // shows this button again when manual entry is enabled, so here it stays hidden.
            btnCustom.setVisibility(View.INVISIBLE);
        }

        // Runs after the tipSettings visibility, so a zero or negative base hides the percentage
        // buttons even when the settings enable them.
        if (this.orderTotalWithoutTip.compareTo(BigDecimal.ZERO) <= 0) {
            btnFirstPercentage.setVisibility(View.GONE);
            btnSecondPercentage.setVisibility(View.GONE);
            btnThirdPercentage.setVisibility(View.GONE);
        }

        // additional fields
        if (mPayment.getType() == TenderType.OPEN_LOOP || mPayment.getType() == TenderType.PATRON_LOADED_FUNDS) {
            // These two tender types show the payment's email as read-only text with no receipt
            // choices. Any other non-null type gets the radio group, and a null type gets neither.
            emailLayout.setVisibility(View.VISIBLE);
            emailAddressView.setVisibility(View.VISIBLE);
            emailAddressView.setText(mPayment.getEmail());
        } else if (mPayment.getType() != null) {
            printOptionsRadioGroup.setVisibility(View.VISIBLE);

            if (mPayment.getEmail() != null) {
                emailAddressInput.setText(mPayment.getEmail());
            }

            // An empty address disables OK directly. Any other text goes through
            // updatePositiveButtonStatus, which also enforces the max tip and checks the address
            // format only while email is selected.
            emailAddressInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        positiveButton.setEnabled(false);
                    } else {
                        updatePositiveButtonStatus();
                    }
                }
            });

            // Receipt options come from the cart's menu. Without a menu no default is checked and
            // the print option keeps the visibility set by the layout.
            if (ShoppingCart.getInstance().getMenu() != null) {
                boolean canPrint = false;
                ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions();
                // Print is offered only when a printer is configured and receipt options are
                // enabled. The tender type must also be printable, or, for a dipped card, either
                // dip must be printable or swipe credit must be enabled with swipe printable.
                if (ReceiptPrinterManager.isPrinterConfigured(getActivity()) && receiptOptions.isEnabled() &&
                        (receiptOptions.getPrintableTenders().contains(mPayment.getType()) ||
                                (mPayment.getType() == TenderType.CREDIT_DIP &&
                                        (receiptOptions.getPrintableTenders().contains(TenderType.CREDIT_DIP) ||
                                                ((ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled() &&
                                                        receiptOptions.getPrintableTenders().contains(TenderType.CREDIT_SWIPE))))))) {

                    optionPrint.setVisibility(View.VISIBLE);
                    canPrint = true;
                } else {
                    optionPrint.setVisibility(View.GONE);
                }

                // Defaults are applied before the radio listener is attached below, so they do not
                // run onCheckedChanged; that is why the EMAIL case shows the email layout and
                // input itself. A PRINT default falls back to no receipt when printing is not
                // offered.
                switch (receiptOptions.getDefaultReceiptType()) {
                    case NO_RECEIPT:
                        optionNoReceipt.setChecked(true);
                        break;
                    case PRINT:
                        if (canPrint) {
                            optionPrint.setChecked(true);
                        } else {
                            optionNoReceipt.setChecked(true);
                        }
                        break;
                    case EMAIL:
                        optionEmail.setChecked(true);
                        emailLayout.setVisibility(View.VISIBLE);
                        emailAddressInput.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            printOptionsRadioGroup.setOnCheckedChangeListener(this);

            // Catches an email default with an empty or malformed prefilled address, since no text
            // change has run the email watcher yet.
            if (optionEmail.isChecked() && !Patterns.EMAIL_ADDRESS.matcher(emailAddressInput.getText().toString()).matches()) {
                positiveButton.setEnabled(false);
            }
        }

        LocationGroup locationGroup = BrandingUtils.getLocationGroupInfo(getActivity());
        String bannerImg = null;

        // Banner precedence is matched sponsor-funds promotion, then matched item-token promotion,
        // then unmatched sponsor-funds, then unmatched item-token. Only a matched item-token
        // promotion can also open PromotionReceivedDialog, and only when the flag argument is set.
        if (sponsorLoadedFundsPromotion != null && sponsorLoadedFundsPromotion.isMatched()) {
            bannerImg = sponsorLoadedFundsPromotion.getPromotionImage(PromotionImagePlacement.TIP_SCREEN_MATCH_SPONSOR);
        } else if (itemTokenPromotion != null && itemTokenPromotion.isMatched()) {
            bannerImg = itemTokenPromotion.getPromotionImage(PromotionImagePlacement.TIP_SCREEN_MATCH_SPONSOR);
            if (displayItemTokenWindowIfAvailable) {
                PromotionReceivedDialog promotionDlg = PromotionReceivedDialog.newInstance(bannerImg, itemTokenPromotion.getMessage());
                promotionDlg.show(getFragmentManager(), "PromotionReceivedDialog");
            }
        } else if (sponsorLoadedFundsPromotion != null && !sponsorLoadedFundsPromotion.isMatched()) {
            bannerImg = sponsorLoadedFundsPromotion.getPromotionImage(PromotionImagePlacement.TIP_SCREEN_MISMATCH_SPONSOR);
        } else if (itemTokenPromotion != null && !itemTokenPromotion.isMatched()) {
            bannerImg = itemTokenPromotion.getPromotionImage(PromotionImagePlacement.TIP_SCREEN_MISMATCH_SPONSOR);
        }

        // A promotion image is loaded with Picasso, which shows a placeholder on error. Otherwise
        // the location group's base64 brand is decoded; a decode failure is only logged and leaves
        // the banner untouched.
        if (bannerImg != null) {
            imgBannerBranding.setVisibility(View.VISIBLE);
            Picasso.get().load(bannerImg).error(R.drawable.placeholder_image_product).into(imgBannerBranding);
        } else if (locationGroup.getTipScreenBrand() != null && !locationGroup.getTipScreenBrand().isEmpty()) {
            String base64Image = locationGroup.getTipScreenBrand();
            try {
                Bitmap bitmap = BrandingUtils.getImgAsBitmap(base64Image);
                imgBannerBranding.setVisibility(View.VISIBLE);
                imgBannerBranding.setImageBitmap(bitmap);
            } catch (IOException e) {
                Log.e(TAG, "Unable to print tip screen brand", e);
            }
        }

        // Build the dialog
        AlertDialog.Builder builder;
        // When EmvSwipeReader.isWisePOSE() returns true, the builder keeps the activity's default
        // dialog theme; otherwise a full-screen light theme without a title bar is used.
        if (EmvSwipeReader.isWisePOSE()) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        }
        builder.setView(contentView);
        final Dialog dialog = builder.create();
        // When the keyboard opens, the window pans instead of resizing, and the keyboard stays
        // hidden when the dialog gains focus. getWindow can return null, hence the check.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        return dialog;
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement
     * TipDialogListener; every result callback depends on mListener being set here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        mListener = (TipDialogListener) activity;
    }

    /**
     * A confirmation showing both amounts appears only when the cart's original items total is
     * positive and the tip exceeds the pre-tip order total; otherwise the tip is applied at once.
     * The confirmation's OK applies the tip, while its Cancel clears the tip through
     * onBtnClearClick and leaves the tip dialog open.
     */
    @OnClick(R.id.btn_ok)
    void onOKClick() {
        if(ShoppingCart.getInstance().getOriginalItemsTotal().compareTo(BigDecimal.ZERO) > 0) {
            if (paymentTip.compareTo(this.orderTotalWithoutTip) > 0) {
                View view = LinearLayout.inflate(getActivity(), R.layout.dialog_tip_exceeds_subtotal, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
                alertDialogBuilder
                        .setCancelable(false)
                        .setView(view);
                alertDialogBuilder.setTitle(R.string.dlg_tip_exceeds_order_total_title);

                final AlertDialog alertDialog = alertDialogBuilder.create();

                TextView orderTotal = view.findViewById(R.id.order_total);
                orderTotal.setText(DisplayPriceFormatter.format(this.orderTotalWithoutTip, ShoppingCart.getInstance().getShoppingCartCurrency()));
                TextView tip = view.findViewById(R.id.tip);
                tip.setText(DisplayPriceFormatter.format(this.paymentTip, ShoppingCart.getInstance().getShoppingCartCurrency()));

                // OK
                Button okBtn = view.findViewById(R.id.btn_ok);
                okBtn.setOnClickListener(v -> {
                    applyTheTip();
                    alertDialog.dismiss();
                });

                // Cancel
                Button cancelBtn = view.findViewById(R.id.btn_cancel);
                cancelBtn.setOnClickListener(v -> {
                    onBtnClearClick();
                    alertDialog.dismiss();
                });
                alertDialog.show();
            } else {
                applyTheTip();
            }
        }else {
            applyTheTip();
        }
    }

    /**
     * Dismisses first and then tells the host, reporting no tip or receipt choice.
     */
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mListener.onTipCancelled();
    }

    /**
     * Replaces any earlier choice rather than adding to it. resetTip zeroes the tip and reloads
     * the total, then the preset is added to both the tip and the running total; with the default
     * presets, a reloaded total of 23.00 becomes 24.00. The other two amount handlers follow the
     * same steps with their own preset.
     */
    @OnClick(R.id.btn_first_amount)
    void onBtn1DollarClick() {
        if (selectedButton != btnFirstAmount) {
            resetTip();
            this.paymentTip = this.paymentTip.add(this.tipAmount1);
            this.calculatedPaymentAmountBeforeSurcharge = this.calculatedPaymentAmountBeforeSurcharge.add(this.tipAmount1);

            setButtonDownState(btnFirstAmount);
            setButtonUpState(btnClear);
            setButtonUpState(btnFirstPercentage);
            setButtonUpState(btnSecondPercentage);
            setButtonUpState(btnThirdPercentage);
            setButtonUpState(btnSecondAmount);
            setButtonUpState(btnThirdAmount);

            refreshAmounts();
            selectedButton = btnFirstAmount;
        }
    }

    /**
     * Same flow as the first amount handler with tipAmount2; the pressed-state guard makes a
     * repeated tap do nothing.
     */
    @OnClick(R.id.btn_second_amount)
    void onBtn5DollarsClick() {
        if (selectedButton != btnSecondAmount) {
            resetTip();
            this.paymentTip = this.paymentTip.add(this.tipAmount2);
            this.calculatedPaymentAmountBeforeSurcharge = this.calculatedPaymentAmountBeforeSurcharge.add(this.tipAmount2);

            setButtonDownState(btnSecondAmount);
            setButtonUpState(btnClear);
            setButtonUpState(btnFirstPercentage);
            setButtonUpState(btnSecondPercentage);
            setButtonUpState(btnThirdPercentage);
            setButtonUpState(btnFirstAmount);
            setButtonUpState(btnThirdAmount);

            refreshAmounts();
            selectedButton = btnSecondAmount;
        }
    }

    /**
     * Same flow as the first amount handler with tipAmount3.
     */
    @OnClick(R.id.btn_third_amount)
    void onBtn10DollarsClick() {
        if (selectedButton != btnThirdAmount) {
            resetTip();
            this.paymentTip = this.paymentTip.add(this.tipAmount3);
            this.calculatedPaymentAmountBeforeSurcharge = this.calculatedPaymentAmountBeforeSurcharge.add(this.tipAmount3);

            setButtonDownState(btnThirdAmount);
            setButtonUpState(btnClear);
            setButtonUpState(btnFirstPercentage);
            setButtonUpState(btnSecondPercentage);
            setButtonUpState(btnThirdPercentage);
            setButtonUpState(btnFirstAmount);
            setButtonUpState(btnSecondAmount);

            refreshAmounts();
            selectedButton = btnThirdAmount;
        }
    }

    /**
     * Computes the percentage tip from orderTotalWithoutTip, then resets and adds it to the zeroed
     * tip and reloaded total. The manual field loses focus and is disabled so it cannot be edited
     * while a percentage is chosen. The next resetTip, from any other preset or Clear, enables it
     * again.
     */
    @OnClick(R.id.btn_first_percentage)
    void onBtn15PercentClick() {
        if (selectedButton != btnFirstPercentage) {
            BigDecimal bd = this.orderTotalWithoutTip;
            bd = bd.multiply(new BigDecimal(this.percentage1));
            bd = bd.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

            resetTip();
            this.paymentTip = this.paymentTip.add(bd);
            this.calculatedPaymentAmountBeforeSurcharge = this.calculatedPaymentAmountBeforeSurcharge.add(bd);

            setButtonDownState(btnFirstPercentage);
            setButtonUpState(btnSecondPercentage);
            setButtonUpState(btnThirdPercentage);
            setButtonUpState(btnFirstAmount);
            setButtonUpState(btnSecondAmount);
            setButtonUpState(btnThirdAmount);
            setButtonUpState(btnClear);
            inputTip.clearFocus();
            inputTip.setEnabled(false);

            refreshAmounts();
            selectedButton = btnFirstPercentage;
        }

    }

    /**
     * Same as the first percentage handler with percentage2, so the result matches the second
     * preview label.
     */
    @OnClick(R.id.btn_second_percentage)
    void onBtn20PercentClick() {
        if (selectedButton != btnSecondPercentage) {
            BigDecimal bd = this.orderTotalWithoutTip;
            bd = bd.multiply(new BigDecimal(this.percentage2));
            bd = bd.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

            resetTip();
            this.paymentTip = this.paymentTip.add(bd);
            this.calculatedPaymentAmountBeforeSurcharge = this.calculatedPaymentAmountBeforeSurcharge.add(bd);

            setButtonDownState(btnSecondPercentage);
            setButtonUpState(btnFirstPercentage);
            setButtonUpState(btnThirdPercentage);
            setButtonUpState(btnFirstAmount);
            setButtonUpState(btnSecondAmount);
            setButtonUpState(btnThirdAmount);
            setButtonUpState(btnClear);
            inputTip.clearFocus();
            inputTip.setEnabled(false);
            setButtonUpState(btnClear);

            refreshAmounts();
            selectedButton = btnSecondPercentage;

        }

    }

    /**
     * Same as the first percentage handler with percentage3, so the result matches the third
     * preview label.
     */
    @OnClick(R.id.btn_third_percentage)
    void onBtn25PercentClick() {
        if (selectedButton != btnThirdPercentage) {
            BigDecimal bd = this.orderTotalWithoutTip;
            bd = bd.multiply(new BigDecimal(this.percentage3));
            bd = bd.divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

            resetTip();
            this.paymentTip = this.paymentTip.add(bd);
            this.calculatedPaymentAmountBeforeSurcharge = this.calculatedPaymentAmountBeforeSurcharge.add(bd);

            setButtonDownState(btnThirdPercentage);
            setButtonUpState(btnFirstPercentage);
            setButtonUpState(btnSecondPercentage);
            setButtonUpState(btnFirstAmount);
            setButtonUpState(btnSecondAmount);
            setButtonUpState(btnThirdAmount);
            setButtonUpState(btnClear);
            inputTip.clearFocus();
            inputTip.setEnabled(false);

            refreshAmounts();
            selectedButton = btnThirdPercentage;

        }

    }

    /**
     * A first tap resets the tip, shows Clear as pressed, releases the presets and hides the
     * keyboard. While Clear stays selected, further taps alternate between only restoring its
     * pressed look and doing the full reset again. The over-total confirmation's Cancel calls this
     * to drop the tip.
     */
    @OnClick(R.id.btn_clear)
    void onBtnClearClick() {
        // Clear pressed again while already selected: only reset the selection flag
        if (selectedButton == btnClear && btnClearSelected) {
            setButtonDownState(btnClear);
            btnClearSelected = false;
        } else {
            resetTip();
            setButtonDownState(btnClear);
            selectedButton = btnClear;
            setButtonUpState(btnFirstPercentage);
            setButtonUpState(btnThirdPercentage);
            setButtonUpState(btnSecondPercentage);
            setButtonUpState(btnFirstAmount);
            setButtonUpState(btnSecondAmount);
            setButtonUpState(btnThirdAmount);

            refreshAmounts();
            hideSoftKeyboard(getActivity());

            btnClearSelected = true;
        }
    }

    /**
     * Zeroes the tip both here and on the payment, then reloads the total from the payment, so
     * each later preset is added to that reloaded value. The field is reset to "0.00" with the
     * watcher detached, so the change does not reparse the text or overwrite paymentTip. With
     * manual entry enabled, the custom field collapses back behind its button.
     */
    void resetTip() {
        paymentTip = BigDecimal.ZERO;

        this.mPayment.setTip(BigDecimal.ZERO);

        this.calculatedPaymentAmountBeforeSurcharge = this.mPayment.getTotalBeforeSurcharge();

        inputTip.setEnabled(true);
        inputTip.removeTextChangedListener(this);

        // set to 0.00
        customTip = "0.00";
        inputTip.setText(customTip);
        inputTip.addTextChangedListener(this);

        if (tipSettings.isManualEntryButtonsEnabled()) {
            inputTip.clearFocus();
            customTipHolder.setVisibility(View.GONE);
            btnCustom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pressed look: a gray background for the Button keys and for the RelativeLayout percentage
     * keys; any other view type is left unchanged.
     */
    void setButtonDownState(View v) {
        if (v instanceof Button) {
            Button btn = (Button) v;
            btn.setBackgroundResource(R.drawable.app_button_gray);
        } else if (v instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) v;
            layout.setBackgroundResource(R.drawable.app_button_gray);
        }
    }

    /**
     * Released look. Only Buttons get their text style reset, since the percentage keys are
     * RelativeLayouts whose inner labels keep their own style.
     */
    void setButtonUpState(View v) {
        if (v instanceof Button) {
            Button btn = (Button) v;
            btn.setBackgroundResource(R.drawable.app_button);
            TextViewCompat.setTextAppearance(btn, R.style.TipButton);
        } else if (v instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) v;
            layout.setBackgroundResource(R.drawable.app_button);
        }
    }

    /**
     * Swaps the Custom button for the entry field, restores the last custom value and puts the
     * caret at the end. Each later tap on the field moves the caret back to the end, because
     * onTextChanged reads the text as cents shifted in from the right. The keyboard is shown
     * through post, so it runs after this click's UI work and the focus request.
     */
    @OnClick(R.id.btn_custom)
    void onCustomClick() {
        btnCustom.setVisibility(View.GONE);
        customTipHolder.setVisibility(View.VISIBLE);
        inputTip.setEnabled(true);
        inputTip.setText(customTip);
        inputTip.addTextChangedListener(this);
        inputTip.setSelection(customTip.length());
        inputTip.requestFocus();
        inputTip.setOnClickListener(v -> inputTip.setSelection(customTip.length()));

        inputTip.post(() -> showSoftKeyboard());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Reformats typed text as a cents amount: separators are removed, the digits are read as cents
     * and written back as "0.00" with a dot. Typing 5 then 3 into "0.00" gives "0.005", read as 5
     * and shown as "0.05", then "0.053", read as 53 and shown as "0.53". Deleting a digit from
     * "0.53" gives "0.5", read as 5 and shown as "0.05".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text equal to customTip is already formatted, so returning here avoids reformatting
        // values this class wrote itself.
        if (s.toString().equals(customTip)) {
            return;
        }

        // Detached while the field is rewritten below, so that setText call does not re-enter this
        // method.
        inputTip.removeTextChangedListener(this);

        String cleanString = s.toString();

        // a separator typed as one of the last two characters gets a trailing zero
        if (count != 0) {
            // Only insertions reach this check, since count is zero on deletions. Typing a dot
            // after "0.05" gives "0.05.", which becomes "0.05.0", then "0050", shown as "0.50".
            if (cleanString.length() >= 2) {

                String lastTwoChar = cleanString.substring(cleanString.length() - 2);

                if (cleanString.length() >= 2 && (lastTwoChar.contains(".") || lastTwoChar.contains(","))) {
                    cleanString = cleanString + "0";
                }
            }
        }

        cleanString = cleanString.replaceAll("[,.]", "");

        // Deleting everything leaves an empty string, which becomes "0.00" and parses to zero
        // instead of failing.
        if (cleanString.isEmpty()) {
            cleanString = "0.00";
        }
        double parsed = Double.parseDouble(cleanString) / 100;

        // Locale.ROOT keeps the dot separator whatever the device locale, so new BigDecimal in
        // afterTextChanged can parse customTip.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String formatted = df.format(parsed);

        customTip = formatted;
        inputTip.setText(formatted);
        inputTip.setSelection(formatted.length());

        inputTip.addTextChangedListener(this);
    }

    /**
     * Any non-empty text releases all presets and Clear. The tip is taken from customTip, as
     * normalised by onTextChanged, not from the raw editable. The total is rebuilt as the
     * payment's pre-tip amount plus that tip, and selectedButton becomes null so any preset can be
     * tapped again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            setButtonUpState(btnClear);
            setButtonUpState(btnFirstPercentage);
            setButtonUpState(btnSecondPercentage);
            setButtonUpState(btnThirdPercentage);
            setButtonUpState(btnFirstAmount);
            setButtonUpState(btnSecondAmount);
            setButtonUpState(btnThirdAmount);
        }

        paymentTip = new BigDecimal(customTip);
        this.calculatedPaymentAmountBeforeSurcharge = this.mPayment.getAmountBeforeTip().add(this.paymentTip);

        refreshAmounts();
        selectedButton = null;
    }

    /**
     * Selecting email shows and focuses the address field and forces the keyboard open; any other
     * option hides the field and the keyboard. OK is then re-evaluated, because the address only
     * counts while email is selected.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.option_email) {
            emailLayout.setVisibility(View.VISIBLE);
            emailAddressInput.setVisibility(View.VISIBLE);
            emailAddressInput.requestFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            emailLayout.setVisibility(View.GONE);
            emailAddressInput.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(emailAddressInput.getWindowToken(), 0);
            }
        }

        updatePositiveButtonStatus();
    }

    /**
     * Shows the running total, adding a surcharge when the payment has a positive surcharge
     * percentage, so 23.00 with a 0.81 surcharge shows 23.81. A tip above maxTip raises a toast
     * only when the cart's original items total is positive, but updatePositiveButtonStatus
     * disables OK either way.
     */
    private void refreshAmounts() {

        if (this.mPayment.getSurchargePercentage() > 0) {
            BigDecimal surchargeAmount = getSurchargeAmount();

            grandTotalView.setText(DisplayPriceFormatter.format(this.calculatedPaymentAmountBeforeSurcharge.add(surchargeAmount), this.mCurrency));
        } else {
            grandTotalView.setText(DisplayPriceFormatter.format(this.calculatedPaymentAmountBeforeSurcharge, this.mCurrency));
        }

        if (this.maxTip != null && paymentTip.compareTo(this.maxTip) > 0) {
            if(ShoppingCart.getInstance().getOriginalItemsTotal().compareTo(BigDecimal.ZERO) > 0) {
                Toast.makeText(getActivity(), getString(R.string.err_tip_exceeds_balance, this.maxTip.toString()), Toast.LENGTH_SHORT).show();
            }
        }

        updatePositiveButtonStatus();
    }

    /**
     * Reports the typed address when email is checked and otherwise whether print is checked, then
     * dismisses after the host has been called. When the email option is not checked, the print
     * flag is passed even if the radio group is hidden.
     */
    private void applyTheTip() {
        if (optionEmail.isChecked()) {
            mListener.onTipPositiveClick(paymentTip, emailAddressInput.getText().toString());
        } else {
            mListener.onTipPositiveClick(paymentTip, optionPrint.isChecked());
        }

        dismiss();
    }

    /**
     * Surcharge on the pre-tip amount plus the tip. The sum is rounded to cents, multiplied by the
     * percentage, divided keeping the product's scale and rounded to cents again. For 20.00 + 3.00
     * at 3.5, 23.00 × 3.5 = 80.500; if Constants.BIG_DECIMAL_HUNDRED is 100, the division gives
     * 0.805, rounded to 0.81.
     */
    private BigDecimal getSurchargeAmount() {
        BigDecimal percentage = BigDecimal.valueOf(this.mPayment.getSurchargePercentage());
        BigDecimal originalAmount = this.mPayment.getAmountBeforeTip();
        BigDecimal surchargeAmount = originalAmount.add(this.paymentTip).setScale(2, BigDecimal.ROUND_HALF_UP).multiply(percentage).
                divide(Constants.BIG_DECIMAL_HUNDRED, BigDecimal.ROUND_HALF_UP);

        surchargeAmount = surchargeAmount.setScale(2, BigDecimal.ROUND_HALF_UP);

        return surchargeAmount;
    }

    /**
     * The max-tip check comes first, so an over-limit tip disables OK even with a valid email.
     * With email selected, the address must match the platform email pattern; in every other case
     * OK is enabled.
     */
    private void updatePositiveButtonStatus() {
        if (this.maxTip != null && paymentTip.compareTo(this.maxTip) > 0) {
            positiveButton.setEnabled(false);
        } else if (optionEmail.isChecked()) {
            positiveButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(emailAddressInput.getText().toString()).matches());
        } else {
            positiveButton.setEnabled(true);
        }
    }

    /**
     * Context is null-checked because getActivity() returns null once the fragment is detached;
     * the keyboard is hidden using the tip field's window token.
     */
    private void hideSoftKeyboard(Context context) {
        if (context != null) {
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputTip.getWindowToken(), 0);
            }
        }
    }

    /**
     * Called through post from onCustomClick; it toggles the keyboard open with SHOW_FORCED.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Callbacks implemented by the host activity. Each path that closes the dialog calls exactly
     * one of them.
     */
    public interface TipDialogListener {

        /**
         * Receives the chosen tip and whether the print option was checked; used whenever the
         * email option is not checked.
         */
        void onTipPositiveClick(BigDecimal tip, boolean shouldPrintReceipt);

        /**
         * Receives the chosen tip and the typed address; used only when the email option is
         * checked.
         */
        void onTipPositiveClick(BigDecimal tip, String emailReceipt);

        /**
         * Sent right after the dialog is dismissed from Cancel.
         */
        void onTipCancelled();
    }
}
