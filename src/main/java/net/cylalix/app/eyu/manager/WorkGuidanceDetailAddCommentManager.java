/*
 * Adds a comment to one guidance answer by posting the answer id, the comment text and the
 * commenter's id and name as a JSON object. Gson maps the reply onto a WorkResponse, which is null
 * when the reply is empty.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课前导学：评论一条留言
 */
public class WorkGuidanceDetailAddCommentManager extends AbstractWebLoadManager<WorkResponse> {

	public void send(String answerId, String commentContent, String userId, String userName) {
		try {
			JSONObject json = new JSONObject();
			json.put("answerId", answerId);
			json.put("commentContent", commentContent);
			json.put("userId", userId);
			json.put("userName", userName);
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_ADD_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}
}
