// Stand-in for the app's backend (HtyxService): the hook through which it pushes to a user's devices.
package htyxservice;

import java.util.List;

import org.json.JSONObject;

/**
 * Called while the backend handles a request, right after it stores a private message
 * (payload type "message") or a follow (type "singlenews", actiontype "4"). {@code devices}
 * are the device ids (IMEIs) that AddAndroidtokenService last bound to {@code userid}; the
 * payload is what NotifyTools.showPushNotify reads.
 */
public interface Push {
	Push NONE = (userid, devices, payload) -> { };

	void send(String userid, List<String> devices, JSONObject payload);
}
