package com.garbevia.bestring.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.Coupon;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists an open split sale in shared preferences as a single snapshot.
 * <p>
 * Each committed payment is stored as its full {@link OrderPayment} JSON plus
 * its concrete class name, so it can be rebuilt with its original type.
 */
public final class SplitSaleStore {

    private static final String TAG = "SplitSaleStore";
    private static final String PREFS = "split_sale";
    private static final String KEY = "snapshot";

    private SplitSaleStore() {
    }

    /** Snapshot waiting to be resumed; consumed by {@link #takeResume()}. */
    private static Snapshot resumeRequested;

    /**
     * Holds at most one pending snapshot in memory. A second request replaces the first, and
     * nothing is written to disk.
     */
    public static void requestResume(Snapshot snapshot) {
        resumeRequested = snapshot;
    }

    /** One-shot: returns the requested resume snapshot, then clears it. */
    public static Snapshot takeResume() {
        // Reading and clearing are separate steps with no synchronization, so this is one-shot
        // only for a single thread.
        Snapshot s = resumeRequested;
        resumeRequested = null;
        return s;
    }

    /** Sum of the committed cash and fast-cash payments that have an amount. */
    public static java.math.BigDecimal cashTaken(Snapshot snap) {
        java.math.BigDecimal cash = java.math.BigDecimal.ZERO;
        for (OrderPayment op : restorePayments(snap)) {
            if ((op.getType() == TenderType.CASH || op.getType() == TenderType.FAST_CASH)
                    && op.getAmount() != null) {
                cash = cash.add(op.getAmount());
            }
        }
        return cash;
    }

    /** Tablet ids of committed card payments, plus the in-flight payment id. */
    public static java.util.List<String> cardIds(Snapshot snap) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (OrderPayment op : restorePayments(snap)) {
            if (isCard(op) && op.getOrderPaymentTabletGeneratedId() != null) {
                ids.add(op.getOrderPaymentTabletGeneratedId());
            }
        }
        // A payment that was started but not committed is included as well.
        if (snap.inFlightPaymentId != null && !ids.contains(snap.inFlightPaymentId)) {
            ids.add(snap.inFlightPaymentId);
        }
        return ids;
    }

    /** Whether any committed payment of this sale was a card payment. */
    public static boolean cardIdsCharged(Snapshot snap) {
        for (OrderPayment op : restorePayments(snap)) {
            if (isCard(op)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null type counts as not a card. Any new card tender type has to be added to this list.
     */
    private static boolean isCard(OrderPayment op) {
        if (op.getType() == null) {
            return false;
        }
        switch (op.getType()) {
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

    public static final class Snapshot {
        public String openOrderId;
        public long openOrderTimestamp;
        public long menuId;
        public BigDecimal total;
        public BigDecimal gratuity;
        public BigDecimal evenSplitShare;
        /**
         * A count, unlike evenSplitGuest below it.
         */
        public int evenSplitGuests;
        public BigDecimal evenGuestStartDue;
        public BigDecimal evenGuestShare;
        public int evenSplitGuest;
        public int serviceFeeRate;
        /** Coupon applied to the sale; re-applied by {@link #restoreCart(Snapshot)}. */
        public Coupon coupon;
        public JsonElement items;
        public String orderNote;
        public DiningPreference diningPreference;
        public List<SavedPayment> payments = new ArrayList<>();
        public int openPaymentSeq;
        public int committedPaymentCount;
        public boolean splitEndedKeepingPaid;
        public boolean splitPayRestConfirmed;
        public boolean splitMode;
        /** Tablet payment id of the payment currently in progress, if any. */
        public String inFlightPaymentId;

        /**
         * Missing amounts count as zero, and unrebuildable payments are left out.
         */
        public BigDecimal paid() {
            BigDecimal paid = BigDecimal.ZERO;
            for (OrderPayment op : restorePayments(this)) {
                paid = paid.add(op.getAmount() != null ? op.getAmount() : BigDecimal.ZERO);
            }
            return paid;
        }
    }

    /** A stored payment: the concrete payment class name plus its JSON. */
    public static final class SavedPayment {
        public String type;
        public JsonObject json;
    }

    public static void save(Context context, Snapshot snapshot) {
        // commit(), not apply(): the snapshot is written before this returns.
        prefs(context).edit().putString(KEY, new Gson().toJson(snapshot)).commit();
    }

    /** Returns the saved split, or null if none or unreadable. */
    public static Snapshot load(Context context) {
        String json = prefs(context).getString(KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Snapshot.class);
        } catch (Exception e) {
            Log.e(TAG, "unreadable split sale, dropped", e);
            clear(context);
            return null;
        }
    }

    /** Checks for a saved split without parsing it. */
    public static boolean exists(Context context) {
        // True even for a snapshot that load() would reject and clear.
        return prefs(context).contains(KEY);
    }

    public static void clear(Context context) {
        prefs(context).edit().remove(KEY).commit();
    }

    public static JsonElement saveItems(List<ShoppingCartItem> items) {
        return new Gson().toJsonTree(items, new TypeToken<List<ShoppingCartItem>>() {}.getType());
    }

    public static void restoreCart(Snapshot snap) {
        ShoppingCart cart = ShoppingCart.getInstance();
        // Replaces the whole shared cart, so items already in it are lost. A null gratuity is
        // stored as zero.
        cart.clear();
        List<ShoppingCartItem> items = new Gson()
                .fromJson(snap.items, new TypeToken<List<ShoppingCartItem>>() {}.getType());
        if (items != null) {
            cart.getShoppingCartItems().addAll(items);
        }
        cart.setOrderNote(snap.orderNote);
        cart.setGratuity(snap.gratuity != null ? snap.gratuity : java.math.BigDecimal.ZERO);
        cart.setServiceFeeRate(snap.serviceFeeRate);
        cart.setDiningPreference(snap.diningPreference);
        if (snap.coupon != null) {
            cart.applyCoupon(snap.coupon);
        }
    }

    public static SavedPayment savePayment(OrderPayment op) {
        SavedPayment saved = new SavedPayment();
        // The class name is stored so the concrete subclass can be rebuilt. Renaming or moving
        // payment classes makes older saves unreadable, and those payments get skipped.
        saved.type = op.getClass().getName();
        saved.json = new Gson().toJsonTree(op).getAsJsonObject();
        return saved;
    }

    public static List<OrderPayment> restorePayments(Snapshot snap) {
        List<OrderPayment> out = new ArrayList<>();
        if (snap.payments == null) {
            return out;
        }
        Gson gson = new Gson();
        for (SavedPayment saved : snap.payments) {
            try {
                // The cast throws ClassCastException if the stored class is not an OrderPayment.
                // That exception is caught here like any parse failure.
                out.add((OrderPayment) gson.fromJson(saved.json, Class.forName(saved.type)));
            } catch (Exception e) {
                // A payment that can no longer be rebuilt is skipped.
                Log.e(TAG, "unreadable saved payment " + saved.type, e);
            }
        }
        return out;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
