/*
 * Has setters only, so its values are read back only by serialization or in its JSON. It is
 * Serializable with a fixed version id so a list of them fits in an intent extra.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

import java.io.Serializable;

/**
 * One picture of a news item with its title and description; travels in a picture list extra.
 */
public class NewsPictureBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String title;
	private String description;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
