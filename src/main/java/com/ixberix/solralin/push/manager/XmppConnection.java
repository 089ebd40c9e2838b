package com.ixberix.solralin.push.manager;

import android.content.Context;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * The one connection to the push server (XMPP). Its address is the setting htyx.push, as
 * host:port/domain; the port defaults to 5222 and the domain to the host.
 */
public class XmppConnection {
	public static String SERVER = System.getProperty("htyx.push", "m.newsapp.example:5222");

	private static XMPPConnection connection;

	/**
	 * Created on first use, not yet connected: XmppManager.ConnectServer connects it.
	 */
	public static synchronized XMPPConnection getConnection(Context context) {
		if (connection == null) {
			String host = SERVER;
			String domain = null;
			int port = 5222;
			if (host.contains("/")) {
				domain = host.substring(host.indexOf('/') + 1);
				host = host.substring(0, host.indexOf('/'));
			}
			if (host.contains(":")) {
				port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
				host = host.substring(0, host.indexOf(':'));
			}
			ConnectionConfiguration config = new ConnectionConfiguration(host,
					port, domain != null ? domain : host);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connection = new XMPPTCPConnection(config);
		}
		return connection;
	}
}
