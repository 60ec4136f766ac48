package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cylalix.app.eyu.im.protobuf.Message;
import standin.StandInServer.Handler;
import standin.StandInServer.Request;
import standin.Store.Clazz;
import standin.Store.User;

/**
 * Stand-in for the portal's class notices, homework notices and scores (PORTAL_URL
 * "index.php?r=api/...", replies {code, message, ...} with code "000000" for success), the
 * messenger's notice templates and school-notice receipts, and the files of notice attachments.
 * Notices, score sheets and templates live here; a few notices and score sheets of the seeded
 * classes are there from the start, as teachers would have published them on the portal. A notice
 * or score sheet published afterwards goes to each recipient as the IM notice of the notification
 * centre (UserMsg type 7 homework, 8 class notice, 9 scores), kept for those offline.
 */
final class Notices {

	private static final String API = "index.php?r=api/";
	private static final String FILES = "upload/notice/";

	/** A class notice (type "1") or homework notice (type "2"). Times in seconds. */
	static final class Notice {
		String id, type, title, content, subject = "", subjectId = "", publisherId;
		long created;
		final List<Map<String, Object>> attach = new ArrayList<Map<String, Object>>();
		/** personid -> {id, name, classid, classname}, in the order sent */
		final Map<String, Map<String, String>> objects = new LinkedHashMap<String, Map<String, String>>();
		final Set<String> read = new HashSet<String>(), complete = new HashSet<String>();
	}

	/** A score sheet of one class: subjects, and each student's scores in subject order. */
	static final class Sheet {
		String id, classId, teacherId, title;
		long time;
		List<String> subjects;
		final Map<String, List<String>> scores = new HashMap<String, List<String>>();
		/** students whose score detail has been opened */
		final Set<String> confirmed = new HashSet<String>();
	}

	private final Store s;
	private final Im im;
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<Sheet> sheets = new ArrayList<Sheet>();
	/** personid -> type -> templates {title, content} */
	private final Map<String, Map<String, List<Map<String, String>>>> templates = new HashMap<String, Map<String, List<Map<String, String>>>>();
	/** schoolnotificationid -> personids that sent the receipt */
	final Map<String, Set<String>> receipts = new HashMap<String, Set<String>>();
	/** portal spaces not opened for scores yet (personids) */
	private final Set<String> closedSpaces = new HashSet<String>(List.of("1002"));

	Notices(Store s, Im im) {
		this.s = s;
		this.im = im;
		long now = System.currentTimeMillis() / 1000;
		Notice n = notice("2", "1001", "背诵课文", "背诵第三课第二段，家长听写生字。", now - 7200, "C01");
		n.subject = "语文";
		n.subjectId = "1";
		attachments(n);
		n = notice("2", "1002", "数学练习", "完成练习册第5页。", now - 86400, "C01", "C02");
		n.subject = "数学";
		n.subjectId = "2";
		attachments(notice("1", "1001", "家长会通知", "本周五下午三点在教室召开家长会。", now - 3600, "C01"));
		notice("1", "1002", "运动会", "下周二举行运动会，请穿运动鞋。", now - 172800, "C01", "C02");
		sheet("1001", "C01", "期中考试", now - 5400, List.of("语文", "数学"), "3001", "92", "88");
		sheet("1001", "C01", "第一单元测验", now - 259200, List.of("语文"), "3001", "95");
		sheet("1002", "C02", "期中考试", now - 5400, List.of("数学"), "3002", "79");
	}

	void routes(Map<String, Handler> r) {
		r.put(API + "classnotice/publishnotice", this::publish);
		r.put(API + "classnotice/getnoticelist", this::list);
		r.put(API + "classnotice/getnoticedetail", this::detail);
		r.put(API + "classnotice/confirmwork", this::confirm);
		r.put(API + "classnotice/delnoticebyid", this::delete);
		r.put("edu_messenger/messageManage/findAllMessageManage.action", this::findTemplates);
		r.put("edu_messenger/messageManage/insertMessageManage.action", this::addTemplate);
		r.put("edu_messenger/schoolnotification/receipt.action", this::receipt);
		r.put(API + "Score/ParentGetScoreData", this::parentScores);
		r.put(API + "Score/ParentGetScoreInfo", this::parentScore);
		r.put(API + "score/GetmPScoreList", this::teacherScores);
		r.put(API + "score/GetScorePResultData", this::teacherScore);
		r.put(API + "score/ScorePage", this::scorePage);
		r.put(API + "Version/GetInfo", this::getInfo);
		r.put(API + "version/SetInfo", this::setInfo);
		r.put(FILES + "voice.pcm", q -> voice());
		r.put(FILES + "photo1.jpg", q -> bitmap(0x30, 0x60, 0x20));
		r.put(FILES + "photo2.jpg", q -> bitmap(0x70, 0x40, 0x10));
	}

	/** A notice of the classes' parents, as the app's member picker sends them. */
	private Notice notice(String type, String publisher, String title, String content, long time, String... classIds) {
		Notice n = new Notice();
		n.id = s.nextId();
		n.type = type;
		n.publisherId = publisher;
		n.title = title;
		n.content = content;
		n.created = time;
		for (String classId : classIds) {
			Clazz c = s.clazz(classId);
			for (User u : s.members(c, "2", null)) {
				n.objects.put(u.personid, Map.of("id", u.personid, "name", u.name, "classid", c.classId,
						"classname", c.className));
			}
		}
		notices.add(n);
		return n;
	}

	/** A voice of 3 s and two pictures, served below. */
	private static void attachments(Notice n) {
		String base = "http://" + StandInServer.HOST + "/" + FILES;
		n.attach.add(Store.map("type", "pcm", "url", base + "voice.pcm", "thumbUrl", "", "length", "3000"));
		n.attach.add(Store.map("type", "jpg", "url", base + "photo1.jpg", "thumbUrl", base + "photo1.jpg", "length", ""));
		n.attach.add(Store.map("type", "jpg", "url", base + "photo2.jpg", "thumbUrl", base + "photo2.jpg", "length", ""));
	}

	private Sheet sheet(String teacher, String classId, String title, long time, List<String> subjects,
			String student, String... scores) {
		Sheet sh = new Sheet();
		sh.id = s.nextId();
		sh.teacherId = teacher;
		sh.classId = classId;
		sh.title = title;
		sh.time = time;
		sh.subjects = subjects;
		sh.scores.put(student, List.of(scores));
		sheets.add(sh);
		return sh;
	}

	/** The notice of the notification centre (UserMsg type 7, 8 or 9, data a JSON text) from a teacher to one person, kept until acknowledged. */
	private void send(User teacher, User to, int type, JsonObject data) {
		im.deliver(to.personid, Message.UserMsg.newBuilder().setMsgid(s.nextId()).setType(type).setIsGroup(0)
				.setFromID(teacher.personid).setRealname(teacher.name).setToID(to.personid).setToRealName(to.name)
				.setUsertype(teacher.usertype).setSendTime(System.currentTimeMillis())
				.setData(ByteString.copyFromUtf8(data.toString())).build());
	}

	/** A published notice to its recipients: homework {workmessageid, content, seleCourse}, class {classnotificationid, title, content}. */
	private void announce(Notice n) {
		JsonObject d = new JsonObject();
		if ("2".equals(n.type)) {
			d.addProperty("workmessageid", n.id);
			d.addProperty("content", n.content);
			d.addProperty("seleCourse", n.subject);
		} else {
			d.addProperty("classnotificationid", n.id);
			d.addProperty("title", n.title);
			d.addProperty("content", n.content);
		}
		for (String personid : n.objects.keySet()) {
			send(s.byPersonid(n.publisherId), s.byPersonid(personid), "2".equals(n.type) ? 7 : 8, d);
		}
	}

	/** A published score sheet to each student in it and the student's parents: {scoreid (the scoreviewid), title, subject, scoreTotal}. */
	private void announce(Sheet sh) {
		for (Map.Entry<String, List<String>> e : sh.scores.entrySet()) {
			JsonObject d = new JsonObject();
			d.addProperty("scoreid", sh.id + "-" + e.getKey());
			d.addProperty("title", sh.title);
			JsonArray subjects = new JsonArray();
			sh.subjects.forEach(subjects::add);
			d.add("subject", subjects);
			BigDecimal total = BigDecimal.ZERO;
			for (String score : e.getValue()) {
				total = total.add(new BigDecimal(score));
			}
			d.addProperty("scoreTotal", total.toPlainString());
			for (User u : s.users) {
				if (u.personid.equals(e.getKey()) || e.getKey().equals(u.child)) {
					send(s.byPersonid(sh.teacherId), u, 9, d);
				}
			}
		}
	}

	/** {code, message} and then the given key/value pairs. */
	static Map<String, Object> code(String code, String message, Object... more) {
		Map<String, Object> m = Store.map("code", code, "message", message);
		m.putAll(Store.map(more));
		return m;
	}

	/** The "params" object of a portal JSON body. */
	private static JsonObject params(Request q) {
		return q.json != null && q.json.has("params") ? q.json.getAsJsonObject("params") : new JsonObject();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private Notice byId(String id) {
		for (Notice n : notices) {
			if (n.id.equals(id)) {
				return n;
			}
		}
		return null;
	}

	/** {params:{title, content, publisherId, publisherName, type, sendNum, attach?, objects:[{id, name, classid, classname}]}} */
	private Object publish(Request q) {
		JsonObject p = params(q);
		User teacher = s.byPersonid(str(p, "publisherId"));
		JsonArray objects = p.has("objects") ? p.getAsJsonArray("objects") : new JsonArray();
		if (teacher == null || !"1".equals(teacher.usertype) || str(p, "title").isEmpty() || objects.size() == 0) {
			return code("000001", "发布失败");
		}
		Notice n = notice(str(p, "type"), teacher.personid, str(p, "title"), str(p, "content"),
				System.currentTimeMillis() / 1000);
		n.subject = str(p, "subject");
		n.subjectId = str(p, "subjectId");
		for (JsonElement e : objects) {
			JsonObject o = e.getAsJsonObject();
			User u = s.byPersonid(str(o, "id"));
			if (u != null) {
				n.objects.put(u.personid, Map.of("id", u.personid, "name", u.name, "classid", str(o, "classid"),
						"classname", str(o, "classname")));
			}
		}
		announce(n);
		return code("000000", "发布成功");
	}

	/** Whether the notice was sent to the person or, for a student, to a parent. */
	private boolean sentTo(Notice n, String personid) {
		if (n.objects.containsKey(personid)) {
			return true;
		}
		for (User u : s.users) {
			if (personid.equals(u.child) && n.objects.containsKey(u.personid)) {
				return true;
			}
		}
		return false;
	}

	/** One row of the notice list (entity/AppNotice), as the given user sees it. */
	private static Map<String, Object> row(Notice n, String userId) {
		return Store.map("noticeid", n.id, "title", n.title, "content", n.content, "subject", n.subject,
				"createdate", n.created, "sendnum", n.objects.size(), "confirmnum", n.complete.size(),
				"iscomplete", n.complete.contains(userId) ? 1 : 0, "isread", n.read.contains(userId) ? 1 : 0);
	}

	/**
	 * {params:{userId, userType, page, rows, noticeType}}: a teacher's own notices of that type, or
	 * those sent to a parent (or a student's parent); newest first, one page.
	 */
	private Object list(Request q) {
		JsonObject p = params(q);
		String userId = str(p, "userId");
		boolean teacher = "1".equals(str(p, "userType"));
		List<Notice> mine = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.type.equals(str(p, "noticeType"))
					&& (teacher ? n.publisherId.equals(userId) : sentTo(n, userId))) {
				mine.add(n);
			}
		}
		mine.sort((a, b) -> Long.compare(b.created, a.created));
		int rows = Integer.parseInt(str(p, "rows"));
		List<Object> data = new ArrayList<Object>();
		for (Notice n : Store.slice(mine, Integer.parseInt(str(p, "page")), rows)) {
			data.add(row(n, userId));
		}
		return code("000000", "", "data", data);
	}

	/** {params:{id, userType, userId}}: the notice with its attachments and recipients by class; marks it read. */
	private Object detail(Request q) {
		JsonObject p = params(q);
		Notice n = byId(str(p, "id"));
		String userId = str(p, "userId");
		if (n == null || !(n.publisherId.equals(userId) || sentTo(n, userId))) {
			return code("000001", "通知不存在");
		}
		if (sentTo(n, userId)) {
			n.read.add(userId);
		}
		Map<String, Object> d = row(n, userId);
		d.put("subjectid", n.subjectId);
		d.put("publisherid", n.publisherId);
		d.put("publishername", s.byPersonid(n.publisherId).name);
		d.put("modifydate", n.created);
		d.put("attach", n.attach);
		Map<String, Map<String, Object>> classes = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, String> o : n.objects.values()) {
			Map<String, Object> c = classes.computeIfAbsent(o.get("classid"), k -> Store.map("classid", k,
					"classname", o.get("classname"), "object", new ArrayList<Object>()));
			@SuppressWarnings("unchecked")
			List<Object> members = (List<Object>) c.get("object");
			members.add(Store.map("id", o.get("id"), "name", o.get("name"), "photo", "",
					"isread", n.read.contains(o.get("id")) ? 1 : 0, "iscomplete", n.complete.contains(o.get("id")) ? 1 : 0));
		}
		d.put("objects", new ArrayList<Object>(classes.values()));
		return code("000000", "", "data", d);
	}

	/** {params:{id, userId}}: a recipient confirms. */
	private Object confirm(Request q) {
		JsonObject p = params(q);
		Notice n = byId(str(p, "id"));
		if (n == null || !n.objects.containsKey(str(p, "userId"))) {
			return code("000001", "确认失败");
		}
		n.read.add(str(p, "userId"));
		n.complete.add(str(p, "userId"));
		return code("000000", "确认成功");
	}

	/** {params:{id, userId}}: only the publisher deletes. */
	private Object delete(Request q) {
		JsonObject p = params(q);
		Notice n = byId(str(p, "id"));
		if (n == null || !n.publisherId.equals(str(p, "userId"))) {
			return code("000001", "删除失败");
		}
		notices.remove(n);
		return code("000000", "删除成功");
	}

	/** {type, personId}: the person's templates of that type, an array of {title, content}. */
	private Object findTemplates(Request q) {
		return templates.getOrDefault(q.get("personId"), Map.of()).getOrDefault(q.get("type"), List.of());
	}

	/** {title, content, type, personId} */
	private Object addTemplate(Request q) {
		if (s.byPersonid(q.get("personId")) == null || q.get("title").isEmpty() || q.get("content").isEmpty()) {
			return Messenger.result("000001", "保存失败");
		}
		templates.computeIfAbsent(q.get("personId"), k -> new HashMap<String, List<Map<String, String>>>())
				.computeIfAbsent(q.get("type"), k -> new ArrayList<Map<String, String>>())
				.add(Map.of("title", q.get("title"), "content", q.get("content")));
		return Messenger.result("000000", "保存成功");
	}

	/** schoolnotificationid, userid, messagetype */
	private Object receipt(Request q) {
		if (s.byPersonid(q.get("userid")) == null || q.get("schoolnotificationid").isEmpty()) {
			return Messenger.result("000001", "回执失败");
		}
		receipts.computeIfAbsent(q.get("schoolnotificationid"), k -> new LinkedHashSet<String>()).add(q.get("userid"));
		return Messenger.result("000000", "");
	}

	/** The student a parent or student sees the scores of. */
	private User student(String personid) {
		User u = s.byPersonid(personid);
		return u == null ? null : u.child != null ? s.byPersonid(u.child) : u;
	}

	private Map<String, Object> score(Sheet sh) {
		User t = s.byPersonid(sh.teacherId);
		return Store.map("classid", sh.classId, "classname", s.clazz(sh.classId).className, "inputtime", sh.time,
				"publish", "1", "publishtime", sh.time, "teacherid", t.personid, "teachername", t.name, "title",
				sh.title, "subject", sh.subjects);
	}

	/** parentid (a parent's or a student's personid), page, pagesize: the student's score sheets. */
	private Object parentScores(Request q) {
		User st = student(q.get("parentid"));
		List<Object> lists = new ArrayList<Object>();
		for (Sheet sh : sheets) {
			if (st != null && sh.scores.containsKey(st.personid)) {
				Map<String, Object> sc = score(sh);
				sc.put("scoreid", sh.id);
				sc.put("isconfirm", sh.confirmed.contains(st.personid) ? "1" : "0");
				lists.add(Store.map("score", sc, "scorelist", Map.of("scoreviewid", sh.id + "-" + st.personid)));
			}
		}
		return code("000000", "", "result", Map.of("lists", page(lists, q)));
	}

	private static List<Object> page(List<Object> all, Request q) {
		int size = Integer.parseInt(q.get("pagesize"));
		return Store.slice(all, Integer.parseInt(q.get("page")), size);
	}

	/** scoreviewid (sheet-student): the student's scores of one sheet; the sheet counts as confirmed. */
	private Object parentScore(Request q) {
		String[] view = q.get("scoreviewid").split("-");
		for (Sheet sh : sheets) {
			if (view.length == 2 && sh.id.equals(view[0]) && sh.scores.containsKey(view[1])) {
				sh.confirmed.add(view[1]);
				Map<String, Object> sc = score(sh);
				sc.put("id", sh.id);
				List<Object> lsit = new ArrayList<Object>();
				for (int i = 0; i < sh.subjects.size(); i++) {
					lsit.add(Map.of("ico", "", "name", sh.subjects.get(i), "score", sh.scores.get(view[1]).get(i)));
				}
				sc.put("lsit", lsit);
				return code("000000", "", "result", List.of(Map.of("score", sc)));
			}
		}
		return code("000001", "成绩不存在");
	}

	/**
	 * teacherid, publish, classid (JSON array text), page, pagesize: the published sheets of those
	 * classes; no list while the teacher's portal space is not opened.
	 */
	private Object teacherScores(Request q) {
		if (closedSpaces.contains(q.get("teacherid"))) {
			return code("000000", "", "result", Map.of());
		}
		Set<String> classes = new HashSet<String>();
		for (JsonElement e : JsonParser.parseString(q.get("classid")).getAsJsonArray()) {
			classes.add(e.getAsString());
		}
		List<Object> lists = new ArrayList<Object>();
		for (Sheet sh : sheets) {
			if (classes.contains(sh.classId)) {
				lists.add(Map.of("id", sh.id, "title", sh.title, "publishtime", sh.time));
			}
		}
		return code("000000", "", "result", Map.of("lists", page(lists, q)));
	}

	private Sheet sheet(String id) {
		for (Sheet sh : sheets) {
			if (sh.id.equals(id)) {
				return sh;
			}
		}
		return null;
	}

	/** teacherid, id: header fields and the address of the page that shows the class's scores. */
	private Object teacherScore(Request q) {
		Sheet sh = sheet(q.get("id"));
		if (sh == null) {
			return code("000001", "成绩不存在");
		}
		return code("000000", "", "title", sh.title, "classname", s.clazz(sh.classId).className, "publishtime",
				sh.time, "url", "http://" + StandInServer.HOST + "/index.php?r=api/score/ScorePage&id=" + sh.id);
	}

	/** id: the scores of a sheet as an HTML table. */
	private Object scorePage(Request q) {
		Sheet sh = sheet(q.get("id"));
		if (sh == null) {
			return null;
		}
		StringBuilder b = new StringBuilder("<html><body><table><tr><th>姓名</th>");
		for (String subject : sh.subjects) {
			b.append("<th>").append(subject).append("</th>");
		}
		for (Map.Entry<String, List<String>> e : sh.scores.entrySet()) {
			b.append("</tr><tr><td>").append(s.byPersonid(e.getKey()).name).append("</td>");
			for (String score : e.getValue()) {
				b.append("<td>").append(score).append("</td>");
			}
		}
		return b.append("</tr></table></body></html>").toString();
	}

	/** userid: STATUS "1" when the user's portal space is opened, "0" when not. */
	private Object getInfo(Request q) {
		if (s.byPersonid(q.get("userid")) == null && s.byAccount(q.get("userid")) == null) {
			return code("000001", "用户不存在");
		}
		return code("000000", "", "STATUS", closedSpaces.contains(q.get("userid")) ? "0" : "1");
	}

	/** {params:{userid, ...}}: opens the user's portal space. */
	private Object setInfo(Request q) {
		String userid = str(params(q), "userid");
		if (s.byPersonid(userid) == null && s.byAccount(userid) == null) {
			return code("000001", "用户不存在");
		}
		closedSpaces.remove(userid);
		return code("000000", "");
	}

	/** 3 s of a 400 Hz tone in the codec's frames (one mu-law byte a sample, each below 0x80). */
	private static String voice() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 24000; i++) {
			b.append((char) (i / 10 % 2 == 0 ? 0x00 : 0x7f));
		}
		return b.toString();
	}

	/** A plain 4x4 picture of one colour (BMP, 24 bits; every byte of it below 0x80, so it goes out as text). */
	private static String bitmap(int blue, int green, int red) {
		int[] head = {'B', 'M', 102, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 4, 0, 0, 0, 4, 0, 0, 0, 1, 0, 24, 0,
				0, 0, 0, 0, 48, 0, 0, 0, 0x13, 0x0b, 0, 0, 0x13, 0x0b, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		StringBuilder b = new StringBuilder();
		for (int c : head) {
			b.append((char) c);
		}
		for (int i = 0; i < 16; i++) {
			b.append((char) blue).append((char) green).append((char) red);
		}
		return b.toString();
	}

	// ---- what tests do and look at ----

	/** A teacher publishes on the portal: a notice of type "1" (class) or "2" (homework) to a class's parents; returns its id. */
	String publish(String type, String teacher, String title, String classId) {
		Notice n = notice(type, teacher, title, title, System.currentTimeMillis() / 1000, classId);
		announce(n);
		return n.id;
	}

	/** A teacher publishes a class's score sheet on the portal with one student's scores; returns its id. */
	String publishSheet(String teacher, String classId, String title, List<String> subjects, String student, String... scores) {
		Sheet sh = sheet(teacher, classId, title, System.currentTimeMillis() / 1000, subjects, student, scores);
		announce(sh);
		return sh.id;
	}

	/** "unread", "read" or "confirmed" for a recipient of the notice with that title; null if none. */
	String state(String title, String personid) {
		for (Notice n : notices) {
			if (n.title.equals(title) && n.objects.containsKey(personid)) {
				return n.complete.contains(personid) ? "confirmed" : n.read.contains(personid) ? "read" : "unread";
			}
		}
		return null;
	}

	/** The titles of a person's templates, all types. */
	List<String> templateTitles(String personid) {
		List<String> titles = new ArrayList<String>();
		for (List<Map<String, String>> list : templates.getOrDefault(personid, Map.of()).values()) {
			for (Map<String, String> t : list) {
				titles.add(t.get("title"));
			}
		}
		return titles;
	}
}
