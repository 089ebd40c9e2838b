/*
 * Opens the app's screens through explicit Intents: each static helper creates an Intent for one
 * activity class, adds extras under CommonData keys or literal string keys, and calls
 * startActivity on the given Context. The receiving activity must read the same keys and types, so
 * a key or extra type changed here must change there too. Several screens are opened by two
 * helpers with different extras, so the extras that are set are what tell those uses apart. Two
 * helpers check login first and otherwise show a confirm dialog that leads to the login screen.
 */
package com.ixberix.solralin.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.bean.HUploadActionBean;
import com.ixberix.solralin.bean.NNewsBean;
import com.ixberix.solralin.htyx.ui.AboutActivity;
import com.ixberix.solralin.htyx.ui.ArticleListActivity;
import com.ixberix.solralin.htyx.ui.FansActivity;
import com.ixberix.solralin.htyx.ui.FeedBackActivity;
import com.ixberix.solralin.htyx.ui.ListCommonActivity;
import com.ixberix.solralin.htyx.ui.MainTabActivity;
import com.ixberix.solralin.htyx.ui.MyAttentionActivity;
import com.ixberix.solralin.htyx.ui.SearchActivity;
import com.ixberix.solralin.htyx.ui.SelectMarkActivity;
import com.ixberix.solralin.htyx.ui.SendMessageActivity;
import com.ixberix.solralin.htyx.ui.ShareFriendActivity;
import com.ixberix.solralin.htyx.ui.ShowPicsActivity;
import com.ixberix.solralin.htyx.ui.TakePhotoActivity;
import com.ixberix.solralin.htyx.ui.UploadSearchActivity;
import com.ixberix.solralin.htyx.ui.UserCenterActivity;
import com.ixberix.solralin.htyx.ui.UserInfoActivity;
import com.ixberix.solralin.htyx.ui.UserLoginActivity;
import com.ixberix.solralin.htyx.ui.UserPhoneCodeActivity;
import com.ixberix.solralin.htyx.ui.UserRegisteredDataActivity;
import com.ixberix.solralin.htyx.ui.UserResetPWDActivity;
import com.ixberix.solralin.htyx.ui.UserSettingSystemActivity;
import com.ixberix.solralin.htyx.ui.UserSettingsActivity;
import com.ixberix.solralin.htyx.ui.UserStoreActivity;
import com.ixberix.solralin.htyx.ui.WebsiteActivity;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;

import java.io.Serializable;
import java.util.List;

/**
 * Has no fields and no state; every helper is static, and none adds FLAG_ACTIVITY_NEW_TASK, which
 * Android requires when starting an activity from a non-Activity context.
 */
public class JumpTools {

	/**
	 * 用户信息界面
	 * 
	 * @param userid
	 *            用户ID
	 */
	public static void JumpToShowUserInfo(Context aContext, String userid) {
		// Sets only the user id; the three-argument overload also passes a news id to the same
		// screen, so the receiver must cope with that extra being absent.
		Intent intent = new Intent(aContext, UserCenterActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		aContext.startActivity(intent);
	}

	/**
	 * 主程序入口
	 * 
	 */

	public static void JumpToMain(Context aContext) {
		Intent intent = new Intent(aContext, MainTabActivity.class);
		aContext.startActivity(intent);
	}

	/**
	 * 相机拍照进入主程序
	 * 
	 * @param aContext
	 */
	public static void JumpToMainFromCamera(Context aContext) {
		Intent intent = new Intent(aContext, MainTabActivity.class);
		// The literal "camera" extra is the only difference from JumpToMain; MainTabActivity has
		// to look for that key to tell the two launches apart.
		intent.putExtra("camera", "camera");
		aContext.startActivity(intent);
	}

	/**
	 * 用户信息界面
	 * 
	 * @param userid
	 *            用户ID
	 */
	public static void JumpToShowUserInfo(Context aContext, String userid,
			String newsid) {
		Intent intent = new Intent(aContext, UserCenterActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		intent.putExtra(CommonData.INTENT_USER_NEWSID, newsid);
		aContext.startActivity(intent);
	}

	/**
	 * 粉丝列表
	 * 
	 * @param toid
	 *            用户ID
	 */
	public static void JumpToShowUserFansList(Context aContext, String toid) {
		Intent intent = new Intent(aContext, FansActivity.class);
		// FansActivity is also opened with INTENT_ARTICLE_ID by JumpToShowSurpportList, so only
		// the extra that is present separates the two uses.
		intent.putExtra(CommonData.INTENT_USER_ID, toid);
		aContext.startActivity(intent);
	}

	/**
	 * 作品列表
	 * 
	 * @param userid
	 *            用户ID
	 */
	public static void JumpToShowArticleListAll(Context aContext,
			String userid, String newsid) {
		// ArticleListActivity is opened with user id and news id here, or with class id and class
		// name by JumpToShowArticleList; the two key sets do not overlap.
		Intent intent = new Intent(aContext, ArticleListActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		intent.putExtra(CommonData.INTENT_USER_NEWSID, newsid);
		aContext.startActivity(intent);
	}

	/**
	 * 分类作品列表
	 * 
	 * @param newsclassid
	 *            分类ID
	 * @param newsclassname
	 *            分类名称
	 */
	public static void JumpToShowArticleList(Context aContext,
			String newsclassid, String newsclassname) {
		Intent intent = new Intent(aContext, ArticleListActivity.class);
		intent.putExtra(CommonData.INTENT_NEWSCLASS_ID, newsclassid);
		intent.putExtra(CommonData.INTENT_NEWSCLASS_NAME, newsclassname);
		aContext.startActivity(intent);
	}

	/**
	 * 已经赞过当前内容的用户
	 * 
	 * @param articleId
	 *            文章ID
	 */
	public static void JumpToShowSurpportList(Context aContext, String articleId) {
		Intent intent = new Intent(aContext, FansActivity.class);
		intent.putExtra(CommonData.INTENT_ARTICLE_ID, articleId);
		aContext.startActivity(intent);
	}

	/**
	 * 用户收藏作品列表
	 * 
	 * @param userid
	 *            用户ID
	 */
	public static void JumpToShowUserStore(final Context aContext, final String userid) {
		// Login is checked before any Intent is built, so a logged-out user only gets the dialog.
		if (UtilTools.isLogin()) {
			Intent intent = new Intent(aContext, UserStoreActivity.class);
			// Uses the literal key "userstore" instead of a CommonData constant, so the receiver
			// must read that exact string.
			intent.putExtra("userstore", userid);
			aContext.startActivity(intent);
		} else {
			// The confirm button opens the login screen and the cancel button does nothing;
			// nothing here retries the store jump after login.
			ViewTools.showConfirm(aContext, "", "登录后查看收藏作品", "确定", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// aContext is captured by the listener, which is why the parameter is
							// final.
							JumpTools.JumpToUserLogin(aContext);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
		}
	}

	/**
	 * 关注人用户列表
	 * 
	 * @param userid
	 *            用户ID
	 */
	public static void JumpToShowUserAttentionPeopleList(Context aContext,
			String userid) {
		Intent intent = new Intent(aContext, MyAttentionActivity.class);
		// MyAttentionActivity is also opened with INTENT_ARTICLE_ID by JumpToSurppotUserList, so
		// the receiver must check which of the two keys is set.
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		aContext.startActivity(intent);
	}

	/**
	 * 赞用户列表
	 * 
	 * @param articleId
	 *            文章ID
	 */
	public static void JumpToSurppotUserList(Context aContext, String articleId) {
		Intent intent = new Intent(aContext, MyAttentionActivity.class);
		intent.putExtra(CommonData.INTENT_ARTICLE_ID, articleId);
		aContext.startActivity(intent);
	}

	/**
	 * 图片新闻详细页
	 * 
	 * @param id
	 *            文章ID
	 */
	public static void JumpToDetailPics(Context aContext, String id) {
		// Only this helper wraps startActivity in try/catch; if the start fails, the exception is
		// printed and the caller is not told.
		try {
			Intent intent = new Intent(aContext, ShowPicsActivity.class);
			intent.putExtra(CommonData.INTENT_NEWS_ID, id);
			aContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片详细页
	 * 
	 * @param bean
	 *            新闻实体
	 */
	public static void JumpToPicture(Context aContext, NNewsBean bean) {
		// Every bean getter is called before startActivity, so a null bean throws before any
		// screen opens.
		Intent mIntent = new Intent(aContext, ShowPicsActivity.class);
		mIntent.putExtra(CommonData.INTENT_NEWS_ID, bean.getId());
		mIntent.putExtra(CommonData.INTENT_NEWS_TITLE, bean.getNewstitle());
		// The cast selects the putExtra(String, Serializable) overload; it throws
		// ClassCastException at run time if getPicUrls returns a list type that is not
		// Serializable.
		mIntent.putExtra(
				CommonData.INTENT_PICS,
				(Serializable) UtilTools.getPicUrls(bean.getNewspictitle(),
						bean.getNewspicurl(), bean.getPicsummary()));
		// Adds the INTENT_NEWDETAIL marker, which JumpToDetailPics never sets, so ShowPicsActivity
		// is started both with and without this key and without INTENT_PICS.
		mIntent.putExtra(CommonData.INTENT_ACTIVITY,
				CommonData.INTENT_NEWDETAIL);
		mIntent.putExtra(CommonData.INTENT_NEWS_CNWESTNEWSURL,
				bean.getCnwestnewsurl());
		aContext.startActivity(mIntent);
	}

	/**
	 * 发送消息页
	 * 
	 * @param context
	 * @param userid
	 * @param toid
	 * @param nickname
	 */
	public static void JumpToSendMessage(Context context, String userid,
			String toid, String nickname) {
		Intent intent = new Intent(context, SendMessageActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		intent.putExtra(CommonData.INTENT_TO_ID, toid);
		intent.putExtra(CommonData.INTENT_NICKNAME, nickname);
		context.startActivity(intent);
	}

	/**
	 * 搜索页
	 * 
	 * @param context
	 * @param keyword
	 */
	public static void JumpToSearch(Context context, String keyword) {
		Intent intent = new Intent(context, SearchActivity.class);
		// A null keyword leaves the extra absent instead of storing null under the key.
		if (keyword != null) {
			intent.putExtra(CommonData.INTENT_SEARCH, keyword);
		}
		context.startActivity(intent);
	}

	/**
	 * 搜索页
	 * 
	 * @param context
	 */
	public static void JumpToSearchRecommended(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		// The fixed value "search_name" marks the recommended-search launch; only the presence of
		// INTENT_SEARCH_NAME separates it from JumpToSearch.
		intent.putExtra(CommonData.INTENT_SEARCH_NAME, "search_name");
		context.startActivity(intent);
	}

	/**
	 * 链接页
	 * 
	 * @param context
	 * @param name
	 * @param url
	 */
	public static void JumpToWebsite(Context context, String name, String url) {
		Intent intent = new Intent(context, WebsiteActivity.class);
		intent.putExtra(CommonData.INTENT_WEBSITE_NAME, name);
		intent.putExtra(CommonData.INTENT_WEBSITE_URL, url);
		context.startActivity(intent);
	}

	/**
	 * 验证码页
	 * 
	 * @param context
	 * @param typefrom
	 */
	public static void JumpToPhoneCode(Context context, int typefrom) {
		Intent intent = new Intent(context, UserPhoneCodeActivity.class);
		// An int extra under a literal key, so the receiver must read it with getIntExtra using
		// that exact string.
		intent.putExtra("INTENT_PHONE_CODEFROME", typefrom);
		context.startActivity(intent);
	}

	/**
	 * 注册资料页
	 * 
	 * @param context
	 */
	public static void JumpToRegisteredData(Context context) {
		Intent intent = new Intent(context, UserRegisteredDataActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 修改密码页
	 * 
	 * @param context
	 * @param phone
	 */
	public static void JumpToUpdatePWD(Context context, String phone) {

	}

	/**
	 * 忘记密码页
	 * 
	 * @param context
	 * @param phone
	 */
	public static void JumpToResetPWD(Context context, String phone) {
		Intent intent = new Intent(context, UserResetPWDActivity.class);
		// The phone is stored under the literal key "INTENT_PHONE", not a CommonData constant.
		intent.putExtra("INTENT_PHONE", phone);
		context.startActivity(intent);
	}

	/**
	 * 登录页
	 * 
	 * @param context
	 */
	public static void JumpToUserLogin(Context context) {
		Intent intent = new Intent(context, UserLoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 设置页
	 * 
	 * @param context
	 */
	public static void JumpToUserSettings(Context context) {
		Intent intent = new Intent(context, UserSettingsActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 系统设置页
	 * 
	 * @param context
	 */
	public static void JumpToUserSettingsSystem(Context context) {
		Intent intent = new Intent(context, UserSettingSystemActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 个人信息页
	 * 
	 * @param context
	 */
	public static void JumpToUserInfo(Context context) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 意见反馈页
	 * 
	 * @param context
	 */
	public static void JumpToFeedBack(Context context) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 关于页
	 * 
	 * @param context
	 */
	public static void JumpToAbout(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 新闻列表页
	 * 
	 * @param context
	 * @param bean
	 */
	public static void JumpToListCommon(Context context, HNewsClassBean bean) {
		Intent intent = new Intent(context, ListCommonActivity.class);
		// Putting the bean as an extra compiles only because HNewsClassBean is Serializable or
		// Parcelable; the receiver reads it back under "INTENT_NEWSCLASS".
		intent.putExtra("INTENT_NEWSCLASS", bean);
		context.startActivity(intent);
	}

	/**
	 * 新闻列表页,相册新闻
	 * 
	 * @param context
	 * @param bean
	 */
	public static void JumpToListCommonGallery(Context context,
			HNewsClassBean bean) {
		Intent intent = new Intent(context, ListCommonActivity.class);
		intent.putExtra("INTENT_NEWSCLASS", bean);
		// The plain JumpToListCommon omits this key, so a receiver reading it with a default gets
		// that default, for example 0, instead of 1.
		intent.putExtra("INTENT_NEWSCLASSGALLERY", 1);
		context.startActivity(intent);
	}

	/**
	 * 分享好友页
	 * 
	 * @param context
	 */
	public static void JumpToShareFriend(Context context) {
		Intent intent = new Intent(context, ShareFriendActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 选择活动内容
	 * 
	 * @param context
	 * @param bean
	 * @param listUploadpic
	 */
	public static void JumpToSelectMark(Context context,
			HUploadActionBean bean, List<BaseBean> listUploadpic) {
		Intent intent = new Intent(context, SelectMarkActivity.class);
		intent.putExtra("INTENT_UPLOAD_ACTION", bean);
		// The cast works for any List at compile time, but the runtime list and every element in
		// it must be Serializable, or marshalling the extras throws.
		intent.putExtra("INTENT_LISTUPLOADPIC",
				(Serializable) listUploadpic);
		context.startActivity(intent);
	}

	/**
	 * 上传活动搜索
	 * 
	 * @param context
	 */
	public static void JumpToUploadSearch(Context context) {
		Intent intent = new Intent(context, UploadSearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 活动参加页
	 * 
	 * @param context
	 */
	public static void JumpToTakePhoto(final Context context, String topicid) {
		// The login check is the reverse of JumpToShowUserStore's: the logged-out branch comes
		// first, and the else branch opens the screen.
		if (!UtilTools.isLogin()) {
			ViewTools.showConfirm(context, "", "登录后才能参加", "确定", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							JumpTools.JumpToUserLogin(context);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
		} else {
			Intent intent = new Intent(context, TakePhotoActivity.class);
			// Passes only the topic id; the NNewsBean overload below sends a bean instead, so
			// TakePhotoActivity is started with one extra or the other.
			intent.putExtra("INTENT_TOPIC_ID", topicid);
			context.startActivity(intent);
		}

	}

	/**
	 * 参加页新闻页
	 * 
	 * @param context
	 * @param bean
	 */
	public static void JumpToTakePhoto(Context context, NNewsBean bean) {
		// Unlike the topic-id overload, this one does no login check and opens TakePhotoActivity
		// directly.
		Intent intent = new Intent(context, TakePhotoActivity.class);
		intent.putExtra("INTENT_NEWS_BEAN", bean);
		context.startActivity(intent);
	}
}
