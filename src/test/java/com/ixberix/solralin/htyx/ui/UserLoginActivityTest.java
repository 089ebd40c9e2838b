/*
 * Robolectric tests of the login screen's three flows, each checked both on screen and against the
 * backend: signing in, registering with an SMS code, and resetting a forgotten password. Each test
 * starts from a fresh login activity built in @Before, and open follows a flow from one screen to
 * the next by popping the intent the last one started. requestCode reads the code from the newest
 * log line under the SMSSDK tag, which the test captures through ShadowLog.
 */
package com.ixberix.solralin.htyx.ui;

import static com.ixberix.htyx.Backend.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.tools.UtilTools;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Signing in, signing up with an SMS code and resetting a forgotten password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    /**
     * One shared generator feeds newPhone across all tests in the class.
     */
    private static final Random RANDOM = new Random();
    @Rule public final TestRule backend = Backend.session();
    private UserLoginActivity login;

    /** A phone number no other test uses. */
    static String newPhone() {
        // "136" followed by eight zero-padded digits: 4711 gives "13600004711".
        return String.format("136%08d", RANDOM.nextInt(100000000));
    }

    /** Registers a user on the backend under a new phone with password "secret1"; answers the phone. */
    static String registered(String nickname) throws Exception {
        String phone = newPhone();
        // The password is always "secret1", which the sign-in tests here and in
        // UserSettingsActivityTest type or send.
        Backend.call("RegisterService", new JSONObject().put("username", phone).put("password", "secret1")
                .put("nickname", nickname));
        return phone;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks the started screen's class first, so a wrong screen fails here instead of failing
        // later on a missing view.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Building from the popped intent hands the new activity the extras the previous screen
        // set.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Asks for a code for phone on a code screen and answers the code the SMS service sent. */
    static String requestCode(Activity screen, int phoneField, String phone) throws InterruptedException {
        type(screen, phoneField, phone);
        screen.findViewById(R.id.btnGetCode).performClick();
        // Matching this exact phone keeps the wait from accepting an SMS logged for an earlier
        // request.
        String sent = "+86 " + phone + ": ";
        Backend.waitFor(() -> lastSms().startsWith("verification code for " + sent));
        String log = lastSms();
        // The code is everything after the last ": ", so "verification code for +86 13600004711:
        // 1234" yields "1234".
        return log.substring(log.lastIndexOf(": ") + 2);
    }

    private static String lastSms() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // An empty log gives "", so startsWith stays false and the wait goes on.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Before
    public void openLogin() {
        // setupActivity takes the login screen through create, start and resume.
        login = Robolectric.setupActivity(UserLoginActivity.class);
    }

    @Test
    public void wrongPasswordIsRefusedByTheBackendRightOneSignsIn() throws Exception {
        String phone = registered("登录者");
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, "wrong12");
        login.findViewById(R.id.btnLogin).performClick();
        // The wrong password reaches the backend, and its refusal shows as a toast while the app
        // stays signed out.
        waitForToast("密码错误");
        assertFalse(UtilTools.isLogin());

        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // The sign-in and the move to the main tab happen asynchronously, so each has its own
        // wait; peek leaves the intent in place for the get below.
        Backend.waitFor(UtilTools::isLogin);
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录者", BaseApplication.getLoginUserBean().getNickname());
        // The userid is also saved to SharedPreferences, and the default -1 would fail the
        // comparison if it were missing.
        assertEquals(BaseApplication.getLoginUserBean().getUserid().intValue(), login
                .getSharedPreferences(CommonData.SP_USERINFO, Context.MODE_PRIVATE).getInt(CommonData.KEY_USERUID, -1));
    }

    @Test
    public void registeringWithTheSmsCodeSignsTheNewUserIn() throws Exception {
        login.findViewById(R.id.tvRightHint).performClick();
        UserRegisteredDataActivity register = open(login, UserRegisteredDataActivity.class);
        String phone = newPhone();
        String code = requestCode(register, R.id.etUserName, phone);
        // The number is changed after the code was sent; the username check below proves the
        // verified number, phone, is the one registered.
        type(register, R.id.etUserName, newPhone()); // edited after the code was sent: the verified number is registered
        type(register, R.id.etPassword, "secret1");
        type(register, R.id.etNick, "新来的");

        // A wrong code is chosen to differ from the real one: "0001" if the real code is "0000",
        // otherwise "0000".
        type(register, R.id.etWriteCode, code.equals("0000") ? "0001" : "0000");
        register.findViewById(R.id.btnNext).performClick();
        waitForToast("验证码错误");
        assertFalse(UtilTools.isLogin());

        type(register, R.id.etWriteCode, code);
        register.findViewById(R.id.btnNext).performClick();
        Backend.waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新来的", BaseApplication.getLoginUserBean().getNickname());
        // Reloading the bean from SharedPreferences checks that the username was stored, not just
        // held in memory.
        UtilTools.initLoginUserBeanFromSP(register);
        assertEquals(phone, BaseApplication.getLoginUserBean().getUsername());
        // A result of "1" means the backend accepts the new account with the chosen password.
        assertEquals("1", Backend.call("LoginService",
                new JSONObject().put("username", phone).put("password", "secret1")).getString("result"));
    }

    @Test
    public void forgottenPasswordIsResetThroughTheSmsCode() throws Exception {
        String phone = registered("健忘者");
        login.findViewById(R.id.tvForgotPWD).performClick();
        UserPhoneCodeActivity codeScreen = open(login, UserPhoneCodeActivity.class);
        // The code is requested and typed in one step, so the real code is always the one entered.
        type(codeScreen, R.id.etWriteCode, requestCode(codeScreen, R.id.etWritePhone, phone));
        codeScreen.findViewById(R.id.btnNext).performClick();
        // The code screen finishes after verification and starts the reset screen that open picks
        // up next.
        Backend.waitFor(codeScreen::isFinishing);

        UserResetPWDActivity reset = open(codeScreen, UserResetPWDActivity.class);
        type(reset, R.id.etPassword, "newpass1");
        type(reset, R.id.etPasswordAgain, "newpass2");
        reset.findViewById(R.id.btnSubmit).performClick();
        // Mismatched passwords are caught on the screen itself, so the toast is there at once
        // without waiting.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.etPasswordAgain, "newpass1");
        reset.findViewById(R.id.btnSubmit).performClick();
        Backend.waitFor(reset::isFinishing);
        // Resetting also signs the user in and opens the main tab.
        assertEquals("健忘者", BaseApplication.getLoginUserBean().getNickname());
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        JSONObject byNew = new JSONObject().put("username", phone).put("password", "newpass1");
        // Only the new password is checked; the backend must now accept it.
        assertEquals("1", Backend.call("LoginService", byNew).getString("result"));
    }
}
