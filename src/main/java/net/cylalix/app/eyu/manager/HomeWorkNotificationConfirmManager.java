/*
 * Posts a parent's confirmation of one notice as a JSON object of userId and hwId. The reply text
 * is returned unparsed, so the caller reads its result code itself.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长确认家校通知。回复正文原样交给调用方（其中 result 为 "000000" 表示成功）
 */
public class HomeWorkNotificationConfirmManager extends AbstractWebLoadManager<String> {

	public void send(String userId, String hwId) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("hwId", hwId);
			startWorkJSONObjectLoad(HttpActions.HOMEWORK_NOTIFICATION_CONFIRM, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
}
