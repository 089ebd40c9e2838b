/*
 * Holds one action as read from JSON; it has only getters, so values get in only through
 * setJsonObject.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

/**
 * One action on the user or the user's works (support, share, comment, attention, add), filled
 * from GetActionService by field name.
 */
public class ActionBean extends BaseBean {
	/**
	 * Field names must match the JSON keys, since BaseBean fills them by name; ids and times are
	 * kept as strings too.
	 */
	private String facepicurl;
	private String nickname;
	private String createtime;
	private String action;
	private String newstitle;
	private String toname;
	private String userid;
	private String newsid;
	private String toid;

	public String getFacepicurl() {
		return facepicurl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getAction() {
		return action;
	}

	public String getNewstitle() {
		return newstitle;
	}

	public String getToname() {
		return toname;
	}

	public String getUserid() {
		return userid;
	}

	public String getNewsid() {
		return newsid;
	}

	public String getToid() {
		return toid;
	}
}
