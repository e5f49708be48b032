/*
 * Fills the shared ShoppingCart from the station's cart before the inherited cart screen is drawn.
 * While the screen is resumed, a broadcast receiver takes each new push, refills the cart and
 * redraws it. Pushes are checked against the station permanent id stored in preferences and
 * against the inherited processing flag and currentPayments list. fillCart rebuilds the singleton
 * cart from scratch each time.
 */
package com.garbevia.bestring.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.EXOCart;
import com.garbevia.bestring.models.EXOCartItem;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DialogHelper;

import java.util.Map;

/**
 * Payment screen for a cart pushed by the paired ordering station. The pushed items replace the
 * cart, tagged with the station's order id; until a payment starts, every later push of the
 * station (the customer still ordering) replaces them again. Paying, the receipt and the end of
 * the sale are the cart screen's, and the sale ends back on the station ready screen.
 */
public class StationCartActivity extends ShoppingCartActivity {

    private static final String TAG = StationCartActivity.class.getSimpleName();

    @Override
    protected void buildScreen() {
        // The cart is filled before super.buildScreen so the parent draws the station's items
        // rather than whatever the singleton held before.
        fillCart(getIntent().getParcelableExtra("com.garbevia.bestring.extra.EXTRA_NOTIFICATION_DATA"));
        super.buildScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause. RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out of this receiver.
        ContextCompat.registerReceiver(this, remoteOrderReceiver,
                new IntentFilter("com.garbevia.bestring.broadcast.BROADCAST_REMOTE_ORDER"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        // Unregistering here balances the registration in onResume, so no push is applied while
        // the screen is not in front.
        unregisterReceiver(remoteOrderReceiver);
        super.onPause();
    }

    private final BroadcastReceiver remoteOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EXOCart exoCart = intent.getParcelableExtra("com.garbevia.bestring.extra.EXTRA_NOTIFICATION_DATA");
            String stationPermanentId = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                    .getString("com.garbevia.bestring.pref.STATION_PERMANENT_ID", null);
            // The cart being paid for no longer changes.
            if (processing || !currentPayments.isEmpty()
                    || stationPermanentId == null || !stationPermanentId.equals(exoCart.getPermanentId())) {
                Log.w(TAG, "Cart of station " + exoCart.getPermanentId() + " not taken");
                return;
            }
            // fillCart changes only the cart model, so refreshScreen has to follow for the new
            // items to appear.
            fillCart(exoCart);
            refreshScreen();
        }
    };

    /**
     * Puts the station's items in the cart, by product id from the loaded menu. Items whose product
     * is not on the menu are left out and reported.
     */
    private void fillCart(EXOCart exoCart) {
        ShoppingCart cart = ShoppingCart.getInstance();
        // With no menu the cart is not cleared, and whatever it held before stays in place.
        if (cart.getMenu() == null) {
            // The cart screen reports the missing menu.
            return;
        }
        // Clearing first means each push replaces the whole cart instead of adding to it.
        cart.clear();
        cart.setExoOrderId(exoCart.getLocalOrderId());

        Map<Long, DisplayProduct> products = cart.getMenu().getProductMap();
        int missingItems = 0;
        for (EXOCartItem item : exoCart.getItems()) {
            // An item without a product id is counted as missing, the same as an id that is not on
            // the menu.
            DisplayProduct product = item.getProductId() != null ? products.get(item.getProductId()) : null;
            if (product != null) {
                // intValue narrows the station's quantity to the int that addProductItem takes.
                cart.addProductItem(product, item.getQuantity().intValue());
            } else {
                missingItems++;
            }
        }
        // For example, a push of 5 items with 2 unknown product ids adds 3 lines and reports 2 in
        // the dialog.
        if (missingItems > 0) {
            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_station_items_not_on_menu, missingItems),
                    R.string.dlg_title_station_cart);
        }
    }
}
