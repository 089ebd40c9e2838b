/*
 * Tests the photo screen of the publish flow and holds helpers that SelectMarkActivityTest reuses.
 * takePhoto answers the camera request the screen made last: it builds CameraActivity, writes a
 * JPEG to the path the camera's capture request names, and passes both results back up the chain.
 * A Geocoder shadow supplies one address for the location simulated before each test. Tests cover
 * removing and captioning photos, the title and photo checks, editing an existing work, and
 * publishing straight from the photo screen so that another user can find the work.
 */
package com.ixberix.solralin.htyx.ui;

import static com.ixberix.solralin.htyx.ui.UserCenterActivityTest.text;
import static com.ixberix.solralin.htyx.ui.UserLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.bean.HUploadActionBean;
import com.ixberix.solralin.bean.HUploadPicBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.view.CustomHorizontalScrollView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.ImageLoader;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {
    @Rule public final TestRule backend = Backend.session();
    private String me;
    private TakePhotoActivity post;

    /** Answers the camera screen that post opened last with a JPEG of that width; answers the photo's path. */
    static String takePhoto(Activity post, int width) throws Exception {
        // Consumes the screen's newest for-result start, so each call must be preceded by a fresh
        // camera request from setup or tvAddPhoto.
        IntentForResult toCamera = shadowOf(post).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        // The camera screen asks for the picture at the EXTRA_OUTPUT Uri, so the JPEG is written
        // to that path as a camera app would write it.
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Height is always 30; only the width varies between callers.
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The camera first receives the capture's OK, and its own result code and data are then
        // forwarded to the photo screen.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(post).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return photo.getAbsolutePath();
    }

    /** The row of photo i, as the list shows it. */
    static View photoRow(Activity post, int i) {
        ListView list = post.findViewById(R.id.lvPicContent);
        // Each call builds a new detached row; the picsummary checks later show that text typed
        // into such a row reaches the adapter's data.
        return list.getAdapter().getView(i, null, list);
    }

    static void caption(Activity post, int i, String text) {
        ((EditText) photoRow(post, i).findViewById(R.id.etPicContent)).setText(text);
    }

    /** The device's address service, which knows one place. */
    @Implements(Geocoder.class)
    public static class Xian {
        @Implementation
        protected static boolean isPresent() {
            // Makes Geocoder.isPresent report a geocoder, whatever the device.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and max and always answers one address, whose admin area and
            // locality the screen shows as 陕西省,西安市.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("陕西省");
            address.setLocality("西安市");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void signInAndSetTheDevicesPlace() throws Exception {
        // A GPS fix at the current time is simulated before any screen asks for the location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.26);
        here.setLongitude(108.94);
        here.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Robolectric.buildContentProvider(CameraActivityTest.MediaScanner.class).create(MediaStore.AUTHORITY);
        me = Backend.register("摄影师");
        Backend.signIn(me);
        // Runs the main-looper tasks queued by registering and signing in, so each test starts
        // with an empty queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = Xian.class)
    public void photosTakenOneRemovedEachCaptionedWithThePlace() throws Exception {
        post = Robolectric.setupActivity(TakePhotoActivity.class);
        // The location label joins the admin area and the locality with a comma.
        assertEquals("陕西省,西安市", text(post, R.id.tvLocation));
        takePhoto(post, 40);
        post.findViewById(R.id.tvAddPhoto).performClick();
        String second = takePhoto(post, 50);
        post.findViewById(R.id.tvAddPhoto).performClick();
        String third = takePhoto(post, 60);
        ListView list = post.findViewById(R.id.lvPicContent);
        assertEquals(3, list.getAdapter().getCount());

        // Tapping a photo's picture removes it, so the second and third photos become rows 0 and 1
        // and take the captions 钟楼 and 鼓楼.
        photoRow(post, 0).findViewById(R.id.ivPic).performClick();
        caption(post, 0, "钟楼");
        caption(post, 1, "鼓楼");
        type(post, R.id.etTitle, "古城");
        post.findViewById(R.id.btnRightText).performClick();

        IntentForResult next = shadowOf(post).getNextStartedActivityForResult();
        HUploadActionBean action = (HUploadActionBean) next.intent.getSerializableExtra("INTENT_UPLOAD_ACTION");
        // Two captions joined and wrapped by {$} give {$}钟楼{$}鼓楼{$}.
        assertEquals("{$}钟楼{$}鼓楼{$}", action.getPicsummary());
        List<?> pics = (List<?>) next.intent.getSerializableExtra("INTENT_LISTUPLOADPIC");
        assertEquals(second, ((HUploadPicBean) pics.get(0)).getPath());
        assertEquals(third, ((HUploadPicBean) pics.get(1)).getPath());
    }

    @Test
    public void nextNeedsATitleAndAPhotoAndAPublishedWorkReturnsToTheMainScreen() throws Exception {
        // The topic id given to the photo screen must reach the tag screen unchanged.
        post = Robolectric.buildActivity(TakePhotoActivity.class, new Intent().putExtra("INTENT_TOPIC_ID", "12"))
                .setup().get();
        takePhoto(post, 40);
        post.findViewById(R.id.btnRightText).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(post, R.id.etTitle, "无图");
        // With a title typed, removing the only photo turns the refusal into the missing-photo
        // toast, and no tag screen is started.
        photoRow(post, 0).findViewById(R.id.ivPic).performClick();
        post.findViewById(R.id.btnRightText).performClick();
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(post).getNextStartedActivityForResult());

        post.findViewById(R.id.tvAddPhoto).performClick();
        takePhoto(post, 40);
        post.findViewById(R.id.btnRightText).performClick();
        IntentForResult next = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(SelectMarkActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("12", next.intent.getStringExtra("INTENT_TOPIC_ID"));
        // An OK from the tag screen finishes the photo screen and starts the main screen with a
        // camera extra.
        shadowOf(post).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(post.isFinishing());
        Intent main = shadowOf(post).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra("camera"));
    }

    @Test
    public void ownWorkEditedFromItsDetailShowsTheChangeWhenReopened() throws Exception {
        String pics = Backend.url() + "files/class-1_640x640.png{$}" + Backend.url() + "files/class-2_640x640.png";
        // The work is stored with an empty first caption and 蓝 for the second, so its edit screen
        // shows an empty caption and 蓝.
        Intent toWork = new Intent().putExtra(CommonData.INTENT_NEWS_ID, Backend.call("AddUploadnewsService",
                new JSONObject().put("userid", me).put("title", "旧题").put("summary", "旧话").put("picurl", pics)
                        .put("picsummary", "{$}{$}蓝{$}")).getString("newsid"));
        ShowPicsActivity work = Robolectric.buildActivity(ShowPicsActivity.class, toWork).setup().get();
        // Edit is pressed only after both pictures are in ImageLoader's disc cache.
        for (String url : UtilTools.getListUrls(pics)) {
            Backend.waitFor(() -> ImageLoader.getInstance().getDiscCache().get(url).exists());
        }
        work.findViewById(R.id.btnRightText).performClick();
        post = Robolectric.buildActivity(TakePhotoActivity.class, shadowOf(work).getNextStartedActivity()).setup().get();
        assertEquals("旧题", text(post, R.id.etTitle));
        assertEquals("旧话", text(post, R.id.etContent));
        assertEquals("", ((TextView) photoRow(post, 0).findViewById(R.id.etPicContent)).getText().toString());
        assertEquals("蓝", ((TextView) photoRow(post, 1).findViewById(R.id.etPicContent)).getText().toString());

        // Removing the first picture makes 蓝 row 0; a cancelled camera after tvAddPhoto leaves the
        // screen open, and the next photo becomes row 1, captioned 新图.
        photoRow(post, 0).findViewById(R.id.ivPic).performClick();
        post.findViewById(R.id.tvAddPhoto).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(post.isFinishing());
        post.findViewById(R.id.tvAddPhoto).performClick();
        takePhoto(post, 40);
        caption(post, 1, "新图");
        type(post, R.id.etTitle, "新题");
        post.findViewById(R.id.btnRightText).performClick();
        IntentForResult next = shadowOf(post).getNextStartedActivityForResult();
        SelectMarkActivity tags = Robolectric.buildActivity(SelectMarkActivity.class, next.intent).setup().get();
        Backend.waitFor(() -> ((GridView) tags.findViewById(R.id.gridViewClass)).getAdapter() != null);
        // The tag screen is finished without any tap, and it reports an update instead of a new
        // publish.
        tags.findViewById(R.id.btnRightText).performClick();
        Backend.waitFor(tags::isFinishing);
        assertEquals("更新作品成功", ShadowToast.getTextOfLatestToast());

        JSONObject edited = Backend.call("GetNewsService", new JSONObject().put("newsid", toWork.getStringExtra(
                CommonData.INTENT_NEWS_ID)));
        // The summary is kept, and the captions 蓝 and 新图 are stored as {$}蓝{$}新图{$}.
        assertEquals("旧话", edited.getString("summary"));
        assertEquals("{$}蓝{$}新图{$}", edited.getString("picsummary"));
        ShowPicsActivity again = Robolectric.buildActivity(ShowPicsActivity.class, toWork).setup().get();
        // A freshly built picture screen shows the new title, and its second picture shows the new
        // caption.
        Backend.waitFor(() -> "新题".equals(text(again, R.id.tvCenterTitle)));
        CustomHorizontalScrollView strip = again.findViewById(R.id.hsvPics);
        assertEquals(2, strip.mHorLinearLayout.getChildCount());
        strip.mHorLinearLayout.getChildAt(1).performClick();
        assertEquals("新图", text(again, R.id.tvPicSummary));
    }

    @Test
    public void publishedStraightFromThePhotoScreenAnotherUserFindsItInFeedAndSearch() throws Exception {
        post = Robolectric.setupActivity(TakePhotoActivity.class);
        // Submitting with no photo is refused.
        post.findViewById(R.id.btnSubmit).performClick();
        assertEquals("您还没有添加照片...", ShadowToast.getTextOfLatestToast());
        // Each round takes a photo, removes it and starts the camera again, so the list is empty
        // after every round and one camera request stays pending.
        for (int i = 0; i < 31; i++) {
            takePhoto(post, 40);
            photoRow(post, 0).findViewById(R.id.ivPic).performClick();
            post.findViewById(R.id.tvAddPhoto).performClick();
        }
        takePhoto(post, 40);
        photoRow(post, 0).findViewById(R.id.ivPic).performClick();
        // Clearing toasts makes the next assertion see a toast shown by this submit, not the first
        // one.
        ShadowToast.reset();
        post.findViewById(R.id.btnSubmit).performClick();
        assertEquals("您还没有添加照片...", ShadowToast.getTextOfLatestToast());
        post.findViewById(R.id.tvAddPhoto).performClick();
        takePhoto(post, 40);
        caption(post, 0, "雁塔");
        // Adding the user id keeps the title distinct, so the search below finds exactly one work.
        String title = "长安" + me;
        type(post, R.id.etTitle, title);
        post.findViewById(R.id.btnSubmit).performClick();
        Backend.waitFor(post::isFinishing);
        assertEquals("提交数据成功", ShadowToast.getTextOfLatestToast());

        // A second user signs in and must see the work as the first feed row after the headers.
        Backend.signIn(Backend.register("路人"));
        MainTabActivity main = Robolectric.setupActivity(MainTabActivity.class);
        ListView feed = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Header and footer rows count in the adapter, so the feed has loaded once it holds more
        // than both.
        Backend.waitFor(() -> feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
        View newest = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertEquals(title, ((TextView) newest.findViewById(R.id.tvUserOther)).getText().toString());

        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        search.findViewById(R.id.etSeach).performClick();
        ((EditText) search.findViewById(R.id.etSeach)).setText(title);
        search.findViewById(R.id.btnSearch).performClick();
        GridView found = search.findViewById(R.id.gridViewAction);
        Backend.waitFor(() -> found.getAdapter() != null);
        // Searching for the title finds exactly one work.
        assertEquals(1, found.getAdapter().getCount());
    }
}
