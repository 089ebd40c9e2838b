/*
 * Holds the signed-in user, and the forms sent for that user, and BaseBean writes it to JSON from
 * its fields. Fields that are null are left out of that JSON, but primitive ones are always
 * written.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

/**
 * The signed-in user. userid stays an Integer so that null means nobody is signed in. sex stays
 * null until it is set, so a bean built without one (registration, the profile form) sends none
 * and the server keeps the user's; getSex then answers 1 (男), the default the app uses wherever
 * the server gives no sex, so such a bean can still be stored.
 * coordinate, street and location are filled by name by UtilTools.getLocationBean.
 */
public class LoginUserBean extends BaseBean {
	/**
	 * A null userid is left out of the JSON, where an int would always send 0.
	 */
	private Integer userid;
	private String username;
	private String password;
	private String email;
	private String lastlogintime;
	/**
	 * An int, so it is written even when never set, as 0.
	 */
	private int level;
	private String phonenum;
	private Integer sex;
	private String nickname;
	private String address;
	private String facepicurl;
	/**
	 * The counts are kept as strings, so they are shown as they are and must be parsed before any
	 * arithmetic.
	 */
	private String supportnum;
	private String attentionnum;
	private String pronum;
	private String collectionnum;
	private String descriptions;
	private String normaladdr;
	private String normalphone;
	private String coordinate;
	private String street;
	private String location;

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Setter only: this value, like level, coordinate and location, comes back out of the bean
	 * only in the JSON written from its fields.
	 */
	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public Integer getSex() {
		// Never set gives 1 and setSex(2) gives 2. The field itself stays null in the first case,
		// so the JSON still carries no sex.
		return sex == null ? 1 : sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFacepicurl() {
		return facepicurl;
	}

	public void setFacepicurl(String facepicurl) {
		this.facepicurl = facepicurl;
	}

	public String getSupportnum() {
		return supportnum;
	}

	public void setSupportnum(String supportnum) {
		this.supportnum = supportnum;
	}

	public String getAttentionnum() {
		return attentionnum;
	}

	public void setAttentionnum(String attentionnum) {
		this.attentionnum = attentionnum;
	}

	public String getPronum() {
		return pronum;
	}

	public void setPronum(String pronum) {
		this.pronum = pronum;
	}

	public String getCollectionnum() {
		return collectionnum;
	}

	public void setCollectionnum(String collectionnum) {
		this.collectionnum = collectionnum;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public String getNormaladdr() {
		return normaladdr;
	}

	public void setNormaladdr(String normaladdr) {
		this.normaladdr = normaladdr;
	}

	public String getNormalphone() {
		return normalphone;
	}

	public void setNormalphone(String normalphone) {
		this.normalphone = normalphone;
	}

	/**
	 * coordinate and location have no getter here and leave the bean only in its JSON.
	 */
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
