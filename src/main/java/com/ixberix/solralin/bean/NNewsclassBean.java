/*
 * Built in code for each tab, not read from JSON; typeid is stored, but only id and the name are
 * read back here.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

/**
 * One fixed tab of a tab bar: its id picks the page, its name is the tab label.
 */
public class NNewsclassBean extends BaseBean {
	private int id;
	private int typeid;
	private String newsclassname;

	public NNewsclassBean(int id, int typeid, String newsclassname) {
		this.id = id;
		this.typeid = typeid;
		this.newsclassname = newsclassname;
	}

	public int getId() {
		return id;
	}

	public String getNewsclassname() {
		return newsclassname;
	}
}
