/*
 * Requests the first page of class notifications of a given type for the signed-in user and parses
 * the reply into a ClassNotifyList. classNotice sends the cached user's id and type, with the
 * paging fields, to the inherited startLoad. paserJSON converts the text with JSONUtils and hands
 * the object to ClassNotifyList.paserClassNotifyList.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ClassNotifyList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

import org.json.JSONObject;

public class ClassNoticeManager extends
		AbstractWebLoadManager<ClassNotifyList> {

	@Override
	protected ClassNotifyList paserJSON(String json) {
		JSONObject jObject = JSONUtils.stringToJsonObject(json);
		// When JSONUtils yields no object, null is returned.
		if (jObject != null) {
			ClassNotifyList list = ClassNotifyList.paserClassNotifyList(null, jObject);
			return list;
		} else {
			return null;
		}
	}

	public void classNotice(String notificationtype) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userid = user.getPersonid();
		String userType = user.getUsertype();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userid);
		map.put("userType", userType);
		map.put("notificationtype", notificationtype);
		// The page is fixed at 1 and the row count at the adapter's page size, so this call loads
		// only the first batch.
		map.put("page", "1");
		map.put("rows", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE+"");
		startLoad(HttpActions.CLASS_NOTIF,map);
	}

}
