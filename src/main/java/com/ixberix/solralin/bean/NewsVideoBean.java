/*
 * Write-only here: the url leaves the bean only in its JSON.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

/**
 * One video url of a news item.
 */
public class NewsVideoBean extends BaseBean {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}
}
