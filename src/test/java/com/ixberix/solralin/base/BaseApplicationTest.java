/*
 * Tests the application's startup under Robolectric, using the one application instance
 * Robolectric built and already started for the test. Startup initialises the image loader, turns
 * a single location fix into the shared coordinate string, and starts the push service with a
 * repeating alarm that starts it again. Calling onCreate again rebuilds the signed-in user from
 * shared preferences and clears the stored open-chat id.
 */
package com.ixberix.solralin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixberix.htyx.Backend;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonStaticData;
import com.ixberix.solralin.htyx.service.PushService;
import com.ixberix.solralin.tools.UtilTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    /**
     * Robolectric has already run this application's onCreate, so the startup effects are in place
     * before each test body runs.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startLoadsImagesTakesOneLocationFixAndPollsForPush() {
        assertTrue(ImageLoader.getInstance().isInited());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.25);
        fix.setLongitude(108.5);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix is only handed to listeners through the main looper, so the idle call
        // is needed before the coordinate is read; latitude 34.25 and longitude 108.5 become
        // "34.25,108.5".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("34.25,108.5", CommonStaticData.LOCATION_COORDINATE);

        Intent poll = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), poll.getComponent().getClassName());
        // The repeating alarm fires every 30000 ms and targets the same service component that was
        // started, so the push poll repeats every 30 seconds.
        ScheduledAlarm again = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(30000, again.interval);
        assertEquals(poll.getComponent(), shadowOf(again.operation).getSavedIntent().getComponent());
    }

    @Test
    public void nextStartRestoresTheSignedInUserAndForgetsOpenChats() throws Exception {
        // Registers a backend user and stores its GetUserinfoService answer in the preferences the
        // way a login would.
        String id = Backend.register("回头客");
        UtilTools.setSPFromLoginUserJson(app, Backend.call("GetUserinfoService",
                new JSONObject().put("userid", id).put("otherid", id)));
        UtilTools.setMessageToidSharePrefrence(app, "7");
        // Clearing the in-memory user means only the stored preferences can bring it back on the
        // next onCreate.
        BaseApplication.setLoginUserBean(null);

        app.onCreate();
        assertEquals(Integer.valueOf(id), BaseApplication.getLoginUserBean().getUserid());
        assertEquals("回头客", BaseApplication.getLoginUserBean().getNickname());
        // The open-chat id "7" written above is reset to an empty string rather than removed.
        assertEquals("", UtilTools.getStringSharedPreferencesService(app, CommonData.SP_MESSAGE_ALL,
                CommonData.SP_MESSAGE_TOID, null));
    }
}
