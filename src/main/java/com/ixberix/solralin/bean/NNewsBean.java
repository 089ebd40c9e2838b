/*
 * Holds one news record as plain mutable fields: titles, text, picture links, counters, location
 * codes, editing metadata, flags such as collected and supported, and an attached comment array.
 * Every accessor stores or returns its field unchanged, with no checks, copies or conversions, so
 * a value set by one caller is exactly what every other holder of the same instance reads. Java
 * serialization carries all fields except the comment array. The only overloaded or duplicated
 * accessors are the isshow setters and the two spellings of the audio picture pair.
 */
package com.ixberix.solralin.bean;

import com.ixberix.solralin.base.BaseBean;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * The serialized form covers every field declared here except comment, and the String, Integer and
 * int fields need no custom handling.
 */
public class NNewsBean extends BaseBean implements Serializable
{
	/**
	 * Reading a stream whose recorded value differs fails with InvalidClassException. While the
	 * value stays 2, adding fields keeps old streams readable, and fields absent from a stream
	 * come back as null or 0.
	 */
	private static final long	serialVersionUID	= 2L;

	/**
	 * Boxed, so null means the id was never set, which callers can tell apart from an id of 0.
	 */
	private Integer				id;

	private String				title;

	private String				newstitle;

	private String				content;

	private String				summary;

	private String				cnwestnewsurl;

	private String				newsclassid;

	private String				newstypeid;

	private String				topicid;

	private String				listpicurl;

	private String				newspicurl;

	private String				picsummary;

	private String				newspictitle;

	/**
	 * This count, like collectnum and supportnum, is text. Nothing in this class parses them, so a
	 * caller turning them into numbers must handle null and non-numeric values, for which
	 * Integer.parseInt throws.
	 */
	private String				commentnum;

	/**
	 * Primitive, so it reads 0 until set and can never be null, even though getIsshow returns an
	 * Integer.
	 */
	private int					isshow;

	private String				supportfacepicurl;

	private String				author;

	private String				newsfrom;

	private String				editor;

	/**
	 * Times are kept as text in whatever form the setter received, and no format is checked.
	 */
	private String				createtime;

	private String				collectnum;

	private String				supportnum;

	private Integer				sort;

	/**
	 * Coordinate and location are free text, and nothing here ties them to each other or to the
	 * province, city and town codes below.
	 */
	private String				coordinate;

	private String				location;

	/**
	 * The Integer fields from province to creator are boxed, so each stays null until set, and
	 * code that unboxes them into int must check for null first.
	 */
	private Integer				province;

	private Integer				city;

	private Integer				town;

	private Integer				modifyid;

	private Integer				istop;

	private Integer				creator;

	private String				lastmodifytime;

	private Integer				lastmodifyuserid;

	private String				keywords;

	private String				bbsurl;

	private String				newsaudiourl;

	private Integer				newslisttype;

	private String				newslistmark;

	private Integer				playtimes;

	private String				newsshowtype;

	private String				audiopicurl;

	private Integer				userid;

	private String				facepicurl;

	private String				newsclassname;

	private String				nickname;

	/**
	 * Like issupport, a primitive that defaults to 0, so a bean built from partial data reports 0
	 * rather than null.
	 */
	private int					iscollected;

	private int					issupport;

	private String				supportid;

	private String				picurl;

	private String				supportname;

	private Integer				stilltime;

	/**
	 * Unlike the Integer ids above, this id is a String, so it holds whatever text the setter
	 * gets, leading zeros included.
	 */
	private String				exerciseid;
	private String				exercisename;

	/**
	 * Marked transient, so serialization skips it and a deserialized copy has comment null until
	 * setComment is called again.
	 */
	private transient JSONArray	comment;

	private String				shareurl;

	private String				isattention;

	private String				newsclasspicurl;

	private String				newsclasstypeid;
	
	private String eventstate;
	public String getEventstate() {
		return eventstate;
	}

	public void setEventstate(String eventstate) {
		this.eventstate = eventstate;
	}

	public String getNewsclasspicurl()
	{
		return newsclasspicurl;
	}

	public void setNewsclasspicurl(String newsclasspicurl)
	{
		this.newsclasspicurl = newsclasspicurl;
	}

	public String getNewsclasstypeid()
	{
		return newsclasstypeid;
	}

	public void setNewsclasstypeid(String newsclasstypeid)
	{
		this.newsclasstypeid = newsclasstypeid;
	}

	public String getIsattention()
	{
		return isattention;
	}

	public void setIsattention(String isattention)
	{
		this.isattention = isattention;
	}

	public String getShareurl()
	{
		return shareurl;
	}

	public void setShareurl(String shareurl)
	{
		this.shareurl = shareurl;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it are visible through this
	 * bean and to every other holder.
	 */
	public JSONArray getComment()
	{
		return comment;
	}

	/**
	 * Keeps the caller's reference without copying. Null is accepted and is then what getComment
	 * returns.
	 */
	public void setComment(JSONArray jsonArray)
	{
		this.comment = jsonArray;
	}

	public String getAudiopicurl()
	{
		return audiopicurl;
	}

	public void setAudiopicurl(String audiopicurl)
	{
		this.audiopicurl = audiopicurl;
	}

	public String getSupportid()
	{
		return supportid;
	}

	/**
	 * The parameter spelling differs from the field, but the value lands in supportid and
	 * getSupportid returns it.
	 */
	public void setSupportid(String supportId)
	{
		this.supportid = supportId;
	}

	public String getPicurl()
	{
		return picurl;
	}

	public void setPicurl(String picurl)
	{
		this.picurl = picurl;
	}

	public String getSupportname()
	{
		return supportname;
	}

	public void setSupportname(String supportname)
	{
		this.supportname = supportname;
	}

	public int getIssupport()
	{
		return issupport;
	}

	public void setIssupport(int issupport)
	{
		this.issupport = issupport;
	}

	public int getIscollected()
	{
		return iscollected;
	}

	public void setIscollected(int iscollected)
	{
		this.iscollected = iscollected;
	}

	public String getFacepicurl()
	{
		return facepicurl;
	}

	public void setFacepicurl(String facepicurl)
	{
		this.facepicurl = facepicurl;
	}

	public Integer getUserid()
	{
		return userid;
	}

	public void setUserid(Integer userid)
	{
		this.userid = userid;
	}

	public String getNewsclassname()
	{
		return newsclassname;
	}

	public void setNewsclassname(String newsclassname)
	{
		this.newsclassname = newsclassname;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getNewstitle()
	{
		return newstitle;
	}

	public void setNewstitle(String newstitle)
	{
		this.newstitle = newstitle;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public String getCnwestnewsurl()
	{
		return cnwestnewsurl;
	}

	public void setCnwestnewsurl(String cnwestnewsurl)
	{
		this.cnwestnewsurl = cnwestnewsurl;
	}

	public String getNewsclassid()
	{
		return newsclassid;
	}

	public void setNewsclassid(String newsclassid)
	{
		this.newsclassid = newsclassid;
	}

	public String getNewstypeid()
	{
		return newstypeid;
	}

	public void setNewstypeid(String newstypeid)
	{
		this.newstypeid = newstypeid;
	}

	public String getTopicid()
	{
		return topicid;
	}

	public void setTopicid(String topicid)
	{
		this.topicid = topicid;
	}

	public String getListpicurl()
	{
		return listpicurl;
	}

	public void setListpicurl(String listpicurl)
	{
		this.listpicurl = listpicurl;
	}

	public String getNewspicurl()
	{
		return newspicurl;
	}

	public void setNewspicurl(String newspicurl)
	{
		this.newspicurl = newspicurl;
	}

	public String getPicsummary()
	{
		return picsummary;
	}

	public void setPicsummary(String picsummary)
	{
		this.picsummary = picsummary;
	}

	public String getNewspictitle()
	{
		return newspictitle;
	}

	public void setNewspictitle(String newspictitle)
	{
		this.newspictitle = newspictitle;
	}

	public String getCommentnum()
	{
		return commentnum;
	}

	public void setCommentnum(String commentnum)
	{
		this.commentnum = commentnum;
	}

	/**
	 * Autoboxes the int field, so the result is never null, and an unset bean returns 0.
	 */
	public Integer getIsshow()
	{
		return isshow;
	}

	/**
	 * Unboxes its argument into the int field, so passing null throws NullPointerException instead
	 * of storing null.
	 */
	public void setIsshow(Integer isshow)
	{
		this.isshow = isshow;
	}

	public String getSupportfacepicurl()
	{
		return supportfacepicurl;
	}

	public void setSupportfacepicurl(String supportfacepicurl)
	{
		this.supportfacepicurl = supportfacepicurl;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getNewsfrom()
	{
		return newsfrom;
	}

	public void setNewsfrom(String newsfrom)
	{
		this.newsfrom = newsfrom;
	}

	public String getEditor()
	{
		return editor;
	}

	public void setEditor(String editor)
	{
		this.editor = editor;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public String getCollectnum()
	{
		return collectnum;
	}

	public void setCollectnum(String collectnum)
	{
		this.collectnum = collectnum;
	}

	public String getSupportnum()
	{
		return supportnum;
	}

	public void setSupportnum(String supportnum)
	{
		this.supportnum = supportnum;
	}

	/**
	 * This overload takes a primitive. Calls with an int argument bind here and Integer arguments
	 * bind to the other setter, and both write the same field.
	 */
	public void setIsshow(int isshow)
	{
		this.isshow = isshow;
	}

	public Integer getSort()
	{
		return sort;
	}

	public void setSort(Integer sort)
	{
		this.sort = sort;
	}

	public String getCoordinate()
	{
		return coordinate;
	}

	public void setCoordinate(String coordinate)
	{
		this.coordinate = coordinate;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public Integer getProvince()
	{
		return province;
	}

	public void setProvince(Integer province)
	{
		this.province = province;
	}

	public Integer getCity()
	{
		return city;
	}

	public void setCity(Integer city)
	{
		this.city = city;
	}

	public Integer getTown()
	{
		return town;
	}

	public void setTown(Integer town)
	{
		this.town = town;
	}

	public Integer getModifyid()
	{
		return modifyid;
	}

	public void setModifyid(Integer modifyid)
	{
		this.modifyid = modifyid;
	}

	public Integer getIstop()
	{
		return istop;
	}

	public void setIstop(Integer istop)
	{
		this.istop = istop;
	}

	public Integer getCreator()
	{
		return creator;
	}

	public void setCreator(Integer creator)
	{
		this.creator = creator;
	}

	public String getLastmodifytime()
	{
		return lastmodifytime;
	}

	public void setLastmodifytime(String lastmodifytime)
	{
		this.lastmodifytime = lastmodifytime;
	}

	public Integer getLastmodifyuserid()
	{
		return lastmodifyuserid;
	}

	public void setLastmodifyuserid(Integer lastmodifyuserid)
	{
		this.lastmodifyuserid = lastmodifyuserid;
	}

	public String getKeywords()
	{
		return keywords;
	}

	public void setKeywords(String keywords)
	{
		this.keywords = keywords;
	}

	public String getBbsurl()
	{
		return bbsurl;
	}

	public void setBbsurl(String bbsurl)
	{
		this.bbsurl = bbsurl;
	}

	public String getNewsaudiourl()
	{
		return newsaudiourl;
	}

	public void setNewsaudiourl(String newsaudiourl)
	{
		this.newsaudiourl = newsaudiourl;
	}

	public Integer getNewslisttype()
	{
		return newslisttype;
	}

	public void setNewslisttype(Integer newslisttype)
	{
		this.newslisttype = newslisttype;
	}

	public String getNewslistmark()
	{  
		return newslistmark;
	}

	public void setNewslistmark(String newslistmark)
	{
		this.newslistmark = newslistmark;
	}

	public Integer getPlaytimes()
	{
		return playtimes;
	}

	public void setPlaytimes(Integer playtimes)
	{
		this.playtimes = playtimes;
	}

	public String getNewsshowtype()
	{
		return newsshowtype;
	}

	public void setNewsshowtype(String newsshowtype)
	{
		this.newsshowtype = newsshowtype;
	}

	/**
	 * Reads the same audiopicurl field as getAudiopicurl, so both getters always return the same
	 * value. Bean introspection still sees them as two properties, audioPicurl and audiopicurl.
	 */
	public String getAudioPicurl()
	{
		return audiopicurl;
	}

	/**
	 * Writes the field shared with setAudiopicurl, so whichever of the two setters runs last
	 * decides the value.
	 */
	public void setAudioPicurl(String audiopicurl)
	{
		this.audiopicurl = audiopicurl;
	}

	public String getExerciseid()
	{
		return exerciseid;
	}

	public void setExerciseid(String exerciseid)
	{
		this.exerciseid = exerciseid;
	}

	public String getExercisename()
	{
		return exercisename;
	}

	public void setExercisename(String exercisename)
	{
		this.exercisename = exercisename;
	}

	public Integer getStilltime()
	{
		return stilltime;
	}

	public void setStilltime(Integer stilltime)
	{
		this.stilltime = stilltime;
	}
}
