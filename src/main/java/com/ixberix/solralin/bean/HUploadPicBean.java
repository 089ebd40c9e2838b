/*
 * Pairs a picture's local path, fixed at construction, with its server url, which setUrl fills
 * after the upload. It is Serializable so a list of them can travel in an intent.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

import java.io.Serializable;

/**
 * One picture of a work being published: the local file and, once uploaded, its "{$}"-wrapped
 * server url.
 */
public class HUploadPicBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private String url;

	public HUploadPicBean(String path, String url) {
		this.path = path;
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
