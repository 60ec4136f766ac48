package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.im.protobuf.Message;
import standin.StandInServer.Handler;
import standin.StandInServer.Part;
import standin.StandInServer.Request;
import standin.Store.User;

/**
 * Stand-in for the growth album ("friendcircle/groupup/…", port 21025): posts with pictures, logs,
 * words and shared links; the class, school and personal feeds; a post with its comments and
 * praises; the new comments and praises on one's posts (with an IM alert, package type 99, to the
 * publisher) and their deletion; the pictures themselves and a person's latest ones. Replies as the
 * app's Archives* managers read them: result "1111" for success, "0000" for failure, lists as
 * {showMap:{pageNo, pageSize, totalCount, totalPage, datas:[…]}}.
 */
final class Album {

	private static final String BASE = "friendcircle/groupup/";

	/** One post as the server keeps it. */
	static final class Post {
		String id, schoolId, schoolName, gradeSectionId, publishContent, publishType, userType, journeyTemplate;
		String publisherChildId = "", publisherChildName = "", title = "", contentUrl = "", introduce = "";
		int contentType, fileType, isContentUrl;
		long publishDate;
		List<String> groupShowType, groupShowName, publisherId, publisherName;
		List<Object> classVo = new ArrayList<Object>();
		List<String> pics = new ArrayList<String>(), smallPics = new ArrayList<String>();
		final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> praises = new ArrayList<Map<String, Object>>();

		boolean shows(String type) {
			return groupShowType.contains(type);
		}

		boolean by(String personid) {
			return publisherId.contains(personid);
		}
	}

	private final Store s;
	private final Im im;
	/** the posts, newest first */
	final List<Post> posts = new ArrayList<Post>();
	/** name -> an uploaded picture */
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** personid -> comments and praises on the person's posts not fetched yet */
	private final Map<String, List<Map<String, Object>>> fresh = new HashMap<String, List<Map<String, Object>>>();
	/** personid -> comments and praises fetched and not deleted */
	final Map<String, List<Map<String, Object>>> notices = new HashMap<String, List<Map<String, Object>>>();
	/** posts still to refuse (a server error) */
	int failing;
	/** posts still to refuse with the result "0000" */
	int refusing;

	Album(Store s, Im im) {
		this.s = s;
		this.im = im;
	}

	void routes(Map<String, Handler> r) {
		r.put(BASE + "add", this::add);
		r.put(BASE + "addSectionShow", this::add);
		r.put(BASE + "addIsUrls", this::addLink);
		r.put(BASE + "findClassShow", this::classShow);
		r.put(BASE + "schoolShow", this::schoolShow);
		r.put(BASE + "groupUpShow", this::groupUpShow);
		r.put(BASE + "findSendWordList", this::words);
		r.put(BASE + "getPicById", this::detail);
		r.put(BASE + "getShowComments", this::comments);
		r.put(BASE + "addNewComments", this::addComment);
		r.put(BASE + "addPraise", this::addPraise);
		r.put(BASE + "newComment", this::newComments);
		r.put(BASE + "delAComment", this::delNotice);
		r.put(BASE + "delAllComment", this::delNotices);
		r.put(BASE + "findNewGroupUpShowImage", this::latestPictures);
		r.put(BASE + "pic", q -> pictures.get(q.get("name")));
	}

	/** {result} and then the given key/value pairs. */
	private static Map<String, Object> result(String code, Object... more) {
		Map<String, Object> m = Store.map("result", code);
		m.putAll(Store.map(more));
		return m;
	}

	/** The strings of a JSON array text; empty for a blank or other text. */
	private static List<String> strings(String json) {
		List<String> list = new ArrayList<String>();
		JsonArray array = array(json);
		for (int i = 0; array != null && i < array.size(); i++) {
			list.add(array.get(i).getAsString());
		}
		return list;
	}

	private static JsonArray array(String json) {
		try {
			JsonElement e = JsonParser.parseString(json);
			return e.isJsonArray() ? e.getAsJsonArray() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Post post(String id) {
		for (Post p : posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The fields every kind of post sends; null when the publisher is no user. */
	private Post newPost(Request q) {
		Post p = new Post();
		p.publisherId = strings(q.get("publishId_"));
		User u = p.publisherId.isEmpty() ? null : s.byPersonid(p.publisherId.get(0));
		if (u == null) {
			return null;
		}
		p.publisherName = List.of(u.name);
		p.id = q.get("id").isEmpty() ? s.nextId() : q.get("id");
		p.groupShowType = strings(q.get("groupShowType_"));
		p.groupShowName = strings(q.get("groupShowName_"));
		JsonArray classes = array(q.get("classVo_"));
		for (int i = 0; classes != null && i < classes.size(); i++) {
			p.classVo.add(classes.get(i));
		}
		p.schoolId = q.get("schoolId");
		p.schoolName = q.get("schoolName");
		p.gradeSectionId = q.get("gradeSectionId");
		p.publishContent = q.get("publishContent");
		p.publishType = q.get("publishType");
		p.userType = q.get("userType");
		p.journeyTemplate = q.get("journeyTemplate");
		p.publisherChildId = q.get("publisherChildId");
		p.publisherChildName = q.get("publisherChildName");
		p.contentType = q.getInt("contentType", 0);
		p.fileType = q.getInt("fileType", 0);
		p.publishDate = System.currentTimeMillis();
		return p;
	}

	/**
	 * A post of text, pictures (files "myfiles") or words, or one added to an earlier grade
	 * section: "0000" for an unknown publisher or a post with neither text nor file.
	 */
	private Object add(Request q) throws IOException {
		if (failing > 0) {
			failing--;
			throw new IOException("post refused");
		}
		if (refusing > 0) {
			refusing--;
			return result("0000");
		}
		Post p = newPost(q);
		if (p == null || p.publishContent.trim().isEmpty() && q.files.isEmpty()) {
			return result("0000");
		}
		for (Part f : q.files) {
			String name = s.nextId() + ".jpg";
			pictures.put(name, f.data);
			p.pics.add("http://" + StandInServer.HOST + ":21025/" + BASE + "pic?name=" + name);
		}
		p.smallPics.addAll(p.pics);
		posts.add(0, p);
		return result("1111", "id", p.id);
	}

	/** A shared link (contentUrl, title, introduce, its pictures picUrl_ / smallPicUrl_). */
	private Object addLink(Request q) {
		Post p = newPost(q);
		if (p == null || q.get("contentUrl").isEmpty()) {
			return result("0000");
		}
		p.isContentUrl = 1;
		p.contentUrl = q.get("contentUrl");
		p.title = q.get("title");
		p.introduce = q.get("introduce");
		p.pics = strings(q.get("picUrl_"));
		p.smallPics = strings(q.get("smallPicUrl_"));
		posts.add(0, p);
		return result("1111", "id", p.id);
	}

	/** One post as ArchivesPaserManager reads it. */
	Map<String, Object> item(Post p) {
		Map<String, Object> m = Store.map("id", p.id, "classVo", p.classVo, "contentType", p.contentType,
				"delete", false, "fileType", p.fileType, "gradeSectionId", p.gradeSectionId,
				"groupShowType", p.groupShowType, "groupShowName", p.groupShowName,
				"journeyTemplate", p.journeyTemplate, "publishContent", p.publishContent,
				"publishDate", p.publishDate, "shareDate", p.publishDate, "publisherId", p.publisherId,
				"publisherName", p.publisherName, "publishType", p.publishType,
				"publisherChildId", p.publisherChildId, "publisherChildName", p.publisherChildName,
				"schoolId", p.schoolId, "schoolName", p.schoolName, "userType", p.userType,
				"grade", p.gradeSectionId, "isContentUrl", p.isContentUrl, "title", p.title,
				"contentUrl", p.contentUrl, "introduce", p.introduce, "cmVo", p.comments, "praiseVo", p.praises);
		if (!p.pics.isEmpty()) {
			m.put("picUrl", p.pics);
			m.put("bigPicUrl", p.pics);
		}
		if (!p.smallPics.isEmpty()) {
			m.put("smallPicUrl", p.smallPics);
		}
		return m;
	}

	/** Page "page" (from 1) of "pagesize" posts. */
	private Object page(Request q, List<Post> list) {
		int page = Math.max(1, q.getInt("page", 1));
		int size = q.getInt("pagesize", 20);
		List<Object> datas = new ArrayList<Object>();
		for (Post p : Store.slice(list, page, size)) {
			datas.add(item(p));
		}
		return Store.map("showMap", Store.map("pageNo", page, "pageSize", size, "totalCount", list.size(),
				"totalPage", (list.size() + size - 1) / size, "datas", datas));
	}

	/** classId (JSON array of class ids): the class posts (show type 2) of any of these classes. */
	private Object classShow(Request q) {
		List<String> ids = strings(q.get("classId"));
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts) {
			for (Object c : p.classVo) {
				if (p.shows("2") && ids.contains(((JsonElement) c).getAsJsonObject().get("classId").getAsString())) {
					list.add(p);
					break;
				}
			}
		}
		return page(q, list);
	}

	/** schoolId, userType (JSON array or ""): the school's class and school posts (show type 2 or 6). */
	private Object schoolShow(Request q) {
		List<String> types = strings(q.get("userType"));
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts) {
			if (p.schoolId.equals(q.get("schoolId")) && (p.shows("2") || p.shows("6"))
					&& (types.isEmpty() || types.contains(p.userType))) {
				list.add(p);
			}
		}
		return page(q, list);
	}

	/**
	 * personId[, childId]: a person's growth circle, the posts (show type 1 or 6) the person
	 * published or, given a child, published about the child.
	 */
	private Object groupUpShow(Request q) {
		String child = q.get("childId");
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts) {
			if ((p.by(q.get("personId")) || !child.isEmpty() && child.equals(p.publisherChildId))
					&& (p.shows("1") || p.shows("6"))) {
				list.add(p);
			}
		}
		return page(q, list);
	}

	/** personId, groupShowType ["4"]: the words (show type 4) the person published or that were left for the person's child. */
	private Object words(Request q) {
		String person = q.get("personId");
		List<String> types = strings(q.get("groupShowType"));
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts) {
			if ((p.by(person) || person.equals(p.publisherChildId)) && types.stream().anyMatch(p::shows)) {
				list.add(p);
			}
		}
		return page(q, list);
	}

	/** id: {result, data: the post}. */
	private Object detail(Request q) {
		Post p = post(q.get("id"));
		if (p == null) {
			return result("0000");
		}
		return result("1111", "data", item(p));
	}

	/** id: {result, cmlist: the post's comments}. */
	private Object comments(Request q) {
		Post p = post(q.get("id"));
		if (p == null) {
			return result("0000");
		}
		return result("1111", "cmlist", p.comments);
	}

	/** Tells the publisher of a post about a comment or praise: kept for newComment, and an IM alert. */
	private void tell(Post p, Map<String, Object> notice) {
		String publisher = p.publisherId.get(0);
		if (publisher.equals(notice.get("personId"))) {
			return;
		}
		fresh.computeIfAbsent(publisher, k -> new ArrayList<Map<String, Object>>()).add(0, notice);
		im.send(publisher, 99, Message.AlertMsg.newBuilder().setMsgCount(1).setType(1).setMsgId(s.nextId())
				.build().toByteArray());
	}

	/** content, showId, personId: "0000" for a post no longer there, else the new comment's id. */
	private Object addComment(Request q) {
		Post p = post(q.get("showId"));
		User u = s.byPersonid(q.get("personId"));
		if (p == null || u == null || q.get("content").isEmpty()) {
			return result("0000");
		}
		String id = s.nextId();
		Map<String, Object> c = Store.map("id", id, "commentId", p.id, "contentType", p.contentType,
				"content", q.get("content"), "createTime", System.currentTimeMillis(), "createUser", u.account,
				"personId", u.personid, "realName", u.name, "userType", u.usertype, "isMaster", 0, "isDelete", 0);
		p.comments.add(c);
		tell(p, new LinkedHashMap<String, Object>(c));
		return result("1111", "id", id);
	}

	/** showId, personId: "0000" for a post no longer there or praised already by the person. */
	private Object addPraise(Request q) {
		Post p = post(q.get("showId"));
		User u = s.byPersonid(q.get("personId"));
		if (p == null || u == null) {
			return result("0000");
		}
		for (Map<String, Object> praise : p.praises) {
			if (u.personid.equals(praise.get("personId"))) {
				return result("0000");
			}
		}
		long now = System.currentTimeMillis();
		p.praises.add(Store.map("id", s.nextId(), "personId", u.personid, "personName", u.name, "realName", u.name,
				"createUser", u.account, "createTime", now));
		tell(p, Store.map("id", s.nextId(), "praiseId", p.id, "commentId", p.id, "contentType", 0,
				"createTime", now, "personId", u.personid, "realName", u.name, "userType", u.usertype));
		return result("1111");
	}

	/** personId: {result, cmlist: the comments and praises on the person's posts since the last call}. */
	private Object newComments(Request q) {
		String person = q.get("personId");
		List<Map<String, Object>> list = fresh.remove(person);
		list = list == null ? new ArrayList<Map<String, Object>>() : list;
		notices.computeIfAbsent(person, k -> new ArrayList<Map<String, Object>>()).addAll(0, list);
		return result("1111", "cmlist", list);
	}

	/** personId, id: one of the person's comment and praise notices is deleted. */
	private Object delNotice(Request q) {
		List<Map<String, Object>> list = notices.get(q.get("personId"));
		if (list == null || !list.removeIf(n -> n.get("id").equals(q.get("id")))) {
			return result("0000");
		}
		return result("1111");
	}

	/** personId: all the person's comment and praise notices are deleted. */
	private Object delNotices(Request q) {
		notices.remove(q.get("personId"));
		fresh.remove(q.get("personId"));
		return result("1111");
	}

	/** publisherId, num: {urls: the latest num pictures of the person's posts}. */
	private Object latestPictures(Request q) {
		int num = q.getInt("num", 4);
		List<String> urls = new ArrayList<String>();
		for (Post p : posts) {
			for (String url : p.smallPics) {
				if (p.by(q.get("publisherId")) && urls.size() < num) {
					urls.add(url);
				}
			}
		}
		return Store.map("urls", urls);
	}
}
