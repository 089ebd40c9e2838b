/*
 * Exercises the tag-selection step of publishing a work against the test backend that Backend
 * drives. Every test signs in a fresh user. openTagging then takes two photos with the helpers of
 * TakePhotoActivityTest, captions the second, sets a title and presses next, and builds
 * SelectMarkActivity from the intent that screen started for a result. tap clicks a freshly built
 * grid cell, and finish presses the right title button and answers the newest toast. Outcomes are
 * checked in toasts, dialogs, ShareSDK log lines and direct backend calls.
 */
package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.bean.HUploadPicBean;
import com.ixberix.solralin.tools.UtilTools;

import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectMarkActivityTest {
    @Rule public final TestRule backend = Backend.session();
    private String me;
    private TakePhotoActivity post;
    /**
     * The tag screen's start request: its intent builds tags and carries the upload extras, and it
     * is the key when a result is handed back to post.
     */
    private IntentForResult toTags;
    private SelectMarkActivity tags;

    @Before
    public void signIn() throws Exception {
        // Registers the provider that CameraActivityTest defines under MediaStore.AUTHORITY before
        // any photo is taken, so media-store calls from the camera flow resolve to it.
        Robolectric.buildContentProvider(CameraActivityTest.MediaScanner.class).create(MediaStore.AUTHORITY);
        me = Backend.register("标签手");
        Backend.signIn(me);
    }

    /** Two photos, the second one captioned, titled title on the photo screen that intent opens, then 下一步. */
    private void openTagging(Intent intent, String title) throws Exception {
        post = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        // The first photo answers the camera request the photo screen makes while being set up;
        // each later photo needs tvAddPhoto to start another one.
        TakePhotoActivityTest.takePhoto(post, 40);
        post.findViewById(R.id.tvAddPhoto).performClick();
        TakePhotoActivityTest.takePhoto(post, 50);
        // Only the second photo gets a caption, so the captions joined with {$} separators come
        // out as {$}{$}昏{$}, as the publish test checks.
        TakePhotoActivityTest.caption(post, 1, "昏");
        ((EditText) post.findViewById(R.id.etTitle)).setText(title);
        post.findViewById(R.id.btnRightText).performClick();
        toTags = shadowOf(post).getNextStartedActivityForResult();
        tags = Robolectric.buildActivity(SelectMarkActivity.class, toTags.intent).setup().get();
        // Categories arrive asynchronously; until the adapter is set, tap would find no adapter to
        // build cells from.
        Backend.waitFor(() -> grid(R.id.gridViewClass).getAdapter() != null);
    }

    private GridView grid(int id) {
        return tags.findViewById(id);
    }

    private void tap(int grid, int i) {
        GridView g = grid(grid);
        // A cell built with no convertView is detached, so the click reaches only listeners the
        // adapter puts on the cell itself, not the grid's item-click listener.
        g.getAdapter().getView(i, null, g).performClick();
    }

    private String finish() {
        tags.findViewById(R.id.btnRightText).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void oneTopicAndOneOrTwoCategoriesAreNeeded() throws Exception {
        openTagging(new Intent(), "规则");
        // After one tap on topic 0 the screen reports no topic, and a second tap on the same cell
        // satisfies the topic rule, so tapping a topic toggles it.
        tap(R.id.gridViewTopic, 0);
        assertEquals("请选择一个专题", finish());
        tap(R.id.gridViewTopic, 0);

        // Tapping 1 and then 2 already trips the two-category limit, so one category counts as
        // chosen before any tap; tapping 0 and 1 below clears both, leaving none.
        tap(R.id.gridViewClass, 1);
        tap(R.id.gridViewClass, 2);
        assertEquals("最多只能选择两个分类", ShadowToast.getTextOfLatestToast());
        tap(R.id.gridViewClass, 0);
        tap(R.id.gridViewClass, 1);
        assertEquals("请选择一个分类", finish());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hotTagsStopAtTenRefuseRepeatsAndComeOffWhenTapped() throws Exception {
        // Eleven tags are created first so that the hot-tag grid offers at least one more than the
        // cap of ten.
        for (int i = 0; i < 11; i++) {
            Backend.call("AddNewsclassService", new JSONObject().put("userid", me).put("newsclassname", "热" + i));
        }
        openTagging(new Intent(), "热门");
        for (int i = 0; i < 11; i++) {
            tap(R.id.gridViewHotMark, i);
        }
        assertEquals("标签已添了10个了", ShadowToast.getTextOfLatestToast());
        assertEquals(10, grid(R.id.gridViewSelected).getAdapter().getCount());
        // Tapping a chosen tag removes it, leaving nine; hot tag 1 is still chosen, so tapping it
        // again is refused as a repeat and the count stays nine.
        tap(R.id.gridViewSelected, 0);
        assertEquals(9, grid(R.id.gridViewSelected).getAdapter().getCount());
        tap(R.id.gridViewHotMark, 1);
        assertEquals("请不要重复添加标签", ShadowToast.getTextOfLatestToast());
        assertEquals(9, grid(R.id.gridViewSelected).getAdapter().getCount());
    }

    /** Searches the tag screen that the tag choice opened for keyword and taps the first row. */
    private void searchAndPick(String keyword) throws Exception {
        IntentForResult toSearch = shadowOf(tags).getNextStartedActivityForResult();
        UploadSearchActivity search = Robolectric.buildActivity(UploadSearchActivity.class, toSearch.intent).setup().get();
        search.findViewById(R.id.etSeach).performClick();
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.etSeach)).setText(keyword);
        search.findViewById(R.id.btnSearch).performClick();
        ListView rows = search.findViewById(R.id.listViewMark);
        Backend.waitFor(() -> rows.getAdapter() != null);
        // For a keyword that no tag has yet, the first row is expected to create the tag; the
        // SearchService query at the end of the test confirms that it exists.
        rows.getAdapter().getView(0, null, rows).performClick();
        Backend.waitFor(search::isFinishing);
        // Delivers the search screen's result code and data to tags as its activity result, keyed
        // by the intent it was started with.
        shadowOf(tags).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void tagFoundOrCreatedThroughTheSearchIsChosen() throws Exception {
        openTagging(new Intent(), "搜标签");
        String fresh = "新标签" + me;
        tags.findViewById(R.id.tvSearchMark).performClick();
        searchAndPick(fresh);
        tags.findViewById(R.id.tvSearchMark).performClick();
        searchAndPick("人像");
        tags.findViewById(R.id.tvSearchMark).performClick();
        // Picking the same new tag a second time is refused, so the chosen grid keeps two tags in
        // the order they were picked.
        searchAndPick(fresh);
        assertEquals("请不要重复添加标签", ShadowToast.getTextOfLatestToast());

        GridView chosen = grid(R.id.gridViewSelected);
        assertEquals(2, chosen.getAdapter().getCount());
        assertEquals(fresh, ((TextView) chosen.getAdapter().getView(0, null, chosen)).getText().toString());
        assertEquals("人像", ((TextView) chosen.getAdapter().getView(1, null, chosen)).getText().toString());
        JSONObject found = Backend.call("SearchService", new JSONObject().put("keyword", fresh).put("typeid", "2"));
        assertEquals(fresh, found.getJSONArray("list").getJSONObject(0).getString("newsclassname"));
    }

    @Test
    public void publishUploadsEachPhotoStoresTheWorkSharesToWeiboAndLandsOnOwnProfile() throws Exception {
        // The photo screen is reached from the main screen's camera icon, and the main screen is
        // then paused and stopped as if covered.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        main.get().findViewById(R.id.ivCamera).performClick();
        Intent toPost = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        openTagging(toPost, "双城记");
        tap(R.id.gridViewClass, 1);
        TextView weibo = tags.findViewById(R.id.cboxSinaWeibo);
        weibo.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        finish();
        Backend.waitFor(tags::isFinishing);
        assertEquals("发布作品成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.progressBar)).getProgress());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Shares are recorded as log lines under the ShareSDK tag; the newest one is the share
        // this publish made.
        String shared = ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 1).msg;
        JSONObject works = Backend.call("GetNewslistService", new JSONObject().put("otherid", me));
        String id = works.getJSONArray("list").getJSONObject(0).getString("id");
        JSONObject work = Backend.call("GetNewsService", new JSONObject().put("newsid", id));
        String first = UtilTools.getListUrls(work.getString("picurl")).get(0);
        // The shared text is the title, a bar, the user's nickname and then the first picture URL,
        // as in text=双城记|标签手 followed by that URL.
        assertTrue(shared, shared.startsWith("share to SinaWeibo: ") && shared.contains("text=双城记|标签手" + first));
        assertEquals("双城记", work.getString("title"));
        assertEquals("{$}{$}昏{$}", work.getString("picsummary"));
        assertEquals("12{$}1{$}2", work.getString("newsclassid"));
        assertEquals(2, work.getString("picurl").split("\\{\\$\\}").length);

        // Returns the tag screen's result code with no data to the photo screen, which must then
        // finish and start the main screen.
        shadowOf(post).receiveResult(toTags.intent, shadowOf(tags).getResultCode(), null);
        assertTrue(post.isFinishing());
        // The main screen gets that intent as a new intent and comes back to the front, where its
        // works counter must come to read 1.
        main.newIntent(shadowOf(post).getNextStartedActivity()).restart().resume();
        TextView count = main.get().findViewById(R.id.number_works);
        Backend.waitFor(() -> "1".equals(count.getText().toString()) && count.isShown());
    }

    @Test
    public void aPhotoTheServerRefusesEndsTheUpload() throws Exception {
        openTagging(new Intent(), "空图");
        // The picture list the photo screen handed over; emptying its first file now makes the
        // upload send an empty file from the same path.
        List<?> pics = (List<?>) toTags.intent.getSerializableExtra("INTENT_LISTUPLOADPIC");
        new FileOutputStream(((HUploadPicBean) pics.get(0)).getPath()).close(); // the server answers "没有收到文件", no path
        finish();
        Backend.waitForToast("发布失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tags.isFinishing());
    }

    @Test
    public void cancellingTheUploadStoresNothing() throws Exception {
        openTagging(new Intent(), "半途");
        tags.findViewById(R.id.btnRightText).performClick();
        // Stepping one task at a time stops as soon as the upload dialog shows, so cancel is
        // pressed before the queue is drained.
        while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelUploadDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已取消上传", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tags.isFinishing());
        JSONObject works = Backend.call("GetNewslistService", new JSONObject().put("otherid", me));
        assertEquals("0", works.getString("allcount"));
    }
}
