package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Request;

/**
 * Stand-in for the address book's public accounts ("公众号", HttpActions.TEACH_GETARTICLETYPELIST):
 * the article columns of the school, as a JSON array of entity/ArticleType (read by Gson, so the
 * keys are its field names), none of them subscribed.
 */
final class Contacts {

	private static final String BASE = "edu_messenger/";

	/** articleTypeId, articleTypeName, articleTitle (the newest article) */
	private static final String[][] COLUMNS = {
			{"T01", "教师发展", "如何上好一节公开课"},
			{"T02", "教子有方", "陪孩子读书的十个办法"},
	};

	static void routes(Map<String, Handler> r) {
		r.put(BASE + "articleManage/getArticleTypeList.action", q -> articleTypes(q));
	}

	/** userId/userType: every column. */
	static Object articleTypes(Request q) {
		List<Object> list = new ArrayList<Object>();
		for (String[] c : COLUMNS) {
			list.add(Store.map("articleTypeId", c[0], "articleTypeName", c[1], "articleTitle", c[2],
					"articleSubImage", "", "isSubscribe", false, "isLock", false, "isAdd", false));
		}
		return list;
	}
}
