/*
 * Adds or withdraws a like on one submitted answer. Both calls post a JSON object to their own
 * endpoint and share the Gson parse into a WorkResponse, which is null for an empty reply.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给学生提交的作业答案点赞 / 取消点赞
 */
public class NewHomeWorkDetailPraiseManager extends AbstractWebLoadManager<WorkResponse> {

	public void praise(String userId, String userName, String aid, String hwId) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("aid", aid);
			json.put("hwId", hwId);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_PRAISE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike praise, this request carries no userName, only the user, answer and homework ids.
	 */
	public void delPraise(String userId, String aid, String hwId) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("aid", aid);
			json.put("hwId", hwId);
			startWorkJSONObjectLoad(HttpActions.POST_DEL_HOMEWORK_PRAISE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}
}
