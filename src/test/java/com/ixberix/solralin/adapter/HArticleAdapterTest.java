/*
 * Drives the recommended feed of the home tab against the backend under Robolectric. The @Before
 * method publishes one two-picture work by an author and registers a separate viewer. openHome
 * optionally signs the viewer in, starts MainTabActivity and waits for feed rows. row, picture and
 * started then find a feed row by action type and user, build one picture's view from that row's
 * nested list, and read the next activity the screen started. Tests tap avatars, pictures, like
 * and collect labels and check the intents, icon colors, shown counts and, through count, the
 * backend's own numbers. openHome must run before any helper that reads list or main.
 */
package com.ixberix.solralin.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.htyx.ui.MainTabActivity;
import com.ixberix.solralin.htyx.ui.ShowPicsActivity;
import com.ixberix.solralin.htyx.ui.UserCenterActivity;
import com.ixberix.solralin.htyx.ui.UserLoginActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rows of the feeds, on the recommended feed of the home tab: open author or work, like, collect. */
@RunWith(RobolectricTestRunner.class)
public class HArticleAdapterTest {
    @Rule public final TestRule backend = Backend.session();
    private String author, viewer, work;
    private MainTabActivity main;
    private ListView list;

    @Before
    public void publishAWorkOfTwoPictures() throws Exception {
        author = Backend.register("行者");
        // picurl joins two file URLs with "{$}", which gives the work the two pictures that
        // picture(0) and picture(1) later read. The work's id is the "newsid" field of the call's
        // answer.
        work = Backend.call("AddUploadnewsService", new JSONObject().put("userid", author).put("title", "雨巷")
                .put("picurl", Backend.url() + "files/rain1_40x30.jpg{$}" + Backend.url() + "files/rain2_40x30.jpg"))
                .getString("newsid");
        // The viewer is registered after the work exists and has not acted on it, so its like and
        // collect counts start at "0".
        viewer = Backend.register("看客");
    }

    private void openHome(boolean signedIn) throws Exception {
        // Sign-in must happen before buildActivity. The like and collect tests depend on it, and
        // likingOrCollectingWhileSignedOutAsksToSignIn depends on it not happening.
        if (signedIn) {
            Backend.signIn(viewer);
        }
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Index 0 is the header and the last index is the footer, so a count above 2 means at
        // least one real feed row has arrived.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    }

    /** The feed's row of this action type (1 publish, 5 follow) by the given user. */
    private View row(String type, String userid) {
        // Only indexes 1 to count-2 are searched, skipping the header and footer. For example,
        // with a count of 5, items 1, 2 and 3 are checked.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            HArticleBean b = (HArticleBean) list.getAdapter().getItem(i);
            if (type.equals(b.getActiontype()) && userid.equals(b.getUserid())) {
                // Passing a null convertView builds a fresh row on every call. Any state a test
                // sees in a rebuilt view must therefore come from the adapter's item data.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // A missing row fails the test here instead of returning null to the caller.
        throw new AssertionError("no row");
    }

    /** Picture k of the work's row. */
    private View picture(int k) {
        // The author's publish row (type "1") holds a nested ListView with one entry per picture.
        // For this work k is 0 or 1.
        ListView pics = row("1", author).findViewById(R.id.lvPicContent);
        return pics.getAdapter().getView(k, null, pics);
    }

    private static int iconColor(TextView v) {
        // Reads the fill color of the GradientDrawable in the left compound-drawable slot. The
        // cast fails if that slot holds another drawable type.
        return ((GradientDrawable) v.getCompoundDrawables()[0]).getColor().getDefaultColor();
    }

    private Intent started() {
        // getNextStartedActivity takes intents off the shadow's queue one by one, so two calls
        // return two different starts.
        return shadowOf(main).getNextStartedActivity();
    }

    private String count(String what) throws Exception {
        // what names a field of the GetNewsService answer, "supportnum" or "collectnum". It is
        // read as a String, so tests compare it with "0" or "1".
        return Backend.call("GetNewsService", new JSONObject().put("newsid", work).put("userid", viewer)).getString(what);
    }

    @Test
    public void avatarsOpenTheAuthorsAndTheFollowedUsersProfile() throws Exception {
        // The follow makes the feed carry a type "5" row by the viewer next to the author's
        // publish row. The home screen opens signed out.
        Backend.follow(viewer, author);
        openHome(false);
        row("1", author).findViewById(R.id.ivHeader).performClick();
        Intent intent = started();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(author, intent.getStringExtra(CommonData.INTENT_USER_ID));

        // On a follow row, the second avatar (ivHeaderOther) opens the followed user, which here
        // is the author.
        View follow = row("5", viewer);
        assertEquals("关注了", ((TextView) follow.findViewById(R.id.tvActionType)).getText().toString());
        follow.findViewById(R.id.ivHeaderOther).performClick();
        assertEquals(author, started().getStringExtra(CommonData.INTENT_USER_ID));
    }

    @Test
    public void eachPictureOpensTheWork() throws Exception {
        openHome(true);
        // Picture 1, the second picture, still opens the whole work, identified by INTENT_NEWS_ID.
        picture(1).findViewById(R.id.ivContentPic).performClick();
        Intent intent = started();
        assertEquals(ShowPicsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(work, intent.getStringExtra(CommonData.INTENT_NEWS_ID));
    }

    @Test
    public void likeTurnsTheIconRedAndCountsAndTappingAgainTakesItBack() throws Exception {
        openHome(true);
        TextView like = picture(1).findViewById(R.id.tvZhanNum);
        assertEquals("0", like.getText().toString());
        like.performClick();
        // The label changes only after the backend answers, so the test waits on the text before
        // checking the color and the server count.
        Backend.waitFor(() -> "1".equals(like.getText().toString()));
        assertEquals(0xFFE53935, iconColor(like));
        assertEquals("1", count("supportnum"));

        // The second tap goes to the same label view, which must toggle the like back off on both
        // the screen and the server.
        like.performClick();
        Backend.waitFor(() -> "0".equals(like.getText().toString()));
        assertEquals(0xFFFFFFFF, iconColor(like));
        assertEquals("0", count("supportnum"));
    }

    @Test
    public void collectTurnsTheIconYellowAndCountsAndTappingAgainTakesItBack() throws Exception {
        openHome(true);
        TextView collect = picture(0).findViewById(R.id.tvCollectNum);
        // The uncollected color is captured here and not hard-coded. Collecting must change it,
        // and undoing must restore exactly this value.
        int white = iconColor(collect);
        collect.performClick();
        Backend.waitForToast("收藏成功");
        assertEquals("1", collect.getText().toString());
        assertNotEquals(white, iconColor(collect));
        assertEquals("1", count("collectnum"));

        collect.performClick();
        Backend.waitForToast("取消收藏成功");
        assertEquals("0", collect.getText().toString());
        assertEquals(white, iconColor(collect));
        assertEquals("0", count("collectnum"));
    }

    @Test
    public void aLikeAndACollectStayWhenThePictureIsShownAgainAndCanBeTakenBack() throws Exception {
        openHome(true);
        TextView like = picture(1).findViewById(R.id.tvZhanNum);
        like.performClick();
        Backend.waitFor(() -> "1".equals(like.getText().toString()));
        // The collect label comes from a freshly built picture view, not from the view holding the
        // like.
        TextView collect = picture(1).findViewById(R.id.tvCollectNum);
        collect.performClick();
        Backend.waitForToast("收藏成功");

        // Rebuilding the row from the adapter item shows that the like and collect state was
        // written into the item data, not only into the first view.
        View again = picture(1);
        TextView likeAgain = again.findViewById(R.id.tvZhanNum);
        assertEquals("1", likeAgain.getText().toString());
        assertEquals(0xFFE53935, iconColor(likeAgain));
        TextView collectAgain = again.findViewById(R.id.tvCollectNum);
        assertEquals("1", collectAgain.getText().toString());
        collectAgain.performClick();
        Backend.waitForToast("取消收藏成功");
        assertEquals("0", count("collectnum"));
    }

    @Test
    public void aRowWithoutActionTypeIsShownOnTheFollowingFeed() throws Exception {
        openHome(false);
        // Item 1 is the first real row. Clearing its action type changes the bean that the feed's
        // own adapter also holds.
        HArticleBean bean = (HArticleBean) list.getAdapter().getItem(1);
        bean.setActiontype(null);
        // A standalone adapter over that single bean, with no header, so the row sits at index 0.
        // The test name ties the third argument, 2, to the following feed. A null action type must
        // give an empty tvActionType.
        View row = new HArticleAdapter(main, main.getLayoutInflater(), 2, Collections.<BaseBean>singletonList(bean))
                .getView(0, null, list);
        assertEquals("", ((TextView) row.findViewById(R.id.tvActionType)).getText().toString());
    }

    @Test
    public void likingOrCollectingWhileSignedOutAsksToSignIn() throws Exception {
        openHome(false);
        // Signed out, a tap on collect opens an alert dialog whose message is checked instead of
        // changing the count.
        picture(0).findViewById(R.id.tvCollectNum).performClick();
        assertEquals("登录后才能收藏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        TextView like = picture(0).findViewById(R.id.tvZhanNum);
        like.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录后才能点赞", shadowOf(ask).getMessage().toString());
        // Confirming the dialog and idling the main looper lets the posted handling run before the
        // started activity is read.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
        // The declined like leaves the label at "0".
        assertEquals("0", like.getText().toString());
    }
}
