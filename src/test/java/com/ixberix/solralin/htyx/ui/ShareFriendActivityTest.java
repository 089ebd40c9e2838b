/*
 * Checks the invite screen: its first four rows share to Sina Weibo, QQ and WeChat through
 * ShareSDK, whose shares appear as log lines tagged ShareSDK, and then start an SMS compose
 * intent. The fifth row opens a search screen that must list recommended users.
 */
package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonRequestUrl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class ShareFriendActivityTest {

    @Test
    public void invitesGoToWeiboQqWechatSmsAndTheRecommendedUsers() throws Exception {
        // A registered user gives the recommended list at least one entry to show.
        Backend.register("推荐人");
        ShareFriendActivity invite = Robolectric.setupActivity(ShareFriendActivity.class);
        ListView rows = invite.findViewById(R.id.listViewShare);
        for (int i = 0; i < 4; i++) {
            // Each row is built detached and clicked, so only the listeners the adapter puts on
            // the row react.
            rows.getAdapter().getView(i, null, rows).performClick();
        }

        List<LogItem> shared = ShadowLog.getLogsForTag("ShareSDK");
        String title = "title=记录生活、分享感动， 我在瀚图影像等你，不见不散！";
        String text = "text=这是一个非常好用的图片分享软件，推荐你下载试试！";
        // Weibo gets the text with the download URL appended, while QQ and WeChat get a title plus
        // the text followed by a comma.
        assertTrue(shared.get(0).msg, shared.get(0).msg.startsWith("share to SinaWeibo: ")
                && shared.get(0).msg.contains(text + CommonRequestUrl.APP_DOWN_URL));
        assertTrue(shared.get(1).msg, shared.get(1).msg.startsWith("share to QQ: ")
                && shared.get(1).msg.contains(title) && shared.get(1).msg.contains(text + ","));
        assertTrue(shared.get(2).msg, shared.get(2).msg.startsWith("share to Wechat: ")
                && shared.get(2).msg.contains(title) && shared.get(2).msg.contains(text + ","));

        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An SMS compose intent with no recipient, whose body ends with the recommendation and the
        // download URL.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("推荐一个非常好用的图片分享软件，你也下载试试！"
                + CommonRequestUrl.APP_DOWN_URL));

        rows.getAdapter().getView(4, null, rows).performClick();
        SearchActivity recommended = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        ListView users = recommended.findViewById(R.id.listViewUser);
        // The user list fills asynchronously, so the test waits for an adapter with at least one
        // row.
        Backend.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
    }
}
