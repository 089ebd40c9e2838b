/*
 * Tests the one-to-one chat screen against the test backend, with two registered users and the
 * first one signed in. open builds SendMessageActivity with the user, partner and nickname extras
 * and waits until the list holds the expected messages besides its header rows. Small helpers read
 * a row's message text, the stored string of open chat partners, which side a row sits on, and how
 * many receivers listen for the message push.
 */
package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.tools.UtilTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {
    private String me, friend;
    private SendMessageActivity chat;
    private ListView rows;

    @Rule public final TestRule backend = Backend.session();

    @Before
    public void twoUsers() throws Exception {
        me = Backend.register("阿明");
        // The long nickname is what the title cut is checked against.
        friend = Backend.register("住在河对岸的老朋友小林");
        Backend.signIn(me);
    }

    /** Opens the chat as JumpTools.JumpToSendMessage does and waits for the first page. */
    private void open(int expected) throws Exception {
        Intent intent = new Intent().putExtra(CommonData.INTENT_USER_ID, me).putExtra(CommonData.INTENT_TO_ID, friend)
                .putExtra(CommonData.INTENT_NICKNAME, "住在河对岸的老朋友小林");
        chat = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        rows = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The pull-to-refresh list adds header rows, so the adapter count is the messages plus
        // getHeaderViewsCount.
        Backend.waitFor(() -> rows.getAdapter().getCount() == expected + rows.getHeaderViewsCount());
    }

    private String text(int position) {
        return ((TextView) Backend.row(rows, position).findViewById(R.id.tvMessage)).getText().toString();
    }

    private String toids() {
        // The stored partner ids are checked as ,id, so a partner is found only as a whole
        // comma-wrapped entry.
        return UtilTools.getStringSharedPreferencesService(chat, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, "");
    }

    @Test
    public void openingShowsTheConversationOldestFirstUnderACutName() throws Exception {
        Backend.send(friend, me, "在吗");
        Backend.send(me, friend, "在的");
        open(2);
        // The nine-character prefix 住在河对岸的老朋友 is kept, and 小林 is replaced by an ellipsis.
        assertEquals("住在河对岸的老朋友...", ((TextView) chat.findViewById(R.id.tvCenterTitle)).getText().toString());
        assertEquals("在吗", text(0));
        assertEquals("在的", text(1));
        assertTrue(toids().contains("," + friend + ","));
        // Exactly one receiver for the message push is registered while the chat is open.
        assertEquals(1, listening());
    }

    @Test
    public void pullingDownAddsOlderPagesUntilNoneAreLeft() throws Exception {
        for (int i = 1; i <= 25; i++) {
            Backend.send(friend, me, "第" + i + "条");
        }
        // With 25 messages the first page holds the newest 20, 第6条 to 第25条, shown oldest first.
        open(20);
        assertEquals("第6条", text(0));
        String service = CommonRequestUrl.GetMessageService;
        // Points the static service URL at a local address the request is expected to fail
        // against, and restores it in finally so later requests and tests see the real one.
        CommonRequestUrl.GetMessageService = "http://127.0.0.1:9/x";
        try {
            scrollToTop();
            Backend.pullDown(chat.findViewById(R.id.pull_refresh_list));
            Backend.waitForToast("网络错误");
        } finally {
            CommonRequestUrl.GetMessageService = service;
        }
        scrollToTop();
        Backend.pullDown(chat.findViewById(R.id.pull_refresh_list));
        // After the failure the next pull still loads the remaining five, so 20 plus 5 gives 25
        // rows, with 第1条 first and 第25条 at index 24.
        Backend.waitFor(() -> rows.getAdapter().getCount() == 25 + rows.getHeaderViewsCount());
        assertEquals("第1条", text(0));
        assertEquals("第25条", text(24));

        scrollToTop();
        Backend.pullDown(chat.findViewById(R.id.pull_refresh_list));
        // A third pull finds nothing older and leaves the count at 25.
        Backend.waitForToast("没有历史消息了");
        assertEquals(25 + rows.getHeaderViewsCount(), rows.getAdapter().getCount());
    }

    @Test
    public void sendingRefusesAnEmptyMessageAndAppendsASentOne() throws Exception {
        Backend.send(friend, me, "晚上吃什么");
        open(1);
        EditText field = chat.findViewById(R.id.etMessage);
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());

        field.setText("饺子");
        chat.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(() -> rows.getAdapter().getCount() == 2 + rows.getHeaderViewsCount());
        assertEquals("饺子", text(1));
        assertEquals("", field.getText().toString());
        // The message is read back from the partner's side, where the newest entry comes first
        // while the screen shows it last.
        JSONObject theirs = Backend.call("GetMessageService", new JSONObject().put("userid", friend).put("toid", me));
        assertEquals("饺子", theirs.getJSONArray("list").getJSONObject(0).getString("message"));
    }

    @Test
    public void avatarsOpenProfilesAndAnOkFromOwnClosesTheChat() throws Exception {
        Backend.send(friend, me, "看我的新作品");
        Backend.send(me, friend, "好的");
        open(2);
        ShadowActivity shadow = shadowOf(chat);
        // The partner's rows sit on the left and the user's own rows on the right.
        assertEquals(Gravity.LEFT, side(0));
        assertEquals(Gravity.RIGHT, side(1));

        Backend.row(rows, 0).findViewById(R.id.ivFacePic).performClick();
        Intent theirs = shadow.getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), theirs.getComponent().getClassName());
        assertEquals(friend, theirs.getStringExtra(CommonData.INTENT_USER_ID));

        Backend.row(rows, 1).findViewById(R.id.ivFacePic).performClick();
        ShadowActivity.IntentForResult mine = shadow.getNextStartedActivityForResult();
        assertEquals(me, mine.intent.getStringExtra(CommonData.INTENT_USER_ID));
        // The user's own profile is started for a result with request code 6, and an OK result
        // from it closes the chat.
        assertEquals(6, mine.requestCode);
        assertFalse(chat.isFinishing());
        shadow.receiveResult(mine.intent, Activity.RESULT_OK, null);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void leavingForgetsThePartnerAndOpensMainWhenItIsNotRunning() throws Exception {
        open(0);
        // No main screen runs in this test, so leaving starts MainTabActivity and also drops the
        // partner from the stored ids.
        chat.findViewById(R.id.btnLeft).performClick();
        assertTrue(chat.isFinishing());
        assertFalse(toids().contains("," + friend + ","));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // A second chat is opened to check that the back key takes the same path and also
        // unregisters the push receiver.
        open(0);
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
        assertFalse(toids().contains("," + friend + ","));
        assertEquals(0, listening());
    }

    @Test
    public void anUnknownPartnerIsReportedAndTheTextKept() throws Exception {
        // An id the backend knows no user for.
        friend = "999999";
        Intent intent = new Intent().putExtra(CommonData.INTENT_USER_ID, me).putExtra(CommonData.INTENT_TO_ID, friend);
        chat = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        Backend.waitForToast("该用户不存在");
        // Clearing the toasts makes the second wait see a new toast rather than the first one.
        ShadowToast.reset();
        EditText field = chat.findViewById(R.id.etMessage);
        field.setText("有人吗");
        chat.findViewById(R.id.btnSend).performClick();
        Backend.waitForToast("该用户不存在");
        // A send refused for an unknown partner leaves the typed text in the field.
        assertEquals("有人吗", field.getText().toString());
    }

    /** Where row i's bubble and avatar sit: Gravity.LEFT or Gravity.RIGHT. */
    private int side(int i) {
        View face = Backend.row(rows, i).findViewById(R.id.ivFacePic);
        // Masking keeps only the horizontal part of the row layout's gravity.
        return ((LinearLayout) face.getParent()).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /** Receivers waiting for the message push that refreshes an open chat. */
    private static long listening() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("android.intent.action.message")).count();
    }

    /** The user scrolls the list back to its first row. */
    private void scrollToTop() {
        while (rows.getFirstVisiblePosition() > 0) {
            // Each step scrolls up by one list height until the first row is visible.
            rows.scrollListBy(-rows.getHeight());
        }
    }
}
