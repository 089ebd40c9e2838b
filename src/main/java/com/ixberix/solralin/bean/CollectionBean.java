/*
 * Holds one collected work read from JSON by field name; both values are kept as plain strings.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

/**
 * One collected work: its "{$}" picture list and its news id.
 */
public class CollectionBean extends BaseBean {
	private String picurl;
	private String newsid;

	public String getPicurl() {
		return picurl;
	}

	public String getNewsid() {
		return newsid;
	}
}
