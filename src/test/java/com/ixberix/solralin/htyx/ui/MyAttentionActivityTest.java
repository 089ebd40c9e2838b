/*
 * Checks the screen that lists the users someone follows. Users and follows are made through the
 * backend, and then the screen is built for a given user id. Rows are read through
 * FansActivityTest's list and names helpers and UserCenterActivityTest's next helper, where the
 * expected strings pair the started activity's class with one extra. The tests cover the invite
 * button on one's own list, following again from a row, inline search by nickname, separate paging
 * for search results, a failed pull and where rows lead. Two tests point a static service URL
 * elsewhere and restore it in finally, since the field is shared by every later request.
 */
package com.ixberix.solralin.htyx.ui;

import static com.ixberix.htyx.Backend.follow;
import static com.ixberix.htyx.Backend.row;
import static com.ixberix.htyx.Backend.signIn;
import static com.ixberix.htyx.Backend.waitForToast;
import static com.ixberix.solralin.htyx.ui.FansActivityTest.list;
import static com.ixberix.solralin.htyx.ui.FansActivityTest.names;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.next;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The users someone follows: the list, following from a row, its inline search, inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class MyAttentionActivityTest {
    @Rule public final TestRule backend = Backend.session();

    /**
     * The screen lists the follows of the id passed in the intent, which need not be the signed-in
     * user.
     */
    private static MyAttentionActivity followedBy(String userid) {
        Intent intent = new Intent().putExtra(CommonData.INTENT_USER_ID, userid);
        return Robolectric.buildActivity(MyAttentionActivity.class, intent).setup().get();
    }

    @Test
    public void ownListOffersInvitingFriendsAndAnothersDoesNot() throws Exception {
        String me = Backend.register("邀请人"), idol = Backend.register("偶像一");
        follow(me, idol);
        follow(me, Backend.register("偶像二"));
        signIn(me);
        MyAttentionActivity mine = followedBy(me);
        // Both followed users appear by nickname, whatever their order.
        assertEquals(Set.of("偶像一", "偶像二"), names(list(mine, 2), 2));
        assertEquals("关注", text(mine, R.id.tvCenterTitle));
        ShadowView.clickOn(mine.findViewById(R.id.btnRight));
        // The invite button on one's own list opens ShareFriendActivity with no user id.
        assertEquals("ShareFriendActivity null", next(mine, CommonData.INTENT_USER_ID));

        // The idol follows back so the idol's list has a row to wait for before the hidden button
        // is checked.
        follow(idol, me);
        MyAttentionActivity idols = followedBy(idol);
        list(idols, 1);
        assertEquals(View.GONE, idols.findViewById(R.id.btnRight).getVisibility());
    }

    @Test
    public void unfollowAndFollowAgainFromARowReportsTheFollow() throws Exception {
        String me = Backend.register("反复"), idol = Backend.register("被反复");
        follow(me, idol);
        signIn(me);
        List<String> reports = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; the recorder keeps each request body and
        // answers with result 1.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] answer = "{\"result\":\"1\"}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        recorder.start();
        String service = CommonRequestUrl.AddActionService;
        // Only the action report service is redirected; follow and unfollow still reach the
        // backend.
        CommonRequestUrl.AddActionService = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/";
        try {
            TextView button = row(list(followedBy(me), 1), 0).findViewById(R.id.attentionbtn);
            // A row on one's own list starts as followed, so its button offers to unfollow.
            assertEquals("取消关注", button.getText().toString());
            button.performClick();
            waitForToast("取消关注成功！");
            assertEquals("关注", button.getText().toString());
            button.performClick();
            waitForToast("关注成功！");
            assertEquals("取消关注", button.getText().toString());
            // Unfollowing sends no report, so the only report is the follow, carrying the followed
            // user as toid, the follower as userid and the action name.
            Backend.waitFor(() -> reports.size() == 1);
            JSONObject report = new JSONObject(reports.get(0));
            assertEquals(idol + " " + me + " attention", report.getString("toid") + " " + report.getString("userid")
                    + " " + report.getString("action"));
        } finally {
            CommonRequestUrl.AddActionService = service;
            // Stopping with delay 0 closes the server at once so the port is released.
            recorder.stop(0);
        }
    }

    @Test
    public void inlineSearchByNicknameListsUsersToOpenButNotToFollowOneself() throws Exception {
        String me = Backend.register("寻人者"), found = Backend.register("隐士甲乙");
        signIn(me);
        MyAttentionActivity screen = followedBy(me);
        EditText field = screen.findViewById(R.id.etSeach);
        View search = screen.findViewById(R.id.btnSearch);
        // A field of spaces counts as empty and is refused before any request.
        field.setText("  ");
        ShadowView.clickOn(search);
        assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
        field.setText("查无此人甲乙丙");
        ShadowView.clickOn(search);
        // An unknown nickname gives a toast rather than an empty list.
        waitForToast("没有发现用户");

        field.setText("隐士甲乙");
        ShadowView.clickOn(search);
        ListView list = list(screen, 1);
        // A result row opens that user's profile.
        row(list, 0).performClick();
        assertEquals("UserCenterActivity " + found, next(screen, CommonData.INTENT_USER_ID));
        field.setText("寻人者");
        ShadowView.clickOn(search);
        // The list view is reused for the new search, so the test waits until row 0 names the
        // searcher before tapping.
        Backend.waitFor(() -> "寻人者".equals(((TextView) row(list, 0).findViewById(R.id.userName)).getText().toString()));
        row(list, 0).findViewById(R.id.attentionbtn).performClick();
        // Following oneself is refused on the device with a toast.
        assertEquals("请不要关注自己", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchResultsPageOnFromTheirOwnFirstPage() throws Exception {
        String me = Backend.register("翻页者"), tag = "同名" + me;
        // Twenty-one users share one nickname and the first nine are followed, so both lists need
        // more than one page.
        for (int i = 0; i < 21; i++) {
            String user = Backend.register(tag);
            if (i < 9) {
                follow(me, user);
            }
        }
        MyAttentionActivity screen = followedBy(me);
        // The follow list's first page holds eight rows, with the footer at position 8.
        ListView list = list(screen, 8);
        row(list, 8).performClick(); // the footer: the second page of those followed
        // The second page brings the total to nine.
        list(screen, 9);
        ((EditText) screen.findViewById(R.id.etSeach)).setText(tag);
        ShadowView.clickOn(screen.findViewById(R.id.btnSearch));
        // The search starts again from its own first page of twenty, rather than the follow list's
        // page two; its footer at 20 loads the twenty-first.
        list(screen, 20);
        row(list, 20).performClick();
        list(screen, 21);
    }

    @Test
    public void aPullDownThatFailsStopsItsSpinner() throws Exception {
        String me = Backend.register("断网者");
        follow(me, Backend.register("被断网者关注"));
        MyAttentionActivity screen = followedBy(me);
        PullToRefreshListView pull = screen.findViewById(R.id.pull_refresh_list);
        list(screen, 1);
        String service = CommonRequestUrl.GetMyAttentionListService;
        CommonRequestUrl.GetMyAttentionListService = "http://127.0.0.1:9/x";
        try {
            Backend.pullDown(pull);
            // While the pull waits, its header is open.
            assertTrue(pull.getLoadingLayoutProxy().getLayoutParams().height > 0);
            // The failure shows the reload layout.
            Backend.waitFor(() -> screen.findViewById(R.id.reLayoutReload).isShown());
        } finally {
            CommonRequestUrl.GetMyAttentionListService = service;
        }
        // After the failure the header is closed again.
        assertEquals(0, pull.getLoadingLayoutProxy().getLayoutParams().height);
    }

    @Test
    public void tappingTheSearchFieldOpensTheFullSearch() throws Exception {
        MyAttentionActivity screen = followedBy(Backend.register("找朋友"));
        // Tapping the field on this screen opens the full search screen instead of typing in
        // place.
        screen.findViewById(R.id.etSeach).performClick();
        assertEquals("SearchActivity null", next(screen, CommonData.INTENT_USER_ID));
    }

    @Test
    public void aRowOpensThatUsersProfileAndWork() throws Exception {
        String me = Backend.register("看客"), idol = Backend.register("名家");
        String work = Backend.publish(idol, "名家之作", "");
        follow(me, idol);
        MyAttentionActivity screen = followedBy(me);
        View row = row(list(screen, 1), 0);
        row.performClick();
        assertEquals("UserCenterActivity " + idol, next(screen, CommonData.INTENT_USER_ID));
        GridView works = row.findViewById(R.id.gvContent);
        // The followed user's works appear inside the row, and a thumbnail opens that work in the
        // picture viewer.
        works.getAdapter().getView(0, null, works).findViewById(R.id.ivPic).performClick();
        assertEquals("ShowPicsActivity " + work, next(screen, CommonData.INTENT_NEWS_ID));
    }
}
