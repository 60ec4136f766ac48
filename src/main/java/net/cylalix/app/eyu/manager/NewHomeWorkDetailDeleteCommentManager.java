/*
 * Removes one comment from an answer by posting only its eid as a JSON object. Gson maps the reply
 * onto a WorkResponse, and an empty reply gives null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除作业答案的一条评论
 */
public class NewHomeWorkDetailDeleteCommentManager extends AbstractWebLoadManager<WorkResponse> {

	public void send(String eid) {
		try {
			JSONObject json = new JSONObject();
			json.put("eid", eid);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_DELETE_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}
}
