/*
 * Removes one guidance answer by posting its id with the user id as a JSON object. Gson maps the
 * reply onto a WorkResponse, and an empty reply gives null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课前导学：删除一条留言
 */
public class WorkGuidanceDetailDeleteAnswerManager extends AbstractWebLoadManager<WorkResponse> {

	public void send(String answerId, String userId) {
		try {
			JSONObject json = new JSONObject();
			json.put("answerId", answerId);
			json.put("userId", userId);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_GUIDANCE_DELETE_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}
}
