/*
 * Checks the main tab screen: switching among its four tab fragments, which tabs and buttons ask a
 * signed-out user to log in, the update offer on start, and the double back press that leaves. The
 * helpers act on the activity field that open sets. The shown helper finds the one visible
 * fragment, opened consumes the next started activity, and back sends a full key press. Tests sign
 * in part way through to compare signed-out and signed-in behaviour on the same activity.
 */
package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.ixberix.htyx.Backend;
import com.ixberix.htyx.R;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.tools.UtilTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    @Rule public final TestRule backend = Backend.session();
    /**
     * The order matches the buttons rbOne to rbFour, so an index here is the tab number minus one.
     */
    private static final int[] TABS = {R.id.fragement_first, R.id.fragement_second, R.id.fragement_third,
            R.id.fragement_fourth};
    private MainTabActivity main;

    private void open() {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling the main looper runs the fragment transaction the click posts before the shown
        // tab is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one tab that shows. */
    private int shown() {
        int shown = -1;
        for (int i = 0; i < TABS.length; i++) {
            if (!main.getSupportFragmentManager().findFragmentById(TABS[i]).isHidden()) {
                // Fails if a second fragment is also visible; returns -1 if none is.
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }

    private String opened() {
        // Each call takes the next started activity off the queue, so a later call sees only what
        // was started after it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void back() {
        // Both down and up are sent, since the back action is taken on the release of the key.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsSwitchAndMessagesAndProfileAskForLoginWhenSignedOut() throws Exception {
        open();
        assertEquals(0, shown());
        tap(R.id.rbTwo);
        assertEquals(1, shown());
        tap(R.id.rbThree);
        // Signed out, the third and fourth tabs open login instead of switching, leaving the
        // second tab shown and checked.
        assertEquals(UserLoginActivity.class.getName(), opened());
        tap(R.id.rbFour);
        assertEquals(UserLoginActivity.class.getName(), opened());
        assertEquals(1, shown());
        assertTrue(((RadioButton) main.findViewById(R.id.rbTwo)).isChecked());

        Backend.signIn(Backend.register("主页客"));
        tap(R.id.rbThree);
        assertEquals(2, shown());
        tap(R.id.rbFour);
        assertEquals(3, shown());
        tap(R.id.rbOne);
        assertEquals(0, shown());
        // Switching tabs after sign-in starts no other activity.
        assertNull(opened());
    }

    @Test
    public void centreAndCameraButtonsOpenANewPostOrLogin() throws Exception {
        open();
        tap(R.id.ivCamera);
        assertEquals(UserLoginActivity.class.getName(), opened());
        tap(R.id.rbCenter);
        assertEquals(UserLoginActivity.class.getName(), opened());

        Backend.signIn(Backend.register("主页客"));
        tap(R.id.rbTwo);
        tap(R.id.rbCenter);
        // Signed in, the centre button opens a new post without changing the shown or checked tab.
        assertEquals(TakePhotoActivity.class.getName(), opened());
        assertEquals(1, shown());
        assertTrue(((RadioButton) main.findViewById(R.id.rbTwo)).isChecked());
        tap(R.id.ivCamera);
        assertEquals(TakePhotoActivity.class.getName(), opened());

        open(); // a later start in the same process begins on the first tab
        tap(R.id.rbCenter);
        // The centre button leaves the first tab shown.
        assertEquals(0, shown());
    }

    @Test
    public void olderInstalledVersionIsOfferedTheUpdateOnStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed version code to 2 makes the build older than the version the
        // backend reports, so the update dialog appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        open();
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title carries the version name from the backend.
        assertEquals("发现新版本 1.0.2", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        // A phone in use is in touch mode: no button holds the key focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        open();
        // A stored notification and message recipient are set up so the exit can be shown to clear
        // both.
        UtilTools.startNotify(main, R.drawable.ic_launcherhtyx, "私信", "你好", 1, new Intent(), true, false, false);
        UtilTools.setMessageToidSharePrefrence(main, "7");
        back();
        // The first back press only shows a toast and keeps the screen open.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // Waiting past two seconds makes the next press count as a new first press, so it shows
        // another toast.
        Thread.sleep(2100);
        back();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        back();
        // A third press within two seconds of the second finishes the screen.
        assertTrue(main.isFinishing());
        assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Leaving cancels every notification and stores an empty message recipient.
        assertEquals("", UtilTools.getStringSharedPreferencesService(main, CommonData.SP_MESSAGE_ALL,
                CommonData.SP_MESSAGE_TOID, null));
    }
}
