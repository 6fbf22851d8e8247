/*
 * Keeps one TCP connection to a server and polls it on a background thread. start() first runs
 * create(), which builds the Handler and starts the poll thread, and then calls DoConnect, which
 * does nothing here. connect() opens the socket and wraps its streams once CheckNetwork passes. On
 * each pass, once socket and inStream are set, the thread calls ParsePkt and posts msg_SockRecv to
 * the Handler; a failure waits 3 s and calls DoConnect while bReConnect is true. connect() writes
 * socket and both streams and the poll thread reads them, and close() interrupts the thread before
 * closing the socket.
 */
package net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class TcpSession {
	/**
	 * Message.what value the poll thread posts after each ParsePkt call; this is the only value
	 * the handler matches.
	 */
	protected final int msg_SockRecv = 0x1234;

	protected Activity activity;
	protected Handler handler;

	protected Runnable runnable;
	protected Thread thread;

	/**
	 * While true, the poll thread calls DoConnect after a failed ParsePkt.
	 */
	protected boolean bReConnect = true;

	protected Socket socket;
	protected InetAddress m_serverAddr;
	protected int m_port;

	//socket流处理
	protected SockByteArrayOutputStream outStream;
	protected SockByteArrayInputStream inStream;

	public TcpSession(Activity activity_) {
		activity = activity_;
	}

	public void create() {
		// The no-argument Handler binds to the Looper of the thread that calls create(), so
		// create() must run on a thread that has one; handleMessage then runs on that thread and
		// only logs.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case msg_SockRecv:
						Log.i("LOG", "msg_SockRecv ");
						break;
					default:
						break;
				}
			}
		};

		runnable = new Runnable() {
			public void run() {
				try {
					for (; ; ) {
						// Thread.interrupted() clears the flag as it reads it. An interrupt during
						// either sleep instead throws InterruptedException, which leaves the loop
						// through the outer catch.
						if (!Thread.interrupted()) {
							// Until connect() has set socket and inStream, each pass only sleeps 3
							// s.
							if (socket != null && (socket.isConnected() && GetInStream() != null)) {
								try {
									//接收数据到socket输入流
									//socket收到数据后, Do Something
									ParsePkt();

									//发送接收到数据的消息,用于处理数据
									Message message = new Message();
									message.what = msg_SockRecv; //消息(一个整型值)
									handler.sendMessage(message);
								} catch (Exception e) {
									Log.e("TcpSession::run", "S: Error", e);
									// Waits 3 s before reconnecting so that a dead link is not
									// retried in a tight loop.
									Thread.sleep(3000);
									if (bReConnect)
										DoConnect();

								}
							} else {
								Thread.sleep(3000);
							}
						} else {
							break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * The poll thread calls this on every pass; any exception it throws leads to the 3 s wait and
	 * DoConnect.
	 */
	public void ParsePkt() throws IOException {
	}

	public void start() {
		create();
		DoConnect();
	}

	public void DoConnect() {

	}

	public boolean isEmulator() {
		TelephonyManager tm = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		String imei = tm.getDeviceId();
		// A null device ID, or one equal to the fixed literal compared here, counts as an
		// emulator.
		if (imei == null || imei.equals("000000000000000")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean HasNetwork() {
		boolean isConnected;

		// On an emulator the connectivity check is skipped and the network counts as present.
		if (!isEmulator()) {
			ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

			// A null active network means there is no connection at all.
			isConnected = activeNetInfo != null && activeNetInfo.isAvailable();
		} else {
			isConnected = true;
		}

		return isConnected;
	}

	ProgressDialog prjDlg;

	/**
	 * Any earlier dialog is dismissed first, so prjDlg holds at most one. Cancel finishes the
	 * activity; the second button opens wireless settings. Each way out, the back key too, clears
	 * prjDlg.
	 */
	public void ShowProgressDlg(String Title, String info) {
		if (prjDlg != null) {
			prjDlg.dismiss();
			prjDlg = null;
		}

		prjDlg = new ProgressDialog(activity);
		prjDlg.setTitle(Title);
		prjDlg.setMessage(info);
		prjDlg.setIndeterminate(true);
		prjDlg.setButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prjDlg.dismiss();
				prjDlg = null;

				activity.finish();
			}
		});

		// The back key or a touch outside cancels the dialog without a button.
		prjDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (prjDlg == dialog)
					prjDlg = null;
			}
		});

		prjDlg.setButton2("Network Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 0);
				prjDlg.dismiss();
				prjDlg = null;
			}
		});

		prjDlg.show();
	}

	public boolean CheckNetwork() {
		boolean isRtn = false;

		// While a dialog is open, this returns false without checking, so repeated calls do not
		// stack dialogs.
		if (prjDlg == null) {
			isRtn = HasNetwork();
			if (!isRtn) {
				ShowProgressDlg("Network not Available!", "Network not Available!");
			} else {
				isRtn = true;
			}
		}

		return isRtn;
	}

	public void SetServerAddr(String ip_, int port_) {
		try {
			m_serverAddr = InetAddress.getByName(ip_);
		} catch (IOException e) {

		}

		m_port = port_;
	}

	public boolean connect() throws IOException {
		boolean bReturn = false;

		if (CheckNetwork()) {
			// The Socket constructor connects at once and throws IOException on failure, which
			// leaves the streams unchanged.
			socket = new Socket(m_serverAddr, m_port);
			outStream = new SockByteArrayOutputStream(socket.getOutputStream());
			inStream = new SockByteArrayInputStream(socket.getInputStream());

			bReturn = true;
		}

		return bReturn;
	}

	public void close() throws IOException {
		if (thread != null)
			thread.interrupt();
		socket.close();
	}

	public SockByteArrayOutputStream GetOutStream() {
		return outStream;
	}

	public SockByteArrayInputStream GetInStream() {
		return inStream;
	}
}
