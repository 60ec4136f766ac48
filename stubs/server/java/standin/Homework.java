package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cylalix.app.eyu.im.protobuf.Message;
import standin.Media.Res;
import standin.StandInServer.Handler;
import standin.StandInServer.Part;
import standin.StandInServer.Request;
import standin.Store.Clazz;
import standin.Store.User;

/**
 * Stand-in for the homework server "coursecenter_api" (HttpActions.HOST_WORK, port 21214) and the
 * homework reminder of edu_messenger: teachers publish homework to classes with uploaded
 * attachments, students (or their parents) hand in answers or confirm a notice, teachers comment,
 * praise and delete. Requests are JSON bodies (the upload actions multipart); replies are
 * {result, desc, data} with result "000000" for success, as the app's managers read them. Homework
 * messages (IM frame type 91, WorkMsg) go to the students and their parents through Im.deliverWork.
 */
final class Homework {

	private static final String BASE = "coursecenter_api/homeWork/";

	/** A teacher's comment on an answer. */
	static final class Eval {
		String eid, aid, ownerId, ownerName, content;
	}

	/** One file a student handed in. */
	static final class Answer {
		String aid, sid, hwId, time;
		Res file;
		/** personid -> name of those who praised it */
		final Map<String, String> praise = new LinkedHashMap<String, String>();
		/** newest first */
		final List<Eval> evals = new ArrayList<Eval>();
	}

	/** A published homework; hwType t1 picture, t2 audio, t3 video, t4 notice to confirm. */
	static final class Work {
		String hgid, ownerId, ownerName, hwType, content, planFinishTime, createTime;
		final List<Clazz> classes = new ArrayList<Clazz>();
		final List<Res> res = new ArrayList<Res>();
		final List<Answer> answers = new ArrayList<Answer>();
		/** t4: the students whose parents confirmed */
		final Set<String> confirmed = new LinkedHashSet<String>();
	}

	private final Store s;
	private final Im im;
	private final Media media;
	private final Map<String, Res> files = new LinkedHashMap<String, Res>();
	/** newest first */
	final List<Work> works = new ArrayList<Work>();
	/** every homework message sent, to whom and what */
	final List<Message.WorkMsg> sent = new ArrayList<Message.WorkMsg>();

	private Homework(Store s, Im im, Media media) {
		this.s = s;
		this.im = im;
		this.media = media;
	}

	static Homework routes(Map<String, Handler> r, Store s, Im im, Media media) {
		final Homework h = new Homework(s, im, media);
		media.homework = h;
		r.put("coursecenter_api/hwGuidance/hwGuidanceList", h::list);
		r.put(BASE + "createHomeWork", h::create);
		r.put(BASE + "uploadify", q -> h.upload(q, null));
		r.put(BASE + "commit", h::commit);
		r.put(BASE + "homeWorkDetail", h::submissions);
		r.put(BASE + "addEvaluation", h::comment);
		r.put(BASE + "deleteEvaluation", h::deleteComment);
		r.put(BASE + "praised", h::praise);
		r.put(BASE + "deletePraised", h::praise);
		r.put(BASE + "deleteAnswer", h::deleteAnswer);
		r.put(BASE + "deleteHWById", h::delete);
		r.put(BASE + "submitStudent", h::students);
		r.put(BASE + "commitHomeWorkT4", h::confirm);
		r.put(BASE + "getFilePath", h::filePath);
		r.put(BASE + "download", h::download);
		r.put("edu_messenger/studentwork/sendwork", h::remind);
		return h;
	}

	private static Map<String, Object> ok(Object data) {
		return data == null ? Messenger.result("000000", "") : Messenger.result("000000", "", "data", data);
	}

	/** An address on this server (port 21214). */
	private static String url(String path) {
		return "http://" + StandInServer.HOST + ":21214/" + path;
	}

	Work work(String hwId) {
		for (Work w : works) {
			if (w.hgid.equals(hwId)) {
				return w;
			}
		}
		return null;
	}

	/** Whether the student handed in (t1-t3) or was confirmed (t4). */
	private boolean done(Work w, String sid) {
		if (w.confirmed.contains(sid)) {
			return true;
		}
		for (Answer a : w.answers) {
			if (a.sid.equals(sid)) {
				return true;
			}
		}
		return false;
	}

	/** The students of the homework's classes, or of one of them ("0": all). */
	private List<User> students(Work w, String cid) {
		List<User> list = new ArrayList<User>();
		for (Clazz c : w.classes) {
			if ("0".equals(cid) || c.classId.equals(cid)) {
				list.addAll(s.members(c, "0", null));
			}
		}
		return list;
	}

	/** A file as entity/NewWorkExtraBean reads it. */
	private static Map<String, Object> file(Res r) {
		String url = url("coursecenter_api/homeWork/download?resourceId=" + r.resourceId);
		return Store.map("resourceId", r.resourceId, "resourceNewName", r.resourceId + "." + r.ext,
				"resourceOldName", r.name, "resourceExt", r.ext, "resourcePath", "", "resourceSize",
				r.data.length, "resourceUserId", r.userId, "resourceUserName", r.userName, "fileUrl", url,
				"creatTime", r.time, "yId1280", url, "yId130", url, "yunId", "", "hwIdAnsId", "");
	}

	/** A homework as entity/NewHomeWorkItem reads it; hasSubmit for the student userId. */
	private Map<String, Object> item(Work w, String userId) {
		List<Object> classes = new ArrayList<Object>();
		for (Clazz c : w.classes) {
			int total = 0, complete = 0;
			for (User u : s.members(c, "0", null)) {
				total++;
				complete += done(w, u.personid) ? 1 : 0;
			}
			classes.add(Store.map("cid", c.classId, "cName", c.className, "phid", "", "compeletNum",
					String.valueOf(complete), "totalNum", String.valueOf(total)));
		}
		List<Object> res = new ArrayList<Object>();
		for (Res r : w.res) {
			res.add(file(r));
		}
		// the class of the item: the user's own among the homework's classes
		Clazz first = w.classes.get(0);
		User u = s.byPersonid(userId);
		for (Clazz c : w.classes) {
			if (u != null && s.classesOf(u).contains(c)) {
				first = c;
				break;
			}
		}
		return Store.map("hgid", w.hgid, "gid", w.hgid, "cid", first.classId, "cName", first.className,
				"hwType", w.hwType, "content", w.content, "ownerId", w.ownerId, "ownerName", w.ownerName,
				"planFinishTime", w.planFinishTime, "createTime", w.createTime, "fromType", "2", "subject",
				"", "platformCode", s.school.platformCode, "needAnswer", "1", "hasSubmit",
				done(w, userId) ? 2 : 1, "fileResources", res, "hwClasses", classes);
	}

	/**
	 * userId, classId ("0" all classes), hwId: one homework by id, or the list of a user: a
	 * teacher's own homework, a student's (a parent sends the child) of the class, newest first.
	 * Then the guidances of the same user.
	 */
	Object list(Request q) {
		String userId = q.get("userId"), classId = q.get("classId");
		User u = s.byPersonid(userId);
		List<Object> list = new ArrayList<Object>();
		for (Work w : works) {
			boolean mine;
			if (!q.get("hwId").isEmpty()) {
				mine = w.hgid.equals(q.get("hwId"));
			} else if (u == null) {
				mine = false;
			} else {
				boolean inClass = false;
				for (Clazz c : w.classes) {
					inClass |= "0".equals(classId) ? s.classesOf(u).contains(c) : c.classId.equals(classId);
				}
				mine = inClass && (!"1".equals(u.usertype) || w.ownerId.equals(userId));
			}
			if (mine) {
				list.add(item(w, userId));
			}
		}
		// the pre-class guidances (fromType "1") pushed to the user's classes, or the teacher's own
		for (Media.Guidance g : media.guidances.values()) {
			Clazz c = s.clazz(g.classId);
			boolean mine = q.get("hwId").isEmpty() && u != null && ("1".equals(u.usertype) ? g.teacherId.equals(userId)
					: s.classesOf(u).contains(c) && ("0".equals(classId) || c.classId.equals(classId)));
			if (mine) {
				Set<String> answered = new LinkedHashSet<String>();
				for (Media.Answer a : g.answers) {
					answered.add(a.userId);
				}
				User teacher = s.byPersonid(g.teacherId);
				list.add(Store.map("hgid", g.id, "gid", g.guidanceId, "cid", c.classId, "cName", c.className,
						"content", g.chapterName, "subject", teacher.subjectName, "ownerId", g.teacherId, "ownerName",
						teacher.name, "createTime", g.time, "fromType", "1", "needAnswer", "1", "hasSubmit",
						answered.contains(userId) ? 2 : 1, "hwClasses", List.of(Store.map("cid", c.classId, "cName",
								c.className, "phid", g.id, "compeletNum", String.valueOf(answered.size()), "totalNum",
								String.valueOf(s.members(c, "0", null).size())))));
			}
		}
		return ok(Store.map("hwGuidanceList", list));
	}

	/**
	 * userId, userName, hwType, planFinishTime, hwContent, resourceIds (uploaded), classes
	 * [{classId, className}]: "300002" without classes or text, else the new homework, announced
	 * to the students and parents of its classes (category 3).
	 */
	Object create(Request q) {
		User u = s.byPersonid(q.get("userId"));
		if (u == null || !"1".equals(u.usertype)) {
			return Messenger.result("300001", "无权布置作业");
		}
		Work w = new Work();
		for (JsonElement e : q.json.getAsJsonArray("classes")) {
			Clazz c = s.clazz(e.getAsJsonObject().get("classId").getAsString());
			if (c != null) {
				w.classes.add(c);
			}
		}
		if (w.classes.isEmpty() || q.get("hwContent").trim().isEmpty()) {
			return Messenger.result("300002", "请选择班级并填写作业内容");
		}
		for (JsonElement e : q.json.getAsJsonArray("resourceIds")) {
			Res r = files.get(e.getAsString());
			if (r != null) {
				w.res.add(r);
			}
		}
		String hgid = add(w, u, q.get("hwType"), q.get("hwContent"), q.get("planFinishTime"));
		for (Clazz c : w.classes) {
			List<String> ids = new ArrayList<String>();
			for (User st : s.members(c, "0", null)) {
				ids.add(st.personid);
			}
			sendWorkMsg(u, ids, new Gson().toJson(Store.map("catagoryid", "3", "catagoryname", "作业", "subtype",
					w.hwType, "workid", hgid, "cid", c.classId, "headiconid", u.personid, "msgdesc", w.content)));
		}
		return ok(hgid);
	}

	private String add(Work w, User owner, String hwType, String content, String planFinishTime) {
		w.hgid = s.nextId();
		w.ownerId = owner.personid;
		w.ownerName = owner.name;
		w.hwType = hwType;
		w.content = content;
		w.planFinishTime = planFinishTime;
		w.createTime = Store.now();
		works.add(0, w);
		return w.hgid;
	}

	/** For tests: a teacher's homework to classes, due in two days; its hgid. */
	String publish(String ownerId, String hwType, String content, String... classIds) {
		Work w = new Work();
		for (String id : classIds) {
			w.classes.add(s.clazz(id));
		}
		String due = new SimpleDateFormat("yyyy-MM-dd 22:00:00").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		return add(w, s.byPersonid(ownerId), hwType, content, due);
	}

	/**
	 * For tests: a homework as the list gives it to a teacher, with its attachments' names
	 * ("files"), all "submissions" and the "confirmed" students; null when it is gone.
	 */
	Map<String, Object> look(String hwId) {
		Work w = work(hwId);
		if (w == null) {
			return null;
		}
		Map<String, Object> m = item(w, w.ownerId);
		List<String> names = new ArrayList<String>();
		for (Res r : w.res) {
			names.add(r.name);
		}
		m.put("files", names);
		Request q = new Request();
		q.params.put("hwId", hwId);
		q.params.put("classId", "0");
		q.params.put("page", "1");
		m.put("submissions", ((Map<?, ?>) submissions(q)).get("data"));
		m.put("confirmed", w.confirmed);
		return m;
	}

	/**
	 * userId, fileData: the file is kept (as an answer of userId when a homework is given);
	 * {success, resourceId} as ui/work/WorkUtil.getResourceId reads it.
	 */
	Object upload(Request q, Work w) {
		User u = s.byPersonid(q.get("userId"));
		if (u == null || q.files.isEmpty()) {
			return Store.map("success", false);
		}
		Part p = q.files.get(0);
		Res r = Media.res(s, p.filename, p.data, u);
		files.put(r.resourceId, r);
		if (w != null) {
			Answer a = new Answer();
			a.aid = s.nextId();
			a.sid = u.personid;
			a.hwId = w.hgid;
			a.time = r.time;
			a.file = r;
			w.answers.add(a);
		}
		return Store.map("success", true, "resourceId", r.resourceId);
	}

	/** userId (the student), hwId, fileData: one more answer of the student to the homework. */
	Object commit(Request q) {
		Work w = work(q.get("hwId"));
		User u = s.byPersonid(q.get("userId"));
		if (w == null || u == null || !students(w, "0").contains(u)) {
			return Store.map("success", false);
		}
		return upload(q, w);
	}

	/**
	 * page, userId, hwId, classId: the students who handed in, 20 a page, with their answers
	 * (entity/NewWorkStudentSubmitBean); isPraised tells whether userId praised an answer.
	 */
	Object submissions(Request q) {
		Work w = work(q.get("hwId"));
		List<Object> list = new ArrayList<Object>();
		if (w == null) {
			return ok(list);
		}
		int page = q.getInt("page", 1);
		for (User st : students(w, q.get("classId"))) {
			List<Object> answers = new ArrayList<Object>();
			for (Answer a : w.answers) {
				if (!a.sid.equals(st.personid)) {
					continue;
				}
				List<Object> evals = new ArrayList<Object>();
				for (Eval e : a.evals) {
					evals.add(Store.map("eid", e.eid, "aid", e.aid, "ownerId", e.ownerId, "ownerName",
							e.ownerName, "evaluationContent", e.content));
				}
				answers.add(Store.map("aid", a.aid, "sid", a.sid, "hwId", a.hwId, "descriptions", "",
						"answerTime", a.time, "praisedNum", a.praise.size(), "isPraised",
						a.praise.containsKey(q.get("userId")) ? 1 : 0, "praisedNames",
						new ArrayList<String>(a.praise.values()), "fileResources", List.of(file(a.file)),
						"evaluations", evals));
			}
			if (!answers.isEmpty()) {
				list.add(Store.map("cid", s.classesOf(st).get(0).classId, "hwId", w.hgid, "sid", st.personid,
						"sName", st.name, "isCommit", 1, "stuSubId", st.personid, "answers", answers));
			}
		}
		return ok(Store.slice(list, page, 20));
	}

	private Answer answer(String hwId, String aid) {
		Work w = work(hwId);
		if (w != null) {
			for (Answer a : w.answers) {
				if (a.aid.equals(aid)) {
					return a;
				}
			}
		}
		return null;
	}

	/**
	 * userId, userName, aid, evaluationContent, hwId, hwType, userType, sid: a teacher's comment,
	 * data = its eid; the student and the parents get a review message (category 1).
	 */
	Object comment(Request q) {
		Answer a = answer(q.get("hwId"), q.get("aid"));
		User t = s.byPersonid(q.get("userId"));
		if (a == null || t == null || !"1".equals(t.usertype)) {
			return Messenger.result("300003", "答案不存在");
		}
		if (q.get("evaluationContent").trim().isEmpty()) {
			return Messenger.result("300002", "点评内容为空");
		}
		Eval e = new Eval();
		e.eid = s.nextId();
		e.aid = a.aid;
		e.ownerId = t.personid;
		e.ownerName = t.name;
		e.content = q.get("evaluationContent");
		a.evals.add(0, e);
		Work w = work(a.hwId);
		Map<String, Object> msg = Store.map("catagoryid", "1", "catagoryname", "作业评语", "subtype", w.hwType,
				"workid", w.hgid, "cid", s.classesOf(s.byPersonid(a.sid)).get(0).classId, "headiconid",
				t.personid, "msgdesc", e.content, "resourceId", a.file.resourceId);
		sendWorkMsg(t, List.of(a.sid), new Gson().toJson(msg));
		return ok(e.eid);
	}

	/** eid. */
	Object deleteComment(Request q) {
		for (Work w : works) {
			for (Answer a : w.answers) {
				for (Iterator<Eval> i = a.evals.iterator(); i.hasNext();) {
					if (i.next().eid.equals(q.get("eid"))) {
						i.remove();
						return ok(null);
					}
				}
			}
		}
		return Messenger.result("300003", "点评不存在");
	}

	/** praised: userId, userName, aid, hwId; deletePraised: userId, aid, hwId. */
	Object praise(Request q) {
		Answer a = answer(q.get("hwId"), q.get("aid"));
		User u = s.byPersonid(q.get("userId"));
		if (a == null || u == null) {
			return Messenger.result("300003", "答案不存在");
		}
		if (q.route.endsWith("deletePraised")) {
			a.praise.remove(u.personid);
		} else {
			a.praise.put(u.personid, q.get("userName").isEmpty() ? u.name : q.get("userName"));
		}
		return ok(null);
	}

	/** aid, hwId, sid. */
	Object deleteAnswer(Request q) {
		Answer a = answer(q.get("hwId"), q.get("aid"));
		if (a == null || !a.sid.equals(q.get("sid"))) {
			return Messenger.result("300003", "答案不存在");
		}
		work(a.hwId).answers.remove(a);
		return ok(null);
	}

	/** hwId, cid, userId (the owner): the homework leaves that class; gone with its last class. */
	Object delete(Request q) {
		Work w = work(q.get("hwId"));
		if (w == null || !w.ownerId.equals(q.get("userId"))) {
			return Messenger.result("300003", "作业不存在");
		}
		w.classes.removeIf(c -> c.classId.equals(q.get("cid")));
		if (w.classes.isEmpty()) {
			works.remove(w);
		}
		return ok(null);
	}

	/** hwId, cid ("0" all classes): {uncommitkItems, commitkItems} of {sid, sName, isCommit}. */
	Object students(Request q) {
		Work w = work(q.get("hwId"));
		if (w == null) {
			return Messenger.result("300003", "作业不存在");
		}
		List<Object> un = new ArrayList<Object>();
		List<Object> done = new ArrayList<Object>();
		for (User st : students(w, q.get("cid"))) {
			boolean d = done(w, st.personid);
			(d ? done : un).add(Store.map("sid", st.personid, "sName", st.name, "isCommit", d ? "2" : "1"));
		}
		return ok(Store.map("uncommitkItems", un, "commitkItems", done));
	}

	/** userId (the student a parent confirms for), hwId of a notice (t4). */
	Object confirm(Request q) {
		Work w = work(q.get("hwId"));
		User st = s.byPersonid(q.get("userId"));
		if (w == null || !"t4".equals(w.hwType) || st == null || !students(w, "0").contains(st)) {
			return Messenger.result("300003", "作业不存在");
		}
		w.confirmed.add(st.personid);
		return ok(null);
	}

	/** resourceId: the bytes of the file. */
	Object download(Request q) {
		Res r = files.get(q.get("resourceId"));
		return r == null ? null : r.data;
	}

	/** resourceId: data = the address of the file. */
	Object filePath(Request q) {
		Res r = files.get(q.get("resourceId"));
		return r == null ? Messenger.result("300003", "资源不存在")
				: ok(url("coursecenter_api/homeWork/download?resourceId=" + r.resourceId));
	}

	/**
	 * sendId, receiveIds (students, by commas), msgContent (the JSON of a homework message): a
	 * WorkMsg to each student and parent (kept for those offline); the body "200" when someone was named.
	 */
	Object remind(Request q) {
		User from = s.byPersonid(q.get("sendId"));
		List<String> to = new ArrayList<String>();
		for (String id : q.get("receiveIds").split(",")) {
			if (s.byPersonid(id.trim()) != null) {
				to.add(id.trim());
			}
		}
		if (from == null || to.isEmpty()) {
			return "400";
		}
		sendWorkMsg(from, to, q.get("msgContent"));
		return "200";
	}

	/**
	 * For tests: the reminder a teacher's app sends (as ui/work/WorkUncommittedActivity writes it)
	 * to the students who have not handed in or confirmed the homework.
	 */
	void remindUndone(String teacherId, String hwId, String text) {
		Work w = work(hwId);
		List<String> ids = new ArrayList<String>();
		for (User st : students(w, "0")) {
			if (!done(w, st.personid)) {
				ids.add(st.personid);
			}
		}
		sendWorkMsg(s.byPersonid(teacherId), ids, new Gson().toJson(Store.map("catagoryid", "2", "subtype", w.hwType,
				"catagoryname", "提醒作业", "msgdesc", text, "headiconid", teacherId, "workid", hwId, "cid",
				w.classes.get(0).classId)));
	}

	/** A homework message (frame 91) to the students and their parents, kept for those offline. */
	void sendWorkMsg(User from, List<String> students, String json) {
		for (User u : s.users) {
			if (students.contains(u.personid) || u.child != null && students.contains(u.child)) {
				Message.WorkMsg m = Message.WorkMsg.newBuilder().setMsgid(s.nextId()).setFromid(from.personid)
						.setFromrealname(from.name).setToid(u.personid).setUsertype(Integer.parseInt(from.usertype))
						.setType(91).setSendtime(System.currentTimeMillis()).setMsg(json).build();
				sent.add(m);
				im.deliverWork(u.personid, m);
			}
		}
	}
}
