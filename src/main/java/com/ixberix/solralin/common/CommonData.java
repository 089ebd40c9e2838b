/*
 * Keeps process-wide constants and settings: the package name, storage paths, SharedPreferences
 * file names and keys, Intent extra keys and font tables. Most fields are public static but not
 * final, so any code can reassign them at runtime and every reader sees the change. The final
 * String fields with literal values are inlined into classes compiled against them, so changing
 * one needs those classes rebuilt. CACHE_DIR_PATH and USERIMAGES spell out ROOT_DIR_PATH as
 * literal text, so moving the root means editing all three. INTENT_NEWS_ID here holds "newsid",
 * unlike the constant with the same name in CommonCodeIntent, so a sender and receiver must use
 * the same class's constant for an extra to match.
 */
package com.ixberix.solralin.common;

import android.app.Activity;

/**
 * 通过静态域定义应用资源,静态常量
 */
public class CommonData
{
	/** 包名*/
	public static final String PACKEAGENAME_APP = "com.ixberix.htyx";
	
	public static final int NNEWS = 1;
	
	/** 上传状态*/
	public static final int NUPLOAD = 4;
	
	/** 基本路径*/
	public static String BASE_DIR = "htyx";

	/** 获取图片、音频、视频路径存储路径标志*/
	public static String IMAGES = "images";

	/** 应用根目录*/
	public static final String ROOT_DIR_PATH = "/gdwx/solralin/htyx/data";

	/** 应用缓存目录*/
	public static final String CACHE_DIR_PATH = "/gdwx/solralin/htyx/data/cache";

	/** 默认的用户头像路径*/
	public static String USERIMAGES = "/gdwx/solralin/htyx/data/userimages/";

	/**
	 * Public and non-final, so any code can switch it at runtime. It starts false and nothing here
	 * changes it.
	 */
	public static boolean isTest = false;

	/** 上传图片路径*/
	public static String UPLOADIMAGEPATH = "htyxAlbum";

	/**
	 * REQ_PHOTOCARMERA and REQ_PHOTOSDCARD differ, so a handler receiving one of them can tell the
	 * two requests apart. Keep them distinct if either changes.
	 */
	public static final int REQ_PHOTOCARMERA = 1;

	public static final int REQ_PHOTOSDCARD = 2;

	/** 当前所在的act*/
	public static Activity currentActivity = null;

	/** SharedPreference文件名*/
	public static String SPREFRESHTIME = "refreshtime";

	public static String SPCOORDINATE = "user_coordinate";

	public static String SPLOCATION = "user_location";

	public static String SPFEEDSRECORD = "feedsrecord";

	public static String SPARTICLELIST = "articleList";

	/** 是否是首次启动应用*/
	public static String SPWELCOME = "welcome";

	public static String SPVERSION = "VERSION";

	/**
	 * Data is stored under the string value, not the constant name. Renaming a constant is
	 * therefore harmless, but changing its text leaves anything saved under the old text unread.
	 */
	public static String SPREAD="SPREAD";
	public static String SPREAD_IDS="SPREAD_IDS";
	
	public static String SP_MESSAGE_ALL="SP_MESSAGE_ALL";
	public static String SP_MESSAGE_TOID="SP_MESSAGE_TOID";
	
	
	
	
	
	/** 设置*/
	public static String SPSETTINGNAME = "setting";

	public static String SPSHOWPICTURE = "showpic";

	public static String SPFONTSIZE = "fontsize";

	public static String SPFONTSIZEID = "fontsizeid";

	/**
	 * 信息流模式设置
	 */
	public static String SPFEEDSMODE="isfeeds";
	/**
	 * 记录上一次后台消息推送的信息ID
	 */
	public static String SPNOTIFIEDID="notifiedid";
	/**
	 * 标识消息通知是否开启
	 */
	public static String SPNOTIFYSETTINGNAME="notifysetting";

	/**
	 * Both font tables have three entries, so valid indexes are 0 to 2 and any other index throws
	 * ArrayIndexOutOfBoundsException. The arrays are not final and their elements can be changed
	 * by any code, which every reader then sees.
	 */
	public static int[] fontSizes =
	{ 3, 4, 5 };

	public static int[] fontSize =
	{ 16, 20, 24 };

	public static String COMMENTID="commentid";
	
	public static String SPCOMMENTSETTINGS = "commentsettings";

	/** 抽奖*/
	public static String SPLOTTERYID = "splotteryid";

	/** 记录本地新闻新闻浏览标示ids*/
	public static String SPNEWSSTORE = "newsstore";
	public static String SP_IDS = "ids";

	/** 抽奖缓存数据*/
	public static String SPGIFT = "SPGIFT";
	public static String SPGIFT_IDS = "SPGIFT_IDS";

	public static String SPACTION_INFO = "SPACTION_INFO";
	public static String SPACTION_MYMAXID = "SPACTION_MYMAXID";

	/** 相关传递值key*/
	public static String INTENT_NEWS_ID = "newsid";

	public static String INTENT_NEWS_TITLE = "newstitle";

	public static String INTENT_NEWS_CNWESTNEWSURL = "cnwestnewsurl";

	public static String INTENT_VIDEO_URL = "newsvideo";

	public static String INTENT_PHOTOPATH = "photopath";

	public static String INTENT_BROKEN_SDCARD = "sdcard";

	public static String INTENT_BROKEN_CAMERA = "camera";

	public static String INTENT_ACTIVITY = "ACTIVITY";

	public static String INTENT_NEWDETAIL = "INTENT_NEWDETAIL";

	public static String INTENT_PICITEM = "INTENT_PICITEM";

	public static String INTENT_ISNOTIFY = "INTENT_ISNOTIFY";

	public static String INTENT_LOTTERYID = "INTENT_LOTTERYID";

	public static String INTENT_NEWSTYPE = "INTENT_NEWSTYPE";

	public static String INTENT_GROUPID = "INTENT_GROUPID";

	public static String INTENT_SEARCH = "INTENT_SEARCH";
	
	public static String INTENT_SEARCH_NAME = "INTENT_SEARCH_NAME";

	public static String INTENT_NOTIFICATION = "INTENT_NOTIFICATION";

	public static String INTENT_ARTICLE = "INTENT_ARTICLE";

	public static String INTENT_ARTICLE_ID = "INTENT_ARTICLE_ID";

	public static String INTENT_MARK_ID = "INTENT_MARK_ID";

	public static String INTENT_MARK_NAME = "INTENT_MARK_NAME";

	public static String INTENT_NEWSIDALL = "INTENT_NEWSIDALL";

	public static String INTENT_NEWSCLASS_ID = "INTENT_NEWSCLASS_ID";

	public static String INTENT_NEWSCLASS_NAME = "INTENT_NEWSCLASS_NAME";

	public static String INTENT_EXERCISE_ID = "INTENT_EXERCISE_ID";

	public static String INTENT_EXERCISE_NAME = "INTENT_EXERCISE_NAME";

	public static String INTENT_USER_ID = "INTENT_USER_ID";

	public static String INTENT_USER_NEWSID = "INTENT_USER_NEWSID";

	public static String INTENT_TO_ID = "INTENT_TO_ID";

	public static String INTENT_NICKNAME = "INTENT_NICKNAME";
	
	/**问答分类Id*/
	public static String INTENT_QACLASS_ID ="intent_qaclass_id" ;
	
	/**大事件选择图片*/
	public static String INTENT_PICSSELECT = "INTENT_PICSSELECT";
	
	/**选择的图片集合*/
	public static String INTENT_PICS = "PICS";
	
	/**
	 * Unlike most INTENT_ keys, this one and INTENT_WEBSITE_URL hold lowercase text that differs
	 * from their names, and that text is what an extra is stored under.
	 */
	public static String INTENT_WEBSITE_NAME = "websitename";
	
	public static String INTENT_WEBSITE_URL = "websiteurl";
	
	/** 用户信息*/
	public static String SP_USERINFO = "userinfo";

	public static String KEY_USERUID = "user_uid";

	public static String KEY_USERNAME = "user_name";

	public static String KEY_USERPASSWORD = "user_password";

	public static String KEY_USERNICKNAME = "user_nickname";

	public static String KEY_USERREALNAME = "user_realname";

	public static String KEY_USEREMAIL = "user_email";

	public static String KEY_USERSTREET = "user_street";

	public static String KEY_USERADDRESS = "user_address";

	public static String KEY_USERSEX = "user_sex";

	public static String KEY_USERBIRTHDAY = "user_birthday";

	public static String KEY_USERPHONENUM = "user_phonenum";

	public static String KEY_USERFACEPICURL = "user_facepicurl";

	public static String KEY_USERSUPPORTNUM = "user_supportnum";

	public static String KEY_USERATTENTIONNUM = "user_attentionnum";

	public static String KEY_USERCOLLECTIONNUM = "user_collectionnum";

	public static String KEY_USERPRONUM = "user_pronum";

	public static String KEY_USERDESCRIPTIONS = "user_descriptions";

	public static String KEY_USECONSTELLATION = "user_constellation";

	public static String KEY_USERNORMALADDR = "user_normaladdr";

	public static String KEY_USERNORMAL_PHONE = "user_normal_phone";

	public static String SP_USERCOUNT = "user_count";

	public static String SP_USERMESSAGETIME = "user_messagetime";

	/**
	 * Process-wide flag that starts false. Nothing in this class sets it, so its meaning rests
	 * entirely on the code that assigns it.
	 */
	public static boolean isUploading = false;
}
