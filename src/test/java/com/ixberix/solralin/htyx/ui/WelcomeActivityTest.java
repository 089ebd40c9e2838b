/*
 * Robolectric tests of the first-run path. AppGuideActivity writes a version to shared preferences
 * and shows a five-page ViewPager with one indicator dot per page, and its last page's button
 * starts WelcomeActivity, which starts MainTabActivity after a delay. The second test starts the
 * guide twice in one run, so the second start sees the preference the first wrote and goes
 * straight to WelcomeActivity without building any dots.
 */
package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.tools.UtilTools;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void guidesLastPageOpensWelcomeWhichGoesOnToMain() {
        AppGuideActivity guide = Robolectric.setupActivity(AppGuideActivity.class);
        // Both the preferences file and the key are CommonData.SPVERSION;
        // laterStartGoesStraightToWelcome depends on this value being written on the first start.
        assertEquals("1.0.2", UtilTools.getStringSharedPreferences(guide, CommonData.SPVERSION, CommonData.SPVERSION, null));
        ViewPager pager = guide.findViewById(R.id.pager);
        ViewGroup dots = guide.findViewById(R.id.llIndicator);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        pager.setCurrentItem(0);
        // ViewPager's default off-screen limit is 1, so after returning to page 0 only pages 0 and
        // 1 stay attached.
        assertEquals(2, pager.getChildCount()); // pages beyond the off-screen limit leave the pager
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Back on the last page only the fifth dot, index 4, is focused, and the first has gone
        // back to normal.
        assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(4).getBackground()).getCreatedFromResId());
        // The pager's child order need not match page order, so every attached page is searched
        // and only a visible go button, expected on the last page alone, is tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View go = pager.getChildAt(i).findViewById(R.id.goBtn);
            if (go.getVisibility() == View.VISIBLE) {
                go.performClick();
            }
        }
        assertTrue(guide.isFinishing());
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("guide", intent.getStringExtra(CommonData.SPWELCOME));

        // WelcomeActivity is built from the very intent the guide started, so it sees the extra
        // exactly as the guide set it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Nothing starts at once; only after two seconds of main-looper time does the welcome
        // screen start MainTabActivity and finish.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToWelcome() {
        Robolectric.setupActivity(AppGuideActivity.class);
        // Same preferences as the first start, so this one finishes at once, adds no dots and goes
        // to WelcomeActivity.
        AppGuideActivity again = Robolectric.setupActivity(AppGuideActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.llIndicator)).getChildCount());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
