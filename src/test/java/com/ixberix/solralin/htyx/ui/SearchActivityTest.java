/*
 * Checks the search screen, which looks up users, tags and works, each in its own tab, and lists
 * recommended friends. A fresh SearchActivity is opened before each test. find types a keyword as
 * a user does, and row waits for a result view to hold an exact number of rows before building
 * one. The tests check where each result leads, how empty and fruitless searches are handled, and
 * following from user results, both signed in and signed out.
 */
package com.ixberix.solralin.htyx.ui;

import static com.ixberix.htyx.Backend.signIn;
import static com.ixberix.htyx.Backend.waitForToast;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.confirmLeadsToLogin;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.next;
import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.JumpTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** Search for users, tags and works, following from the user results, and the recommended friends. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule public final TestRule backend = Backend.session();
    private SearchActivity search;

    @Before
    public void openSearch() {
        // Each test gets its own screen, built before the test body runs.
        search = Robolectric.setupActivity(SearchActivity.class);
    }

    /** Taps the field, types the keyword and taps the search button, as the user does. */
    private void find(String keyword) {
        ShadowView.clickOn(search.findViewById(R.id.etSeach));
        ((EditText) search.findViewById(R.id.etSeach)).setText(keyword);
        ShadowView.clickOn(search.findViewById(R.id.btnSearch));
    }

    /** Row i of a result view, once it holds n rows. */
    private View row(int id, int n, int i) throws Exception {
        AbsListView results = search.findViewById(id);
        // Waits for an exact count, so a stale adapter from an earlier search with a different
        // number of rows is not read.
        Backend.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == n);
        // Passing no recycled view builds a fresh row whose click listeners are those the adapter
        // sets.
        return results.getAdapter().getView(i, null, results);
    }

    @Test
    public void usersTagsAndWorksEachInTheirTab() throws Exception {
        String user = Backend.register("霁青客");
        // Adding a tag named with the same prefix makes one keyword match a user, a tag and a
        // work.
        String tag = Backend.call("AddNewsclassService", new JSONObject().put("userid", user)
                .put("newsclassname", "霁青色")).getString("id");
        String work = Backend.publish(user, "霁青晨光", "");
        find("霁青");

        row(R.id.listViewUser, 1, 0).performClick();
        assertEquals("UserCenterActivity " + user, next(search, CommonData.INTENT_USER_ID));
        // Each tab button shows its own result view and hides the others.
        search.findViewById(R.id.tvMark).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.listViewMark).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.listViewUser).getVisibility());
        row(R.id.listViewMark, 1, 0).performClick();
        // A tag result opens the article list for that tag's class id.
        assertEquals("ArticleListActivity " + tag, next(search, CommonData.INTENT_NEWSCLASS_ID));
        search.findViewById(R.id.tvAction).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.listViewMark).getVisibility());
        row(R.id.gridViewAction, 1, 0).performClick();
        assertEquals("ShowPicsActivity " + work, next(search, CommonData.INTENT_NEWS_ID));
        ShadowView.clickOn(search.findViewById(R.id.btnRight));
        // The right button opens ShareFriendActivity with no user id.
        assertEquals("ShareFriendActivity null", next(search, CommonData.INTENT_USER_ID));
    }

    @Test
    public void emptySearchIsRefusedAndAFruitlessOneClearsTheResults() throws Exception {
        find(" ");
        // A keyword of only spaces is refused with a toast before any request.
        assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
        Backend.publish(Backend.register("拾遗"), "拾遗补阙", "");
        find("拾遗");
        row(R.id.gridViewAction, 1, 0);
        row(R.id.listViewUser, 1, 0);
        find("拾遗补阙之外");
        // A search with no matches clears both result views rather than leaving the previous
        // results.
        Backend.waitFor(() -> ((AbsListView) search.findViewById(R.id.gridViewAction)).getAdapter() == null
                && ((AbsListView) search.findViewById(R.id.listViewUser)).getAdapter() == null);
    }

    @Test
    public void followFromTheUserResultsButNotOneself() throws Exception {
        String me = Backend.register("寻访者"), found = Backend.register("寻访对象");
        signIn(me);
        find("寻访");
        // Both registered users match the keyword and row 0 is the signed-in user, so following
        // that row is refused on the device.
        row(R.id.listViewUser, 2, 0).findViewById(R.id.attentionbtn).performClick();
        assertEquals("请不要关注自己", ShadowToast.getTextOfLatestToast());
        TextView button = row(R.id.listViewUser, 2, 1).findViewById(R.id.attentionbtn);
        button.performClick();
        // Following the other user succeeds, and the button switches to the unfollow text.
        waitForToast("关注成功！");
        assertEquals("取消关注", button.getText().toString());
    }

    @Test
    public void signedOutFollowLeadsToTheLoginScreen() throws Exception {
        Backend.register("登录前关注");
        find("登录前关注");
        row(R.id.listViewUser, 1, 0).findViewById(R.id.attentionbtn).performClick();
        // A signed-out follow asks for confirmation, and confirming leads to the login screen.
        confirmLeadsToLogin(search, "登录后才能关注");
    }

    @Test
    public void recommendedFriendsAreListedAtOnce() throws Exception {
        String me = Backend.register("新来的");
        Backend.register("老朋友");
        signIn(me);
        // The recommended entry starts another SearchActivity, which is built from the intent it
        // started.
        JumpTools.JumpToSearchRecommended(search);
        Activity recommended = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("推荐好友", text(recommended, R.id.tvCenterTitle));
        // The recommended list hides the invite button.
        assertEquals(View.GONE, recommended.findViewById(R.id.btnRight).getVisibility());
        AbsListView users = recommended.findViewById(R.id.listViewUser);
        // Recommended users load as soon as the screen opens, with no keyword entered.
        Backend.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
    }
}
