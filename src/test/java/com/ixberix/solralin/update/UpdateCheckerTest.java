package com.ixberix.solralin.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.htyx.ui.UserSettingSystemActivity;

import htyxservice.HtyxServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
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
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionOffersItsDownload() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/htyxservice/data.json")), "UTF-8"));
        data.put("version", new JSONObject().put("versioncode", "4").put("versionname", "1.0.3")
                .put("url", "htyx-1.0.3.apk").put("content", "新功能"));
        File file = File.createTempFile("htyx-data", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty("htyx.data", file.getPath());
        HtyxServer newer = HtyxServer.start(0);
        System.clearProperty("htyx.data");
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            UpdateChecker.checkForDialog(activity, newer.getUrl() + "HtyxService/GetUpdateInfoService", false);
            Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新功能", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent download = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(newer.getUrl() + "files/htyx-1.0.3.apk", download.getDataString());
        } finally {
            newer.stop();
            file.delete();
        }
    }

    @Test
    public void failedCheckIsToldWhenAsked() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UpdateChecker.checkForDialog(activity, "http://127.0.0.1:1/HtyxService/GetUpdateInfoService", true);
        Backend.waitForToast("检查更新失败");
    }
}
