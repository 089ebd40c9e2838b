/*
 * Tests FansActivity, which lists a user's fans or a work's likers, against the backend. list()
 * waits until the list holds exactly n rows besides header and footer, and names() collects the
 * rows' user names. open() drives the lifecycle in two steps: it lets onCreate's first-page answer
 * arrive, then waits for the new adapter that onResume's answer installs. Tests cover paging from
 * the footer, opening likers from a work, following and unfollowing from a row, the sign-in
 * prompt, opening a fan's work, and the back button. text, next and confirmLeadsToLogin are shared
 * with UserCenterActivityTest.
 */
package com.ixberix.solralin.htyx.ui;

import static com.ixberix.htyx.Backend.follow;
import static com.ixberix.htyx.Backend.row;
import static com.ixberix.htyx.Backend.signIn;
import static com.ixberix.htyx.Backend.waitForToast;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.confirmLeadsToLogin;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.next;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonData;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A user's fans, or a work's likers: the list, following from a row, a row's work, leaving. */
@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {
    @Rule public final TestRule backend = Backend.session();

    /** The list's rows once it holds n of them. */
    static ListView list(Activity screen, int n) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // For example, n = 8 with one header and one footer waits for a count of 10; n = 0 waits
        // for header and footer only.
        Backend.waitFor(() -> list.getAdapter().getCount() == n + list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /**
     * A set, so repeated names collapse; its size shows how many distinct users are listed.
     */
    static Set<String> names(ListView list, int n) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < n; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.userName)).getText().toString());
        }
        return names;
    }

    private FansActivity fans;

    /**
     * Opens the list as the app does and answers it with n rows. The screen asks for its first page in onCreate
     * and again in onResume, each answer with a new adapter; the rows are the second one's.
     */
    private ListView open(Intent intent, int n) throws Exception {
        ActivityController<FansActivity> controller = Robolectric.buildActivity(FansActivity.class, intent).create();
        fans = controller.get();
        ListView list = list(fans, n);
        // The list's adapter wraps the one from onCreate's answer; keeping it lets the test detect
        // when it is replaced.
        Adapter first = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        controller.start().postCreate(null).resume().visible();
        // onResume's answer installs a different wrapped adapter, and the rows must be read from
        // that one.
        Backend.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != first);
        return list(fans, n);
    }

    private ListView fansOf(String userid, int n) throws Exception {
        return open(new Intent().putExtra(CommonData.INTENT_USER_ID, userid), n);
    }

    @Test
    public void fansListLoadsItsNextPageFromTheFooter() throws Exception {
        String star = Backend.register("明星");
        // Nine fans, but the first page is expected to hold 8, so the ninth only comes after the
        // footer click.
        for (int i = 0; i < 9; i++) {
            follow(Backend.register("粉" + i), star);
        }
        ListView list = fansOf(star, 8);
        assertEquals("粉丝", text(fans, R.id.tvCenterTitle));
        // A newly registered fan has no fans of its own.
        assertEquals("0粉丝", ((TextView) row(list, 0).findViewById(R.id.tvFansNum)).getText().toString());
        // The last adapter position is the footer, which loads the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // Nine distinct names means the second page added the ninth fan without repeating anyone.
        assertEquals(9, names(list(fans, 9), 9).size());
    }

    @Test
    public void aWorksLikeCountOpensItsLikersAndOnlyTheAuthorMayEdit() throws Exception {
        // liker ends up as the last registered, 赞二, who is then signed in.
        String work = Backend.publish(Backend.register("作者"), "点赞之作", ""), liker = null;
        for (String name : new String[] {"赞一", "赞二"}) {
            Backend.call("AddSupportService", new JSONObject().put("userid", liker = Backend.register(name)).put("newsid", work));
        }
        signIn(liker);
        ShowPicsActivity show = Robolectric.buildActivity(ShowPicsActivity.class,
                new Intent().putExtra(CommonData.INTENT_NEWS_ID, work)).setup().get();
        Backend.waitFor(() -> "2".equals(text(show, R.id.tvZhanNum)));
        // The signed-in liker is not the author, so the edit button stays hidden.
        assertFalse(show.findViewById(R.id.btnRightText).isShown());
        show.findViewById(R.id.tvZhanNum).performClick();
        // Clicking the like count starts FansActivity, which open() then drives with the expected
        // 2 rows.
        ListView list = open(shadowOf(show).getNextStartedActivity(), 2);
        assertEquals(Set.of("赞一", "赞二"), names(list, 2));
        assertEquals("点赞的人", text(fans, R.id.tvCenterTitle));
    }

    @Test
    public void followAndUnfollowFromARowButNotOneself() throws Exception {
        String star = Backend.register("星"), me = Backend.register("我"), other = Backend.register("他");
        follow(other, star);
        follow(me, star);
        signIn(me);
        ListView list = fansOf(star, 2);
        // The test expects row 0 to be me, the later follower.
        View mine = row(list, 0).findViewById(R.id.attentionbtn);
        mine.performClick();
        // Following oneself is refused at once with a toast.
        assertEquals("请不要关注自己", ShadowToast.getTextOfLatestToast());
        TextView button = row(list, 1).findViewById(R.id.attentionbtn);
        button.performClick();
        // The button text only changes after the backend confirms, so each toast is awaited before
        // the text is checked.
        waitForToast("关注成功！");
        assertEquals("取消关注", button.getText().toString());
        button.performClick();
        waitForToast("取消关注成功！");
        assertEquals("关注", button.getText().toString());
    }

    @Test
    public void signedOutFollowAsksToLogIn() throws Exception {
        String star = Backend.register("无名");
        follow(Backend.register("有名"), star);
        // No one is signed in during this test, so following asks to log in.
        row(fansOf(star, 1), 0).findViewById(R.id.attentionbtn).performClick();
        confirmLeadsToLogin(fans, "登录后才能关注");
    }

    @Test
    public void aFansWorkOpensItsDetail() throws Exception {
        String star = Backend.register("被追"), fan = Backend.register("追随");
        String work = Backend.publish(fan, "追随之作", "");
        follow(fan, star);
        // The row's grid shows the fan's works.
        GridView works = row(fansOf(star, 1), 0).findViewById(R.id.gvContent);
        works.getAdapter().getView(0, null, works).findViewById(R.id.ivPic).performClick();
        // next reports the started screen and the named extra, here the work's id.
        assertEquals("ShowPicsActivity " + work, next(fans, CommonData.INTENT_NEWS_ID));
    }

    @Test
    public void backOpensTheMainScreenWhenItIsNotRunning() throws Exception {
        // A user with no fans, so the list waits for zero rows.
        fansOf(Backend.register("孤单"), 0);
        fans.findViewById(R.id.btnLeft).performClick();
        assertTrue(fans.isFinishing());
        // Back starts MainTabActivity, and that intent carries no user id.
        assertEquals("MainTabActivity null", next(fans, CommonData.INTENT_USER_ID));
    }
}
