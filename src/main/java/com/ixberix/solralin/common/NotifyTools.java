/*
 * Turns a push message's JSON text into a system notification or a broadcast, and keeps
 * comma-delimited lists of already-notified ids in SharedPreferences. showPushNotify acts only
 * when the payload has an uptime and DateHelper.timeCompare of the current time against it returns
 * -1. It then routes by type: singlenews opens a news or web page (or, for actiontype 4, the fans
 * screen); morenews does nothing; message either notifies about a conversation or broadcasts.
 * addNotifiedId and getNotifyIds share one preferences file, where each key holds ids wrapped in
 * commas.
 */
package com.ixberix.solralin.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.zshu.android.common.util.DateHelper;

import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.htyx.ui.FansActivity;
import com.ixberix.solralin.htyx.ui.SendMessageActivity;
import com.ixberix.solralin.htyx.ui.ShowPicsActivity;
import com.ixberix.solralin.htyx.ui.WebsiteActivity;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.htyx.R;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class NotifyTools {
	/**
	 * 显示新闻提示
	 * 
	 * @param ctx
	 * @param message
	 */
	public static void showPushNotify(Context ctx, String message)
			throws Exception {
		// Malformed JSON makes this constructor throw, and the exception leaves the method through
		// its throws clause before anything is shown.
		JSONObject jsonObject = new JSONObject(message);
		if (jsonObject.has("uptime")) {
			String uptime = UtilTools.getJSONString("uptime", jsonObject);
			// A missing or null uptime skips all handling, so such payloads are silently dropped.
			if (uptime != null
					&& DateHelper.timeCompare(DateHelper.getNow(), uptime) == -1) {
				if (jsonObject.has("type")
						&& jsonObject.getString("type").equals("singlenews")) {
					if (jsonObject.has("actiontype")) {
						// Actiontype values other than "0" to "4" match no case and produce no
						// notification.
						switch (jsonObject.getString("actiontype")) {
						case "0":
						case "1":
						case "2":
						case "3":
							String title = UtilTools.getJSONString("title",
									jsonObject);
							// Without a url the notification opens the news screen for newsid;
							// with a url it opens that page in WebsiteActivity.
							if (!jsonObject.has("url")) {
								String newsid = UtilTools.getJSONString(
										"newsid", jsonObject);
								Intent intent = new Intent(ctx,
										ShowPicsActivity.class);
								// NEW_TASK is needed because ctx may be a service or application
								// context rather than an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(CommonData.INTENT_NEWS_ID,
										newsid);
								Random random = new Random();
								// The notification id is random in 0..999, so successive news
								// notifications usually stack instead of replacing each other,
								// though two can collide.
								UtilTools.startNotify(
										ctx,
										R.drawable.ic_launcherhtyx,
										ctx.getResources().getString(
												R.string.app_name), title,
										random.nextInt(1000), intent, true,
										true, true);
							} else {
								String url = UtilTools.getJSONString("url",
										jsonObject);
								Intent intent = new Intent(ctx,
										WebsiteActivity.class);
								intent.putExtra(
										CommonData.INTENT_WEBSITE_NAME, " ");
								intent.putExtra(CommonData.INTENT_WEBSITE_URL,
										url);
								Random random = new Random();
								UtilTools.startNotify(
										ctx,
										R.drawable.ic_launcherhtyx,
										ctx.getResources().getString(
												R.string.app_name), title,
										random.nextInt(1000), intent, true,
										true, true);
							}

							break;
						case "4":
							// The fans notification is built only for a logged-in user, whose
							// userid is passed as a string.
							if (BaseApplication.getLoginUserBean() != null) {
								String fansTitle = UtilTools.getJSONString("title",
										jsonObject);
								Intent intent = new Intent(ctx,
										FansActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(CommonData.INTENT_USER_ID,
										BaseApplication.getLoginUserBean()
												.getUserid().toString());
								Random random = new Random();
								UtilTools.startNotify(
										ctx,
										R.drawable.ic_launcherhtyx,
										ctx.getResources().getString(
												R.string.app_name), fansTitle,
										random.nextInt(1000), intent, true,
										true, true);
							}
							break;
						}
					}
				} else if (jsonObject.has("type")
						&& jsonObject.getString("type").equals("morenews")) {
					// 更多推送不显示通知
				} else if (jsonObject.has("type")
						&& jsonObject.getString("type").equals("message")) {

					String userid = UtilTools.getJSONString("userid",
							jsonObject);
					String toid = UtilTools
							.getJSONString("toid", jsonObject);
					String title = UtilTools.getJSONString("title",
							jsonObject);
					Intent intent = new Intent(ctx,
							SendMessageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The ids are swapped on purpose: the payload's toid becomes this screen's
					// user id and its sender userid becomes the recipient.
					intent.putExtra(CommonData.INTENT_USER_ID, toid);
					intent.putExtra(CommonData.INTENT_TO_ID, userid);
					intent.putExtra(CommonData.INTENT_NICKNAME, "");
					intent.putExtra(CommonData.INTENT_NEWS_TITLE, title);
					// The stored value is a comma-wrapped id list, and it defaults to "" so the
					// check below fails and a notification is shown.
					String result = UtilTools.getStringSharedPreferencesService(
							ctx, CommonData.SP_MESSAGE_ALL,
							CommonData.SP_MESSAGE_TOID, "");
					// The surrounding commas stop partial matches: userid "12" is not found in
					// ",123," but is found in ",5,12,".
					if(!result.contains("," + userid + ",")){
						// The sender's numeric id is the notification id, so a new message from
						// the same sender replaces the earlier one; a non-numeric userid makes
						// Integer.valueOf throw NumberFormatException.
						UtilTools.startNotify(ctx, R.drawable.ic_launcherhtyx,
								ctx.getResources().getString(R.string.app_name),
								title, Integer.valueOf(userid), intent, true,
								true, true);
					}else{
//						发送广播出去
						Intent intentAction = new Intent();
						// For senders already in the stored list, a broadcast with this action is
						// sent instead of a notification.
						intentAction.setAction("android.intent.action.message");
						ctx.sendBroadcast(intentAction);
					}
				}
			}
		}
	}

	/**
	 * Records newsid under spname. It returns true if the id was already present, and otherwise
	 * appends it and returns false. Example: ",5,7," plus 9 is stored as ",5,7,9,".
	 */
	public static boolean addNotifiedId(Context aContext, String spname,
			String newsid) {
		boolean result = false;
		SharedPreferences settings = aContext.getSharedPreferences(
				CommonData.SPNOTIFYSETTINGNAME, Context.MODE_PRIVATE);
		String ids = settings.getString(spname, null);
		String newIds = null;
		if (ids != null) {
			// The lookup uses the comma-wrapped id so it matches whole ids only; a duplicate
			// returns early without writing.
			if (ids.contains("," + newsid + ",")) {
				return true;
			}
			// Once the stored text is longer than 50 characters, the list restarts from "," so it
			// stays bounded, and older ids are forgotten.
			if (ids.length() > 50) {
				ids = ",";
			}
			newIds = ids + newsid + ",";
		} else {
			newIds = "," + newsid + ",";
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(spname, newIds);
		// commit writes synchronously, so the new list is stored before this method returns.
		editor.commit();
		return result;
	}

	/**
	 * Returns null when nothing is stored under spname; otherwise returns the stored text split on
	 * commas by NStringTools.nSplit.
	 */
	public static List<String> getNotifyIds(Context aContext, String spname) {
		List<String> result = null;
		SharedPreferences settings = aContext.getSharedPreferences(
				CommonData.SPNOTIFYSETTINGNAME, Context.MODE_PRIVATE);
		String ids = settings.getString(spname, null);
		if (ids != null) {
			result = NStringTools.nSplit(ids, ",");
		}
		return result;
	}
}
