/*
 * Adds nothing to BaseRequestPost: it takes the same client and callback and sends the same JSON
 * body.
 */
package com.ixberix.solralin.base.request;

import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.http.callback.RequestCallBack;

/**
 * The same post, used for large bodies such as the contact list.
 */
public class BaseRequestBigPost extends BaseRequestPost {

	public BaseRequestBigPost(HttpUtils httpUtils, RequestCallBack<String> callBack) {
		super(httpUtils, callBack);
	}
}
