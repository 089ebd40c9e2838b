/*
 * Checks the UtilTools helpers that move beans to and from other forms. One helper maps JSON
 * arrays to lists of beans by key name. Another pair stores a LoginUserBean in SharedPreferences
 * and reads it back into BaseApplication's static user. A bean built from JSON must survive being
 * passed in a Bundle through a Parcel. The tests run under a plain Application, so
 * BaseApplication's startup does not run and the user is set only through the static setter.
 */
package com.ixberix.solralin.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.tools.UtilTools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BeanFillTest {

    @Test
    public void listBeansAreFilledByJsonKey() throws Exception {
        // Takes both a prototype bean and its class; the test expects one bean for each array
        // object, with fields filled from the keys of the same name.
        List<BaseBean> switches = UtilTools.getListFromJSONArray(
                new JSONArray("[{\"typeid\":\"3\",\"isreceive\":\"1\",\"userid\":\"9\"}]"),
                new HNotifyBean(), HNotifyBean.class);
        HNotifyBean notify = (HNotifyBean) switches.get(0);
        assertEquals("3", notify.getTypeid());
        assertEquals("1", notify.getIsreceive());

        List<BaseBean> messages = UtilTools.getListFromJSONArray(
                new JSONArray("[{\"userid\":\"7\",\"nickname\":\"n\",\"message\":\"hi\","
                        + "\"createtime\":\"2024-01-02 03:04:05\",\"isread\":\"0\"}]"),
                new MessageBean(), MessageBean.class);
        MessageBean message = (MessageBean) messages.get(0);
        // The "userid" key fills getUserId; "facepicurl" is absent from the JSON, so that field
        // stays null.
        assertEquals("7", message.getUserId());
        assertEquals("hi", message.getMessage());
        assertEquals("0", message.getIsread());
        assertNull(message.getFacepicurl());
    }

    @Test
    public void aRegisteredUserWithoutSexIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        LoginUserBean registered = new LoginUserBean();
        registered.setUserid(12);
        registered.setUsername("13812345678");
        registered.setNickname("nick");
        registered.setPassword("123456");
        // The password set above is not written to the user preferences.
        UtilTools.setSPFromLoginUserBean(context, registered);
        assertFalse(context.getSharedPreferences(CommonData.SP_USERINFO, Context.MODE_PRIVATE)
                .contains(CommonData.KEY_USERPASSWORD));

        // Clearing the in-memory user forces initLoginUserBeanFromSP to rebuild it from the
        // preferences alone.
        BaseApplication.setLoginUserBean(null);
        UtilTools.initLoginUserBeanFromSP(context);
        LoginUserBean stored = BaseApplication.getLoginUserBean();
        assertEquals(Integer.valueOf(12), stored.getUserid());
        assertEquals("nick", stored.getNickname());
        // No sex was ever set, yet it reads back as 1.
        assertEquals(Integer.valueOf(1), stored.getSex());
    }

    @Test
    public void aWorkWithCommentsTravelsToTheEditScreen() throws Exception {
        // The nested "comment" array must map into fields that Java serialization can write, or
        // the parcel round trip fails.
        NNewsBean work = UtilTools.getBeanFromJSONObject(new JSONObject(
                "{\"id\":5,\"title\":\"雨巷\",\"comment\":[{\"content\":\"好\"}]}"), NNewsBean.class);
        Bundle extras = new Bundle();
        extras.putSerializable("INTENT_NEWS_BEAN", work);
        // Writing the Bundle to a Parcel and reading it back serializes the bean for real, as
        // happens when it is passed to another screen in an Intent.
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle(getClass().getClassLoader());
        assertEquals("雨巷", ((NNewsBean) received.getSerializable("INTENT_NEWS_BEAN")).getTitle());
    }
}
