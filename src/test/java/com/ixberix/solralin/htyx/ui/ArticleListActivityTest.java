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
import com.ixberix.solralin.common.JumpTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

    @Test
    public void classListShowsItsNewestWorkUnderTheClassName() throws Exception {
        String author = Backend.register("生态摄影");
        String title = "湿地" + author;
        Backend.call("AddUploadnewsService", new JSONObject().put("userid", author).put("title", title)
                .put("picurl", Backend.url() + "files/class-6_640x640.png").put("newsclassid", "{$}6{$}"));

        Activity from = Robolectric.setupActivity(Activity.class);
        JumpTools.JumpToShowArticleList(from, "6", "生态");
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("生态", ((TextView) list.findViewById(R.id.tvCenterHint)).getText().toString());
        ListView works = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Backend.waitFor(() -> works.getAdapter().getCount() > works.getHeaderViewsCount() + works.getFooterViewsCount());
        View newest = works.getAdapter().getView(works.getHeaderViewsCount(), null, works);
        assertEquals(title, ((TextView) newest.findViewById(R.id.tvUserOther)).getText().toString());

        list.findViewById(R.id.ivBack).performClick();
        assertTrue(list.isFinishing());
    }
}
