/*
 * Pushes the listed resources for a time window. The resource ids, begin and end times, username
 * and password go out as form fields, and the raw reply text is handed back.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 同步课堂：推送资源，回复正文为 "1" 表示成功
 */
public class PushResourceManager extends AbstractWebLoadManager<String> {

	/**
	 * ids are the resource ids joined by commas, e.g. "5,9".
	 */
	public void push(String ids, String beginTime, String endTime, String username, String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("resourceIds", ids);
		map.put("beginTime", beginTime);
		map.put("endTime", endTime);
		map.put("username", username);
		map.put("password", password);
		startLoad(HttpActions.TEACH_PUSH_RES, map);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
}
