package standin;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * Stand-in for the app's servers: their data, kept in memory. A school, its classes and users come
 * from seed.json (on the class path); sessions, discussion groups and undelivered IM messages are
 * made at run time. Callers hold the lock of this object while they read or change it.
 */
final class Store {

	static final class School {
		String orgid, organame, areaCode, areaName, platformCode, spaceUrl;
	}

	/** The newest app version, as the version check announces it. */
	static final class Version {
		int versioncode;
		String downUrl;
		int updateWay;
		String updateFrequency;
		String fixContent;
	}

	static final class Clazz {
		String classId, className, grade;
		/** personid of the class master */
		String master;
	}

	static final class Platform {
		String platformName, platformCode;
	}

	/** usertype as the server sends it: "0" student, "1" teacher, "2" parent. */
	static final class User {
		String account, password, personid, name, usertype, mobnum;
		/** teachers and students: their classes */
		List<String> classes = new ArrayList<String>();
		/** parents: personid of the child */
		String child;
		/** students: personid of the parent whose account is the child's master account (主账号) */
		String master;
		/** teachers: the subject taught */
		String subjectId, subjectName;
		/** set for an account that belongs to several platforms */
		List<Platform> platforms = new ArrayList<Platform>();

		/** Whether a login name names this user: the account or the phone. */
		boolean is(String name) {
			return account.equals(name) || name.equals(mobnum);
		}
	}

	/** A group of the IM server: a discussion group, or an open (class) group. */
	static final class Group {
		String groupId, name, creator;
		long createTime;
		/** a class group of the school (an "open" group) rather than a discussion group */
		boolean open;
		final Set<String> members = new LinkedHashSet<String>();
		/** personid -> "often" flag of that member */
		final Map<String, Integer> often = new HashMap<String, Integer>();
	}

	School school;
	Version version;
	List<Clazz> classes;
	List<User> users;

	/** usessionid -> user, one entry per HTTP login */
	final transient Map<String, User> sessions = new HashMap<String, User>();
	final transient Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** A file uploaded to a group (keys as entity/GroupFile reads them, and the bytes). */
	static final class GroupFile {
		String fezoId, fileName, extName, creatorName;
		long fileSize, createTime;
		transient byte[] data;
	}

	/** groupId -> the files uploaded to that group, oldest first */
	final transient Map<String, List<GroupFile>> groupFiles = new HashMap<String, List<GroupFile>>();
	/** personid -> messages sent to that user and not acknowledged yet, by msgid */
	final transient Map<String, Map<String, Message.UserMsg>> pending = new HashMap<String, Map<String, Message.UserMsg>>();
	/** personid -> homework messages sent to that user and not acknowledged yet, by msgid */
	final transient Map<String, Map<String, Message.WorkMsg>> workPending = new HashMap<String, Map<String, Message.WorkMsg>>();
	/** phone -> the SMS code sent to it and not used yet (bind, reset) */
	final transient Map<String, String> actCodes = new HashMap<String, String>();
	private final transient AtomicLong seq = new AtomicLong(System.currentTimeMillis());

	static Store load() {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"),
				StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, Store.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	/** A new numeric id (message ids, group ids, sessions, tokens). */
	String nextId() {
		return String.valueOf(seq.incrementAndGet());
	}

	/** A time as the servers write it, "yyyy-MM-dd HH:mm:ss". */
	static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
	}

	static String now() {
		return time(new Date());
	}

	/** A group of the IM server created now, kept under its id; the caller adds the members. */
	Group newGroup(String groupId, String name, boolean open, String creator) {
		Group g = new Group();
		g.groupId = groupId;
		g.name = name;
		g.open = open;
		g.creator = creator;
		g.createTime = System.currentTimeMillis();
		groups.put(g.groupId, g);
		return g;
	}

	/** Keeps a file uploaded to a group; its extension is what follows the last dot ("" for none). */
	void addGroupFile(String groupId, String fileName, byte[] data, long createTime, String creatorName) {
		GroupFile f = new GroupFile();
		f.fezoId = nextId();
		f.fileName = fileName;
		int dot = fileName.lastIndexOf('.');
		f.extName = dot < 0 ? "" : fileName.substring(dot + 1);
		f.fileSize = data.length;
		f.createTime = createTime;
		f.creatorName = creatorName;
		f.data = data;
		groupFiles.computeIfAbsent(groupId, k -> new ArrayList<GroupFile>()).add(f);
	}

	/** The user of an account name or of a phone number. */
	User byAccount(String account) {
		for (User u : users) {
			if (u.is(account)) {
				return u;
			}
		}
		return null;
	}

	User byPersonid(String personid) {
		for (User u : users) {
			if (u.personid.equals(personid)) {
				return u;
			}
		}
		return null;
	}

	Clazz clazz(String classId) {
		for (Clazz c : classes) {
			if (c.classId.equals(classId)) {
				return c;
			}
		}
		return null;
	}

	/** The classes of a user; a parent has the classes of the child. */
	List<Clazz> classesOf(User u) {
		List<Clazz> list = new ArrayList<Clazz>();
		User owner = u.child != null ? byPersonid(u.child) : u;
		for (String id : owner.classes) {
			list.add(clazz(id));
		}
		return list;
	}

	/** The users with the given usertype in a class, leaving one person out. */
	List<User> members(Clazz c, String usertype, User except) {
		List<User> list = new ArrayList<User>();
		for (User u : users) {
			if (u != except && u.usertype.equals(usertype) && classesOf(u).contains(c)) {
				list.add(u);
			}
		}
		return list;
	}

	/** The "userinfo" object of the login reply (keys as entity/JyUser.parseJSON reads them). */
	Map<String, Object> userinfo(User u, String platformCode, String usessionid) {
		Map<String, Object> m = child(u);
		m.put("usessionid", usessionid);
		// a parent is the master account when the child names them; teachers and students are their own
		m.put("isMaster", u.child == null || u.personid.equals(byPersonid(u.child).master));
		m.put("platformCode", platformCode);
		m.put("loginPlatformCode", platformCode);
		m.put("spaceUrl", school.spaceUrl);
		List<Map<String, Object>> classEntitys = new ArrayList<Map<String, Object>>();
		Set<String> grades = new LinkedHashSet<String>();
		List<Map<String, Object>> teaches = new ArrayList<Map<String, Object>>();
		for (Clazz c : classesOf(u)) {
			classEntitys.add(map("classId", c.classId, "className", c.className));
			grades.add(c.grade);
			teaches.add(map("classid", c.classId, "classname", c.className, "grade", c.grade,
					"subjectid", u.subjectId, "subjectname", u.subjectName));
		}
		m.put("classEntitys", classEntitys);
		m.put("gradeList", grades);
		if ("1".equals(u.usertype)) {
			m.put("subjectList", List.of(map("subjectId", u.subjectId, "subjectName", u.subjectName)));
			m.put("teachesubjectlist", teaches);
		}
		if (u.child != null) {
			User child = byPersonid(u.child);
			m.put("childId", child.personid);
			m.put("childName", child.name);
			m.put("childs", List.of(child(child)));
		}
		return m;
	}

	/** The flat fields of a user (also one entry of a parent's "childs"). */
	Map<String, Object> child(User u) {
		Map<String, Object> m = map("personid", u.personid, "account", u.account, "name", u.name,
				"usertype", u.usertype, "mobnum", u.mobnum, "orgid", school.orgid, "organame",
				school.organame, "areaCode", school.areaCode, "areaName", school.areaName);
		List<Clazz> cs = classesOf(u);
		if (!cs.isEmpty()) {
			m.put("classid", cs.get(0).classId);
			m.put("classname", cs.get(0).className);
			m.put("grade", Integer.parseInt(cs.get(0).grade));
		}
		return m;
	}

	/** One person of an address book (keys as entity/ContactAll, ContactClass, ContactEducator read them). */
	Map<String, Object> contact(User u, Clazz c) {
		String post = "";
		if ("1".equals(u.usertype)) {
			post = c != null && u.personid.equals(c.master) ? "班主任" : u.subjectName;
		}
		return map("account", u.account, "mobnum", u.mobnum, "name", u.name, "personid", u.personid,
				"usertype", u.usertype, "classid", c == null ? "" : c.classId, "postName", post);
	}

	/** Page "page" (from 1) of "size" items of a list, as a view of it; empty past the end. */
	static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
