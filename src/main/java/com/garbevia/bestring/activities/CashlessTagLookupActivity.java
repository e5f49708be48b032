/*
 * Screen that shows what the local database holds for a cashless tag after one is tapped or
 * scanned. buildScreen binds the views, applies branding from the location group and shows the
 * saved location name, then attaches an adapter over the shared details list. While the screen is
 * resumed, tag ids arrive through NFC foreground dispatch in onNewIntent or through an RFID
 * broadcast receiver. Both paths call findCashlessTagInfo, which normalizes the uid, looks up the
 * tag within the saved location group and refills the list. onResume and onPause set up and tear
 * down those two sources in matching pairs.
 */
package com.garbevia.bestring.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.CahlessTagDetailsAdapter;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.utils.BrandingUtils;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.tools.devices.DeviceNFCReader;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.garbevia.tools.devices.impl.RFIDPeripheral;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CashlessTagLookupActivity extends BaseActivity {

    @BindView(R.id.banner_branding)
    ImageView imgBannerBranding;
    @BindView(R.id.left_branding)
    ImageView imgLeftBranding;
    @BindView(R.id.right_branding)
    ImageView imgRightBranding;
    @BindView(R.id.message)
    TextView messageView;

    @BindView(R.id.cashless_details)
    ListView detailsListView;
    /**
     * Backing list held by the adapter. Each lookup clears and refills it in place, so the
     * reference must not be replaced after buildScreen.
     */
    private List<Object> details;
    private CahlessTagDetailsAdapter adapter;
    /**
     * Null when the device has no NFC adapter; then only the RFID receiver delivers tags.
     */
    private NfcAdapter mNfcAdapter;
    private static final String TAG = CashlessTagLookupActivity.class.getName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashless_tag_lookup;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        LocationGroup locationGroup = BrandingUtils.getLocationGroupInfo(this);
        //Header branding configuration
        if (!getResources().getBoolean(R.bool.portrait_only)
                && !BrandingUtils.useBanner(this)) {
            // The brand is stored as a Base64 string; a null or empty value makes both side images
            // invisible.
            if (locationGroup.getCashlessScreenBrand() != null && !locationGroup.getCashlessScreenBrand().isEmpty()) {
                String base64Image = locationGroup.getCashlessScreenBrand();
                try {
                    Bitmap imageBitmap = BrandingUtils.getImgAsBitmap(base64Image);
                    imgLeftBranding.setVisibility(View.VISIBLE);
                    imgLeftBranding.setImageBitmap(imageBitmap);
                    imgRightBranding.setVisibility(View.VISIBLE);
                    imgRightBranding.setImageBitmap(imageBitmap);
                }catch(IOException e){
                    Log.e(TAG, "Unable to print cashless screen brand",e);
                }
            }else{
                imgLeftBranding.setVisibility(View.INVISIBLE);
                imgRightBranding.setVisibility(View.INVISIBLE);
            }
        }else{
            if (locationGroup.getCashlessScreenBrand() != null && !locationGroup.getCashlessScreenBrand().isEmpty()) {
                String base64Image = locationGroup.getCashlessScreenBrand();
                try {
                    Bitmap imageBitmap = BrandingUtils.getImgAsBitmap(base64Image);
                    imgBannerBranding.setVisibility(View.VISIBLE);
                    imgBannerBranding.setImageBitmap(imageBitmap);
                }catch(IOException e){
                    Log.e(TAG, "Unable to print cashless screen brand",e);
                }
            }
        }

        screenTitle.setText(R.string.title_cashless_tag_lookup);
        ActionBar actionBar = getSupportActionBar();
        // The location name subtitle appears only when an action bar exists and the saved location
        // id matches a stored Location; if no id was saved, the lookup uses 0.
        if (actionBar != null) {
            SharedPreferences sharedPrefs = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
            long saved = sharedPrefs.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
            LocationDao locationDao = new LocationDao(this);
            Location location = new Location();
            location.setId(saved);
            location = locationDao.findOneByExample(location);
            if (location != null) {
                screenSubtitle.setVisibility(View.VISIBLE);
                screenSubtitle.setText(location.getName());
            }
        }
        details = new ArrayList<>();
        adapter = new CahlessTagDetailsAdapter(this, R.layout.item_cashless_tag_lookup, details);
        detailsListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes device state before the reader checks below read connection status.
        FCSDeviceManager.refresh("CashlessTagLookupActivity_onResume");
        if (mNfcAdapter != null) {
            DeviceNFCReader.setupForegroundDispatch(this, mNfcAdapter);
        }
        // The flag is true only when an EMV swipe reader is connected and the RFID peripheral is
        // either absent or disabled; onPause evaluates the same expression when stopping the
        // reader.
        FCSDeviceManager.startRfidReader((!RFIDPeripheral.isConnected() || BaseActivity.isRfidReaderDisabled()) && EmvSwipeReader.isConnected());
        // Registered as not exported, so other apps cannot send tag broadcasts to it; onPause
        // unregisters it and depends on this registration having happened.
        ContextCompat.registerReceiver(this, rfidReceiver,
                new IntentFilter("com.garbevia.tools.device.RFID_TAG_READ"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            DeviceNFCReader.stopForegroundDispatch(this, mNfcAdapter);
        }
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(rfidReceiver);
        FCSDeviceManager.stopRfidReader((!RFIDPeripheral.isConnected() || BaseActivity.isRfidReaderDisabled()) && EmvSwipeReader.isConnected());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Ignores NFC intents that arrive while the activity is finishing.
        if(!isFinishing()) {
            String tagId = DeviceNFCReader.handleIntent(intent);
            findCashlessTagInfo(tagId);
        }
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the back action is handled here; any other item goes to the base class.
        switch(item.getItemId()){
            case R.id.action_back:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receiver for handling RFID tags read from the RFID reader.
     */
    private BroadcastReceiver rfidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("com.garbevia.tools.device.EXTRA_UID");
            // A uid that is missing or 4 characters or shorter counts as a bad read and shows a
            // dialog instead of starting a lookup.
            if (uid != null && uid.length() > 4) {
                findCashlessTagInfo(uid);
            } else {
                DialogHelper.showOKAlert(CashlessTagLookupActivity.this,
                        R.string.dlg_msg_bad_tag_read, R.string.dlg_title_bad_tag_read);
            }
        }
    };

    /**
     * Normalizes the uid and shows it, then queries by example using the uid and the saved
     * location group id. It rebuilds details in this display order: tag, patron, open loop,
     * patron-loaded funds, item tokens, sponsor-loaded funds, skipping any part that is null or
     * empty. If no tag matches, the list stays empty and the message reports the uid as not found.
     */
    private void findCashlessTagInfo(String uid) {
        uid = reverseUid(uid);

        messageView.setText(uid);

        CashlessTag cashlessTag = new CashlessTag();
        cashlessTag.setUid(uid);
        SharedPreferences sharedPrefs = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        long saved = sharedPrefs.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);
        cashlessTag.setLocationGroupId(saved);
        // Uses fetch type EAGER; the getters below read patron and loop data from the returned
        // tag.
        CashlessTagDao cashlessTagDao = new CashlessTagDao(this, FetchType.EAGER);
        cashlessTag = cashlessTagDao.findOneByExample(cashlessTag);
        // Cleared before the match check so that a miss also removes the previous tag's rows.
        details.clear();
        if (cashlessTag != null) {
            messageView.setText(uid);

            details.add(cashlessTag);
            if (cashlessTag.getPatron() != null) {
                details.add(cashlessTag.getPatron());
            }
            if (cashlessTag.getOpenLoop() != null) {
                details.add(cashlessTag.getOpenLoop());
            }
            if (cashlessTag.getClosedLoop() != null) {
                if (cashlessTag.getClosedLoop().getPatronLoadedFunds() != null) {
                    details.add(cashlessTag.getClosedLoop().getPatronLoadedFunds());
                }
                if (cashlessTag.getClosedLoop().getItemTokens() != null && cashlessTag.getClosedLoop().getItemTokens().size() > 0) {
                    details.addAll(cashlessTag.getClosedLoop().getItemTokens());
                }
                if (cashlessTag.getClosedLoop().getSponsorLoadedFunds() != null && cashlessTag.getClosedLoop().getSponsorLoadedFunds().size() > 0) {
                    details.addAll(cashlessTag.getClosedLoop().getSponsorLoadedFunds());
                }
            }
        } else {
            messageView.setText(getString(R.string.uid_not_found, uid));
        }
        // Called in both branches because details was changed in place.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the uid in upper case, byte-reversed first when the reverse-UID preference is on
     * (default false). For example, with the preference off, "04a1b2" becomes "04A1B2".
     */
    private String reverseUid(String uid) {
        SharedPreferences sharedPrefs = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        boolean shouldReverseUid = sharedPrefs.getBoolean("com.garbevia.bestring.pref.REVERSE_UID_ENABLED", false);
        if (shouldReverseUid) {
            return ByteUtils.reverseByteString(uid).toUpperCase();
        } else {
            return uid.toUpperCase();
        }
    }
}
