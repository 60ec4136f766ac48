package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import standin.StandInServer.Handler;
import standin.StandInServer.Part;
import standin.StandInServer.Request;
import standin.Store.Clazz;
import standin.Store.User;

/**
 * Stand-in for the pre-class guidance actions of the "coursecenter_api" server (port 21214): a
 * guidance pushed to a class with its materials, the answers of the students (text, or a file
 * handed in), teacher comments and praise, the files served back; and for the QR-code servers: the
 * homework a printed code stands for (port 80), the answer files (port 22022) and the answers
 * given to a question (port 80). Replies as entity/NewWorkGuidanceDetailBean, WorkResponse,
 * WorkUtil.getResourceId and the QR screens read them. A pushed guidance (category 4) and a
 * teacher's comment (category 5) go to the students and their parents as homework messages.
 */
final class Media {

	private static final String GUIDANCE = "coursecenter_api/guidance/";
	private static final String QR_INFO = "cms-unit/rest/resCodeInfo/";

	/**
	 * A file kept by the stand-in: a guidance material, an answer file or a QR answer file; also an
	 * attachment or answer file of a homework (Homework keeps its own).
	 */
	static final class Res {
		String resourceId, name, ext, userId, userName, time;
		byte[] data;
	}

	/** A guidance pushed to one class; id is the push id (phid) the app asks for. */
	static final class Guidance {
		String id, guidanceId, teacherId, classId, chapterName, content, answerType, time;
		final List<Res> materials = new ArrayList<Res>();
		final List<Answer> answers = new ArrayList<Answer>();
	}

	static final class Answer {
		String id, userId, userName, content, time;
		Res file;
		/** userId -> userName of who praised it */
		final Map<String, String> praise = new LinkedHashMap<String, String>();
		/** newest first */
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Comment {
		String id, answerId, userId, userName, content;
	}

	/** A printed QR code: the question it stands for and how it is answered ("3" audio, "4" video). */
	static final class Code {
		String code, answerType, hwId, lessonId, pageId, queId, classId, className;
	}

	private final Store s;
	/** the homework server, which sends the homework messages (set by Homework.routes) */
	Homework homework;
	/** the printed codes, by code */
	final Map<String, Code> codes = new LinkedHashMap<String, Code>();
	final Map<String, Guidance> guidances = new LinkedHashMap<String, Guidance>();
	final Map<String, Res> files = new LinkedHashMap<String, Res>();
	/** the QR answers given, each the JSON body as the app sent it */
	final List<JsonElement> qrAnswers = new ArrayList<JsonElement>();

	Media(Store s, Map<String, Handler> routes) {
		this.s = s;
		routes.put(GUIDANCE + "getPushDetail", this::detail);
		routes.put(GUIDANCE + "addAnswer", this::addAnswer);
		routes.put(GUIDANCE + "deleteAnswer", this::deleteAnswer);
		routes.put(GUIDANCE + "addCommment", this::comment);
		routes.put(GUIDANCE + "deleteCommment", this::deleteComment);
		routes.put(GUIDANCE + "praise", this::praise);
		routes.put(GUIDANCE + "deletePublish", this::deletePublish);
		routes.put(GUIDANCE + "commit", this::commit);
		routes.put(GUIDANCE + "download", q -> files.containsKey(q.get("resourceId"))
				? files.get(q.get("resourceId")).data : null);
		routes.put(GUIDANCE + "preview", this::preview);
		routes.put(QR_INFO, this::code);
		routes.put("cms-ft/upload", this::qrUpload);
		routes.put("cms-unit/rest/submitAnswer", this::qrAnswer);
	}

	private static Map<String, Object> result(String code, String desc, Object data) {
		return Messenger.result(code, desc, "data", data);
	}

	/** A file of owner with a new id, stamped now; the caller keeps it. */
	static Res res(Store s, String name, byte[] data, User owner) {
		Res r = new Res();
		r.resourceId = s.nextId();
		r.name = name;
		int dot = name.lastIndexOf('.');
		r.ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
		r.userId = owner.personid;
		r.userName = owner.name;
		r.time = Store.now();
		r.data = data;
		return r;
	}

	private Res keep(String name, byte[] data, User owner) {
		Res r = res(s, name, data, owner);
		files.put(r.resourceId, r);
		return r;
	}

	/** A teacher pushes a guidance with materials (name -> content) to a class, told to it; its push id. */
	String push(String teacherId, String classId, String chapterName, String answerType, Map<String, byte[]> materials) {
		User teacher = s.byPersonid(teacherId);
		Guidance g = new Guidance();
		g.id = s.nextId();
		g.guidanceId = s.nextId();
		g.teacherId = teacherId;
		g.classId = classId;
		g.chapterName = chapterName;
		g.content = "<p>" + chapterName + "</p>";
		g.answerType = answerType;
		g.time = Store.now();
		for (Map.Entry<String, byte[]> m : materials.entrySet()) {
			g.materials.add(keep(m.getKey(), m.getValue(), teacher));
		}
		guidances.put(g.id, g);
		homework.sendWorkMsg(teacher, ids(students(g)), new Gson().toJson(Store.map("catagoryid", "4", "catagoryname",
				"课前导学", "subtype", "t5", "workid", g.id, "cid", g.classId, "coursename", teacher.subjectName,
				"headiconid", teacher.personid, "msgdesc", g.chapterName)));
		return g.id;
	}

	private static List<String> ids(List<User> users) {
		List<String> ids = new ArrayList<String>();
		for (User u : users) {
			ids.add(u.personid);
		}
		return ids;
	}

	/** phid, userId (the teacher who pushed it): the guidance is no more. */
	private Object deletePublish(Request q) {
		Guidance g = guidances.get(q.get("phid"));
		if (g == null || !g.teacherId.equals(q.get("userId"))) {
			return result("300001", "导学不存在", "");
		}
		guidances.remove(g.id);
		return result("000000", "", g.id);
	}

	/** One file as entity/NewWorkExtraBean reads it; documents have a preview page (fileUrl). */
	private Map<String, Object> file(Res r) {
		String base = "http://" + StandInServer.HOST + ":21214/" + GUIDANCE;
		boolean picture = r.ext.equals("jpg") || r.ext.equals("png");
		boolean document = r.ext.matches("doc|docx|ppt|pptx|xls|xlsx|pdf|txt|html");
		return Store.map("resourceId", r.resourceId, "resourceNewName", r.resourceId + "." + r.ext,
				"resourceOldName", r.name, "resourceExt", r.ext,
				"resourcePath", base + "download?resourceId=" + r.resourceId, "resourceSize", r.data.length,
				"resourceUserId", r.userId, "resourceUserName", r.userName,
				"fileUrl", document ? base + "preview?resourceId=" + r.resourceId : "", "creatTime", r.time,
				"yId1280", picture ? r.resourceId : "", "yId130", picture ? r.resourceId : "");
	}

	/** The students of the guidance's class. */
	private List<User> students(Guidance g) {
		return s.members(s.clazz(g.classId), "0", null);
	}

	/**
	 * userId, guidanceId (the push id): the guidance as userId sees it (isPraise "1" on the answers
	 * userId praised), answers grouped by user in the order they first answered; an empty data for
	 * a guidance that is no more.
	 */
	private Object detail(Request q) {
		Guidance g = guidances.get(q.get("guidanceId"));
		if (g == null) {
			return result("000000", "", Store.map());
		}
		User teacher = s.byPersonid(g.teacherId);
		Clazz c = s.clazz(g.classId);
		List<Object> studentList = new ArrayList<Object>();
		for (User st : students(g)) {
			studentList.add(Store.map("studentId", st.personid, "userName", st.name));
		}
		Map<String, List<Object>> byUser = new LinkedHashMap<String, List<Object>>();
		for (Answer a : g.answers) {
			List<Object> comments = new ArrayList<Object>();
			for (Comment cm : a.comments) {
				comments.add(Store.map("id", cm.id, "answerid", cm.answerId, "userid", cm.userId, "username",
						cm.userName, "commentcontent", cm.content));
			}
			List<Object> praises = new ArrayList<Object>();
			for (String name : a.praise.values()) {
				praises.add(Store.map("userName", name));
			}
			Map<String, Object> m = Store.map("id", a.id, "userId", a.userId, "userName", a.userName,
					"answerContent", a.content, "answerTime", a.time, "isPraise",
					a.praise.containsKey(q.get("userId")) ? "1" : "0", "praiseList", praises, "commentList", comments);
			if (a.file != null) {
				m.put("file", file(a.file));
			}
			byUser.computeIfAbsent(a.userId, k -> new ArrayList<Object>()).add(m);
		}
		List<Object> joinList = new ArrayList<Object>();
		List<Object> answerListByUser = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : byUser.entrySet()) {
			joinList.add(Store.map("userId", e.getKey()));
			answerListByUser.add(Store.map("userId", e.getKey(), "answerList", e.getValue()));
		}
		List<Object> fileResources = new ArrayList<Object>();
		for (Res r : g.materials) {
			fileResources.add(file(r));
		}
		return result("000000", "", Store.map("id", g.id, "guidanceId", g.guidanceId, "chapterId", g.guidanceId,
				"chapterName", g.chapterName, "content", g.content, "needAnswer", "1", "answerType", g.answerType,
				"partInNum", byUser.size(), "pushDate", g.time, "pushObjectId", c.classId, "pushObjectName",
				c.className, "fileResources", fileResources, "studentList", studentList, "studentNum",
				studentList.size(), "subject", teacher.subjectName, "teacherId", teacher.personid, "teacherName",
				teacher.name, "joinList", joinList, "answerListByUser", answerListByUser));
	}

	/** A student of the guidance's class answers it (text, or a file). */
	private Answer answer(Guidance g, String userId, String content, Res file) {
		User u = s.byPersonid(userId);
		if (g == null || u == null || !students(g).contains(u)) {
			return null;
		}
		Answer a = new Answer();
		a.id = s.nextId();
		a.userId = u.personid;
		a.userName = u.name;
		a.content = content;
		a.time = Store.now();
		a.file = file;
		g.answers.add(a);
		return a;
	}

	/** The guidance an answer was given to. */
	private Guidance guidance(Answer a) {
		for (Guidance g : guidances.values()) {
			if (g.answers.contains(a)) {
				return g;
			}
		}
		return null;
	}

	private Answer findAnswer(String answerId) {
		for (Guidance g : guidances.values()) {
			for (Answer a : g.answers) {
				if (a.id.equals(answerId)) {
					return a;
				}
			}
		}
		return null;
	}

	/** guidanceId (push id), userId, userName, answerContent: a text answer; data its id. */
	private Object addAnswer(Request q) {
		if (q.get("answerContent").trim().isEmpty()) {
			return result("300002", "回答内容不能为空", "");
		}
		Answer a = answer(guidances.get(q.get("guidanceId")), q.get("userId"), q.get("answerContent"), null);
		return a == null ? result("300001", "导学不存在", "") : result("000000", "", a.id);
	}

	/** answerId, userId (who gave the answer): the answer is removed. */
	private Object deleteAnswer(Request q) {
		for (Guidance g : guidances.values()) {
			for (Answer a : g.answers) {
				if (a.id.equals(q.get("answerId")) && a.userId.equals(q.get("userId"))) {
					g.answers.remove(a);
					return result("000000", "", a.id);
				}
			}
		}
		return result("300001", "回答不存在", "");
	}

	/**
	 * answerId, commentContent, userId, userName: the teacher's comment, newest first; data its id.
	 * The student who answered and the parents get a comment message (category 5, text "a0").
	 */
	Object comment(Request q) {
		Answer a = findAnswer(q.get("answerId"));
		User u = s.byPersonid(q.get("userId"));
		if (a == null || u == null || !"1".equals(u.usertype) || q.get("commentContent").trim().isEmpty()) {
			return result("300001", "点评失败", "");
		}
		Comment c = new Comment();
		c.id = s.nextId();
		c.answerId = a.id;
		c.userId = u.personid;
		c.userName = u.name;
		c.content = q.get("commentContent");
		a.comments.add(0, c);
		Guidance g = guidance(a);
		homework.sendWorkMsg(u, List.of(a.userId), new Gson().toJson(Store.map("catagoryid", "5", "catagoryname",
				"导学点评", "subtype", "t6", "workid", g.id, "cid", g.classId, "coursename", u.subjectName,
				"headiconid", u.personid, "msgdesc", c.content, "answertype", "a0", "answerdesc", c.content)));
		return result("000000", "", c.id);
	}

	/** commentId: the comment is removed. */
	private Object deleteComment(Request q) {
		for (Guidance g : guidances.values()) {
			for (Answer a : g.answers) {
				for (Comment c : a.comments) {
					if (c.id.equals(q.get("commentId"))) {
						a.comments.remove(c);
						return result("000000", "", c.id);
					}
				}
			}
		}
		return result("300001", "点评不存在", "");
	}

	/** answerId, userId, userName: userId praises the answer (once). */
	private Object praise(Request q) {
		Answer a = findAnswer(q.get("answerId"));
		if (a == null || s.byPersonid(q.get("userId")) == null) {
			return result("300001", "回答不存在", "");
		}
		a.praise.put(q.get("userId"), q.get("userName"));
		return result("000000", "", a.id);
	}

	/** userId, userName, pid (push id), fileData: a file answer; {success, resourceId}. */
	private Object commit(Request q) {
		User u = s.byPersonid(q.get("userId"));
		Guidance g = guidances.get(q.get("pid"));
		if (u == null || q.files.isEmpty()) {
			return Store.map("success", false);
		}
		Part p = q.files.get(0);
		Res r = keep(p.filename, p.data, u);
		if (answer(g, u.personid, "", r) == null) {
			files.remove(r.resourceId);
			return Store.map("success", false);
		}
		return Store.map("success", true, "resourceId", r.resourceId);
	}

	/** resourceId: a page showing a document material. */
	private Object preview(Request q) {
		Res r = files.get(q.get("resourceId"));
		return r == null ? null : "<html><body>" + r.name + "</body></html>";
	}

	/** resid (the code, at the end of the path): the question a printed code stands for. */
	private Object code(Request q) {
		Code c = codes.get(URLDecoder.decode(q.route.substring(QR_INFO.length()), StandardCharsets.UTF_8));
		if (c == null) {
			return result("300001", "不是作业二维码", "");
		}
		return result("000000", "", Store.map("resId", c.code, "answerType", c.answerType, "hwId", c.hwId,
				"lessonId", c.lessonId, "pageId", c.pageId, "queId", c.queId, "classId", c.classId, "className",
				c.className));
	}

	/** userId, fileData: an answer file of the QR-code homework; {success, resourceId}. */
	private Object qrUpload(Request q) {
		User u = s.byPersonid(q.get("userId"));
		if (u == null || q.files.isEmpty()) {
			return Store.map("success", false);
		}
		Part p = q.files.get(0);
		return Store.map("success", true, "resourceId", keep(p.filename, p.data, u).resourceId);
	}

	/**
	 * JSON {userId, userName, platformCode, lessonId, pageId, queId, classId, className,
	 * answerValueList: [{audioFid} or {picFid}]}: kept when the user and every file are known.
	 */
	private Object qrAnswer(Request q) {
		if (q.json == null || s.byPersonid(q.get("userId")) == null || !q.json.has("answerValueList")) {
			return result("300001", "提交失败", "");
		}
		for (JsonElement v : q.json.getAsJsonArray("answerValueList")) {
			JsonElement fid = v.getAsJsonObject().has("audioFid") ? v.getAsJsonObject().get("audioFid")
					: v.getAsJsonObject().get("picFid");
			if (fid == null || !files.containsKey(fid.getAsString())) {
				return result("300001", "提交失败", "");
			}
		}
		qrAnswers.add(q.json);
		return result("000000", "", "");
	}
}
