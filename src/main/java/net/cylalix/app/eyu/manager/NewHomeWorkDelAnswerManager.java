/*
 * Posts the answer id, homework id and sid to DELETE_ANSWER as one JSON object. Gson maps the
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
 * 删除学生提交的一份作业答案
 */
public class NewHomeWorkDelAnswerManager extends AbstractWebLoadManager<WorkResponse> {

	public void delete(String aid, String hwId, String sid) {
		// If the catch below ever runs, the request is never started and the caller gets no reply.
		try {
			JSONObject json = new JSONObject();
			json.put("aid", aid);
			json.put("hwId", hwId);
			json.put("sid", sid);
			startWorkJSONObjectLoad(HttpActions.DELETE_ANSWER, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}
}
