/*
 * Static helpers for an Android client, grouped by task: screen measurements and dip-to-pixel
 * conversion, typed SharedPreferences reads and writes, package and task lookups, reflection-based
 * filling of beans from JSON, posting and cancelling notifications, and small comma-delimited ID
 * lists kept in preferences. The logged-in user is the main shared state. setLoginUserBean and
 * initLoginUserBeanFromSP build a LoginUserBean, seed it through getLocationBean with the current
 * coordinate, street and address held in BaseApplication, and then publish it with
 * BaseApplication.setLoginUserBean. isLogin and setSPFromLoginUserCountNumber read that published
 * bean back, so one of the two builders must run before them. Every preference write calls commit,
 * so the data is on disk before the method returns.
 */
package com.ixberix.solralin.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import cn.goso.utility.NumberTools;

import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.bean.NewsPictureBean;
import com.ixberix.solralin.bean.NewsVideoBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonStaticData;
import com.ixberix.htyx.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilTools {

    // /////////////////////////////////////////////////////////////////////////////////// 单位转换
    public static int getWidth(Activity context) {
        // 获取屏幕分辨率宽度
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        // Reads the metrics of the activity's default display into a fresh DisplayMetrics, so the
        // result is the display size in raw pixels and not the size of any view.
        context.getWindowManager().getDefaultDisplay()
                .getMetrics(displaysMetrics);
        return displaysMetrics.widthPixels;
    }

    public static int getHeight(Activity context) {
        // 获取屏幕分辨率高度
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        // Same lookup as getWidth, returning the pixel height instead.
        context.getWindowManager().getDefaultDisplay()
                .getMetrics(displaysMetrics);
        return displaysMetrics.heightPixels;
    }

    public static int getStatusBarHeight(Activity context) {
        Rect frame = new Rect();
        // Takes the top edge of the decor view's visible display frame, so the result is in pixels
        // and depends on the window's current layout.
        context.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * 根据手机的分辨率从 dip(像素) 转成为 px(像素)
     */
    public static int dip2px(Context context, float dip) {
        // density is the scale factor from dip to pixels, for example 1.5 on a 240 dpi screen.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds ±0.5 before the truncating int cast so values round half away from zero. With a
        // density of 1.5, 3 dip gives 4.5 + 0.5 = 5 px and -3 dip gives -4.5 - 0.5 = -5 px,
        // keeping negative values symmetric.
        return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
    }

    // ////////////////////////////////////////////////////////////////////////////////////状态改变
    public static void switchForFeeds(Context context, boolean isFeeds) {
        // Stores the feeds-mode flag in the settings preferences file; commit writes it
        // synchronously, so readers that run afterwards see the new value.
        SharedPreferences sp = context.getSharedPreferences(
                CommonData.SPSETTINGNAME, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor e = sp.edit();
        e.putBoolean(CommonData.SPFEEDSMODE, isFeeds);
        e.commit();
    }

    // //////////////////////////////////////////////////////////////////////////////////SharedPreference
    /**
     * 获取SharedPreferences信息
     *
     * @param context      上下文对象
     * @param sp           SharedPreferences文件名称
     * @param key          键值
     * @param defValue     默认值
     * @return int
     */
    public static int getIntSharedPreferences(Context context, String sp, String key, int defValue) {
        // Opens the named private preferences file on every call and returns defValue when the key
        // is absent.
        SharedPreferences sps = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        return sps.getInt(key, defValue);
    }

    /**
     * Writes one int and commits it synchronously; the boolean that commit returns is discarded.
     */
    public static void setIntSharedPreferences(Context context, String sp, String key, int value) {
        SharedPreferences sps = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        Editor editor = sps.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取SharedPreferences信息
     *
     * @param context      上下文对象
     * @param sp           SharedPreferences文件名称
     * @param key          键值
     * @param defValue     默认值
     * @return String
     */
    public static String getStringSharedPreferences(Context context, String sp, String key, String defValue) {
        // Returns defValue when the key is absent.
        SharedPreferences sps = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        return sps.getString(key, defValue);
    }
    public static String getStringSharedPreferencesService(Context context, String sp, String key, String defValue) {
        // MODE_MULTI_PROCESS makes the file be reloaded when it is opened, so values written by
        // another process are seen; the message-ID helpers at the end of this class use this pair.
        SharedPreferences sps = context.getSharedPreferences(sp, Context.MODE_MULTI_PROCESS);
        return sps.getString(key, defValue);
    }
    /**
     * 获取SharedPreferences信息
     *
     * @param context      上下文对象
     * @param sp           SharedPreferences文件名称
     * @param key          键值
     * @param defValue     默认值
     * @return boolean
     */
    public static boolean getBooleanSharedPreferences(Context context, String sp, String key, boolean defValue) {
        // Starts at false rather than defValue, so if opening or reading the preferences throws,
        // the result is false whatever default was passed.
        boolean value = false;
        try {
            SharedPreferences sps = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
            value = sps.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void setBooleanSharedPreferences(Context context, String sp, String key, boolean value) {
        // Writes one boolean and commits it synchronously.
        SharedPreferences sps = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        Editor editor = sps.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setStringSharedPreferences(Context context, String sp, String key, String value) {
        // Writes one string and commits it synchronously.
        SharedPreferences sps = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        Editor editor = sps.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setStringSharedPreferencesService(Context context, String sp, String key, String value) {
        // Multi-process counterpart of setStringSharedPreferences, paired with
        // getStringSharedPreferencesService.
        SharedPreferences sps = context.getSharedPreferences(sp, Context.MODE_MULTI_PROCESS);
        Editor editor = sps.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public static void clearSharedPreferences(Context context, String sp) {
        // Removes every key in the named file in one committed edit.
        SharedPreferences sps = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
        Editor editor = sps.edit();
        editor.clear();
        editor.commit();
    }

    // ////////////////////////////////////////////////////////////////////////////////////String
    public static boolean isNotNullOrEmpty(String src) {
        // Rejects null, blank strings and the literal text "null". It is not the exact inverse of
        // isNullOrEmpty: for "  " both methods return false.
        if (src == null)
            return false;
        if (src.trim().equals(""))
            return false;
        if (src.equals("null"))
            return false;
        return true;
    }

    /**
     * Launches the system package installer on an APK. A non-null fromFile is used as the full
     * path; otherwise the file is assumed to be installName inside the app's private files
     * directory.
     */
    public static void setupApk(Context context, String installName,
            String fromFile) {

        String fileName = "";
        if (fromFile != null)
            fileName = fromFile;
        else
            fileName = context.getApplicationContext().getFilesDir() + "/"
                    + installName;

        Uri uri = Uri.fromFile(new File(fileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // A failure to start the activity is only printed, so the caller gets no signal that
        // nothing was launched.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans every installed package. With isEquals the name must match exactly; without it a
     * substring match is enough, so "com.foo" also matches "com.foo.bar".
     */
    public static boolean isInstall(Context context, String packageName,
            boolean isEquals) {
        PackageManager pckMan = context.getPackageManager();
        List<PackageInfo> packs = pckMan.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (isEquals && packageName.equals(p.packageName)) {
                return true;
            } else if (!isEquals && p.packageName.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    // ////////////////////////////////////////////////////////////////////////////////////App管理
    public static boolean isAppStart(Context context, String className) {
        // Looks at up to 100 running tasks and reports true when the top or base activity of any
        // task has exactly this class name.
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getClassName().equals(className)
                    || info.baseActivity.getClassName().equals(className)) {
                isAppRunning = true;
                break;
            }
        }

        return isAppRunning;
    }

    /**
     * Same scan as isAppStart, with the same exact class-name match on the top or base activity of
     * up to 100 tasks.
     */
    public static boolean isInSendMessageActivity(Context context, String className) {
        boolean isIn = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getClassName().equals(className)
                    || info.baseActivity.getClassName().equals(className)) {
                isIn = true;
                break;
            }
        }

        return isIn;
    }

    /**
     * Starts luncherActivity in package pacagename only when isAppStart finds no running task
     * whose top or base activity is pknActivity, so an already-running task is not launched again.
     */
    public static void startApp(Context context, String pknActivity,
            String pacagename, String luncherActivity) {
        if (!isAppStart(context, pknActivity)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pacagename, luncherActivity));
            context.startActivity(intent);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////JSON
    // 解析

    @SuppressWarnings("unchecked")
    public static <T> void getFieldFromJson(JSONObject jsonObject, T bean,
            Class<?> cl) {
        // Copies JSON values into the bean by matching JSON keys to the names of the fields
        // declared directly on cl; inherited fields are not visited. A field named "jsonObject" is
        // always skipped. The whole loop sits inside one try, so the first failure stops the
        // fields that follow.
        try {
            Field[] fields = cl.getDeclaredFields();
            Iterator<String> it = jsonObject.keys();
            List<String> keys = new ArrayList<String>();
            while (it.hasNext()) {
                keys.add(it.next());
            }
            for (int i = 0; i < fields.length; i++) {
                // Skips the field named "jsonObject" even when a JSON key of that name exists, so
                // that field is never overwritten here.
                if (fields[i].getName().equals("jsonObject")) {
                    continue;
                }
                if (keys.contains(fields[i].getName())) {
                    fields[i].setAccessible(true);
                    // The field type picks the getter. String fields receive the raw
                    // jsonObject.get value, JSONArray fields use getJSONArray, and every other
                    // type is read with getInt; for example {"id":"7"} puts the int 7 into a
                    // non-String field id.
                    if (fields[i].getType().equals(String.class)) {
                        fields[i].set(bean,
                                jsonObject.get(fields[i].getName()));
                    } else if (fields[i].getType().equals(JSONArray.class)) {
                        fields[i].set(
                                bean,
                                jsonObject.getJSONArray(fields[i]
                                        .getName()));
                    } else {
                        fields[i].set(bean,
                                jsonObject.getInt(fields[i].getName()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one new instance of cl per array element with its no-argument constructor and fills
     * it with getFieldFromJson. Each instance must be a BaseBean for the cast when it is added to
     * the list.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<BaseBean> getListFromJSONArray(JSONArray ja, T bean,
            Class<?> cl) {
        List<BaseBean> list = null;
        try {
            // Any failure, including a null array or a class with no no-argument constructor,
            // discards the partial list and returns null, so callers see all elements or nothing.
            list = new ArrayList<BaseBean>();
            for (int i = 0; i < ja.length(); i++) {
                Object o = Class.forName(cl.getName()).newInstance();
                getFieldFromJson(ja.getJSONObject(i), o, cl);
                list.add((BaseBean) o);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * Typed variant that leaves parsing to each bean: a new instance gets its element through
     * setJsonObject. As above, any exception returns null instead of a partial list.
     */
    public static <T extends BaseBean> List<T> getListFromJSONArray(JSONArray ja, Class<T> cls) {
        List<T> list = null;
        try {
            list = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                T bean = cls.newInstance();
                bean.setJsonObject(ja.getJSONObject(i));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * Creates one bean of cls and hands it the whole object through setJsonObject; returns null
     * when instantiation or setJsonObject throws.
     */
    public static <T extends BaseBean> T getBeanFromJSONObject(JSONObject jo, Class<T> cls) {
        T baseBean;
        try {
            baseBean = cls.newInstance();
            baseBean.setJsonObject(jo);
        } catch (Exception e) {
            e.printStackTrace();
            baseBean = null;
        }
        return baseBean;
    }

    /**
     * 启动推送通知
     *
     * @param context   上下文对象
     * @param icon      通知图标
     * @param title     通知标题
     * @param message   通知文字信息
     * @param notifyId  通知管理器ID
     * @param intent    启动意图
     * @param isCanClear        是否可以清除通知
     * @param isHaveSound       是否有声音
     * @param isVibrate         是否震动
     */
    public static void startNotify(Context context, int icon, String title,
            String message, int notifyId, Intent intent, boolean isCanClear,
            boolean isHaveSound , boolean isVibrate) {
        // Posts a notification under notifyId. The PendingIntent also uses notifyId as its request
        // code, and FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with that code
        // instead of creating a second one.
        NotificationManager notifiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // PendingIntent 跳转动作
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        //bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),  R.drawable.ic_launcherhtyx);
        // Notification的一些属性
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(bitmap)
                .setSmallIcon(com.ixberix.htyx.R.drawable.ic_launcherhtyx)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        // The build happens before the fields below are changed, so assigning defaults here
        // replaces the DEFAULT_ALL set on the builder: only lights, plus sound and vibration when
        // requested.
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        if (isHaveSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (isVibrate){
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // setAutoCancel(true) on the builder has already set FLAG_AUTO_CANCEL, so that bit stays
        // set in both branches; the else branch adds FLAG_NO_CLEAR on top of it.
        if (isCanClear) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        notifiManager.notify(notifyId, notification);
    }

    /**
     * Chooses between two drawables by platform level, taking red on Lollipop and later.
     */
    private static int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? com.ixberix.htyx.R.drawable.red : com.ixberix.htyx.R.drawable.ic_launcher;
    }
    /**
     * Notification and notify  --自定义更新提示
     *
     * @param context          上下文对象
     * @param icon             图标
     * @param title            标题
     * @param message          提示信息
     * @param notifyId         管理器ID
     * @param intent           启动意图
     * @param contentView      自定义通知视图
     * @param isCanClear       是否可以清除
     * @param isHaveSound      是否有声音
     * @return Notification
     */
    public static Notification startUploadNotify(Context context, int icon, String title,
            String message, int notifyId, Intent intent,
                                                 RemoteViews contentView, boolean isCanClear, boolean isHaveSound) {
        // Builds a notification directly from the constructor with a custom RemoteViews layout,
        // posts it under notifyId and returns it, so the caller keeps the object that was shown.
        NotificationManager notifiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // PendingIntent 跳转动作
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(icon, message,
                System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_LIGHTS;
        if (isHaveSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // Vibration is always added here; only sound depends on a parameter.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        if (isCanClear) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        // The custom view replaces the standard layout, so the title and message passed in do not
        // appear in its body; message is used only as the ticker text.
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        notifiManager.notify(notifyId, notification);
        return notification;
    }

    /**
     * 清除所有的通知
     * @param context 上下文对象
     */
    public static void clearAllNotify(Context context) {
        // Cancels every notification this app has posted, including those marked FLAG_NO_CLEAR.
        NotificationManager notifiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifiManager.cancelAll();
    }

    /**
     * 清除指定通知
     * @param context 上下文对象
     * @param notifyId 通知ID
     */
    public static void clearNotify(Context context, int notifyId) {
        // Cancels only the notification posted under notifyId, the id used by startNotify and
        // startUploadNotify.
        NotificationManager notifiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifiManager.cancel(notifyId);
    }

    /**
     * 判断服务是否启动
     * @param context   上下文
     * @param className  服务CLASSNAME
     * @return  boolean
     */
    public static boolean isRuningService(Context context, String className) {
        // Returns true when any of up to 1000 running services has exactly this class name.
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(1000);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(className)) {
                return true;
            }
        }
        return false;
    }


    /**
     * True only for null or "", so whitespace and the text "null" count as present, unlike
     * isNotNullOrEmpty.
     */
    public static boolean isNullOrEmpty(String str) {

        if ((null == str) || ("".equals(str))) {
            return true;
        }
        return false;
    }

    /**
     * Returns null both for a missing key and for an empty string value. getString turns other
     * values into text, so {"level":3} gives "3". A null jsonParams is caught and also gives null.
     */
    public static String getJSONString(String key, JSONObject jsonParams) {

        try {
            if (!jsonParams.has(key) || "".equals(jsonParams.getString(key))) {
                return null;
            }
            return jsonParams.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * 功能：判断邮箱是否合法
     * <p>
     * Title: 判断邮箱是否合法
     * </p>
     *
     *
     * @param strEmail 邮箱地址
     * @return true 合法 false 非法
     */
    public static boolean isEmail(String strEmail) {
        String strPattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern p = Pattern.compile(strPattern);
        // matches requires the whole string to fit the pattern; a null strEmail throws from
        // matcher.
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * Logged in means a published LoginUserBean exists and its user id is not null.
     */
    public static boolean isLogin() {

        if (BaseApplication.getLoginUserBean() == null
                || BaseApplication.getLoginUserBean().getUserid() == null) {
            return false;
        }

        return true;
    }

    /**
     * Builds the current user from a login response and publishes it through
     * BaseApplication.setLoginUserBean.
     */
    public static void setLoginUserBean(JSONObject jsonResult) {
        // Seeding through getLocationBean fills coordinate, street and location from the current
        // position first. The setters below then overwrite coordinate and street with the JSON
        // values, and a missing key writes null.
        LoginUserBean userBean = UtilTools.getLocationBean(new LoginUserBean());
        userBean.setUsername(getJSONString("username", jsonResult));
        userBean.setPassword(getJSONString("password", jsonResult));
        userBean.setCoordinate(getJSONString("coordinate", jsonResult));
        userBean.setEmail(getJSONString("email", jsonResult));
        userBean.setLastlogintime(getJSONString("lastlogintime", jsonResult));
        // level and sex are passed a default of 1 for stringToInt; userid is converted without a
        // default.
        userBean.setLevel(NumberTools.stringToInt(
                getJSONString("level", jsonResult), 1));
        userBean.setLocation(getJSONString("location", jsonResult));
        userBean.setPhonenum(getJSONString("phonenum", jsonResult));
        userBean.setSex(NumberTools.stringToInt(
                getJSONString("sex", jsonResult), 1));
        userBean.setStreet(getJSONString("street", jsonResult));
        userBean.setUserid(NumberTools.stringToInt(getJSONString("userid",
                jsonResult)));
        userBean.setNickname(getJSONString("nickname", jsonResult));
        userBean.setAddress(getJSONString("address", jsonResult));
        userBean.setFacepicurl(getJSONString("facepicurl", jsonResult));
        userBean.setSupportnum(getJSONString("supportnum", jsonResult));
        userBean.setAttentionnum(getJSONString("attentionnum", jsonResult));
        userBean.setPronum(getJSONString("pronum", jsonResult));
        userBean.setDescriptions(getJSONString("descriptions", jsonResult));
        userBean.setNormaladdr(getJSONString("normaladdr", jsonResult));
        userBean.setNormalphone(getJSONString("normalphone", jsonResult));
        BaseApplication.setLoginUserBean(userBean);
    }

    /**
     * Rebuilds the user from the saved user-info preferences, but only when a user id has been
     * stored, so a first run leaves BaseApplication without a user.
     */
    public static void initLoginUserBeanFromSP(Context context) {
        SharedPreferences sps = context.getSharedPreferences(
                CommonData.SP_USERINFO, Context.MODE_PRIVATE);
        if (sps.contains(CommonData.KEY_USERUID)) {
            LoginUserBean userBean = UtilTools
                    .getLocationBean(new LoginUserBean());
            // Stored ints default to -1 and strings to null when a key is missing from an
            // otherwise saved profile.
            userBean.setUserid(sps.getInt(CommonData.KEY_USERUID, -1));
            userBean.setUsername(sps.getString(CommonData.KEY_USERNAME, null));
            userBean.setPassword(sps.getString(CommonData.KEY_USERPASSWORD,
                    null));
            userBean.setEmail(sps.getString(CommonData.KEY_USEREMAIL, null));
            userBean.setStreet(sps.getString(CommonData.KEY_USERSTREET, null));
            userBean.setPhonenum(sps.getString(CommonData.KEY_USERPHONENUM,
                    null));
            userBean.setSex(sps.getInt(CommonData.KEY_USERSEX, -1));
            userBean.setNickname(sps
                    .getString(CommonData.KEY_USERNICKNAME, null));
            userBean.setAddress(sps.getString(CommonData.KEY_USERADDRESS, null));
            userBean.setFacepicurl(sps.getString(
                    CommonData.KEY_USERFACEPICURL, null));
            userBean.setSupportnum(sps.getString(
                    CommonData.KEY_USERSUPPORTNUM, null));
            userBean.setAttentionnum(sps.getString(
                    CommonData.KEY_USERATTENTIONNUM, null));
            userBean.setPronum(sps.getString(CommonData.KEY_USERPRONUM, null));
            userBean.setCollectionnum(sps.getString(
                    CommonData.KEY_USERCOLLECTIONNUM, null));
            userBean.setDescriptions(sps.getString(
                    CommonData.KEY_USERDESCRIPTIONS, null));
            userBean.setNormaladdr(sps.getString(
                    CommonData.KEY_USERNORMALADDR, null));
            userBean.setNormalphone(sps.getString(
                    CommonData.KEY_USERNORMAL_PHONE, null));
            BaseApplication.setLoginUserBean(userBean);
        }
    }

    /**
     * Saves a login response into the user-info preferences. Integer.parseInt is not caught, so a
     * missing or non-numeric "userid" or "sex" throws before commit and nothing is written.
     */
    public static void setSPFromLoginUserJson(Context context, JSONObject json) {
        SharedPreferences sps = context.getSharedPreferences(
                CommonData.SP_USERINFO, Context.MODE_PRIVATE);
        Editor editor = sps.edit();
        editor.putInt(CommonData.KEY_USERUID,
                Integer.parseInt(getJSONString("userid", json)));
        editor.putString(CommonData.KEY_USERNAME,
                getJSONString("username", json));
        editor.putString(CommonData.KEY_USERREALNAME,
                getJSONString("realname", json));
        // The password key is removed instead of written, so saved profiles never keep a password
        // even if an earlier write stored one.
        editor.remove(CommonData.KEY_USERPASSWORD);
        editor.putString(CommonData.KEY_USERBIRTHDAY,
                getJSONString("birthday", json));
        editor.putString(CommonData.KEY_USEREMAIL, getJSONString("email", json));
        editor.putString(CommonData.KEY_USERSTREET,
                getJSONString("street", json));
        editor.putString(CommonData.KEY_USERADDRESS,
                getJSONString("address", json));
        editor.putString(CommonData.KEY_USERPHONENUM,
                getJSONString("phonenum", json));
        editor.putString(CommonData.KEY_USERFACEPICURL,
                getJSONString("facepicurl", json));
        editor.putString(CommonData.KEY_USERSUPPORTNUM,
                getJSONString("supportnum", json));
        editor.putString(CommonData.KEY_USERATTENTIONNUM,
                getJSONString("attentionnum", json));
        editor.putString(CommonData.KEY_USERPRONUM,
                getJSONString("pronum", json));
        editor.putString(CommonData.KEY_USERCOLLECTIONNUM,
                getJSONString("collectionnum", json));
        editor.putString(CommonData.KEY_USERDESCRIPTIONS,
                getJSONString("descriptions", json));
        editor.putString(CommonData.KEY_USECONSTELLATION,
                getJSONString("constellation", json));
        editor.putString(CommonData.KEY_USERNORMAL_PHONE,
                getJSONString("normalphone", json));
        // sex defaults to "1" only when the key is missing or empty; any other text must still
        // parse as an int.
        String sex = "1";
        if (getJSONString("sex", json) != null) {
            sex = getJSONString("sex", json);
        }
        editor.putInt(CommonData.KEY_USERSEX, Integer.parseInt(sex));
        editor.putString(CommonData.KEY_USERNICKNAME,
                getJSONString("nickname", json));
        editor.commit();
    }

    /**
     * Mirrors a LoginUserBean into the same preference keys that initLoginUserBeanFromSP reads
     * back. The id and sex are written as ints, so a null from either getter fails the unboxing
     * before commit.
     */
    public static void setSPFromLoginUserBean(Context context,
            LoginUserBean bean) {
        SharedPreferences sps = context.getSharedPreferences(
                CommonData.SP_USERINFO, Context.MODE_PRIVATE);
        Editor editor = sps.edit();
        editor.putInt(CommonData.KEY_USERUID, bean.getUserid());
        editor.putString(CommonData.KEY_USERNAME, bean.getUsername());

        // As in setSPFromLoginUserJson, the password key is cleared instead of saved.
        editor.remove(CommonData.KEY_USERPASSWORD);
        editor.putString(CommonData.KEY_USEREMAIL, bean.getEmail());
        editor.putString(CommonData.KEY_USERSTREET, bean.getStreet());
        editor.putString(CommonData.KEY_USERADDRESS, bean.getAddress());
        editor.putString(CommonData.KEY_USERPHONENUM, bean.getPhonenum());
        editor.putInt(CommonData.KEY_USERSEX, bean.getSex());
        editor.putString(CommonData.KEY_USERNICKNAME, bean.getNickname());
        editor.putString(CommonData.KEY_USERFACEPICURL, bean.getFacepicurl());
        editor.putString(CommonData.KEY_USERSUPPORTNUM, bean.getSupportnum());
        editor.putString(CommonData.KEY_USERATTENTIONNUM,
                bean.getAttentionnum());
        editor.putString(CommonData.KEY_USERPRONUM, bean.getPronum());
        editor.putString(CommonData.KEY_USERCOLLECTIONNUM,
                bean.getCollectionnum());
        editor.putString(CommonData.KEY_USERDESCRIPTIONS,
                bean.getDescriptions());
        editor.putString(CommonData.KEY_USERNORMALADDR, bean.getNormaladdr());
        editor.putString(CommonData.KEY_USERNORMAL_PHONE, bean.getNormalphone());
        editor.commit();
    }

    /**
     * Copies count values into the user-count preferences, keeping only keys whose text contains
     * the current user id. A logged-in user must already be published, or the getUserid call
     * throws.
     */
    public static void setSPFromLoginUserCountNumber(Context context,
            JSONObject json) {
        SharedPreferences sps = context.getSharedPreferences(
                CommonData.SP_USERCOUNT, Context.MODE_PRIVATE);
        Editor editor = sps.edit();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            try {
                // The test is a substring match on the id text: with id 42, both "fans_42" and
                // "fans_142" are copied. Values go through getJSONString, so an empty string is
                // written as null.
                if (json.getString(key) != null
                        && key.contains(BaseApplication.getLoginUserBean()
                                .getUserid().toString()))
                    editor.putString(key, getJSONString(key, json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    /**
     * Saves the province, city and district held in CommonStaticData so that
     * initLocationDataFromSP can restore them later.
     */
    public static void setSPFromLocationData(Context context) {
        SharedPreferences sps = context.getSharedPreferences(
                CommonStaticData.SP_LOCATION, Context.MODE_PRIVATE);
        Editor editor = sps.edit();
        editor.putString(CommonStaticData.KEY_LOCATION_PROVINCE,
                CommonStaticData.LOCATION_PROVINCE);
        editor.putString(CommonStaticData.KEY_LOCATION_CITY,
                CommonStaticData.LOCATION_CITY);
        editor.putString(CommonStaticData.KEY_LOCATION_DISTRICT,
                CommonStaticData.LOCATION_DISTRICT);
        editor.commit();
    }

    /**
     * Restores the three location values into CommonStaticData, using "" for any that were never
     * saved.
     */
    public static void initLocationDataFromSP(Context context) {
        SharedPreferences sps = context.getSharedPreferences(
                CommonStaticData.SP_LOCATION, Context.MODE_PRIVATE);
        CommonStaticData.LOCATION_PROVINCE = sps.getString(
                CommonStaticData.KEY_LOCATION_PROVINCE, "");
        CommonStaticData.LOCATION_CITY = sps.getString(
                CommonStaticData.KEY_LOCATION_CITY, "");
        CommonStaticData.LOCATION_DISTRICT = sps.getString(
                CommonStaticData.KEY_LOCATION_DISTRICT, "");
    }

    /**
     * Fills the bean's declared fields named "coordinate", "street" and "location" from
     * BaseApplication, each only when its source is not null, so a field with no source keeps its
     * old value.
     */
    public static <T> T getLocationBean(T bean) {
        Field[] fields = bean.getClass().getDeclaredFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals("coordinate")) {
                    fields[i].setAccessible(true);
                    // The coordinate is written as latitude, a comma, then longitude, for example
                    // "31.2,121.5".
                    if (BaseApplication.mLocation != null) {
                        fields[i]
                                .set(bean,
                                        BaseApplication.mLocation
                                                .getLatitude()
                                                + ","
                                                + BaseApplication.mLocation
                                                        .getLongitude());
                    }

                }
                if (fields[i].getName().equals("street")) {
                    fields[i].setAccessible(true);
                    if (BaseApplication.street != null) {
                        fields[i].set(bean, BaseApplication.street);
                    }

                }
                if (fields[i].getName().equals("location")) {
                    fields[i].setAccessible(true);
                    if (BaseApplication.address != null) {
                        fields[i].set(bean, BaseApplication.address);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;

    }

    /**
     * 读取新闻ID是否已读
     *
     * @param aContext
     * @param newsid
     * @return
     */
    public static boolean isRead(Context aContext, String newsid) {
        // Read IDs are kept in one string shaped like ",a,b,". Wrapping the lookup in commas keeps
        // "12" from matching inside ",112,".
        SharedPreferences sp = aContext.getSharedPreferences(
                CommonData.SPREAD, Context.MODE_PRIVATE);
        String ids = sp.getString(CommonData.SPREAD_IDS, null);
        if (ids == null) {
            return false;
        }
        if (ids.contains("," + newsid + ",")) {
            return true;
        }
        return false;
    }

    /**
     * 追加新闻ID
     *
     * @param aContext
     * @param newsid
     * @return
     */
    public static boolean addReadId(Context aContext, String newsid) {
        // Returns true when the ID is already recorded and false after adding it, so the result
        // tells whether the item had been read before.
        SharedPreferences sp = aContext.getSharedPreferences(
                CommonData.SPREAD, Context.MODE_PRIVATE);
        String ids = sp.getString(CommonData.SPREAD_IDS, null);
        if (ids == null) {
            ids = "," + newsid + ",";
        } else {
            if (ids.contains("," + newsid + ",")) {
                return true;
            }
            // Once the string is over 1000 characters the whole history is reset to "," before the
            // new ID is appended, so older IDs are forgotten all at once.
            if (ids.length() > 1000) {
                ids = ",";
            }
            // The existing string already ends with a comma, so appending the ID and one comma
            // keeps the ",a,b," shape.
            ids += newsid + ",";
        }
        SharedPreferences.Editor e = sp.edit();
        e.putString(CommonData.SPREAD_IDS, ids);
        e.commit();
        return false;
    }

    /**
     * Splits the URL string on "{$}" into one NewsPictureBean per URL, then attaches descriptions
     * and titles by matching position. Returns null when the URL split gives null.
     */
    public static List<BaseBean> getPicUrls(String title, String picurls,
            String descriptionstr) {

        List<String> picstrs = NStringTools.nSplit(picurls, "{$}");
        if (picstrs == null) {
            return null;
        }
        List<BaseBean> pics = new ArrayList<BaseBean>();
        int i;
        for (i = 0; i < picstrs.size(); i++) {
            NewsPictureBean picBean = new NewsPictureBean();
            picBean.setUrl(picstrs.get(i));
            pics.add(picBean);
        }
        if (descriptionstr != null) {
            List<String> desstrs = NStringTools.splitSpace(descriptionstr,
                    "{$}");
            i = 0;
            for (i = 0; i < desstrs.size(); i++) {
                // Stops at the number of pictures, so extra descriptions are ignored: with 3 URLs
                // and 5 descriptions, only the first 3 are used. Pictures with no matching entry
                // keep no description.
                if (i + 1 > picstrs.size()) {
                    break;
                }
                ((NewsPictureBean) pics.get(i)).setDescription(desstrs.get(i));
            }

        }
        if (title != null) {
            List<String> titles = NStringTools.splitSpace(title, "{$}");
            i = 0;
            for (i = 0; i < titles.size(); i++) {
                // Titles follow the same rule: they are matched to pictures by index, and any past
                // the last picture are dropped.
                if (i + 1 > picstrs.size()) {
                    break;
                }
                ((NewsPictureBean) pics.get(i)).setTitle(titles.get(i));
            }

        }
        return pics;

    }

    /**
     * Returns the "{$}"-split URL list from nSplit unchanged, or null.
     */
    public static List<String> getListUrls(String picurls) {
        List<String> picStrs = NStringTools.nSplit(picurls, "{$}");
        if (picStrs == null) {
            return null;
        }
        return picStrs;
    }

    /**
     * Same split as getListUrlsCortainSpac, through splitSpace.
     */
    public static List<String> getListMark(String picurls) {
        List<String> picStrs = NStringTools.splitSpace(picurls, "{$}");
        if (picStrs == null) {
            return null;
        }
        return picStrs;
    }

    public static List<String> getListUrls(String picurls, String addStr) {
        List<String> picStrs = NStringTools.nSplit(picurls, "{$}");
        if (picStrs != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < picStrs.size(); i++) {
                list.add(addStr + picStrs.get(i));
            }
            return list;
        }
        return null;
    }

    /**
     * Returns the splitSpace result for "{$}", or null.
     */
    public static List<String> getListUrlsCortainSpac(String picurls) {
        List<String> picStrs = NStringTools.splitSpace(picurls, "{$}");
        if (picStrs == null) {
            return null;
        }
        return picStrs;
    }

    /**
     * Splits with splitSpace and wraps each part in a NewsVideoBean; returns null when the split
     * gives null.
     */
    public static List<BaseBean> getVideoUrls(String videourls) {
        List<String> videoStrs = NStringTools.splitSpace(videourls, "{$}");
        if (videoStrs == null) {
            return null;
        }
        List<BaseBean> videos = new ArrayList<BaseBean>();
        for (int i = 0; i < videoStrs.size(); i++) {
            NewsVideoBean videoBean = new NewsVideoBean();
            videoBean.setUrl(videoStrs.get(i));
            videos.add(videoBean);
        }

        return videos;
    }

    /**
     * 读取新闻ID 评论是否已点赞过
     *
     * @param aContext
     * @param newsid
     * @return
     */
    public static boolean isGift(Context aContext, Boolean isadd, String newsid) {
        // Returns true when newsid is already in the comma-delimited list. Otherwise it returns
        // false, and adds the ID only when isadd is true, so false can be used for a read-only
        // check.
        SharedPreferences sp = aContext.getSharedPreferences(
                CommonData.SPGIFT, Context.MODE_PRIVATE);
        String ids = sp.getString(CommonData.SPGIFT_IDS, null);
        if (ids == null) {
            ids = "," + newsid + ",";
        } else {
            if (ids.contains("," + newsid + ",")) {
                return true;
            }
            ids += newsid + ",";
        }
        if (isadd) {
            SharedPreferences.Editor e = sp.edit();
            e.putString(CommonData.SPGIFT_IDS, ids);
            e.commit();
        }
        return false;
    }

    /**
     * 追加评论ID
     *
     * @param aContext
     * @param newsid
     * @return
     */
    public static boolean addCommentId(Context aContext, String newsid) {
        // Same pattern as addReadId, but it keeps its own list in the notify-settings file and
        // resets it once it passes 200 characters.
        SharedPreferences sp = aContext.getSharedPreferences(
                CommonData.SPNOTIFYSETTINGNAME, Context.MODE_PRIVATE);
        String ids = sp.getString(CommonData.COMMENTID, null);
        if (ids == null) {
            ids = "," + newsid + ",";
        } else {
            if (ids.contains("," + newsid + ",")) {
                return true;
            }
            // Resetting to "," before appending keeps the new ID in the ",id," form that the
            // contains test expects.
            if (ids.length() > 200) {
                ids = ",";
            }
            ids += newsid + ",";
        }
        SharedPreferences.Editor e = sp.edit();
        e.putString(CommonData.COMMENTID, ids);
        e.commit();
        return false;
    }

    /**
     * Each call appends a fully wrapped ",id,", so entries carry their own commas: "" then 5 then
     * 7 gives ",5,,7,". Adding the same id twice stores two copies.
     */
    public static void setMessageToidSharePrefrence(Context context, String id) {
        String oldids = getStringSharedPreferencesService(context, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, "");
        oldids = oldids + "," + id + ",";
        setStringSharedPreferencesService(context, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, oldids);
    }

    public static void removeMessageToidSharePrefrence(Context context, String id) {
        String oldids = getStringSharedPreferencesService(context, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, "");
        // String.replace removes every ",id," occurrence, so duplicates go together: ",5,,7," with
        // id 5 becomes ",,7,", and ",5,,5," becomes ",,".
        oldids = oldids.replace("," + id + ",", ",");
        setStringSharedPreferencesService(context, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, oldids);
    }


    /**
     * Writes an empty string through the multi-process editor, so the next append starts again
     * from "".
     */
    public static void removeAllMessageToidSharePrefrence(Context context) {
        setStringSharedPreferencesService(context, CommonData.SP_MESSAGE_ALL, CommonData.SP_MESSAGE_TOID, "");
    }


}
