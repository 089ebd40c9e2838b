/*
 * Lazily builds one shared XMPP connection from server details fetched over HTTP. The static field
 * is set only after the request, the parse and the configuration have all succeeded, so any
 * failure leaves it null and the next getConnection call starts over. synchronized keeps two
 * callers from fetching and building two connections.
 */
package com.ixberix.solralin.push.manager;

import android.content.Context;

import com.ixberix.solralin.common.CommonRequestUrl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;

/**
 * The one connection to the push server (XMPP), at the host, port and domain that the backend's
 * GetPushServerinfoService answers.
 */
public class XmppConnection {
	private static XMPPConnection connection;

	/**
	 * Created on first use, not yet connected: XmppManager.ConnectServer connects it. Asks the
	 * backend first, on the caller's thread; null when the backend can't be asked (the next call
	 * asks again).
	 */
	public static synchronized XMPPConnection getConnection(Context context) {
		if (connection == null) {
			try {
				HttpURLConnection http = (HttpURLConnection) new URL(
						CommonRequestUrl.GetPushServerinfoService).openConnection();
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", "application/json");
				// Turning on output and writing a body makes this a POST whose body is an empty
				// JSON object.
				http.getOutputStream().write("{}".getBytes("UTF-8"));
				// The \A delimiter makes Scanner read the whole response as one token. An empty
				// body or a missing host, port or domain throws here, and the catch leaves
				// connection null.
				JSONObject info = new JSONObject(new Scanner(http.getInputStream(), "UTF-8")
						.useDelimiter("\\A").next());
				ConnectionConfiguration config = new ConnectionConfiguration(
						info.getString("host"), info.getInt("port"), info.getString("domain"));
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				connection = new XMPPTCPConnection(config);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return connection;
	}
}
