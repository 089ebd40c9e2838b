/*
 * Sends a prebuilt multipart entity as a single POST over HttpURLConnection, reads the whole
 * response into memory and parses it as a JSON object. Progress comes from the
 * CustomMultipartEntity itself as writeTo runs.
 */
package com.ixberix.solralin.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a multipart body to one server address and reads its JSON answer.
 */
public class MyHttpAPI {
	private final String url;

	public MyHttpAPI(String url) {
		this.url = url;
	}

	/**
	 * Posts entity and returns the server's JSON answer. name is not sent: the entity already
	 * holds its named parts.
	 */
	public JSONObject uploadFile(String name, CustomMultipartEntity entity)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The entity's content type carries the multipart boundary, which the server needs to
			// split the parts.
			conn.setRequestProperty("Content-Type", entity.getContentType()
					.getValue());
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			// A non-2xx status makes getInputStream throw, so the caller gets the exception. The
			// finally block disconnects on both paths.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
