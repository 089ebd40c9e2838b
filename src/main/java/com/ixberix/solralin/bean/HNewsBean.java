/*
 * Holds one grid work read from JSON by field name; picurl holds the whole picture list as one
 * string.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

/**
 * One work in a user's or a search's picture grid: its id and "{$}" picture list.
 */
public class HNewsBean extends BaseBean {
	private String picurl;
	private String id;

	public String getPicurl() {
		return picurl;
	}

	public String getId() {
		return id;
	}
}
