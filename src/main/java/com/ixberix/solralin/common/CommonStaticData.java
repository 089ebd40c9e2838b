/*
 * Holds app-wide constants and process-wide static state: String type and display codes, int
 * request and login-state codes, SharedPreferences names and keys, and mutable fields for
 * location, air-quality text and category lists. Every non-final static field is shared by all
 * classes in the process, so a value one screen assigns is what every other screen reads until it
 * is reassigned.
 */
package com.ixberix.solralin.common;

import com.ixberix.solralin.base.BaseBean;

import java.util.List;

public class CommonStaticData {

	/**
	 * The TYPE_ codes are Strings, so callers must compare them with equals(); the NEWSTYPE_ ints
	 * below share a prefix but are compared as numbers.
	 */
	public static final String TYPE_BIGPIC = "5";// 组图显示类型
	public static final int NEWSTYPE_RECOMMEND = 6;// 推荐
	public static final int NEWSTYPE_TEACHER = 8;
	public static final int NEWSTYPE_LOVEXIAN = 2;
	public static final int NEWSTYPE_GENIUS = 3;
	public static final int NEWSTYPE_ETV = 1;

	public static final String TYPE_NEWS = "1";// 新闻类型
	public static final String TYPE_SINGLEPIC = "4";// 单图类型
	public static final String TYPE_PICS = "3";// 组图类型
	public static final String TYPE_SMALLPIC = "2";// 小图类型

	public static final String NEWSTYPE_NEWS = "1";// 新闻
	public static final String NEWSTYPE_TEISE = "2";// 特色类型
	/**
	 * Unlike the String NEWSTYPE_ constants beside it, this is an int, so it can only be matched
	 * against int type values.
	 */
	public static final int NEWSTYPE_HUODONG = 1000;// 活动

	public static final String TYPE_NAV_TYPEID_RELATED = "1";// 相关
	public static final String TYPE_NAV_TYPEID_MESSAGE = "2";// 信息
	public static final String TYPE_NAV_TYPEID_DYNAMIC = "3";// 动态
	/**
	 * Holds display text rather than a numeric code; the id that goes with it is
	 * TYPE_NAV_TYPEID_MOVIE.
	 */
	public static final String TYPE_NAV_TYPEID_MOVIENAME = "教育";// 教育
	public static final String TYPE_NAV_TYPEID_MOVIE = "7";// 教育

	public static final String SHOW_TYPE_NEWS = "1";// 新闻显示
	public static final String SHOW_TYPE_PIC = "2";// 图片显示
	public static final String SHOW_TYPE_WAP = "3";
	public static final String SHOW_TYPE_HOT = "4";// 热点
	public static final String SHOW_TYPE_ZHUAN = "5";// 新闻专题
	// 字体
	public static int[] fontSizes = new int[] { 3, 4, 5 };

	/**
	 * 0x0001 equals 1, the same value as REQ_PHOTOCARMERA and RESULT_ACTIVITY_FINISH.
	 */
	public static final int REQUEST_ACTIVITY_ARTICLE = 0x0001;

	/**
	 * The REQ_ codes 0 through 7 and 10 are all distinct from one another.
	 */
	public static final int REQ_PHOTOBACK = 0; // 文件系统图片地址
	public static final int REQ_PHOTOCARMERA = 1; // 相机图片地址
	public static final int REQ_PHOTOSDCARD = 2; // SDCARD图片地址
	public static final int REQ_ACTIVITY_LOGIN = 3; // 列表跳转登录中心
	public static final int REQ_ACTIVITY_CAMERA = 4; // 列表跳转到相机
	public static final int REQ_ACTIVITY_EDITIMAGE = 5; // 拍照跳转到图片编辑
	public static final int REQ_USERCENTERACTIVITY_SIGNOUT = 6; // 注销返回
	public static final int REQ_LOGIN_FINISHED = 7; // 登录结束
	public static final int REQ_PHOTOCREATIVE = 10; // 一键创作

	public static final int RESULT_ACTIVITY_FINISH = 0x0001;

	public static final String MARK_NO = "0";// 无图无音频
	public static final String MARK_PICS = "1";// 有图片
	public static final String MARK_VIDEO = "2";// 有视频
	public static final String MARK_AUDIO = "3";// 有音频

	public static final String KEY_ACTIVITY_FINISH = "finsh";
	public static final String VALUE_ACTIVITY_FINISH = "finsh";

	public static final int LOGINSTATE_NONE = 0;
	public static final int LOGINSTATE_NORMAL = 1;
	public static final int LOGINSTATE_SINA = 2;
	public static final int LOGINSTATE_QQ = 3;

	/**
	 * Each category list starts as null and stays null until something assigns it, so readers must
	 * check for null before iterating.
	 */
	public static List<BaseBean> lovexianClasslist;
	public static List<BaseBean> geniusClasslist;
	public static List<BaseBean> etvnewsClasslist;
	public static List<BaseBean> teacherClasslist;

	// ---------- 定位SparedPreferences ---------
	public static String SP_LOCATION = "location";

	/**
	 * The coordinates default to 0.0f until assigned; check LOCATION_SUCCESS rather than testing
	 * for zero.
	 */
	public static float LOCATION_LAT;// 纬度
	public static float LOCATION_LON;// 经度

	/**
	 * These key names are not final, so any writer and reader of the location preferences must use
	 * the same current value.
	 */
	public static String KEY_LOCATION_PROVINCE = "loc_province";
	public static String KEY_LOCATION_CITY = "loc_city";
	public static String KEY_LOCATION_DISTRICT = "loc_district";

	public static boolean LOCATION_SUCCESS = false;
	public static String LOCATION_PROVINCE = "";
	public static String LOCATION_CITY = "";
	public static String LOCATION_DISTRICT = "";
	/**
	 * Unlike the empty-string defaults above, the coordinate text and the address start as null.
	 */
	public static String LOCATION_COORDINATE = null;
	public static String LOCATION_ADDRESS = null;
	public static String LOCATION_PM = "暂无数据";

	public static String SPPMINFO = "sppminfo";// 当前城市pm_data 存储
	public static String SPPMAQI = "pmaqi";// 当前城市pm——data AQI 指数存储
	public static String SP_LOADURL = "loadurl";// 通过url 加载的URL 连接

	// ---------- 引导页SparedPreferences ---------
	public static String SP_GUIDE_All = "guideall";// 全部引导页面
	public static String SP_GUIDE_DINGYUE = "guidedingyue";// 首页订阅引导
	public static String SP_GUIDE_HANDSPHOTO = "guidehandsphoto";

}
