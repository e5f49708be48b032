/*
 * Shows one stored past order in detail and lets staff email, reprint, void or delete it. The
 * order arrives as a parcelable argument. onPastOrderSelected parses the order's stored JSON with
 * Gson to fill the summary views, the item list and a horizontal list of payments, then enables or
 * disables the buttons based on the order's upload error and status. The item and payment lists
 * are created once in onCreateView and then cleared and refilled in place, so their adapters only
 * need to be notified. Void and delete both sit behind a manager code dialog, and a void that
 * cannot reach the server is queued locally. Reprints rebuild typed payment objects from the
 * stored payment rows and send the order to the receipt printer with the copy counts chosen in a
 * dialog.
 */
package com.garbevia.bestring.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.adapters.OrderItemAdapter;
import com.garbevia.bestring.adapters.PastOrderPaymentsAdapter;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.VoidedOrderDao;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.dialogs.ChooseReceiptTypeDialog;
import com.garbevia.bestring.dialogs.SendEmailOrderDialog;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.enums.VoidReason;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.HistoricalOrderPayment;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.OpenLoopInformation;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentOpenLoop;
import com.garbevia.bestring.models.OrderPaymentPatronLoadedFunds;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.SponsorLoadedFundsInformation;
import com.garbevia.bestring.models.VoidedOrder;
import com.garbevia.bestring.printutils.PrintingJobResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.bestring.webservices.responses.ProcessPaymentResponseContent;
import com.garbevia.bestring.webservices.responses.VoidOrderResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements both dialog listener interfaces, so SendEmailOrderDialog and ChooseReceiptTypeDialog
 * report the user's choice back to this fragment, which then runs the request or the print job.
 */
public class PastOrderDetailsFragment extends Fragment implements SendEmailOrderDialog.SendEmailOrderDialogListener, ChooseReceiptTypeDialog.ChooseReceiptTypeListener {

    private static final String TAG = PastOrderDetailsFragment.class.getName();
    /**
     * Bundle key that newInstance writes the order under and onCreate reads it back from, so both
     * must use this same constant.
     */
    private static final String ARG_HISTORICAL_ORDER = "historical_order";

    @BindView(R.id.order_id)
    TextView orderIdView;

    @BindView(R.id.order_status)
    TextView statusView;

    @BindView(R.id.order_note)
    TextView orderNoteView;

    @BindView(R.id.order_note_label)
    TextView orderNoteLabel;

    @BindView(R.id.order_date)
    TextView dateView;

    @BindView(R.id.order_subtotal)
    TextView subtotalView;

    @BindView(R.id.order_tips)
    TextView tipView;

    @BindView(R.id.order_type)
    TextView orderTypeView;

    @BindView(R.id.order_total_taxes)
    TextView taxesView;

    @BindView(R.id.order_total)
    TextView totalView;

    @BindView(R.id.order_items_list)
    ListView itemsListView;

    @BindView(R.id.payments_view)
    RecyclerView paymentsListView;

    @BindView(R.id.btn_print)
    Button btnPrint;

    @BindView(R.id.btn_void)
    Button btnVoid;

    @BindView(R.id.btn_delete)
    Button btnDelete;

    @BindView(R.id.btn_send_email)
    Button btnSendEmail;

    @BindView(R.id.order_summary)
    GridLayout summaryGrid;

    @BindView(R.id.upload_error_message)
    TextView uploadErrorMessage;

    @BindView(R.id.upload_error_label)
    TextView uploadErrorLabel;

    /**
     * The order currently on screen, or null when nothing is selected. The email, print and void
     * paths check it for null before acting, and onPastOrderSelected(null) resets it.
     */
    private HistoricalOrder selectedHistoricalOrder;
    /**
     * Backing list for orderItemsAdapter. The adapter holds this same list object, so it is
     * cleared and refilled rather than reassigned; a new list would leave the adapter showing
     * stale rows.
     */
    private List<OrderItem> orderItems;
    /**
     * Backing list for pastOrderPaymentsAdapter, holding the selected order's payments with
     * NO_PAYMENT_NEEDED entries removed. Reprints also rebuild receipt payments from this filtered
     * list rather than from the order's full payment list.
     */
    private List<HistoricalOrderPayment> payments;
    private OrderItemAdapter orderItemsAdapter;
    private PastOrderPaymentsAdapter pastOrderPaymentsAdapter;

    public PastOrderDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with the order stored in its arguments, so the order is restored if the
     * system recreates the fragment. Creating the fragment through the public constructor alone
     * makes onCreate throw.
     */
    public static PastOrderDetailsFragment newInstance(HistoricalOrder historicalOrder) {
        PastOrderDetailsFragment fragment = new PastOrderDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_HISTORICAL_ORDER, historicalOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails immediately when no arguments were set, instead of letting a null order surface
        // later as a harder-to-trace error.
        if (getArguments() == null) {
            throw new AssertionError();
        }
        selectedHistoricalOrder = getArguments().getParcelable(ARG_HISTORICAL_ORDER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_past_order_details, container, false);
        ButterKnife.bind(this, rootView);

        // Reads the location group id from shared preferences. If no id is stored, it defaults to
        // 0, and when the lookup finds no group the default cash discount label from resources is
        // kept.
        SharedPreferences sharedPref = getContext().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        LocationGroupDao locationGroupDao = new LocationGroupDao(getContext());
        LocationGroup locationGroupExample = new LocationGroup();
        locationGroupExample.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        LocationGroup locationGroup = locationGroupDao.findOneByExample(locationGroupExample);

        String cashDiscountName = getString(R.string.discount_type_cash_discount);
        // The location's own cash discount name is used only when the group exists and has its
        // custom display name turned on.
        if (locationGroup != null && locationGroup.isCashDiscountDisplayNameEnabled()) {
            cashDiscountName = locationGroup.getCashDiscountDisplayName();
        }

        orderItems = new ArrayList<>();
        orderItemsAdapter = new OrderItemAdapter(getContext(), R.layout.item_order_item, orderItems, cashDiscountName, false);
        itemsListView.setAdapter(orderItemsAdapter);

        // The payments list is built before onPastOrderSelected runs below, because that method
        // clears and notifies both lists and adapters.
        paymentsListView.setHasFixedSize(false);
        payments = new ArrayList<>();
        pastOrderPaymentsAdapter = new PastOrderPaymentsAdapter(getContext(), payments);
        paymentsListView.setAdapter(pastOrderPaymentsAdapter);


        // Horizontal layout, so payment entries sit side by side in one row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        paymentsListView.setLayoutManager(mLayoutManager);

        // Fills the views for the order passed in the arguments; this needs the views bound and
        // the adapters created above.
        if (selectedHistoricalOrder != null) {
            onPastOrderSelected(selectedHistoricalOrder);
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout. The button is shown
        // only when a receipt printer is configured and the menu's receipt options are enabled.
        // onPastOrderSelected only toggles the enabled state, so this visibility stays as set
        // here.
        if (ReceiptPrinterManager.isPrinterConfigured(getContext()) && ShoppingCart.getInstance().getMenu().getReceiptOptions().isEnabled()) {
            btnPrint.setVisibility(View.VISIBLE);
        } else {
            btnPrint.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * voidSelectedOrder runs only from the dialog's callback, which runs once the code matching
     * the menu's manager code is accepted. This dialog is shown on the activity's framework
     * fragment manager, while the other dialogs here use getParentFragmentManager.
     */
    @OnClick(R.id.btn_void)
    void onVoidClick() {
        AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog.newInstance(
                ShoppingCart.getInstance().getMenu().getManagerCode(),
                R.string.dlg_title_manager_code,
                getString(R.string.manager_code),
                (dialog) -> voidSelectedOrder());

        adminCodeEntryDialog.show(this.getActivity().getFragmentManager(), "AdminCodeEntryDialog");
    }

    @OnClick(R.id.btn_send_email)
    void onSendEmailClick() {
        sendSelectedOrderByEmail();
    }

    @OnClick(R.id.btn_print)
    void onPrintClick() {
        chooseReceiptCopy();
    }

    /**
     * Called by SendEmailOrderDialog with the address the user confirmed. For order id 1234 the
     * path becomes /api/v1/orders/1234/sendEmail; Locale.US keeps the digits ASCII on any device
     * locale. The progress dialog is dismissed on both the success and the error callback.
     */
    @Override
    public void onSendEmailOrderClick(String selectedEmail) {
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(getActivity(), getString(R.string.dlg_msg_sending_email));
        Map<String, String> params = new HashMap<>();
        params.put("email", selectedEmail);
        String path = String.format(Locale.US, "/api/v1/orders/%s/sendEmail", selectedHistoricalOrder.getOrderId());
        VolleyManager.executeOrderServerRequest(Request.Method.POST, path, GenericResponse.class, params,
                (response) -> {
                    progressDialog.dismiss();
                    // A reply that arrives but carries a non-OK code is logged with the server
                    // message and shown as a failed send, just like a transport error.
                    if (response.code == FCSResponse.Code.OK) {
                        DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_send_email_success, R.string.dlg_title_send_email_success);
                    } else {
                        Log.e(TAG, "Server message: " + response.message);
                        DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_send_email_failed, R.string.dlg_title_send_email_failed);
                    }
                },
                (error) -> {
                    progressDialog.dismiss();
                    DialogHelper.showVolleyError(getActivity(), error);
                });
    }

    /**
     * Each receipt-type callback clones the menu's receipt options, so changing the copy counts
     * never touches the shared menu settings. It then re-parses the stored order and replaces its
     * payments before printing. This one prints exactly one merchant copy and nothing else.
     */
    @Override
    public void onMerchantCopySelected() {
        ReceiptOptions selectedReceiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions().clone();
        selectedReceiptOptions.setCustomerCopies(0);
        selectedReceiptOptions.setMerchantCopies(1);
        selectedReceiptOptions.setBarPrinterCopies(0);
        selectedReceiptOptions.setKitchenPrinterCopies(0);

        Gson gson = new Gson();
        Order order = gson.fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);
        restoreOrderPayments(order, payments);
        printOrder(order, selectedReceiptOptions);
    }

    /**
     * Prints exactly one customer copy; merchant, bar and kitchen counts are zeroed.
     */
    @Override
    public void onCustomerCopySelected() {
        ReceiptOptions selectedReceiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions().clone();
        selectedReceiptOptions.setCustomerCopies(1);
        selectedReceiptOptions.setMerchantCopies(0);
        selectedReceiptOptions.setBarPrinterCopies(0);
        selectedReceiptOptions.setKitchenPrinterCopies(0);

        Gson gson = new Gson();
        Order order = gson.fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);
        restoreOrderPayments(order, payments);
        printOrder(order, selectedReceiptOptions);
    }

    /**
     * Only the bar printer count is left at the menu's configured value; customer, merchant and
     * kitchen copies are zeroed.
     */
    @Override
    public void onBarPrinterCopiesSelected() {
        ReceiptOptions selectedReceiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions().clone();
        selectedReceiptOptions.setCustomerCopies(0);
        selectedReceiptOptions.setMerchantCopies(0);
        selectedReceiptOptions.setKitchenPrinterCopies(0);

        Gson gson = new Gson();
        Order order = gson.fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);
        restoreOrderPayments(order, payments);
        printOrder(order, selectedReceiptOptions);
    }

    /**
     * Only the kitchen printer count is left at the menu's configured value; customer, merchant
     * and bar copies are zeroed.
     */
    @Override
    public void onKitchenPrinterCopiesSelected() {
        ReceiptOptions selectedReceiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions().clone();
        selectedReceiptOptions.setCustomerCopies(0);
        selectedReceiptOptions.setMerchantCopies(0);
        selectedReceiptOptions.setBarPrinterCopies(0);

        Gson gson = new Gson();
        Order order = gson.fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);
        restoreOrderPayments(order, payments);
        printOrder(order, selectedReceiptOptions);
    }

    /**
     * Forces one customer and one merchant copy, and leaves the bar and kitchen counts as the menu
     * configures them.
     */
    @Override
    public void onAllReceiptsSelected() {
        ReceiptOptions selectedReceiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions().clone();
        selectedReceiptOptions.setCustomerCopies(1);
        selectedReceiptOptions.setMerchantCopies(1);

        Gson gson = new Gson();
        Order order = gson.fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);
        restoreOrderPayments(order, payments);
        printOrder(order, selectedReceiptOptions);
    }

    /**
     * Pre-fills the email dialog with the first non-empty email found while walking the order's
     * unfiltered payments in order. If no payment has one, null is passed and the dialog opens
     * with no address.
     */
    private void sendSelectedOrderByEmail() {
        if (selectedHistoricalOrder != null) {
            String email = null;
            for (HistoricalOrderPayment payment :
                    selectedHistoricalOrder.getPayments()) {
                if (payment.getEmail() != null && !payment.getEmail().isEmpty()) {
                    email = payment.getEmail();
                    break;
                }
            }

            SendEmailOrderDialog sendEmailOrderDialog = SendEmailOrderDialog.newInstance(email, this);
            sendEmailOrderDialog.show(getParentFragmentManager(), "SendEmailOrderDialog");
        }
    }

    /**
     * Does nothing when no order is selected; otherwise the chosen receipt type comes back through
     * the ChooseReceiptTypeListener callbacks above.
     */
    private void chooseReceiptCopy() {
        if (selectedHistoricalOrder != null) {
            ChooseReceiptTypeDialog dialog = ChooseReceiptTypeDialog.newInstance(this);
            dialog.show(getParentFragmentManager(), "ChooseReceiptTypeDialog");
        }
    }

    /**
     * The print job's result is observed on the main thread because the callbacks dismiss and show
     * dialogs. A non-SUCCESS result and a thrown error both open the printer error dialog. Its
     * positive action calls printOrder again with the same order and options, so the user can
     * retry any number of times. A thrown error is wrapped as an UNKNOWN result carrying the
     * exception message.
     */
    private void printOrder(Order order, ReceiptOptions selectedReceiptOptions) {
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(getContext(), getString(R.string.dlg_msg_printing_receipts));
        ReceiptPrinterManager.printReceipt(getContext(), order, selectedReceiptOptions)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    progressDialog.dismiss();
                    if (result.getType() != PrintingJobResult.SUCCESS) {
                        DialogHelper.showPrinterErrorDialog(getActivity(), result, (dialog, which) -> printOrder(order, selectedReceiptOptions), null);
                    }
                }, (error) -> {
                    progressDialog.dismiss();
                    DialogHelper.showPrinterErrorDialog(getActivity(), new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, error.getMessage()), (dialog, which) -> printOrder(order, selectedReceiptOptions), null);
                    Log.e(TAG, "Unable to print", error);
                });
    }

    /**
     * Turns stored payment rows back into typed payment objects so the receipt shows
     * tender-specific details such as card last four or a sponsor name. A null or empty list
     * leaves the payments parsed from the order JSON untouched. Otherwise those payments are
     * replaced entirely, and any tender type not handled below falls to default and is left off
     * the receipt.
     */
    private void restoreOrderPayments(Order order,
                                      List<HistoricalOrderPayment> payments) {
        if (payments != null && payments.size() > 0) {
            order.setPayments(new ArrayList<>());
            for (HistoricalOrderPayment p : payments) {
                switch (p.getType()) {
                    case CASH:
                    case FAST_CASH:
                        OrderPayment cashPayment = new OrderPayment();
                        cashPayment.setType(p.getType());
                        cashPayment.setEmail(p.getEmail());
                        cashPayment.setAmount(p.getAmount());
                        order.getPayments().add(cashPayment);
                        break;
                    case CREDIT_MANUAL:
                    case CREDIT_SWIPE:
                        OrderPaymentCreditCard ccPayment = new OrderPaymentCreditCard();
                        ccPayment.setType(p.getType());
                        ccPayment.setAmount(p.getAmount());
                        ccPayment.setEmail(p.getEmail());
                        ccPayment.setSignature(p.getSignature());
                        ccPayment.setCreditCardInfo(new CreditCardInfo());
                        ccPayment.getCreditCardInfo().setLastFour(p.getCreditCardLastFour());
                        // The cardholder name is encrypted with a Keyczar key set read from
                        // resources under "keys". If the keys cannot be loaded, the exception is
                        // logged and reported to Crashlytics, and the card payment is still added
                        // without a cardholder name.
                        try {
                            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                            ccPayment.getCreditCardInfo().setCardholderName(crypter.encrypt(p.getCreditCardName()));
                        } catch (KeyczarException e) {
                            Log.d(TAG, "Couldn't load Keyczar keys", e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        order.getPayments().add(ccPayment);
                        break;
                    // The type is set from the constant here, which equals p.getType() in this
                    // branch.
                    case COUPON_VARIABLE_VALUE:
                        OrderPayment couponPayment = new OrderPayment();
                        couponPayment.setType(TenderType.COUPON_VARIABLE_VALUE);
                        couponPayment.setEmail(p.getEmail());
                        couponPayment.setAmount(p.getAmount());
                        order.getPayments().add(couponPayment);
                        break;
                    case OPEN_LOOP:
                        OrderPaymentOpenLoop cashlessPayment = new OrderPaymentOpenLoop();
                        cashlessPayment.setType(p.getType());
                        cashlessPayment.setAmount(p.getAmount());
                        cashlessPayment.setSignature(p.getSignature());
                        cashlessPayment.setEmail(p.getEmail());
                        cashlessPayment.setOpenLoopInformation(new OpenLoopInformation());
                        cashlessPayment.getOpenLoopInformation().setUid(p.getUid());
                        order.getPayments().add(cashlessPayment);
                        break;
                    case SPONSOR_LOADED_FUNDS:
                        OrderPaymentSponsorLoadedFunds sponsorLoadedFundsPayment = new OrderPaymentSponsorLoadedFunds();
                        sponsorLoadedFundsPayment.setType(p.getType());
                        sponsorLoadedFundsPayment.setAmount(p.getAmount());
                        sponsorLoadedFundsPayment.setEmail(p.getEmail());
                        sponsorLoadedFundsPayment.setSponsorLoadedFundsInformation(new SponsorLoadedFundsInformation());
                        sponsorLoadedFundsPayment.getSponsorLoadedFundsInformation().setUid(p.getUid());
                        sponsorLoadedFundsPayment.getSponsorLoadedFundsInformation().setSponsorId(p.getSponsorId());
                        sponsorLoadedFundsPayment.getSponsorLoadedFundsInformation().setSponsorName(p.getSponsorName());
                        order.getPayments().add(sponsorLoadedFundsPayment);
                        break;
                    case PATRON_LOADED_FUNDS:
                        OrderPaymentPatronLoadedFunds patronLoadedFundsPayment = new OrderPaymentPatronLoadedFunds();
                        patronLoadedFundsPayment.setType(p.getType());
                        patronLoadedFundsPayment.setAmount(p.getAmount());
                        patronLoadedFundsPayment.setEmail(p.getEmail());
                        patronLoadedFundsPayment.getPatronLoadedFundsInformation().setUid(p.getUid());
                        order.getPayments().add(patronLoadedFundsPayment);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Parses the stored JSON into the Order object sent with a void request, and treats a missing
     * send type as BATCHED. For a BATCHED order, its queued row is deleted before the void request
     * is even built, so this happens whatever the request's result. A null JSON string makes Gson
     * return null, and that null is returned as is.
     */
    private Order getSelectedOrderObject(HistoricalOrder historicalOrder) {
        //A BATCHED order is still queued in BatchedOrders, so remove it there before it is voided
        if (historicalOrder.getStatus() == OrderStatus.BATCHED) {
            BatchedOrder orderExample = new BatchedOrder();
            orderExample.setOrderId(historicalOrder.getOrderId());
            BatchedOrderDao dao = new BatchedOrderDao(getContext());
            dao.delete(orderExample);
        }

        Gson gson = new Gson();
        Order order = gson.fromJson(historicalOrder.getOrderJson(), Order.class);
        if (order != null && order.getSendType() == null) {
            order.setSendType(Order.SendType.BATCHED);
        }

        return order;
    }

    /**
     * Public so the hosting activity can switch the shown order. Passing null blanks the summary,
     * disables every action, hides delete and the upload error, and empties both lists.
     */
    public void onPastOrderSelected(HistoricalOrder historicalOrder) {
        this.selectedHistoricalOrder = historicalOrder;

        if (historicalOrder == null) {
            summaryGrid.setVisibility(View.INVISIBLE);
            btnSendEmail.setEnabled(false);
            btnPrint.setEnabled(false);
            btnVoid.setEnabled(false);
            btnDelete.setVisibility(View.GONE);
            btnDelete.setEnabled(false);
            uploadErrorLabel.setVisibility(View.GONE);
            uploadErrorMessage.setVisibility(View.GONE);

            orderItems.clear();
            orderItemsAdapter.notifyDataSetChanged();

            payments.clear();
            pastOrderPaymentsAdapter.notifyDataSetChanged();
            return;
        }

        Gson gson = new Gson();
        // The order is re-parsed from JSON on every selection, so the summary always reflects the
        // stored order text and not any object kept in memory.
        Order originalOrder = gson.fromJson(selectedHistoricalOrder.getOrderJson(), Order.class);

        orderIdView.setText(String.valueOf(selectedHistoricalOrder.getOrderId()));

        if (originalOrder.getOrderNote() != null && !originalOrder.getOrderNote().isEmpty()) {
            orderNoteView.setText(originalOrder.getOrderNote());
            orderNoteView.setVisibility(View.VISIBLE);
            orderNoteLabel.setVisibility(View.VISIBLE);
        } else {
            orderNoteView.setVisibility(View.GONE);
            orderNoteLabel.setVisibility(View.GONE);
        }

        statusView.setText(selectedHistoricalOrder.getStatus().toString());

        // The timestamp is read as milliseconds since the epoch and formatted in the device's
        // default locale and time zone; 0 would show as 01/01/1970 00:00:00 on a UTC device.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date(selectedHistoricalOrder.getTimestamp());
        dateView.setText(sdf.format(date));

        // Amounts are formatted in the loaded menu's currency and fall back to USD when no menu is
        // loaded.
        subtotalView.setText(DisplayPriceFormatter.format(originalOrder.getSubtotal(), ShoppingCart.getInstance().getMenu() != null ? ShoppingCart.getInstance().getMenu().getCurrency() : MenuCurrency.USD));
        tipView.setText(DisplayPriceFormatter.format(originalOrder.getTip(), ShoppingCart.getInstance().getMenu() != null ? ShoppingCart.getInstance().getMenu().getCurrency() : MenuCurrency.USD));
        taxesView.setText(DisplayPriceFormatter.format(originalOrder.getTaxesTotal(), ShoppingCart.getInstance().getMenu() != null ? ShoppingCart.getInstance().getMenu().getCurrency() : MenuCurrency.USD));
        totalView.setText(DisplayPriceFormatter.format(originalOrder.getGrandTotal(), ShoppingCart.getInstance().getMenu() != null ? ShoppingCart.getInstance().getMenu().getCurrency() : MenuCurrency.USD));
        orderTypeView.setText(selectedHistoricalOrder.getType().toString());

        orderItems.clear();
        orderItems.addAll(originalOrder.getItems());
        orderItemsAdapter.notifyDataSetChanged();

        payments.clear();
        // Uses a filtered copy, so the stored order's own payment list is left unchanged.
        payments.addAll(filterPayments(selectedHistoricalOrder.getPayments()));
        pastOrderPaymentsAdapter.notifyDataSetChanged();

        summaryGrid.setVisibility(View.VISIBLE);
        //Orders that failed to upload can only be deleted
        if (selectedHistoricalOrder.getErrorType() != null) {
            btnSendEmail.setEnabled(false);
            btnPrint.setEnabled(false);
            btnVoid.setEnabled(false);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setEnabled(true);
            uploadErrorLabel.setVisibility(View.VISIBLE);
            uploadErrorMessage.setVisibility(View.VISIBLE);
            // Shows the error type's constant name with underscores turned into spaces; a constant
            // named A_B would show as "A B". Tapping the text opens the full stored error message.
            uploadErrorMessage.setText(selectedHistoricalOrder.getErrorType().name().replace("_", " "));
            uploadErrorMessage.setOnClickListener((o) -> {
                showErrorDetailsDialog();
            });
        } else {
            btnSendEmail.setEnabled(true);
            btnPrint.setEnabled(true);
            btnDelete.setVisibility(View.GONE);
            btnDelete.setEnabled(false);
            uploadErrorLabel.setVisibility(View.GONE);
            uploadErrorMessage.setVisibility(View.GONE);
            // Void stays disabled once the order is anywhere in the void flow: voided, void sent,
            // or void queued locally.
            if (selectedHistoricalOrder.getStatus() == OrderStatus.VOIDED || selectedHistoricalOrder.getStatus() == OrderStatus.VOID_SENT || selectedHistoricalOrder.getStatus() == OrderStatus.VOID_BATCHED) {
                btnVoid.setEnabled(false);
            } else {
                btnVoid.setEnabled(true);
            }
        }
    }

    /**
     * Returns a new list and leaves the input unchanged. Entries of type NO_PAYMENT_NEEDED are
     * dropped so they do not appear as payment cards.
     */
    private List<HistoricalOrderPayment> filterPayments(List<HistoricalOrderPayment> payments) {
        List<HistoricalOrderPayment> filteredPayments = new ArrayList<>();
        for (HistoricalOrderPayment payment :
                payments) {
            if (payment.getType() != TenderType.NO_PAYMENT_NEEDED) {
                filteredPayments.add(payment);
            }
        }

        return filteredPayments;
    }

    /**
     * Request parameters: the order id, batch set to false, the reason sent as MANUAL_VOID's
     * ordinal (so reordering the VoidReason constants changes the number sent), and the order
     * object from getSelectedOrderObject.
     */
    private void voidSelectedOrder() {
        if (selectedHistoricalOrder != null) {
            ProgressDialog progressDialog = DialogHelper.showProgressDialog(getActivity(), getString(R.string.dlg_msg_voiding_order));
            Map<String, Object> params = new HashMap<>();
            params.put("orderId", selectedHistoricalOrder.getOrderId());
            params.put("batch", false);
            params.put("reason", VoidReason.MANUAL_VOID.ordinal());
            params.put("order", getSelectedOrderObject(selectedHistoricalOrder));
            VolleyManager.executeOrderServerRequest(Request.Method.POST, "/api/v1/orders/void", VoidOrderResponse.class, params,
                    (response) -> {
                        progressDialog.dismiss();
                        // A void counts as done only when the code is OK, content is present and
                        // the payment result is APPROVED. Only then is VOIDED saved to the stored
                        // order and shown. Any other reply leaves the status unchanged and just
                        // reports failure.
                        if (response.code == FCSResponse.Code.OK && response.content != null && ((ProcessPaymentResponseContent) response.content).getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                            selectedHistoricalOrder.setStatus(OrderStatus.VOIDED);
                            HistoricalOrderDao dao = new HistoricalOrderDao(getActivity());
                            dao.update(this.selectedHistoricalOrder);
                            statusView.setText(selectedHistoricalOrder.getStatus().toString());
                            ((PastOrdersActivity) getActivity()).refreshOrdersList(); // the list shows the new status
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_void_success, R.string.dlg_title_void_success);
                            btnVoid.setEnabled(false);
                        } else {
                            Log.e(TAG, "Server message: " + response.message);
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_void_failed, R.string.dlg_title_void_failed);
                        }
                    },
                    (error) -> {
                        // Any Volley error queues the void for later: a VoidedOrder row with the
                        // order's ids, JSON and reason is saved, and the order is marked
                        // VOID_BATCHED. Timeouts and network errors get a no-connection message;
                        // every other error gets a server-error message. In both cases the void
                        // button is disabled.
                        progressDialog.dismiss();
                        VoidedOrder batchedVoid = new VoidedOrder();
                        batchedVoid.setOrderId(selectedHistoricalOrder.getOrderId());
                        batchedVoid.setLocationId(selectedHistoricalOrder.getLocationId());
                        batchedVoid.setMenuId(selectedHistoricalOrder.getMenuId());
                        batchedVoid.setOrderJson(selectedHistoricalOrder.getOrderJson());
                        batchedVoid.setVoidReason(VoidReason.MANUAL_VOID);
                        VoidedOrderDao batchedVoidDao = new VoidedOrderDao(getActivity());
                        batchedVoidDao.save(batchedVoid);

                        this.selectedHistoricalOrder.setStatus(OrderStatus.VOID_BATCHED);
                        HistoricalOrderDao dao = new HistoricalOrderDao(getActivity());
                        dao.update(this.selectedHistoricalOrder);

                        statusView.setText(selectedHistoricalOrder.getStatus().toString());
                        ((PastOrdersActivity) getActivity()).refreshOrdersList(); // the list shows the new status
                        if ((error instanceof TimeoutError) || (error instanceof NetworkError))
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_void_batch_no_connection, R.string.dlg_title_void_batch);
                        else
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_void_batch_server_error, R.string.dlg_title_void_batch);
                        btnVoid.setEnabled(false);
                    });
        }
    }

    /**
     * Deleting needs the manager code first and then an explicit confirmation.
     */
    @OnClick(R.id.btn_delete)
    void onDeleteClick() {
        AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog.newInstance(
                ShoppingCart.getInstance().getMenu().getManagerCode(),
                R.string.dlg_title_manager_code,
                getString(R.string.manager_code),
                (dialog) -> showDeleteConfirmationDialog());

        adminCodeEntryDialog.show(this.getActivity().getFragmentManager(), "AdminCodeEntryDialog");
    }

    /**
     * On confirm, the queued void row and the batched order row for this order id are removed if
     * they exist, and then the order itself is removed. onPastOrderSelected(null) must run last
     * because it sets selectedHistoricalOrder to null, which all the lookups above depend on. The
     * list is refreshed only if the fragment is still attached to its activity. Cancel only closes
     * the dialog.
     */
    private void showDeleteConfirmationDialog() {
        DialogHelper.showOKCancelAlert(getActivity(),
                getString(R.string.dlg_msg_delete_order_covered),
                R.string.dlg_title_confirm_delete,
                (dialog, which) -> {
                    VoidedOrderDao voidedOrderDao = new VoidedOrderDao(getActivity());
                    VoidedOrder voidedOrderExample = new VoidedOrder();
                    voidedOrderExample.setOrderId(selectedHistoricalOrder.getOrderId());
                    VoidedOrder voidedOrder = voidedOrderDao.findOneByExample(voidedOrderExample);
                    if (voidedOrder != null)
                        voidedOrderDao.delete(voidedOrder);

                    BatchedOrderDao batchedOrderDao = new BatchedOrderDao(getActivity());
                    BatchedOrder batchedOrderExample = new BatchedOrder();
                    batchedOrderExample.setOrderId(selectedHistoricalOrder.getOrderId());
                    BatchedOrder batchedOrder = batchedOrderDao.findOneByExample(batchedOrderExample);
                    if (batchedOrder != null)
                        batchedOrderDao.delete(batchedOrder);

                    HistoricalOrderDao historicalOrderDao = new HistoricalOrderDao(getActivity());
                    historicalOrderDao.delete(selectedHistoricalOrder);
                    onPastOrderSelected(null);
                    PastOrdersActivity activity = (PastOrdersActivity) getActivity();
                    if (activity != null)
                        activity.refreshOrdersList();
                },
                (dialog, which) -> {

                });
    }

    /**
     * Shows the stored error message in a plain alert; nothing happens when no order is selected
     * or it has no message.
     */
    private void showErrorDetailsDialog() {
        if (selectedHistoricalOrder != null && selectedHistoricalOrder.getErrorMessage() != null)
            DialogHelper.showOKAlert(getActivity(), selectedHistoricalOrder.getErrorMessage(), "Error Details", (dialog, which) -> {

            });
    }
}
