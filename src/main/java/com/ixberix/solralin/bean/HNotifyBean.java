/*
 * Holds one switch read from JSON by field name; both values are strings, so compare them with "1"
 * as text, not as numbers.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

/**
 * One notification switch: typeid "1" support, "2" attention, "3" store, "4" comment; isreceive
 * "1" means the user receives that kind.
 */
public class HNotifyBean extends BaseBean {
	private String typeid;
	private String isreceive;

	public String getTypeid() {
		return typeid;
	}

	public String getIsreceive() {
		return isreceive;
	}
}
