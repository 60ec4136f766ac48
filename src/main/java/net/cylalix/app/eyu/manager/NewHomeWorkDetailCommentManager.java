/*
 * Posts a comment on one submitted answer. The commenter's id, name and type, the answer and
 * homework ids, the homework type, sid and the comment text all go to POST_HOMEWORK_COMMENT as a
 * single JSON object. Gson maps the reply onto a WorkResponse, and an empty reply gives null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论学生提交的作业答案；成功时 data 为新评论的 id
 */
public class NewHomeWorkDetailCommentManager extends AbstractWebLoadManager<WorkResponse> {

	public void homeWorkDetailComment(String userId, String userName, String aid, String evaluationContent,
			String hwId, String hwType, String userType, String sid) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("aid", aid);
			json.put("evaluationContent", evaluationContent);
			json.put("hwId", hwId);
			json.put("hwType", hwType);
			json.put("userType", userType);
			json.put("sid", sid);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}
}
