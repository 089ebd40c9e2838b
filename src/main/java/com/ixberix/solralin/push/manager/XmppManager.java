/*
 * Drives the push connection that XmppConnection supplies. ConnectServer attaches a chat listener
 * once per connection, then connects and logs in, creating the account first if needed.
 * addXmmpTokenUser separately reports the device to the backend. The state shared across calls is
 * static: the connection already carrying the listener and the context used for notifications.
 */
package com.ixberix.solralin.push.manager;

import android.content.Context;

import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.NotifyTools;
import com.ixberix.solralin.tools.PhoneTools;
import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

/**
 * Signs this device in to the push server and binds it to the signed-in user at the backend.
 */
public class XmppManager {
	private static final String RESOURCE = "htyx";
	/**
	 * The connection that already has the packet listener. It is compared by identity, so repeated
	 * ConnectServer calls on the same connection never add a second listener and show each push
	 * twice.
	 */
	private static XMPPConnection listening;
	/** Where pushes are shown: the context of the latest ConnectServer call. */
	private static Context mContext;

	/**
	 * Connects and logs in as the device (account and password: its IMEI), registering the account
	 * the first time; every chat message's body goes to NotifyTools.showPushNotify.
	 */
	public static synchronized void ConnectServer(Context context) {
		// The listener reads this field when a message arrives, not when it was added, and the
		// application context outlives any activity.
		mContext = context.getApplicationContext();
		String imei = PhoneTools.getPhoneInfo().getPhoneIMEI();
		XMPPConnection connection = XmppConnection.getConnection(context);
		// Returns without retrying, because the IMEI is both the account name and the password and
		// nothing can log in without it.
		if (imei == null || connection == null) {
			return;
		}
		try {
			if (listening != connection) {
				// Added before connect and login, so messages that arrive right after login
				// already reach it.
				connection.addPacketListener(new PacketListener() {
					@Override
					public void processPacket(Packet packet) {
						// The cast holds because the MessageTypeFilter lets only chat Message
						// packets through.
						String body = ((Message) packet).getBody();
						if (body != null) {
							try {
								NotifyTools.showPushNotify(mContext, body);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new MessageTypeFilter(Message.Type.chat));
				listening = connection;
			}
			if (!connection.isConnected()) {
				connection.connect();
			}
			if (!connection.isAuthenticated()) {
				try {
					AccountManager.getInstance(connection).createAccount(imei, imei);
				} catch (XMPPErrorException e) {
					// conflict: registered the first time already
				}
				// Any createAccount failure other than XMPPErrorException goes to the outer catch,
				// so login is not tried.
				connection.login(imei, imei, RESOURCE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the backend that this device now belongs to the signed-in user (BaseRequestPost adds
	 * the userid), or to nobody when no one is signed in.
	 */
	public static void addXmmpTokenUser(Context context, String imei) {
		try {
			JSONObject params = new JSONObject();
			params.put("imei", imei);
			// Both callbacks are empty, so a failed report is neither retried nor shown.
			new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			}).execute(CommonRequestUrl.AddAndroidtokenService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
