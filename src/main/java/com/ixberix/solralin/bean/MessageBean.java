/*
 * Holds a message read from JSON by field name or built in code through its setters.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

/**
 * One private message, or one conversation's last message. userid is the sender (the partner in
 * the conversation list).
 */
public class MessageBean extends BaseBean {
	private String userid;
	private String toid;
	private String nickname;
	private String message;
	private String facepicurl;
	private String createtime;
	/**
	 * A string flag, kept as text; compare it as text.
	 */
	private String isread;

	/**
	 * The accessors say UserId but the field is userid, and the JSON mapping follows the field
	 * name, so the key stays "userid".
	 */
	public String getUserId() {
		return userid;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFacepicurl() {
		return facepicurl;
	}

	public void setFacepicurl(String facepicurl) {
		this.facepicurl = facepicurl;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}
}
