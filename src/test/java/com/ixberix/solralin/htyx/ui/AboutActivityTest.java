/*
 * Starts AboutActivity and checks that its title view reads 关于我们 and that clicking the left button
 * finishes the screen.
 */
package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixberix.htyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void injectedTitleShowsAndBackButtonCloses() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tvCenterTitle)).getText().toString());
        about.findViewById(R.id.btnLeft).performClick();
        assertTrue(about.isFinishing());
    }
}
