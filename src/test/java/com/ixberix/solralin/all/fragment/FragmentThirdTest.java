/*
 * Tests the messages tab's four pages: notifications, inbox, comments on my works, and the
 * activity of followed users. messagesTab signs a user in, starts MainTabActivity, taps rbThree
 * and returns the third host. page taps tab i and waits until the pager's shown page holds a list
 * of exactly n data rows. Data reach the backend through real screens (the profile's follow label,
 * the chat's send button, the home feed's like and collect labels) or through direct
 * AddActionService calls for comments. Tests then check row texts, unread marks, started intents
 * and server state.
 */
package com.ixberix.solralin.all.fragment;

import static com.ixberix.htyx.Backend.row;
import static com.ixberix.htyx.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.htyx.ui.MainTabActivity;
import com.ixberix.solralin.htyx.ui.SendMessageActivity;
import com.ixberix.solralin.htyx.ui.ShowPicsActivity;
import com.ixberix.solralin.htyx.ui.UserCenterActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The messages tab: notifications, inbox, comments on my works and the activity of those I follow. */
@RunWith(RobolectricTestRunner.class)
public class FragmentThirdTest {
    @Rule public final TestRule backend = Backend.session();
    private MainTabActivity main;

    /** Signs in, starts the app's main screen and taps its third tab. */
    private View messagesTab(String userid) throws Exception {
        signIn(userid);
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.rbThree).performClick();
        return main.findViewById(R.id.fragement_third);
    }

    /** The list of the tab's page i, selected by its tab, once it holds n rows. */
    private static ListView page(View tab, int i, int n) throws Exception {
        ScrollingTabsView tabs = tab.findViewById(R.id.scrolling_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        // shown is called again on every poll because the pager's shown page can change while it
        // settles. Header and footer counts are added, so n counts data rows only.
        Backend.waitFor(() -> (list[0] = shown(tab.findViewById(R.id.mpager))) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getCount() == n + list[0].getHeaderViewsCount() + list[0].getFooterViewsCount());
        return list[0];
    }

    private static ListView shown(ViewGroup pager) {
        for (int c = 0; c < pager.getChildCount(); c++) {
            View p = pager.getChildAt(c);
            // A page is shown when its left edge equals the pager's scroll x. For example, width
            // 1080 and scroll x 1080 pick the child whose left is 1080. The width check rejects an
            // unlaid-out pager, where every left would be 0.
            if (p.getLeft() == pager.getScrollX() && pager.getWidth() > 0) {
                return ((PullToRefreshListView) p.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            }
        }
        // Returning null keeps the wait polling.
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Follows a user from their profile, as the follow label there does. */
    private static void follow(String star) throws Exception {
        Intent intent = new Intent().putExtra(CommonData.INTENT_USER_ID, star);
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        TextView label = centre.findViewById(R.id.tvRightHint);
        // Waiting for the follow label text means the profile has loaded before the tap. The
        // second wait confirms the server accepted the follow.
        Backend.waitFor(() -> "关注".equals(label.getText().toString()));
        label.performClick();
        Backend.waitFor(() -> "取消关注".equals(label.getText().toString()));
    }

    /** Sends a message from the chat screen, as the user does. */
    private static void message(String from, String to, String text) throws Exception {
        Intent intent = new Intent().putExtra(CommonData.INTENT_USER_ID, from).putExtra(CommonData.INTENT_TO_ID, to);
        SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        TextView field = chat.findViewById(R.id.etMessage);
        field.setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        // The send handler empties the field, which is taken as the sign that the message went
        // out.
        Backend.waitFor(() -> field.getText().length() == 0);
    }

    @Test
    public void notificationsShowOthersLikesCollectsAndFollows() throws Exception {
        String star = Backend.register("被关注的人");
        String fan = Backend.register("热心粉丝");
        Backend.publish(star, "雪后故宫", "");

        // The fan likes and collects the work in the home feed, then follows its author from the profile.
        signIn(fan);
        View home = Robolectric.buildActivity(MainTabActivity.class).setup().get().findViewById(R.id.fragement_first);
        ListView feed = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Backend.waitFor(() -> feed.getAdapter().getCount() > 2);
        int at = 0;
        // at counts from 0 while reading item at+1 to skip the header, so at matches Backend.row's
        // index. For example, a work at adapter item 3 gives at = 2.
        while (!"雪后故宫".equals(((HArticleBean) feed.getAdapter().getItem(at + 1)).getActiontitle())) {
            at++;
        }
        ListView pics = row(feed, at).findViewById(R.id.lvPicContent);
        View pic = pics.getAdapter().getView(0, null, pics);
        pic.findViewById(R.id.tvZhanNum).performClick();
        pic.findViewById(R.id.tvCollectNum).performClick();
        // Both counts must reach "1" before the follow, so the backend holds the like, the collect
        // and then the follow.
        Backend.waitFor(() -> "1".equals(text(pic, R.id.tvZhanNum)) && "1".equals(text(pic, R.id.tvCollectNum)));
        follow(star);

        // Exactly 3 notifications: the like, the collect and the follow. They are compared as a
        // set because their order is not asserted.
        ListView notes = page(messagesTab(star), 0, 3);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            View r = row(notes, i);
            assertEquals("热心粉丝", text(r, R.id.tvName));
            seen.add(text(r, R.id.tvActionType) + text(r, R.id.tvUserOther));
        }
        assertEquals(Set.of("关注了你", "收藏了雪后故宫", "称赞了雪后故宫"), seen);
    }

    @Test
    public void notificationsPageOnAfterAFailedPull() throws Exception {
        String me = Backend.register("多产作者");
        String critic = Backend.register("常驻评论家");
        String work = Backend.publish(me, "长曝光", "");
        // 41 comments fill pages of 20, 20 and 1.
        for (int i = 0; i < 41; i++) {
            Backend.call("AddActionService", new JSONObject().put("userid", critic).put("newsid", work)
                    .put("action", "comment").put("content", "第" + i + "条"));
        }
        // A phone in use is in touch mode: the list's top row is not skipped for a selectable one.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ListView notes = page(messagesTab(me), 0, 20);
        // After 20 data rows, Backend.row index 20 is the footer.
        row(notes, 20).performClick(); // the footer
        Backend.waitFor(() -> notes.getAdapter().getCount() == 40 + 2);
        // A pull that fails keeps the 40 rows, so the footer then asks for the third page.
        String service = CommonRequestUrl.GetActionlistService;
        // Only the pull goes to the failing address. The finally block restores the service before
        // the footer is tapped again.
        CommonRequestUrl.GetActionlistService = "http://127.0.0.1:9/x";
        try {
            Backend.pullDown((View) notes.getParent());
        } finally {
            CommonRequestUrl.GetActionlistService = service;
        }
        Backend.waitForToast("获取数据失败");
        row(notes, 40).performClick();
        Backend.waitFor(() -> notes.getAdapter().getCount() > 40 + 2);
        // Exactly 41 rows: the third request appended only the last comment instead of reloading
        // earlier pages.
        assertEquals(41 + 2, notes.getAdapter().getCount());
    }

    @Test
    public void inboxMarksUnreadConversationsAndOpensOne() throws Exception {
        String me = Backend.register("收信人");
        String friend = Backend.register("写信人");
        // The friend signs in to send the message, and messagesTab later signs in the recipient.
        signIn(friend);
        message(friend, me, "周末去拍照吗");

        ListView inbox = page(messagesTab(me), 1, 1);
        View r = row(inbox, 0);
        assertEquals("写信人", text(r, R.id.nickName));
        assertEquals("周末去拍照吗", text(r, R.id.messageShort));
        assertEquals(View.VISIBLE, r.findViewById(R.id.is_read).getVisibility());

        r.performClick();
        // The same row view is read after the click, so the unread mark is hidden in place.
        assertEquals(View.GONE, r.findViewById(R.id.is_read).getVisibility());
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(me, chat.getStringExtra(CommonData.INTENT_USER_ID));
        assertEquals(friend, chat.getStringExtra(CommonData.INTENT_TO_ID));
        assertEquals("写信人", chat.getStringExtra(CommonData.INTENT_NICKNAME));
    }

    @Test
    public void longPressDeletesAConversationOnlyAfterTheConfirm() throws Exception {
        String me = Backend.register("清理收件箱的人");
        String friend = Backend.register("话多的朋友");
        signIn(friend);
        message(friend, me, "在忙吗");

        ListView inbox = page(messagesTab(me), 1, 1);
        View r = row(inbox, 0);
        // The long press must be handled, which makes it return true, and must start no activity.
        assertTrue(r.performLongClick());
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除该条私信", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the header views remain, meaning the list has no data rows left.
        Backend.waitFor(() -> inbox.getAdapter().getCount() == inbox.getHeaderViewsCount());
        // The backend's own list confirms that the conversation was deleted on the server, not
        // only on screen.
        JSONObject left = Backend.call("GetAllMessageService", new JSONObject().put("userid", me));
        assertEquals(0, left.getJSONArray("list").length());
    }

    @Test
    public void commentsOnMyWorksOpenTheCommenterAndTheWork() throws Exception {
        String me = Backend.register("作者本人");
        String critic = Backend.register("评论家");
        String work = Backend.publish(me, "落日长桥", "");
        // The app has no comment screen (nothing posts AddCommentService); a comment reaches the
        // backend only as an action reported by another client.
        for (String said : new String[] {"光影很好", "再看一次"}) {
            Backend.call("AddActionService", new JSONObject().put("userid", critic).put("newsid", work)
                    .put("action", "comment").put("content", said));
        }

        ListView comments = page(messagesTab(me), 2, 2);
        View r = row(comments, 0);
        assertEquals("评论家", text(r, R.id.tvName));
        // The newest comment comes first, so the second comment sent sits at row 0.
        assertEquals("再看一次", text(r, R.id.tvComment));
        assertEquals("光影很好", text(row(comments, 1), R.id.tvComment));
        // The first avatar opens the commenter's profile, and ivHeaderOther opens the commented
        // work.
        r.findViewById(R.id.ivHeader).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(critic, profile.getStringExtra(CommonData.INTENT_USER_ID));
        r.findViewById(R.id.ivHeaderOther).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowPicsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(work, detail.getStringExtra(CommonData.INTENT_NEWS_ID));
    }

    @Test
    public void activityFeedShowsWhatThoseIFollowPublish() throws Exception {
        String me = Backend.register("追随者");
        String author = Backend.register("勤快作者");
        // The follow from the profile uses this sign-in, so it is recorded for the signed-in user.
        signIn(me);
        follow(author);
        Backend.publish(author, "晨雾湖面", "");

        // Two rows: the followed author's publish and the user's own follow.
        ListView feed = page(messagesTab(me), 3, 2);
        // The publish happened after the follow, so it is the newer row and sits at index 0.
        View r = row(feed, 0);
        assertEquals("勤快作者", text(r, R.id.tvName));
        assertEquals("发表了晨雾湖面", text(r, R.id.tvActionType) + text(r, R.id.tvUserOther));
        assertEquals("追随者", text(row(feed, 1), R.id.tvName));
        assertEquals("关注了勤快作者", text(row(feed, 1), R.id.tvActionType) + text(row(feed, 1), R.id.tvUserOther));
    }
}
