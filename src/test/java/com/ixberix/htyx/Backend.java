package com.ixberix.htyx;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.solralin.xutils.RecordingCallBack;

import htyxservice.HtyxServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** The backend replacement for tests: one server per JVM on a free port, which the app is pointed at. */
public class Backend {
    private static final AtomicInteger USERS = new AtomicInteger();
    private static boolean started;

    /**
     * Starts the server once per JVM at the port the build reserved (htyx.port; the build also points the
     * app's htyx.server there) and answers that address.
     */
    public static synchronized String url() throws Exception {
        if (!started) {
            try {
                HtyxServer.start(Integer.getInteger("htyx.port"));
            } catch (BindException startedByAnotherSandbox) {
                // Robolectric loads this class once per sandbox; the first one's server serves them all.
            }
            started = true;
        }
        return System.getProperty("htyx.server");
    }

    /** Posts params as JSON to a service, as the app does, and answers the reply. */
    public static JSONObject call(String service, JSONObject params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + "HtyxService/" + service).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(params.toString().getBytes(UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    /** Registers a user with a fresh phone number and answers its userid. */
    public static String register(String nickname) throws Exception {
        String phone = String.format("139%08d", USERS.incrementAndGet());
        return call("RegisterService", new JSONObject().put("username", phone).put("password", "secret1")
                .put("nickname", nickname)).getString("userid");
    }

    /** Runs the main looper until the condition holds (ten seconds at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        RecordingCallBack.idleUntil(condition);
    }
}
