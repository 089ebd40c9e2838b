/*
 * Robolectric tests of UpdateChecker: started from the settings screen against the Backend server,
 * an unchanged version gives only a toast; pointed at a closed local port, an explicit check
 * reports its failure.
 */
package com.ixberix.solralin.update;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.htyx.ui.UserSettingSystemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void settingsRowSaysUpToDateForTheSameVersion() throws Exception {
        Backend.url();
        UserSettingSystemActivity settings = Robolectric.setupActivity(UserSettingSystemActivity.class);
        settings.findViewById(R.id.rlUpdate).performClick();
        Backend.waitForToast("已是最新版本");
        // No alert dialog at all: an up-to-date answer is only the 已是最新版本 (already latest) toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedCheckIsToldWhenAsked() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Nothing is expected to listen on port 1, so the request fails, and with true as the last
        // argument the failure is shown as 检查更新失败 (update check failed).
        UpdateChecker.checkForDialog(activity, "http://127.0.0.1:1/HtyxService/GetUpdateInfoService", true);
        Backend.waitForToast("检查更新失败");
    }
}
