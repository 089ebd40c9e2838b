// Stand-in for the app's backend (HtyxService): its Push through the push server (XMPP, the prosody of stubs/prosody).
package htyxservice;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;

/**
 * Logs in to the push server as "htyxservice" (registered in band the first time) and sends each
 * payload as the body of a chat message to {@code <device>@<domain>}, on its own thread, at the
 * server's host, port and domain (the backend's push setting, see HtyxServer.start).
 */
class XmppPush implements Push {
	private static final String ACCOUNT = "htyxservice";
	private final ConnectionConfiguration config;
	private final String resource;
	private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "htyx-push");
		t.setDaemon(true);
		return t;
	});
	private XMPPTCPConnection connection;

	XmppPush(JSONObject server, String resource) {
		config = new ConnectionConfiguration(server.optString("host"), server.optInt("port"), server.optString("domain"));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		this.resource = resource;
	}

	/** Connects and logs in, registering the account in band the first time; throws when the server can't be reached. */
	synchronized XMPPTCPConnection connected() throws Exception {
		if (connection == null || !connection.isConnected()) {
			connection = new XMPPTCPConnection(config);
			connection.connect();
		}
		if (!connection.isAuthenticated()) {
			try {
				AccountManager.getInstance(connection).createAccount(ACCOUNT, ACCOUNT);
			} catch (XMPPErrorException e) {
				// conflict: registered the first time already
			}
			connection.login(ACCOUNT, ACCOUNT, resource);
		}
		return connection;
	}

	@Override
	public void send(String userid, List<String> devices, JSONObject payload) {
		if (devices.isEmpty()) { // nobody to reach: no need to connect
			return;
		}
		String body = payload.toString();
		sender.execute(() -> {
			try {
				XMPPTCPConnection c = connected();
				for (String device : devices) {
					Message m = new Message(device + "@" + config.getServiceName(), Message.Type.chat);
					m.setBody(body);
					c.sendPacket(m);
				}
			} catch (Exception e) {
				System.err.println("push to user " + userid + " not sent: " + e);
			}
		});
	}

	synchronized void close() {
		sender.shutdown();
		try {
			if (connection != null && connection.isConnected()) {
				connection.disconnect();
			}
		} catch (Exception e) {
			// already gone
		}
	}
}
