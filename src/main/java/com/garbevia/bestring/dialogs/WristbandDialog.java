/*
 * Asks the user to tap a wristband and hands the read UID to the hosting activity, which must
 * implement WristbandDialogListener. Each resume registers a non-exported receiver for the RFID
 * tag-read broadcast, enables NFC foreground dispatch when an adapter exists, and starts the RFID
 * reader in one of two modes. onPause undoes this and dismisses the dialog. When the listener
 * accepts a UID, the receiver is unregistered and the dialog closes; a rejected UID restarts the
 * reader in the same mode. Cancel notifies the listener.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.StationCartActivity;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.tools.devices.DeviceNFCReader;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class WristbandDialog extends DialogFragment {

	private static final String TAG = WristbandDialog.class.getName();

	@BindView(R.id.image) ImageView imageView;

	@BindView(R.id.tv_title)
	TextView scanWristbandTextView;

	@BindView(R.id.btn_cancel)
	Button negativeButton;

	/**
	 * Mode last passed to startRfidReader, remembered so that a rejected scan restarts the reader
	 * the same way.
	 */
	protected boolean startWalker;

	protected NfcAdapter mNfcAdapter;

	protected Menu menu;

	protected WristbandDialogListener mListener;

	/**
	 * onWristbandSwiped returns true to accept the UID and close the dialog, or false to keep
	 * scanning.
	 */
	public interface WristbandDialogListener {
		boolean onWristbandSwiped(String uid);

		void onWristbandCancelled();
	}


	private BroadcastReceiver rfidReceiver;

	public static WristbandDialog newInstance() {

		WristbandDialog fragment = new WristbandDialog();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		FirebaseLogUtils.getInstance().logEvent("WristbandDialog_onCreateDialog");

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_wristband, null);
		ButterKnife.bind(this, view);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(SplitGuestLabel.title(getActivity(), R.string.dlg_title_use_wristband)).setView(view);

		// On the station cart screen, the instruction text is replaced by an image.
		if(getActivity() instanceof StationCartActivity) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.img_walker_tap_wristband);
			scanWristbandTextView.setVisibility(View.GONE);
		}

		return alertDialog.create();
	}

	@Override
	public void onResume() {
		super.onResume();

		menu = ShoppingCart.getInstance().getMenu();
		// Without a menu, no receiver is registered and the reader is not started.
		if (menu == null) {
			FirebaseLogUtils.getInstance().logEvent("WristbandDialog_menu_not_found");
			return;
		}

		rfidReceiver = getRfidReceiver();
		IntentFilter intentFilter = new IntentFilter("com.garbevia.tools.device.RFID_TAG_READ");
		// Registered as not exported, so broadcasts from other apps do not reach it.
		ContextCompat.registerReceiver(getActivity(), rfidReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity().getApplicationContext());

		if (mNfcAdapter != null) {
			DeviceNFCReader.setupForegroundDispatch(getActivity(), mNfcAdapter);
		}

		// This block starts the reader with false when the RFID reader is not disabled, and the
		// if/else below may start it again. Example: a connected non-WisePOSE reader with RFID
		// enabled starts with false, then with true, leaving startWalker true. With RFID disabled
		// and a disconnected non-WisePOSE reader, nothing starts.
		if (!(ShoppingCart.getInstance().getMenu().getTenderTypes().getOpenLoop().isRfidReaderDisabled())) {
			startWalker = false;
			FirebaseLogUtils.getInstance().logEvent("WristbandDialog_startRfidReader1");
			FCSDeviceManager.startRfidReader(false);
		}

		if (!(EmvSwipeReader.isWisePOSE()) && EmvSwipeReader.isConnected()) {
			startWalker = true;
			Map<String, Object> extraMap = new HashMap<>();
			extraMap.put("startWalker", true);
			FirebaseLogUtils.getInstance().logEvent("WristbandDialog_startRfidReader2", extraMap);
			FCSDeviceManager.startRfidReader(true);
		} else if (EmvSwipeReader.isWisePOSE() || !menu.getTenderTypes().getOpenLoop().isRfidReaderDisabled()) {
			startWalker = false;
			Map<String, Object> extraMap = new HashMap<>();
			extraMap.put("startWalker", false);
			FirebaseLogUtils.getInstance().logEvent("WristbandDialog_startRfidReader3", extraMap);
			FCSDeviceManager.startRfidReader(false);
		}

		// Taps outside the dialog do not close it.
		getDialog().setCanceledOnTouchOutside(false);

	}


	@Override
	public void onAttach(Activity activity) {
		FirebaseLogUtils.getInstance().logEvent("WristbandDialog_onAttach");
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement WristbandDialogListener.
		mListener = (WristbandDialogListener) activity;
	}

	@Override
	public void onPause() {
		FirebaseLogUtils.getInstance().logEvent("WristbandDialog_onPause");

		super.onPause();

		// Cleanup errors are printed, and dismissDialog still runs afterwards, so a pause closes
		// the prompt.
		try {

			if (rfidReceiver != null) {
				getActivity().unregisterReceiver(rfidReceiver);
				rfidReceiver = null;
			}
			
			if (mNfcAdapter != null) {
				DeviceNFCReader.stopForegroundDispatch(getActivity(), mNfcAdapter);
			}

			FCSDeviceManager.stopRfidReader(true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		dismissDialog();
	}

	@OnClick(R.id.btn_cancel)
	void onCancelClick() {
		// The receiver is unregistered before the listener is notified, so no later tag read
		// reaches the listener after cancellation.
		if (rfidReceiver != null) {
			getActivity().unregisterReceiver(rfidReceiver);
			rfidReceiver = null;
		}
		dismissDialog();
		if (mListener != null)
			mListener.onWristbandCancelled();
	}


	private BroadcastReceiver getRfidReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String uid = intent.getStringExtra("com.garbevia.tools.device.EXTRA_UID");
				Map<String, Object> extraMap = new HashMap<>();
				extraMap.put("uid", uid);
				extraMap.put("mListener_isnull", mListener == null);
				FirebaseLogUtils.getInstance().logEvent("WristbandDialog_rfid_receiver", extraMap);

				// With no listener, a read counts as accepted and closes the dialog.
				boolean success = true;

				if (mListener != null)
					success = mListener.onWristbandSwiped(uid);

				if (success) {
					if (rfidReceiver != null) {
						getActivity().unregisterReceiver(rfidReceiver);
						rfidReceiver = null;
					}
					dismissDialog();
				} else {
					// For a rejected UID, the reader restarts in the remembered mode so the user
					// can tap again.
					FCSDeviceManager.startRfidReader(startWalker);
				}
			}
		};
	}

	/**
	 * Reports the outcome of the asynchronous stop started in stopRfidReader.
	 */
	public interface StopRfidCallback {
		void onCompleted();

		void onError(Throwable throwable);
	}

	/**
	 * Does nothing when no receiver is registered. Otherwise it stops NFC dispatch and asks the
	 * device manager to stop the reader asynchronously with true and 60L, then unregisters the
	 * receiver without waiting; the callback hears of completion or error on the main thread.
	 */
	private void stopRfidReader(@Nullable final StopRfidCallback callback) {

		Map<String, Object> extraMap = new HashMap<>();
		extraMap.put("rfidReceiver_is_null", rfidReceiver == null);

		if (rfidReceiver != null) {
			if (mNfcAdapter != null) {
				DeviceNFCReader.stopForegroundDispatch(getActivity(), mNfcAdapter);
			}
			try {
				FCSDeviceManager.observableStopRfidReader(true, 60L).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
					@Override
					public void onCompleted() {
						Map<String, Object> extraMap = new HashMap<>();
						extraMap.put("callback_is_null", callback == null);
						FirebaseLogUtils.getInstance().logEvent("WristbandDialog_stopRfidReader_completed", extraMap);
						if (callback != null)
							callback.onCompleted();
					}

					@Override
					public void onError(Throwable e) {
						Map<String, Object> extraMap = new HashMap<>();
						extraMap.put("error", e.getMessage());
						extraMap.put("throwable", e.toString());
						extraMap.put("callback_is_null", callback == null);
						FirebaseLogUtils.getInstance().logEvent("WristbandDialog_stopRfidReader_error1", extraMap);

						if (callback != null)
							callback.onError(e);
					}

					@Override
					public void onNext(Void aVoid) {

					}
				});
				getActivity().unregisterReceiver(rfidReceiver);
				FirebaseLogUtils.getInstance().logEvent("WristbandDialog_stopRfidReader", extraMap);
			} catch (RuntimeException e) {
				extraMap.put("error", e.toString());
				FirebaseLogUtils.getInstance().logEvent("WristbandDialog_stopRfidReader_error2", extraMap);
				e.printStackTrace();
			}
			rfidReceiver = null;
		}
	}

	/**
	 * Exceptions from dismiss() are printed, not thrown, because this is called from onPause, from
	 * Cancel and from the broadcast receiver.
	 */
	private void dismissDialog() {
		try {
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
