/*
 * Sets up process-wide services when the app starts and keeps app-wide state in static fields.
 * onCreate first stores the instance in mApp, then starts a one-shot Baidu location request,
 * configures Universal Image Loader, initializes Smack, starts push polling, resets message and
 * login data from shared preferences, and initializes ShareSDK and SMSSDK. The location listener
 * copies the first fix into CommonStaticData and persists it through UtilTools with mApp, so mApp
 * must be set before the location client starts. The class also supplies Aviary client credentials
 * through IAviaryClientCredentials.
 */
package com.ixberix.solralin.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.aviary.android.feather.sdk.IAviaryClientCredentials;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.common.CommonStaticData;
import com.ixberix.solralin.htyx.service.PushService;
import com.ixberix.solralin.htyx.service.PushUtils;
import com.ixberix.solralin.tools.UtilTools;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.jivesoftware.smack.SmackAndroid;

@SuppressLint("NewApi")
public class BaseApplication extends MultiDexApplication implements
		IAviaryClientCredentials {

	/**
	 * Null until onCreate assigns it; getSelf and the location listener read it from here.
	 */
	public static BaseApplication mApp;
	/**
	 * Read and written only through the static accessors below; null until something calls
	 * setLoginUserBean.
	 */
	private static LoginUserBean loginUserBean;

	// SMSSDK 使用的 APPKEY
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	/**
	 * Both values go to SMSSDK.initSDK in onCreate.
	 */
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET"; // appSecret

	public static Location mLocation = null;
	public static String address = null;
	public static String street = null;
	/**
	 * Created in LocationSettings; the listener dereferences it, so a callback can only arrive
	 * after it is assigned.
	 */
	public static LocationClient mLocationClient = null;
	/**
	 * Field initializers run before onCreate, so this listener already exists when
	 * LocationSettings registers it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
		}.execute();

		// Must come before LocationSettings and initLoginUserBeanFromSP, since both paths later
		// pass mApp to UtilTools.
		mApp = (BaseApplication) getApplicationContext();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		LocationSettings();

		initImageLoader(getApplicationContext());

		SmackAndroid.init(getApplicationContext());

		// Passes the interval 30, the service class and its action string; the interval's unit is
		// decided by PushUtils.
		PushUtils.startPollingService(this, 30, PushService.class,
				"com.ixberix.htyx.service.PushService");
		UtilTools.removeAllMessageToidSharePrefrence(this);
		UtilTools.initLoginUserBeanFromSP(mApp);
		// Only the two SDK inits are guarded: a failure is printed and startup still finishes.
		try {
			// 初始化mob sdk
			ShareSDK.initSDK(this);
			// Connect and read timeouts are both set to 20000.
			ShareSDK.setConnTimeout(20000);
			ShareSDK.setReadTimeout(20000);

			SMSSDK.initSDK(this, APPKEY, APPSECRET);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static BaseApplication getSelf() {
		return mApp;
	}

	/**
	 * Only clears notifications; the location client and push polling are left running.
	 */
	public void exit() {
		UtilTools.clearAllNotify(mApp);
	}

	/**
	 * Static so it can be called with any Context; onCreate passes the application context.
	 */
	public static void initImageLoader(Context context) {
		// create cache file path
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"htyx/Cache");

		// Threads run at NORM_PRIORITY - 2 = 3, LIFO serves the newest requests first, and the
		// disk cache size is 100 * 1024 * 1024 = 104,857,600 bytes with a limit of 300 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024).diskCacheFileCount(300)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Handles only the first result: it unregisters itself before checking the fix, so a null
	 * location is dropped and no retry follows.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			mLocationClient.unRegisterLocationListener(myListener);
			if (location != null) {
				CommonStaticData.LOCATION_PROVINCE = location.getProvince();
				CommonStaticData.LOCATION_CITY = location.getCity();
				CommonStaticData.LOCATION_DISTRICT = location.getDistrict();
				CommonStaticData.LOCATION_ADDRESS = location.getAddrStr();
				// Latitude and longitude are joined with a comma, e.g. 39.9 and 116.4 give
				// "39.9,116.4"; the float copies below keep only about 7 significant digits.
				CommonStaticData.LOCATION_COORDINATE = location.getLatitude()
						+ "," + location.getLongitude();
				CommonStaticData.LOCATION_LAT = (float) location.getLatitude();
				CommonStaticData.LOCATION_LON = (float) location.getLongitude();

				// Runs after every static field above is set, so the saved values come from one
				// fix.
				UtilTools.setSPFromLocationData(mApp);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * The listener is registered before start so the first fix is not missed; address type "all"
	 * asks for the province, city and street fields that the listener reads.
	 */
	public void LocationSettings() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocationClient.setLocOption(option);

		mLocationClient.start();
	}

	public static LoginUserBean getLoginUserBean() {
		return loginUserBean;
	}

	public static void setLoginUserBean(LoginUserBean mLoginUserBean) {
		loginUserBean = mLoginUserBean;
	}

	@Override
	public String getBillingKey() {
		return "";
	}

	/**
	 * The client ID and secret are returned as constants; getBillingKey above returns an empty
	 * string.
	 */
	@Override
	public String getClientID() {
		return "YOUR_AVIARY_CLIENT_ID";
	}

	@Override
	public String getClientSecret() {
		return "YOUR_AVIARY_CLIENT_SECRET";
	}
}
