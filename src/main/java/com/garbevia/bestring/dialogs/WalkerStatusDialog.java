/*
 * Shows a small, non-dimming status panel for the EMV card reader under the toolbar at the
 * top-right, with reboot, firmware update, config update and reset actions. updateStatusViews
 * reads the reader's static state and fills the bound text views. It runs when the dialog is
 * built, on each resume, and whenever the reader state machine reports a state change or an error.
 * onResume registers this fragment as the reader's reset listener and adds a state-machine
 * listener, and onPause removes both, so updates arrive only while the fragment is resumed. Reboot
 * and reset show a progress dialog and post a timeout that refreshes the device manager and closes
 * both dialogs; onDeviceReset closes them sooner and cancels that timeout.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvReaderStateMachine;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

public class WalkerStatusDialog extends DialogFragment implements EmvSwipeReader.EMVResetListener {
	
	@BindView(R.id.status)
	TextView statusView;
	@BindView(R.id.serial_number) TextView serialNumberView;
	@BindView(R.id.firmware_version) TextView firmwareVersionView;
	@BindView(R.id.terminal_setting_version) TextView terminalSettingVersionView;
	@BindView(R.id.ksn) TextView emvKSNView;

	/**
	 * Holds the pending reboot or reset timeout so that dismissProgressDialog can cancel it before
	 * it fires.
	 */
	private Handler dismissProgressDialogHandler;
	private Handler dismissDialogHandler;
	private ProgressDialog progressDialog;
	private BroadcastReceiver walkerDisconnectedReceiver;
	/**
	 * Kept so that onPause removes the same listener instance that onResume added.
	 */
	private EmvReaderStateMachine.StateChangeListener stateMachineListener;

	public static WalkerStatusDialog newInstance() {
		WalkerStatusDialog fragment = new WalkerStatusDialog();
		fragment.setCancelable(true);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Views are bound before the AlertDialog exists so that updateStatusViews below can fill
		// them straight away.
		View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_walker_status, null);
		ButterKnife.bind(this, dialogContent);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme).setView(dialogContent);

		AlertDialog alertDialog = builder.create();
		Window window = alertDialog.getWindow();
		if(window != null) {
			// Anchors the panel to the top-right corner and clears the dim flag so the screen
			// behind stays visible. It is pushed down by the toolbar height so it does not cover
			// the toolbar.
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.RIGHT | Gravity.TOP;
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			wlp.y = (int) getResources().getDimension(R.dimen.toolbar_height);
			window.setAttributes(wlp);
		}

		updateStatusViews();
		return alertDialog;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registers for onDeviceReset; onPause clears this again with null.
		FCSDeviceManager.getEmvSwipeReader().setEmvResetListener(this);

		updateStatusViews();

		// Both callbacks update views through runOnUiThread, so the thread the state machine calls
		// on does not matter. A null activity means the fragment is detached, and the update is
		// skipped.
		EmvReaderStateMachine.addListener(stateMachineListener = new EmvReaderStateMachine.StateChangeListener() {
			@Override
			public void onStateChanged(EmvReaderStateMachine.State from, EmvReaderStateMachine.State to, EmvReaderStateMachine.Event triggeringEvent) {
				Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(() -> WalkerStatusDialog.this.updateStatusViews());
			}
			@Override
			public void onTransactionComplete(Object result) {
			}
			@Override
			public void onError(Object error) {
				Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(() -> WalkerStatusDialog.this.updateStatusViews());
			}
		});
	}

	@Override
	public void onPause() {
		// The listener field is nulled after removal, so a later onResume registers a fresh
		// listener and a second pause does not remove anything twice.
		FCSDeviceManager.getEmvSwipeReader().setEmvResetListener(null);
		if (stateMachineListener != null) {
			EmvReaderStateMachine.removeListener(stateMachineListener);
			stateMachineListener = null;
		}
		super.onPause();
	}

	private void updateStatusViews() {
		// The views are null until onCreateDialog binds them, so nothing is written before that.
		if (statusView == null) return;
		statusView.setText(getString(R.string.label_value_connected, String.valueOf(EmvSwipeReader.isConnected())));

		EmvReaderStateMachine.State state = EmvSwipeReader.getState();
		// Details are shown when the reader is connected or in READY, with each missing value
		// falling back to the no-response text. Example: a disconnected reader in a non-READY
		// state shows connected=false and four no-response rows.
		if (state == EmvReaderStateMachine.State.READY || EmvSwipeReader.isConnected()) {
			serialNumberView.setText(getString(R.string.label_value_serial_number, EmvSwipeReader.getSerialNumber() != null ? EmvSwipeReader.getSerialNumber() : getString(R.string.text_no_response)));
			firmwareVersionView.setText(getString(R.string.label_value_firmware_version, EmvSwipeReader.getFirmwareVersion() != null ? EmvSwipeReader.getFirmwareVersion() : getString(R.string.text_no_response)));
			terminalSettingVersionView.setText(getString(R.string.label_value_terminal_setting_version, EmvSwipeReader.getTerminalSettingVersion() != null ? EmvSwipeReader.getTerminalSettingVersion() : getString(R.string.text_no_response)));
			emvKSNView.setText(getString(R.string.label_value_ksn, EmvSwipeReader.getFirstFourKSN() != null ? EmvSwipeReader.getFirstFourKSN() : getString(R.string.text_no_response)));
		} else {
			serialNumberView.setText(getString(R.string.label_value_serial_number, getString(R.string.text_no_response)));
			firmwareVersionView.setText(getString(R.string.label_value_firmware_version, getString(R.string.text_no_response)));
			terminalSettingVersionView.setText(getString(R.string.label_value_terminal_setting_version, getString(R.string.text_no_response)));
			emvKSNView.setText(getString(R.string.label_value_ksn, getString(R.string.text_no_response)));
		}
	}

	@OnClick(R.id.btn_actions)
	void onActionsClick() {
		// The order of this array must match the switch indices below: 0 reboot, 1 update, 2
		// update config, 3 reset.
		final String[] actions = {
				getString(R.string.btn_reboot),
				getString(R.string.btn_update),
				getString(R.string.btn_update_config),
				getString(R.string.btn_reset),
		};
		new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme)
				.setTitle(R.string.dlg_title_cc_reader_actions)
				.setItems(actions, (dialog, which) -> {
					switch (which) {
						case 0: onRebootClick(); break;
						case 1: onUpgradeClick(); break;
						case 2: onUpgradeConfigClick(); break;
						case 3: onResetClick(); break;
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.show();
	}

	@OnClick(R.id.btn_get_help)
	void onGetHelpClick() {
		GetHelpDialog helpDialog = new GetHelpDialog();
		helpDialog.show(getFragmentManager(), "GetHelpDialog");
	}

	/**
	 * Disconnects the reader for a reboot, then waits 5 seconds before forcing a device-manager
	 * refresh with false and closing the progress and status dialogs. onDeviceReset can close them
	 * earlier.
	 */
	void onRebootClick() {

		FirebaseLogUtils.getInstance().logEvent("WalkerStatusDialog_onRebootClick");
		progressDialog = DialogHelper.showProgressDialog(getActivity(), "rebooting reader, stand by");
		progressDialog.show();

		FCSDeviceManager.getEmvSwipeReader().disconnectWhenReboot();

		try {
			dismissProgressDialogHandler = new Handler();
			dismissProgressDialogHandler.postDelayed(() -> {
				FCSDeviceManager.refresh("WalkerStatusDialog_onReboot_timeout", false);
				dismissProgressDialog();
				dismissDialog();
			}, 5000);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			FCSDeviceManager.getEmvSwipeReader().init("WalkerStatusDialog_onRebootClick_error");
		}
	}

	private BroadcastReceiver getWalkerDisconnectedReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				FCSDeviceManager.refresh("WalkerStatusDialog_walkerDisconnectedReceiver", true);
				try {
					if (walkerDisconnectedReceiver != null) {
						getActivity().unregisterReceiver(walkerDisconnectedReceiver);
						walkerDisconnectedReceiver = null;
					}
					if(dismissDialogHandler != null) {
						dismissDialogHandler.removeCallbacksAndMessages(null);
						dismissDialogHandler = null;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					dismissDialog();
				}
			}
		};
	}

	/**
	 * Starts the firmware update with the hosting activity and closes this panel immediately,
	 * without waiting for the update.
	 */
	void onUpgradeClick() {
		FCSDeviceManager.getEmvSwipeReader().updateFirmware(getActivity(), null);
		dismiss();
	}

	/**
	 * A config update needs an activity, a reader instance and a connected reader. If the reader
	 * is disconnected, an OK alert is shown and the panel stays open. A missing activity or reader
	 * is only logged.
	 */
	void onUpgradeConfigClick() {
		Activity activity = getActivity();
		EmvSwipeReader emvSwipeReader = FCSDeviceManager.getEmvSwipeReader();
		if (activity != null && emvSwipeReader != null) {
			if (!EmvSwipeReader.isConnected()) {
				FirebaseLogUtils.getInstance().logEvent("WalkerStatusDialog_onUpgradeConfigClick_reader_not_connected");
				DialogHelper.showOKAlert(activity,
						R.string.dlg_msg_walker_not_connected,
						R.string.dlg_title_credit_card_payments_disabled);
				return;
			}
			emvSwipeReader.updateConfig(activity, null, null);
			dismiss();
		} else {
			FirebaseLogUtils.getInstance().logEvent("WalkerStatusDialog_onUpgradeConfigClick_invalid_context");
		}
	}

	/**
	 * Works like reboot, but waits 20 seconds (20 * 1000 ms) and refreshes with true;
	 * onDeviceReset can end it earlier.
	 */
	void onResetClick() {
		FirebaseLogUtils.getInstance().logEvent("WalkerStatusDialog_onResetClick");
		progressDialog = DialogHelper.showProgressDialog(getActivity(), "resetting reader, stand by");
		progressDialog.show();
		FCSDeviceManager.getEmvSwipeReader().resetDevice();
		dismissProgressDialogHandler = new Handler();
		dismissProgressDialogHandler.postDelayed(() -> {
			FCSDeviceManager.refresh("WalkerStatusDialog_reset_timeout", true);
			dismissProgressDialog();
			dismissDialog();
		}, 20 * 1000);
	}

	/**
	 * Exceptions from dismiss() are printed rather than thrown, because this runs from delayed
	 * timeouts and callbacks that may fire after the fragment can no longer be dismissed.
	 */
	private void dismissDialog(){
		try{
			dismiss();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeviceReset() {
		FirebaseLogUtils.getInstance().logEvent("WalkerStatusDialog_onDeviceReset");
		dismissProgressDialog();
		dismissDialog();
	}

	/**
	 * Cancels any pending timeout first so it cannot fire after a manual close, then hides the
	 * progress dialog if it is showing. The handler field is nulled, so a second call cancels
	 * nothing.
	 */
	private void dismissProgressDialog() {
		try {
			if(dismissProgressDialogHandler != null) {
				dismissProgressDialogHandler.removeCallbacksAndMessages(null);
				dismissProgressDialogHandler = null;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
