/*
 * Sends follow, unfollow and user-action POST requests for the logged-in user, and shows the
 * server's answer in toasts and, in the TextView overloads, on the follow button itself. Each
 * method builds a JSONObject holding the user id from BaseApplication and passes it with a
 * RequestCallBack to BaseRequestPost, which executes it against a CommonRequestUrl endpoint.
 * Responses are parsed as JSON and branched on the string field result: 1 is success, 2 shows the
 * server's message field, and 3 shows a server-error toast. A successful follow then calls
 * AddAction with action attention, and the two TextView methods share the static progressDialog.
 */
package com.ixberix.solralin.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

import org.json.JSONObject;

public class DgTools {

	/**
	 * Set in onStart and dismissed in onSuccess or onFailure by AddAttention(TextView) and
	 * RemoveAttention; each callback dismisses whichever dialog is stored when it runs, so a later
	 * onStart replaces the reference to an earlier dialog.
	 */
	static ProgressDialog progressDialog;

	public static void AddAttention(final Context context,
			final String toid, final TextView tvModify) {
		final JSONObject params = new JSONObject();
		try {
			// Any exception while filling params or building the request, including one from the
			// login lookup, is caught by the outer handler and printed, and then no request is
			// sent.
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			params.put("toid", toid);
			BaseRequestPost request = new BaseRequestPost(new HttpUtils(),
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							progressDialog = ViewTools.showLoading(context,
									"正在执行操作...");
						}

						@Override
						public void onSuccess(ResponseInfo<String> respinfo) {
							// Dismissed before any parsing, so the dialog closes even when
							// respinfo is null or the body fails to parse as JSON.
							progressDialog.dismiss();
							if (respinfo != null) {
								try {
									JSONObject jsonObject = new JSONObject(
											respinfo.result);
									// getJSONString is called again for each branch; a result
									// other than 1, 2 or 3 falls through with no toast and leaves
									// the button unchanged.
									if (UtilTools.getJSONString("result",
											jsonObject).equals("1")) {
										// Passing an empty newsid makes AddAction leave the newsid
										// key out of its request.
										DgTools.AddAction(context, "", toid,
												"attention");
										ViewTools.showShortToast(context, "关注成功！");
										// These three calls switch the button to its followed
										// look; on success RemoveAttention sets the opposite text
										// and background and a white text colour.
										tvModify.setText("已关注");
										tvModify.setBackgroundResource(R.drawable.user_info_pressed);
										tvModify.setTextColor(context
												.getResources().getColor(
														R.color.user_fans_selected));
									} else if (UtilTools.getJSONString(
											"result", jsonObject)
											.equals("2")) {
										// getString throws when message is missing; the catch
										// below only prints that exception, so the user then sees
										// no toast.
										ViewTools.showShortToast(context,
												jsonObject.getString("message"));
									} else if (UtilTools.getJSONString(
											"result", jsonObject)
											.equals("3")) {
										ViewTools.showShortToast(context, "关注失败，服务器错误！");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							progressDialog.dismiss();
							ViewTools
									.showShortToast(context, "关注失败，网络错误！");
						}
					});
			// execute is the last step inside the try, so the callbacks run only if every put
			// above succeeded.
			request.execute(CommonRequestUrl.AddAttentionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same request as the TextView overload but shows no loading dialog and updates no
	 * view; newsid is used only to pass on to AddAction after a successful follow.
	 */
	public static void AddAttention(final Context context,
			final String newsid, final String toid) {
		final JSONObject params = new JSONObject();
		try {
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			params.put("toid", toid);
			BaseRequestPost request = new BaseRequestPost(new HttpUtils(),
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> respinfo) {
							if (respinfo != null) {
								try {
									JSONObject jsonObject = new JSONObject(
											respinfo.result);
									if (UtilTools.getJSONString("result",
											jsonObject).equals("1")) {
										DgTools.AddAction(context, newsid,
												toid, "attention");
										ViewTools.showShortToast(context, "关注成功");
									} else if (UtilTools.getJSONString(
											"result", jsonObject)
											.equals("2")) {
										ViewTools.showShortToast(context,
												jsonObject.getString("message"));
									} else if (UtilTools.getJSONString(
											"result", jsonObject)
											.equals("3")) {
										ViewTools.showShortToast(context, "服务器错误！");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// On network failure this overload only shows a toast, because it has
							// no dialog to dismiss.
							ViewTools
									.showShortToast(context, "网络错误！");
						}
					});
			request.execute(CommonRequestUrl.AddAttentionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void AddAction(final Context context,
			final String newsid, final String toid, final String action) {
		// The follow success handlers call this without waiting; the method returns void and its
		// callbacks report nothing back to the caller.
		final JSONObject params = new JSONObject();
		try {
			// The check is against the exact empty string: AddAction(ctx, "", "42", "attention")
			// sends only toid, userid and action, while any other newsid, even "0", is sent as the
			// newsid field.
			if (!"".equals(newsid)) {
				params.put("newsid", newsid);
			}
			params.put("toid", toid);
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			params.put("action", action);
			BaseRequestPost request = new BaseRequestPost(new HttpUtils(),
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> respinfo) {
							if (respinfo != null) {
								try {
									JSONObject jsonObject = new JSONObject(
											respinfo.result);
									if (UtilTools.getJSONString("result",
											jsonObject).equals("1")) {

									} else if (UtilTools.getJSONString(
											"result", jsonObject)
											.equals("2")) {

									} else if (UtilTools.getJSONString(
											"result", jsonObject)
											.equals("3")) {

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}
					});
			request.execute(CommonRequestUrl.AddActionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void RemoveAttention(final Context context,
			String toid, final TextView tvModify) {

		// Same params and response handling as AddAttention(TextView), but sent to
		// RemoveAttentionService; on result 1 the button is reset to its unfollowed look, and no
		// follow-up action is recorded.
		final JSONObject params = new JSONObject();
		try {
			params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			params.put("toid", toid);
			BaseRequestPost request = new BaseRequestPost(new HttpUtils(),
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							progressDialog = ViewTools.showLoading(context,
									"正在执行操作...");
						}

						@Override
						public void onSuccess(ResponseInfo<String> respinfo) {
							progressDialog.dismiss();
							if (respinfo != null) {
								try {
									JSONObject jsonObject = new JSONObject(
											respinfo.result);
									if (UtilTools.getJSONString("result",
											jsonObject).equals("1")) {
										tvModify.setText("关注");
										tvModify.setBackgroundResource(R.drawable.user_green_transparent);
										tvModify.setTextColor(context
												.getResources().getColor(
														R.color.white));
										ViewTools.showShortToast(context, "取消关注成功！");
									} else if (UtilTools.getJSONString(
											"result", jsonObject)
											.equals("2")) {
										ViewTools.showShortToast(context,
												jsonObject.getString("message"));
									} else if (UtilTools.getJSONString(
											"result", jsonObject)
											.equals("3")) {
										ViewTools.showShortToast(context, "取消关注失败，服务器错误！");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							progressDialog.dismiss();
							ViewTools
									.showShortToast(context, "取消关注失败，网络错误！");
						}
					});
			request.execute(CommonRequestUrl.RemoveAttentionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
