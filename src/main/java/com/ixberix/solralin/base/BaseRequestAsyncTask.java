/*
 * Subclasses write doInBackground; this base class only keeps the context and the listener and
 * passes the result on.
 */
package com.ixberix.solralin.base;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A request run as an AsyncTask; what doInBackground returns, a result or the exception that
 * stopped it, is handed to the listener on the main thread.
 */
public abstract class BaseRequestAsyncTask extends AsyncTask<Object, Object, Object> {

	public interface RequestServerListener {
		void onRequestResult(Object result);
	}

	protected Context context;
	private RequestServerListener requestServerListener;

	public BaseRequestAsyncTask(Context context,
			RequestServerListener requestServerListener) {
		this.context = context;
		this.requestServerListener = requestServerListener;
	}

	@Override
	protected void onPostExecute(Object result) {
		// A null listener drops the result; otherwise the listener itself must tell a result from
		// an exception.
		if (requestServerListener != null) {
			requestServerListener.onRequestResult(result);
		}
	}
}
