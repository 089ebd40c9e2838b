/*
 * Carries three texts from one screen to another in an intent. It is Serializable and, unlike most
 * beans, has setters, so code fills it rather than only JSON.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

import java.io.Serializable;

/**
 * The texts of a work being published, handed from TakePhotoActivity to SelectMarkActivity.
 */
public class HUploadActionBean extends BaseBean implements Serializable {
	/**
	 * A fixed version id keeps the serialized form readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String summary;
	private String picsummary;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPicsummary() {
		return picsummary;
	}

	public void setPicsummary(String picsummary) {
		this.picsummary = picsummary;
	}
}
