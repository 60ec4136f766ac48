package standin;

import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Part;
import standin.StandInServer.Request;
import standin.Store.Clazz;
import standin.Store.Group;
import standin.Store.User;

/**
 * Stand-in for the chat side of the "edu_messenger" server: the open group of each class (an IM
 * group the school keeps, with the class's teachers and parents) and the file upload to a group
 * (appFile/uploadFile.action), whose files are kept in Store.groupFiles.
 */
final class Chat {

	private static final String BASE = "edu_messenger/";

	static void routes(Map<String, Handler> r, final Store s) {
		for (Clazz c : s.classes) {
			classGroup(s, c);
		}
		r.put(BASE + "appFile/uploadFile.action", q -> upload(s, q));
	}

	/** The open group "G" + classId: the class's teachers and parents, created by the class master (or the first teacher). */
	private static void classGroup(Store s, Clazz c) {
		Group g = s.newGroup("G" + c.classId, c.className, true, c.master);
		for (User u : s.users) {
			if (!"0".equals(u.usertype) && s.classesOf(u).contains(c)) {
				g.members.add(u.personid);
				if (g.creator == null && "1".equals(u.usertype)) {
					g.creator = u.personid;
				}
			}
		}
	}

	/**
	 * Multipart srcFile, fileName, groupId, creatorId (account), creatorName: {success} as
	 * ChatActivity reads it; false when the group is unknown, the uploader is not a member of it
	 * or no file came.
	 */
	static Object upload(Store s, Request q) {
		Group g = s.groups.get(q.get("groupId"));
		User u = s.byAccount(q.get("creatorId"));
		Part file = null;
		for (Part p : q.files) {
			if (p.name.equals("srcFile")) {
				file = p;
			}
		}
		if (g == null || u == null || !g.members.contains(u.personid) || file == null) {
			return Store.map("success", false);
		}
		s.addGroupFile(g.groupId, q.get("fileName").isEmpty() ? file.filename : q.get("fileName"), file.data,
				System.currentTimeMillis(), q.get("creatorName").isEmpty() ? u.name : q.get("creatorName"));
		return Store.map("success", true);
	}
}
