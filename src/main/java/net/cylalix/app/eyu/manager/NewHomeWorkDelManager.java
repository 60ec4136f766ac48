/*
 * Deletes a pre-class guidance item or a homework for the signed-in person, whose id comes from
 * EyuPreference. Each delete sends one JSON object to its own endpoint. Both share a parser that
 * keeps only the reply's result field, which the caller compares with the success code.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除作业或课前导学。结果为回复中的 result，"000000" 表示成功
 */
public class NewHomeWorkDelManager extends AbstractWebLoadManager<String> {

	public void deleteGuidance(String phid) {
		try {
			JSONObject json = new JSONObject();
			json.put("phid", phid);
			json.put("userId", EyuPreference.I().getPersonId());
			startWorkJSONObjectLoad(HttpActions.NEW_DELETE_GUIDANCE_HONEWORK, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * cid is the class the homework is removed from.
	 */
	public void deletehomeWork(String hwId, String cid) {
		try {
			JSONObject json = new JSONObject();
			json.put("hwId", hwId);
			json.put("cid", cid);
			json.put("userId", EyuPreference.I().getPersonId());
			startWorkJSONObjectLoad(HttpActions.NEW_DELETE_HONEWORK, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Malformed JSON gives "".
	 */
	@Override
	protected String paserJSON(String json) {
		try {
			// optString gives "" when result is absent, so a missing field and malformed text both
			// end as "".
			return new JSONObject(json).optString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
