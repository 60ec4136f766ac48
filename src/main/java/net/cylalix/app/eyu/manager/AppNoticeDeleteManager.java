/*
 * Deletes a notice for the current user by posting a JSON body built here, then maps the reply
 * onto AppResponse.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 删除通知
 */
public class AppNoticeDeleteManager extends AbstractWebLoadManager<AppResponse> {

	/**
	 * Sends {"params": {"id": noticeId, "userId": current person id}}.
	 */
	public void deleteNotice(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("userId", EyuPreference.I().getPersonId());
		// The map is serialized by Gson and wrapped under "params", e.g. id "7" and person "p1"
		// give {"params":{"id":"7","userId":"p1"}}, with the key order following the HashMap.
		startLoadEntity(HttpActions.NOTICE_DELETE, "{\"params\":" + new Gson().toJson(params) + "}");
	}

	@Override
	protected AppResponse paserJSON(String json) {
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AppResponse.class);
	}
}
