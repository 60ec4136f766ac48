/*
 * Deletes one collected item for a user and returns the raw reply string. The endpoint is picked
 * by the stored user type.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachDeleteCollectionManager extends
		AbstractWebLoadManager<String> {

	public void deleteAppCollection(String userName, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("userName", userName);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		// "1" selects TEACH_DELETE_COLLECTION_T and "2" selects TEACH_DELETE_COLLECTION; any other
		// user type sends nothing.
		if (type.equals("1")) {
			startLoad(HttpActions.TEACH_DELETE_COLLECTION_T, params);
		} else if (type.equals("2")) {
			startLoad(HttpActions.TEACH_DELETE_COLLECTION, params);
		}

	}

	@Override
	protected String paserJSON(String json) {
		// The reply is passed through unchanged for the caller to inspect.
		return json;
	}
}
