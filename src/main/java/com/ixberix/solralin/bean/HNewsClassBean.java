/*
 * Holds one news class or event: its name, id, picture, type, hot flag, start, end and creation
 * times, plus the creating user's id, nickname and face picture. It implements Serializable with a
 * fixed serialVersionUID, so it can be written to a stream or passed in a Bundle as a Serializable
 * extra.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

import java.io.Serializable;

public class HNewsClassBean extends BaseBean implements Serializable {
	/**
	 * With a fixed value, adding or removing fields stays stream-compatible; only the fields
	 * declared here are handled by this class's own serialization.
	 */
	private static final long serialVersionUID = 1L;
	private String nickname;
	private String facepicurl;
	private String userid;
	private String createtime;
	private String endtime;
	private String id;
	/**
	 * The only boxed number here; null when unset, and unboxing null into int throws
	 * NullPointerException.
	 */
	private Integer eventstate;
	/**
	 * Start and end times are plain strings; nothing here parses or orders them.
	 */
	private String starttime;
	private String newsclassname;
	/**
	 * Separate from id; the two values can differ.
	 */
	private String newsclassid;
	private String newsclasspicurl;
	private String typeid;
	private String ishot;

	public String getIshot() {
		return ishot;
	}

	public void setIshot(String ishot) {
		this.ishot = ishot;
	}

	public String getNewsclassid() {
		return newsclassid;
	}

	public void setNewsclassid(String newsclassid) {
		this.newsclassid = newsclassid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFacepicurl() {
		return facepicurl;
	}

	public void setFacepicurl(String facepicurl) {
		this.facepicurl = facepicurl;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getEventstate() {
		return eventstate;
	}

	public void setEventstate(Integer eventstate) {
		this.eventstate = eventstate;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getNewsclassname() {
		return newsclassname;
	}

	public void setNewsclassname(String newsclassname) {
		this.newsclassname = newsclassname;
	}

	public String getNewsclasspicurl() {
		return newsclasspicurl;
	}

	public void setNewsclasspicurl(String newsclasspicurl) {
		this.newsclasspicurl = newsclasspicurl;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	/**
	 * Prints every field in declaration order, ishot last.
	 */
	@Override
	public String toString() {
		return "HNewsClassBean [nickname=" + nickname + ", facepicurl="
				+ facepicurl + ", userid=" + userid + ", createtime="
				+ createtime + ", endtime=" + endtime + ", id=" + id
				+ ", eventstate=" + eventstate + ", starttime=" + starttime
				+ ", newsclassname=" + newsclassname + ", newsclassid="
				+ newsclassid + ", newsclasspicurl=" + newsclasspicurl
				+ ", typeid=" + typeid + ", ishot=" + ishot + "]";
	}
}
