/*
 * Holds one search tag: its id, the news class name and the number of news items in it as text.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

public class HSearchMarkBean extends BaseBean {
	private String id;
	private String newsclassname;
	private String newsnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewsclassname() {
		return newsclassname;
	}

	public void setNewsclassname(String newsclassname) {
		this.newsclassname = newsclassname;
	}

	public String getNewsnum() {
		return newsnum;
	}

	public void setNewsnum(String newsnum) {
		this.newsnum = newsnum;
	}

	@Override
	public String toString() {
		return "HSearchMarkBean [id=" + id + ", newsclassname=" + newsclassname
				+ ", newsnum=" + newsnum + "]";
	}

}
