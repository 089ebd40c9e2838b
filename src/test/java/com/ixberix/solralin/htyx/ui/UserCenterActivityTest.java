/*
 * Robolectric tests that drive the user-centre screen and the fourth tab against a backend
 * session. Each test registers users through Backend, builds an activity with a user id extra, and
 * waits for the asynchronous loads to reach the views before clicking or asserting. The helpers
 * next and confirmLeadsToLogin pop intents from the activity's started-activity queue, so
 * consecutive calls each see the screen started by the click just before them. Whether the shown
 * user is the signed-in one, held in BaseApplication's login bean, decides which buttons the
 * screen shows and whether actions ask to log in first.
 */
package com.ixberix.solralin.htyx.ui;

import static com.ixberix.htyx.Backend.follow;
import static com.ixberix.htyx.Backend.signIn;
import static com.ixberix.htyx.Backend.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.all.fragment.FragmentFourth;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.common.CommonData;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    /**
     * Every test runs inside the rule from Backend.session(), and the Backend calls below rely on
     * it.
     */
    @Rule public final TestRule backend = Backend.session();

    @Test
    public void fansAvatarTapShowsThatUsersCentre() throws Exception {
        String star = Backend.register("星星");
        String fan = Backend.register("小粉");
        // follow(a, b) makes a a follower of b, so the star's fans list has exactly one row to
        // tap.
        follow(fan, star);

        Intent toFans = new Intent().putExtra(CommonData.INTENT_USER_ID, star);
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, toFans).setup().get();
        ListView list = ((PullToRefreshListView) fans.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Header views come before the data rows, so the first fan sits at index
        // getHeaderViewsCount().
        int first = list.getHeaderViewsCount();
        // Rows load asynchronously, and the count only passes headers plus footers once a real row
        // exists: with one header and one footer the adapter must reach 3.
        Backend.waitFor(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        // The row view is built straight from the adapter rather than laid out, and clicking it is
        // what starts the next screen.
        list.getAdapter().getView(first, null, list).performClick();

        // The intent is popped here and reused whole, so the centre is built with exactly the
        // extras the fans screen put in.
        Intent intent = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        TextView name = centre.findViewById(R.id.tvUsername);
        // The nickname arrives after setup, so the test waits for it; "小粉" shows that the tap
        // opened the fan's centre, not the star's.
        Backend.waitFor(() -> "小粉".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tvMessage).getVisibility());
    }

    @Test
    public void ownCentreHasTheBackArrowThatCloses() throws Exception {
        LoginUserBean me = new LoginUserBean();
        // Only the userid is set on the bean, and the intent below passes the same number as a
        // string, so the screen shows the signed-in user's own centre.
        me.setUserid(Integer.valueOf(Backend.register("我自己")));
        BaseApplication.setLoginUserBean(me);

        Intent intent = new Intent().putExtra(CommonData.INTENT_USER_ID, me.getUserid().toString());
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        TextView name = centre.findViewById(R.id.tvUsername);
        Backend.waitFor(() -> "我自己".equals(name.getText().toString()));
        View back = centre.findViewById(R.id.ivLeft);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // isFinishing shows that the back arrow's click finished this activity.
        assertTrue(centre.isFinishing());
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers the signed-out confirm with its positive button and checks that the login screen opens. */
    static void confirmLeadsToLogin(Activity from, String message) {
        // Takes the most recent alert dialog, so this must run right after the click that raised
        // the confirm.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted, including the
        // startActivity, before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The login intent carries no user id extra, and string concatenation turns the missing
        // value into "null".
        assertEquals("UserLoginActivity null", next(from, CommonData.INTENT_USER_ID));
    }

    private UserCenterActivity centre(String userid) {
        Intent intent = new Intent().putExtra(CommonData.INTENT_USER_ID, userid);
        // setup() takes the activity through create, start and resume, so the screen's loads have
        // begun when it returns.
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    /** The screen that from started last, by its class's simple name, and the value of one of its extras. */
    static String next(Activity from, String extra) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The regex drops everything up to the last dot, turning "a.b.FansActivity" into
        // "FansActivity"; the popped intent is gone afterwards, and a missing one throws a
        // NullPointerException.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra(extra);
    }

    @Test
    public void ownProfileInTheFourthTabShowsHeaderAndCounts() throws Exception {
        String me = Backend.register("阿城");
        // With sex "0" the header shows sex_girl, and the image URL points at the backend's files/
        // folder so the avatar can really be fetched.
        Backend.call("UpdateUserInfoService", new JSONObject().put("userid", me).put("sex", "0").put("address", "西安")
                .put("descriptions", "爱拍城墙").put("facepicurl", Backend.url() + "files/class-1_640x640.png"));
        // Two fans, one followed user, one published work and one collection give the counts 2, 1,
        // 1 and 1 asserted below.
        follow(Backend.register("粉丝甲"), me);
        follow(Backend.register("粉丝乙"), me);
        follow(me, Backend.register("偶像"));
        Backend.call("AddCollectionService", new JSONObject().put("userid", me).put("newsid", Backend.publish(me, "钟楼", "")));
        signIn(me);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.rbFour).performClick();
        // The fans count is the signal that the profile load has finished; the other fields are
        // then joined into one string so a mismatch shows them all at once.
        Backend.waitFor(() -> "2".equals(text(main, R.id.number_fans)));
        assertEquals("阿城 西安 爱拍城墙 1 1 1", text(main, R.id.tvUsername) + " " + text(main, R.id.tvUserGPSAddress)
                + " " + text(main, R.id.tvUserSignature) + " " + text(main, R.id.number_attentions) + " "
                + text(main, R.id.number_works) + " " + text(main, R.id.number_userstrores));
        assertEquals(R.drawable.sex_girl,
                shadowOf(main.findViewById(R.id.ivUserSex).getBackground()).getCreatedFromResId());
        // The loaded fans count is also written back into the login bean's supportnum.
        assertEquals("2", BaseApplication.getLoginUserBean().getSupportnum());
        ImageView avatar = main.findViewById(R.id.ciShowUserPic);
        // Only a decoded image is a BitmapDrawable, so this waits for the avatar download from
        // facepicurl.
        Backend.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // On the own-profile tab there is neither a back arrow nor the follow label.
        assertEquals(View.GONE, main.findViewById(R.id.ivLeft).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvRightHint).getVisibility());
    }

    @Test
    public void ownProfileButtonsOpenItsListsAndSettings() throws Exception {
        String me = Backend.register("按钮");
        signIn(me);
        UserCenterActivity centre = centre(me);
        Backend.waitFor(() -> "按钮".equals(text(centre, R.id.tvUsername)));
        centre.findViewById(R.id.btn_fans).performClick();
        assertEquals("FansActivity " + me, next(centre, CommonData.INTENT_USER_ID));
        centre.findViewById(R.id.btn_attention).performClick();
        assertEquals("MyAttentionActivity " + me, next(centre, CommonData.INTENT_USER_ID));
        centre.findViewById(R.id.btn_userstore).performClick();
        // The collections screen gets the user id under "userstore" rather than
        // CommonData.INTENT_USER_ID.
        assertEquals("UserStoreActivity " + me, next(centre, "userstore"));
        centre.findViewById(R.id.ivRight).performClick();
        // Settings is started without extras, so next(centre, null) yields "UserSettingsActivity
        // null".
        assertEquals("UserSettingsActivity null", next(centre, null));
        // The works button starts nothing; it reveals the works panel in place.
        centre.findViewById(R.id.btn_works).performClick();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.myworks).getVisibility());
    }

    @Test
    public void worksGridLoadsItsNextPage() throws Exception {
        String author = Backend.register("多产");
        // Thirteen works fill a first page of 12 and leave one for the next page.
        for (int i = 0; i < 13; i++) {
            Backend.publish(author, "多产之作" + i, "");
        }
        UserCenterActivity centre = centre(author);
        GridView works = centre.findViewById(R.id.pull_refresh_grid);
        Backend.waitFor(() -> works.getAdapter().getCount() == 12);
        // Published after page one has loaded, so it can only appear after the pull to refresh.
        String fresh = Backend.publish(author, "多产新作", "");
        Backend.pullThenLiftAtEnd(centre.findViewById(R.id.pullRefreshScrollview)); // the lift asks for nothing
        // Each try clicks the first cell and pops its intent, retrying until the newest work,
        // fresh, is in the first cell after the refresh.
        Backend.waitFor(() -> {
            works.getAdapter().getView(0, null, works).performClick();
            return fresh.equals(shadowOf(centre).getNextStartedActivity().getStringExtra(CommonData.INTENT_NEWS_ID));
        });
        // Refreshing replaces page one rather than appending to it, so the count stays at 12.
        assertEquals(12, works.getAdapter().getCount());
        View more = centre.findViewById(R.id.RlLoadClickMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Fourteen works exist in all (13 plus fresh), so the next page adds the remaining two and
        // the load-more row hides.
        Backend.waitFor(() -> works.getAdapter().getCount() == 14);
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void signedOutFourthTabShowsNoUserInfo() throws Exception {
        UserCenterActivity centre = centre(Backend.register("无名"));
        // No one is signed in here; the fragment is committed synchronously so the check below
        // sees its result.
        centre.getSupportFragmentManager().beginTransaction().replace(R.id.Fragment4Container2, new FragmentFourth()).commit();
        centre.getSupportFragmentManager().executePendingTransactions();
        // Signed out, the fourth tab places nothing in Fragment4Container.
        assertNull(centre.getSupportFragmentManager().findFragmentById(R.id.Fragment4Container));
    }

    @Test
    public void followUnfollowAndMessageFromAnotherProfile() throws Exception {
        String star = Backend.register("被关注者"), me = Backend.register("关注者");
        signIn(me);
        UserCenterActivity centre = centre(star);
        TextView label = centre.findViewById(R.id.tvRightHint);
        // The label reads "关注" only once the follow state has loaded for a non-follower.
        Backend.waitFor(() -> "关注".equals(label.getText().toString()));
        label.performClick();
        // Each click toggles the follow on the backend, and the label flips between "关注" and
        // "取消关注" after the matching toast.
        waitForToast("关注成功！");
        assertEquals("取消关注", label.getText().toString());
        label.performClick();
        waitForToast("取消关注成功！");
        assertEquals("关注", label.getText().toString());

        centre.findViewById(R.id.tvMessage).performClick();
        // The message screen receives the shown user's nickname under CommonData.INTENT_NICKNAME.
        assertEquals("SendMessageActivity 被关注者", next(centre, CommonData.INTENT_NICKNAME));
    }

    @Test
    public void signedOutFollowMessageAndCollectionsAskToLogIn() throws Exception {
        // Nobody signs in, so following, messaging and opening collections each raise a confirm
        // with its own message, and confirming leads to the login screen.
        UserCenterActivity centre = centre(Backend.register("路人甲"));
        TextView label = centre.findViewById(R.id.tvRightHint);
        Backend.waitFor(() -> "关注".equals(label.getText().toString()));
        label.performClick();
        confirmLeadsToLogin(centre, "登录后才能关注");
        centre.findViewById(R.id.tvMessage).performClick();
        confirmLeadsToLogin(centre, "登录后才能操作");
        centre.findViewById(R.id.btn_userstore).performClick();
        confirmLeadsToLogin(centre, "登录后查看收藏作品");
    }
}
