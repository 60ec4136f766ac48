package standin;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Request;

/**
 * Stand-in for the HTTP action of the notice centres (HttpActions.COUNT_SYS_MSG, port 80): a
 * system notice read again is counted for its msgId. The notices themselves reach the app on the
 * IM socket (tests send them with StandInServer.sendIm).
 */
final class Centres {

	/** msgId of a system notice -> times it was reported read */
	final Map<String, Integer> views = new HashMap<String, Integer>();

	static void routes(Map<String, Handler> r, final Store s, final Centres c) {
		r.put("edu_messenger/systemMessage/statMessageCount.action", q -> count(s, c, q));
	}

	/** msgId, personId (userType, districtId, schoolId): "301003" for an unknown person, else counted. */
	static Object count(Store s, Centres c, Request q) {
		if (s.byPersonid(q.get("personId")) == null || q.get("msgId").isEmpty()) {
			return Messenger.result("301003", "用户不存在");
		}
		c.views.merge(q.get("msgId"), 1, Integer::sum);
		return Messenger.result("000000", "");
	}
}
