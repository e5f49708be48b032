/*
 * Keeps a TCP link to a printer over two sockets: a print socket on port 9100, and a status socket
 * on port 26100 that is opened only for function types 6 and 12. Discovery sends UDP broadcasts to
 * port 26100 and collects the replies. Each blocking socket step runs on a short-lived worker
 * thread. The caller either joins that thread or polls it every 10 ms, so send and receive can
 * enforce a millisecond deadline. preprocessor and postprocessor bracket each API call.
 * postprocessor schedules a Timer that closes an idle socket after the keeping time. preprocessor
 * cancels that timer to reuse the socket, or reconnects once the timer has fired.
 */
package com.brilavik.sdk.thermalprinter.port;

import com.brilavik.sdk.thermalprinter.PrinterEvent;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.data.PrinterBaseInfo;
import com.brilavik.sdk.thermalprinter.data.TcpRequestPacket;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manager for Tcp-IP connection.
 */
public class TcpManager extends ManagerBase {
	private static final String CLASS_NAME = "TcpManager";

	public static final String IP_ADDRESS_V4_REGEX = "^"
			+ "(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\."
			+ "(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\."
			+ "(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\."
			+ "(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$";

	/**
	 * Broadcasts a discovery request and parses the replies into mPrinterList until its attempts
	 * run out or end() stops it, then notifies mListener once.
	 */
	public class BroadcastSendThread extends Thread {
		private static final String CLASS_NAME = "BroadcastSendThread";
		private int mTimeout;
		private int mRetry;
		/**
		 * Package-visible and closed by end() from another thread; closing it makes a blocked
		 * receive throw SocketException, which ends the listen loop.
		 */
		DatagramSocket mSocket;
		/**
		 * Set only after the finally block has closed the socket and notified the listener;
		 * BroadcastTimerTask and cancelDiscoveryPrinter read it to skip end() on a finished
		 * thread.
		 */
		private boolean mCompleate;
		private boolean mEnd;
		private boolean mCancel;
		private PrinterException mException;

		public BroadcastSendThread(int timeout, int retry) {
			mTimeout = timeout;
			mRetry = retry;
			mSocket = null;
			mCompleate = false;
			mEnd = false;
			mCancel = false;
			mException = null;
		}

		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			String broadcastAddress = "255.255.255.255";
			// The cast makes the value negative and it is then widened to int; temp at 165 is a
			// byte widened the same way, so the comparison still matches the received byte.
			int responseId = (byte) 0x88;
			int port = 26100;
			TcpRequestPacket packetObj = new TcpRequestPacket((byte) responseId);
			byte[] sendData = packetObj.getPacketData();
			// Replies longer than 256 bytes are cut to this length by DatagramPacket, so only the
			// first 256 bytes of a datagram are parsed.
			byte[] receiveData = new byte[256];
			DatagramPacket sendPacket = null;
			DatagramPacket receivePacket = null;
			int retry;
			IOException exception = null;
			try {
				// Sends one broadcast per attempt, mRetry+1 attempts in all. Each attempt then
				// listens until a receive times out or end() sets mEnd.
				for (retry = 0; retry <= mRetry && !mEnd; retry++) {
					try {
						// The packets and socket are built on the first attempt and reused by
						// later ones; only send() is repeated.
						if (sendPacket == null) {
							InetSocketAddress sendInetAddress = new InetSocketAddress(
									broadcastAddress, port);
							sendPacket = new DatagramPacket(sendData,
									sendData.length, sendInetAddress);
						}
						if (receivePacket == null) {
							receivePacket = new DatagramPacket(receiveData,
									receiveData.length);
						}
						if (mSocket == null) {
							mSocket = new DatagramSocket();
							// Each receive waits at most mTimeout ms, so one attempt lasts until
							// the printers stop replying for mTimeout ms.
							mSocket.setSoTimeout(mTimeout);
						}
						mSocket.send(sendPacket);
					} catch (IOException e) {
						exception = e;
						break;
					}

					// The parser state below is reset for each attempt but carries across
					// datagrams within one attempt.
					byte[] headerData = new byte[256];
					int receiveLength = receiveData.length;
					boolean status = false;
					int header = -1;
					int data = 0;
					int length = 0;
					// Payloads longer than 128 bytes overflow this array; the catch at 183 then
					// drops the rest of that datagram.
					byte[] baseInfoData = new byte[128];
					// Listens until a receive times out or end() is called. A receive timeout
					// ends this attempt, so the next attempt sends the broadcast again.
					while (!mEnd) {
						try {
							mSocket.receive(receivePacket);
							receiveLength = receivePacket.getLength();
							// Every new datagram clears status, so payload bytes that continue
							// past the end of a datagram are consumed but not stored.
							status = false;
						} catch (SocketTimeoutException e) {
							// A receive timeout ends this attempt; the outer loop then resends
							// while attempts remain.
							break;
						} catch (SocketException e) {
							break;
						} catch (IOException e) {
							exception = e;
							break;
						}
						/*
						 * Response header starts with 'S'; byte 5 must be 0xC1,
						 * byte 6 the request id, bytes 11-12 hold the length.
						 */
						try {
							// A three-way state machine: with header == -1 it scans for 'S'; with
							// header >= 1 it copies header bytes; with data > 0 it consumes
							// payload bytes.
							for (int i = 0; i < receiveLength; i++) {
								if (data > 0) {
									--data;
									if (status == true) {
										// Payload is stored only when the header had 0xC1 at index
										// 5 and the matching request id at index 6.
										baseInfoData[length] = receiveData[i];
										// The last payload byte completes the record, so
										// PrinterBaseInfo is built from exactly the stored bytes.
										if (data == 0) {
											PrinterBaseInfo baseInfo = new PrinterBaseInfo(
													baseInfoData);
											String modelName = baseInfo
													.getModelName();
											String macAddress = baseInfo
													.getMacAddress();
											String ipAddress = baseInfo
													.getIpAddress();
											/* check duplicate device */
											if (checkDuplicateDevice(
													modelName, macAddress,
													ipAddress) == false) {
												PrinterInfo printerInfo = new PrinterInfo(
														modelName, macAddress,
														ipAddress);
												mPrinterList.add(printerInfo);
											}
										}
										length++;
									}
								} else if (header != -1) {
									byte temp = receiveData[i];
									headerData[header++] = receiveData[i];
									// header has already been incremented, so 6 means the byte
									// just copied sat at index 5 of the header, and 7 means index
									// 6.
									if (header == 6) {
										if (temp == (byte) 0xC1) {
											status = true;
										}
									} else if (header == 7) {
										if (temp != responseId) {
											status = false;
										}
									} else if (header == 13) {
										// The little-endian total length minus the 13 header bytes
										// gives the payload count. With receiveData[11] = 0x8D and
										// receiveData[12] = 0x00, the result is 141 - 13 = 128
										// bytes, which exactly fills baseInfoData.
										data = 256 * (receiveData[12] & 0xff)
												+ (receiveData[11] & 0xff)
												- header;
										length = 0;
										header = -1;
									}
								} else {
									// Any byte other than 'S' is skipped while no header is open.
									if (receiveData[i] == 'S') {
										header = 1;
										headerData[0] = receiveData[i];
										status = false;
									}
								}
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							// Resets the parser so the next datagram starts by scanning for a new
							// header.
							header = -1;
							data = 0;
							length = 0;
						}
					}
					if (exception != null) {
						break;
					}
				}
				// Only an IOException from send or receive produces -12. Receive timeouts and the
				// SocketException caused by end() finish the search without an error.
				if (exception != null) {
					LogCatUtil.debug(CLASS_NAME, "run", 2,
							"Broadcast failed.\n" + exception.getMessage());
					mException = new PrinterException(-12,
							"Port closed.");
				}
			} finally {
				// end() may already have closed and nulled mSocket; the local copy avoids closing
				// a null reference.
				DatagramSocket socket = mSocket;
				if (socket != null) {
					socket.close();
				}
				// Event 1 is raised when the search ran out or was ended with end(false), and
				// event 2 when end(true) was called.
				if (mListener != null) {
					PrinterEvent event;
					if (mCancel == false) {
						event = new PrinterEvent(this, 1);
					} else {
						event = new PrinterEvent(this, 2);
					}
					mListener.finishEvent(event);
				}
				// Clearing the listener means each discovery raises finishEvent at most once.
				mListener = null;
			}
			mCompleate = true;
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		/**
		 * Returns true, which means the reply is not added, when any field is null. It also
		 * returns true when the MAC is already listed, after updating that entry's IP address. It
		 * returns false only for a new MAC.
		 */
		private boolean checkDuplicateDevice(String modelName,
				String macAddress, String ipAddress) {
			if (modelName != null && macAddress != null && ipAddress != null) {
				int size = mPrinterList.size();
				for (int i = 0; i < size; i++) {
					PrinterInfo printerInfo = mPrinterList.get(i);
					if (macAddress.equals(printerInfo.getMacAddress())) {
						printerInfo.setIpAddress(ipAddress);
						return true;
					}
				}
				return false;
			} else {
				return true;
			}
		}

		public boolean isCompleate() {
			return mCompleate;
		}

		/**
		 * Closing the socket first wakes a blocked receive; mEnd then stops both loops, and
		 * mCancel selects event 2 in run().
		 */
		public void end(boolean cancel) {
			DatagramSocket socket = mSocket;
			if (socket != null) {
				socket.close();
				mSocket = null;
			}
			mEnd = true;
			mCancel = cancel;
		}

		public PrinterException getException() {
			return mException;
		}

	}

	/**
	 * One-shot guard that ends a discovery that outlives its total time budget.
	 */
	public class BroadcastTimerTask extends TimerTask {
		private static final String CLASS_NAME = "BroadcastTimeoutTask";
		public static final int STATE_SCHEDULED = 0;
		public static final int STATE_COMPLETE = 1;
		public static final int STATE_CANCELLED = 2;
		private int mState = STATE_SCHEDULED;
		private BroadcastSendThread mThread;

		public BroadcastTimerTask(BroadcastSendThread thread) {
			mThread = thread;
		}

		@Override
		public void run() {
			// cancelDiscoveryPrinter sets STATE_CANCELLED before cancelling the Timer, so a run
			// that is already due does nothing.
			if (mState == STATE_SCHEDULED) {
				if (mThread.isCompleate() == false) {
					mThread.end(false);
				}
				mState = STATE_COMPLETE;
			}
		}

		public int getStatus() {
			return mState;
		}

		public void setStatus(int status) {
			mState = status;
		}

	}

	/**
	 * Opens one socket and wraps its streams. Callers join it and then take the handles or the
	 * stored exception through the getters.
	 */
	public class ConnectThread extends Thread {
		private static final String CLASS_NAME = "ConnectThread";
		/**
		 * 1000 * 60 = 60000 ms connect timeout.
		 */
		private static final int CONNECT_TIMEOUT = 1000 * 60;
		private final String mIpAddress;
		private final int mPortNo;
		private Socket mSocket;
		private BufferedInputStream mInputStream;
		private BufferedOutputStream mOutputStream;
		private int mSocketType;
		private PrinterException mException;

		public ConnectThread(String ipAddress, int portNo, int socketType) {
			mIpAddress = ipAddress;
			mPortNo = portNo;
			mSocket = null;
			mInputStream = null;
			mOutputStream = null;
			mSocketType = socketType;
			mException = null;
		}

		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			try {
				final InetSocketAddress inetSoketAddress;
				final InetAddress inetAddress = InetAddress
						.getByName(mIpAddress);
				inetSoketAddress = new InetSocketAddress(inetAddress, mPortNo);
				mSocket = new Socket();
				mSocket.connect(inetSoketAddress, CONNECT_TIMEOUT);
				mInputStream = new BufferedInputStream(
						mSocket.getInputStream());
				// Writes are buffered up to 1024 bytes, which matches the chunk size SendThread
				// flushes.
				mOutputStream = new BufferedOutputStream(
						mSocket.getOutputStream(), 1024);
			} catch (UnknownHostException e) {
				LogCatUtil.debug(CLASS_NAME, "run", 2,
						"Connection failed. " + e.getMessage());
				mException = new PrinterException(-1, "Failed to get handle.");
			} catch (IOException e) {
				LogCatUtil.debug(CLASS_NAME, "run", 2,
						"Connection failed. " + e.getMessage());
				// These are this thread's own partial handles; connectionFailed then closes the
				// manager's handles of this socket type, and also the status socket.
				closeInputStream(mInputStream);
				closeOutputStream(mOutputStream);
				closeSocket(mSocket, false);
				connectionFailed(mSocketType);
				mException = new PrinterException(-21,
						"Failed to connect.");
			}
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		public Socket getSocket() {
			return mSocket;
		}

		public BufferedInputStream getInputStream() {
			return mInputStream;
		}

		public BufferedOutputStream getOutputStream() {
			return mOutputStream;
		}

		public PrinterException getException() {
			return mException;
		}

	}

	/**
	 * Drains whatever input is available at that moment with a single read; bytes that arrive
	 * later stay in the stream.
	 */
	public class DeleteReceiveDataThread extends Thread {
		private static final String CLASS_NAME = "DeleteReceiveDataThread";
		private BufferedInputStream mInputStream;
		private int mSocketType;
		private PrinterException mException;

		public DeleteReceiveDataThread(BufferedInputStream inputStream,
				int socketType) {
			mInputStream = inputStream;
			mSocketType = socketType;
			mException = null;
		}

		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			try {
				final int availableDataSize = mInputStream.available();
				byte[] receiveData = new byte[availableDataSize];
				if (availableDataSize > 0) {
					@SuppressWarnings("unused")
					final int readDataSize = mInputStream.read(receiveData);
				}
			} catch (IOException e) {
				LogCatUtil.debug(CLASS_NAME, "write", 2,
						"Receive data failed.\n" + e.getMessage());
				connectionLost(mSocketType);
				mException = new PrinterException(-12,
						"Port closed.");
			}
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		public PrinterException getException() {
			return mException;
		}
	}

	/**
	 * Waits for the first bytes to become available and returns them, or stops when cancelled.
	 */
	public class ReceiveThread extends Thread {
		private static final String CLASS_NAME = "ReceiveThread";
		private BufferedInputStream mInputStream;
		private int mSocketType;
		private PrinterException mException;
		private boolean mCompleate;
		private boolean mCancel;
		private byte[] mReceiveData;

		public ReceiveThread(BufferedInputStream inputStream, int socketType) {
			mInputStream = inputStream;
			mSocketType = socketType;
			mException = null;
			mCompleate = false;
			mCancel = false;
			mReceiveData = null;
		}

		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			try {
				while (mCancel == false) {
					final int availableDataSize = mInputStream.available();
					// Allocated on every pass, so a cancelled wait leaves an empty array rather
					// than null.
					mReceiveData = new byte[availableDataSize];
					if (availableDataSize > 0) {
						@SuppressWarnings("unused")
						final int readDataSize = mInputStream
								.read(mReceiveData);
						// Stops after the first non-empty read, so the result holds only what had
						// arrived by then, which may be part of a longer reply.
						break;
					} else {
						try {
							sleep(10);
						} catch (InterruptedException e) {
						}
					}
				}
			} catch (IOException e) {
				LogCatUtil.debug(CLASS_NAME, "run", 2,
						"Receive data failed.\n" + e.getMessage());
				connectionLost(mSocketType);
				mException = new PrinterException(-12,
						"Port closed.");
			}
			mCompleate = true;
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		public boolean isCompleate() {
			return mCompleate;
		}

		public void cancel() {
			mCancel = true;
		}

		public PrinterException getException() {
			return mException;
		}

		public byte[] getReceiveData() {
			return mReceiveData;
		}

	}

	/**
	 * Writes the slice buffer[offset, offset + size) in chunks and counts the bytes sent, so a
	 * timed-out send can report partial progress.
	 */
	public class SendThread extends Thread {
		private static final String CLASS_NAME = "SendThread";
		private final BufferedOutputStream mOutputStream;
		private final byte[] mBuffer;
		private int mOffset;
		private final int mSize;
		private int mSocketType;
		private PrinterException mException;
		private boolean mCompleate;
		private boolean mCancel;
		private int mSendTotalSize;

		public SendThread(BufferedOutputStream sendPort, byte[] buffer,
				int offset, int size, int socketType) {
			mOutputStream = sendPort;
			mBuffer = buffer;
			mOffset = offset;
			mSize = size;
			mSocketType = socketType;
			mException = null;
			mCompleate = false;
			mCancel = false;
			mSendTotalSize = 0;
		}

		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			try {
				// Chunks are at most 1024 bytes; a size of 2500 is written as 1024, 1024 and 452.
				// cancel() takes effect only between chunks.
				while (mSendTotalSize < mSize && mCancel == false) {
					int writeSize = mSize - mSendTotalSize;
					if (writeSize > 1024) {
						writeSize = 1024;
					}
					mOutputStream.write(mBuffer, mOffset + mSendTotalSize,
							writeSize);
					// Flushing each chunk pushes it to the socket, so mSendTotalSize counts bytes
					// that have left the buffer.
					mOutputStream.flush();
					mSendTotalSize += writeSize;
				}
			} catch (IOException e) {
				LogCatUtil.debug(CLASS_NAME, "run", 2,
						"Send data failed.\n" + e.getMessage());
				connectionLost(mSocketType);
				mException = new PrinterException(-12,
						"Port closed.");
			}
			mCompleate = true;
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		public boolean isCompleate() {
			return mCompleate;
		}

		public void cancel() {
			mCancel = true;
		}

		public PrinterException getException() {
			return mException;
		}

		public int getSendSize() {
			return mSendTotalSize;
		}

	}

	/**
	 * One-shot timer task that closes an idle socket once its keeping time expires.
	 */
	public class SocketKeepingTimerTask extends TimerTask {
		private static final String CLASS_NAME = "SocketKeepingTimerTask";
		public static final int STATE_SCHEDULED = 0;
		public static final int STATE_COMPLETE = 1;
		public static final int STATE_CANCELLED = 2;
		private final Object mSocketKeepingSync;
		private int mState;
		private int mSocketType;

		public SocketKeepingTimerTask(Object sync, int socketType) {
			mSocketKeepingSync = sync;
			mSocketType = socketType;
			mState = STATE_SCHEDULED;
		}

		@Override
		public void run() {
			// Holding the same lock as close, preprocessor and postprocessor means a cancellation
			// that wins the lock sets STATE_CANCELLED first, and this run then does nothing.
			synchronized (mSocketKeepingSync) {
				if (mState == STATE_SCHEDULED) {
					closeConnection(mSocketType);
					mState = STATE_COMPLETE;
				}
			}
		}

		public int getStatus() {
			return mState;
		}

		public void setStatus(int status) {
			mState = status;
		}

	}

	/** port no of print */
	public static final int PRINT_PORT_NO = 9100;
	/** port no of status */
	public static final int STATUS_PORT_NO = 26100;
	private static final String BROADCAST_ADDRESS = "255.255.255.255";
	/**
	 * These serialize receive and deleteReceiveData, and send, on the status streams; the print
	 * streams use the inherited mInputSync and mOutputSync.
	 */
	private final Object mStatusInputSync = new Object();
	private final Object mStatusOutputSync = new Object();
	private Socket mSocket = null;
	private BufferedInputStream mInputStream = null;
	private BufferedOutputStream mOutputStream = null;
	private Socket mStatusSocket = null;
	private BufferedInputStream mStatusInputStream = null;
	private BufferedOutputStream mStatusOutputStream = null;
	private String mIpAddress = null;
	/**
	 * Delay in ms that postprocessor gives each keep-alive timer before the idle socket is closed.
	 */
	private int mSocketKeepingTime;
	private Timer mSocketKeepingTimer;
	private SocketKeepingTimerTask mSocketKeepingTimerTask;
	private Timer mStatusSocketKeepingTimer;
	private SocketKeepingTimerTask mStatusSocketKeepingTimerTask;
	/**
	 * Guards the print socket's keep-alive timer and its handles; mStatusSocketKeepingSync does
	 * the same for the status socket.
	 */
	private final Object mSocketKeepingSync;
	private final Object mStatusSocketKeepingSync;
	private BroadcastSendThread mBroadcastSendThread;
	private Timer mBroadcastTimer;
	private BroadcastTimerTask mBroadcastTimerTask;

	public static final int SOCKET_TYPE_PRINT = 0;
	public static final int SOCKET_TYPE_STATUS = 1;

	public TcpManager(int keepingTime) {
		mSocketKeepingTime = keepingTime;
		mSocketKeepingTimer = null;
		mSocketKeepingTimerTask = null;
		mStatusSocketKeepingTimer = null;
		mStatusSocketKeepingTimerTask = null;
		mSocketKeepingSync = new Object();
		mStatusSocketKeepingSync = new Object();
		mLastSendSize = 0;
		mPrinterList = new ArrayList<PrinterInfo>();
		mBroadcastSendThread = null;
		mBroadcastTimer = null;
		mBroadcastTimerTask = null;
	}

	/**
	 * Connect printer.
	 * 
	 * @param address
	 *            IP address. (IPv4)
	 * @throws PrinterException
	 *             throw if failed to connect.
	 */
	@Override
	public void connect(Object address) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "connect", 0,
				(String) address);
		// Only a String that matches IP_ADDRESS_V4_REGEX is accepted; host names and any other
		// type throw -9999.
		if (address instanceof String) {
			boolean check = checkIpAddress((String) address);
			if (check == false) {
				LogCatUtil.debug(CLASS_NAME, "connect", 2,
						"Printer address is invalid.");
				throw new PrinterException(
						-9999,
						"Parameter is invalid.:address=" + (String) address);
			}
		} else {
			LogCatUtil.debug(CLASS_NAME, "connect", 2,
					"Printer address is invalid.");
			throw new PrinterException(-9999,
					"Parameter is invalid.:address is not String class.");
		}
		// A second connect while a print socket exists and the state is not 0 throws -11.
		if (mSocket != null) {
			int connectState = getConnectState();
			if (connectState != 0) {
				throw new PrinterException(-11,
						"Port already open.");
			}
		}
		// The state is 2 while connecting and 3 on success. A connect failure goes through
		// connectionFailed, which sets it back to 0.
		setConnectState(2);
		ConnectThread connectThread = new ConnectThread((String) address,
				PRINT_PORT_NO, SOCKET_TYPE_PRINT);
		connectThread.start();
		// The connect runs on a worker thread, but this join makes the call block for up to the 60
		// s connect timeout.
		try {
			connectThread.join();
		} catch (InterruptedException e) {
			/* get handle */
			mSocket = connectThread.getSocket();
			mInputStream = connectThread.getInputStream();
			mOutputStream = connectThread.getOutputStream();
			/* close connection */
			synchronized (mSocketKeepingSync) {
				connectionFailed(SOCKET_TYPE_PRINT);
			}
			throw new PrinterException(-1,
					"Failed to get handle.");
		}
		PrinterException exception = connectThread.getException();
		if (exception != null) {
			throw exception;
		}
		mSocket = connectThread.getSocket();
		mInputStream = connectThread.getInputStream();
		mOutputStream = connectThread.getOutputStream();
		mIpAddress = (String) address;
		setConnectState(3);
		// A new connection starts with no partial send recorded.
		mLastSendSize = 0;
		LogCatUtil.debug(CLASS_NAME, "connect", 1);
	}

	/**
	 * Not supported for TCP connection.
	 * 
	 * @param address
	 *            Not used.
	 * @param secure
	 *            Not used.
	 * @throws PrinterException
	 *             always thrown.
	 */
	@Override
	public void connect(Object address, boolean secure) throws PrinterException {
		// Secure connections always fail with -1 on this transport.
		throw new PrinterException(-1,
				"Failed to get handle.");
	}

	/**
	 * Close printer.
	 * 
	 * @param dataDestruction
	 *            if true, unsent data is discarded on close.
	 * @throws PrinterException
	 *             throw if port is already closed.
	 */
	@Override
	public void close(boolean dataDestruction) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "close", 0);
		// Closing when the state is already 0 throws -12 rather than doing nothing.
		int connectState = getConnectState();
		if (connectState == 0) {
			throw new PrinterException(-12, "Port closed.");
		}
		/* close connection */
		synchronized (mSocketKeepingSync) {
			if (mSocketKeepingTimer != null) {
				mSocketKeepingTimerTask
						.setStatus(SocketKeepingTimerTask.STATE_CANCELLED);
				mSocketKeepingTimer.cancel();
				mSocketKeepingTimer = null;
				mSocketKeepingTimerTask = null;
			}
			closeInputStream(mInputStream);
			closeOutputStream(mOutputStream);
			// With dataDestruction set, linger is switched on with a zero timeout, so close()
			// discards unsent data instead of letting it drain.
			closeSocket(mSocket, dataDestruction);
			mInputStream = null;
			mOutputStream = null;
			mSocket = null;
		}
		synchronized (mStatusSocketKeepingSync) {
			if (mStatusSocketKeepingTimer != null) {
				mStatusSocketKeepingTimerTask
						.setStatus(SocketKeepingTimerTask.STATE_CANCELLED);
				mStatusSocketKeepingTimer.cancel();
				mStatusSocketKeepingTimer = null;
				mStatusSocketKeepingTimerTask = null;
			}
			closeInputStream(mStatusInputStream);
			closeOutputStream(mStatusOutputStream);
			closeSocket(mStatusSocket, dataDestruction);
			mStatusInputStream = null;
			mStatusOutputStream = null;
			mStatusSocket = null;
		}
		setConnectState(0);
		LogCatUtil.debug(CLASS_NAME, "close", 1);
	}

	/**
	 * Start to search for printers.
	 * 
	 * @param listener
	 *            listener used for discovery notification.
	 * @param retry
	 *            number of retries for search.
	 * @param timeout
	 *            search timeout. (UNIT: milliseconds)
	 * @throws PrinterException
	 *             declared by the base class.
	 */
	@Override
	public void startDiscoveryPrinter(PrinterListener listener, int retry,
			int timeout) throws PrinterException {
		// A call made while a search is running is ignored. Within this class only
		// cancelDiscoveryPrinter clears mIsDiscoveryPrinter.
		synchronized (mDiscoveryPrinterSync) {
			if (mIsDiscoveryPrinter == false) {
				mIsDiscoveryPrinter = true;
				mPrinterList = new ArrayList<PrinterInfo>();
				mListener = listener;
				mBroadcastSendThread = new BroadcastSendThread(timeout, retry);
				mBroadcastSendThread.start();
				mBroadcastTimer = new Timer();
				mBroadcastTimerTask = new BroadcastTimerTask(
						mBroadcastSendThread);
				// The timer allows one timeout for each attempt; with retry 2 and timeout 1000 the
				// search is ended after 3000 ms, even if replies keep resetting the receive
				// timeout.
				mBroadcastTimer.schedule(mBroadcastTimerTask, (retry + 1)
						* timeout);
			}
		}
	}

	/**
	 * Stop search process.
	 */
	@Override
	public void cancelDiscoveryPrinter() {
		synchronized (mDiscoveryPrinterSync) {
			if (mIsDiscoveryPrinter == true) {
				if (mBroadcastTimer != null) {
					mBroadcastTimerTask
							.setStatus(BroadcastTimerTask.STATE_CANCELLED);
					mBroadcastTimer.cancel();
					mBroadcastTimer = null;
					mBroadcastTimerTask = null;
				}
				// A thread that has already finished has notified its listener itself, so
				// end(true) is called only on a running one.
				if (mBroadcastSendThread != null
						&& mBroadcastSendThread.isCompleate() == false) {
					mBroadcastSendThread.end(true);
					mBroadcastSendThread = null;
				}
				mIsDiscoveryPrinter = false;
			}
		}
	}

	/**
	 * Send data to printer.
	 * 
	 * @param functionType
	 *            API type
	 * @param buffer
	 *            transmission buffer.
	 * @param timeout
	 *            transmission timeout.
	 * @throws PrinterException
	 *             throw if failed to send(timeout, connection closed, illegal
	 *             argument)
	 */
	@Override
	public void send(int functionType, byte[] buffer, int timeout)
			throws PrinterException {
		mLastSendSize = 0;
		if (buffer == null || buffer.length == 0) {
			throw new PrinterException(
					-101,
					"The data whose data size is 0 byte was specified.");
		}
		// The whole buffer is sent from offset 0.
		send(functionType, buffer, 0, buffer.length, timeout);
	}

	/**
	 * Send data to printer.
	 * 
	 * @param functionType
	 *            API type
	 * @param buffer
	 *            transmission buffer.
	 * @param offset
	 *            start position.
	 * @param size
	 *            transmission size.
	 * @param timeout
	 *            transmission timeout.
	 * @throws PrinterException
	 *             throw if failed to send(timeout, connection closed, illegal
	 *             argument)
	 */
	@Override
	public void send(int functionType, byte[] buffer, int offset, int size,
			int timeout) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "send", 0);
		mLastSendSize = 0;
		if (buffer == null || buffer.length == 0) {
			throw new PrinterException(
					-101,
					"The data whose data size is 0 byte was specified.");
		}
		// Function types 6 and 12 use the status socket, and all other types use the print socket;
		// each branch fails with -12 when its stream is not open.
		if (functionType == 6
				|| functionType == 12) {
			if (mStatusOutputStream == null) {
				throw new PrinterException(-12,
						"Port closed.");
			}
		} else {
			if (mOutputStream == null) {
				throw new PrinterException(-12,
						"Port closed.");
			}
		}
		// A zero or negative timeout fails at once with -201, before any thread is started.
		if (timeout <= 0) {
			throw new PrinterException(-201,
					"Send timeout.");
		}
		if (functionType == 6
				|| functionType == 12) {
			// The lock lets only one SendThread write to the status stream at a time.
			synchronized (mStatusOutputSync) {
				Date time = new Date();
				// The deadline is absolute ms; the loop checks it every 10 ms, so a timeout is
				// detected up to about 10 ms late.
				long timeoutTime = time.getTime() + timeout;
				SendThread sendThread = new SendThread(mStatusOutputStream,
						buffer, offset, size, SOCKET_TYPE_STATUS);
				sendThread.start();
				while (sendThread.isCompleate() == false) {
					time = new Date();
					if (timeoutTime <= time.getTime()) {
						// The worker stops before its next chunk; a write that is already blocked
						// is not interrupted.
						sendThread.cancel();
						LogCatUtil.debug(CLASS_NAME, "send",
								2, "Send timeout.");
						throw new PrinterException(-201,
								"Send timeout.");
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				// The worker's IOException is turned into -12 and rethrown, after connectionLost
				// has closed the sockets.
				PrinterException exception = sendThread.getException();
				if (exception != null) {
					throw exception;
				}
			}
		} else {
			synchronized (mOutputSync) {
				Date time = new Date();
				long timeoutTime = time.getTime() + timeout;
				SendThread sendThread = new SendThread(mOutputStream, buffer,
						offset, size, SOCKET_TYPE_PRINT);
				sendThread.start();
				while (sendThread.isCompleate() == false) {
					time = new Date();
					if (timeoutTime <= time.getTime()) {
						sendThread.cancel();
						LogCatUtil.debug(CLASS_NAME, "send",
								2, "Send timeout.");
						// Records how many bytes reached the print socket before the timeout.
						// Status sends leave mLastSendSize at 0.
						mLastSendSize = sendThread.getSendSize();
						throw new PrinterException(-201, "Send timeout.");
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				mLastSendSize = sendThread.getSendSize();
				PrinterException exception = sendThread.getException();
				if (exception != null) {
					throw exception;
				}
			}
		}
		LogCatUtil.debug(CLASS_NAME, "send", 1);
	}

	/**
	 * Receive data from printer.
	 * 
	 * @param functionType
	 *            API type
	 * @param timeout
	 *            receive timeout.
	 * @return Received data.
	 * @throws PrinterException
	 *             throw if failed to receive(timeout, connection closed )
	 */
	@Override
	public byte[] receive(int functionType, int timeout) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "receive", 0);
		byte[] receiveData = null;
		if (functionType == 6
				|| functionType == 12) {
			if (mStatusInputStream == null) {
				throw new PrinterException(-12,
						"Port closed.");
			}
		} else {
			if (mInputStream == null) {
				throw new PrinterException(-12,
						"Port closed.");
			}
		}
		// Routing and checks are the same as in send; a zero or negative timeout throws -201.
		if (timeout <= 0) {
			throw new PrinterException(-201,
					"Receive timeout.");
		}
		if (functionType == 6
				|| functionType == 12) {
			synchronized (mStatusInputSync) {
				Date time = new Date();
				long timeoutTime = time.getTime() + timeout;
				ReceiveThread receiveThread = new ReceiveThread(mStatusInputStream,
						SOCKET_TYPE_STATUS);
				// The worker polls available() every 10 ms, so a reply is picked up within about
				// 10 ms of arriving.
				receiveThread.start();
				while (receiveThread.isCompleate() == false) {
					time = new Date();
					if (timeoutTime <= time.getTime()) {
						receiveThread.cancel();
						LogCatUtil.debug(CLASS_NAME, "receive",
								2, "Receive timeout.");
						throw new PrinterException(-201,
								"Receive timeout.");
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				PrinterException exception = receiveThread.getException();
				if (exception != null) {
					throw exception;
				}
				// This holds the bytes read, which is at least one byte when no exception was set.
				receiveData = receiveThread.getReceiveData();
			}
		} else {
			synchronized (mInputSync) {
				Date time = new Date();
				long timeoutTime = time.getTime() + timeout;
				ReceiveThread receiveThread = new ReceiveThread(mInputStream,
						SOCKET_TYPE_PRINT);
				receiveThread.start();
				while (receiveThread.isCompleate() == false) {
					time = new Date();
					if (timeoutTime <= time.getTime()) {
						receiveThread.cancel();
						LogCatUtil.debug(CLASS_NAME, "receive",
								2, "Receive timeout.");
						throw new PrinterException(-201,
								"Receive timeout.");
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				PrinterException exception = receiveThread.getException();
				if (exception != null) {
					throw exception;
				}
				receiveData = receiveThread.getReceiveData();
			}
		}
		LogCatUtil.debug(CLASS_NAME, "receive", 1);
		return receiveData;
	}
	

	/**
	 * Delete receive data from printer.
	 * 
	 * @param functionType
	 *            API type
	 * @throws PrinterException
	 *             throw if failed to delete
	 */
	@Override
	public void deleteReceiveData(int functionType) throws PrinterException {
		// Returns without draining when the print input stream is null, for every function type.
		if (mInputStream == null) {
			return;
		}
		if (functionType == 6
				|| functionType == 12) {
			synchronized (mStatusInputSync) {
				DeleteReceiveDataThread thread = new DeleteReceiveDataThread(
						mStatusInputStream, SOCKET_TYPE_STATUS);
				thread.start();
				try {
					// join blocks until the single drain read returns.
					thread.join();
				} catch (InterruptedException e) {
					// An interrupted wait is treated as a lost connection, which closes the
					// sockets before -12 is thrown.
					connectionLost(SOCKET_TYPE_STATUS);
					throw new PrinterException(-12,
							"Port closed.");
				}
				PrinterException exception = thread.getException();
				if (exception != null) {
					throw exception;
				}
			}
		} else {
			synchronized (mInputSync) {
				DeleteReceiveDataThread thread = new DeleteReceiveDataThread(
						mInputStream, SOCKET_TYPE_PRINT);
				thread.start();
				try {
					thread.join();
				} catch (InterruptedException e) {
					connectionLost(SOCKET_TYPE_PRINT);
					throw new PrinterException(-12,
							"Port closed.");
				}
				PrinterException exception = thread.getException();
				if (exception != null) {
					throw exception;
				}
			}
		}
	}

	/**
	 * Reset printer. Does nothing for TCP connection.
	 * 
	 * @param timeout
	 *            transmission timeout.
	 * @throws PrinterException
	 *             declared by the base class.
	 */
	@Override
	public void reset(int timeout) throws PrinterException {
	}

	/**
	 * Force close the print connection.
	 * 
	 * @throws PrinterException
	 *             declared by the base class.
	 */
	@Override
	public void closeConnection() throws PrinterException {
		// Closes only the print socket's handles; its keep-alive timer is not cancelled here.
		closeConnection(SOCKET_TYPE_PRINT);
	}

	/**
	 * Closes and clears the handles of one socket type. The timer references are dropped without
	 * cancel(), because this runs from the timer's own task after it fired; the null timer makes
	 * the next preprocessor reconnect.
	 */
	private void closeConnection(int socketType) {
		if (socketType == SOCKET_TYPE_STATUS) {
			closeInputStream(mStatusInputStream);
			closeOutputStream(mStatusOutputStream);
			closeSocket(mStatusSocket, false);
			mStatusInputStream = null;
			mStatusOutputStream = null;
			mStatusSocket = null;
			mStatusSocketKeepingTimer = null;
			mStatusSocketKeepingTimerTask = null;
		} else {
			closeInputStream(mInputStream);
			closeOutputStream(mOutputStream);
			closeSocket(mSocket, false);
			mInputStream = null;
			mOutputStream = null;
			mSocket = null;
			mSocketKeepingTimer = null;
			mSocketKeepingTimerTask = null;
		}
	}

	/**
	 * Called after a failed connect. For the print type it cancels the print keep-alive, closes
	 * the print handles and sets the state to 0. The status socket is torn down for both types.
	 */
	private void connectionFailed(int socketType) {
		if (socketType != SOCKET_TYPE_STATUS) {
			if (mSocketKeepingTimer != null) {
				mSocketKeepingTimerTask
						.setStatus(SocketKeepingTimerTask.STATE_CANCELLED);
				mSocketKeepingTimer.cancel();
				mSocketKeepingTimer = null;
				mSocketKeepingTimerTask = null;
			}
			closeInputStream(mInputStream);
			closeOutputStream(mOutputStream);
			closeSocket(mSocket, false);
			mInputStream = null;
			mOutputStream = null;
			mSocket = null;
			setConnectState(0);
		}
		if (mStatusSocketKeepingTimer != null) {
			mStatusSocketKeepingTimerTask
					.setStatus(SocketKeepingTimerTask.STATE_CANCELLED);
			mStatusSocketKeepingTimer.cancel();
			mStatusSocketKeepingTimer = null;
			mStatusSocketKeepingTimerTask = null;
		}
		closeInputStream(mStatusInputStream);
		closeOutputStream(mStatusOutputStream);
		closeSocket(mStatusSocket, false);
		mStatusInputStream = null;
		mStatusOutputStream = null;
		mStatusSocket = null;
	}

	/**
	 * Same teardown as connectionFailed, but each timer cancellation takes its keep-alive lock,
	 * because it is called from worker threads that do not hold those locks.
	 */
	private void connectionLost(int socketType) {
		if (socketType != SOCKET_TYPE_STATUS) {
			synchronized (mSocketKeepingSync) {
				if (mSocketKeepingTimer != null) {
					mSocketKeepingTimerTask
							.setStatus(SocketKeepingTimerTask.STATE_CANCELLED);
					mSocketKeepingTimer.cancel();
					mSocketKeepingTimer = null;
					mSocketKeepingTimerTask = null;
				}
			}
			closeInputStream(mInputStream);
			closeOutputStream(mOutputStream);
			closeSocket(mSocket, false);
			mInputStream = null;
			mOutputStream = null;
			mSocket = null;
			setConnectState(0);
		}
		synchronized (mStatusSocketKeepingSync) {
			if (mStatusSocketKeepingTimer != null) {
				mStatusSocketKeepingTimerTask
						.setStatus(SocketKeepingTimerTask.STATE_CANCELLED);
				mStatusSocketKeepingTimer.cancel();
				mStatusSocketKeepingTimer = null;
				mStatusSocketKeepingTimerTask = null;
			}
		}
		closeInputStream(mStatusInputStream);
		closeOutputStream(mStatusOutputStream);
		closeSocket(mStatusSocket, false);
		mStatusInputStream = null;
		mStatusOutputStream = null;
		mStatusSocket = null;
	}

	/**
	 * Synchronized on the manager, and so are the two stream closers; a null socket is ignored and
	 * close errors are swallowed.
	 */
	private synchronized void closeSocket(Socket socket,
			boolean dataDestruction) {
		if (socket != null) {
			try {
				if (dataDestruction == true) {
					socket.setSoLinger(true, 0);
				}
				socket.close();
			} catch (IOException e) {
				/* no action */
			}
		}
	}

	/**
	 * A null stream is ignored and close errors are swallowed, so teardown can always continue.
	 */
	private synchronized void closeInputStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				/* no action */
			}
		}
	}

	private synchronized void closeOutputStream(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				/* no action */
			}
		}
	}

	/**
	 * Perform pre-processing before each API is executed.
	 * 
	 * @param functionType
	 *            API type
	 * @return true, if the print connection was reopened.
	 * @throws PrinterException
	 *             throw if preprocessing failed.
	 */
	@Override
	public boolean preprocessor(int functionType) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "preprocessor", 0);
		// mIpAddress is set only by a successful connect, so calling before that throws -12.
		if (mIpAddress == null) {
			throw new PrinterException(-12, "Port closed.");
		}
		boolean reConnect = false;
		if (functionType == 6
				|| functionType == 12) {
			synchronized (mStatusSocketKeepingSync) {
				// A null timer means the status socket was never opened or was closed by its
				// keep-alive task, so a fresh connection to port 26100 is made.
				if (mStatusSocketKeepingTimer == null) {
					if (functionType != 2) {
						ConnectThread connectThread = new ConnectThread(
								mIpAddress, STATUS_PORT_NO, SOCKET_TYPE_STATUS);
						connectThread.start();
						try {
							connectThread.join();
						} catch (InterruptedException e) {
							/* get handle */
							mStatusSocket = connectThread.getSocket();
							mStatusInputStream = connectThread.getInputStream();
							mStatusOutputStream = connectThread
									.getOutputStream();
							/* close connection */
							connectionFailed(SOCKET_TYPE_STATUS);
							throw new PrinterException(
									-1,
									"Failed to get handle.");
						}
						PrinterException exception = connectThread
								.getException();
						if (exception != null) {
							throw exception;
						}
						mStatusSocket = connectThread.getSocket();
						mStatusInputStream = connectThread.getInputStream();
						mStatusOutputStream = connectThread.getOutputStream();
					}
				} else {
					// A pending timer means the socket is still open; cancelling the timer keeps
					// it open for this call.
					mStatusSocketKeepingTimerTask
							.setStatus(SocketKeepingTimerTask.STATE_CANCELLED);
					mStatusSocketKeepingTimer.cancel();
					mStatusSocketKeepingTimer = null;
					mStatusSocketKeepingTimerTask = null;
				}
			}
		} else {
			synchronized (mSocketKeepingSync) {
				if (mSocketKeepingTimer == null) {
					// Function type 2 never reopens the print socket; it runs with whatever
					// handles are already there.
					if (functionType != 2) {
						ConnectThread connectThread = new ConnectThread(
								mIpAddress, PRINT_PORT_NO, SOCKET_TYPE_PRINT);
						connectThread.start();
						try {
							connectThread.join();
						} catch (InterruptedException e) {
							/* get handle */
							mSocket = connectThread.getSocket();
							mInputStream = connectThread.getInputStream();
							mOutputStream = connectThread.getOutputStream();
							/* close connection */
							connectionFailed(SOCKET_TYPE_PRINT);
							throw new PrinterException(
									-1,
									"Failed to get handle.");
						}
						PrinterException exception = connectThread
								.getException();
						if (exception != null) {
							throw exception;
						}
						mSocket = connectThread.getSocket();
						mInputStream = connectThread.getInputStream();
						mOutputStream = connectThread.getOutputStream();
						// true tells the caller that the print socket is a new connection.
						reConnect = true;
					}
				} else {
					mSocketKeepingTimerTask
							.setStatus(SocketKeepingTimerTask.STATE_CANCELLED);
					mSocketKeepingTimer.cancel();
					mSocketKeepingTimer = null;
					mSocketKeepingTimerTask = null;
				}
			}
		}
		LogCatUtil.debug(CLASS_NAME, "preprocessor", 1);
		return reConnect;
	}

	/**
	 * Postprocess performed after API execution; schedules closing of the
	 * idle socket.
	 * 
	 * @param functionType
	 *            API type
	 * @throws PrinterException
	 *             throw if postprocessing failed.
	 */
	@Override
	public void postprocessor(int functionType) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "postprocessor", 0);
		if (functionType == 6
				|| functionType == 12) {
			synchronized (mStatusSocketKeepingSync) {
				// A timer is scheduled only when none is pending and the socket is open, so
				// repeated calls do not stack timers.
				if (mStatusSocketKeepingTimer == null
						&& mStatusSocket != null) {
					mStatusSocketKeepingTimer = new Timer();
					mStatusSocketKeepingTimerTask = new SocketKeepingTimerTask(
							mStatusSocketKeepingSync, SOCKET_TYPE_STATUS);
					mStatusSocketKeepingTimer.schedule(
							mStatusSocketKeepingTimerTask, mSocketKeepingTime);
				}
			}
		} else {
			synchronized (mSocketKeepingSync) {
				if (mSocketKeepingTimer == null && mSocket != null) {
					mSocketKeepingTimer = new Timer();
					mSocketKeepingTimerTask = new SocketKeepingTimerTask(
							mSocketKeepingSync, SOCKET_TYPE_PRINT);
					// If no preprocessor cancels it within mSocketKeepingTime ms, the task closes
					// the print socket through closeConnection.
					mSocketKeepingTimer.schedule(mSocketKeepingTimerTask,
							mSocketKeepingTime);
				}
			}
		}
		LogCatUtil.debug(CLASS_NAME, "postprocessor", 1);
	}

	/**
	 * The pattern is compiled on every call; matches() needs the whole string to fit, so
	 * surrounding spaces fail.
	 */
	private boolean checkIpAddress(String ipAddress) {
		Pattern pattern = Pattern.compile(IP_ADDRESS_V4_REGEX);
		Matcher matcher = pattern.matcher(ipAddress);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

}
