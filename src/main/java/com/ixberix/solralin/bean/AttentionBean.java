/*
 * Holds one followed-user entry: who is followed (userid, toid, nickname, face picture), whether
 * the attention is on, and that user's attention count plus latest news id, count and picture.
 * Only id is an Integer; counts and flags come as Strings.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

public class AttentionBean extends BaseBean {

	private String attentionnum;
	private String facepicurl;
	/**
	 * Boxed, so it can be null; unboxing it into an int would then throw.
	 */
	private Integer id;
	/**
	 * Kept as text, not boolean, so callers compare string values.
	 */
	private String isattention;
	private String newsid;
	private String newsnum;
	private String newspicurl;
	private String nickname;
	private String toid;
	private String userid;

	public String getAttentionnum() {
		return attentionnum;
	}

	public void setAttentionnum(String attentionnum) {
		this.attentionnum = attentionnum;
	}

	public String getNewsnum() {
		return newsnum;
	}

	public void setNewsnum(String newsnum) {
		this.newsnum = newsnum;
	}

	public String getNewspicurl() {
		return newspicurl;
	}

	public void setNewspicurl(String newspicurl) {
		this.newspicurl = newspicurl;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getToid() {
		return toid;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getIsattention() {
		return isattention;
	}

	public void setIsattention(String isattention) {
		this.isattention = isattention;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	/**
	 * Lists every field except attentionnum.
	 */
	@Override
	public String toString() {
		return "AttentionBean [id=" + id + ", facepicurl=" + facepicurl
				+ ", nickname=" + nickname + ", userid=" + userid + ", toid="
				+ toid + ", isattention=" + isattention + ", newsnum="
				+ newsnum + ", newspicurl=" + newspicurl + ", newsid=" + newsid
				+ "]";
	}
}
