/*
 * Robolectric tests of the settings screen and the screens it opens: profile editing, password
 * change, logout, notification switches, cache and feedback. @Before registers a user, copies the
 * LoginService answer into the login bean and SharedPreferences the way the login screen does, and
 * opens settings; signIn can run again to pick up changes made on the backend. Tests move between
 * screens with open, which pops each started intent, and check the outcome both on screen and
 * through backend calls such as GetUserinfoService and LoginService.
 */
package com.ixberix.solralin.htyx.ui;

import static com.ixberix.htyx.Backend.waitForToast;
import static com.ixberix.solralin.htyx.ui.TakePhotoActivityTest.takePhoto;
import static com.ixberix.solralin.htyx.ui.UserLoginActivityTest.open;
import static com.ixberix.solralin.htyx.ui.UserLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.tools.UtilTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings hub and what it leads to: profile, password, logout, system settings, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {
    @Rule public final TestRule backend = Backend.session();
    private String phone;
    private String userid;
    private UserSettingsActivity settings;

    /** Signs a new user in with the login service's answer, as the login screen does. */
    @Before
    public void signInAndOpenSettings() throws Exception {
        // The account's password is "secret1", which signIn and canLogIn rely on.
        phone = UserLoginActivityTest.registered("设置者");
        signIn();
    }

    private void signIn() throws Exception {
        JSONObject answer = Backend.call("LoginService",
                new JSONObject().put("username", phone).put("password", "secret1"));
        // userid is kept for the backend calls made later in each test.
        userid = answer.getString("userid");
        UtilTools.setLoginUserBean(answer);
        UtilTools.setSPFromLoginUserJson(RuntimeEnvironment.getApplication(), answer);
        // A new settings activity is built on every sign-in, so the field always points at one
        // that saw the current login state.
        settings = Robolectric.setupActivity(UserSettingsActivity.class);
    }

    private JSONObject savedProfile() throws Exception {
        // Passing the user's own id as both userid and otherid asks for the user's own saved
        // profile.
        return Backend.call("GetUserinfoService", new JSONObject().put("userid", userid).put("otherid", userid));
    }

    private String canLogIn(String password) throws Exception {
        // Answers the backend's result code: "1" when the password is accepted, "2" when it is
        // refused, as the password test asserts.
        return Backend.call("LoginService", new JSONObject().put("username", phone).put("password", password))
                .getString("result");
    }

    @Test
    public void profileWithNewAvatarIsSaved() throws Exception {
        // Registers CameraActivityTest.MediaScanner under MediaStore.AUTHORITY before the photo
        // step below runs.
        Robolectric.buildContentProvider(CameraActivityTest.MediaScanner.class).create(MediaStore.AUTHORITY);
        settings.findViewById(R.id.rlEditUserInfo).performClick();
        UserInfoActivity info = open(settings, UserInfoActivity.class);
        type(info, R.id.etNickName, "新名字");
        type(info, R.id.etDescriptions, "爱拍照");
        info.findViewById(R.id.rlSexEdit).performClick();
        // The sex picker is a PopupWindow, and choosing btnGirl shows "女", which is saved as sex
        // "0".
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sex.getContentView().findViewById(R.id.btnGirl).performClick();
        assertEquals("女", ((TextView) info.findViewById(R.id.tvSexInfo)).getText().toString());

        type(info, R.id.etEmail, "not-an-email");
        // An invalid email stops the save with a toast, leaving the screen open for the photo step
        // and a valid address.
        info.findViewById(R.id.tvRightHint).performClick();
        assertEquals("邮箱地址格式不正确", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.llHeader).performClick();
        // takePhoto from TakePhotoActivityTest supplies the new avatar through the screen's photo
        // flow.
        takePhoto(info, 40);

        type(info, R.id.etEmail, "me@example.com");
        info.findViewById(R.id.tvRightHint).performClick();
        Backend.waitFor(info::isFinishing);

        // RESULT_OK tells the settings screen that the profile changed.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        JSONObject saved = savedProfile();
        assertEquals("新名字", saved.getString("nickname"));
        assertEquals("0", saved.getString("sex"));
        assertEquals("me@example.com", saved.getString("email"));
        assertEquals("爱拍照", saved.getString("descriptions"));
        // The uploaded avatar is stored under the backend's files/ folder, and the login bean and
        // SharedPreferences are updated to match the backend.
        assertTrue(saved.getString("facepicurl").startsWith(Backend.url() + "files/"));
        assertEquals(saved.getString("facepicurl"), BaseApplication.getLoginUserBean().getFacepicurl());
        assertEquals("新名字", info.getSharedPreferences(CommonData.SP_USERINFO, Context.MODE_PRIVATE)
                .getString(CommonData.KEY_USERNICKNAME, null));
    }

    @Test
    public void aRestartAfterANicknameChangeKeepsTheSex() throws Exception {
        // The sex is set on the backend and signIn reruns so that the bean and SharedPreferences
        // start with sex 0.
        Backend.call("UpdateUserInfoService", new JSONObject().put("userid", userid).put("sex", "0"));
        signIn();
        settings.findViewById(R.id.rlEditUserInfo).performClick();
        UserInfoActivity info = open(settings, UserInfoActivity.class);
        type(info, R.id.etNickName, "只改名");
        info.findViewById(R.id.tvRightHint).performClick();
        Backend.waitFor(info::isFinishing);
        // Reloading from SharedPreferences after a nickname-only save must still give sex 0 next
        // to the new name.
        UtilTools.initLoginUserBeanFromSP(info);
        assertEquals(0, (int) BaseApplication.getLoginUserBean().getSex());
        assertEquals("只改名", BaseApplication.getLoginUserBean().getNickname());
    }

    @Test
    public void passwordIsChangedOnlyWithTheRightOldOne() throws Exception {
        settings.findViewById(R.id.rlEditUserInfo).performClick();
        UserInfoActivity info = open(settings, UserInfoActivity.class);
        info.findViewById(R.id.tvPassword).performClick();
        UserUpdatePWDActivity change = open(info, UserUpdatePWDActivity.class);
        type(change, R.id.etOldPsw, "notmine");
        type(change, R.id.etPassword, "changed1");
        type(change, R.id.etRepeat, "changed1");
        change.findViewById(R.id.btnSubMit).performClick();
        // A wrong old password is refused with a toast, and the old password still logs in ("1").
        waitForToast("原密码错误");
        assertEquals("1", canLogIn("secret1"));

        type(change, R.id.etOldPsw, "secret1");
        change.findViewById(R.id.btnSubMit).performClick();
        waitForToast("密码修改成功");
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", canLogIn("changed1"));
        // After the change the new password logs in ("1") and the old one is refused ("2").
        assertEquals("2", canLogIn("secret1"));
    }

    @Test
    public void logoutHappensOnlyAfterTheConfirm() {
        settings.findViewById(R.id.rlLogout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确定退出登录吗？", shadowOf(confirm).getMessage().toString());
        // The negative button only closes the dialog; idling runs its click so the check sees the
        // final state.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UtilTools.isLogin());

        settings.findViewById(R.id.rlLogout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming clears the in-memory login, removes KEY_USERUID from SharedPreferences and
        // returns to the main tab.
        assertFalse(UtilTools.isLogin());
        assertFalse(settings.getSharedPreferences(CommonData.SP_USERINFO, Context.MODE_PRIVATE)
                .contains(CommonData.KEY_USERUID));
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private UserSettingSystemActivity openSystemSettings() throws Exception {
        settings.findViewById(R.id.rlAppSettings).performClick();
        UserSettingSystemActivity system = open(settings, UserSettingSystemActivity.class);
        CheckBox likes = system.findViewById(R.id.cboxSurpport);
        // The test waits for cboxSurpport to become checked, taking that as the sign that the
        // saved switches have arrived from the backend.
        Backend.waitFor(likes::isChecked);
        return system;
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void notificationSwitchesAreSavedAndShownAgain() throws Exception {
        UserSettingSystemActivity system = openSystemSettings();
        system.findViewById(R.id.cboxAttention).performClick();
        system.findViewById(R.id.cboxComment).performClick();
        // Clicking both boxes turns them off, which the backend stores asynchronously, so the test
        // polls its saved list.
        Backend.waitFor(() -> {
            try {
                String saved = Backend.call("GetNotifyInfoService", new JSONObject().put("userid", userid))
                        .getJSONArray("list").toString();
                // Splitting with limit -1 keeps trailing empty parts, so n occurrences give n+1
                // pieces: 3 pieces means exactly two switches are stored as "2".
                return saved.split("\"isreceive\":\"2\"", -1).length == 3;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a failed call is rethrown as an
                // AssertionError.
                throw new AssertionError(e);
            }
        });

        // A fresh screen must show the saved state: the two switches turned off stay off and the
        // store switch stays on.
        UserSettingSystemActivity again = openSystemSettings();
        assertFalse(checked(again, R.id.cboxAttention));
        assertTrue(checked(again, R.id.cboxStore));
        assertFalse(checked(again, R.id.cboxComment));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // The image loader is a JVM-wide singleton that keeps the cache folder of the first test's app.
        ImageLoader.getInstance().destroy();
        // Reinitialising the loader for this test's application makes its cache folder the one
        // written below.
        BaseApplication.initImageLoader(RuntimeEnvironment.getApplication());
        File cache = StorageUtils.getOwnCacheDirectory(RuntimeEnvironment.getApplication(), "htyx/Cache");
        // Writes 1024 × 1024 bytes, which the screen shows as "1.0 MB".
        Files.write(new File(cache, "cached-image").toPath(), new byte[1024 * 1024]);
        UserSettingSystemActivity system = openSystemSettings();
        TextView size = system.findViewById(R.id.tvCache);
        assertEquals("1.0 MB", size.getText().toString());
        system.findViewById(R.id.rlCache).performClick();
        // Clicking the cache row clears it at once, and the size drops to "0.0 MB" with no wait.
        assertEquals("0.0 MB", size.getText().toString());
    }

    @Test
    public void feedbackIsSentButNotEmpty() throws Exception {
        UserSettingSystemActivity system = openSystemSettings();
        system.findViewById(R.id.rlFeedBack).performClick();
        FeedBackActivity feedback = open(system, FeedBackActivity.class);
        feedback.findViewById(R.id.btnSubmit).performClick();
        // Empty feedback is refused with a toast and the screen stays open.
        assertEquals("请输入您要反馈的内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.etFeedback, "上传太慢");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // A filled-in message is sent, the screen finishes, and a confirmation toast follows.
        Backend.waitFor(feedback::isFinishing);
        assertEquals("反馈信息已提交", ShadowToast.getTextOfLatestToast());
    }
}
