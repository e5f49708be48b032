/*
 * Drives a thermal printer over Android USB host mode. connect looks for an attached device with
 * VENDOR_ID and the given product id, requests permission, takes the bulk IN and OUT endpoints of
 * interface 0, then opens and claims it. send splits data into chunks of at most SEND_BUFFER_SIZE
 * bytes written by bulkTransfer under one overall deadline, while receive starts a ReceiveThread
 * that polls the IN endpoint as the caller waits for it to finish or time out. Writes and reset
 * share mOutputSync, reads and flushes share mInputSync, and transfer failures in send and reset
 * close the device through connectionLost.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class UsbManager extends ManagerBase{


 	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private android.hardware.usb.UsbManager mUsbManager;
	private PendingIntent mPermissionIntent;
	private UsbInterface mInterface;
	private UsbEndpoint mInputEndpoint;
	private UsbEndpoint mOutputEndpoint;
	private UsbDeviceConnection mConnection;
	private static final int VENDOR_ID = 0x0619;
	private final static String CLASS_NAME = "UsbManager";


	public UsbManager(Context context){
		mUsbManager = (android.hardware.usb.UsbManager)context.getSystemService(Context.USB_SERVICE);
		// Handed to requestPermission in connect; the system broadcasts ACTION_USB_PERMISSION
		// through it when the user answers the prompt.
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
	}

	public void connect(Object target) throws PrinterException{
		String pidString = target.toString();
		// The target's string form must be a decimal product id: "3" matches product id 3, while
		// non-numeric text throws NumberFormatException.
		int productId = new Integer(pidString).intValue();

		LogCatUtil.debug(CLASS_NAME, "connect", 0, String.format("%08X", productId));

		if (mUsbManager == null){
			throw new PrinterException(-1, "Failed to get handle.");
		}
		
		int vid;
		int pid;

		boolean connect = false;
		HashMap<String, UsbDevice> deviceMap = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceItrator = deviceMap.values().iterator();
		UsbDevice usbDevice;
		while(deviceItrator.hasNext()){
			usbDevice = deviceItrator.next();

			vid = usbDevice.getVendorId();
			pid = usbDevice.getProductId();
			if(vid == VENDOR_ID && pid == productId){
				// requestPermission returns at once without waiting for an answer; if permission
				// is still missing, openDevice below throws SecurityException, reported as code
				// -1.
				mUsbManager.requestPermission(usbDevice, mPermissionIntent);
				mInterface = usbDevice.getInterface(0);
				int count = mInterface.getEndpointCount();
				int ii;
				// Each bulk endpoint is sorted by direction; if several share a direction the last
				// one wins, and endpoints that are not bulk are skipped.
				for(ii=0;ii<count;ii++){
					if(mInterface.getEndpoint(ii).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
						if(mInterface.getEndpoint(ii).getDirection() == UsbConstants.USB_DIR_IN){
							mInputEndpoint = mInterface.getEndpoint(ii);
						} else{
							mOutputEndpoint = mInterface.getEndpoint(ii);
						}
					}
				}
				try{
					mConnection = mUsbManager.openDevice(usbDevice);
				} catch(SecurityException e){
					throw new PrinterException(-1, "Failed to get handle.");
				}
				if (mConnection == null){
					throw new PrinterException(-21, "Failed to connect.");
				}
				// Passing true detaches any kernel driver bound to the interface so this
				// connection gets exclusive use.
				mConnection.claimInterface(mInterface, true);

				connect = true;
				break;
			}
		}
		// Reached when no attached device matched both ids; only the first match is ever opened
		// because the loop breaks after it.
		if(connect != true){
			throw new PrinterException(-21, "Failed to connect.");
		}
		
		setConnectState(STATE_CONNECTED);
		mLastSendSize = 0;

		LogCatUtil.debug(CLASS_NAME, "connect", 1);
	}
	public void connect(Object target, boolean isSsl) throws PrinterException{
		throw new PrinterException(-1, "Failed to get handle.");
	}
	public void close(boolean emergency) throws PrinterException{

		LogCatUtil.debug(CLASS_NAME, "close", 0);

		int state = getConnectState();

		// Either check alone reports -12, so closing twice, or closing after connectionLost has
		// set STATE_NONE, throws.
		if (mConnection == null || state == STATE_NONE){
			throw new PrinterException(-12, "Port closed.");
		}

		closeUsbDeviceConnection(mConnection, mInterface);

		setConnectState(STATE_NONE);
		LogCatUtil.debug(CLASS_NAME, "close", 1);
	}


	public void send(int apiId, byte[] sendData, int timeout) throws PrinterException{

		mLastSendSize = 0;

		if(sendData == null || sendData.length == 0){
			throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
		}

		// The empty check is repeated here so a null array never reaches sendData.length in the
		// argument list.
		send(apiId, sendData, 0, sendData.length, timeout);

	}
	public void send(int apiId, byte[] sendData, int offset, int size, int timeout) throws PrinterException{

		LogCatUtil.debug(CLASS_NAME, "send", 0);

		int data_offset;
		int data_size;
		long limit_time;
		int wait_time;
		int chunk_size;
		byte[] chunk_data = new byte[SEND_BUFFER_SIZE];
		int LowPart;

		mLastSendSize = 0;

		if(sendData == null || sendData.length == 0){
			throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
		}

		if (mConnection == null || mOutputEndpoint == null){
			throw new PrinterException(-12, "Port closed.");
		}
		if (timeout <= 0){
			throw new PrinterException(-201, "Send timeout.");
		}

		synchronized(mOutputSync){

			data_size = size;
			data_offset = offset;

			wait_time = timeout;

			// One deadline covers the whole send, not each chunk: with timeout 3000 and 2500
			// bytes, the chunks are 1024, 1024 and 452, and each bulkTransfer gets only the
			// milliseconds still left.
			limit_time = new Date().getTime() + (long)wait_time;

			while(mLastSendSize < data_size){


				chunk_size = data_size - mLastSendSize;
				if(chunk_size > SEND_BUFFER_SIZE){
					chunk_size = SEND_BUFFER_SIZE;
				}

				int ii;
				for(ii=0;ii<chunk_size;ii++){
					// offset plus bytes already sent selects the next slice; bulkTransfer then
					// writes from the start of chunk_data.
					chunk_data[ii] = sendData[data_offset+mLastSendSize+ii];
				}

				wait_time = (int)(limit_time - new Date().getTime());
				if(wait_time <= 0){
					throw new PrinterException(-201, "Send timeout.");
				}
				LowPart = mConnection.bulkTransfer(mOutputEndpoint, chunk_data, chunk_size, wait_time);

				if(LowPart < 0){

					// After connectionLost the endpoints are null, so later send, receive and
					// reset calls fail their first check with -12.
					wait_time = (int)(limit_time - new Date().getTime());

					// a failure well before the deadline means the device is gone, otherwise it timed out
					if(wait_time > 16){
						connectionLost();
						throw new PrinterException(-12, "Port closed.");
					} else{
						throw new PrinterException(-201, "Send timeout.");

					}
				}
				// Advances by the full chunk only after a non-negative result, so when an
				// exception is thrown the counter still shows what went out before it.
				mLastSendSize = mLastSendSize + chunk_size;
			}
		}
		LogCatUtil.debug(CLASS_NAME, "send", 1);
	}

	public byte[] receive(int apiId, int waitTime) throws PrinterException{

		byte[] receiveData;
		LogCatUtil.debug(CLASS_NAME, "receive", 0);

		if (mConnection == null || mInputEndpoint == null){
			throw new PrinterException(-12, "Port closed.");
		}
		if (waitTime <= 0){
			throw new PrinterException(-201, "Receive timeout.");
		}

		synchronized(mInputSync){

			long limit_time;
			
			limit_time = new Date().getTime() + (long)waitTime;
			// A new thread is started for each call; this thread polls its flag every 10 ms until
			// the deadline.
			ReceiveThread receiveThread = new ReceiveThread(mConnection, mInputEndpoint);
			receiveThread.start();
			while(!receiveThread.isCompleate()){
				if (limit_time > new Date().getTime()){
					try{
						Thread.sleep(10);
					} catch(InterruptedException e){
					}
				} else{
					// cancel only sets a flag; the worker stops at its next loop check, after at
					// most one 10 ms read and one 10 ms sleep, and nothing here waits for it.
					receiveThread.cancel();
					LogCatUtil.debug(CLASS_NAME, "receive", 2, "Receive timeout.");	
					throw new PrinterException(-201, "Receive timeout.");
				}
			}

			// At most 1024 bytes, taken from the first read that returned data.
			receiveData = receiveThread.getReceiveData();

		}

		LogCatUtil.debug(CLASS_NAME, "receive", 1);
		
		return receiveData;
	}

	/**
	 * Discards pending input with one read of up to 256 bytes and a 10 ms timeout, ignoring the
	 * result; it returns quietly when nothing is open.
	 */
	public void deleteReceiveData(int apiId) throws PrinterException{
		if (mConnection == null || mInputEndpoint == null){
			return;
		}
		synchronized(mInputSync){
			byte[] tmp = new byte[256];
			mConnection.bulkTransfer(mInputEndpoint, tmp, tmp.length, 10);
		}
	}

	public void reset(int waitTime) throws PrinterException{
		LogCatUtil.debug(CLASS_NAME, "reset", 0);

		if (mConnection == null || mOutputEndpoint == null){
			throw new PrinterException(-12, "Port closed.");
		}
		if (waitTime <= 0){
			throw new PrinterException(-201, "Send timeout.");
		}
		synchronized(mOutputSync){
			// Control transfer with no data stage; unlike send, any negative result is treated as
			// a lost connection without checking the time left.
			int LowPart = mConnection.controlTransfer(0x21 , 0x02 , 0x0000 , 0x0000 , null , 0,  waitTime);

			if(LowPart < 0){
				connectionLost();
				throw new PrinterException(-12, "Port closed.");
			}
		}

		LogCatUtil.debug(CLASS_NAME, "reset", 1);

	}

	/**
	 * Leaves mConnection set but clears the endpoints and sets STATE_NONE, so a later close throws
	 * -12.
	 */
	private void connectionLost(){
		closeUsbDeviceConnection(mConnection, mInterface);
		setConnectState(STATE_NONE);
	}



	/**
	 * Locks the manager itself, separate from the three sync objects. Errors from releaseInterface
	 * or close are swallowed, and the finally block clears the endpoints even then; a null
	 * connection clears nothing.
	 */
	private synchronized void closeUsbDeviceConnection(UsbDeviceConnection connection, UsbInterface usbInterface){

		if(connection != null){
			try{
				if(usbInterface != null){
					connection.releaseInterface(usbInterface);
				}

				connection.close();
			} catch(Exception e){
				// do nothing;
			} finally{
				mInterface = null;
				mInputEndpoint = null;
				mOutputEndpoint = null;
			}
		}
	}

	/**
	 * Polls with 1024-byte bulk reads of 10 ms each, sleeping 10 ms between them, until some bytes
	 * arrive or cancel is called; a read of zero or less just retries.
	 */
	public class ReceiveThread extends Thread{

		public ReceiveThread(UsbDeviceConnection connection, UsbEndpoint inputEndpoint){
			mConnection	= connection;
			mInputEndpoint = inputEndpoint;
			mCompleate = false;
			mCancel = false;
			mReceiveData = new byte[0];
		}

		public void run(){

			LogCatUtil.debug(CLASS_NAME, "run", 0);

			int LowPart = 0;
			byte[] receiveData = new byte[1024];

			while(!mCancel){
				LowPart = mConnection.bulkTransfer(mInputEndpoint, receiveData, 1024, 10);
				if(LowPart > 0){
					break;
				}
				try{
					sleep(10);
				} catch(InterruptedException e){
				}
			}

			// A cancelled poll ends with LowPart at zero or below, giving an empty result.
			if(LowPart > 0){
				mReceiveData = new byte[LowPart];
				int ii;
				for(ii=0;ii<LowPart;ii++){
					mReceiveData[ii] = receiveData[ii];
				}
			} else{
				mReceiveData = new byte[0];
			}
			LogCatUtil.debug(CLASS_NAME, "receive", 2, "Receive size:" + Integer.toString(LowPart));	
			// Set after mReceiveData is assigned; receive stops waiting as soon as it sees this
			// flag.
			mCompleate = true;

			LogCatUtil.debug(CLASS_NAME, "run", 1);

		}

		public boolean isCompleate(){
			return mCompleate;
		}
		public void cancel(){
			mCancel = true;
		}
		public byte[] getReceiveData(){
			return mReceiveData;
		}


		private UsbDeviceConnection mConnection;
		private UsbEndpoint mInputEndpoint;
		private boolean mCompleate;
		private boolean mCancel;
		private byte[] mReceiveData;
		private final static String CLASS_NAME = "ReceiveThread";

	}
}
