package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.common.CommonData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Before
    public void pointAppAtBackend() throws Exception {
        Backend.url();
    }

    @After
    public void signOut() {
        BaseApplication.setLoginUserBean(null);
    }

    @Test
    public void fansAvatarTapShowsThatUsersCentre() throws Exception {
        String star = Backend.register("星星");
        String fan = Backend.register("小粉");
        Backend.call("AddAttentionService", new JSONObject().put("userid", fan).put("toid", star));

        Intent toFans = new Intent().putExtra(CommonData.INTENT_USER_ID, star);
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, toFans).setup().get();
        ListView list = ((PullToRefreshListView) fans.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        Backend.waitFor(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        list.getAdapter().getView(first, null, list).performClick();

        Intent intent = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        TextView name = centre.findViewById(R.id.tvUsername);
        Backend.waitFor(() -> "小粉".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tvMessage).getVisibility());
    }

    @Test
    public void ownCentreHasTheBackArrowThatCloses() throws Exception {
        LoginUserBean me = new LoginUserBean();
        me.setUserid(Integer.valueOf(Backend.register("我自己")));
        BaseApplication.setLoginUserBean(me);

        Intent intent = new Intent().putExtra(CommonData.INTENT_USER_ID, me.getUserid().toString());
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        TextView name = centre.findViewById(R.id.tvUsername);
        Backend.waitFor(() -> "我自己".equals(name.getText().toString()));
        View back = centre.findViewById(R.id.ivLeft);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(centre.isFinishing());
    }
}
