/*
 * Defines the common base for printer port managers: subclasses supply connect, close, send,
 * receive, deleteReceiveData and reset, while the base keeps the connection state and gives
 * default answers for discovery and the pre/post hooks. getConnectState first runs the
 * checkConnectState hook, so a subclass can refresh the state, and then reads it under mStateSync,
 * the same lock setConnectState writes under.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.content.Context;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.util.ArrayList;

public abstract class ManagerBase{


	/**
	 * Largest number of bytes a subclass's send hands to the transport in one call; UsbManager
	 * copies each chunk into a buffer of this size.
	 */
	protected final static int SEND_BUFFER_SIZE		= 1024;


	protected final Object mInputSync				= new Object();
	protected final Object mOutputSync				= new Object();
	protected final Object mStateSync				= new Object();
	protected final Object mDiscoveryPrinterSync	= new Object();

	/**
	 * Static, so one count is shared by every manager instance. Subclasses zero it at the start of
	 * each send and raise it as chunks go out, so after a failed send it holds the bytes already
	 * delivered.
	 */
	protected static int mLastSendSize				= 0;

	protected PrinterListener mListener;
	protected ArrayList<PrinterInfo> mPrinterList;
	protected boolean mIsDiscoveryPrinter;

	public abstract void connect(Object target) throws PrinterException;
	public abstract void connect(Object target, boolean isSsl) throws PrinterException;
	public abstract void close(boolean emergency) throws PrinterException;
	public void closeConnection() throws PrinterException{}
	public abstract void send(int apiId, byte[] sendData, int timeout) throws PrinterException;
	public abstract void send(int apiId, byte[] sendData, int offset, int size, int timeout) throws PrinterException;
	public abstract byte[] receive(int apiId, int waitTime) throws PrinterException;
	public abstract void deleteReceiveData(int apiId) throws PrinterException;
	public abstract void reset(int waitTime) throws PrinterException;
	/**
	 * Ports without discovery inherit both versions, which fail with code -1.
	 */
	public void startDiscoveryPrinter(PrinterListener listener, Context context) throws PrinterException { throw new PrinterException(-1, "The port which cannot be used was specified."); }
	public void startDiscoveryPrinter(PrinterListener listener, int retry, int timeout) throws PrinterException { throw new PrinterException(-1, "The port which cannot be used was specified."); }
	public void cancelDiscoveryPrinter(){}
	/**
	 * Returns the live list, not a copy; until a subclass fills it, each call gets a new empty
	 * list.
	 */
	public ArrayList<PrinterInfo> getFoundPrinter(){
		if(mPrinterList != null){
			return mPrinterList;
		} else{
			return new ArrayList<PrinterInfo>();
		}
	}
	public int getConnectState(){
		checkConnectState();
		synchronized(mStateSync){
			return mNetworkState;
		}
	}
	protected void checkConnectState(){}
	/**
	 * Logs the change as "old -> new" and writes under mStateSync so a concurrent getConnectState
	 * sees either the old or the new value.
	 */
	protected void setConnectState(int state){
		synchronized(mStateSync){
			LogCatUtil.debug(CLASS_NAME, "setConnectState", 2, Integer.toString(mNetworkState) + " -> " + Integer.toString(state));
			mNetworkState = state;
		}
	}
	public int getLastSendSize(){
		return mLastSendSize;
	}

	public boolean preprocessor(int apiId) throws PrinterException{
		return false;
	}

	public void postprocessor(int apiId) throws PrinterException{
	}

	private int mNetworkState;
	private final static String CLASS_NAME = "ManagerBase";
	public final static int STATE_NONE = 0;
	public final static int STATE_LISTEN = 1;
	public final static int STATE_CONNECTING = 2;
	public final static int STATE_CONNECTED = 3;
}
