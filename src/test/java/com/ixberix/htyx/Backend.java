/*
 * Gives tests one place to reach the backend replacement. It starts that server and, when needed,
 * an external push server, and it posts JSON to the server's services to create users, follows,
 * messages and works. It also drives views with synthetic touches and runs the main looper until a
 * condition holds. url() must run before any service call, and call and session() make sure it
 * does.
 */
package com.ixberix.htyx;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.tools.UtilTools;

import htyxservice.HtyxServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowToast;

/** The backend replacement for tests: one server per JVM on a free port, which the app is pointed at. */
public class Backend {
    /**
     * The counter behind the phone numbers: the first call gives 13900000001.
     */
    private static final AtomicInteger USERS = new AtomicInteger();
    private static boolean started, startedPushServer;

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
            // Set after a BindException too, so later calls in this copy of the class do not try
            // again.
            started = true;
        }
        return System.getProperty("htyx.server");
    }

    /** Starts the push server of stubs/prosody (Debian's prosody) when nothing listens on 127.0.0.1:5222. */
    public static void startPushServer() throws Exception {
        if (!pushServerListens()) { // prosody -D returns once it listens
            // This is the folder whose prosody.pid file stopPushServer reads.
            new File("/tmp/htyx-prosody").mkdirs();
            new ProcessBuilder("prosody", "-D", "--config", "stubs/prosody/prosody.cfg.lua").inheritIO().start().waitFor();
            // Marked only when this JVM started the server, so a server that was already running
            // is left alone on stop.
            startedPushServer = true;
        }
    }

    /** Stops the push server if startPushServer started it. */
    public static void stopPushServer() throws Exception {
        if (startedPushServer) {
            // If the process has already gone, ifPresent skips the destroy.
            ProcessHandle.of(Long.parseLong(Files.readString(Path.of("/tmp/htyx-prosody/prosody.pid")).trim()))
                    .ifPresent(ProcessHandle::destroy);
            // Polls every 100 ms, with no limit, until the port refuses connections.
            while (pushServerListens()) {
                Thread.sleep(100);
            }
            startedPushServer = false;
        }
    }

    private static boolean pushServerListens() {
        try (Socket s = new Socket()) {
            // Any connect failure, including the 2,000 ms timeout, counts as not listening; the
            // socket is closed either way.
            s.connect(new InetSocketAddress("127.0.0.1", 5222), 2000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A test's frame, as a @Rule: the backend runs before it, and nobody is signed in before or after it (the
     * signed-in user is static and would outlive the test).
     */
    public static TestRule session() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                url();
                BaseApplication.setLoginUserBean(null);
            }

            @Override
            protected void after() {
                BaseApplication.setLoginUserBean(null);
            }
        };
    }

    /** Posts params as JSON to a service, as the app does, and answers the reply. */
    public static JSONObject call(String service, JSONObject params) throws Exception {
        // Setting doOutput and writing a body turns the request into a POST; an error status makes
        // getInputStream throw, which fails the test.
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
        JSONObject user;
        do { // each sandbox (graphics mode, qualifiers, ...) counts in its own copy of this class
            // Eleven digits: 139 followed by the counter padded to eight, so the seventh call
            // gives 13900000007.
            String phone = String.format("139%08d", USERS.incrementAndGet());
            user = call("RegisterService", new JSONObject().put("username", phone).put("password", "secret1")
                    .put("nickname", nickname));
        } while ("该手机号已注册".equals(user.optString("message")));
        return user.getString("userid");
    }

    /** Signs the user in with its own record, as the login screen does with its answer. */
    public static void signIn(String userid) throws Exception {
        UtilTools.setLoginUserBean(call("GetUserinfoService", new JSONObject().put("userid", userid).put("otherid", userid)));
    }

    /** who follows whom, as the follow button posts it. */
    public static void follow(String who, String whom) throws Exception {
        call("AddAttentionService", new JSONObject().put("userid", who).put("toid", whom));
    }

    /** Sends a private message, as the chat screen posts it. */
    public static void send(String from, String to, String text) throws Exception {
        JSONObject answer = call("AddMessageService", new JSONObject().put("userid", from).put("toid", to).put("message", text));
        // Any result other than "1" fails the test.
        assertEquals("1", answer.getString("result"));
    }

    /** Publishes a work of one picture (files/<title>_40x30.jpg) in the given classes ("1{$}12"), as the app posts it; answers its id. */
    public static String publish(String userid, String title, String newsclassid) throws Exception {
        return call("AddUploadnewsService", new JSONObject().put("userid", userid).put("title", title).put("summary", "")
                .put("newsclassid", newsclassid).put("picurl", url() + "files/" + title + "_40x30.jpg")).getString("newsid");
    }

    /** Pulls a pull-to-refresh view down and lets go, as a finger does (DOWN at y 50, MOVEs, UP at y 300). */
    public static void pullDown(View v) {
        drag(v, 50, 300);
    }

    /** Drags a finger upwards over a view (DOWN at y 300, MOVEs, UP at y 50). */
    public static void dragUp(View v) {
        drag(v, 300, 50);
    }

    /** Pulls a scroll view down, then lifts a finger at its end before the pull's answer. */
    public static void pullThenLiftAtEnd(PullToRefreshScrollView pull) {
        pullDown(pull);
        ScrollView scroll = pull.getRefreshableView();
        // ScrollView.scrollTo clamps to the scroll range, so scrolling by the child's full height
        // lands at the bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        dragUp(scroll);
    }

    private static void drag(View v, int from, int to) {
        long t = SystemClock.uptimeMillis();
        // All events share one down time and keep x at 10. y moves in five integer steps 10 ms
        // apart, so a drag from 50 to 300 gives 100, 150, 200, 250 and 300, and the UP comes at 60
        // ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit; each round sleeps 10 ms so background threads can post their
        // results, then runs what the main looper holds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Checked only while the condition is false, so a condition that already holds returns
            // without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast that was shown and then covered
        // by another is missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Row i of a list, below its headers. */
    public static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter (a null convertView) rather than using the one
        // on screen; with one header, row 0 is adapter position 1.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }
}
