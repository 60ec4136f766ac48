package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Handler;
import standin.StandInServer.Request;
import standin.Store.Clazz;
import standin.Store.Platform;
import standin.Store.User;

/**
 * Stand-in for the app's "edu_messenger" HTTP server (HttpActions.HOST, port 80): login, version
 * check, address books and user info. Replies are flat JSON objects {result, desc, ...} with
 * result "000000" for success, as the app's entities read them.
 */
final class Messenger {

	private static final String BASE = "edu_messenger/";

	static void routes(Map<String, Handler> r, final Store s) {
		r.put(BASE + "dataService/mockLogin.action", q -> login(s, q));
		r.put(BASE + "dataService/versionUpdate.action", q -> version(s));
		r.put(BASE + "UserData/getUserData.action", q -> contacts(s, q));
		r.put(BASE + "dataService/getClassMemberList.action", q -> organize(s, q));
		r.put(BASE + "dataService/getUserInfoById.action", q -> userInfo(s, q));
	}

	/** {result, desc} and then the given key/value pairs. */
	static Map<String, Object> result(String code, String desc, Object... more) {
		Map<String, Object> m = Store.map("result", code, "desc", desc);
		m.putAll(Store.map(more));
		return m;
	}

	/**
	 * username/password[/platformCode]: "301003" wrong account or password, "000011" a student
	 * while studentCanLogin is not "true", "301000" with data [{platformName, platformCode}] for
	 * an account of several platforms that names none of them, else "000000" with token and
	 * userinfo.
	 */
	static Object login(Store s, Request q) {
		User u = s.byAccount(q.get("username"));
		if (u == null || !u.password.equals(q.get("password"))) {
			return result("301003", "用户名或密码错误");
		}
		if ("0".equals(u.usertype) && !"true".equals(q.get("studentCanLogin"))) {
			return result("000011", "暂不提供学生账号登录");
		}
		String platform = s.school.platformCode;
		if (!u.platforms.isEmpty()) {
			platform = null;
			for (Platform p : u.platforms) {
				if (p.platformCode.equals(q.get("platformCode"))) {
					platform = p.platformCode;
				}
			}
			if (platform == null) {
				return result("301000", "请选择登录平台", "data", u.platforms);
			}
		}
		String session = s.nextId();
		s.sessions.put(session, u);
		return result("000000", "登录成功", "token", s.nextId(), "userinfo", s.userinfo(u, platform, session));
	}

	/** The newest version (keys as entity/AppInfo reads them: versioncode, downUrl, updateWay, updateFrequency, fixContent). */
	static Object version(Store s) {
		return result("000000", "", "versioncode", s.version.versioncode, "downUrl", s.version.downUrl, "updateWay",
				s.version.updateWay, "updateFrequency", s.version.updateFrequency, "fixContent", s.version.fixContent);
	}

	/**
	 * personId + type: "1" the parents of the user's classes {parent}; "2" the class book
	 * {teacher, parent}; "3" the school book {principal, teacher, other}; "4" everything
	 * {classTeacher, teacher, parent, schoolTeacher, principal, other}. The user is listed too, as
	 * the screens expect (a tap on oneself opens one's own profile; the pickers drop oneself).
	 */
	static Object contacts(Store s, Request q) {
		User me = s.byPersonid(q.get("personId"));
		if (me == null) {
			return result("301003", "用户不存在");
		}
		List<Object> parents = new ArrayList<Object>();
		List<Object> teachers = new ArrayList<Object>();
		List<Object> masters = new ArrayList<Object>();
		Set<User> seen = new LinkedHashSet<User>();
		for (Clazz c : s.classesOf(me)) {
			for (User p : s.members(c, "2", null)) {
				parents.add(s.contact(p, c));
			}
			for (User t : s.members(c, "1", null)) {
				if (seen.add(t)) {
					teachers.add(s.contact(t, c));
				}
				if (t.personid.equals(c.master)) {
					masters.add(s.contact(t, c));
				}
			}
		}
		List<Object> school = new ArrayList<Object>();
		for (User t : s.users) {
			if ("1".equals(t.usertype)) {
				school.add(s.contact(t, null));
			}
		}
		switch (q.get("type")) {
		case "1":
			return Store.map("parent", parents);
		case "2":
			return Store.map("teacher", teachers, "parent", parents);
		case "3":
			return Store.map("principal", List.of(), "teacher", school, "other", List.of());
		default:
			return Store.map("classTeacher", masters, "teacher", teachers, "parent", parents,
					"schoolTeacher", school, "principal", List.of(), "other", List.of());
		}
	}

	/** username/password: the user's classes [{classId, className, memberList:[parents and students]}]. */
	static Object organize(Store s, Request q) {
		User me = s.byAccount(q.get("username"));
		List<Object> list = new ArrayList<Object>();
		if (me == null || !me.password.equals(q.get("password"))) {
			return list;
		}
		for (Clazz c : s.classesOf(me)) {
			List<Object> members = new ArrayList<Object>();
			for (User u : s.users) {
				if (u != me && !"1".equals(u.usertype) && s.classesOf(u).contains(c)) {
					Map<String, Object> m = s.contact(u, c);
					m.put("subjectName", "");
					m.put("logourl", List.of());
					members.add(m);
				}
			}
			list.add(Store.map("classId", c.classId, "className", c.className, "memberList", members));
		}
		return list;
	}

	/** personId: {result, currenttime, userinfo} of another user (entity/OtherUser). */
	static Object userInfo(Store s, Request q) {
		User u = s.byPersonid(q.get("personId"));
		if (u == null) {
			return result("301003", "用户不存在");
		}
		return result("000000", "", "currenttime", System.currentTimeMillis(), "userinfo",
				s.userinfo(u, s.school.platformCode, ""));
	}
}
