/*
 * Removes one comment from a guidance answer by posting only the commentId as a JSON object. Gson
 * turns the reply into a WorkResponse, or null when the reply is empty.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课前导学：删除留言的一条评论
 */
public class WorkGuidanceDetailDeleteCommentManager extends AbstractWebLoadManager<WorkResponse> {

	public void send(String commentId) {
		try {
			JSONObject json = new JSONObject();
			json.put("commentId", commentId);
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_DELETE_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}
}
