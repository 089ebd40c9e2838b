/*
 * Holds one feed article or action: author (userid, nickname, face picture), text and list
 * picture, action type and title, link target, related ids, and counts of comments, supports,
 * collections and news. Support and collection states are also kept. Every field is a String, so
 * counts and flags need parsing and are null when absent.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

public class HArticleBean extends BaseBean {

	private String createtime;
	/**
	 * Both getFacepicurl/setFacepicurl and getFacePicurl/setFacePicurl read and write this one
	 * field, so a value set through either name is seen by both.
	 */
	private String facepicurl;
	/**
	 * A flag kept as text; callers compare its string value.
	 */
	private String issupport;
	/**
	 * Kept as text like every count here; parsing a null or non-numeric value fails.
	 */
	private String commentnum;
	private String actiontitle;
	private String supportnum;
	private String nickname;
	private String userid;
	private String iscollected;
	private String collectnum;
	private String actiontype;
	private String newsid;
	private String newsnum;
	private String jumpurl;
	private String content;
	private String id;
	private String otherid;
	private String listpicurl;

	public String getFacepicurl() {
		return facepicurl;
	}

	public void setFacepicurl(String facepicurl) {
		this.facepicurl = facepicurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setIssupport(String issupport) {
		this.issupport = issupport;
	}

	public String getIssupport() {
		return issupport;
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public void setActiontitle(String actiontitle) {
		this.actiontitle = actiontitle;
	}

	public String getActiontitle() {
		return actiontitle;
	}

	public void setSupportnum(String supportnum) {
		this.supportnum = supportnum;
	}

	public String getSupportnum() {
		return supportnum;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}

	public void setIscollected(String iscollected) {
		this.iscollected = iscollected;
	}

	public String getIscollected() {
		return iscollected;
	}

	public void setActiontype(String actiontype) {
		this.actiontype = actiontype;
	}

	public String getActiontype() {
		return actiontype;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsnum(String newsnum) {
		this.newsnum = newsnum;
	}

	public String getNewsnum() {
		return newsnum;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOtherid() {
		return otherid;
	}

	public void setOtherid(String otherid) {
		this.otherid = otherid;
	}

	public String getListpicurl() {
		return listpicurl;
	}

	public void setListpicurl(String listpicurl) {
		this.listpicurl = listpicurl;
	}

	/**
	 * A second name for the same field as getFacepicurl; either getter returns the same value.
	 */
	public String getFacePicurl() {
		return facepicurl;
	}

	public void setFacePicurl(String facePicurl) {
		this.facepicurl = facePicurl;
	}

	public String getCollectnum() {
		return collectnum;
	}

	public void setCollectnum(String collectnum) {
		this.collectnum = collectnum;
	}

	/**
	 * Prints every field except content, and shows facepicurl under the label facePicurl.
	 */
	@Override
	public String toString() {
		return "HArticleBean [createtime=" + createtime + ", issupport="
				+ issupport + ", commentnum=" + commentnum + ", actiontitle="
				+ actiontitle + ", supportnum=" + supportnum + ", nickname="
				+ nickname + ", userid=" + userid + ", iscollected="
				+ iscollected + ", collectnum=" + collectnum + ", actiontype="
				+ actiontype + ", newsid=" + newsid + ", newsnum=" + newsnum
				+ ", jumpurl=" + jumpurl + ", id=" + id + ", otherid="
				+ otherid + ", listpicurl=" + listpicurl + ", facePicurl="
				+ facepicurl + "]";
	}
}
