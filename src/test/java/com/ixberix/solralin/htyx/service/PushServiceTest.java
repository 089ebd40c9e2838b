/*
 * Tests the push service end to end against the backend and a local XMPP push server, which is
 * started once for the class and stopped after it. Before each test, the device gets a random IMEI
 * and the phone-state permission; the test then takes the PushService the application started at
 * startup, creates and starts it, and waits until its XMPP connection is authenticated. After each
 * test that connection is disconnected. The tests sign a fresh backend user in on the device and
 * then make the backend send a message or a follow. They check the resulting notification and the
 * intent it opens, or that an open chat refreshes instead of notifying.
 */
package com.ixberix.solralin.htyx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.bean.MessageBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.htyx.ui.FansActivity;
import com.ixberix.solralin.htyx.ui.SendMessageActivity;
import com.ixberix.solralin.push.manager.XmppConnection;
import com.ixberix.solralin.push.manager.XmppManager;

import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * Through the push server of stubs/prosody on 127.0.0.1:5222, which the backend names (its data file's "push");
 * started here when nothing listens there, and stopped after.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    @Rule public final TestRule backend = Backend.session();

    /** A new device each run, so no message stored on the push server by an earlier run reaches it. */
    private static final String IMEI = String.format("86%013d", new Random().nextLong() & 0xffffffffffL);
    private Application app;
    private NotificationManager notifications;

    @BeforeClass
    public static void startProsody() throws Exception {
        Backend.startPushServer();
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        Backend.stopPushServer();
    }

    @Before
    public void startPushServiceAsTheAppDoes() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // Granted before the service starts, so that reading the device id is not refused and
        // returns the IMEI set next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);

        // Takes the start that the application's own startup queued, instead of starting the
        // service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        XMPPConnection connection = XmppConnection.getConnection(app);
        // Tests must not send anything before this, because the push server only routes to the
        // device once the login as the IMEI has finished.
        Backend.waitFor(connection::isAuthenticated);
    }

    @After
    public void stopPush() throws Exception {
        // Ends this device's session on the push server so the next test logs in again.
        XmppConnection.getConnection(app).disconnect();
    }

    @Test
    public void serviceLogsInAsTheDevice() {
        // The service logs in as the IMEI at host localhost with the resource htyx.
        assertEquals(IMEI + "@localhost/htyx", XmppConnection.getConnection(app).getUser());
    }

    @Test
    public void messageToSignedInUserNotifiesAndOpensTheChatWithTheSender() throws Exception {
        String me = signIn("收信人");
        String sender = Backend.register("寄信人");
        Backend.send(sender, me, "你好");

        Backend.waitFor(() -> shadowOf(notifications).size() == 1);
        // The notification id is the sender's user id, so the lookup fails if any other id is
        // used.
        Notification n = shadowOf(notifications).getNotification(Integer.parseInt(sender));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SendMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(sender, open.getStringExtra(CommonData.INTENT_TO_ID));
        assertEquals(me, open.getStringExtra(CommonData.INTENT_USER_ID));
    }

    @Test
    public void messageIntoTheOpenChatRefreshesItInstead() throws Exception {
        String me = signIn("聊天中");
        String sender = Backend.register("对方");
        Intent chat = new Intent().putExtra(CommonData.INTENT_USER_ID, me).putExtra(CommonData.INTENT_TO_ID, sender);
        SendMessageActivity screen = Robolectric.buildActivity(SendMessageActivity.class, chat).setup().get();
        // The history load ends with this toast, so waiting for it keeps that empty load from
        // overwriting the list after the pushed message arrives.
        Backend.waitForToast("没有历史消息了");

        Backend.send(sender, me, "在吗");
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Backend.waitFor(() -> shows(list.getAdapter(), "在吗"));
        // A message for the open chat posts no notification; the last broadcast carries the
        // message action instead.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("android.intent.action.message", last(shadowOf(app).getBroadcastIntents()).getAction());
    }

    @Test
    public void followNotifiesTheFollowedDeviceAndOpensItsFans() throws Exception {
        String me = signIn("被关注");
        String fan = Backend.register("粉丝");
        Backend.follow(fan, me);

        Backend.waitFor(() -> shadowOf(notifications).size() == 1);
        // The follow notification's id is not checked here, so the only notification posted is
        // taken.
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FansActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(me, open.getStringExtra(CommonData.INTENT_USER_ID));
    }

    /** Signs a new user in on this device as the login screen does, binding the device to it. */
    private static String signIn(String nickname) throws Exception {
        LoginUserBean user = new LoginUserBean();
        // Backend.register answers the new user id as a string.
        user.setUserid(Integer.valueOf(Backend.register(nickname)));
        BaseApplication.setLoginUserBean(user);
        // Runs any main-thread work queued by the sign-in before the device is bound.
        shadowOf(Looper.getMainLooper()).idle();
        XmppManager.addXmmpTokenUser(RuntimeEnvironment.getApplication(), IMEI);
        // the request's two callbacks (start, answer) reach the main thread once the backend has answered
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        long end = System.currentTimeMillis() + 10_000;
        // Every 5 ms, runs one queued task if there is one and counts it, until two have run; the
        // assertion fails the test after 10 seconds. Any queued task counts, not only the two
        // callbacks.
        for (int delivered = 0; delivered < 2; Thread.sleep(5)) {
            assertTrue("AddAndroidtokenService not answered", System.currentTimeMillis() < end);
            if (queue.internalGetSize() > 0) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                delivered++;
            }
        }
        return user.getUserid().toString();
    }

    /**
     * Header or other non-MessageBean items are skipped; only a MessageBean whose text matches
     * counts.
     */
    private static boolean shows(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MessageBean && text.equals(((MessageBean) item).getMessage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws if no broadcast was sent.
     */
    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }
}
