/*
 * Tests the list of works in one class against the backend. open() launches the screen as the app
 * does, through JumpTools from a blank activity, then builds the activity from the intent that was
 * started. The other helpers read rows out of the pull-to-refresh list, leaving out header and
 * footer views. Tests publish works into a class and check three things: the newest work is shown,
 * a load-more after a failed first load starts from page one, and a load-more during a pull-down
 * does not duplicate rows.
 */
package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

    private static ArticleListActivity open(String classid, String name) {
        Activity from = Robolectric.setupActivity(Activity.class);
        JumpTools.JumpToShowArticleList(from, classid, name);
        // The started intent is the one JumpToShowArticleList built, carrying the class id and
        // name.
        return Robolectric.buildActivity(ArticleListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static ListView works(ArticleListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static int rows(ListView works) {
        // The adapter count includes header and footer views; for example, a count of 4 with one
        // header and one footer is 2 rows.
        return works.getAdapter().getCount() - works.getHeaderViewsCount() - works.getFooterViewsCount();
    }

    private static String title(ListView works, int i) {
        return ((TextView) Backend.row(works, i).findViewById(R.id.tvUserOther)).getText().toString();
    }

    private static View footer(ListView works) {
        // The last adapter position is the footer that loads the next page.
        return works.getAdapter().getView(works.getAdapter().getCount() - 1, null, works);
    }

    @Test
    public void classListShowsItsNewestWorkUnderTheClassName() throws Exception {
        String author = Backend.register("生态摄影");
        String title = "湿地" + author;
        // The class id is wrapped as "{$}6{$}", which places the work in class 6, the class that
        // open("6", …) shows.
        Backend.call("AddUploadnewsService", new JSONObject().put("userid", author).put("title", title)
                .put("picurl", Backend.url() + "files/class-6_640x640.png").put("newsclassid", "{$}6{$}"));

        ArticleListActivity list = open("6", "生态");
        assertEquals("生态", ((TextView) list.findViewById(R.id.tvCenterHint)).getText().toString());
        ListView works = works(list);
        Backend.waitFor(() -> rows(works) > 0);
        // The work just published is expected at row 0 as the newest.
        assertEquals(title, title(works, 0));

        list.findViewById(R.id.ivBack).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadStartsAtPageOne() throws Exception {
        String author = Backend.register("建筑摄影"), newest = null;
        // Nine works are published, and newest holds the last one's title.
        for (int i = 0; i < 9; i++) {
            newest = "楼" + i + author;
            Backend.publish(author, newest, "{$}5{$}");
        }
        String service = CommonRequestUrl.GetActionlistService;
        // Points the list request at an address that fails, so the first load shows the reload
        // layout; the finally block restores the real URL even if the wait times out.
        CommonRequestUrl.GetActionlistService = "http://127.0.0.1:9/x";
        ArticleListActivity list;
        try {
            list = open("5", "建筑");
            Backend.waitFor(() -> list.findViewById(R.id.reLayoutReload).isShown());
        } finally {
            CommonRequestUrl.GetActionlistService = service;
        }
        ListView works = works(list);
        // A footer click after the failed first load should fetch page one, so the newest work
        // appears at row 0.
        footer(works).performClick();
        Backend.waitFor(() -> rows(works) > 0);
        assertEquals(newest, title(works, 0));
    }

    @Test
    public void aLoadMoreDuringAPullDownKeepsTheRefreshFromDuplicatingRows() throws Exception {
        String author = Backend.register("纪实摄影");
        Backend.publish(author, "街角" + author, "{$}3{$}");
        Backend.publish(author, "集市" + author, "{$}3{$}");
        ListView works = works(open("3", "纪实"));
        Backend.waitFor(() -> rows(works) == 2);
        // The refresh may install a new adapter, so the current one is kept for comparison.
        Object shown = works.getAdapter();
        Backend.pullDown((View) works.getParent());
        footer(works).performClick();
        // Waits until the refresh has landed, either by replacing the adapter or by changing the
        // count, and then the count must still be 2.
        Backend.waitFor(() -> works.getAdapter() != shown || rows(works) != 2);
        assertEquals(2, rows(works));
    }
}
