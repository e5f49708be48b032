/*
 * Runs one payment at a time over the ShoppingCart singleton. A tender button calls startTender,
 * which sets processing and currentFlow; the round-up offer and the tip or receipt dialogs then
 * fill tempPayment, and afterReceiptChoice carries on to that tender's charge step. Outside a
 * split sale the payments reach submitPayments, which builds the order and hands it to
 * OrderManager; inside one, commitSplitPayments adds them to currentPayments until the balance is
 * zero and finishSplit runs. Approved paths meet in onOrderApproved, which prints in turn and ends
 * in finishSale, while cancelTender undoes the payment in progress. Several steps are protected
 * hooks that a subclass can replace, among them onCartChanged, afterItemsChanged,
 * storedCardPayment, startEmvDialog and submitPayments.
 */
package com.garbevia.bestring.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.MultiProductDiscountAdapter;
import com.garbevia.bestring.adapters.ShoppingCartCustomFeeAdapter;
import com.garbevia.bestring.adapters.ShoppingCartItemAdapter;
import com.garbevia.bestring.adapters.ShoppingCartPaymentAdapter;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.daos.CouponPromotionDao;
import com.garbevia.bestring.daos.ItemTokenPromotionDao;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.daos.TabProductDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.CashCalculatorButtonsDialog;
import com.garbevia.bestring.dialogs.CashCalculatorInputDialog;
import com.garbevia.bestring.dialogs.CouponDialog;
import com.garbevia.bestring.dialogs.CreditCardEntryDialog;
import com.garbevia.bestring.dialogs.EMVDialog;
import com.garbevia.bestring.dialogs.GratuityDialog;
import com.garbevia.bestring.dialogs.ModifyShoppingCartItemDialog;
import com.garbevia.bestring.dialogs.OpenOrderCardHandler;
import com.garbevia.bestring.dialogs.OrderNoteDialog;
import com.garbevia.bestring.dialogs.PaymentCompleteDialog;
import com.garbevia.bestring.dialogs.PinVerificationDialog;
import com.garbevia.bestring.dialogs.ProgressDialogFragment;
import com.garbevia.bestring.dialogs.ReceiptOptionsDialog;
import com.garbevia.bestring.dialogs.ServiceFeeDialog;
import com.garbevia.bestring.dialogs.SignatureDialog;
import com.garbevia.bestring.dialogs.SplitGuestLabel;
import com.garbevia.bestring.dialogs.SplitPaymentDialog;
import com.garbevia.bestring.dialogs.TipDialog;
import com.garbevia.bestring.dialogs.WristbandDialog;
import com.garbevia.bestring.dialogs.standalone.ComboDialog;
import com.garbevia.bestring.dialogs.standalone.DiningPreferenceDialog;
import com.garbevia.bestring.dialogs.standalone.ModifiersDialog;
import com.garbevia.bestring.enums.CashCalculatorDisplayType;
import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.enums.CoinRoundingType;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.OrderSource;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.SemiFungibleTokenTransactionStatus;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.exceptions.DataIntegrityException;
import com.garbevia.bestring.listeners.CashCalculatorDialogListener;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.CashTenderType;
import com.garbevia.bestring.models.ClosedLoopTenderType;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.Coupon;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.ItemTokenTenderType;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.OpenLoopInformation;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentOpenLoop;
import com.garbevia.bestring.models.OrderPaymentPatronLoadedFunds;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.ProcessOrderResult;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.ShoppingCartItemModifier;
import com.garbevia.bestring.models.SponsorLoadedFundsInformation;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.models.cashless.ClosedLoop;
import com.garbevia.bestring.models.cashless.ItemToken;
import com.garbevia.bestring.models.cashless.PatronLoadedFunds;
import com.garbevia.bestring.models.cashless.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.printutils.PrintingJobResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.qrcodescanner.BarcodeScannerProcessor;
import com.garbevia.bestring.qrcodescanner.FrameMetadata;
import com.garbevia.bestring.qrcodescanner.GraphicOverlay;
import com.garbevia.bestring.utils.BrandingUtils;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.utils.OrderManager;
import com.garbevia.bestring.utils.PendingFinalize;
import com.garbevia.bestring.utils.PromotionApplicationUtils;
import com.garbevia.bestring.utils.SplitTenderMath;
import com.garbevia.bestring.webservices.OpenOrderClient;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.ProcessPaymentResponse;
import com.garbevia.bestring.webservices.responses.SFTStatusResponse;
import com.garbevia.tools.devices.DeviceNFCReader;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;
import com.android.volley.Request;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The payment screen: shows the cart (or the tab being closed) with its totals and takes the
 * payment with cash, an EMV card, a keyed card, a wristband, a stored card (close out) or Solana
 * Pay, optionally split into several payments. The order is then sent through OrderManager (or,
 * for a split sale holding card charges, queued to finalize), the receipt printed or e-mailed,
 * and the sale ends on the payment-complete dialog: the cart is cleared and the screen finishes
 * with RESULT_OK, carrying TabsHomeActivity.ARG_CLOSE_TABS when a tab was closed.
 */
public class ShoppingCartActivity extends BaseActivity implements CashCalculatorDialogListener,
        EMVDialog.EMVDialogListener, CreditCardEntryDialog.CreditCardEntryDialogListener,
        WristbandDialog.WristbandDialogListener, PinVerificationDialog.PinVerificationDialogListener,
        CouponDialog.CouponDialogListener, TipDialog.TipDialogListener, GratuityDialog.GratuityDialogListener,
        ServiceFeeDialog.ServiceFeeDialogListener, SplitPaymentDialog.SplitPaymentDialogListener,
        ReceiptOptionsDialog.ReceiptOptionsDialogListener, PaymentCompleteDialog.PaymentCompleteDialogListener,
        OrderNoteDialog.OrderNoteDialogListener, ModifyShoppingCartItemDialog.ModifyShoppingCartItemDialogListener,
        DiningPreferenceDialog.DiningPreferenceDialogListener, OpenOrderCardHandler, SplitGuestLabel.Source {

    private static final String TAG = ShoppingCartActivity.class.getSimpleName();

    /**
     * Request code that onRequestPermissionsResult matches; results with any other code go to the
     * parent.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    /**
     * Delay before each token-payment status request: 3000 ms after the previous reply.
     */
    private static final long SFT_STATUS_POLL_MS = 3000;

    /**
     * refreshScreen reads the views below and returns early while orderTotalView is still null, as
     * it is before the screen is built.
     */
    TextView orderTotalView;
    TextView totalTaxView;
    View roundUpDonationView;
    TextView roundUpDonationTextView;
    LinearLayout multiProductDiscountLayout;
    ListView multiProductDiscountListView;
    TextView exoTotalView;
    ListView itemsListView;
    Button btnCash;
    ImageButton btnSolanaPay;
    Button btnScanQRC;
    Button btnCloseOut;
    Button btnManualCC;
    Button btnApplyCoupon;
    Button btnGratuity;
    Button btnServiceFee;
    Button btnPrintTabSummary;
    Button btnCredit;
    Button btnWristband;
    Button btnSaveTab;
    Button btnSplit;
    LinearLayout amountRemainingView;
    View amountRemainingDivider;
    TextView amountRemainingAmountView;
    TextView splitTenderPromptView;
    TextView evenSplitGuestView;
    TextView subtotalView;
    TableRow serviceFeeRow;
    TextView labelServiceFee;
    TextView viewServiceFee;
    TableRow gratuityRow;
    TextView gratuityLabelView;
    TextView gratuityView;
    TextView ccNumberView;
    ImageView ccIcon;
    TextView ccNameView;
    TextView ccExpirationView;
    TextView creditDisclaimerView;
    TableLayout summaryDetailsLayout;
    TextView cashlessTapMessageView;
    LinearLayout paymentsView;
    ListView paymentsListView;
    ListView customFeesListView;
    Button btnDiningPreference;
    ImageButton ibtnDiningPreference;
    Button btnOrderNote;

    // ---- payment in progress (names as FirebaseLogUtils reports them) ----
    protected TenderType currentFlow;
    /**
     * Last order built for the sale; kept for the event log and set again on approval.
     */
    protected Order tempOrder;
    /**
     * The payment that the tip, receipt, cash and signature dialogs write into.
     * chooseTipAndReceipt, showCashCalculator or wristbandTipAndReceipt set it, and cancelTender
     * or commitSplitPayments clear it.
     */
    protected OrderPayment tempPayment;
    /**
     * Set by showStoredCard: true when no stored card is on screen.
     */
    protected boolean clearCreditCardViews;
    /** Payments already taken in a split sale. */
    protected ArrayList<OrderPayment> currentPayments = new ArrayList<>();
    /**
     * True from startTender until cancelTender or commitSplitPayments; while it is true, a second
     * tender, item edits and the split dialog are refused. After an approved sale outside a split
     * it stays true until the screen finishes.
     */
    protected boolean processing;

    /** A comped tab whose gratuity was kept: only the gratuity is paid and the tab closes comped. */
    private boolean compAndPayGratuity;
    /**
     * Whether the customer receipt is printed after approval; reset by startTender and set by the
     * receipt choices.
     */
    private boolean printReceipt;
    /**
     * One-shot step run after the tip or receipt choice; cleared before it runs.
     */
    private Runnable afterReceiptChoice;
    /**
     * The wristband's payments between the read and the charge. While the list is non-null,
     * applyTip keeps each payment's share instead of recomputing it from the cart.
     */
    private List<OrderPayment> wristbandPayments;
    /**
     * The wristband that was read; its patron funds bound the tip.
     */
    private CashlessTag wristbandTag;
    /** The item token promotion that freed cart lines for the wristband payment, and the lines freed by tokens, as they were. */
    private ItemTokenPromotion tokenPromotion;
    /**
     * Each line's price before a token discount, so cancelTender can put it back; filled by
     * applyItemTokens and by the token payment.
     */
    private Map<ShoppingCartItem, BigDecimal> tokenLines = new HashMap<>();

    // ---- split sale ----
    private boolean splitMode;
    /**
     * Grand total fixed when the split started; the balance is counted down from it, so later cart
     * changes do not move it.
     */
    private BigDecimal splitSaleTotal;
    /**
     * Amount the next split payment should cover. Null means the whole balance, and a value above
     * the balance is capped by nextSplitAmount.
     */
    private BigDecimal namedAmount;
    /**
     * Guest count of an even split, or 0 when the split is by amount.
     */
    private int evenSplitGuests;
    /**
     * 1-based number of the guest paying now.
     */
    private int evenSplitGuest;
    /**
     * Equal share worked out once from the balance when the even split was chosen.
     */
    private BigDecimal evenSplitShare;
    /**
     * Order id reserved by enterSplitMode; every split payment id and the open order use it.
     */
    private String openOrderId;
    /**
     * Last number used for split payment ids, which run openOrderId-1, openOrderId-2 and so on.
     */
    private int openPaymentSeq;
    /**
     * Set once a card has been charged on the server's open order; finishSplit then queues the
     * sale to finalize instead of sending it.
     */
    private boolean openOrderOpened;

    /**
     * The adapters wrap live lists (the cart's items and discounts, appliedCustomFees,
     * currentPayments), so changes appear after notifyDataSetChanged in refreshScreen.
     */
    private ShoppingCartItemAdapter itemsAdapter;
    private MultiProductDiscountAdapter multiProductDiscountAdapter;
    private final List<AppliedCustomFee> appliedCustomFees = new ArrayList<>();
    private ShoppingCartCustomFeeAdapter customFeeAdapter;
    private ShoppingCartPaymentAdapter paymentAdapter;

    /**
     * Null on a device without NFC, in which case the NFC dispatch calls are skipped.
     */
    private NfcAdapter nfcAdapter;
    /**
     * Pairs onResume's registration with onPause's removal, so a receiver that was never
     * registered is not unregistered.
     */
    private boolean listeningForWristbands;
    /**
     * Main-thread handler for the token status polls; onDestroy removes everything pending on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        final ShoppingCart cart = ShoppingCart.getInstance();
        final Menu menu = cart.getMenu();
        // Without a menu nothing is set up: the alert finishes the screen, and refreshScreen and
        // onResume return early on a null menu.
        if (menu == null) {
            DialogHelper.showOKAlert(this, R.string.dialog_error_database_menu, R.string.dialog_error_title, (dialog, which) -> finish());
            return;
        }

        // Comp-and-pay-gratuity mode hides the gratuity button, and createOrder marks the tab
        // complementary.
        compAndPayGratuity = getIntent().getBooleanExtra(Constants.EXTRA_COMP_AND_PAY_GRATUITY, false);
        screenCenterTitle.setText(cart.isCurrentlyTab() ? cart.getTab().getName() : getString(R.string.title_shopping_cart));

        LocationGroup locationGroup = BrandingUtils.getLocationGroupInfo(this);
        // Set on every build because the cart is a singleton; otherwise a fixed tip from an
        // earlier location group would stay on.
        if (locationGroup != null && locationGroup.isFixedTipEnabled()) {
            cart.setFixedTipEnabled(true);
            cart.setFixedTipPercentage(locationGroup.getFixedTipPercentage());
        } else {
            cart.setFixedTipEnabled(false);
        }
        // The cash discount label shown on the lines, replaced by the location group's display
        // name when the group enables one.
        String cashDiscountName = getString(R.string.discount_type_cash_discount);
        if (locationGroup != null && locationGroup.isCashDiscountDisplayNameEnabled()) {
            cashDiscountName = locationGroup.getCashDiscountDisplayName();
        }

        // The adapter is given the cart's own list, so edits made elsewhere show up after a
        // refresh.
        itemsAdapter = new ShoppingCartItemAdapter(this, R.layout.item_shopping_cart, cart.getShoppingCartItems(),
                cashDiscountName, ShoppingCartItemAdapter.ViewType.REGULAR_VIEW);
        itemsListView.setAdapter(itemsAdapter);
        itemsListView.setOnItemClickListener((parent, view, position, id) -> {
            // The cart cannot change once part of a split sale has been paid.
            if (!processing && currentPayments.isEmpty()) {
                showModifyItemDialog(position);
            }
        });
        multiProductDiscountAdapter = new MultiProductDiscountAdapter(this, R.layout.item_multi_product_discount,
                cart.getAppliedMultiProductDiscountPromotions());
        multiProductDiscountListView.setAdapter(multiProductDiscountAdapter);
        customFeeAdapter = new ShoppingCartCustomFeeAdapter(this, R.layout.item_payment_complete_custom_fee, appliedCustomFees);
        customFeesListView.setAdapter(customFeeAdapter);
        paymentAdapter = new ShoppingCartPaymentAdapter(this, R.layout.item_payment_complete_payment, currentPayments);
        paymentsListView.setAdapter(paymentAdapter);

        // A tab hides split payment and token payment, and shows the service fee and the tab
        // summary print when these are enabled.
        boolean tab = cart.isCurrentlyTab();
        boolean portrait = getResources().getBoolean(R.bool.portrait_only);
        btnCash.setVisibility(menu.getTenderTypes().getCash().isEnabled() ? View.VISIBLE : View.GONE);
        btnCredit.setVisibility(menu.getTenderTypes().getCredit().getChip().isLocallyEnabled(this)
                || menu.getTenderTypes().getCredit().getSwipe().isEnabled() ? View.VISIBLE : View.GONE);
        btnManualCC.setVisibility(menu.getTenderTypes().getCredit().getManual().isEnabled() ? View.VISIBLE : View.GONE);
        btnWristband.setVisibility(isCashlessEnabled() ? View.VISIBLE : View.GONE);
        cashlessTapMessageView.setVisibility(isCashlessEnabled() ? View.VISIBLE : View.GONE);
        boolean couponsEnabled = menu.getTenderTypes().getCoupon() != null && menu.getTenderTypes().getCoupon().isEnabled();
        btnApplyCoupon.setVisibility(couponsEnabled ? View.VISIBLE : View.GONE);
        btnScanQRC.setVisibility(couponsEnabled ? View.VISIBLE : View.GONE);
        btnGratuity.setVisibility(!compAndPayGratuity && menu.getTipSettings() != null && menu.getTipSettings().isEnabled()
                ? View.VISIBLE : View.GONE);
        // Service fees are only charged on tabs (see ShoppingCart.generateOrder).
        btnServiceFee.setVisibility(tab && menu.isServiceFeeEnabled() ? View.VISIBLE : View.GONE);
        btnSplit.setVisibility(!tab && menu.getTenderTypes().isSplitPaymentEnabled() ? View.VISIBLE : View.GONE);
        btnSolanaPay.setVisibility(!tab && BrandingUtils.isSolanaPayEnabled(this, menu.getName()) ? View.VISIBLE : View.GONE);
        btnPrintTabSummary.setVisibility(tab && ReceiptPrinterManager.isPrinterConfigured(this) ? View.VISIBLE : View.GONE);
        // Calls the overridable storedCardPayment, so the subclass in use decides whether close
        // out is offered.
        btnCloseOut.setVisibility(storedCardPayment() != null ? View.VISIBLE : View.GONE);
        // Hidden here; CloudTabActivity shows it again after calling this method.
        btnSaveTab.setVisibility(View.GONE);
        boolean diningEnabled = menu.isDiningPreferenceSelectionEnabled();
        // Portrait layouts use the icon buttons for dining preference and order note; other
        // layouts use the text buttons.
        btnDiningPreference.setVisibility(diningEnabled && !portrait ? View.VISIBLE : View.GONE);
        ibtnDiningPreference.setVisibility(diningEnabled && portrait ? View.VISIBLE : View.GONE);
        btnOrderNote.setVisibility(menu.isOrderNoteEnabled() && !portrait ? View.VISIBLE : View.GONE);
        findViewById(R.id.ibtn_order_note).setVisibility(menu.isOrderNoteEnabled() && portrait ? View.VISIBLE : View.GONE);
        // Dining preference defaults to dine-in when the menu asks for one and the cart has none.
        if (diningEnabled && cart.getDiningPreference() == null) {
            cart.setDiningPreference(DiningPreference.DINE_IN);
        }

        // Looked up before the first refresh; null when the device has no NFC.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        refreshScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same null-menu guard as in buildScreen: no readers are started for a screen that is
        // closing.
        if (ShoppingCart.getInstance().getMenu() == null) {
            return;
        }
        FCSDeviceManager.refresh("ShoppingCartActivity_onResume");
        // A wristband tapped on this screen pays at once, without opening the wristband dialog.
        if (isCashlessEnabled()) {
            // Set before registering, so onPause removes exactly what was added here.
            listeningForWristbands = true;
            // With RECEIVER_NOT_EXPORTED, only broadcasts from inside the app reach the receiver.
            ContextCompat.registerReceiver(this, rfidReceiver, new IntentFilter(FCSDeviceManager.BROADCAST_TAG_READ),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            if (nfcAdapter != null) {
                // NFC tags then arrive as new intents in onNewIntent.
                DeviceNFCReader.setupForegroundDispatch(this, nfcAdapter);
            }
            // The flag is true only when the RFID peripheral is missing or disabled and the card
            // reader is connected; onPause passes the same expression to stop the reader.
            FCSDeviceManager.startRfidReader((!RFIDPeripheral.isConnected() || BaseActivity.isRfidReaderDisabled()) && EmvSwipeReader.isConnected());
        }
        refreshScreen();
    }

    @Override
    protected void onPause() {
        if (listeningForWristbands) {
            listeningForWristbands = false;
            unregisterReceiver(rfidReceiver);
            if (nfcAdapter != null) {
                DeviceNFCReader.stopForegroundDispatch(this, nfcAdapter);
            }
            FCSDeviceManager.stopRfidReader((!RFIDPeripheral.isConnected() || BaseActivity.isRfidReaderDisabled()) && EmvSwipeReader.isConnected());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending token status poll, so no request starts after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tag read while the screen is closing is ignored.
        if (isFinishing()) {
            return;
        }
        // Null when the intent does not carry a tag.
        String uid = DeviceNFCReader.handleIntent(intent);
        if (uid == null) {
            return;
        }
        DialogFragment wristbandDialog = (DialogFragment) getFragmentManager().findFragmentByTag("WristbandDialog");
        // With the wristband dialog open, the read goes through the dialog's handler, and the
        // dialog closes once the read is accepted; otherwise the read pays straight from the
        // screen.
        if (wristbandDialog != null) {
            if (onWristbandSwiped(uid)) {
                wristbandDialog.dismiss();
            }
        } else {
            onWristbandTapped(uid);
        }
    }

    /**
     * Leaving is refused while a split sale has payments taken; a tab goes back to the tab list
     * and the cart it was loaded into is emptied.
     */
    @Override
    public void onBackPressed() {
        if (!currentPayments.isEmpty()) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_finish_split_first, R.string.dlg_title_split_payment);
            return;
        }
        // A tab's items were loaded into the singleton cart, so the cart is cleared; a plain sale
        // keeps its cart for the screen underneath.
        if (ShoppingCart.getInstance().isCurrentlyTab()) {
            ShoppingCart.getInstance().clear();
        }
        super.onBackPressed();
    }

    // ===================================== cart screen =====================================

    /** Refreshes every figure and list from the cart. */
    protected void refreshScreen() {
        ShoppingCart cart = ShoppingCart.getInstance();
        // Guards calls made before buildScreen finished, or after it stopped on a missing menu.
        if (cart.getMenu() == null || orderTotalView == null) {
            return;
        }
        itemsAdapter.notifyDataSetChanged();
        multiProductDiscountAdapter.notifyDataSetChanged();
        multiProductDiscountLayout.setVisibility(cart.getAppliedMultiProductDiscountPromotions().isEmpty() ? View.GONE : View.VISIBLE);
        // Refills appliedCustomFees from the cart each time, so the fee list follows the tender
        // type currently set on the cart.
        cart.getCustomFeesAmount(appliedCustomFees);
        customFeeAdapter.notifyDataSetChanged();
        customFeesListView.setVisibility(appliedCustomFees.isEmpty() ? View.GONE : View.VISIBLE);

        subtotalView.setText(format(cart.getItemsTotal()));
        // Tax is rounded half up to two places, for display only: 1.235 shows as 1.24.
        totalTaxView.setText(format(cart.getTaxesTotal().setScale(2, BigDecimal.ROUND_HALF_UP)));
        // A split sale shows the total fixed when it started, not the live cart total.
        orderTotalView.setText(format(splitMode ? splitSaleTotal : cart.getGrandTotalWithTipAndCustomFees()));

        // The service fee row shows only when a rate above 0 is set.
        if (cart.getServiceFeeRate() > 0) {
            serviceFeeRow.setVisibility(View.VISIBLE);
            labelServiceFee.setText(getString(R.string.label_service_fee_rate, String.valueOf(cart.getServiceFeeRate())));
            viewServiceFee.setText(format(cart.getServiceFee()));
        } else {
            serviceFeeRow.setVisibility(View.GONE);
        }

        boolean fixedTip = isFixedTipActive();
        // A fixed tip keeps the row visible even when its amount is zero.
        gratuityRow.setVisibility(fixedTip || cart.getTip().signum() > 0 ? View.VISIBLE : View.GONE);
        // The fixed percentage is rounded to a whole number for the label: 17.5 shows as 18.
        gratuityLabelView.setText(fixedTip
                ? getString(R.string.label_standalone_tip, String.valueOf(Math.round(cart.getFixedTipPercentage())))
                : getString(R.string.label_tip));
        gratuityView.setText(format(cart.getTip()));

        if (cart.isRoundUpDonationEnabled() && cart.getRoundUpDonationTotal() != null) {
            roundUpDonationView.setVisibility(View.VISIBLE);
            roundUpDonationTextView.setText(format(cart.getRoundUpDonationTotal()));
        } else {
            roundUpDonationView.setVisibility(View.GONE);
        }

        // the station total shows in its row, under its label
        if (cart.getExoOrderId() != null) {
            ((View) exoTotalView.getParent()).setVisibility(View.VISIBLE);
            exoTotalView.setText(format(cart.getGrandTotalWithTipAndCustomFees()));
        } else {
            ((View) exoTotalView.getParent()).setVisibility(View.GONE);
        }

        // Split sale: what is still due, who pays next and the payments already taken.
        if (splitMode) {
            // Three figures: the balance, the amount of the next payment (the named amount or the
            // whole balance) and, for an even split, which guest pays.
            BigDecimal due = splitBalanceDue();
            amountRemainingView.setVisibility(View.VISIBLE);
            amountRemainingDivider.setVisibility(View.VISIBLE);
            amountRemainingAmountView.setText(format(due));
            splitTenderPromptView.setVisibility(View.VISIBLE);
            splitTenderPromptView.setText(getString(R.string.split_tender_prompt, format(nextSplitAmount())));
            String guest = splitGuestLabel();
            evenSplitGuestView.setVisibility(guest != null ? View.VISIBLE : View.GONE);
            evenSplitGuestView.setText(guest);
        } else {
            amountRemainingView.setVisibility(View.GONE);
            amountRemainingDivider.setVisibility(View.GONE);
            splitTenderPromptView.setVisibility(View.GONE);
            evenSplitGuestView.setVisibility(View.GONE);
        }
        paymentAdapter.notifyDataSetChanged();
        paymentsView.setVisibility(currentPayments.isEmpty() ? View.GONE : View.VISIBLE);
        // Once a split payment is taken, nothing that changes the total may be used.
        boolean cartEditable = currentPayments.isEmpty();
        btnApplyCoupon.setEnabled(cartEditable);
        btnScanQRC.setEnabled(cartEditable);
        btnGratuity.setEnabled(cartEditable);
        btnServiceFee.setEnabled(cartEditable);
        // Token payment and close out charge the whole sale, so both are off during a split.
        btnSolanaPay.setEnabled(!splitMode);
        btnCloseOut.setEnabled(!splitMode);

        showStoredCard();

        DiningPreference diningPreference = cart.getDiningPreference();
        // NOT_SPECIFIED or null leaves the buttons as the layout or an earlier refresh set them.
        if (diningPreference != null && diningPreference != DiningPreference.NOT_SPECIFIED) {
            btnDiningPreference.setText(diningPreference.getStringResourceId());
            ibtnDiningPreference.setImageResource(diningPreference.getDrawableResourceId());
        }
        // The note itself becomes the button text; an empty note shows the dialog title instead.
        btnOrderNote.setText(cart.getOrderNote() != null && !cart.getOrderNote().isEmpty()
                ? cart.getOrderNote() : getString(R.string.dlg_title_order_note));
    }

    /** Shows the card stored on the tab being closed, which close out charges. */
    private void showStoredCard() {
        Tab tab = ShoppingCart.getInstance().getTab();
        String number = null;
        String name = null;
        String expiration = null;
        int icon = 0;
        // When a tab holds both, the keyed card details are shown, not the stored reader data.
        if (tab != null && tab.getCreditCardInfo() != null) {
            CreditCardInfo info = tab.getCreditCardInfo();
            number = info.getMaskedNumber(this);
            name = info.getNameForDisplay(this);
            expiration = info.getExpirationForDisplay(this);
            icon = info.getType() != null ? info.getType().getIconResourceId() : 0;
        } else if (tab != null && tab.getEmvPayment() != null) {
            number = tab.getEmvPayment().getMaskedPAN();
            name = tab.getEmvPayment().getCardholderName();
            // Expiration is shown as month/year, exactly as the reader data holds the two values.
            expiration = tab.getEmvPayment().getExpiryMonth() + "/" + tab.getEmvPayment().getExpiryYear();
            icon = tab.getEmvPayment().getType() != null ? tab.getEmvPayment().getType().getIconResourceId() : 0;
        }
        // No card number means no card is shown: all card views are hidden and
        // clearCreditCardViews is set.
        clearCreditCardViews = number == null;
        int visibility = clearCreditCardViews ? View.GONE : View.VISIBLE;
        ccNumberView.setVisibility(visibility);
        ccNameView.setVisibility(visibility);
        ccExpirationView.setVisibility(visibility);
        creditDisclaimerView.setVisibility(visibility);
        // The icon is also hidden when the card type has no icon (resource 0).
        ccIcon.setVisibility(clearCreditCardViews || icon == 0 ? View.GONE : View.VISIBLE);
        ccNumberView.setText(number);
        ccNameView.setText(name);
        ccExpirationView.setText(expiration);
        if (icon != 0) {
            ccIcon.setImageResource(icon);
        }
    }

    private String format(BigDecimal amount) {
        // Every amount on screen is formatted in the cart's currency.
        return DisplayPriceFormatter.format(amount, ShoppingCart.getInstance().getShoppingCartCurrency());
    }

    private boolean isFixedTipActive() {
        // A fixed tip counts only while a manager has not switched it off for this cart.
        return ShoppingCart.getInstance().isFixedTipEnabled() && !ShoppingCart.getInstance().isFixedTipDisabledByManager();
    }

    private boolean isCashlessEnabled() {
        Menu menu = ShoppingCart.getInstance().getMenu();
        ClosedLoopTenderType closedLoop = menu.getTenderTypes().getClosedLoop();
        // Cashless counts as enabled when the general flag is set or when either closed-loop fund
        // type, patron or sponsor, is enabled.
        return menu.getTenderTypes().isCashlessEnabled()
                || (closedLoop != null && ((closedLoop.getPatronLoadedFunds() != null && closedLoop.getPatronLoadedFunds().isEnabled())
                || (closedLoop.getSponsorLoadedFunds() != null && closedLoop.getSponsorLoadedFunds().isEnabled())));
    }

    private long locationGroupId() {
        // 0 when the tablet has no location group stored.
        return getSharedPreferences(Constants.SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .getLong(Constants.SHARED_PREF_LOCATION_GROUP_ID, 0);
    }

    protected void log(String action) {
        // Logs the event name with a snapshot of the payment state; the extra parameters map is
        // empty.
        FirebaseLogUtils.getInstance().logEvent(action, currentFlow, tempOrder, tempPayment, clearCreditCardViews,
                currentPayments, processing, new HashMap<>());
    }

    /**
     * Called after the cart changed on this screen (tip, fee, note, dining preference, items): a
     * local tab keeps the change in the database.
     */
    protected void onCartChanged() {
        Tab tab = ShoppingCart.getInstance().getTab();
        // Only a tab kept in the local database is written; other carts are only redrawn.
        if (tab != null && tab.isLocal()) {
            ShoppingCart cart = ShoppingCart.getInstance();
            tab.setTips(cart.getGratuity());
            tab.setServiceFeeRate(cart.getServiceFeeRate());
            tab.setOrderNote(cart.getOrderNote());
            tab.setDiningPreference(cart.getDiningPreference());
            TabProductDao tabProductDao = new TabProductDao(this);
            List<TabProduct> tabProducts = new ArrayList<>();
            for (ShoppingCartItem item : cart.getShoppingCartItems()) {
                // Only TabProduct lines are saved and become the tab's products; an id of 0 marks
                // a line not yet in the table, which is inserted instead of updated.
                if (item instanceof TabProduct) {
                    tabProducts.add((TabProduct) item);
                    if (item.getId() != 0) {
                        tabProductDao.update((TabProduct) item);
                    } else {
                        tabProductDao.save((TabProduct) item);
                    }
                }
            }
            // The tab's total and item count are stored from its products, which are now the cart's.
            tab.setTabProducts(tabProducts);
            new TabDao(this).update(tab);
        }
        refreshScreen();
    }

    // ===================================== order details =====================================

    void onExpandOrderDetailsCLick(View view) {
        // Toggles the details table between shown and hidden.
        summaryDetailsLayout.setVisibility(summaryDetailsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void onOrderNoteClick() {
        OrderNoteDialog.newInstance(ShoppingCart.getInstance().getOrderNote()).show(getFragmentManager(), "OrderNoteDialog");
    }

    @Override
    public void onOrderNoteEntered(String orderNote) {
        ShoppingCart.getInstance().setOrderNote(orderNote);
        onCartChanged();
    }

    void onDiningPreferenceClick() {
        DiningPreferenceDialog.newInstance(this).show(getFragmentManager(), "DiningPreferenceDialog");
    }

    @Override
    public void onDiningPreferenceChanged(DiningPreference diningPreference) {
        ShoppingCart.getInstance().setDiningPreference(diningPreference);
        onCartChanged();
    }

    void onGratuityClick(View view) {
        GratuityDialog.newInstance(ShoppingCart.getInstance().getMenu().getTipSettings()).show(getFragmentManager(), "GratuityDialog");
    }

    @Override
    public void onGratuityEntered(BigDecimal gratuity) {
        ShoppingCart.getInstance().setGratuity(gratuity);
        onCartChanged();
    }

    @Override
    public void onGratuityCancelled() {
    }

    /**
     * The gratuity row: a fixed gratuity is switched off (or back on) only with the manager code;
     * otherwise it opens the gratuity entry.
     */
    void onFixedTipClick() {
        // Fixed-tip changes, like every other change to the total, are refused once a split
        // payment has been taken.
        if (!currentPayments.isEmpty()) {
            return;
        }
        final ShoppingCart cart = ShoppingCart.getInstance();
        // Without a fixed tip, the row simply opens the gratuity entry.
        if (!cart.isFixedTipEnabled()) {
            onGratuityClick(gratuityRow);
            return;
        }
        AdminCodeEntryDialog.newInstance(cart.getMenu().getManagerCode(), R.string.dlg_title_manager_code,
                getString(R.string.manager_code), dialog -> {
                    // Each accepted manager code flips the switch, so a second entry turns the
                    // fixed tip back on.
                    cart.setFixedTipDisabledByManager(!cart.isFixedTipDisabledByManager());
                    refreshScreen();
                }).show(getFragmentManager(), "FixedTipAdminCodeDialog");
    }

    void onServiceFeeClick(View view) {
        ServiceFeeDialog.newInstance(ShoppingCart.getInstance().getServiceFeeRate()).show(getFragmentManager(), "ServiceFeeDialog");
    }

    @Override
    public void onServiceFeeChosen(int percentage) {
        ShoppingCart.getInstance().setServiceFeeRate(percentage);
        onCartChanged();
    }

    @Override
    public void onServiceFeeCancelled() {
    }

    void onPrintTabSummaryClick() {
        final Order order;
        try {
            // Built from the cart on every attempt, so a retry prints the tab as it is at that
            // moment.
            order = ShoppingCart.getInstance().generateOrder(this);
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(this);
            return;
        }
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_printing));
        ReceiptPrinterManager.printTabSummary(this, order, ShoppingCart.getInstance().getMenu().getReceiptOptions())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissQuietly(progressDialog);
                    if (result.getType() != PrintingJobResult.SUCCESS) {
                        // On a print failure, the retry action runs this whole method again.
                        DialogHelper.showPrinterErrorDialog(this, result, (dialog, which) -> onPrintTabSummaryClick(), null);
                    }
                }, throwable -> {
                    dismissQuietly(progressDialog);
                    DialogHelper.showPrinterErrorDialog(this, new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, throwable.getMessage()),
                            (dialog, which) -> onPrintTabSummaryClick(), null);
                });
    }

    // ----- items -----

    /** Opens the quantity / comp / void editor for one line. */
    protected void showModifyItemDialog(int position) {
        ModifyShoppingCartItemDialog.newInstance(position).show(getFragmentManager(), "ModifyShoppingCartItemDialog");
    }

    @Override
    public void onModifyShoppingCartItem(DialogFragment dialog) {
        // Dismissed before the follow-up, which may finish the screen.
        dialog.dismiss();
        afterItemsChanged();
    }

    protected void afterItemsChanged() {
        // Multi-product discounts depend on the lines, so their cache is dropped on every item
        // change.
        ShoppingCart.getInstance().invalidateMultiProductDiscountCache();
        if (ShoppingCart.getInstance().getShoppingCartItems().isEmpty()) {
            // Nothing left to pay.
            if (ShoppingCart.getInstance().isCurrentlyTab()) {
                ShoppingCart.getInstance().clear();
            }
            finish();
            return;
        }
        onCartChanged();
    }

    /** Re-opens the modifier or combo choices of a line and updates it (merging equal lines). */
    @Override
    public void onEditItemSelectionsClick(final int position) {
        final ShoppingCartItem item = ShoppingCart.getInstance().getShoppingCartItems().get(position);
        // For a combo, the menu's shared DisplayProduct is filled with this line's choices,
        // sub-item i going to selection i, so the combo dialog opens on the current choices.
        if (item.getProduct().getProductClass() == ProductClass.COMBO) {
            DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(item.getProduct().getId());
            for (int i = 0; i < item.getSubShoppingCartItems().size(); i++) {
                ComboSelection comboSelection = displayProduct.getProduct().getSelections().get(i);
                SubShoppingCartItem subItem = item.getSubShoppingCartItems().get(i);
                comboSelection.setSelectedProduct(subItem.getProduct());
                if (subItem.getModifiers() != null) {
                    // A copy of the modifier list is set, so the shared selection does not hold
                    // the line's own list.
                    comboSelection.getSelectedProduct().setSelectedModifiers(new ArrayList<>(subItem.getModifiersList()));
                }
            }
            ComboDialog.newInstance(displayProduct, new ComboDialog.ComboDialogListener() {
                @Override
                public void onComboSelected(DisplayProduct completedProduct) {
                    // The line's sub-items are rebuilt from the completed selections; empty
                    // selections add nothing.
                    item.getSubShoppingCartItems().clear();
                    for (ComboSelection comboSelection : completedProduct.getProduct().getSelections()) {
                        if (comboSelection.getSelectedProduct() != null) {
                            // Each sub-item takes the completed product's tax rate, while its
                            // modifiers take the line product's tax rate.
                            SubShoppingCartItem subItem = new SubShoppingCartItem(completedProduct.getProduct().getTaxRate());
                            subItem.setProduct(comboSelection.getSelectedProduct());
                            if (comboSelection.getSelectedProduct().getSelectedModifiers() != null) {
                                for (Modifier modifier : comboSelection.getSelectedProduct().getSelectedModifiers()) {
                                    subItem.getModifiers().add(new ShoppingCartItemModifier(modifier, item.getProduct().getTaxRate()));
                                }
                            }
                            item.getSubShoppingCartItems().add(subItem);
                        }
                        // Every selection is reset afterwards, so the menu's shared product does
                        // not keep this line's choices for the next combo.
                        if (comboSelection.getSelectedProduct() != null) {
                            comboSelection.getSelectedProduct().setSelectedModifiers(null);
                        }
                        comboSelection.setSelectedProduct(null);
                    }
                    mergeEditedItem(position);
                }

                @Override
                public void onComboCancelled() {
                }
            }).show(getFragmentManager(), "ComboDialog");
        } else if (item.getProduct().getModifiers() != null && !item.getProduct().getModifiers().isEmpty()) {
            ModifiersDialog.newInstance(item.getProduct().getDisplayName(), new ArrayList<>(item.getProduct().getModifiers()),
                    item.getModifiers() != null ? item.getModifiersList() : null, new ModifiersDialog.ModifiersDialogListener() {
                        @Override
                        public void onModifierAccepted(ArrayList<Modifier> selectedModifiers) {
                            // The line's modifiers are replaced by the accepted ones, each at the
                            // line product's tax rate.
                            item.getModifiers().clear();
                            for (Modifier modifier : selectedModifiers) {
                                item.getModifiers().add(new ShoppingCartItemModifier(modifier, item.getProduct().getTaxRate()));
                            }
                            mergeEditedItem(position);
                        }

                        @Override
                        public void onModifiersCancelled() {
                        }
                    }).show(getFragmentManager(), "ModifiersDialog");
        }
    }

    /** An edited line that now equals another line is folded into it. */
    private void mergeEditedItem(int position) {
        List<ShoppingCartItem> items = ShoppingCart.getInstance().getShoppingCartItems();
        ShoppingCartItem edited = items.get(position);
        for (int i = 0; i < items.size(); i++) {
            ShoppingCartItem other = items.get(i);
            if (i != position && edited.equals(other)) {
                other.setQuantity(other.getQuantity() + edited.getQuantity());
                other.getAddingTimestamps().addAll(edited.getAddingTimestamps());
                // remove(int) removes by index, so the edited line itself is taken out.
                items.remove(position);
                // A stored row is deleted only for a line already saved (id not 0) on a local tab.
                if (edited instanceof TabProduct && edited.getId() != 0 && ShoppingCart.getInstance().isCurrentlyTab()
                        && ShoppingCart.getInstance().getTab().isLocal()) {
                    new TabProductDao(this).delete((TabProduct) edited);
                }
                afterItemsChanged();
                return;
            }
        }
        // Without a merge, the line's price is worked out again for its new choices.
        edited.recalculateFinalPrice();
        afterItemsChanged();
    }

    // ----- coupons -----

    void onApplyCouponClick(View view) {
        CouponDialog.newInstance(new ArrayList<>(allowedCoupons())).show(getFragmentManager(), "CouponDialog");
    }

    /** The coupons of the location group that the menu's coupon tender accepts. */
    private List<Coupon> allowedCoupons() {
        List<Coupon> coupons = new ArrayList<>();
        List<Long> couponIds = ShoppingCart.getInstance().getMenu().getTenderTypes().getCoupon().getCouponIds();
        for (Coupon coupon : new CouponPromotionDao(this).getCouponsByLocationGroupIdAsMap(locationGroupId()).values()) {
            // A null id list on the coupon tender admits no coupon.
            if (couponIds != null && couponIds.contains(coupon.getId())) {
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    @Override
    public void onCouponPositiveClick(DialogFragment fragment, Coupon coupon) {
        // A null coupon leaves the dialog open.
        if (coupon == null) {
            return;
        }
        fragment.dismiss();
        applyCoupon(coupon);
    }

    @Override
    public void onCouponNegativeClick() {
    }

    private void applyCoupon(Coupon coupon) {
        ShoppingCart cart = ShoppingCart.getInstance();
        // At most one coupon: an applied coupon is removed before the new one goes on.
        if (cart.getCoupon() != null) {
            cart.removeCoupon();
        }
        cart.applyCoupon(coupon);
        onCartChanged();
    }

    /** Scans a coupon's QR code with the camera; the code is the coupon's id or name. */
    void onScanBarcodeClick() {
        // The scanner opens at once when the camera permission is held, otherwise after the grant
        // arrives.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            openQrScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // The result array can be empty when the request was interrupted, which counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openQrScanner();
        } else {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_camera_unavailable, R.string.dlg_title_scan_coupon);
        }
    }

    private void openQrScanner() {
        FrameLayout frame = new FrameLayout(this);
        // 320 dp converted to pixels: at density 2.0 the preview is 640 px tall.
        int height = Math.round(320 * getResources().getDisplayMetrics().density);
        final SurfaceView preview = new SurfaceView(this);
        final GraphicOverlay overlay = new GraphicOverlay(this, null);
        frame.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        frame.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        // One-element arrays let the lambdas and callbacks below share and replace the camera and
        // the dialog.
        final Camera[] camera = new Camera[1];
        final AlertDialog[] scanner = new AlertDialog[1];
        // A scan closes the scanner first, which releases the camera in the dismiss listener, and
        // then looks the code up.
        final BarcodeScannerProcessor processor = new BarcodeScannerProcessor(this, barcode -> {
            scanner[0].dismiss();
            applyScannedCoupon(barcode);
        });
        scanner[0] = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_title_scan_coupon)
                .setView(frame)
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        // Every way the dialog closes (cancel, scan or camera error) stops the processor and
        // releases the camera if it was opened.
        scanner[0].setOnDismissListener(dialog -> {
            processor.stop();
            if (camera[0] != null) {
                camera[0].setPreviewCallback(null);
                camera[0].stopPreview();
                camera[0].release();
                camera[0] = null;
            }
        });
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera is opened only once the preview surface exists. Camera.open
                    // returns null on a device without a back camera; that failure, like any other
                    // here, ends in the catch, which closes the scanner.
                    camera[0] = Camera.open();
                    final Camera.Size size = camera[0].getParameters().getPreviewSize();
                    camera[0].setPreviewDisplay(holder);
                    // Every preview frame goes to the processor with the preview size and a
                    // rotation of 0.
                    camera[0].setPreviewCallback((data, cam) -> processor.processByteBuffer(ByteBuffer.wrap(data),
                            new FrameMetadata(size.width, size.height, 0), overlay));
                    camera[0].startPreview();
                } catch (Exception e) {
                    Log.e(TAG, "Unable to open the camera", e);
                    scanner[0].dismiss();
                    DialogHelper.showOKAlert(ShoppingCartActivity.this, R.string.dlg_msg_camera_unavailable, R.string.dlg_title_scan_coupon);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        scanner[0].show();
    }

    private void applyScannedCoupon(String code) {
        // A null code counts as empty, and surrounding spaces are trimmed. Example: " 42 " matches
        // the coupon with id 42, while a name matches ignoring case.
        String value = code == null ? "" : code.trim();
        for (Coupon coupon : allowedCoupons()) {
            if (String.valueOf(coupon.getId()).equals(value) || (coupon.getName() != null && coupon.getName().equalsIgnoreCase(value))) {
                applyCoupon(coupon);
                return;
            }
        }
        // An unknown code is reported with its trimmed value.
        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_coupon_not_found, value), R.string.dlg_title_scan_coupon);
    }

    // ===================================== tenders, common =====================================

    /** Starts a payment with the given tender; false when another payment is under way. */
    protected boolean startTender(TenderType flow) {
        // Refused while a payment is running or when the screen has no menu.
        if (processing || ShoppingCart.getInstance().getMenu() == null) {
            return false;
        }
        processing = true;
        currentFlow = flow;
        // Each tender starts with no receipt printing until a choice sets it.
        printReceipt = false;
        if (!splitMode) {
            // Custom fees depend on the tender type, so the cart's tender type is set only outside
            // a split sale; a split sale stays priced without one.
            ShoppingCart.getInstance().setTenderType(flow);
        }
        log("start_" + flow);
        refreshScreen();
        return true;
    }

    /** Gives up the payment in progress; the cart stays as it is. */
    protected void cancelTender() {
        // Logged before the state is cleared, so the entry still shows the tender being given up.
        log("cancel_" + currentFlow);
        processing = false;
        currentFlow = null;
        tempPayment = null;
        tempOrder = null;
        wristbandPayments = null;
        wristbandTag = null;
        tokenPromotion = null;
        // Lines freed by item tokens, or discounted for a token payment, lose their discounts and
        // get regular status and their saved price back; their sub-item and modifier prices are
        // then recalculated.
        for (Map.Entry<ShoppingCartItem, BigDecimal> line : tokenLines.entrySet()) {
            line.getKey().setDiscounts(new ArrayList<>());
            line.getKey().setStatus(ProductStatus.REGULAR_PRICE);
            line.getKey().setFinalPrice(line.getValue());
            line.getKey().recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
        }
        tokenLines.clear();
        afterReceiptChoice = null;
        printReceipt = false;
        if (!splitMode) {
            // Outside a split sale, the tender type and any accepted round-up are taken off the
            // cart, so the totals go back to their untendered values.
            ShoppingCart.getInstance().setTenderType(null);
            ShoppingCart.getInstance().setRoundUpDonationEnabled(false);
        }
        refreshScreen();
    }

    /** The amount the next payment covers, before its tip. */
    protected BigDecimal dueBeforeTip() {
        if (splitMode) {
            return nextSplitAmount();
        }
        ShoppingCart cart = ShoppingCart.getInstance();
        // Grand total less the cart's tip. Example: a 55.00 total that includes a 5.00 tip leaves
        // 50.00.
        return cart.getGrandTotalWithTipAndCustomFees().subtract(cart.getTip());
    }

    /** Fills a card or wristband payment for what is due now, with the cart's tip outside split. */
    protected OrderPayment fillPayment(OrderPayment payment, TenderType type, double surchargePercentage) {
        ShoppingCart cart = ShoppingCart.getInstance();
        BigDecimal before = dueBeforeTip();
        // In a split sale each payment takes its own tip later, so none is copied from the cart.
        // Example outside a split: 50.00 due and a 5.00 tip give an amount of 55.00.
        BigDecimal tip = splitMode ? BigDecimal.ZERO : cart.getTip();
        payment.setType(type);
        payment.setAmountBeforeTip(before);
        payment.setTip(tip);
        payment.setAmount(before.add(tip));
        payment.setSurchargePercentage(surchargePercentage);
        // Zero unless the customer accepted the round-up.
        payment.setRoundUpDonationAmount(cart.isRoundUpDonationEnabled() ? cart.getRoundUpDonationTotal() : BigDecimal.ZERO);
        return payment;
    }

    private double creditSurcharge() {
        Menu menu = ShoppingCart.getInstance().getMenu();
        // The menu's credit surcharge percentage, or 0 when surcharges are off.
        return menu.getTenderTypes().getCredit().isSurchargeEnabled() ? menu.getTenderTypes().getCredit().getSurchargePercentage() : 0d;
    }

    /** Offers the customer to round the sale up to the next dollar as a donation, then goes on. */
    protected void askRoundUp(boolean enabledForTender, final Runnable next) {
        final ShoppingCart cart = ShoppingCart.getInstance();
        LocationGroup locationGroup = BrandingUtils.getLocationGroupInfo(this);
        // No offer in a split sale, for a tender without round-up, or when the location group has
        // it off; the flag is cleared so no earlier donation remains.
        if (splitMode || !enabledForTender || locationGroup == null || !locationGroup.isRoundUpDonationEnabled()) {
            cart.setRoundUpDonationEnabled(false);
            next.run();
            return;
        }
        // Cleared first: a donation counts only once the customer says yes below.
        cart.setRoundUpDonationEnabled(false);
        BigDecimal donation = cart.calculateRoundUpDonation(null, cart.getTip());
        // Nothing to round up (0 or less), so no question is asked.
        if (donation.signum() <= 0) {
            next.run();
            return;
        }
        DialogHelper.showAlertDialog(this,
                getString(R.string.dlg_msg_round_up_donation, format(donation), locationGroup.getRoundUpDonationDisplayName()),
                R.string.dlg_title_round_up_donation,
                (dialog, which) -> {
                    // On yes, the flag is set and the donation worked out again with it on, so the
                    // totals include it before the next step runs.
                    cart.setRoundUpDonationEnabled(true);
                    cart.calculateRoundUpDonation(null, cart.getTip());
                    refreshScreen();
                    next.run();
                }, R.string.btn_yes,
                (dialog, which) -> next.run(), R.string.btn_no);
    }

    /**
     * The tip screen (which also asks for the receipt) when tips are taken and no fixed gratuity
     * applies, otherwise the receipt choice alone; then the given step runs.
     */
    protected void chooseTipAndReceipt(OrderPayment payment, BigDecimal maxTip, Runnable next) {
        tempPayment = payment;
        afterReceiptChoice = next;
        Menu menu = ShoppingCart.getInstance().getMenu();
        // Tips are asked for when the menu takes them; outside a split sale only when no fixed tip
        // applies, while in a split sale every payer is asked even with a fixed tip.
        boolean tipsTaken = menu.getTipSettings() != null && menu.getTipSettings().isEnabled() && (splitMode || !isFixedTipActive());
        if (tipsTaken) {
            // The tip dialog gets the payment, the tip cap (null for no cap) and any token
            // promotion in use.
            TipDialog.newInstance(menu.getTipSettings(), payment, maxTip, null, tokenPromotion, tokenPromotion != null).show(getFragmentManager(), "TipDialog");
        } else {
            ReceiptOptionsDialog.newInstance(payment).show(getFragmentManager(), "ReceiptOptionsDialog");
        }
    }

    @Override
    public void onTipPositiveClick(BigDecimal tip, boolean shouldPrintReceipt) {
        applyTip(tip);
        printReceipt = shouldPrintReceipt;
        continueAfterReceiptChoice();
    }

    @Override
    public void onTipPositiveClick(BigDecimal tip, String emailReceipt) {
        applyTip(tip);
        // An e-mailed receipt leaves printReceipt as startTender reset it, so nothing is printed.
        tempPayment.setEmail(emailReceipt);
        continueAfterReceiptChoice();
    }

    @Override
    public void onTipCancelled() {
        // Closing the tip dialog gives up the whole payment.
        cancelTender();
    }

    /** In a split sale the tip belongs to the payment; otherwise it becomes the sale's gratuity. */
    private void applyTip(BigDecimal tip) {
        if (splitMode) {
            tempPayment.setTip(tip);
        } else {
            ShoppingCart cart = ShoppingCart.getInstance();
            // Outside a split sale, the tip becomes the cart's gratuity, and the payment reads the
            // tip back from the cart.
            cart.setGratuity(tip);
            // A wristband payment covers a share worked out when the wristband was read, so its
            // amount before tip is kept.
            if (wristbandPayments == null) {
                tempPayment.setAmountBeforeTip(dueBeforeTip());
            }
            tempPayment.setTip(cart.getTip());
            // Saved for a local tab and redrawn.
            onCartChanged();
        }
        // Example: 50.00 before tip and a 7.50 tip give 57.50.
        tempPayment.setAmount(tempPayment.getAmountBeforeTip().add(tempPayment.getTip()));
    }

    @Override
    public void onNoReceiptChosen() {
        printReceipt = false;
        continueAfterReceiptChoice();
    }

    @Override
    public void onPrintedReceiptChosen() {
        printReceipt = true;
        continueAfterReceiptChoice();
    }

    @Override
    public void onEmailReceiptChosen(String email) {
        printReceipt = false;
        tempPayment.setEmail(email);
        continueAfterReceiptChoice();
    }

    @Override
    public void onReceiptCancelled() {
        cancelTender();
    }

    private void continueAfterReceiptChoice() {
        // Taken and cleared before running, so a second callback from the same dialog cannot run
        // the step twice.
        Runnable next = afterReceiptChoice;
        afterReceiptChoice = null;
        if (next != null) {
            next.run();
        }
    }

    // ===================================== cash =====================================

    void onCashClick(View view) {
        if (!startTender(TenderType.CASH)) {
            return;
        }
        // Round-up is offered for cash only when the cash tender allows it and the sale is not at
        // the cash discount price.
        askRoundUp(ShoppingCart.getInstance().getMenu().getTenderTypes().isCashRoundUpDonationEnabled() && !isCashDiscounted(),
                this::showCashCalculator);
    }

    private boolean isCashDiscounted() {
        // Cash discount pricing applies only outside a split sale and only when the cash tender
        // has it on.
        return !splitMode && ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().isCashDiscountEnabled();
    }

    /** Opens the cash calculator the menu uses, for the amount due (coin-rounded when configured). */
    private void showCashCalculator() {
        ShoppingCart cart = ShoppingCart.getInstance();
        CashTenderType cash = cart.getMenu().getTenderTypes().getCash();
        OrderPayment payment = new OrderPayment();
        payment.setType(TenderType.CASH);
        // At the cash discount the whole sale's discounted total is due; otherwise the same amount
        // as for any other tender.
        BigDecimal before = isCashDiscounted() ? cart.getCashDiscountedGrandTotalWithCustomFees() : dueBeforeTip();
        BigDecimal tip = splitMode ? BigDecimal.ZERO : cart.getTip();
        payment.setAmountBeforeTip(before);
        payment.setTip(tip);
        payment.setRoundUpDonationAmount(cart.isRoundUpDonationEnabled() ? cart.getRoundUpDonationTotal() : BigDecimal.ZERO);
        BigDecimal amount = before.add(tip);
        // Coin rounding applies only when it is enabled with a rounding type other than NONE.
        if (cash.isCoinRoundingEnabled() && cash.getCoinRoundingType() != null && cash.getCoinRoundingType() != CoinRoundingType.NONE) {
            // Only the payment that closes the sale is rounded.
            boolean closesSale = !splitMode || before.compareTo(splitBalanceDue()) == 0;
            // cashToCollect gets the amount, whether this payment closes the sale, and the
            // denomination and mode; the difference from the unrounded amount is stored as the
            // coin-rounded amount.
            BigDecimal rounded = SplitTenderMath.cashToCollect(amount, closesSale,
                    cash.getCoinRoundingType().getDenomination(), cash.getCoinRoundingMode());
            payment.setCoinRoundedAmount(rounded.subtract(amount));
            payment.setCoinRoundingType(cash.getCoinRoundingType());
            amount = rounded;
        }
        payment.setAmount(amount);
        tempPayment = payment;
        // The denomination buttons receive the full payment; the input calculator receives a
        // separate payment that holds only the amount due.
        if (cash.getDisplayType() == CashCalculatorDisplayType.DENOMINATION_BUTTONS) {
            CashCalculatorButtonsDialog.newInstance(payment).show(getFragmentManager(), "CashCalculatorButtonsDialog");
        } else {
            // The input calculator adds the cart's tip itself unless the payment is partial.
            OrderPayment due = new OrderPayment();
            due.setType(TenderType.CASH);
            // In a split sale the amount is passed unchanged and the dialog is told the payment is
            // partial.
            due.setAmount(splitMode ? amount : amount.subtract(tip));
            CashCalculatorInputDialog.newInstance(due, splitMode).show(getFragmentManager(), "CashCalculatorInputDialog");
        }
    }

    @Override
    public void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal cashValue, boolean shouldPrint) {
        dialog.dismiss();
        // The calculator's value is stored as the payment's change due.
        tempPayment.setChangeDue(cashValue);
        printReceipt = shouldPrint;
        commitCash();
    }

    @Override
    public void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal cashValue, String email) {
        dialog.dismiss();
        tempPayment.setChangeDue(cashValue);
        tempPayment.setEmail(email);
        commitCash();
    }

    @Override
    public void onCashCalculatorNegativeClick(Dialog dialog) {
        dialog.dismiss();
        cancelTender();
    }

    @Override
    public void onFastCashClick(Dialog dialog) {
        dialog.dismiss();
        // Fast cash skips the calculator entry; only the type changes, and the amounts stay as
        // showCashCalculator set them.
        tempPayment.setType(TenderType.FAST_CASH);
        commitCash();
    }

    @Override
    public void onFastCashClick(Dialog dialog, String email) {
        dialog.dismiss();
        tempPayment.setType(TenderType.FAST_CASH);
        tempPayment.setEmail(email);
        commitCash();
    }

    private void commitCash() {
        log("cash_entered");
        // Cash opens the drawer here, when the money is taken; onOrderApproved opens it later only
        // for other tenders.
        openCashDrawer(tempPayment.getType());
        if (splitMode) {
            commitSplitPayments(Collections.singletonList(tempPayment));
        } else {
            submitPayments(Collections.singletonList(tempPayment));
        }
    }

    /** Opens the drawer when the menu asks for it on this tender and a printer is set up. */
    private void openCashDrawer(TenderType type) {
        List<TenderType> tenders = ShoppingCart.getInstance().getMenu().getOpenCashDrawerTenders();
        if (tenders != null && tenders.contains(type) && ReceiptPrinterManager.isPrinterConfigured(this)) {
            // A drawer that fails to open is only logged, and the sale continues.
            ReceiptPrinterManager.openCashDrawer(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result.getType() != PrintingJobResult.SUCCESS) {
                            Log.w(TAG, "Cash drawer not opened: " + result.getType());
                        }
                    }, throwable -> Log.e(TAG, "Cash drawer not opened", throwable));
        }
    }

    // ===================================== EMV card =====================================

    void onCreditClick(View view) {
        // The reader must be connected and hold a valid key; otherwise the devices are refreshed
        // and no tender starts.
        if (!EmvSwipeReader.isConnected() || !EmvSwipeReader.isValidKey()) {
            FCSDeviceManager.refresh("ShoppingCartActivity_onCreditClick");
            DialogHelper.showOKAlert(this, R.string.dlg_msg_walker_not_connected, R.string.dlg_title_credit_card_payments_disabled);
            return;
        }
        if (!startTender(TenderType.CREDIT_DIP)) {
            return;
        }
        // Order of steps: round-up offer, tip and receipt, then the reader dialog.
        askRoundUp(ShoppingCart.getInstance().getMenu().getTenderTypes().isCreditCardRoundUpDonationEnabled(),
                () -> chooseTipAndReceipt(fillPayment(new OrderPayment(), TenderType.CREDIT_DIP, creditSurcharge()), null,
                        this::startEmvDialog));
    }

    /** The card reader dialog; it sends the order and reports to onEMV* (or the open order). */
    protected void startEmvDialog() {
        Menu menu = ShoppingCart.getInstance().getMenu();
        // The surcharge is set on the payment before the dialog takes it.
        CreditCardUtils.calculateSurcharge(tempPayment);
        // The dialog receives a copy of the split payments taken so far, not the live list.
        EMVDialog.newInstance(menu.getTenderTypes().getCredit().getSwipe().isEnabled(),
                menu.getTenderTypes().getCredit().getChip().isLocallyEnabled(this),
                orderTip(tempPayment), tempPayment, new ArrayList<>(currentPayments), EMVDialog.FlowType.NORMAL)
                .show(getFragmentManager(), "EMVDialog");
    }

    /** The order's tip for a payment: in a split sale the cart's gratuity plus this payment's tip. */
    protected BigDecimal orderTip(OrderPayment payment) {
        // Example in a split sale: a 3.00 cart gratuity and a 2.00 tip on this payment make 5.00.
        return splitMode ? ShoppingCart.getInstance().getTip().add(payment.getTip()) : payment.getTip();
    }

    @Override
    public void onEMVOrderApproved(Order order) {
        onOrderApproved(order);
    }

    @Override
    public void onEMVOrderEmpty() {
        // The reader dialog found nothing to pay: the cart is cleared and the screen closes
        // without a result.
        ShoppingCart.getInstance().clear();
        finish();
    }

    @Override
    public void onEMVCancelled(String reason) {
        // The dialog's reason is logged before the tender is cancelled.
        Map<String, Object> params = new HashMap<>();
        params.put("reason", reason);
        FirebaseLogUtils.getInstance().logEvent("ShoppingCartActivity_onEMVCancelled", params);
        cancelTender();
    }

    // ===================================== keyed card =====================================

    void onManualCCEntryClick(View view) {
        if (!startTender(TenderType.CREDIT_MANUAL)) {
            return;
        }
        CreditCardEntryDialog.newInstance().show(getFragmentManager(), "CreditCardEntryDialog");
    }

    @Override
    public void onCreditCardEntered(final CreditCardInfo creditCardInfo) {
        // Null means the entry could not be read as a card.
        if (creditCardInfo == null) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_invalid_card, R.string.dlg_title_invalid_card);
            cancelTender();
            return;
        }
        // A card listed locally as declined is refused before any charge is tried.
        CreditCard creditCard = CreditCardUtils.findCreditCard(this, locationGroupId(), creditCardInfo);
        if (creditCard != null && creditCard.getStatus() == CreditCardStatus.DECLINED) {
            DialogHelper.showCreditCardErrorDialog(this, CreditCardValidationResult.DECLINED, (dialog, which) -> { });
            cancelTender();
            return;
        }
        askRoundUp(ShoppingCart.getInstance().getMenu().getTenderTypes().isCreditCardRoundUpDonationEnabled(), () -> {
            // The keyed details ride on the payment, which then goes through the usual tip and
            // receipt steps.
            OrderPaymentCreditCard payment = new OrderPaymentCreditCard();
            payment.setCreditCardInfo(creditCardInfo);
            chooseTipAndReceipt(fillPayment(payment, TenderType.CREDIT_MANUAL, creditSurcharge()), null, this::signAndChargeCard);
        });
    }

    @Override
    public void onCreditCardEntryCancelled() {
        cancelTender();
    }

    /** Takes the signature when the keyed-card tender asks for one, then charges the card. */
    private void signAndChargeCard() {
        // The surcharge is set before the signature dialog reads the payment's amount.
        CreditCardUtils.calculateSurcharge(tempPayment);
        LocationGroup locationGroup = BrandingUtils.getLocationGroupInfo(this);
        // A signature is asked for when the keyed-card tender requires one and the location group
        // does not force it off; a missing location group does not force it off.
        boolean signature = ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getManual().isSignatureEnabled()
                && (locationGroup == null || !locationGroup.isForceDisableSignature());
        if (!signature) {
            chargeCard(tempPayment);
            return;
        }
        SignatureDialog signatureDialog = SignatureDialog.newInstance(tempPayment.getAmount());
        signatureDialog.setSignatureDialogListener(new SignatureDialog.SignatureDialogListener() {
            @Override
            public void onSignatureEntered(DialogFragment dialog, String base64Signature) {
                dialog.dismiss();
                tempPayment.setSignature(base64Signature);
                chargeCard(tempPayment);
            }

            @Override
            public void onSignatureCancelled(DialogFragment dialog) {
                dialog.dismiss();
                cancelTender();
            }
        });
        signatureDialog.show(getFragmentManager(), "SignatureDialog");
    }

    /** A card charged outside the reader: on the open order in a split sale, else as a sale. */
    protected void chargeCard(final OrderPayment payment) {
        // Outside a split sale the card goes out with the order, as for any other tender.
        if (!splitMode) {
            submitPayments(Collections.singletonList(payment));
            return;
        }
        final Order order;
        try {
            // The order holds the split payments taken so far plus this card.
            order = createSplitOrder();
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(this);
            cancelTender();
            return;
        }
        order.getPayments().add(payment);
        // The order tip adds this payment's tip to the cart's and the earlier payments' tips
        // counted by createSplitOrder.
        order.setTip(order.getTip().add(payment.getTip()));
        CreditCardUtils.adjustSurchargeTotal(order);
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
        chargeCardOnOpenOrder(order, payment)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissQuietly(progressDialog);
                    // Only a processed result counts as approved; a decline or an error shows why
                    // and cancels the tender.
                    if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {
                        onOpenOrderCardApproved(order, payment);
                    } else {
                        showNotProcessed(result);
                    }
                }, throwable -> {
                    dismissQuietly(progressDialog);
                    showNotProcessed(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR));
                });
    }

    // ===================================== stored card (close out) =====================================

    /** The payment that charges the card stored on the tab being closed, or null when none. */
    protected OrderPayment storedCardPayment() {
        Tab tab = ShoppingCart.getInstance().getTab();
        if (tab == null) {
            return null;
        }
        // Reader data stored on the tab is charged as a card swipe, before keyed details are
        // considered.
        if (tab.getEmvPayment() != null) {
            OrderPaymentAnywhereCommerce payment = new OrderPaymentAnywhereCommerce();
            payment.setType(TenderType.CREDIT_SWIPE);
            payment.setEmvSwipeData(tab.getEmvPayment());
            return payment;
        }
        if (tab.getCreditCardInfo() != null) {
            OrderPaymentCreditCard payment = new OrderPaymentCreditCard();
            payment.setType(TenderType.CREDIT_MANUAL);
            payment.setCreditCardInfo(tab.getCreditCardInfo());
            return payment;
        }
        return null;
    }

    void onCloseOutClick(View view) {
        final OrderPayment payment = storedCardPayment();
        // The stored payment's own type is used as the tender, so a keyed card on file is recorded
        // as keyed.
        if (payment == null || !startTender(payment.getType())) {
            return;
        }
        askRoundUp(ShoppingCart.getInstance().getMenu().getTenderTypes().isCreditCardRoundUpDonationEnabled(),
                () -> chooseTipAndReceipt(fillPayment(payment, payment.getType(), creditSurcharge()), null, () -> {
                    // The surcharge is worked out after the tip is in, and the payment is then
                    // sent.
                    CreditCardUtils.calculateSurcharge(tempPayment);
                    submitPayments(Collections.singletonList(tempPayment));
                }));
    }

    // ===================================== wristband =====================================

    void onWristbandClick() {
        if (!startTender(TenderType.PATRON_LOADED_FUNDS)) {
            return;
        }
        WristbandDialog.newInstance().show(getFragmentManager(), "WristbandDialog");
    }

    @Override
    public boolean onWristbandSwiped(String uid) {
        // onNewIntent closes the wristband dialog on true; false keeps it open for another read.
        return payWithWristband(uid);
    }

    @Override
    public void onWristbandCancelled() {
        cancelTender();
    }

    private final BroadcastReceiver rfidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads broadcast by the device manager, received only while the screen is resumed.
            onWristbandTapped(intent.getStringExtra(FCSDeviceManager.EXTRA_TAG_UID));
        }
    };

    /** A wristband read on the screen itself (the wristband dialog handles its own reads). */
    private void onWristbandTapped(String uid) {
        // Ignored while a payment is running.
        if (getFragmentManager().findFragmentByTag("WristbandDialog") != null || processing) {
            return;
        }
        // There is no dialog to retry in, so a rejected read cancels the tender it just started.
        if (startTender(TenderType.PATRON_LOADED_FUNDS) && !payWithWristband(uid)) {
            cancelTender();
        }
    }

    /**
     * Looks the wristband up in the local list and builds the payments that cover what is due:
     * sponsor loaded funds first, then the patron's funds, then the open loop card. Returns false
     * when the read should be retried (bad read, unknown wristband).
     */
    private boolean payWithWristband(String uid) {
        // Reads of four characters or fewer are treated as bad reads.
        if (uid == null || uid.length() <= 4) {
            Toast.makeText(this, R.string.dlg_msg_bad_tag_read, Toast.LENGTH_SHORT).show();
            return false;
        }
        SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // With the reverse setting on, the UID's bytes are reversed first; the UID is upper-cased
        // in both cases.
        uid = sharedPref.getBoolean(Constants.SHARED_PREF_REVERSE_UID_ENABLED, false)
                ? ByteUtils.reverseByteString(uid).toUpperCase() : uid.toUpperCase();
        CashlessTag example = new CashlessTag();
        example.setUid(uid);
        example.setLocationGroupId(locationGroupId());
        // Looked up by UID within this location group, with its related data loaded.
        CashlessTag tag = new CashlessTagDao(this, FetchType.EAGER).findOneByExample(example);
        if (tag == null) {
            Toast.makeText(this, getString(R.string.uid_not_found, uid), Toast.LENGTH_LONG).show();
            return false;
        }
        // Only IN_USE and ACTIVATED wristbands pay; any other status ends the tender, and
        // returning true closes the dialog because another read would not help.
        if (tag.getStatus() != CashlessTagStatus.IN_USE && tag.getStatus() != CashlessTagStatus.ACTIVATED) {
            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_wristband_not_usable, uid, String.valueOf(tag.getStatus())),
                    R.string.dlg_title_wristband_not_usable);
            cancelTender();
            return true;
        }
        // Item tokens are used only outside a split sale; the amount due is read after the tokens
        // have freed their lines.
        tokenPromotion = splitMode ? null : applyItemTokens(tag);
        BigDecimal due = dueBeforeTip();
        List<OrderPayment> payments = new ArrayList<>();
        BigDecimal covered = wristbandPayments(tag, due, payments);
        // No payment built means either nothing is due (for example when tokens freed every line)
        // or the wristband has no usable funds; a zero NO_PAYMENT_NEEDED payment fills the list,
        // and the check below rejects the second case.
        if (payments.isEmpty()) {
            OrderPayment payment = new OrderPayment();
            payment.setType(TenderType.NO_PAYMENT_NEEDED);
            payment.setAmount(BigDecimal.ZERO);
            payment.setAmountBeforeTip(BigDecimal.ZERO);
            payments.add(payment);
        }
        // Example: 12.00 covered against 20.00 due shows the shortfall and cancels; cancelTender
        // also undoes the tokens applied above.
        if (covered.compareTo(due) < 0) {
            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_insufficient_funds, uid, format(covered), format(due)),
                    R.string.dlg_title_insufficient_funds);
            cancelTender();
            return true;
        }
        wristbandTag = tag;
        wristbandPayments = payments;
        // The tender on record is that of the last payment, which is the one that takes the tip.
        currentFlow = payments.get(payments.size() - 1).getType();
        if (!splitMode) {
            ShoppingCart.getInstance().setTenderType(currentFlow);
        }
        // A wristband with a PIN asks for it first; outside a split sale, the dialog is shown the
        // total including the cart's tip.
        if (tag.getPin() != null && !tag.getPin().isEmpty()) {
            ShoppingCart cart = ShoppingCart.getInstance();
            PinVerificationDialog.newInstance(tag.getPin(), due.add(splitMode ? BigDecimal.ZERO : cart.getTip()),
                    splitMode ? BigDecimal.ZERO : cart.getTip(), cart.getServiceFee()).show(getFragmentManager(), "PinVerificationDialog");
        } else {
            wristbandTipAndReceipt();
        }
        return true;
    }

    /**
     * Frees the cart lines that the wristband's item tokens cover, a token for each unit of a whole
     * line, and returns the promotion of the tokens used (null when none apply).
     */
    private ItemTokenPromotion applyItemTokens(CashlessTag tag) {
        ShoppingCart cart = ShoppingCart.getInstance();
        ItemTokenTenderType tokenTender = cart.getMenu().getTenderTypes().getClosedLoop() != null
                ? cart.getMenu().getTenderTypes().getClosedLoop().getAllItemTokens() : null;
        // Returns nothing when the token tender is off or the wristband has no tokens.
        if (tokenTender == null || !tokenTender.isEnabled() || tag.getClosedLoop() == null || tag.getClosedLoop().getItemTokens() == null) {
            return null;
        }
        ItemTokenPromotion used = null;
        for (ItemToken token : tag.getClosedLoop().getItemTokens()) {
            ItemTokenPromotion example = new ItemTokenPromotion();
            example.setId(token.getPromotionId());
            ItemTokenPromotion promotion = new ItemTokenPromotionDao(this, FetchType.EAGER).findOneByExample(example);
            // A token counts only when its promotion is known locally and, if the tender lists
            // promotions, is one of them.
            if (promotion == null || (tokenTender.getPromotionIds() != null && !tokenTender.getPromotionIds().contains(promotion.getId()))) {
                continue;
            }
            double left = token.getQuantity();
            for (ShoppingCartItem item : cart.getShoppingCartItems()) {
                // Tokens free whole lines only, at regular price and within the quantity left.
                // Example: a token for 3 units and two matching lines of 2: the first is freed (1
                // left), and the second is skipped.
                if (item.getStatus() == ProductStatus.REGULAR_PRICE && item.getQuantity() <= left
                        && promotion.getProductCatalogIds().contains(item.getProduct().getProductCatalogId())) {
                    tokenLines.put(item, item.getFinalPrice());
                    // The discount is 100%; the line's price before it was saved just above.
                    item.addDiscount(DiscountType.TOKEN_DISCOUNTED, Constants.BIG_DECIMAL_HUNDRED);
                    // The promotion, wristband and token ids are written on the line's first
                    // discount.
                    item.getDiscounts().get(0).setAppliedPromotionId(promotion.getId());
                    item.getDiscounts().get(0).setAppliedWristbandId(tag.getId());
                    item.getDiscounts().get(0).setAppliedCashlessTagPromotionId(token.getId());
                    left -= item.getQuantity();
                    promotion.setMatched(true);
                    // When several tokens free lines, the promotion of the last one is returned.
                    used = promotion;
                }
            }
        }
        return used;
    }

    /** Adds the wristband's payments for up to the amount due and returns what they cover. */
    private BigDecimal wristbandPayments(CashlessTag tag, BigDecimal due, List<OrderPayment> payments) {
        Menu menu = ShoppingCart.getInstance().getMenu();
        ClosedLoopTenderType closedLoopTender = menu.getTenderTypes().getClosedLoop();
        ClosedLoop closedLoop = tag.getClosedLoop();
        String email = tag.getPatron() != null ? tag.getPatron().getEmail() : null;
        BigDecimal remaining = due;
        // Sponsor funds pay first, each capped by its balance and by what is still due. Sponsors
        // the tender does not accept and empty balances are skipped; a null sponsor list accepts
        // all sponsors.
        if (closedLoop != null && closedLoopTender != null && closedLoopTender.getSponsorLoadedFunds() != null
                && closedLoopTender.getSponsorLoadedFunds().isEnabled() && closedLoop.getSponsorLoadedFunds() != null) {
            List<Long> sponsorIds = closedLoopTender.getSponsorLoadedFunds().getSponsorIds();
            List<SponsorLoadedFunds> funds = new ArrayList<>(closedLoop.getSponsorLoadedFunds());
            // Sorted by SponsorLoadedFunds' own ordering, which decides which sponsor pays first.
            Collections.sort(funds);
            for (SponsorLoadedFunds fund : funds) {
                if (remaining.signum() <= 0) {
                    break;
                }
                if ((sponsorIds != null && !sponsorIds.contains(fund.getSponsorId())) || fund.getBalance() == null
                        || fund.getBalance().signum() <= 0) {
                    continue;
                }
                BigDecimal amount = fund.getBalance().min(remaining);
                OrderPaymentSponsorLoadedFunds payment = new OrderPaymentSponsorLoadedFunds();
                payment.setType(TenderType.SPONSOR_LOADED_FUNDS);
                payment.setAmount(amount);
                payment.setAmountBeforeTip(amount);
                payment.setEmail(email);
                SponsorLoadedFundsInformation information = new SponsorLoadedFundsInformation();
                information.setSponsorId(fund.getSponsorId());
                information.setSponsorName(PromotionApplicationUtils.getSponsorName(fund.getSponsorId(), this));
                information.setSponsorLoadedFundsId(fund.getId());
                information.setCashlessTagId(tag.getId());
                information.setUid(tag.getUid());
                payment.setSponsorLoadedFundsInformation(information);
                payments.add(payment);
                remaining = remaining.subtract(amount);
            }
        }
        PatronLoadedFunds patronFunds = closedLoop != null ? closedLoop.getPatronLoadedFunds() : null;
        // Patron funds pay next, from the balance less what this wristband has already paid in the
        // split sale.
        if (remaining.signum() > 0 && patronFunds != null && closedLoopTender != null && closedLoopTender.getPatronLoadedFunds() != null
                && closedLoopTender.getPatronLoadedFunds().isEnabled() && patronFunds.getBalance() != null
                && patronFunds.getBalance().subtract(paidByBand(tag)).signum() > 0) {
            BigDecimal amount = patronFunds.getBalance().subtract(paidByBand(tag)).min(remaining);
            OrderPaymentPatronLoadedFunds payment = new OrderPaymentPatronLoadedFunds();
            payment.setType(TenderType.PATRON_LOADED_FUNDS);
            payment.setAmount(amount);
            payment.setAmountBeforeTip(amount);
            payment.setEmail(email);
            payment.setCashlessTag(tag);
            payment.getPatronLoadedFundsInformation().setCashlessTagId(tag.getId());
            payment.getPatronLoadedFundsInformation().setUid(tag.getUid());
            payment.getPatronLoadedFundsInformation().setPatronLoadedFundsId(patronFunds.getId());
            payments.add(payment);
            remaining = remaining.subtract(amount);
        }
        // An active open loop card, when that tender is on, pays everything that remains.
        if (remaining.signum() > 0 && menu.getTenderTypes().getOpenLoop().isEnabled() && tag.getOpenLoop() != null
                && tag.getOpenLoop().getStatus() == OpenLoopStatus.ACTIVE) {
            OrderPaymentOpenLoop payment = new OrderPaymentOpenLoop();
            payment.setType(TenderType.OPEN_LOOP);
            payment.setAmount(remaining);
            payment.setAmountBeforeTip(remaining);
            payment.setEmail(email);
            if (menu.getTenderTypes().getOpenLoop().isSurchargeEnabled()) {
                payment.setSurchargePercentage(menu.getTenderTypes().getOpenLoop().getSurchargePercentage());
            }
            OpenLoopInformation information = new OpenLoopInformation();
            information.setCashlessTagId(tag.getId());
            information.setUid(tag.getUid());
            information.setPatronCreditCardPaymentProfileId(tag.getOpenLoop().getPatronPaymentProfileId());
            payment.setOpenLoopInformation(information);
            payments.add(payment);
            remaining = BigDecimal.ZERO;
        }
        // Example: 20.00 due, a 5.00 sponsor balance and 30.00 of patron funds give a 5.00 sponsor
        // payment and a 15.00 patron payment, returning 20.00.
        return due.subtract(remaining);
    }

    /** What this wristband's patron funds already paid in the current split sale. */
    private BigDecimal paidByBand(CashlessTag tag) {
        // Sums whole amounts, tips included. Example: earlier patron payments of 10.00 and of 4.00
        // plus a 1.00 tip give 15.00.
        BigDecimal paid = BigDecimal.ZERO;
        for (OrderPayment payment : currentPayments) {
            if (payment instanceof OrderPaymentPatronLoadedFunds
                    && ((OrderPaymentPatronLoadedFunds) payment).getPatronLoadedFundsInformation().getCashlessTagId() == tag.getId()) {
                paid = paid.add(payment.getAmount());
            }
        }
        return paid;
    }

    @Override
    public void onPinVerified(DialogFragment dialog) {
        dialog.dismiss();
        wristbandTipAndReceipt();
    }

    @Override
    public void onPinVerificationCancelled(DialogFragment dialog) {
        dialog.dismiss();
        cancelTender();
    }

    /**
     * The tip goes on the wristband's last payment (patron funds or open loop); patron funds can
     * tip no more than is left on them.
     */
    private void wristbandTipAndReceipt() {
        OrderPayment tipped = wristbandPayments.get(wristbandPayments.size() - 1);
        // Outside a split sale, the cart's tip is put on the last payment before any dialog opens.
        if (!splitMode) {
            tipped.setTip(ShoppingCart.getInstance().getTip());
            tipped.setAmount(tipped.getAmountBeforeTip().add(tipped.getTip()));
        }
        BigDecimal maxTip = null;
        // Patron funds can tip at most what bandTipLimit allows from the balance, what the
        // wristband has already paid and this payment's share.
        if (tipped instanceof OrderPaymentPatronLoadedFunds) {
            PatronLoadedFunds patronFunds = wristbandTag.getClosedLoop().getPatronLoadedFunds();
            maxTip = SplitTenderMath.bandTipLimit(patronFunds.getBalance(), paidByBand(wristbandTag), tipped.getAmountBeforeTip());
        }
        // A sponsor-funds or no-payment last payment takes no tip choice: only the receipt is
        // asked.
        if (tipped.getType() == TenderType.SPONSOR_LOADED_FUNDS || tipped.getType() == TenderType.NO_PAYMENT_NEEDED) {
            tempPayment = tipped;
            afterReceiptChoice = this::chargeWristband;
            ReceiptOptionsDialog.newInstance(tipped).show(getFragmentManager(), "ReceiptOptionsDialog");
        } else {
            chooseTipAndReceipt(tipped, maxTip, this::chargeWristband);
        }
    }

    private void chargeWristband() {
        for (OrderPayment payment : wristbandPayments) {
            // Each payment gets its surcharge; the receipt e-mail fills in only where the
            // wristband's patron gave none.
            CreditCardUtils.calculateSurcharge(payment);
            if (payment.getEmail() == null) {
                payment.setEmail(tempPayment.getEmail());
            }
        }
        List<OrderPayment> payments = wristbandPayments;
        // Cleared before sending, so applyTip no longer treats later payments as this wristband's.
        wristbandPayments = null;
        if (splitMode) {
            commitSplitPayments(payments);
        } else {
            submitPayments(payments);
        }
    }

    // ===================================== Solana Pay =====================================

    /**
     * Pays the sale with semi-fungible tokens: every item is discounted by the tokens, the order
     * is sent at once to learn its server id, and the customer's wallet is pointed at it; the
     * sale completes when the server reports the token transaction approved.
     */
    void onSolanaPayClick(View view) {
        if (!startTender(TenderType.SOLANA_PAY_TOKEN)) {
            return;
        }
        // Each line's price is kept so that cancelTender can undo the discount
        for (ShoppingCartItem item : ShoppingCart.getInstance().getShoppingCartItems()) {
            tokenLines.put(item, item.getFinalPrice());
        }
        ShoppingCart.getInstance().applySFTDiscountToItems();
        refreshScreen();
        final Order order;
        try {
            // Built after the token discount, so the order carries the discounted prices.
            order = createOrder();
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(this);
            cancelTender();
            return;
        }
        OrderPayment payment = new OrderPayment();
        payment.setType(TenderType.SOLANA_PAY_TOKEN);
        order.getPayments().add(payment);
        order.setTimestamp(System.currentTimeMillis());
        // Payments are numbered orderId-1, orderId-2 and so on in list order, and all are sent in
        // real time.
        int index = 1;
        for (OrderPayment orderPayment : order.getPayments()) {
            orderPayment.setOrderPaymentTabletGeneratedId(order.getOrderId() + "-" + index++);
            orderPayment.setSendType(Order.SendType.REAL_TIME);
        }
        order.setSendType(Order.SendType.REAL_TIME);
        tempOrder = order;
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
        // The upload runs on an io thread, and the reply is handled on the main thread.
        Observable.fromCallable(() -> VolleyManager.executeUploadOrderRequest(Constants.API_PATH_UPLOAD_ORDER, order))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissQuietly(progressDialog);
                    if (response.code == FCSResponse.Code.OK && response.content != null
                            && response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                        // On an approved upload the order is saved to history, and the screen then
                        // waits for the customer's wallet.
                        new OrderManager(this).saveRealTimeHistoricalOrder(this, order);
                        waitForTokenTransaction(order, response.content.getOrderId(), response.content.getReference());
                    } else {
                        // Any other reply goes through showNotProcessed, which cancels the tender
                        // and so restores the line prices.
                        showNotProcessed(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR,
                                response.content != null ? response.content.getResultMessage() : response.message));
                    }
                }, throwable -> {
                    dismissQuietly(progressDialog);
                    showNotProcessed(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED));
                });
    }

    private void waitForTokenTransaction(final Order order, final long serverOrderId, String reference) {
        // The wallet link is built from the environment string, the server order id, the payment
        // reference and the item count.
        String url = String.format(Locale.US, Constants.SFT_QR_CODE_URL, getString(R.string.solana_pay_environment),
                serverOrderId, reference, order.getItemsCounter());
        // The dialog cannot be cancelled with back or an outside tap; only its button closes it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tender_solana_pay)
                .setMessage(getString(R.string.dlg_msg_solana_pay_waiting, url))
                .setCancelable(false)
                .setNegativeButton(R.string.btn_cancel, (d, which) -> {
                    // Cancel stops the polling and ends the sale; the order was already uploaded
                    // and saved above.
                    handler.removeCallbacksAndMessages(null);
                    finishSale();
                })
                .create();
        dialog.show();
        pollTokenTransaction(order, serverOrderId, dialog);
    }

    private void pollTokenTransaction(final Order order, final long serverOrderId, final AlertDialog dialog) {
        // Each request is posted 3 s after the previous reply. An approved status completes the
        // sale; any other status, or an error, polls again while the dialog is still showing.
        handler.postDelayed(() -> VolleyManager.executeOrderServerRequest(Request.Method.GET,
                String.format(Locale.US, Constants.API_PATH_SFT_STATUS, serverOrderId), SFTStatusResponse.class,
                response -> {
                    if (response.code == FCSResponse.Code.OK && response.content != null
                            && response.content.getStatus() == SemiFungibleTokenTransactionStatus.APPROVED) {
                        dismissQuietly(dialog);
                        onOrderApproved(order);
                    } else if (dialog.isShowing()) {
                        pollTokenTransaction(order, serverOrderId, dialog);
                    }
                },
                error -> {
                    if (dialog.isShowing()) {
                        pollTokenTransaction(order, serverOrderId, dialog);
                    }
                }), SFT_STATUS_POLL_MS);
    }

    // ===================================== split sale =====================================

    void onSplitClick() {
        // No split choice while a payment is running.
        if (processing) {
            return;
        }
        if (!splitMode) {
            // Custom fees depend on the tender, so a split sale is priced without one.
            ShoppingCart.getInstance().setTenderType(null);
            BigDecimal total = ShoppingCart.getInstance().getGrandTotalWithTipAndCustomFees();
            // Before a split starts, the total is passed as both the sale total and the balance,
            // with no payments taken.
            SplitPaymentDialog.newInstance(total, total, false).show(getFragmentManager(), "SplitPaymentDialog");
        } else {
            showSplitDialog();
        }
    }

    private void showSplitDialog() {
        // Passes the sale total, the balance, whether payments were taken, and the balance again.
        SplitPaymentDialog.newInstance(splitSaleTotal, splitBalanceDue(), !currentPayments.isEmpty(), splitBalanceDue())
                .show(getFragmentManager(), "SplitPaymentDialog");
    }

    @Override
    public void onSplitAmountChosen(BigDecimal amount) {
        // The first split choice fixes the total and reserves the order id; if that fails, the
        // sale stays unsplit.
        if (!enterSplitMode()) {
            return;
        }
        evenSplitGuests = 0;
        // The amount may exceed the balance, in which case nextSplitAmount uses the balance.
        namedAmount = amount;
        refreshScreen();
    }

    @Override
    public void onEvenSplitChosen(int guestCount) {
        if (!enterSplitMode()) {
            return;
        }
        BigDecimal due = splitBalanceDue();
        evenSplitGuests = guestCount;
        evenSplitGuest = 1;
        // The share is worked out once from the balance; the first guest's amount comes from
        // currentGuestShare with every guest still to pay.
        evenSplitShare = SplitTenderMath.evenShare(due, guestCount);
        namedAmount = SplitTenderMath.currentGuestShare(due, guestCount, evenSplitShare, guestCount);
        refreshScreen();
    }

    @Override
    public void onSplitCancelled() {
    }

    /**
     * Fixes the sale total and reserves the order id that every payment of the split sale (and
     * the open order on the server) is filed under.
     */
    private boolean enterSplitMode() {
        if (splitMode) {
            return true;
        }
        try {
            // An order is generated only to take its id; the order itself is dropped.
            openOrderId = ShoppingCart.getInstance().generateOrder(this).getOrderId();
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(this);
            return false;
        }
        // The whole split sale is priced without a tender type or a round-up.
        ShoppingCart.getInstance().setTenderType(null);
        ShoppingCart.getInstance().setRoundUpDonationEnabled(false);
        splitSaleTotal = ShoppingCart.getInstance().getGrandTotalWithTipAndCustomFees();
        splitMode = true;
        openPaymentSeq = 0;
        openOrderOpened = false;
        return true;
    }

    private BigDecimal splitBalanceDue() {
        // Only amounts before tip count against the total, so tips never reduce the balance.
        List<BigDecimal> applied = new ArrayList<>();
        for (OrderPayment payment : currentPayments) {
            applied.add(payment.getAmountBeforeTip());
        }
        return SplitTenderMath.balanceDueBeforeTip(splitSaleTotal, applied);
    }

    private BigDecimal nextSplitAmount() {
        BigDecimal due = splitBalanceDue();
        // Example: a named 30.00 with 20.00 left gives 20.00; with no named amount, the whole
        // balance is used.
        return namedAmount != null && namedAmount.compareTo(due) <= 0 ? namedAmount : due;
    }

    @Override
    public String splitGuestLabel() {
        return splitMode && evenSplitGuests > 0 ? getString(R.string.split_guest_label, evenSplitGuest, evenSplitGuests) : null;
    }

    /** Payments taken in the split sale; the sale ends once they cover it. */
    private void commitSplitPayments(List<OrderPayment> payments) {
        for (OrderPayment payment : payments) {
            // Payments already numbered for the open order keep their ids; the others take the
            // next openOrderId-n.
            if (payment.getOrderPaymentTabletGeneratedId() == null) {
                payment.setOrderPaymentTabletGeneratedId(openOrderId + "-" + (++openPaymentSeq));
            }
            currentPayments.add(payment);
        }
        log("split_payment_taken");
        // The payment is done, so a new tender can start.
        processing = false;
        currentFlow = null;
        tempPayment = null;
        BigDecimal due = splitBalanceDue();
        // A zero balance ends the sale.
        if (due.signum() == 0) {
            finishSplit();
            return;
        }
        // In an even split, the next guest pays a share worked out from the balance and the guests
        // left. Example: with 4 guests, after guest 1 pays it becomes guest 2's turn, with 3 still
        // to pay.
        if (evenSplitGuests > 0 && evenSplitGuest < evenSplitGuests) {
            evenSplitGuest++;
            namedAmount = SplitTenderMath.currentGuestShare(due, evenSplitGuests - evenSplitGuest + 1, evenSplitShare, evenSplitGuests);
        } else {
            // After the last guest, or in a split by amount, the next amount is left open and the
            // split dialog asks again.
            evenSplitGuests = 0;
            namedAmount = null;
        }
        refreshScreen();
        if (namedAmount == null) {
            showSplitDialog();
        }
    }

    /** The sale's order for a payment of the split sale, under the reserved order id. */
    private Order createSplitOrder() throws DataIntegrityException {
        Order order = createOrder();
        order.setOrderId(openOrderId);
        order.getPayments().addAll(currentPayments);
        // The order tip is the cart's gratuity plus every split payment's tip. Example: 0.00 and
        // tips of 2.00 and 3.00 give 5.00.
        BigDecimal tips = ShoppingCart.getInstance().getTip();
        for (OrderPayment payment : currentPayments) {
            tips = tips.add(payment.getTip());
        }
        order.setTip(tips);
        return order;
    }

    /**
     * A split sale that charged cards on an open order is queued to finalize (the server settles
     * it, or the operator voids it from the banner); any other split sale is sent as one order.
     */
    private void finishSplit() {
        Order order;
        try {
            order = createSplitOrder();
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(this);
            return;
        }
        // Surcharges are totalled on the order before either path is taken.
        CreditCardUtils.adjustSurchargeTotal(order);
        if (!openOrderOpened) {
            // With no card on an open order, the sale is sent as one order; any payment that is
            // not cash sends it in real time.
            submitOrder(order, sendingTypeFor(order.getPayments()));
            return;
        }
        order.setTimestamp(System.currentTimeMillis());
        order.setSendType(Order.SendType.REAL_TIME);
        tempOrder = order;
        try {
            // The sale is shown as approved only after it has been queued to finalize.
            PendingFinalize.start(this, order);
        } catch (SQLiteException e) {
            Log.e(TAG, "Unable to queue the split sale to finalize", e);
            // If it cannot be queued, the alert shows and the screen stays on the paid split.
            DialogHelper.showOKAlert(this, R.string.dlg_msg_order_not_batched, R.string.dlg_title_order_not_batched);
            return;
        }
        onOrderApproved(order);
    }

    @Override
    public boolean handlesCardOnOpenOrder() {
        // Tells the reader dialog to charge on the open order during a split sale.
        return splitMode;
    }

    /** Charges one card of the split sale on the server's open order for this sale. */
    @Override
    public Observable<ProcessOrderResult> chargeCardOnOpenOrder(final Order order, final OrderPayment orderPayment) {
        // Payments without ids are numbered and sent in real time; the charged card's id goes to
        // the server with the order. A timeout maps to a server timeout and any other failure to a
        // failed connection, so the stream delivers a result instead of an error.
        order.setOrderId(openOrderId);
        order.setSendType(Order.SendType.REAL_TIME);
        for (OrderPayment payment : order.getPayments()) {
            if (payment.getOrderPaymentTabletGeneratedId() == null) {
                payment.setSendType(Order.SendType.REAL_TIME);
                payment.setOrderPaymentTabletGeneratedId(openOrderId + "-" + (++openPaymentSeq));
            }
        }
        return Observable.fromCallable(() -> openOrderResult(OpenOrderClient.open(order, orderPayment.getOrderPaymentTabletGeneratedId())))
                .subscribeOn(Schedulers.io())
                .onErrorReturn(throwable -> new ProcessOrderResult(throwable instanceof TimeoutException
                        ? ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT : ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED));
    }

    private static ProcessOrderResult openOrderResult(ProcessPaymentResponse response) {
        // A non-OK reply or a missing body counts as a server error; approved, declined and any
        // other result map to processed, declined and process error.
        if (response.code != FCSResponse.Code.OK || response.content == null) {
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_SERVER_ERROR, response.message);
        }
        if (response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED, response.content.getEmvData());
        }
        if (response.content.getPaymentResult() == ProcessedPaymentResult.DECLINED) {
            return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_DECLINED, response.content.getResultMessage());
        }
        return new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR, response.content.getResultMessage());
    }

    /** Besides the card, the order may carry sponsor payments the card reader dialog added. */
    @Override
    public void onOpenOrderCardApproved(Order order, OrderPayment orderPayment) {
        openOrderOpened = true;
        // Payments already taken are recognised by their ids; everything else on the order, the
        // card and any sponsor payments, is committed.
        List<String> taken = new ArrayList<>();
        for (OrderPayment payment : currentPayments) {
            taken.add(payment.getOrderPaymentTabletGeneratedId());
        }
        List<OrderPayment> approved = new ArrayList<>();
        for (OrderPayment payment : order.getPayments()) {
            if (!taken.contains(payment.getOrderPaymentTabletGeneratedId())) {
                approved.add(payment);
            }
        }
        commitSplitPayments(approved);
    }

    // ===================================== sending the order =====================================

    /** The cart's order, priced with the cash discount when cash pays it at a discount. */
    protected Order createOrder() throws DataIntegrityException {
        ShoppingCart cart = ShoppingCart.getInstance();
        Order order;
        // The cash discount order applies when cash or fast cash pays at the discount; the cart's
        // tip is then set as the tip and added to the grand total.
        if ((currentFlow == TenderType.CASH || currentFlow == TenderType.FAST_CASH) && isCashDiscounted()) {
            order = cart.generateCashDiscountedOrder(this);
            order.setTip(cart.getTip());
            order.setGrandTotal(order.getGrandTotal().add(cart.getTip()));
        } else {
            order = cart.generateOrder(this);
        }
        order.setSource(OrderSource.NORMAL);
        order.setItemTokenPromotion(tokenPromotion);
        // Comp-and-pay-gratuity mode marks the tab complementary.
        if (compAndPayGratuity && order.getTab() != null) {
            order.getTab().setStatus(TabStatus.COMPLEMENTARY);
        }
        // The cart's exo order id, when set, is carried over to the order.
        if (cart.getExoOrderId() != null) {
            order.setExoOrderId(cart.getExoOrderId());
        }
        return order;
    }

    /** Cash-only sales follow the menu's sending setting; any other tender is sent at once. */
    private OrderSendingType sendingTypeFor(List<OrderPayment> payments) {
        // Example: cash plus a wristband payment is sent in real time; cash alone, or an empty
        // list, follows the menu's local sending setting.
        for (OrderPayment payment : payments) {
            if (payment.getType() != TenderType.CASH && payment.getType() != TenderType.FAST_CASH) {
                return OrderSendingType.REAL_TIME;
            }
        }
        return ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(this);
    }

    /** Sends the cart as one order paid by the given payments. */
    protected void submitPayments(List<OrderPayment> payments) {
        Order order;
        try {
            order = createOrder();
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(this);
            cancelTender();
            return;
        }
        order.getPayments().addAll(payments);
        for (OrderPayment payment : payments) {
            // The order's surcharge total is adjusted once when any payment carries a positive
            // surcharge.
            if (payment.getSurchargeAmount() != null && payment.getSurchargeAmount().signum() > 0) {
                CreditCardUtils.adjustSurchargeTotal(order);
                break;
            }
        }
        submitOrder(order, sendingTypeFor(payments));
    }

    private void submitOrder(final Order order, OrderSendingType sendingType) {
        // Kept for the event log.
        tempOrder = order;
        log("submit_order");
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_processing_order));
        new OrderManager(this).processOrder(this, order, sendingType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissQuietly(progressDialog);
                    onProcessOrderResult(order, result);
                }, throwable -> {
                    Log.e(TAG, "Order not processed", throwable);
                    dismissQuietly(progressDialog);
                    // An error in the stream is shown as a process error, which cancels the
                    // tender.
                    showNotProcessed(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR));
                });
    }

    private void onProcessOrderResult(Order order, ProcessOrderResult result) {
        switch (result.getType()) {
            case RESPONSE_ORDER_PROCESSED:
            // A batched order counts as approved too; a local tab's row is deleted once its order
            // has gone through.
            case RESPONSE_ORDER_BATCHED:
                Tab tab = ShoppingCart.getInstance().getTab();
                if (order.isTab() && tab != null && tab.isLocal()) {
                    new TabDao(this).delete(tab);
                }
                onOrderApproved(order);
                break;
            case RESPONSE_CAN_NOT_PROCESS_EMPTY_ORDER:
                // An empty order clears the cart and closes the screen once the alert is
                // acknowledged.
                DialogHelper.showOKAlert(this, R.string.dlg_msg_empty_order_cart_will_be_cleared, R.string.dlg_title_empty_order,
                        (dialog, which) -> {
                            ShoppingCart.getInstance().clear();
                            finish();
                        });
                break;
            default:
                showNotProcessed(result);
        }
    }

    /** Tells why a payment did not go through; the cart stays so it can be paid again. */
    protected void showNotProcessed(ProcessOrderResult result) {
        if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_card_declined, R.string.dlg_title_card_declined);
        } else if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_BATCH_ERROR) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_order_not_batched, R.string.dlg_title_order_not_batched);
        } else if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_VALIDATION_ERROR && result.getMessage() != null) {
            DialogHelper.showOKAlert(this, result.getMessage(), R.string.dlg_title_order_not_processed);
        } else if (result.getType() == ProcessOrderResultType.RESPONSE_NO_INTERNET) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_wifi_not_available, R.string.title_error_no_connection);
        } else {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_order_not_processed, R.string.dlg_title_order_not_processed);
        }
        // Every failure ends in cancelTender, so the cart can be paid again.
        cancelTender();
    }

    // ===================================== after payment =====================================

    /** The sale is paid: print what was asked for, then show the payment-complete screen. */
    protected void onOrderApproved(final Order order) {
        tempOrder = order;
        log("order_approved");
        // Non-cash tenders open the drawer here when the menu lists them; cash already did so in
        // commitCash.
        for (OrderPayment payment : order.getPayments()) {
            if (payment.getType() != TenderType.CASH && payment.getType() != TenderType.FAST_CASH) {
                openCashDrawer(payment.getType());
            }
        }
        // Order of steps: customer receipt, kitchen and bar tickets, then the completion dialog;
        // each printer error offers retry or skip.
        printReceiptThen(order, () -> printKitchenAndBarThen(order,
                () -> PaymentCompleteDialog.newInstance(order).show(getFragmentManager(), "PaymentCompleteDialog")));
    }

    private void printReceiptThen(final Order order, final Runnable next) {
        // Skipped when no printed receipt was chosen or no printer is set up.
        if (!printReceipt || !ReceiptPrinterManager.isPrinterConfigured(this)) {
            next.run();
            return;
        }
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_printing_receipts));
        ReceiptPrinterManager.printReceipt(this, order, ShoppingCart.getInstance().getMenu().getReceiptOptions())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissQuietly(progressDialog);
                    if (result.getType() == PrintingJobResult.SUCCESS) {
                        next.run();
                    } else {
                        DialogHelper.showPrinterErrorDialog(this, result, (dialog, which) -> printReceiptThen(order, next),
                                (dialog, which) -> next.run());
                    }
                }, throwable -> {
                    dismissQuietly(progressDialog);
                    DialogHelper.showPrinterErrorDialog(this, new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, throwable.getMessage()),
                            (dialog, which) -> printReceiptThen(order, next), (dialog, which) -> next.run());
                });
    }

    /** Kitchen and bar tickets for a sale (a tab's items were sent when they were added). */
    private void printKitchenAndBarThen(final Order order, final Runnable next) {
        // Skipped for a tab, for an order without items, when neither a kitchen nor a bar printer
        // is set up, or when the receipt options are missing or off.
        if (order.isTab() || order.getItems() == null
                || (!ReceiptPrinterManager.isKitchenPrinterConfigured(this) && !ReceiptPrinterManager.isBarPrinterConfigured(this))
                || ShoppingCart.getInstance().getMenu().getReceiptOptions() == null
                || !ShoppingCart.getInstance().getMenu().getReceiptOptions().isEnabled()) {
            next.run();
            return;
        }
        printKitchenAndBarThen(order, ShoppingCart.getInstance().getMenu().getReceiptOptions().getKitchenPrinterCopies(),
                ShoppingCart.getInstance().getMenu().getReceiptOptions().getBarPrinterCopies(), next);
    }

    private void printKitchenAndBarThen(final Order order, final int kitchenCopies, final int barCopies, final Runnable next) {
        // A dialog fragment is used here, closed through the DialogFragment overload of
        // dismissQuietly.
        final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(getString(R.string.dlg_msg_printing_kitchen_bar_receipts));
        progressDialog.show(getFragmentManager(), "KitchenBarProgressDialogFragment");
        // Printing runs on an io thread, and the result is handled on the main thread.
        ReceiptPrinterManager.printKitchenAndBarItems(this, order, kitchenCopies, barCopies)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissQuietly(progressDialog);
                    if (result.getType() == PrintingJobResult.SUCCESS) {
                        next.run();
                    } else {
                        // A retry prints again only on the printer that failed.
                        DialogHelper.showPrinterErrorDialog(this, result, (dialog, which) -> printKitchenAndBarThen(order,
                                result.isPrintKitchenFailed() ? kitchenCopies : 0, result.isPrintBarFailed() ? barCopies : 0, next),
                                (dialog, which) -> next.run());
                    }
                }, throwable -> {
                    dismissQuietly(progressDialog);
                    // After an error in the stream, the retry prints every copy on both printers
                    // again.
                    DialogHelper.showPrinterErrorDialog(this, new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, throwable.getMessage()),
                            (dialog, which) -> printKitchenAndBarThen(order, kitchenCopies, barCopies, next), (dialog, which) -> next.run());
                });
    }

    @Override
    public void onPaymentCompleteDialogDismiss() {
        finishSale();
    }

    /** Ends the sale: the cart is emptied and the caller told whether a tab was closed. */
    protected void finishSale() {
        // A second call while the screen is already finishing is ignored.
        if (isFinishing()) {
            return;
        }
        // Read before clear empties the cart, and sent back as ARG_CLOSE_TABS.
        boolean tabClosed = ShoppingCart.getInstance().isCurrentlyTab();
        ShoppingCart.getInstance().clear();
        Intent data = new Intent();
        data.putExtra(TabsHomeActivity.ARG_CLOSE_TABS, tabClosed);
        setResult(RESULT_OK, data);
        finish();
    }

    private static void dismissQuietly(Dialog dialog) {
        // Dismissing a dialog whose window is already gone is only logged.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w(TAG, "Dialog already gone", e);
        }
    }

    private static void dismissQuietly(DialogFragment dialog) {
        // Same for dialog fragments, as used for the kitchen and bar progress.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w(TAG, "Dialog already gone", e);
        }
    }
}
