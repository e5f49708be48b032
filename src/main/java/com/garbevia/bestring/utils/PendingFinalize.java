package com.garbevia.bestring.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garbevia.bestring.BuildConfig;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.enums.OrderErrorType;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.services.BatchedOrderUploadService;
import com.garbevia.bestring.webservices.OpenOrderClient;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.ProcessPaymentResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The one sale that is still waiting in the batch queue to finalize, and the rules for ending it.
 */
public final class PendingFinalize {

    private static final String TAG = "PendingFinalize";

    /** How long a waiting sale may wait before it is due to be voided. */
    public static final long EXPIRY_MS = 30 * 60 * 1000;

    /** How close to expiry a waiting sale starts warning instead of quietly retrying. */
    private static final long WARN_BEFORE_MS = 5 * 60 * 1000;

    private static final String DEBUG_WINDOW_FILE = "split-finalize-window-sec";
    private static final String DEBUG_FAIL_FILE = "split-finalize-fail";

    public enum State { RETRYING, WARNED, REFUSED }

    public interface Listener {
        void onPendingFinalizeChanged(PendingFinalize pending);
    }

    public interface Callback {
        void onDone(boolean saleEnded);
    }

    private final BatchedOrder entry;
    private final List<OrderPayment> payments;
    private final State state;

    /**
     * Reads the payments once from the stored order JSON. An unreadable or empty order leaves the
     * list empty, so voidCards sends nothing and getShortAmount gives null. The state is fixed
     * here: any stored error type wins, then being within five minutes of expiry, else retrying.
     */
    private PendingFinalize(BatchedOrder entry) {
        this.entry = entry;
        List<OrderPayment> read = new ArrayList<>();
        try {
            Order order = new Gson().fromJson(entry.getOrderJson(), Order.class);
            if (order != null && order.getPayments() != null) {
                read.addAll(order.getPayments());
            }
        } catch (Exception e) {
            Log.e(TAG, "SPLIT open order " + entry.getOrderId() + ": unreadable order", e);
        }
        this.payments = read;
        if (entry.getErrorType() != null) {
            this.state = State.REFUSED;
        } else if (System.currentTimeMillis() >= entry.getExpiresAt() - WARN_BEFORE_MS) {
            this.state = State.WARNED;
        } else {
            this.state = State.RETRYING;
        }
    }

    // ---- entering the state ----

    /** A ready open order is finalizing now. Save it as the one sale that must finish. */
    public static void start(Context context, Order order) {
        // The window runs from the server's last answer, or from now when there has been none.
        long answeredAt = OpenOrderClient.getLastAnsweredAt();
        // A zero or negative last-answered time counts as no answer at all.
        long since = answeredAt > 0 ? answeredAt : System.currentTimeMillis();
        // Example: a last answer at 12:00 with the normal 30 minute window makes the void due at
        // 12:30.
        long expiresAt = since + expiryWindow(context);
        // The one write that puts it in the queue.
        new OrderManager(context).queueFinalize(context, order, expiresAt);
        Log.i(TAG, "SPLIT open order " + order.getOrderId() + " waiting to finalize in the batch queue,"
                + " void due " + new Date(expiresAt));
        // The screen is told only after the write, so the background read sees the new entry.
        changed();
    }

    /** Where this sale stands, or null when nothing is waiting. */
    public static PendingFinalize get(Context context) {
        // Each call builds a fresh snapshot. An instance held from before keeps its old state
        // until get is called again.
        BatchedOrder entry = new BatchedOrderDao(context).findFinalize();
        return entry != null ? new PendingFinalize(entry) : null;
    }

    public static boolean isWaiting(Context context) {
        return new BatchedOrderDao(context).findFinalize() != null;
    }

    // ---- telling the screen, off the main thread ----

    private static Context appContext;
    private static Listener listener;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Registers the screen to be told of changes; a null screen stops the updates. */
    public static void setListener(Context context, Listener screen) {
        // Keeps the application context, not the screen's, so the static field holds no activity.
        // It stays set when the listener is cleared, so changed() still reads the queue.
        appContext = context.getApplicationContext();
        listener = screen;
        if (screen != null) {
            changed();
        }
    }

    /**
     * The queue changed somewhere. Read it in the background and hand the answer to
     * whichever screen is up.
     */
    public static void changed() {
        Context context = appContext;
        // Until setListener has been called there is no context to read the queue with, so the
        // change is dropped.
        if (context == null) {
            return;
        }
        Observable.fromCallable(() -> get(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pending -> {
                    // Clears the earlier timer so at most one wake-up is waiting. This also clears
                    // every other message posted on MAIN.
                    MAIN.removeCallbacksAndMessages(null);
                    if (pending != null && pending.state == State.RETRYING) {
                        // Move to warning on time, not on the next answer; the answer may not come.
                        long left = pending.entry.getExpiresAt() - WARN_BEFORE_MS
                                - System.currentTimeMillis();
                        // At least one second, so a warn time already passed does not loop at
                        // once. Example: four minutes to the warn point posts after 240000 ms.
                        MAIN.postDelayed(PendingFinalize::changed, Math.max(1000, left));
                    }
                    // Read once, so the screen checked for null is the one that is called.
                    Listener screen = listener;
                    if (screen != null) {
                        screen.onPendingFinalizeChanged(pending);
                    }
                },
                error -> Log.e(TAG, "could not read the batch queue", error));
    }

    // ---- the window, seen from the floor ----

    public State getState() {
        return state;
    }

    public String getOrderId() {
        return entry.getOrderId();
    }

    public long getMenuId() {
        return entry.getMenuId();
    }

    public long getExpiresAt() {
        return entry.getExpiresAt();
    }

    /** What the loaded-funds payments covered when the finalize was declined, or null. */
    public BigDecimal getShortAmount() {
        BigDecimal short_ = null;
        // Only a declined finalize has a short amount; other errors, and sales not refused, give
        // null.
        if (entry.getErrorType() == OrderErrorType.FINALIZE_DECLINED) {
            BigDecimal total = BigDecimal.ZERO;
            for (OrderPayment payment : payments) {
                if ((payment.getType() == TenderType.PATRON_LOADED_FUNDS
                        || payment.getType() == TenderType.SPONSOR_LOADED_FUNDS)
                        && payment.getAmount() != null) {
                    total = total.add(payment.getAmount());
                }
            }
            // A zero or negative total is reported as null, not zero.
            if (total.signum() > 0) {
                short_ = total;
            }
        }
        return short_;
    }

    public String getRefusedMessage() {
        return entry.getErrorMessage();
    }

    /** True the first time a warning is shown for this sale, so it is not repeated on every pass. */
    public boolean takeWarning() {
        // The state is checked first, so a non-warned pass never adds the id and a later WARNED
        // pass still gets its first warning. The set lasts only as long as the process, so a
        // restart shows the warning again.
        return state == State.WARNED && WARNED.add(entry.getOrderId());
    }

    private static final Set<String> WARNED =
            Collections.synchronizedSet(new HashSet<>());

    /** Kick the uploader now. */
    public static void retryNow(Context context) {
        context.startService(new Intent(context, BatchedOrderUploadService.class));
    }

    // ---- leaving the state ----

    /**
     * End the sale: void every card payment at the server under this order number.
     */
    public void voidCards(Context context, Callback done) {
        List<String> cards = new ArrayList<>();
        for (OrderPayment payment : payments) {
            // A payment without a tablet-generated id cannot be named to the server and is
            // skipped. If no cards are left, the sale ends at once.
            if (isCard(payment.getType()) && payment.getOrderPaymentTabletGeneratedId() != null) {
                cards.add(payment.getOrderPaymentTabletGeneratedId());
            }
        }
        // Uses the application context, so the background work holds no screen.
        Context app = context.getApplicationContext();
        Observable.fromCallable(() -> {
                    List<String> pending = new ArrayList<>();
                    for (String orderPaymentId : cards) {
                        try {
                            ProcessPaymentResponse response =
                                    OpenOrderClient.voidPayment(entry.getOrderId(), orderPaymentId);
                            // A not-found answer counts as already gone, and an approved void
                            // counts as done. Any other answer, or a call that throws, keeps the
                            // card pending.
                            boolean dropped = response.code == FCSResponse.Code.NOT_FOUND
                                    || (response.content != null && response.content.getPaymentResult()
                                            == ProcessedPaymentResult.APPROVED);
                            if (!dropped) {
                                pending.add(orderPaymentId);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "SPLIT open order " + entry.getOrderId()
                                    + ": void of card " + orderPaymentId + " not sent", e);
                            pending.add(orderPaymentId);
                        }
                    }
                    return pending;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pending -> {
                    // Past the expiry the automatic void is due, so the sale ends either way.
                    boolean timedOut = System.currentTimeMillis() > entry.getExpiresAt();
                    // Before expiry, a single failed card keeps the whole sale in the queue; the
                    // caller gets false and may try again.
                    if (pending.isEmpty() || timedOut) {
                        Log.i(TAG, "SPLIT open order " + entry.getOrderId()
                                + (pending.isEmpty() ? ": cards voided, sale ended" : ": past the automatic void, sale ended"));
                        leaveQueue(app);
                        done.onDone(true);
                    } else {
                        Log.e(TAG, "SPLIT open order " + entry.getOrderId()
                                + ": could not void " + pending);
                        done.onDone(false);
                    }
                    // Runs after the callback, so the screen shows the entry as removed or kept.
                    changed();
                },
                error -> {
                    Log.e(TAG, "SPLIT open order " + entry.getOrderId() + ": void not sent", error);
                    // On an error the entry stays in the queue.
                    done.onDone(false);
                    changed();
                });
    }

    /** Debug hook: whether to fail the next finalize pass on purpose. */
    public static boolean debugFailFinalize(Context context) {
        return debugCountdown(context, DEBUG_FAIL_FILE);
    }

    /**
     * Shared debug hook. Reads a count out of a file in the app's private storage and
     * decrements it; returns true while the count is positive. Always false in release builds.
     */
    public static boolean debugCountdown(Context context, String name) {
        // In release builds the file is never read or written.
        if (!BuildConfig.DEBUG) {
            return false;
        }
        File file = new File(context.getFilesDir(), name);
        try {
            int remaining = Integer.parseInt(readLine(file));
            // A zero or negative count leaves the file unchanged.
            if (remaining <= 0) {
                return false;
            }
            // Rewrites the whole file with the lowered count. Example: 3 becomes 2 and this pass
            // fails.
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(String.valueOf(remaining - 1));
            }
            Log.w(TAG, "DEBUG " + name + " on purpose, " + (remaining - 1) + " left");
            return true;
        } catch (Exception ignored) {
            // no such file, unreadable, or not a number
            return false;
        }
    }

    public static void endVoidedByServer(Context context, BatchedOrder entry) {
        // The server voided this sale: drop the queue entry and leave a note for the sales
        // screen to say so when it opens. Nothing here calls the server.
        new PendingFinalize(entry).leaveQueue(context);
        // Set after leaving the queue; a second call overwrites a notice nobody has read yet.
        voidedNotice = entry.getOrderId();
    }

    private static volatile String voidedNotice;

    /** Said once to whoever comes back to the screen, then gone. */
    public static String takeVoidedNotice() {
        String notice = voidedNotice;
        // Reading clears it, so only the first caller sees it.
        voidedNotice = null;
        return notice;
    }

    private void leaveQueue(Context context) {
        // The queue entry goes first. If no history row matches the id, only the queue entry
        // changes.
        new BatchedOrderDao(context).delete(entry);
        // Mark the sale voided in the order history too.
        HistoricalOrderDao historical = new HistoricalOrderDao(context);
        HistoricalOrder example = new HistoricalOrder();
        example.setOrderId(entry.getOrderId());
        HistoricalOrder found = historical.findOneByExample(example);
        if (found != null) {
            found.setStatus(OrderStatus.VOIDED);
            historical.update(found);
        }
    }

    private static String readLine(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // An empty file gives an empty string, which fails number parsing, so both callers
            // fall back.
            return line == null ? "" : line.trim();
        }
    }

    private static long expiryWindow(Context context) {
        // Debug builds can shorten the window with a number of seconds in a file.
        if (BuildConfig.DEBUG) {
            try {
                long seconds = Long.parseLong(readLine(
                        new File(context.getFilesDir(), DEBUG_WINDOW_FILE)));
                // Example: a file holding 120 gives a two-minute window.
                return seconds * 1000;
            } catch (Exception ignored) {
                // no such file: use the normal window
            }
        }
        return EXPIRY_MS;
    }

    private static boolean isCard(TenderType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case CREDIT_MANUAL:
            case CREDIT_SWIPE:
            case CREDIT_DIP:
            case CREDIT_TAP:
            case STORED_CREDIT_SWIPE:
            case OPEN_LOOP:
                return true;
            default:
                return false;
        }
    }
}
