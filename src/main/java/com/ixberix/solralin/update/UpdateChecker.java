/*
 * Posts this build's versioncode to a URL the caller gives and reads the JSON answer. The answer
 * decides whether to offer an update dialog, say the app is current, or report failure. The result
 * field picks the case, and an update also needs the server's versioncode to be strictly higher.
 * The dialog's download button hands the link to whichever app can view it.
 */
package com.ixberix.solralin.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * Asks the server for the latest version and, when its versioncode is above this build's, offers
 * the download in the browser.
 */
public class UpdateChecker {

	/**
	 * @param showResult
	 *            also say when the app is up to date or the check failed (a check the user
	 *            asked for)
	 */
	public static void checkForDialog(final Activity context, String url,
			final boolean showResult) {
		// Stays 0 if the package lookup fails, so any server versioncode above 0 then counts as
		// newer.
		final int versionCode = getVersionCode(context);
		try {
			JSONObject params = new JSONObject();
			params.put("versioncode", versionCode);
			new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String result = UtilTools.getJSONString("result", jsonObject);
						// For a build of 12, result "1" with server versioncode 13 shows the
						// dialog, while versioncode 12 falls through to the up-to-date branch. A
						// missing versioncode makes getInt throw and lands in the catch.
						if ("1".equals(result)
								&& jsonObject.getInt("versioncode") > versionCode) {
							showUpdateDialog(context, jsonObject);
						} else if ("3".equals(result)) {
							// Result "3" reuses the failure path, so it stays silent unless
							// showResult is set.
							onFailure(null, null);
						} else if (showResult) {
							ViewTools.showShortToast(context, "已是最新版本");
						}
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(null, null);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (showResult) {
						ViewTools.showShortToast(context, "检查更新失败");
					}
				}
			}).execute(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showUpdateDialog(final Activity context, JSONObject info) {
		String address = info.optString("url");
		// optString gives an empty string for a missing key, which also selects the fixed
		// APP_DOWN_URL.
		final String downUrl = TextUtils.isEmpty(address) ? CommonRequestUrl.APP_DOWN_URL
				: address;
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + info.optString("versionname"))
				.setMessage(info.optString("content"))
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(downUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private static int getVersionCode(Activity context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
