/*
 * Drives the page that lists the works of one category, topic or gallery through a local backend
 * session, and checks what it shows and where it leads. The open helper fetches the class list for
 * a type, hands the matching class bean to the activity as the discover pages do, and waits until
 * the count label shows a number. The other helpers read that label, the grid's item adapter and
 * tapped buttons, and they all act on the page and grid fields that open sets. The tests cover
 * paging and refresh, one and three columns, galleries and joining topics.
 */
package com.ixberix.solralin.htyx.ui;

import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HNewsClassBean;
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
import org.robolectric.shadows.ShadowToast;

/** The page of a category, topic or gallery: its works and their count, columns, joining a topic. */
@RunWith(RobolectricTestRunner.class)
public class ListCommonActivityTest {
    /**
     * Each test runs inside one backend session rule, so users and works registered here exist
     * only for that test.
     */
    @Rule public final TestRule backend = Backend.session();
    private ListCommonActivity page;
    private GridView grid;
    private String author;

    @Before
    public void registerAnAuthor() throws Exception {
        // A fresh author per test publishes the works, so counts compare only with what the same
        // test has added.
        author = Backend.register("街头");
    }

    /** Opens the page of class id (of type typeid) as the discover pages read and hand it on, and waits for its works. */
    private void open(int typeid, String id, boolean gallery) throws Exception {
        // The class bean is taken from the same service answer the app reads, so the extras carry
        // all its fields rather than just an id.
        JSONObject answer = Backend.call("GetNewsclassService", new JSONObject().put("typeid", typeid));
        Intent intent = new Intent();
        for (BaseBean b : UtilTools.getListFromJSONArray(answer.getJSONArray("list"), new HNewsClassBean(), HNewsClassBean.class)) {
            // If no class in the answer has this id, no class extra is put and the page opens
            // without one.
            if (((HNewsClassBean) b).getId().equals(id)) {
                intent.putExtra("INTENT_NEWSCLASS", (HNewsClassBean) b);
            }
        }
        if (gallery) {
            intent.putExtra("INTENT_NEWSCLASSGALLERY", 1);
        }
        // setup runs create, start and resume, so the page has already sent its first request when
        // this returns.
        page = Robolectric.buildActivity(ListCommonActivity.class, intent).setup().get();
        grid = ((PullToRefreshGridView) page.findViewById(R.id.pull_refresh_gridview)).getRefreshableView();
        // The label only ends with the works suffix once the works answer has been applied, so
        // this marks the end of the first load.
        Backend.waitFor(() -> count().endsWith("幅（组）作品"));
    }

    private String count() {
        return ((TextView) page.findViewById(R.id.tvAllCount)).getText().toString();
    }

    private int works() {
        // Strips the suffix and parses what remains, so it throws if called before open has seen
        // the label filled.
        return Integer.parseInt(count().replace("幅（组）作品", ""));
    }

    private ListAdapter shown() {
        // The grid wraps its adapter to add header and footer views; the wrapped adapter counts
        // only works.
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    private void tapAndLayOut(int id) {
        page.findViewById(id).performClick();
        // Running the main looper lets posted layout work finish, so the column count is read
        // after the switch applies.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void classShowsItsWorksAndCountRefreshesOnPullAndPagesAtItsEnd() throws Exception {
        for (int i = 0; i < 10; i++) {
            Backend.publish(author, "生态" + i, "6");
        }
        // Ten works are published to class 6, but the first page holds only nine, as the next
        // assertion expects.
        open(1, "6", false);
        int before = works();
        assertEquals(9, shown().getCount());

        Backend.publish(author, "生态新作", "6");
        PullToRefreshGridView pull = page.findViewById(R.id.pull_refresh_gridview);
        String feed = CommonRequestUrl.GetActionlistService;
        // The feed service is a static field shared by every request, so pointing it at a local
        // port that refuses the request forces the pull's error path, and the finally block puts
        // it back for later tests.
        CommonRequestUrl.GetActionlistService = "http://127.0.0.1:9/x";
        try { // a failed pull closes its header too
            Backend.pullDown(pull);
            Backend.waitForToast("网络出错");
        } finally {
            CommonRequestUrl.GetActionlistService = feed;
        }
        // A header height of zero means the failed pull closed its loading header rather than
        // leaving it spinning.
        assertEquals(0, pull.getLoadingLayoutProxy().getLayoutParams().height);
        Backend.pullDown(pull);
        long t = SystemClock.uptimeMillis(); // a slow drag that rests at the end before the pull's answer asks for nothing
        // The drag starts at y 300, moves to y 0 one second later and lifts at two seconds, taking
        // the grid to its end while the pull is still open.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 0, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 0, 0));
        // The eleventh work raises the count by one, while the grid still shows nine because the
        // refresh reloads page one rather than adding a page.
        Backend.waitFor(() -> works() == before + 1);
        assertEquals(9, shown().getCount());
        // Child 1 of the loading layout is the last-updated label, which ends with the seconds-ago
        // suffix right after a refresh.
        String updated = ((TextView) pull.getLoadingLayoutProxy().getChildAt(1)).getText().toString();
        assertTrue(updated, updated.endsWith("秒前"));

        // A drag up at the end of the grid asks for the next page, so the item count grows past
        // nine.
        Backend.dragUp(grid);
        Backend.waitFor(() -> shown().getCount() > 9);
    }

    @Test
    public void oneColumnShowsEachWorkAsAFeedRowAndThreeColumnsAsAGrid() throws Exception {
        String older = Backend.publish(author, "街拍甲", "4");
        String newer = Backend.publish(author, "街拍乙", "4");
        open(1, "4", false);
        // In one column each work shows as a feed row with its author header hidden.
        tapAndLayOut(R.id.ivOne);
        assertEquals(1, grid.getNumColumns());
        View row = shown().getView(0, null, grid);
        assertEquals(View.GONE, row.findViewById(R.id.llHeader).getVisibility());
        ListView pictures = row.findViewById(R.id.lvPicContent);
        // The first picture in row 0 leads to the newer work, so the feed lists the latest first.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.ivContentPic).performClick();
        assertEquals(newer, shadowOf(page).getNextStartedActivity().getStringExtra(CommonData.INTENT_NEWS_ID));

        tapAndLayOut(R.id.ivThree);
        assertEquals(3, grid.getNumColumns());
        // After switching to three columns, item 1 is the older work and opens the picture viewer
        // with its id.
        shown().getView(1, null, grid).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowPicsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(older, detail.getStringExtra(CommonData.INTENT_NEWS_ID));
    }

    @Test
    public void galleryShowsItsOwnerInsteadOfJoiningAndBackCloses() throws Exception {
        // Type 3 with the gallery flag opens gallery 21, whose title and owner come from the
        // backend's data.
        open(3, "21", true);
        assertEquals("黑白影廊", text(page, R.id.tvBarTitle));
        assertEquals("瀚图影像", text(page, R.id.tvUsername));
        // A gallery shows its owner in place of the join button.
        assertEquals(View.GONE, page.findViewById(R.id.tvJoin).getVisibility());
        page.findViewById(R.id.ivBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void joiningARunningTopicPostsANewWorkToIt() throws Exception {
        // Registers CameraActivityTest's MediaScanner as the media store provider for the photo
        // the post step takes.
        Robolectric.buildContentProvider(CameraActivityTest.MediaScanner.class).create(MediaStore.AUTHORITY);
        Backend.signIn(Backend.register("参赛者"));
        open(2, "12", false);
        assertEquals("我的城市", text(page, R.id.tvCenterHint));
        int before = works();

        // Joining opens the new-post screen with this topic's id; the chain below then fills and
        // sends that post.
        page.findViewById(R.id.tvJoin).performClick();
        Intent toPost = shadowOf(page).getNextStartedActivity();
        assertEquals("12", toPost.getStringExtra("INTENT_TOPIC_ID"));
        TakePhotoActivity post = Robolectric.buildActivity(TakePhotoActivity.class, toPost).setup().get();
        TakePhotoActivityTest.takePhoto(post, 40);
        ((EditText) post.findViewById(R.id.etTitle)).setText("城市之光");
        // The right button asks for tags through SelectMarkActivity for a result, so that screen
        // is built from the intent it was started with.
        post.findViewById(R.id.btnRightText).performClick();
        SelectMarkActivity tags = Robolectric.buildActivity(SelectMarkActivity.class,
                shadowOf(post).getNextStartedActivityForResult().intent).setup().get();
        GridView categories = tags.findViewById(R.id.gridViewClass);
        // The confirm button is pressed only after the category grid has loaded.
        Backend.waitFor(() -> categories.getAdapter() != null);
        tags.findViewById(R.id.btnRightText).performClick();
        // The tag screen finishes once the post has gone through, so the topic's count rises by
        // one on the next pull.
        Backend.waitFor(tags::isFinishing);

        Backend.pullDown(page.findViewById(R.id.pull_refresh_gridview));
        Backend.waitFor(() -> works() == before + 1);
    }

    @Test
    public void joiningATopicIsRefusedBeforeItStartsAndAfterItEnds() throws Exception {
        Backend.signIn(Backend.register("迟到者"));
        open(2, "13", false);
        // Topic 13 has not begun and topic 11 has ended, so each join shows a toast instead of
        // starting an activity.
        page.findViewById(R.id.tvJoin).performClick();
        assertEquals("未开始", ShadowToast.getTextOfLatestToast());
        open(2, "11", false);
        page.findViewById(R.id.tvJoin).performClick();
        assertEquals("结束了", ShadowToast.getTextOfLatestToast());
        // Only the second page is checked here, since open replaces the page field.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
