// Stand-in for the app's backend (HtyxService): the services behind /HtyxService/<Name>, on an in-memory store.
package htyxservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users, works, classes, follows, likes, collections, actions, messages and settings, kept in
 * memory. Answers carry every scalar as a string and never a JSON null; lists are paged by
 * pageindex/pagesize and carry allcount. The viewer is the request's "userid".
 */
public class Services {
	static final String SEP = "{$}";
	/** typeid of the tags that users add; the data file holds types 1 (category), 2 (topic), 3 (gallery). */
	static final int TAG = 4;
	/** Action types, as the feeds show them: 发表 称赞 收藏 评论 关注 分享. */
	static final List<String> ACTIONS = Arrays.asList("add", "support", "collect", "comment", "attention", "share");
	static final List<String> PROFILE = Arrays.asList("nickname", "sex", "email", "address", "descriptions",
			"normalphone", "facepicurl", "realname", "birthday", "constellation", "street", "location",
			"coordinate", "normaladdr");
	static final List<String> PUBLIC = Arrays.asList("nickname", "sex", "address", "descriptions", "facepicurl",
			"createtime");

	static class User {
		int id;
		String password;
		final Map<String, String> f = new LinkedHashMap<>();
	}

	static class Work {
		int id, userid;
		String title = "", summary = "", location, coordinate, createtime, modifytime;
		List<String> pics = new ArrayList<>(), caps = new ArrayList<>();
		List<Integer> classes = new ArrayList<>();
	}

	static class Cls {
		int id, typeid, userid;
		String name, pic, ishot = "0", start, end, createtime, nickname, facepic;
	}

	/** A like or collection (userid, newsid, picurl), or a follow (userid follows newsid). */
	static class Mark {
		final int userid, newsid;
		final String picurl, time = now();

		Mark(int userid, int newsid, String picurl) {
			this.userid = userid;
			this.newsid = newsid;
			this.picurl = picurl;
		}
	}

	static class Action {
		int id, userid, type, newsid, toid;
		String picurl, content, time = now();
	}

	static class Msg {
		int id, from, to;
		String text, location, coordinate, time = now();
		boolean read;
		final Set<Integer> hiddenFor = new HashSet<>();
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Work> works = new LinkedHashMap<>();
	final Map<Integer, Cls> classes = new LinkedHashMap<>();
	final List<Mark> likes = new ArrayList<>(), collections = new ArrayList<>(), follows = new ArrayList<>();
	final List<Action> actions = new ArrayList<>();
	final List<Msg> messages = new ArrayList<>();
	final Map<Integer, Map<String, String>> notify = new HashMap<>();
	final List<JSONObject> reports = new ArrayList<>();
	/** Device id (IMEI) to the user signed in on it (AddAndroidtokenService). */
	final Map<String, Integer> devices = new LinkedHashMap<>();
	final JSONObject banners, version, pushServer;
	int userSeq, workSeq, classSeq, actionSeq, msgSeq;
	volatile Push push = Push.NONE;
	/** The server's own address as the current request reached it, for the URLs of its files. */
	String base = "http://127.0.0.1/";

	Services(JSONObject data) throws JSONException {
		JSONArray cs = data.optJSONArray("classes");
		for (int i = 0; cs != null && i < cs.length(); i++) {
			JSONObject o = cs.getJSONObject(i);
			Cls c = new Cls();
			c.id = o.getInt("id");
			c.typeid = o.getInt("typeid");
			c.name = o.getString("newsclassname");
			c.pic = o.optString("pic", null);
			c.ishot = o.optString("ishot", "0");
			c.start = o.optString("starttime", null);
			c.end = o.optString("endtime", null);
			c.createtime = o.optString("createtime", now());
			c.nickname = o.optString("nickname", null);
			c.facepic = o.optString("facepic", null);
			classes.put(c.id, c);
			classSeq = Math.max(classSeq, c.id);
		}
		banners = data.optJSONObject("banners") != null ? data.getJSONObject("banners") : new JSONObject();
		version = data.optJSONObject("version") != null ? data.getJSONObject("version") : new JSONObject();
		pushServer = data.optJSONObject("push") != null ? data.getJSONObject("push") : new JSONObject();
	}

	/** Answers one call, or null for a service that doesn't exist. */
	synchronized JSONObject call(String service, JSONObject p, String base) {
		this.base = base;
		try {
			switch (service) {
			case "LoginService": return login(p);
			case "RegisterService": return register(p);
			case "FindPasswordService": return findPassword(p);
			case "UpdatePasswordService": return updatePassword(p);
			case "UpdateUserInfoService": return updateUserInfo(p);
			case "GetUserinfoService": return userInfo(p);
			case "GetNewslistService": return newsList(p);
			case "GetNewsService": return news(p);
			case "GetActionlistService": return actionList(p);
			case "GetNewsclassService": return newsclass(p);
			case "AddNewsclassService": return addNewsclass(p);
			case "SearchService": return search(p);
			case "AddUploadnewsService": return addNews(p);
			case "UpdateNewsService": return updateNews(p);
			case "AddSupportService": return mark(p, likes, 2, "赞");
			case "AddCollectionService": return mark(p, collections, 3, "收藏");
			case "DeleteCollectionService": return deleteCollection(p);
			case "GetCollectionService": return collectionList(p);
			case "AddAttentionService": return follow(p);
			case "RemoveAttentionService": return unfollow(p);
			case "AddActionService": return addAction(p);
			case "GetAttentionMeListService": return userList(p, fans(id(p, "otherid")));
			case "GetMyAttentionListService": return userList(p, following(id(p, "otherid")));
			case "GetUserListService": return findUsers(p);
			case "GetAllMessageService": return conversations(p);
			case "GetMessageService": return conversation(p);
			case "AddMessageService": return addMessage(p);
			case "RemoveMessageService": return removeConversation(p);
			case "UpdateNotifyService": return updateNotify(p);
			case "GetNotifyInfoService": return notifyInfo(p);
			case "AddReportService": return report(p);
			case "GetUpdateInfoService": return updateInfo(p);
			case "AddAndroidtokenService": return token(p);
			case "GetPushServerinfoService": return pushServerInfo();
			default: return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return obj(null, "result", "3", "message", "服务器错误");
		}
	}

	// ------------------------------------------------------------------ accounts

	JSONObject register(JSONObject p) throws Exception {
		String name = str(p, "username"), pwd = str(p, "password");
		if (name == null || pwd == null || pwd.length() < 6) {
			return fail("请输入手机号和6-20位密码");
		}
		if (byName(name) != null) {
			return fail("该手机号已注册");
		}
		User u = new User();
		u.id = ++userSeq;
		u.f.put("username", name);
		u.f.put("phonenum", name);
		u.f.put("nickname", str(p, "nickname") != null ? str(p, "nickname") : name);
		u.f.put("createtime", now());
		u.password = pwd;
		users.put(u.id, u);
		return userJson(u, u);
	}

	JSONObject login(JSONObject p) throws Exception {
		User u = byName(str(p, "username"));
		if (u == null) {
			return fail("该用户不存在");
		}
		if (!u.password.equals(str(p, "password"))) {
			return fail("密码错误");
		}
		u.f.put("lastlogintime", now());
		return userJson(u, u);
	}

	JSONObject findPassword(JSONObject p) throws Exception {
		User u = byName(str(p, "username"));
		String pwd = str(p, "password");
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (pwd == null || pwd.length() < 6) {
			return fail("请输入6-20位密码");
		}
		u.password = pwd;
		return userJson(u, u);
	}

	JSONObject updatePassword(JSONObject p) throws Exception {
		User u = viewer(p);
		String pwd = str(p, "password");
		if (u == null) {
			return fail("请先登录");
		}
		if (!u.password.equals(str(p, "oldpassword"))) {
			return fail("原密码错误");
		}
		if (pwd == null || pwd.length() < 6) {
			return fail("请输入6-20位新密码");
		}
		u.password = pwd;
		return userJson(u, u);
	}

	JSONObject updateUserInfo(JSONObject p) throws Exception {
		User u = viewer(p);
		if (u == null) {
			return fail("请先登录");
		}
		for (String k : PROFILE) {
			if (p.has(k) && !p.isNull(k)) {
				u.f.put(k, p.optString(k));
			}
		}
		return userJson(u, u);
	}

	JSONObject userInfo(JSONObject p) throws Exception {
		User u = users.get(id(p, "otherid"));
		return u == null ? fail("该用户不存在") : userJson(u, viewer(p));
	}

	/** The flat user object: profile, counts, and whether the viewer follows this user. */
	JSONObject userJson(User u, User viewer) throws Exception {
		JSONObject o = obj(null, "result", "1");
		boolean own = viewer != null && viewer.id == u.id;
		for (Map.Entry<String, String> e : u.f.entrySet()) {
			if (own || PUBLIC.contains(e.getKey())) {
				put(o, e.getKey(), e.getValue());
			}
		}
		return obj(o, "userid", u.id, "level", 1, "supportnum", fans(u.id).size(), "attentionnum",
				following(u.id).size(), "newsnum", worksOf(u.id).size(), "collectionnum",
				filter(collections, m -> m.userid == u.id).size(), "pronum",
				filter(likes, m -> works.get(m.newsid).userid == u.id).size(), "isattention",
				flag(viewer != null && follows(viewer.id, u.id)));
	}

	/** One row of a user list: the listed user under id, userid and toid, and their newest works. */
	JSONObject card(User u, User viewer) {
		List<Work> ws = worksOf(u.id);
		List<String> ids = new ArrayList<>(), pics = new ArrayList<>();
		for (Work w : ws.subList(0, Math.min(5, ws.size()))) {
			ids.add(String.valueOf(w.id));
			pics.add(w.pics.get(0));
		}
		return obj(null, "id", u.id, "userid", u.id, "toid", u.id, "nickname", nick(u), "facepicurl", face(u),
				"attentionnum", fans(u.id).size(), "newsnum", ws.size(), "newsid", join(ids), "newspicurl",
				join(pics), "isattention", flag(viewer != null && follows(viewer.id, u.id)));
	}

	JSONObject userList(JSONObject p, List<User> list) {
		User v = viewer(p);
		return paged(list, p, 20, u -> card(u, v));
	}

	JSONObject findUsers(JSONObject p) {
		Work w = works.get(id(p, "newsid"));
		String nick = str(p, "nickname");
		if (w != null) {
			List<User> likers = new ArrayList<>();
			for (Mark m : newest(likes, m -> m.newsid == w.id)) {
				if (!likers.contains(users.get(m.userid))) {
					likers.add(users.get(m.userid));
				}
			}
			return userList(p, likers);
		}
		if (nick == null) {
			return fail(p.has("newsid") ? "作品不存在" : "请输入昵称");
		}
		return userList(p, filter(users.values(), u -> nick(u).contains(nick)));
	}

	// ------------------------------------------------------------------ works and feeds

	JSONObject addNews(JSONObject p) throws Exception {
		User u = viewer(p);
		if (u == null) {
			return fail("请先登录");
		}
		if (split(str(p, "picurl")).isEmpty()) {
			return fail("请至少上传一张图片");
		}
		Work w = new Work();
		w.id = ++workSeq;
		w.userid = u.id;
		w.createtime = w.modifytime = now();
		fill(w, p);
		works.put(w.id, w);
		act(u.id, 1, w.id, u.id, null);
		return obj(null, "result", "1", "newsid", w.id, "shareurl", abs(w.pics.get(0)));
	}

	JSONObject updateNews(JSONObject p) throws Exception {
		Work w = works.get(id(p, "newsid"));
		User u = viewer(p);
		if (w == null) {
			return fail("作品不存在");
		}
		if (u == null || u.id != w.userid) {
			return fail("只能修改自己的作品");
		}
		if (p.has("picurl") && split(str(p, "picurl")).isEmpty()) {
			return fail("请至少上传一张图片");
		}
		fill(w, p);
		w.modifytime = now();
		Predicate<Mark> gone = m -> m.newsid == w.id && !w.pics.contains(m.picurl);
		likes.removeIf(gone);
		collections.removeIf(gone);
		actions.removeIf(a -> (a.type == 2 || a.type == 3) && a.newsid == w.id && !w.pics.contains(a.picurl));
		return obj(null, "result", "1", "newsid", w.id, "shareurl", abs(w.pics.get(0)));
	}

	void fill(Work w, JSONObject p) {
		w.title = p.has("title") ? p.optString("title") : w.title;
		w.summary = p.has("summary") ? p.optString("summary") : w.summary;
		w.location = p.has("location") ? p.optString("location") : w.location;
		w.coordinate = p.has("coordinate") ? p.optString("coordinate") : w.coordinate;
		if (p.has("picurl")) {
			w.pics = split(str(p, "picurl"));
			w.caps = captions(str(p, "picsummary"));
		}
		if (p.has("newsclassid")) {
			w.classes = new ArrayList<>();
			for (String s : split(str(p, "newsclassid"))) {
				int c = toInt(s);
				if (classes.containsKey(c) && !w.classes.contains(c)) {
					w.classes.add(c);
				}
			}
		}
	}

	/** The work's detail, in NNewsBean's keys: pictures and captions as {$}-joined parallel lists, the captions
	 * between outer delimiters as the app sends them, so that an empty first or last one keeps its place. */
	JSONObject news(JSONObject p) throws Exception {
		Work w = works.get(id(p, "newsid"));
		if (w == null) {
			return fail("作品不存在");
		}
		User a = users.get(w.userid), v = viewer(p);
		List<String> ids = new ArrayList<>(), names = new ArrayList<>();
		for (int c : w.classes) {
			ids.add(String.valueOf(c));
			names.add(classes.get(c).name);
		}
		List<String> caps = new ArrayList<>();
		for (int i = 0; i < w.pics.size(); i++) {
			caps.add(i < w.caps.size() ? w.caps.get(i) : "");
		}
		String pics = join(w.pics);
		return obj(null, "result", "1", "id", w.id, "newsid", w.id, "title", w.title, "summary", w.summary,
				"picurl", pics, "picsummary", SEP + join(caps) + SEP, "userid", a.id, "nickname", nick(a), "facepicurl", face(a), "createtime",
				w.createtime, "lastmodifytime", w.modifytime, "location", w.location, "coordinate", w.coordinate,
				"newsclassid", join(ids), "newsclassname", join(names), "supportnum",
				filter(likes, m -> m.newsid == w.id).size(), "collectnum",
				filter(collections, m -> m.newsid == w.id).size(), "commentnum", comments(w.id, null),
				"issupport", flag(v != null && !filter(likes, m -> m.newsid == w.id && m.userid == v.id).isEmpty()),
				"iscollected",
				flag(v != null && !filter(collections, m -> m.newsid == w.id && m.userid == v.id).isEmpty()),
				"isattention", flag(v != null && follows(v.id, a.id)));
	}

	JSONObject newsList(JSONObject p) {
		return paged(worksOf(id(p, "otherid")), p, 12, w -> obj(null, "id", w.id, "picurl", join(w.pics), "title",
				w.title, "createtime", w.createtime));
	}

	/** The feeds: 1 everyone's actions, 2 the followed users', 3 the newest works, 4 others' actions
	 * on the viewer, 5 the followed users' and own, 6 comments on the viewer's works, -1/-2 the
	 * banners; with no type, the works of newsclassid (or all). */
	JSONObject actionList(JSONObject p) throws Exception {
		User v = viewer(p);
		int me = v != null ? v.id : -1;
		String type = str(p, "type");
		if (type == null || type.equals("3")) {
			int c = id(p, "newsclassid");
			return paged(newest(works.values(), w -> c == 0 || w.classes.contains(c)), p, 8,
					w -> item(w.id, users.get(w.userid), 1, w.createtime, w, w.pics, v));
		}
		Predicate<Action> f;
		switch (type) {
		case "1": f = a -> true; break;
		case "2": f = a -> follows(me, a.userid); break;
		case "4": f = a -> a.toid == me && a.userid != me; break;
		case "5": f = a -> a.userid == me || follows(me, a.userid); break;
		case "6": f = a -> a.toid == me && a.userid != me && a.type == 4; break;
		case "-1":
		case "-2": return bannerList(type);
		default: return fail("没有这个列表");
		}
		return paged(newest(actions, f), p, 8, a -> actionItem(a, v));
	}

	JSONObject actionItem(Action a, User v) {
		if (a.type == 5) {
			User t = users.get(a.toid);
			JSONObject o = item(a.id, users.get(a.userid), 5, a.time, null, null, v);
			return obj(o, "otherid", t.id, "actiontitle", v != null && v.id == t.id ? "你" : nick(t),
					"listpicurl", face(t));
		}
		Work w = works.get(a.newsid);
		return obj(item(a.id, users.get(a.userid), a.type, a.time, w,
				a.type == 1 ? w.pics : Collections.singletonList(a.picurl != null ? a.picurl : w.pics.get(0)), v),
				"content", a.content);
	}

	/** A feed item (HArticleBean): the actor, and per picture the parallel {$} lists. */
	JSONObject item(int id, User actor, int type, String time, Work w, List<String> pics, User v) {
		JSONObject o = obj(null, "id", id, "userid", actor.id, "nickname", nick(actor), "facepicurl", face(actor),
				"actiontype", type, "createtime", time);
		if (w == null) {
			return o;
		}
		List<String> ids = new ArrayList<>(), nums = new ArrayList<>(), sup = new ArrayList<>(),
				issup = new ArrayList<>(), col = new ArrayList<>(), iscol = new ArrayList<>(),
				com = new ArrayList<>();
		for (String pic : pics) {
			Predicate<Mark> here = m -> m.newsid == w.id && pic.equals(m.picurl);
			ids.add(String.valueOf(w.id));
			nums.add(String.valueOf(w.pics.size()));
			sup.add(String.valueOf(filter(likes, here).size()));
			issup.add(flag(v != null && !filter(likes, here.and(m -> m.userid == v.id)).isEmpty()));
			col.add(String.valueOf(filter(collections, here).size()));
			iscol.add(flag(v != null && !filter(collections, here.and(m -> m.userid == v.id)).isEmpty()));
			com.add(String.valueOf(comments(w.id, pic)));
		}
		return obj(o, "actiontitle", w.title, "listpicurl", join(pics), "newsid", join(ids), "newsnum", join(nums),
				"supportnum", join(sup), "issupport", join(issup), "collectnum", join(col), "iscollected",
				join(iscol), "commentnum", join(com));
	}

	/** The operator's banners; one naming a newsclassid opens that class's newest work. */
	JSONObject bannerList(String type) throws Exception {
		JSONArray src = banners.optJSONArray(type), list = new JSONArray();
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject b = src.getJSONObject(i);
			int c = b.optInt("newsclassid");
			List<Work> ws = newest(works.values(), w -> w.classes.contains(c));
			list.put(obj(null, "id", i + 1, "actiontype", 7, "actiontitle", b.optString("actiontitle"),
					"listpicurl", abs(b.optString("pic", null)), "createtime", b.optString("createtime", now()),
					"jumpurl", abs(b.optString("jumpurl", null)), "newsid", ws.isEmpty() ? null : ws.get(0).id));
		}
		return obj(null, "result", "1", "allcount", list.length(), "list", list);
	}

	// ------------------------------------------------------------------ classes, topics, tags, search

	JSONObject newsclass(JSONObject p) {
		int typeid = toInt(str(p, "typeid"));
		if (typeid != 0) {
			return paged(filter(classes.values(), c -> c.typeid == typeid), p, 100, this::clsJson);
		}
		List<Cls> tags = filter(classes.values(), c -> c.typeid == TAG);
		tags.sort((a, b) -> classWorks(b.id) - classWorks(a.id));
		return obj(null, "result", "1", "remenlist", array(tags.subList(0, Math.min(12, tags.size())), this::clsJson),
				"list", array(filter(classes.values(), c -> c.typeid == 1), this::clsJson), "zhuantilist",
				array(filter(classes.values(), c -> c.typeid == 2 && eventstate(c) == 1), this::clsJson));
	}

	JSONObject addNewsclass(JSONObject p) {
		User u = viewer(p);
		String name = str(p, "newsclassname");
		if (u == null) {
			return fail("请先登录");
		}
		if (name == null) {
			return fail("标签名不能为空");
		}
		List<Cls> same = filter(classes.values(), c -> c.name.equals(name));
		Cls c = same.isEmpty() ? new Cls() : same.get(0);
		if (same.isEmpty()) {
			c.id = ++classSeq;
			c.typeid = TAG;
			c.userid = u.id;
			c.name = name;
			c.createtime = now();
			classes.put(c.id, c);
		}
		return obj(clsJson(c), "result", "1");
	}

	/** A class (HNewsClassBean); id and newsclassid are the same. */
	JSONObject clsJson(Cls c) {
		User owner = users.get(c.userid);
		return obj(null, "id", c.id, "newsclassid", c.id, "newsclassname", c.name, "typeid", c.typeid, "ishot",
				c.ishot, "newsclasspicurl", abs(c.pic), "createtime", c.createtime, "starttime", c.start, "endtime",
				c.end, "eventstate", eventstate(c), "userid", owner != null ? owner.id : null, "nickname",
				owner != null ? nick(owner) : c.nickname, "facepicurl", owner != null ? face(owner) : abs(c.facepic),
				"newsnum", classWorks(c.id));
	}

	/** 0 before the start time, 2 after the end time, else 1. */
	static int eventstate(Cls c) {
		String t = now();
		return c.start != null && t.compareTo(c.start) < 0 ? 0 : c.end != null && t.compareTo(c.end) > 0 ? 2 : 1;
	}

	JSONObject search(JSONObject p) {
		String kw = str(p, "keyword");
		User v = viewer(p);
		JSONArray list;
		switch (toInt(str(p, "typeid"))) {
		case 1:
			if (kw == null && str(p, "isrecommend") == null) {
				return fail("请输入关键字");
			}
			List<User> us = filter(users.values(), u -> kw != null ? nick(u).contains(kw)
					: (v == null || u.id != v.id && !follows(v.id, u.id)));
			if (kw == null) {
				us.sort((a, b) -> fans(b.id).size() - fans(a.id).size());
			}
			list = array(us.subList(0, Math.min(kw == null ? 20 : us.size(), us.size())), u -> card(u, v));
			break;
		case 2:
			if (kw == null) {
				return fail("请输入关键字");
			}
			List<Cls> cs = filter(classes.values(), c -> c.name.contains(kw));
			list = array(cs, c -> obj(null, "id", c.id, "newsclassname", c.name, "newsnum", classWorks(c.id)));
			if (str(p, "isadd") != null && filter(cs, c -> c.name.equals(kw)).isEmpty()) {
				JSONArray added = new JSONArray().put(obj(null, "id", 0, "newsclassname", kw, "newsnum", 0));
				for (int i = 0; i < list.length(); i++) {
					added.put(list.opt(i));
				}
				list = added;
			}
			break;
		case 3:
			if (kw == null) {
				return fail("请输入关键字");
			}
			list = array(newest(works.values(), w -> w.title.contains(kw) || w.summary.contains(kw)),
					w -> obj(null, "id", w.id, "picurl", join(w.pics), "title", w.title));
			break;
		default:
			return fail("没有这个搜索类型");
		}
		return list.length() == 0 ? fail("没有找到相关内容")
				: obj(null, "result", "1", "allcount", list.length(), "list", list);
	}

	// ------------------------------------------------------------------ likes, collections, follows, actions

	/** AddSupportService (isdelete 1 takes the like back) and AddCollectionService, per picture. */
	JSONObject mark(JSONObject p, List<Mark> marks, int type, String what) {
		User u = viewer(p);
		Work w = works.get(id(p, "newsid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (w == null) {
			return fail("作品不存在");
		}
		String pic = str(p, "picurl") != null ? str(p, "picurl") : w.pics.get(0);
		if (!w.pics.contains(pic)) {
			return fail("图片不存在");
		}
		List<Mark> had = filter(marks, m -> m.userid == u.id && m.newsid == w.id && pic.equals(m.picurl));
		if (toInt(str(p, "isdelete")) == 1 && type == 2) {
			if (had.isEmpty()) {
				return fail("还没有" + what + "过");
			}
			marks.removeAll(had);
			actions.removeIf(a -> a.type == type && a.userid == u.id && a.newsid == w.id && pic.equals(a.picurl));
			return obj(null, "result", "1");
		}
		if (!had.isEmpty()) {
			return fail("已经" + what + "过了");
		}
		marks.add(new Mark(u.id, w.id, pic));
		act(u.id, type, w.id, w.userid, pic);
		return obj(null, "result", "1");
	}

	/** Either {newsid, picurl} (one picture) or {newsid: "12,34"} (all of those works). */
	JSONObject deleteCollection(JSONObject p) {
		User u = viewer(p);
		String pic = str(p, "picurl");
		Set<Integer> ids = new HashSet<>();
		for (String s : String.valueOf(str(p, "newsid")).split(",")) {
			ids.add(toInt(s));
		}
		if (u == null) {
			return fail("请先登录");
		}
		Predicate<Mark> gone = m -> m.userid == u.id && ids.contains(m.newsid) && (pic == null || pic.equals(m.picurl));
		if (!collections.removeIf(gone)) {
			return fail("没有找到这个收藏");
		}
		actions.removeIf(a -> a.type == 3 && gone.test(new Mark(a.userid, a.newsid, a.picurl)));
		return obj(null, "result", "1");
	}

	JSONObject collectionList(JSONObject p) {
		int uid = p.has("otherid") ? id(p, "otherid") : id(p, "userid");
		return paged(newest(collections, m -> m.userid == uid), p, 21,
				m -> obj(null, "newsid", m.newsid, "picurl", m.picurl, "createtime", m.time));
	}

	JSONObject follow(JSONObject p) {
		User u = viewer(p), t = users.get(id(p, "toid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (t == null) {
			return fail("该用户不存在");
		}
		if (u.id == t.id) {
			return fail("不能关注自己");
		}
		if (follows(u.id, t.id)) {
			return fail("已经关注过了");
		}
		follows.add(new Mark(u.id, t.id, null));
		act(u.id, 5, 0, t.id, null);
		if ("1".equals(settings(t.id).get("2"))) {
			push.send(String.valueOf(t.id), devicesOf(t.id), obj(null, "type", "singlenews", "actiontype", 4,
					"title", nick(u) + "关注了你", "userid", u.id, "uptime", later()));
		}
		return obj(null, "result", "1");
	}

	JSONObject unfollow(JSONObject p) {
		User u = viewer(p);
		int to = id(p, "toid");
		if (u == null) {
			return fail("请先登录");
		}
		if (!follows.removeIf(m -> m.userid == u.id && m.newsid == to)) {
			return fail("还没有关注该用户");
		}
		actions.removeIf(a -> a.type == 5 && a.userid == u.id && a.toid == to);
		return obj(null, "result", "1");
	}

	/** Records an action the app reports ({userid, toid, newsid?, action, content?}); once per kind and target,
	 * but each comment (its text in content) is a comment of its own. */
	JSONObject addAction(JSONObject p) {
		User u = viewer(p);
		int type = ACTIONS.indexOf(String.valueOf(str(p, "action"))) + 1;
		Work w = works.get(id(p, "newsid"));
		int to = type == 5 || w == null ? id(p, "toid") : w.userid;
		if (u == null) {
			return fail("请先登录");
		}
		if (type == 0 || (type == 5 ? !follows(u.id, to) : w == null)) {
			return fail(type == 5 ? "还没有关注该用户" : "参数错误");
		}
		act(u.id, type, type == 5 ? 0 : w.id, to, null).content = str(p, "content");
		return obj(null, "result", "1");
	}

	Action act(int userid, int type, int newsid, int toid, String picurl) {
		for (Action a : actions) {
			if (a.userid == userid && a.type == type && type != 4 && a.newsid == newsid && a.toid == toid
					&& String.valueOf(a.picurl).equals(String.valueOf(picurl))) {
				return a;
			}
		}
		Action a = new Action();
		a.id = ++actionSeq;
		a.userid = userid;
		a.type = type;
		a.newsid = newsid;
		a.toid = toid;
		a.picurl = picurl;
		actions.add(a);
		return a;
	}

	// ------------------------------------------------------------------ messages

	JSONObject addMessage(JSONObject p) {
		User u = viewer(p), t = users.get(id(p, "toid"));
		String text = str(p, "message");
		if (u == null) {
			return fail("请先登录");
		}
		if (t == null) {
			return fail("该用户不存在");
		}
		if (text == null) {
			return fail("消息内容不能为空");
		}
		Msg m = new Msg();
		m.id = ++msgSeq;
		m.from = u.id;
		m.to = t.id;
		m.text = text;
		m.location = str(p, "location");
		m.coordinate = str(p, "coordinate");
		messages.add(m);
		push.send(String.valueOf(t.id), devicesOf(t.id), obj(null, "type", "message", "userid", u.id, "toid", t.id,
				"title", nick(u) + "：" + text, "uptime", later()));
		return obj(null, "result", "1", "id", m.id, "createtime", m.time);
	}

	/** One conversation, newest first; the partner's messages to the viewer become read. */
	JSONObject conversation(JSONObject p) {
		User u = viewer(p), t = users.get(id(p, "toid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (t == null) {
			return fail("该用户不存在");
		}
		List<Msg> ms = newest(messages, m -> between(m, u.id, t.id) && !m.hiddenFor.contains(u.id));
		JSONObject o = paged(ms, p, 20, this::msgJson);
		for (Msg m : ms) {
			m.read |= m.to == u.id;
		}
		return obj(o, "nickname", nick(t));
	}

	/** One row per partner: the last message, and isread "0" while one of theirs is unread. */
	JSONObject conversations(JSONObject p) {
		User u = viewer(p);
		if (u == null) {
			return fail("请先登录");
		}
		Map<Integer, Msg> last = new LinkedHashMap<>();
		Set<Integer> unread = new HashSet<>();
		for (Msg m : newest(messages, m -> (m.from == u.id || m.to == u.id) && !m.hiddenFor.contains(u.id))) {
			int other = m.from == u.id ? m.to : m.from;
			last.putIfAbsent(other, m);
			if (m.to == u.id && !m.read) {
				unread.add(other);
			}
		}
		return paged(new ArrayList<>(last.entrySet()), p, 100, e -> {
			User o = users.get(e.getKey());
			return obj(msgJson(e.getValue()), "userid", o.id, "toid", u.id, "nickname", nick(o),
					"facepicurl", face(o), "isread", flag(!unread.contains(o.id)));
		});
	}

	JSONObject removeConversation(JSONObject p) {
		User u = viewer(p);
		int to = id(p, "toid");
		List<Msg> ms = filter(messages, m -> u != null && between(m, u.id, to) && !m.hiddenFor.contains(u.id));
		if (ms.isEmpty()) {
			return fail("没有这个会话");
		}
		for (Msg m : ms) {
			m.hiddenFor.add(u.id);
		}
		return obj(null, "result", "1");
	}

	/** A message (MessageBean); userid is the sender. */
	JSONObject msgJson(Msg m) {
		User s = users.get(m.from);
		return obj(null, "id", m.id, "userid", s.id, "toid", m.to, "nickname", nick(s), "facepicurl",
				face(s), "message", m.text, "createtime", m.time, "isread", flag(m.read), "location", m.location,
				"coordinate", m.coordinate);
	}

	static boolean between(Msg m, int a, int b) {
		return m.from == a && m.to == b || m.from == b && m.to == a;
	}

	// ------------------------------------------------------------------ settings, feedback, update, devices

	/** typeid 1 support, 2 follow, 3 collect, 4 comment; isreceive 1 receive, 2 don't. */
	Map<String, String> settings(int uid) {
		Map<String, String> s = notify.computeIfAbsent(uid, k -> new LinkedHashMap<>());
		for (String t : Arrays.asList("1", "2", "3", "4")) {
			s.putIfAbsent(t, "1");
		}
		return s;
	}

	JSONObject updateNotify(JSONObject p) {
		User u = viewer(p);
		String type = str(p, "typeid"), receive = str(p, "isreceive");
		if (u == null) {
			return fail("请先登录");
		}
		if (!settings(u.id).containsKey(type) || !("1".equals(receive) || "2".equals(receive))) {
			return fail("设置参数错误");
		}
		settings(u.id).put(type, receive);
		return obj(null, "result", "1");
	}

	JSONObject notifyInfo(JSONObject p) {
		User u = viewer(p);
		if (u == null) {
			return fail("请先登录");
		}
		return paged(new ArrayList<>(settings(u.id).entrySet()), p, 100,
				e -> obj(null, "typeid", e.getKey(), "isreceive", e.getValue()));
	}

	JSONObject report(JSONObject p) {
		if (str(p, "content") == null) {
			return fail("请填写反馈内容");
		}
		reports.add(obj(p, "createtime", now()));
		return obj(null, "result", "1");
	}

	/** The latest version from the data file; "2" when the caller says it has it already. */
	JSONObject updateInfo(JSONObject p) throws Exception {
		String have = str(p, "versioncode");
		if (have != null && toInt(have) >= version.optInt("versioncode")) {
			return fail("已是最新版本");
		}
		JSONObject o = obj(new JSONObject(version.toString()), "result", "1");
		return obj(o, "url", abs(version.optString("url", null)));
	}

	/** The push server it pushes through (host, port, domain), where the app's devices connect. */
	JSONObject pushServerInfo() throws Exception {
		return obj(new JSONObject(pushServer.toString()), "result", "1");
	}

	/** Binds a device (imei or token) to userid, or unbinds it when no known user is given. */
	JSONObject token(JSONObject p) {
		String device = str(p, "imei") != null ? str(p, "imei") : str(p, "token");
		if (device == null) {
			return fail("缺少设备号");
		}
		User u = viewer(p);
		if (u != null) {
			devices.put(device, u.id);
		} else {
			devices.remove(device);
		}
		return obj(null, "result", "1");
	}

	List<String> devicesOf(int uid) {
		return devices.entrySet().stream().filter(e -> e.getValue() == uid).map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	// ------------------------------------------------------------------ helpers

	User viewer(JSONObject p) {
		return users.get(id(p, "userid"));
	}

	User byName(String name) {
		List<User> us = filter(users.values(), u -> u.f.get("username").equals(name));
		return us.isEmpty() ? null : us.get(0);
	}

	List<User> fans(int uid) {
		return newest(follows, m -> m.newsid == uid).stream().map(m -> users.get(m.userid)).collect(Collectors.toList());
	}

	List<User> following(int uid) {
		return newest(follows, m -> m.userid == uid).stream().map(m -> users.get(m.newsid)).collect(Collectors.toList());
	}

	boolean follows(int from, int to) {
		return !filter(follows, m -> m.userid == from && m.newsid == to).isEmpty();
	}

	List<Work> worksOf(int uid) {
		return newest(works.values(), w -> w.userid == uid);
	}

	int classWorks(int cls) {
		return filter(works.values(), w -> w.classes.contains(cls)).size();
	}

	int comments(int newsid, String pic) {
		return filter(actions, a -> a.type == 4 && a.newsid == newsid && (pic == null || pic.equals(a.picurl))).size();
	}

	static String nick(User u) {
		return u.f.get("nickname");
	}

	static String face(User u) {
		return u.f.containsKey("facepicurl") ? u.f.get("facepicurl") : "";
	}

	/** A picture from the data file is a name in the files folder; others are absolute already. */
	String abs(String s) {
		return s == null || s.isEmpty() || s.startsWith("http") ? s : base + "files/" + s;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A push's uptime: until when it is worth showing (NotifyTools drops it after that). */
	static String later() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static String join(List<String> l) {
		return String.join(SEP, l);
	}

	/** The pieces of a {$} list, without the empty ones that its outer and doubled delimiters leave. */
	static List<String> split(String s) {
		List<String> r = new ArrayList<>();
		for (String x : s == null ? new String[0] : s.split(Pattern.quote(SEP))) {
			if (!x.trim().isEmpty()) {
				r.add(x.trim());
			}
		}
		return r;
	}

	/**
	 * The captions of a {$} list by position: one outer delimiter is dropped at each end and the
	 * empty captions stay, as the app joins them ("{$}{$}b{$}" is "" and "b").
	 */
	static List<String> captions(String s) {
		List<String> r = new ArrayList<>();
		s = s == null ? "" : s.startsWith(SEP) ? s.substring(SEP.length()) : s;
		s = s.endsWith(SEP) ? s.substring(0, s.length() - SEP.length()) : s;
		for (String x : s.isEmpty() ? new String[0] : s.split(Pattern.quote(SEP), -1)) {
			r.add(x.trim());
		}
		return r;
	}

	/** A param as trimmed text, null when missing or empty; the app sends numbers and strings alike. */
	static String str(JSONObject p, String k) {
		String s = p.has(k) && !p.isNull(k) ? p.optString(k).trim() : "";
		return s.isEmpty() ? null : s;
	}

	static int id(JSONObject p, String k) {
		return toInt(str(p, k));
	}

	static int toInt(String s) {
		try {
			return s == null ? 0 : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JSONObject fail(String message) {
		return obj(null, "result", "2", "message", message);
	}

	/** Puts key/value pairs into o (a new object when null): scalars as strings, nulls left out. */
	static JSONObject obj(JSONObject o, Object... kv) {
		JSONObject r = o != null ? o : new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(r, (String) kv[i], kv[i + 1]);
		}
		return r;
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			if (v != null) {
				o.put(k, v instanceof JSONArray || v instanceof JSONObject ? v : String.valueOf(v));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static <T> JSONArray array(List<T> rows, Function<T, JSONObject> f) {
		JSONArray a = new JSONArray();
		for (T t : rows) {
			a.put(f.apply(t));
		}
		return a;
	}

	/** One page (pageindex from 1, pagesize or def) of rows, with allcount. */
	static <T> JSONObject paged(List<T> rows, JSONObject p, int def, Function<T, JSONObject> f) {
		int size = toInt(str(p, "pagesize")) > 0 ? toInt(str(p, "pagesize")) : def;
		int from = (Math.max(1, toInt(str(p, "pageindex"))) - 1) * size;
		List<T> page = from < rows.size() ? rows.subList(from, Math.min(rows.size(), from + size))
				: Collections.<T>emptyList();
		return obj(null, "result", "1", "allcount", rows.size(), "list", array(page, f));
	}

	static <T> List<T> filter(Collection<T> c, Predicate<T> f) {
		return c.stream().filter(f).collect(Collectors.toList());
	}

	/** The matching rows, the latest stored first. */
	static <T> List<T> newest(Collection<T> c, Predicate<T> f) {
		List<T> l = filter(c, f);
		Collections.reverse(l);
		return l;
	}
}
