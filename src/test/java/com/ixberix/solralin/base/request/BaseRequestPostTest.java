/*
 * Tests that BaseRequestPost sends its JSON body with the signed-in user's id. A local HttpServer
 * records the body of each request and answers {"result":"1"}. Each test fires one request and
 * waits until the RecordingCallBack holds two events, start and outcome, before checking the
 * recorded body or the events. Setup signs in user 7 and starts the server; teardown stops the
 * server and clears the user.
 */
package com.ixberix.solralin.base.request;

import static com.ixberix.htyx.Backend.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.bean.LoginUserBean;
import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.RecordingCallBack;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseRequestPostTest {
    private HttpServer server;
    /**
     * The handler runs on the server's own thread, so the body is passed to the test thread
     * through an atomic reference.
     */
    private final AtomicReference<String> received = new AtomicReference<>();
    private final RecordingCallBack callBack = new RecordingCallBack();

    @Before
    public void signIn() throws Exception {
        LoginUserBean user = new LoginUserBean();
        user.setUserid(7);
        BaseApplication.setLoginUserBean(user);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/HtyxService/AddSupportService", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] answer = "{\"result\":\"1\"}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void signOut() {
        server.stop(0);
        BaseApplication.setLoginUserBean(null);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/HtyxService/AddSupportService";
    }

    @Test
    public void addsTheSignedInUserid() throws Exception {
        new BaseRequestPost(new HttpUtils(), callBack).execute(url(), new JSONObject().put("newsid", "12"));
        // The second event only arrives after the server has answered, so by then the handler has
        // already stored the body.
        waitFor(() -> callBack.events.size() == 2);

        // The caller put no userid, so the signed-in user's 7 is added, and it is sent as a number
        // because getInt reads it.
        assertEquals(7, new JSONObject(received.get()).getInt("userid"));
    }

    @Test
    public void keepsTheUseridTheCallerPut() throws Exception {
        new BaseRequestPost(new HttpUtils(), callBack).execute(url(), new JSONObject().put("userid", "3"));
        waitFor(() -> callBack.events.size() == 2);

        // The caller's string "3" stays in place of the signed-in 7.
        assertEquals("3", new JSONObject(received.get()).getString("userid"));
    }

    @Test
    public void failsWhenNothingListens() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port with nothing listening on it, so
        // the request is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        new BaseRequestPost(new HttpUtils(), callBack).execute("http://127.0.0.1:" + port + "/", new JSONObject());
        waitFor(() -> callBack.events.size() == 2);

        // Each event names the callback and the thread it ran on, so both start and failure must
        // be delivered on main.
        assertEquals(Arrays.asList("start main", "failure main"), callBack.events);
    }
}
