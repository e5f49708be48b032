/*
 * Builds the screen from the station name and permanent id in preferences and from the menu, which
 * loadMenu takes from the cart or loads from the stored ids. While resumed, a receiver checks each
 * pushed cart against the stored permanent id and the cart's menu, then starts StationCartActivity
 * with it. Resetting posts the tablet id to the server and, after an OK answer, clears the local
 * pairing and preferences. The screen then either goes to the clerk login or simply closes.
 */
package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.EXOStationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.EXOCart;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.services.CashlessTagListService;
import com.garbevia.bestring.services.CreditCardInfoService;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Home screen of a tablet paired with an ordering station: shows the station and the menu it sells
 * from, and opens each cart the station pushes (NotificationService) on the station cart screen.
 * The station can be changed or unpaired from here.
 */
public class StationReadyActivity extends BaseActivity {

    private static final String TAG = StationReadyActivity.class.getName();

    @BindView(R.id.station_name)
    TextView stationNameView;
    @BindView(R.id.station_menu)
    TextView stationMenuView;
    @BindView(R.id.station_status)
    TextView stationStatusView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_station_ready;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Missing preferences read as empty strings, so the label still builds with no station
        // stored.
        String stationName = sharedPref.getString("com.garbevia.bestring.pref.STATION_NAME", "");
        stationNameView.setText(getString(R.string.label_station, stationName,
                sharedPref.getString("com.garbevia.bestring.pref.STATION_PERMANENT_ID", "")));
        screenTitle.setText(R.string.title_station_ready);

        // A non-null menu is also left in ShoppingCart, where the receiver checks for it before
        // opening carts.
        Menu menu = loadMenu();
        if (menu != null) {
            stationMenuView.setText(menu.getName());
            stationStatusView.setText(getString(R.string.msg_station_ready, stationName));
        } else {
            // Without a menu, the menu name view keeps its layout text and only the status
            // explains the problem.
            stationStatusView.setText(R.string.msg_station_no_menu);
        }
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the cart screen is open it takes the station's carts itself.
        ContextCompat.registerReceiver(this, remoteOrderReceiver,
                new IntentFilter("com.garbevia.bestring.broadcast.BROADCAST_REMOTE_ORDER"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered after super.onPause here. Either way, no carts are taken while the screen
        // is paused.
        unregisterReceiver(remoteOrderReceiver);
    }

    private final BroadcastReceiver remoteOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EXOCart exoCart = intent.getParcelableExtra("com.garbevia.bestring.extra.EXTRA_NOTIFICATION_DATA");
            String stationPermanentId = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                    .getString("com.garbevia.bestring.pref.STATION_PERMANENT_ID", null);
            // Only carts of the paired station, and only with a menu to sell them from.
            if (ShoppingCart.getInstance().getMenu() == null
                    || stationPermanentId == null || !stationPermanentId.equals(exoCart.getPermanentId())) {
                Log.w(TAG, "Cart of station " + exoCart.getPermanentId() + " ignored");
                return;
            }
            // The cart travels under the same extra key that StationCartActivity reads in
            // buildScreen.
            Intent cartIntent = new Intent(StationReadyActivity.this, StationCartActivity.class);
            cartIntent.putExtra("com.garbevia.bestring.extra.EXTRA_NOTIFICATION_DATA", exoCart);
            startActivity(cartIntent);
        }
    };

    @OnClick(R.id.btn_change_station)
    void onChangeStationClick() {
        // This screen is not finished here. After a new pairing, the list's CLEAR_TOP intent
        // replaces it with a fresh ready screen.
        startActivity(new Intent(this, StationListActivity.class));
    }

    @OnClick(R.id.btn_reset_station)
    void onResetStationClick() {
        String stationName = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getString("com.garbevia.bestring.pref.STATION_NAME", "");
        // The cancel action is empty, so cancelling just closes the dialog.
        DialogHelper.showOKCancelAlert(this, getString(R.string.dlg_msg_reset_station, stationName),
                R.string.dlg_title_reset_station, (dialog, which) -> resetStation(), (dialog, which) -> {
                });
    }

    /**
     * Releases the stations paired with this tablet on the server, then here.
     */
    private void resetStation() {
        // The progress dialog shows no text and is dismissed on both the success and the error
        // path.
        ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, "");
        Map<String, Object> params = new HashMap<>();
        // A missing tablet id is sent as 0.
        params.put("tabletId", getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        VolleyManager.executeNewGsonRequest(Request.Method.POST, "/api/v2/exo/reset", GenericResponse.class, params,
                response -> {
                    progressDialog.dismiss();
                    // Only an OK code clears the pairing on the tablet. Any other code shows the
                    // server's message and leaves the local pairing as it was.
                    if (response.code == FCSResponse.Code.OK) {
                        leaveStationMode();
                    } else {
                        DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_server_error, response.message),
                                R.string.dlg_error_title);
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    DialogHelper.showVolleyError(this, error);
                });
    }

    /**
     * Without the station the start-up goes to the clerk login again; opened from the selling
     * screen, this screen just closes.
     */
    private void leaveStationMode() {
        // The local records are cleared only after the server confirms, so a failed request does
        // not leave the tablet unpaired locally while the server still pairs it.
        new EXOStationDao(this).clearAssociatedStations();
        getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit()
                .remove("com.garbevia.bestring.pref.STATION_ID")
                .remove("com.garbevia.bestring.pref.STATION_PERMANENT_ID")
                .remove("com.garbevia.bestring.pref.STATION_NAME")
                .apply();
        // When this screen is the only activity in the task, finishing it alone would leave
        // nothing open, so the login screen is started first.
        if (isTaskRoot()) {
            startActivity(new Intent(this, UserLoginActivity.class));
        }
        finish();
    }

    /**
     * The start-up comes straight here for a paired tablet, without the selling screen, so the
     * menu of the stored location is loaded here as the selling screen loads it, and the
     * wristband and card lists are kept in sync. Returns null when the menu is not stored.
     */
    private Menu loadMenu() {
        // A menu already in the cart is reused as is, and the tag and card services are not
        // started again.
        if (ShoppingCart.getInstance().getMenu() != null) {
            return ShoppingCart.getInstance().getMenu();
        }
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long menuId = sharedPref.getLong("com.garbevia.bestring.pref.MENU_ID", 0);
        long locationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
        long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        // An example with only the id set is used to look up the stored location group.
        LocationGroup locationGroupExample = new LocationGroup();
        locationGroupExample.setId(locationGroupId);
        Menu menu = MenuActivity.loadMenuIntoCart(this, menuId, locationId,
                new LocationGroupDao(this, FetchType.EAGER).findOneByExample(locationGroupExample));
        if (menu == null) {
            return null;
        }
        // The cart is cleared only when a menu was found, so nothing left over from earlier is
        // carried into the station's sales.
        ShoppingCart.getInstance().clear();
        try {
            // Any exception from starting the two services is printed and ignored, and the menu is
            // still returned.
            startService(new Intent(this, CashlessTagListService.class));
            startService(new Intent(this, CreditCardInfoService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menu;
    }
}
