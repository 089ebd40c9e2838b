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
 * payload as the body of a chat message to {@code <device>@<domain>}, on its own thread. The
 * address is the setting {@code htyx.push} (host:port/domain, as for the app), else the data
 * file's "push" entry.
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
		String host = server.optString("host", "127.0.0.1"), domain = server.optString("domain", null);
		int port = server.optInt("port", 5222);
		String setting = System.getProperty("htyx.push");
		if (setting != null) {
			String[] a = setting.split("/", 2);
			domain = a.length > 1 ? a[1] : null;
			host = a[0].split(":")[0];
			port = a[0].contains(":") ? Integer.parseInt(a[0].split(":")[1]) : 5222;
		}
		config = new ConnectionConfiguration(host, port, domain != null ? domain : host);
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
