/*
 * A sticky background service that, on every start command, makes sure the XMPP connection is up
 * on a worker thread. A disconnected connection is reconnected; a connected one is
 * re-authenticated when needed and then sent a raw packet. The static mContext exposes this
 * service to those helper calls.
 */
package com.ixberix.solralin.htyx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixberix.solralin.push.manager.XmppConnection;
import com.ixberix.solralin.push.manager.XmppManager;
import com.ixberix.solralin.tools.PhoneTools;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class PushService extends Service {
	public static final String ACTION = "com.ixberix.htyx.service.PushService";
	/**
	 * Assigned in both onCreate and onStartCommand so the worker thread always passes the live
	 * service instance.
	 */
	public static Context mContext = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mContext = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;
		String imei = PhoneTools.getPhoneInfo().getPhoneIMEI();
		// When no IMEI is available, no connection attempt is made.
		if (imei != null) {
			// 启动socket连接线程
			new Thread(new Runnable() {

				@Override
				public void run() {
					XMPPConnection connection = XmppConnection.getConnection(mContext);
					if (connection != null) {
						if (!connection.isConnected()) {
							XmppManager.ConnectServer(mContext);
						} else {
							if (!connection.isAuthenticated()) {
								XmppManager.ConnectServer(mContext);
							}
							try {
								// The packet's XML is the literal text returned here, and it is
								// written to the connection as is.
								connection.sendPacket(new Packet() {
									@Override
									public String toXML() {
										return "htyx";
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
