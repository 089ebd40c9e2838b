/*
 * Tests the home tab's recommended, following and newest pages against the backend. page taps a
 * tab in a host fragment's tab strip and returns the view of the child fragment of the wanted
 * type. openHomePage builds MainTabActivity and applies page to the home host. refreshAndPage runs
 * one script on a list page: wait for the first page, publish one more work, pull, tap load-more
 * before the pull answers, check the new work is on top with the count unchanged, then fling to
 * load the next page. The newest page is a grid and has its own script, including a load-more sent
 * to another service.
 */
package com.ixberix.solralin.all.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.all.fragmentitems.FragmentFirstAttention;
import com.ixberix.solralin.all.fragmentitems.FragmentFirstNew;
import com.ixberix.solralin.all.fragmentitems.FragmentFirstRecommend;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.htyx.ui.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab: recommended, following and newest feeds, each refreshed by a pull and paged at its end. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFirstAllTest {
    /**
     * main and list are refilled by each test through openHomePage and refreshAndPage.
     */
    @Rule public final TestRule backend = Backend.session();
    private MainTabActivity main;
    private ListView list;

    /** Taps tab i of a tabbed host (home or discover) and answers the view of its page, a fragment of that type. */
    static View page(Fragment host, int i, Class<?> type) {
        // The tab strip's first child holds one view per tab, so child i is tab i. The method is
        // static so FragmentSecondAllTest can use it for the discover host.
        ViewGroup tabs = host.getView().findViewById(R.id.scrolling_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        // Fragments are searched only after the click, and the first instance of the type wins. If
        // none matches, an AssertionError naming the index is thrown.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + i);
    }

    private View openHomePage(int i, Class<?> type) {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        return page(main.getSupportFragmentManager().findFragmentById(R.id.fragement_first), i, type);
    }

    /** Publishes n works titled prefix0, prefix1, ... */
    private static void publish(String userid, String prefix, int n) throws Exception {
        // Works are published in index order, so prefix followed by n-1 is the newest and appears
        // first in a feed.
        for (int i = 0; i < n; i++) {
            Backend.publish(userid, prefix + i, "");
        }
    }

    /** The work title of list row i (row 0 is the list's empty header). */
    private String title(int i) {
        return ((HArticleBean) list.getAdapter().getItem(i)).getActiontitle();
    }

    /**
     * Opens list page i, waits for its first 8 rows, pulls after author published one more (tapping load-more before
     * the pull's answer, which asks for nothing then), then pages on.
     */
    private void refreshAndPage(int i, Class<?> type, String author) throws Exception {
        PullToRefreshListView pull = openHomePage(i, type).findViewById(R.id.pull_refresh_list);
        list = pull.getRefreshableView();
        // Eight items plus the header and footer give 10. With 9 works published, the first page
        // stops at 8.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8 + 2);
        Backend.publish(author, "新作" + author, "");
        Backend.pullDown(pull);
        // Index 8+1 is the footer. It is tapped while the pull is still pending, and the count of
        // 10 asserted below shows that the tap appended nothing.
        list.getAdapter().getView(8 + 1, null, list).performClick();
        Backend.waitFor(() -> ("新作" + author).equals(title(1)));
        assertEquals(8 + 2, list.getAdapter().getCount());
        // A strong fling reaches the list's end, which must request the next page. The wait ends
        // once the count rises above 10.
        list.fling(20000);
        Backend.waitFor(() -> list.getAdapter().getCount() > 8 + 2);
    }

    @Test
    public void recommendedFeedShowsNewWorksOnPullAndPagesAtItsEnd() throws Exception {
        String author = Backend.register("推荐甲");
        publish(author, "推荐", 9);
        refreshAndPage(0, FragmentFirstRecommend.class, author);
        // Trace: the refreshed first page is the new work at 1 followed by the works numbered 8
        // down to 2 at indexes 2 to 8, so 7 sits at 3. The next page adds 1 and 0 at indexes 9 and
        // 10.
        assertEquals("推荐7", title(3));
        assertEquals("推荐0", title(10));
    }

    @Test
    public void followingFeedShowsOnlyFollowedUsersPageAfterPage() throws Exception {
        String me = Backend.register("关注者");
        String followed = Backend.register("被关注的");
        Backend.follow(me, followed);
        publish(followed, "关注", 9);
        // Two works by an unfollowed user are published, and the following feed must leave them
        // out.
        publish(Backend.register("路人"), "路人", 2);
        Backend.signIn(me);
        refreshAndPage(1, FragmentFirstAttention.class, followed);
        // The 9 followed works plus the new one make 10 rows, plus header and footer gives 12.
        // Every row carries the followed user's nickname.
        assertEquals(10 + 2, list.getAdapter().getCount());
        for (int i = 1; i <= 10; i++) {
            assertEquals("被关注的", ((HArticleBean) list.getAdapter().getItem(i)).getNickname());
        }
    }

    @Test
    public void newestGridShowsNewWorksOnPullAndPagesWhenTheFingerLiftsAtItsEnd() throws Exception {
        String author = Backend.register("最新甲");
        // oldest is published before the 12 others, so it is the last work in newest-first order.
        String oldest = Backend.publish(author, "最新旧作", "");
        publish(author, "最新", 12);
        View newest = openHomePage(2, FragmentFirstNew.class);
        GridView grid = newest.findViewById(R.id.pull_refresh_grid);
        // The grid counts only works, with no header or footer: 12 of the 13 published so far.
        Backend.waitFor(() -> grid.getAdapter().getCount() == 12);
        // The load-more control stays visible while works remain beyond the first 12.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.RlLoadClickMore).getVisibility());

        String fresh = Backend.publish(author, "最新新作", "");
        Backend.pullThenLiftAtEnd(newest.findViewById(R.id.pullRefreshScrollview)); // the lift asks for nothing
        Backend.waitFor(() -> {
            // Each try taps cell 0 and reads the activity it started. The wait ends once the
            // refreshed grid puts the fresh work first.
            grid.getAdapter().getView(0, null, grid).performClick();
            return fresh.equals(shadowOf(main).getNextStartedActivity().getStringExtra(CommonData.INTENT_NEWS_ID));
        });
        // Still 12 after the pull and lift, so the lift appended nothing.
        assertEquals(12, grid.getAdapter().getCount());

        // A load-more answered with result 2 (here by the follow service) offers the same page again.
        View more = newest.findViewById(R.id.RlLoadClickMore);
        String feed = CommonRequestUrl.GetActionlistService;
        // GetActionlistService is a static field shared by the whole JVM. The finally block
        // restores it so the swap cannot leak into later requests or tests.
        CommonRequestUrl.GetActionlistService = CommonRequestUrl.AddAttentionService;
        try {
            more.performClick();
            Backend.waitForToast("请先登录");
        } finally {
            CommonRequestUrl.GetActionlistService = feed;
        }
        // The load-more control stays visible after the failed answer, so the same page can be
        // asked for again.
        assertEquals(View.VISIBLE, more.getVisibility());
        ScrollView scroll = ((PullToRefreshScrollView) newest.findViewById(R.id.pullRefreshScrollview)).getRefreshableView();
        Backend.dragUp(scroll); // at the end since the pull
        // 14 works exist. Trace: the first page is the fresh work plus the works numbered 11 down
        // to 1 (indexes 0 to 11), and the next page adds 0 at 12 and the oldest at 13.
        Backend.waitFor(() -> grid.getAdapter().getCount() > 13);
        grid.getAdapter().getView(13, null, grid).performClick();
        assertEquals(oldest, shadowOf(main).getNextStartedActivity().getStringExtra(CommonData.INTENT_NEWS_ID));
    }
}
