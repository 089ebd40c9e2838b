package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void guidesLastPageOpensWelcomeWhichGoesOnToMain() {
        AppGuideActivity guide = Robolectric.setupActivity(AppGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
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

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void leavingDuringTheWaitOpensNothing() {
        ActivityController<WelcomeActivity> controller =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
