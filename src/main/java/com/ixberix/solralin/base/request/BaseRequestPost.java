/*
 * Turns a JSON parameter object into a POST with a JSON body through the shared HttpUtils, and the
 * response text goes to the callback given at construction.
 */
package com.ixberix.solralin.base.request;

import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.tools.UtilTools;
import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.http.HttpHandler;
import com.solralin.xutils.http.RequestParams;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.http.client.HttpRequest;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Posts a JSONObject as the JSON text of the body. The server knows the viewer only from the
 * body, so the signed-in user's userid is added when the caller put none.
 */
public class BaseRequestPost {

	private final HttpUtils httpUtils;
	private final RequestCallBack<String> callBack;

	public BaseRequestPost(HttpUtils httpUtils, RequestCallBack<String> callBack) {
		this.httpUtils = httpUtils;
		this.callBack = callBack;
	}

	public HttpHandler<String> execute(String url, JSONObject params) throws Exception {
		// Copied by reparsing, so adding userid never changes the caller's object.
		JSONObject body = new JSONObject(params.toString());
		// A userid the caller put is kept, even a JSON null. For example, {"newsid":"5"} sent
		// while user 42 is signed in becomes {"newsid":"5","userid":42}.
		if (!body.has("userid") && UtilTools.isLogin()) {
			body.put("userid", BaseApplication.getLoginUserBean().getUserid());
		}
		RequestParams requestParams = new RequestParams();
		requestParams.setBodyEntity(new StringEntity(body.toString(),
				ContentType.APPLICATION_JSON));
		return httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, callBack);
	}
}
