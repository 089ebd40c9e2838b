/*
 * Chains activities by taking each screen's started intent through next until none comes, then
 * works on the last screen and on the first service the app started. seed must run before the
 * launcher opens, so the feed has content, and the push server must be up before the service
 * connects.
 */
package com.ixberix.htyx;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberix.solralin.htyx.service.PushService;
import com.ixberix.solralin.push.manager.XmppConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README, "Start"; not run by the plain test command): Robolectric, the phone's stand-in, creates
 * the manifest's Application and opens the launcher activity through the launcher's intent, against the backend
 * replacement (htyx.server). The app is followed until it waits for the user; on a first run the guide's last page
 * is tapped once, as a new user does. The texts of the screen reached are printed and the screen is saved as a PNG
 * in the build folder. Then the push service that the app started runs, and its login to the push server (started
 * from stubs/prosody when nothing listens on its port) is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Seeding first means the app's first feed request already finds the work.
        seed();
        Backend.startPushServer();
        Application app = RuntimeEnvironment.getApplication();
        // The phone's identity, which the push service logs in with.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Each screen is built with setup(), which takes it through create, start, resume and
        // visible. The loop ends when a screen starts nothing within next's wait, and that last
        // screen stays in screen.
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("opened " + screen.getClass().getSimpleName());
            ViewPager guide = screen.findViewById(R.id.pager);
            if (guide != null && !screen.isFinishing()) {
                // The first run's guide: go to its last page and tap its button, as the user would.
                System.out.println("guide of " + guide.getAdapter().getCount() + " pages: tapping the last one's button");
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                // Idling lets the pager lay out the new page before its children are searched.
                shadowOf(Looper.getMainLooper()).idle();
                // The pager keeps neighbouring pages as children too, so only the button that is
                // shown gets clicked.
                for (int i = 0; i < guide.getChildCount(); i++) {
                    View go = guide.getChildAt(i).findViewById(R.id.goBtn);
                    if (go.isShown()) {
                        go.performClick();
                    }
                }
            }
            intent = next(screen);
        }
        // Let the feed and its pictures arrive.
        for (int i = 0; i < 50; i++) {
            // The real sleep lets the HTTP threads work, and idleFor advances the main clock by
            // 100 ms and runs what they posted; 50 rounds give 5 s on each clock.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View decor = screen.getWindow().getDecorView();
        print(decor);
        // 720 by 1280 matches the configured 360 by 640 dp at the xhdpi factor of 2.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; PNG is lossless, so the quality of 100 is
        // ignored.
        File png = new File("target", "start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());

        // The phone runs the push service that the app started; it asks the backend where the push server is.
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        XMPPConnection push = XmppConnection.getConnection(app);
        // Waits up to 100 rounds of 100 ms, 10 s in all, and stops at once if there is no
        // connection object.
        for (int i = 0; i < 100 && push != null && !push.isAuthenticated(); i++) {
            Thread.sleep(100);
        }
        System.out.println(push != null && push.isAuthenticated() ? "push server: logged in as " + push.getUser()
                : "push server: not logged in");
        // Stops the push server only if this run started it.
        Backend.stopPushServer();
    }

    /** The activity the screen starts, waiting up to five seconds as a screen that goes on by itself does. */
    private static Intent next(Activity screen) {
        // idleFor moves the looper's clock forward without real waiting, so delayed posts, such as
        // a timed move to the next screen, fire; 50 steps of 100 ms cover the 5 s.
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    private static void print(View view) {
        // isShown is false when the view or any of its ancestors is hidden, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their non-empty text is printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A user with a work of two pictures, made through the backend's services as the app posts them. */
    private static void seed() throws Exception {
        String user = Backend.register("晨光");
        // The picture URLs are joined with {$} before, between and after them; picsummary and
        // newsclassid use the same form, with one caption per picture.
        String pics = "{$}" + upload(Color.rgb(70, 130, 180)) + "{$}" + upload(Color.rgb(205, 133, 63)) + "{$}";
        Backend.call("AddUploadnewsService", new JSONObject().put("userid", user).put("title", "城墙日出")
                .put("summary", "清晨的城墙").put("picurl", pics).put("picsummary", "{$}南门{$}北门{$}")
                .put("newsclassid", "{$}2{$}"));
    }

    /** Uploads a plain picture of one colour as the app's UploadFileService call does, and answers its URL. */
    private static String upload(int colour) throws Exception {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The raw JPEG bytes at quality 90 form the whole body, and the reply's path field is the
        // picture's URL.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.url() + "HtyxService/UploadFileService").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = c.getOutputStream()) {
            out.write(jpeg.toByteArray());
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getString("path");
    }
}
