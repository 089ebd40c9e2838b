package com.ixberix.htyx;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appNameComesFromTheAppsOwnResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.ixberix.htyx", context.getPackageName());
        assertEquals("瀚图影像", context.getString(R.string.app_name));
    }
}
